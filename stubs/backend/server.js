// Stand-in for the app's own backend server, which is not part of this project:
// a small working replacement serving what the driver app sends, with its state in memory.
//
// One http.Server on 127.0.0.1:$PORT (default 8080) serves plain HTTP POST JSON endpoints
// and socket.io (on its own path /socket.io/). Every reply is computed from the state below.
'use strict';

const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 8080);
const CURRENT = ['DriverAccepted', 'Arrived', 'Started', 'WaitingForPostPay'];
const HTTP_STATUS = { NotFound: 404, Unauthorized: 401 };

// ---------- state ----------
let S;
function resetState() {
  S = {
    nextId: {}, // counters per kind; restart on reset
    drivers: new Map(), // id -> driver (with location, inTravel, online)
    sessions: new Map(), // session token -> driverId
    requests: new Map(), // id -> ride (internal fields: driverId, paymentMode, createdAt, ...)
    transactions: [], // {driverId, ...Transaction}
    wallets: new Map(), // driverId -> Map(currency -> amount)
    gateways: [],
    payments: new Map(), // payment token / intent id -> {paid, pinRequired, otpRequired, used, ...}
    messages: [], // {requestId, ...ChatMessage}
    complaints: [],
    hidden: new Set(), // hidden history request ids
    finishedRides: [], // {driverId, requestId, finishTimestamp, cost, currency, distance, durationSeconds}
    failNext: new Map(), // event -> [{status, message}]
    lastTopUp: null,
  };
}
resetState();

const newId = (kind) => (S.nextId[kind] = (S.nextId[kind] || 0) + 1);
const round2 = (n) => Math.round(Number(n) * 100) / 100;

class ApiError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new ApiError(status, message); };
const errorBody = (e) => ({ status: e instanceof ApiError ? e.status : 'Unknown', message: e.message || String(e) });

// ---------- JSON views ----------
function driverJson(d) {
  if (!d) return null;
  return {
    id: d.id, firstName: d.firstName, lastName: d.lastName, mobileNumber: d.mobileNumber,
    email: d.email, gender: d.gender, status: d.status, carPlate: d.carPlate,
  };
}

function requestJson(r) {
  return {
    id: r.id, status: r.status, addresses: r.addresses, points: r.points,
    distanceBest: r.distanceBest, durationBest: r.durationBest, costBest: r.costBest, currency: r.currency,
    etaPickup: r.etaPickup, startTimestamp: r.startTimestamp, finishTimestamp: r.finishTimestamp,
    driver: driverJson(S.drivers.get(r.driverId)), rider: r.rider,
  };
}

const messageJson = (m) => ({ id: m.id, sentBy: m.sentBy, sentAt: m.sentAt, state: m.state, content: m.content });
const transactionJson = (t) => ({
  id: t.id, amount: t.amount, currency: t.currency, documentNumber: t.documentNumber,
  transactionTime: t.transactionTime, details: t.details, transactionType: t.transactionType,
});

function service() {
  return {
    id: 1, title: 'Standard', perHundredMeters: 0.1, perMinuteDrive: 0.2, baseFare: 2.5, perMinuteWait: 0.1,
    minimumFee: 5, cost: null, canEnableVerificationCode: false, distanceFeeMode: 'PickupToDestination',
    feeEstimationMode: 'Static', paymentMethod: 'CashCredit', paymentTime: 'PostPay', quantityMode: 'Singular',
    bookingMode: 'OnlyNow', serviceCategory: null, media: null, availableTimeFrom: null, availableTimeTo: null,
    rangeMinusPercent: null, rangePlusPercent: null,
  };
}

// ---------- helpers on state ----------
function driverOfSession(token) {
  const id = S.sessions.get(token);
  return id === undefined ? null : S.drivers.get(id) || null;
}
function firstDriver(mobile) {
  const all = [...S.drivers.values()];
  const d = mobile === undefined || mobile === null ? all[0] : all.find((x) => x.mobileNumber === Number(mobile));
  return d || fail('NotFound', 'No such driver');
}
function wallet(driverId) {
  if (!S.wallets.has(driverId)) S.wallets.set(driverId, new Map());
  return S.wallets.get(driverId);
}
function credit(driverId, currency, amount) {
  const w = wallet(driverId);
  w.set(currency, round2((w.get(currency) || 0) + Number(amount)));
}
function addTransaction(driverId, t) {
  const tx = {
    id: newId('transaction'), driverId, amount: round2(t.amount), currency: t.currency || 'USD',
    documentNumber: t.documentNumber ?? null, transactionTime: t.transactionTime ?? Date.now(),
    details: t.details ?? null, transactionType: t.transactionType || 'Ride',
  };
  S.transactions.push(tx);
  return tx;
}
function currentRide(driver) {
  return [...S.requests.values()].find((r) => r.driverId === driver.id && CURRENT.includes(r.status)) || null;
}
function needCurrent(driver, ...statuses) {
  const r = currentRide(driver);
  if (!r) fail(statuses.length ? 'Unknown' : 'NotFound', 'You have no current ride');
  if (statuses.length && !statuses.includes(r.status)) fail('Unknown', `The ride is ${r.status}, expected ${statuses.join(' or ')}`);
  return r;
}
function ownRide(driver, requestId) {
  const r = S.requests.get(Number(requestId));
  if (!r || r.driverId !== driver.id) fail('NotFound', 'No such ride of yours');
  return r;
}
function recordFinished(r, distance, durationSeconds) {
  S.finishedRides.push({
    driverId: r.driverId, requestId: r.id, finishTimestamp: r.finishTimestamp, cost: r.costBest,
    currency: r.currency, distance: Number(distance) || 0, durationSeconds: Number(durationSeconds) || 0,
  });
}
function newRequest(b, status, driverId) {
  const riderNo = newId('rider');
  const r = {
    id: newId('request'), status, paymentMode: b.paymentMode === 'postpay' ? 'postpay' : 'cash',
    addresses: b.addresses || ['1 Market St', '500 Mission St'],
    points: b.points || [{ x: -122.3949, y: 37.7941 }, { x: -122.3990, y: 37.7890 }],
    distanceBest: Math.round(b.distanceBest ?? 3200), durationBest: Math.round(b.durationBest ?? 600),
    costBest: Number(b.costBest ?? 12.5), currency: b.currency || 'USD',
    etaPickup: null, startTimestamp: null, finishTimestamp: null, driverId: driverId ?? null,
    rider: b.rider || { id: riderNo, firstName: 'Rider', lastName: String(riderNo), mobileNumber: 15550000000 + riderNo },
    createdAt: Date.now(), distance: null, log: null,
  };
  S.requests.set(r.id, r);
  return r;
}

// ---------- statistics ----------
const pad = (n) => String(n).padStart(2, '0');
function periodStart(type, t) { // UTC start (ms) of the period holding t
  const d = new Date(t);
  if (type === 'monthly') return Date.UTC(d.getUTCFullYear(), d.getUTCMonth(), 1);
  const day = Date.UTC(d.getUTCFullYear(), d.getUTCMonth(), d.getUTCDate());
  if (type === 'weekly') return day - ((d.getUTCDay() + 6) % 7) * 86400000; // back to Monday
  return day;
}
function periodName(type, t) { // short enough for seven side by side on the chart
  const d = new Date(periodStart(type, t));
  return type === 'monthly' ? `${d.getUTCFullYear()}-${pad(d.getUTCMonth() + 1)}` : `${pad(d.getUTCMonth() + 1)}-${pad(d.getUTCDate())}`;
}
function previousStart(type, start) {
  if (type === 'monthly') { const d = new Date(start); return Date.UTC(d.getUTCFullYear(), d.getUTCMonth() - 1, 1); }
  return start - (type === 'weekly' ? 7 : 1) * 86400000;
}
function stats(driver, queryType) {
  const type = ['daily', 'weekly', 'monthly'].includes(queryType) ? queryType : fail('Unknown', `Unknown query type ${queryType}`);
  const rides = S.finishedRides.filter((f) => f.driverId === driver.id);
  if (!rides.length) return { currency: 'USD', dataset: [] };
  const starts = [periodStart(type, Date.now())];
  while (starts.length < 7) starts.unshift(previousStart(type, starts[0]));
  const current = periodName(type, Date.now());
  const dataset = starts.map((s) => {
    const name = periodName(type, s);
    const inIt = rides.filter((f) => periodStart(type, f.finishTimestamp) === s);
    const sum = (k) => inIt.reduce((a, f) => a + f[k], 0);
    return {
      name, current, earning: round2(sum('cost')), count: String(inIt.length),
      distance: String(Math.round(sum('distance'))), time: String(Math.round(sum('durationSeconds'))),
    };
  });
  return { currency: rides[0].currency, dataset };
}

// ---------- socket events: (driver, ...params) -> reply ----------
const events = {
  UpdateStatus(d, turnOnline) { d.online = !!turnOnline; return {}; },
  GetAvailableRequests(d) {
    if (!d.online) fail('NotOnline', 'You are offline; go online to see requests');
    return [...S.requests.values()].filter((r) => r.status === 'Requested').map(requestJson);
  },
  AcceptOrder(d, requestId) {
    const r = S.requests.get(Number(requestId));
    if (!r) fail('NotFound', 'No such request');
    if (r.status !== 'Requested') fail('OrderAlreadyTaken', 'This request was already taken');
    if (currentRide(d)) fail('Unknown', 'You already have a ride');
    Object.assign(r, { driverId: d.id, status: 'DriverAccepted', etaPickup: Date.now() + 5 * 60000 });
    return requestJson(r);
  },
  GetCurrentRequestInfo(d) {
    const r = needCurrent(d);
    return { request: requestJson(r), driverLocation: d.location || null };
  },
  Arrived(d) { const r = needCurrent(d, 'DriverAccepted'); r.status = 'Arrived'; return requestJson(r); },
  Start(d) {
    const r = needCurrent(d, 'Arrived');
    Object.assign(r, { status: 'Started', startTimestamp: Date.now() });
    return requestJson(r);
  },
  Finish(d, dto = {}) {
    const r = needCurrent(d, 'Started');
    Object.assign(r, { distance: Number(dto.distance) || 0, log: dto.log ?? null, finishTimestamp: Date.now() });
    if (r.paymentMode === 'postpay') {
      r.status = 'WaitingForPostPay';
      return { status: false, reason: 'Waiting for the rider to pay' };
    }
    r.status = 'Finished';
    recordFinished(r, r.distance, Math.round((r.finishTimestamp - r.startTimestamp) / 1000));
    const share = round2(r.costBest * 0.8);
    credit(d.id, r.currency, share);
    addTransaction(d.id, { amount: share, currency: r.currency, transactionType: 'Ride', details: `Ride #${r.id}` });
    return { status: true };
  },
  Cancel(d) { needCurrent(d, 'DriverAccepted', 'Arrived').status = 'DriverCanceled'; return {}; },
  PaidInCash(d) {
    const r = needCurrent(d, 'WaitingForPostPay');
    r.status = 'Finished';
    recordFinished(r, r.distance, Math.round((r.finishTimestamp - r.startTimestamp) / 1000));
    return {};
  },
  GetStats(d, queryType) { return stats(d, queryType); },
  RequestPayment(d) {
    const w = wallet(d.id);
    const total = [...w.values()].reduce((a, v) => a + v, 0);
    if (total <= 0) fail('InsufficientBalance', 'Your balance is too low for a payout');
    for (const [currency, amount] of w) {
      if (amount <= 0) continue;
      addTransaction(d.id, { amount: -amount, currency, transactionType: 'Payout', details: 'Payout requested' });
      w.set(currency, 0);
    }
    return {};
  },
  GetTransactions(d) {
    return S.transactions.filter((t) => t.driverId === d.id)
      .sort((a, b) => b.transactionTime - a.transactionTime || b.id - a.id).map(transactionJson);
  },
  WalletInfo(d) {
    const items = [...wallet(d.id)].map(([currency, amount], i) => ({ id: i + 1, amount, currency }));
    return { gateways: S.gateways, wallet: items };
  },
  WalletTopUp(d, dto = {}) {
    S.lastTopUp = dto;
    const setup = S.payments.get(dto.token) || {};
    const missing = (v) => v === null || v === undefined || v === '';
    if (setup.pinRequired && missing(dto.pin)) fail('PINCodeRequired', "Enter the card's PIN");
    if (setup.otpRequired && missing(dto.otp)) fail('OTPCodeRequired', 'Enter the code sent to your phone');
    if (!setup.paid || setup.used) fail('PaymentFailed', 'The payment was not made');
    setup.used = true;
    const currency = dto.currency || 'USD';
    credit(d.id, currency, dto.amount);
    const gw = S.gateways.find((g) => String(g.id) === String(dto.gatewayId));
    addTransaction(d.id, {
      amount: dto.amount, currency, transactionType: 'Recharge', documentNumber: dto.transactionId ?? dto.token ?? null,
      details: gw ? `Top-up via ${gw.title}` : 'Top-up',
    });
    return {};
  },
  GetMessages(d) {
    const r = needCurrent(d);
    return S.messages.filter((m) => m.requestId === r.id).map(messageJson);
  },
  SendMessage(d, content) {
    const r = needCurrent(d);
    const m = { id: newId('message'), requestId: r.id, sentBy: 'd', sentAt: Date.now(), state: 'sent', content: String(content ?? '') };
    S.messages.push(m);
    return messageJson(m);
  },
  GetRequestHistory(d) {
    const when = (r) => r.finishTimestamp ?? r.startTimestamp ?? r.createdAt;
    return [...S.requests.values()]
      .filter((r) => r.driverId === d.id && r.status !== 'Requested' && !S.hidden.has(r.id))
      .sort((a, b) => when(b) - when(a) || b.id - a.id).map(requestJson);
  },
  HideHistoryItem(d, requestId) { S.hidden.add(ownRide(d, requestId).id); return {}; },
  WriteComplaint(d, requestId, subject, content) {
    const r = ownRide(d, requestId);
    S.complaints.push({ id: newId('complaint'), driverId: d.id, requestId: r.id, subject, content, createdAt: Date.now() });
    return {};
  },
  AvailablePaymentMethods() { return S.gateways; },
};

// ---------- HTTP endpoints: (body) -> reply (object, or the string 'OK' sent as text) ----------
function sessionDriver(b) { return driverOfSession(b.token) || fail('Unauthorized', 'Not signed in'); }

const routes = {
  '/driver/login'(b) {
    const m = /^signed-in:(\d+)$/.exec(String(b.token ?? ''));
    if (!m) fail('Unauthorized', 'The sign-in token is not valid');
    const mobileNumber = Number(m[1]);
    let d = [...S.drivers.values()].find((x) => x.mobileNumber === mobileNumber);
    if (!d) {
      d = { id: newId('driver'), firstName: 'Driver', lastName: m[1], mobileNumber, email: null, gender: 'unknown',
        status: 'enabled', carPlate: null, location: null, inTravel: false, online: false };
      S.drivers.set(d.id, d);
    }
    const token = crypto.randomBytes(16).toString('hex');
    S.sessions.set(token, d.id);
    return { token, user: driverJson(d) };
  },
  '/driver/get'(b) { return { driver: driverJson(sessionDriver(b)), services: [service()] }; },
  '/driver/register'(b) {
    const d = sessionDriver(b);
    const given = b.driver || {};
    for (const k of ['firstName', 'lastName', 'email', 'gender', 'carPlate']) if (k in given) d[k] = given[k];
    if (given.mobileNumber !== undefined && given.mobileNumber !== null) d.mobileNumber = Number(given.mobileNumber);
    return 'OK';
  },
  '/driver/update_location'(b) {
    const d = sessionDriver(b);
    const loc = b.location || {};
    d.location = { x: Number(loc.x), y: Number(loc.y) };
    d.inTravel = !!b.inTravel;
    return 'OK';
  },
  '/stripe_client_secret'(b) {
    const gw = S.gateways.find((g) => String(g.id) === String(b.gatewayId));
    if (!gw || gw.type !== 'Stripe') fail('NotFound', 'No such Stripe gateway');
    const id = `pi_${newId('intent')}`;
    S.payments.set(id, { id, amount: Number(b.amount), currency: b.currency, paid: false });
    return { clientSecret: `${id}_secret_${crypto.randomBytes(8).toString('hex')}` };
  },

  // ----- test input -----
  '/_test/reset'() {
    resetState();
    io.disconnectSockets(true);
    return {};
  },
  '/_test/request'(b) { return requestJson(newRequest(b, 'Requested', null)); },
  '/_test/finished_ride'(b) {
    const d = firstDriver(b.driverMobile);
    const durationSeconds = Number(b.durationSeconds ?? 600);
    const finish = Number(b.finishTimestamp ?? Date.now());
    const r = newRequest({ costBest: b.cost, currency: b.currency, distanceBest: b.distance, durationBest: durationSeconds },
      'Finished', d.id);
    Object.assign(r, { startTimestamp: finish - durationSeconds * 1000, finishTimestamp: finish, distance: Number(b.distance) || 0 });
    recordFinished(r, r.distance, durationSeconds);
    return requestJson(r);
  },
  '/_test/gateway'(b) {
    const g = { id: newId('gateway'), title: b.title || 'Gateway', type: b.type === 'Stripe' ? 'Stripe' : 'Online',
      publicKey: b.publicKey ?? null };
    S.gateways.push(g);
    return g;
  },
  '/_test/wallet'(b) {
    const d = firstDriver();
    wallet(d.id).set(b.currency || 'USD', round2(b.amount ?? 0));
    return {};
  },
  '/_test/transaction'(b) { return transactionJson(addTransaction(firstDriver().id, b)); },
  '/_test/payment'(b) {
    if (!b.token) fail('Unknown', 'token is required');
    const p = S.payments.get(b.token) || {};
    Object.assign(p, { paid: !!b.paid, pinRequired: !!b.pinRequired, otpRequired: !!b.otpRequired, used: false });
    S.payments.set(b.token, p);
    return {};
  },
  '/_test/fail'(b) {
    if (!b.event) fail('Unknown', 'event is required');
    if (!S.failNext.has(b.event)) S.failNext.set(b.event, []);
    S.failNext.get(b.event).push({ status: b.status || 'Unknown', message: b.message || 'Refused for a test' });
    return {};
  },
  '/_test/state'() {
    return {
      drivers: [...S.drivers.values()],
      requests: [...S.requests.values()].map((r) => ({ ...requestJson(r), paymentMode: r.paymentMode, distance: r.distance, log: r.log })),
      wallet: [...S.wallets].map(([driverId, w]) => ({ driverId, balances: Object.fromEntries(w) })),
      transactions: S.transactions,
      gateways: S.gateways,
      payments: Object.fromEntries(S.payments),
      messages: S.messages,
      complaints: S.complaints,
      hidden: [...S.hidden],
      finishedRides: S.finishedRides,
      lastTopUp: S.lastTopUp,
    };
  },
};

// ---------- server wiring ----------
function send(res, code, body) {
  const text = typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(code, { 'Content-Type': typeof body === 'string' ? 'text/plain' : 'application/json' });
  res.end(text);
}

const server = http.createServer((req, res) => {
  const path = req.url.split('?')[0];
  if (path.startsWith('/socket.io/')) return; // socket.io's own handler answers these
  const route = routes[path];
  if (req.method !== 'POST' || !route) return send(res, 404, { status: 'NotFound', message: `No endpoint ${req.method} ${path}` });
  let raw = '';
  req.on('data', (c) => { raw += c; });
  req.on('end', () => {
    try {
      let body;
      try { body = raw.trim() ? JSON.parse(raw) : {}; } catch { fail('Unknown', 'The body is not valid JSON'); }
      send(res, 200, route(body || {}));
    } catch (e) {
      const err = errorBody(e);
      send(res, HTTP_STATUS[err.status] || 400, err);
    }
  });
});

const io = new Server(server);

io.use((socket, next) => {
  const driverId = S.sessions.get(socket.handshake.auth && socket.handshake.auth.token);
  if (driverId === undefined) return next(new Error('Unauthorized'));
  socket.data.driverId = driverId;
  next();
});

io.on('connection', (socket) => {
  socket.onAny((event, ...args) => {
    const ack = typeof args[args.length - 1] === 'function' ? args.pop() : () => {};
    let reply;
    try {
      const queued = S.failNext.get(event);
      if (queued && queued.length) throw new ApiError(queued[0].status, S.failNext.get(event).shift().message);
      const handler = events[event];
      if (!handler) fail('Unknown', `Unknown event ${event}`);
      const driver = S.drivers.get(socket.data.driverId) || fail('Unauthorized', 'Not signed in');
      reply = handler(driver, ...args);
    } catch (e) {
      reply = errorBody(e);
    }
    ack(reply);
  });
});

server.listen(PORT, '127.0.0.1', () => console.log(`backend stand-in listening on http://127.0.0.1:${PORT}`));
