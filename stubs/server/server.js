// Stand-in for the app's REST service (port 443: webservices + media files) and its socket.io
// chat server (port 8080), both over TLS with the self-signed cert.pem and key.pem next to this
// file, for local runs and tests. Everything lives in memory and is created only through the
// calls themselves: no seeded users, chats or canned answers.
const https = require('https');
const fs = require('fs');
const qs = require('querystring');

const HTTPS_PORT = +process.env.HTTPS_PORT || 443;
const TLS = { key: fs.readFileSync(`${__dirname}/key.pem`), cert: fs.readFileSync(`${__dirname}/cert.pem`) };
const SOCKET_PORT = +process.env.SOCKET_PORT || 8080;
const API_PATH = /^\/demo\/chatapp\/webservices\/index\.php\/?$/;
const PROFILE_DIR = '/demo/chatapp/media/user/';
const CHAT_DIR = '/demo/chatapp/chat-server/public/img/chats/';
const COUNTRIES = [{ id: '0', name: 'Select country' }, { id: '1', name: 'India' }, { id: '2', name: 'United States' },
  { id: '3', name: 'United Kingdom' }, { id: '4', name: 'Canada' }, { id: '5', name: 'Australia' }, { id: '6', name: 'Germany' }];
const TYPES = { jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', gif: 'image/gif', pdf: 'application/pdf',
  mp3: 'audio/mpeg', mp4: 'video/mp4', txt: 'text/plain' };

const users = [];            // users[id - 1]
const files = new Map();     // URL path -> {data, type}
const chats = new Map();     // chat_id -> {chat_id, sender_id, receiver_id, hidden: Set of user ids}
const messages = [];         // {id, chat_id, sender_id, receiver_id, msg, msg_is, file_type, created_at, read}
const blocks = new Set();    // "a|b" with a < b
let fileSeq = 0;

const userById = (id) => users[+id - 1] && String(users[+id - 1].id) === String(id) ? users[+id - 1] : null;
const pub = ({ password, ...u }) => u;
const countryName = (id) => (COUNTRIES.find((c) => c.id === String(id)) || { name: '' }).name;
const pairKey = (a, b) => [String(a), String(b)].sort().join('|');
const isBlocked = (a, b) => blocks.has(pairKey(a, b));
const ok = (message, data) => ({ status: 'TRUE', message, data });
const fail = (message) => ({ status: 'FALSE', message });

function saveFile(dir, ext, data) {
  ext = String(ext || '').replace(/[^A-Za-z0-9]/g, '');
  const name = `${Date.now()}_${++fileSeq}${ext ? '.' + ext : ''}`;
  files.set(dir + name, { data, type: TYPES[ext.toLowerCase()] || 'application/octet-stream' });
  return name;
}

// ---- REST -------------------------------------------------------------------------------
function api(p, file) {
  const mode = p.mode;
  if (mode === 'country_list') return ok('Country list', COUNTRIES);
  if (mode === 'login') {
    const u = users.find((x) => x.mobile === p.mobile && x.password === p.password);
    return u ? ok('Login successful', pub(u)) : fail('Invalid mobile number or password');
  }
  if (mode === 'signup') {
    if (!p.mobile || !p.password || !p.name) return fail('Name, mobile and password are required');
    if (users.some((x) => x.mobile === p.mobile)) return fail('Mobile number already registered');
    const u = { id: String(users.length + 1), name: p.name, mobile: p.mobile, dob: p.dob || '', profile_pic: '',
      country_id: p.country || '', country_name: countryName(p.country), notification: '1', about: '', password: p.password };
    users.push(u);
    return ok('Registered successfully', pub(u));
  }
  const modes = ['change_password', 'notification_setting', 'edit_profile', 'edit_profile_pic', 'user_contact_list'];
  if (!modes.includes(mode)) return fail('Unknown mode');
  const u = userById(p.user_id);
  if (!u) return fail('User not found');
  switch (mode) {
    case 'change_password':
      if (u.password !== p.current_password) return fail('Current password is wrong');
      if (!p.new_password) return fail('New password is required');
      u.password = p.new_password;
      return ok('Password changed successfully');
    case 'notification_setting':
      u.notification = p.notification === '0' ? '0' : '1';
      return ok('Notification setting saved', { id: u.id, notification: u.notification });
    case 'edit_profile':
      for (const k of ['name', 'about', 'dob']) if (p[k] !== undefined) u[k] = p[k];
      if (p.country !== undefined) { u.country_id = p.country; u.country_name = countryName(p.country); }
      return ok('Profile updated', { id: u.id, name: u.name, mobile: u.mobile, country_id: u.country_id,
        country_name: u.country_name, profile_pic: u.profile_pic, about: u.about, dob: u.dob });
    case 'edit_profile_pic':
      if (!file) return fail('No file uploaded');
      u.profile_pic = saveFile(PROFILE_DIR, (/\.([^.\/\\]+)$/.exec(file.name) || [])[1], file.data);
      return ok('Profile picture updated', { id: u.id, profile_pic: u.profile_pic });
    case 'user_contact_list': {
      const wanted = new Set(String(p.contacts || '').split(',').map((s) => s.trim()).filter(Boolean));
      return ok('Contact list', users.filter((x) => x.id !== u.id && wanted.has(x.mobile)).map((x) => ({
        id: x.id, name: x.name, mobile: x.mobile, dob: x.dob, profile_pic: x.profile_pic,
        notification: x.notification, about: x.about, blocked: isBlocked(u.id, x.id) ? 1 : 0 })));
    }
  }
}

// Minimal multipart/form-data parser: text fields plus the first file part.
function multipart(buf, boundary) {
  const sep = Buffer.from('--' + boundary), fields = {};
  let file = null, i = buf.indexOf(sep);
  while (i >= 0) {
    const start = i + sep.length + 2, next = buf.indexOf(sep, start);
    if (next < 0) break;
    const part = buf.subarray(start, next - 2), h = part.indexOf('\r\n\r\n');
    if (h >= 0) {
      const head = part.subarray(0, h).toString(), body = part.subarray(h + 4);
      const name = /;\s*name="([^"]*)"/i.exec(head), fn = /filename="([^"]*)"/i.exec(head);
      if (fn) file = file || { name: fn[1], data: Buffer.from(body) };
      else if (name) fields[name[1]] = body.toString();
    }
    i = next;
  }
  return { fields, file };
}

const web = https.createServer(TLS, (req, res) => {
  const url = new URL(req.url, 'https://stub');
  const send = (code, body, type) => { res.writeHead(code, { 'Content-Type': type }); res.end(body); };
  if (req.method === 'GET') {
    const path = decodeURIComponent(url.pathname);
    const f = (path.startsWith(PROFILE_DIR) || path.startsWith(CHAT_DIR)) && files.get(path);
    return f ? send(200, f.data, f.type) : send(404, 'Not found', 'text/plain');
  }
  if (req.method !== 'POST' || !API_PATH.test(url.pathname)) return send(404, 'Not found', 'text/plain');
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const body = Buffer.concat(chunks), ct = req.headers['content-type'] || '';
    const boundary = /multipart\/form-data/i.test(ct) && /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(ct);
    const form = boundary ? multipart(body, boundary[1] || boundary[2]) : { fields: qs.parse(body.toString()), file: null };
    const p = { ...form.fields, ...Object.fromEntries(url.searchParams) };
    send(200, JSON.stringify(api(p, form.file)), 'application/json; charset=utf-8');
  });
});

// ---- socket.io chat ---------------------------------------------------------------------
const chatServer = https.createServer(TLS);
const io = require('socket.io')(chatServer, { serveClient: false });
const socketsOf = (uid) => Object.values(io.sockets.connected).filter((s) => s.uid === String(uid));
const nameOf = (id) => (userById(id) || {}).name;

function onlineInRoom(room) {
  const r = io.sockets.adapter.rooms[room];
  return new Set(Object.keys(r ? r.sockets : {}).map((id) => io.sockets.connected[id] && io.sockets.connected[id].uid));
}

function peopleInChat(room) {
  const online = onlineInRoom(room.id);
  io.to(room.id).emit('peopleinchat', { peopleinchat: true, first_user: room.a, second_user: room.b,
    first_status: online.has(room.a) ? 'online' : 'offline', second_status: online.has(room.b) ? 'online' : 'offline' });
}

function leaveRoom(socket) {
  const room = socket.room;
  if (!room) return;
  socket.room = null;
  socket.leave(room.id);
  io.to(room.id).emit('leave', { boolean: 'true' });
  peopleInChat(room);
}

// The user a chat socket speaks for: its known user if it is one of the pair, else the one named `user`.
function who(socket, d) {
  const pair = [String(d.senderid), String(d.receiverid)];
  if (pair.includes(socket.uid)) return socket.uid;
  return pair.find((id) => nameOf(id) === d.user) || pair[0];
}

function addMessage(d, msg, fileType) {
  const s = String(d.senderid), r = String(d.receiverid), chatId = String(d.chat_Id);
  if (isBlocked(s, r)) return null;
  let chat = chats.get(chatId);
  if (!chat) chats.set(chatId, chat = { chat_id: chatId, sender_id: s, receiver_id: r, hidden: new Set() });
  chat.hidden.clear();
  const m = { id: messages.length + 1, chat_id: chatId, sender_id: s, receiver_id: r, msg: String(msg),
    msg_is: d.msg_is || '', file_type: fileType || '', created_at: new Date().toISOString(), read: onlineInRoom(chatId).has(r) };
  messages.push(m);
  return m;
}

io.on('connection', (socket) => {
  socket.on('authConnection', () => socket.emit('authConnection', { connStatus: true }));

  socket.on('joinroom', (d = {}) => {
    const id = String(d.chat_Id);
    if (socket.room && socket.room.id !== id) leaveRoom(socket);
    socket.uid = who(socket, d);
    const [a, b] = id.includes('_') ? id.split('_') : [String(d.senderid), String(d.receiverid)];
    socket.room = { id, a, b };
    socket.join(id, () => {
      socket.to(id).emit('startChat', { boolean: 'true' });
      peopleInChat(socket.room);
    });
  });

  socket.on('loadChatMessages', (d = {}) => {
    const uid = who(socket, d), list = messages.filter((m) => m.chat_id === String(d.chat_Id));
    list.forEach((m) => { if (m.receiver_id === uid) m.read = true; });
    socket.emit('loadChatMessages', list.map(({ read, ...m }) => m));
  });

  socket.on('msg', (d = {}) => {
    const m = addMessage(d, d.msg);
    if (m) socket.to(m.chat_id).emit('receive', { msg: m.msg, msg_is: m.msg_is, sender_id: m.sender_id,
      receiver_id: m.receiver_id, chat_id: m.chat_id, created_at: m.created_at });
  });

  socket.on('sendFile', (d = {}) => {
    if (isBlocked(d.senderid, d.receiverid)) return;
    const data = Buffer.from(String(d.file || '').replace(/^data:[^,]*,/, ''), 'base64');
    const m = addMessage(d, saveFile(CHAT_DIR, d.file_type, data), d.file_type);
    const out = { file: m.msg, file_type: m.file_type, msg_is: m.msg_is, chat_id: m.chat_id, date: m.created_at };
    socket.emit('uploadeddata', out);
    socket.to(m.chat_id).emit('receiveFile', out);
  });

  socket.on('load', (userId) => {
    const uid = socket.uid = String(userId);
    const rows = [];
    for (const chat of chats.values()) {
      if (![chat.sender_id, chat.receiver_id].includes(uid) || chat.hidden.has(uid)) continue;
      const list = messages.filter((m) => m.chat_id === chat.chat_id), last = list[list.length - 1];
      const other = chat.sender_id === uid ? chat.receiver_id : chat.sender_id, o = userById(other) || {};
      rows.push({ id: last.id, chat_id: chat.chat_id, sender_id: chat.sender_id, receiver_id: chat.receiver_id,
        second_user_id: other, second_user_name: o.name || '', profile_pic: o.profile_pic || '', msg: last.msg,
        msg_is: last.msg_is, created_at: last.created_at, unread: list.filter((m) => m.receiver_id === uid && !m.read).length });
    }
    socket.emit('previousMessages', rows.sort((x, y) => y.id - x.id));
  });

  socket.on('removechat', (chatId, userId) => {
    const chat = chats.get(String(chatId));
    if (chat) chat.hidden.add(String(userId));
    socket.emit('deletemsg', chat ? 'Chat deleted' : 'Chat not found');
  });

  socket.on('addUserToBlock', (userId, otherId) => {
    blocks.add(pairKey(userId, otherId));
    socket.emit('blockStatus', 'User blocked');
  });

  socket.on('addUserToPing', (userId, otherId) => {
    socket.emit('pingStatus', 'Ping sent');
    socketsOf(otherId).forEach((s) => s.emit('pingStatus', `${nameOf(userId) || 'Someone'} pinged you`));
  });

  socket.on('disconnect', () => leaveRoom(socket));
});

let waiting = 2;
const ready = () => { if (--waiting === 0) console.log(`stub server ready (https ${HTTPS_PORT}, socket.io ${SOCKET_PORT})`); };
web.listen(HTTPS_PORT, '0.0.0.0', ready);
chatServer.listen(SOCKET_PORT, '0.0.0.0', ready);
