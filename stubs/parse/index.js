// Stand-in back end for the app's cloud: the served parse-server on a private PostgreSQL,
// listening on 127.0.0.1:1337/parse with app id "sngcoins" and the cloud functions the app
// calls (cloud/main.js). Used by tests and the start example; started by with-server.sh.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

async function main() {
  const server = new ParseServer({
    appId: 'sngcoins',
    masterKey: process.env.PARSE_MASTER_KEY,
    masterKeyIps: ['127.0.0.1', '::1'],
    databaseURI: process.env.PARSE_DATABASE_URI,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    serverURL: 'http://127.0.0.1:1337/parse',
    allowClientClassCreation: false,
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(1337, '127.0.0.1', (err) => {
    if (err) { console.error(err); process.exit(1); }
    console.log('parse-server up on 127.0.0.1:1337/parse');
  });
}

main().catch((e) => { console.error(e); process.exit(1); });
