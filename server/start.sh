#!/usr/bin/env bash
# Starts the app's backend on this machine: PostgreSQL, then parse-server on
# http://127.0.0.1:1337/parse, and loads the sample data when the database holds none.
# Installs what is missing; running it again does no harm. server/stop.sh stops parse-server.
set -euo pipefail
cd "$(dirname "$0")"

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update -qq && apt-get install -y -qq postgresql >/dev/null
fi
ver=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$ver main" || pg_createcluster "$ver" main >/dev/null
pg_ctlcluster "$ver" main status >/dev/null 2>&1 || pg_ctlcluster "$ver" main start
psql_pg() { runuser -u postgres -- psql -qtAc "$1"; }
for i in $(seq 30); do psql_pg "SELECT 1" >/dev/null 2>&1 && break; sleep 1; done
[ "$(psql_pg "SELECT 1 FROM pg_roles WHERE rolname='monitorvle'")" = 1 ] ||
  psql_pg "CREATE USER monitorvle WITH PASSWORD 'monitorvle'"
[ "$(psql_pg "SELECT 1 FROM pg_database WHERE datname='monitorvle'")" = 1 ] ||
  psql_pg "CREATE DATABASE monitorvle OWNER monitorvle"

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund >/dev/null

health=http://127.0.0.1:1337/parse/health
if ! curl -sf "$health" >/dev/null; then
  nohup node node_modules/parse-server/bin/parse-server config.json >parse-server.log 2>&1 &
  echo $! >parse-server.pid
fi
for i in $(seq 60); do curl -sf "$health" >/dev/null && break; sleep 1; done
curl -sf "$health" >/dev/null || { cat parse-server.log; exit 1; }

node seed.js
