// Loads the sample data into an empty backend, with the master key: two days of tasks and the
// config that the app reads. Does nothing when DATE rows exist already.
const config = require('./config.json');

const headers = {
  'X-Parse-Application-Id': config.appId,
  'X-Parse-Master-Key': config.masterKey,
  'Content-Type': 'application/json',
};

async function call(method, path, body) {
  const res = await fetch(config.serverURL + path, { method, headers, body: JSON.stringify(body) });
  if (!res.ok) throw new Error(`${method} ${path}: ${res.status} ${await res.text()}`);
  return res.json();
}

const date = (iso) => ({ __type: 'Date', iso });

// Each task: its subquestions in order, [ANSWER_TYPE, TEXT]; subquestion 0 is the Yes/No task.
const days = [
  {
    DAY: 1, DATE: '2026-07-01T12:00:00.000Z', TEXT: 'Digital literacy day',
    tasks: [
      [[1, 'Did you hold a digital literacy camp at your CSC?'],
        [2, 'How many citizens attended?'],
        [3, 'Which topics did you cover?']],
      [[1, 'Did you enrol citizens for online services?'],
        [2, 'How many citizens did you enrol?'],
        [4, 'Did every enrolled citizen get a receipt?']],
    ],
  },
  {
    DAY: 2, DATE: '2026-07-02T12:00:00.000Z', TEXT: 'Financial inclusion day',
    tasks: [
      [[1, 'Did you open bank accounts for citizens?'],
        [2, 'How many accounts did you open?']],
      [[1, 'Did you hold a session on digital payments?'],
        [4, 'Did the attendees make a payment themselves?'],
        [3, 'What did they find hardest?']],
      [[1, 'Did you help a citizen apply for a pension?'],
        [2, 'How many applications did you send?']],
    ],
  },
];

async function main() {
  const existing = await call('GET', '/classes/DATE?limit=1');
  if (existing.results.length > 0) return;
  for (const day of days) {
    const d = await call('POST', '/classes/DATE', { DAY: day.DAY, DATE: date(day.DATE), TEXT: day.TEXT });
    for (const [t, subquestions] of day.tasks.entries()) {
      for (const [s, [type, text]] of subquestions.entries()) {
        await call('POST', '/classes/QUESTION', {
          DAY: day.DAY, QUESTION: t + 1, SUBQUESTION: s, TEXT: text, ANSWER_TYPE: type,
          DATE: { __type: 'Pointer', className: 'DATE', objectId: d.objectId },
        });
      }
    }
  }
  await call('PUT', '/config', {
    params: {
      html_firstpage_instructions: '<h3>Welcome VLE</h3>Answer each day\'s tasks, then SUBMIT. Keep your profile complete.',
      questions_updated: date('2026-07-01T00:00:00.000Z'),
      min_version_code: 1,
    },
  });
  console.log('sample data loaded');
}

main().catch((e) => { console.error(e); process.exit(1); });
