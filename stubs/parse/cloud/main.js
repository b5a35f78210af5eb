// Stand-in cloud code for the app's back end (see ../index.js). One record per user and coin
// in class Fond {UID, idMonet, have, want, buy, Time, catalogue fields, Certified_TO -> Profile};
// a buy offer is its own Fond record (buy = true) so its price does not clash with the
// catalogue price. Purchase checks always answer "not paid". The check-key parameter is ignored.
const M = { useMasterKey: true };
const FIELDS = ['NameMonet', 'Pic', 'Price', 'Razdel', 'YearMint', 'nnmonet', 'CollectionCount'];
const BUY_FIELDS = FIELDS.concat(['Quality', 'Comment', 'Email']);

async function profileFor(uid) {
  const q = new Parse.Query('Profile');
  q.equalTo('UID', uid);
  let p = await q.first(M);
  if (!p) {
    p = new Parse.Object('Profile');
    p.set('UID', uid);
    await p.save(null, M);
  }
  return p;
}

// The user's record of the coin (the buy offer when buy is true), created when missing.
async function record(uid, idMonet, buy) {
  const q = new Parse.Query('Fond');
  q.equalTo('UID', uid);
  q.equalTo('idMonet', Number(idMonet));
  q.equalTo('buy', buy);
  let r = await q.first(M);
  if (!r) {
    r = new Parse.Object('Fond');
    r.set({ UID: uid, idMonet: Number(idMonet), have: false, want: false, buy: buy });
    r.set('Certified_TO', await profileFor(uid));
  }
  return r;
}

async function store(params, fields, flags, buy) {
  if (!params.UID || params.idMonet === undefined) throw new Parse.Error(141, 'UID and idMonet are required');
  const r = await record(params.UID, params.idMonet, buy);
  for (const f of fields) if (params[f] !== undefined && params[f] !== null) r.set(f, params[f]);
  r.set(flags);
  r.set('Time', new Date());
  await r.save(null, M);
  return [r];
}

// The user's (id_user) records with idMonet in [min, max] and the flag set.
function ownIds(flag) {
  return async (req) => {
    const q = new Parse.Query('Fond');
    q.equalTo('UID', req.params.id_user);
    q.greaterThanOrEqualTo('idMonet', Number(req.params.min));
    q.lessThanOrEqualTo('idMonet', Number(req.params.max));
    q.equalTo(flag, true);
    q.limit(100000);
    return q.find(M);
  };
}

// All records of one coin with the flag set, each with its user's Profile.
function coinList(flag) {
  return async (req) => {
    const q = new Parse.Query('Fond');
    q.equalTo('idMonet', Number(req.params.idMonet));
    q.equalTo(flag, true);
    q.include('Certified_TO');
    q.descending('Time');
    q.limit(1000);
    return q.find(M);
  };
}

async function countOf(idMonet, flag) {
  const q = new Parse.Query('Fond');
  q.equalTo('idMonet', Number(idMonet));
  q.equalTo(flag, true);
  return q.count(M);
}

Parse.Cloud.define('SetFond', (req) =>
  store(req.params, FIELDS, { have: Number(req.params.have) === 1, want: Number(req.params.want) === 1 }, false));

Parse.Cloud.define('GetWantID', ownIds('want'));
Parse.Cloud.define('GetHaveID', ownIds('have'));
Parse.Cloud.define('GetBuyID', ownIds('buy'));

Parse.Cloud.define('GetCountWantHaveBuy', async (req) => ({
  want: await countOf(req.params.idMonet, 'want'),
  have: await countOf(req.params.idMonet, 'have'),
  buy: await countOf(req.params.idMonet, 'buy'),
}));

Parse.Cloud.define('GetHaveMonet', coinList('have'));
Parse.Cloud.define('GetWantMonet', coinList('want'));
Parse.Cloud.define('GetBuyMonet', coinList('buy'));

Parse.Cloud.define('AddHave', (req) => store(req.params, FIELDS, { have: true }, false));
Parse.Cloud.define('AddWant', (req) => store(req.params, FIELDS, { want: true }, false));
Parse.Cloud.define('DelHave', (req) => store(req.params, [], { have: false }, false));
Parse.Cloud.define('DelWant', (req) => store(req.params, [], { want: false }, false));
Parse.Cloud.define('AddBuy', (req) => store(req.params, BUY_FIELDS, {}, true));

Parse.Cloud.define('DelBuy', async (req) => {
  const q = new Parse.Query('Fond');
  q.equalTo('UID', req.params.UID);
  q.equalTo('idMonet', Number(req.params.idMonet));
  q.equalTo('buy', true);
  await Parse.Object.destroyAll(await q.find(M), M);
  return [];
});

Parse.Cloud.define('UpdateOnline', async (req) => {
  const p = await profileFor(req.params.UID);
  for (const f of ['displayname', 'city', 'img'])
    if (req.params[f] !== undefined && req.params[f] !== null) p.set(f, req.params[f]);
  p.set('online', new Date());
  await p.save(null, M);
  return { ok: true };
});

Parse.Cloud.define('Analytics', async (req) => {
  const a = new Parse.Object('Analytics');
  a.set({ app: String(req.params.app), UID: String(req.params.UID), type: Number(req.params.type), text: String(req.params.text) });
  await a.save(null, M);
  return { ok: true };
});

// Licence server stand-in: never a purchase, no pay page.
Parse.Cloud.define('GetCheckPay', () => ({ enabled: false, http_pay: '', count_buy: 0 }));
