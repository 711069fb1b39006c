#!/usr/bin/env bash
# Stops the parse-server that server/start.sh started.
cd "$(dirname "$0")"
[ -f parse-server.pid ] && kill "$(cat parse-server.pid)" 2>/dev/null
rm -f parse-server.pid
