// Stand-in for the radio API and the socket.io song feed that the app talks to (the real servers
// can't be had here). Everything it answers comes from data/ and its own state; it listens on
// 127.0.0.1 only. Usage: node server.js [port]   (port 0 or none: a free port; it prints the port)
// Routes under /test/ are for tests only: the app never calls them.
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const querystring = require('querystring');

const DATA = path.join(__dirname, 'data');
const load = (file) => JSON.parse(fs.readFileSync(path.join(DATA, file), 'utf8'));
const stations = load('stations.json');
const dictionary = load('dictionary.json');
const notipopups = load('notipopups.json');
const SONG_INTERVAL = Number(process.env.SONG_INTERVAL_MS || 20000);
const TOKEN_SALT = '<TOKEN_SALT>';

const users = {};          // by e-mail
const log = { emails: [], streams: [], listens: [], settings: [] };
const current = {};        // rid -> index of the song on air
stations.forEach((s) => { current[s.rid] = 0; });

const hex = (algo, text) => crypto.createHash(algo).update(text, 'utf8').digest('hex');

// The sec-key as Util.generateApiKey makes it: it changes every hour, Budapest time.
function budapestHour(date) {
    const parts = {};
    new Intl.DateTimeFormat('en-CA', { timeZone: 'Europe/Budapest', year: 'numeric', month: '2-digit',
        day: '2-digit', hour: '2-digit', hourCycle: 'h23' }).formatToParts(date)
        .forEach((p) => { parts[p.type] = p.value; });
    return `${parts.year}-${parts.month}-${parts.day}_${parts.hour}`;
}
function validKey(key) {
    const now = Date.now();
    // A request made just before the turn of the hour may carry the previous hour's key.
    return [now, now - 3600 * 1000].some((t) => key === 'a_' + hex('sha512', 'API_KEY_SALT_PLACEHOLDER_' + budapestHour(new Date(t)) + '%'));
}

function dateOf(daysAgo) {
    const d = new Date(Date.now() - daysAgo * 86400000);
    const pad = (n) => String(n).padStart(2, '0');
    return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`;
}
function clock(msAgo) {
    const d = new Date(Date.now() - msAgo);
    return `${String(d.getHours()).padStart(2, '0')}:${String(d.getMinutes()).padStart(2, '0')}`;
}

const byRid = (rid) => stations.find((s) => s.rid === rid);
const byUrlName = (name) => stations.find((s) => s.r_urlname === String(name || '').split('/')[0]);

function stationOut(s, base) {
    return {
        rid: s.rid, st_id: s.st_id, r_name: s.r_name, r_urlname: s.r_urlname, r_slogen: s.r_slogen,
        r_notice: s.r_notice, r_listen: s.r_listen, r_yvideo: s.r_yvideo, archiveOn: s.archiveOn,
        servers: s.servers.map((sv) => ({ rsu_id: sv.rsu_id, rsu_name: sv.rsu_name, rsu_hash: sv.rsu_hash,
            rsu_error: sv.rsu_error, rsu_url: `${base}/stream/${s.rid}/${sv.rsu_id}.wav` })),
        settings: { play_250_250: `${base}/img/${s.color}.png`, play_512: `${base}/img/${s.color}.png` }
    };
}
function songOut(s, song, base, msAgo) {
    return { rs_id: song.rs_id, rs_artist: song.rs_artist, rs_track: song.rs_track, time: clock(msAgo),
        itunes_pic: `${base}/img/${hex('md5', song.rs_id).slice(0, 6)}.png` };
}
// Songs played so far today, newest first: the one on air, then the ones before it.
function history(s, base) {
    const out = [];
    for (let i = 0; i < s.songs.length; i++) {
        const idx = (current[s.rid] - i + s.songs.length) % s.songs.length;
        out.push(songOut(s, s.songs[idx], base, i * 4 * 60000));
    }
    return out;
}
function onAir(s) { return s.songs[current[s.rid] % s.songs.length]; }

function userOut(u) {
    return { u_id: u.u_id, u_email: u.u_email, u_first_name: u.u_first_name, u_last_name: u.u_last_name,
        u_last_login: u.u_last_login, settings: u.settings, subscription: u.subscription };
}
// The token NetworkManager.saveUser builds: sha512(salt + e-mail + "-" + last login) + "a" + id + "c" + md5(ip).
function userOfToken(cookie) {
    const m = /mor-token=([^;]+)/.exec(cookie || '');
    if (!m) return null;
    const token = m[1];
    const id = token.slice(129, token.length - 33);
    const u = Object.values(users).find((x) => String(x.u_id) === id);
    if (!u || token.slice(0, 128) !== hex('sha512', TOKEN_SALT + u.u_email + '-' + u.u_last_login)) return null;
    return u;
}
function parseFav(text) {
    try { return (JSON.parse(text || '[]') || []).map(String); } catch (e) { return []; }
}

// PCM WAV, 8 kHz mono 16 bit, a tone of the given pitch; byte ranges for seeking.
const RATE = 8000;
function wav(req, res, freq, seconds) {
    const dataSize = RATE * 2 * seconds;
    const header = Buffer.alloc(44);
    header.write('RIFF', 0); header.writeUInt32LE(36 + dataSize, 4); header.write('WAVE', 8);
    header.write('fmt ', 12); header.writeUInt32LE(16, 16); header.writeUInt16LE(1, 20); header.writeUInt16LE(1, 22);
    header.writeUInt32LE(RATE, 24); header.writeUInt32LE(RATE * 2, 28); header.writeUInt16LE(2, 32);
    header.writeUInt16LE(16, 34); header.write('data', 36); header.writeUInt32LE(dataSize, 40);
    const total = 44 + dataSize;
    let start = 0, end = total - 1;
    const range = /bytes=(\d*)-(\d*)/.exec(req.headers.range || '');
    if (range) {
        start = range[1] ? Number(range[1]) : 0;
        end = range[2] ? Math.min(Number(range[2]), total - 1) : total - 1;
        res.writeHead(206, { 'Content-Type': 'audio/wav', 'Accept-Ranges': 'bytes',
            'Content-Range': `bytes ${start}-${end}/${total}`, 'Content-Length': end - start + 1 });
    } else {
        res.writeHead(200, { 'Content-Type': 'audio/wav', 'Accept-Ranges': 'bytes', 'Content-Length': total });
    }
    if (req.method === 'HEAD') return res.end();
    let pos = start;
    const pump = () => {
        while (pos <= end) {
            const chunkEnd = Math.min(end, pos + 16000 - 1);
            const chunk = Buffer.alloc(chunkEnd - pos + 1);
            for (let i = pos; i <= chunkEnd; i++) {
                if (i < 44) { chunk[i - pos] = header[i]; continue; }
                const sample = Math.floor((i - 44) / 2);
                const v = Math.round(Math.sin(2 * Math.PI * freq * sample / RATE) * 8000) & 0xffff;
                chunk[i - pos] = (i - 44) % 2 === 0 ? v & 0xff : v >> 8;
            }
            pos = chunkEnd + 1;
            if (!res.write(chunk)) return res.once('drain', pump);
        }
        res.end();
    };
    res.on('close', () => { pos = end + 1; });
    pump();
}

// A 32x32 PNG of one colour, given as rrggbb.
const CRC = Array.from({ length: 256 }, (_, n) => {
    let c = n;
    for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
    return c >>> 0;
});
function crc32(buf) {
    let c = 0xffffffff;
    for (const b of buf) c = CRC[(c ^ b) & 0xff] ^ (c >>> 8);
    return (c ^ 0xffffffff) >>> 0;
}
function chunk(type, data) {
    const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
    const body = Buffer.concat([Buffer.from(type), data]);
    const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(body));
    return Buffer.concat([len, body, crc]);
}
function png(color) {
    const size = 32, rgb = [0, 2, 4].map((i) => parseInt(color.slice(i, i + 2), 16) || 0);
    const ihdr = Buffer.alloc(13);
    ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4); ihdr[8] = 8; ihdr[9] = 2;
    const row = Buffer.from([0, ...Array(size).fill(rgb).flat()]);
    const raw = Buffer.concat(Array(size).fill(row));
    return Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]), chunk('IHDR', ihdr),
        chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}

function send(res, status, body) {
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(body));
}

function handle(req, res, form) {
    const base = `http://${req.headers.host}`;
    const url = new URL(req.url, base);
    const parts = url.pathname.split('/').filter(Boolean);
    const route = req.method + ' ' + url.pathname;
    const keyed = ['get-radios', 'get-dictionary', 'get-podcasts', 'my-lyrics', 'my-shazam', 'send-email'];
    if (parts[0] === 'radio-api' && keyed.includes(parts[1]) && !validKey(form['sec-key'])) {
        return send(res, 403, { status: 0, error: 'bad sec-key' });
    }
    const station = byRid(form.rid);
    switch (route) {
    case 'POST /radio-api/get-radios':
        return send(res, 200, { radios: stations.map((s) => stationOut(s, base)), notipopups,
            appconfig: { socketPort: server.address().port, gameLayer: 0 } });
    case 'POST /radio-api/get-dictionary':
        return send(res, 200, { dictionary });
    case 'POST /radio-api/get-podcasts': {
        if (!station) return send(res, 200, []);
        let list = station.podcasts.map((p) => ({ a_id: p.a_id, a_title: p.a_title, audioDuration: p.audioDuration,
            a_date: dateOf(p.daysAgo), a_source_url: `${base}/podcast/${p.a_id}.wav` }));
        const date = form.date || (list.length ? list[0].a_date : '');
        list = list.filter((p) => p.a_date <= date).filter((p) => !form.to || Number(p.a_id) < Number(form.to));
        return send(res, 200, list.slice(0, 3));
    }
    case 'POST /radio-api/my-lyrics': {
        const song = stations.flatMap((s) => s.songs).find((x) => x.rs_id === form.rsid);
        return send(res, 200, { txt: song ? song.lyrics : '' });
    }
    case 'POST /radio-api/my-shazam': {
        if (!station || !station.servers.some((sv) => sv.rsu_id === form.rsu_id)) return send(res, 200, { status: 0 });
        const song = songOut(station, onAir(station), base, 0);
        return send(res, 200, { status: 1, data: { artist: song.rs_artist, title: song.rs_track,
            itunes: song.itunes_pic, youtube: song.itunes_pic } });
    }
    case 'GET /radio-api/get-radio-list-songs': {
        const out = {};
        stations.forEach((s) => {
            const song = onAir(s);
            out[s.rid] = { type: String(s.type), title: s.type === 1 ? `${song.rs_artist} - ${song.rs_track}` : s.program[0].title };
        });
        return send(res, 200, out);
    }
    case 'POST /get-radio-program-guide':
        return send(res, 200, station ? station.program.map((p) => ({ ...p, date: form.date })) : []);
    case 'POST /radio-api/send-email':
        log.emails.push({ subject: form.subject, msg: form.msg, ver: form.ver });
        return send(res, 200, { status: 1 });
    case 'POST /user/method/auth': {
        const email = form['info[email]'];
        if (!email) return send(res, 200, { status: false });
        const u = users[email] || (users[email] = { u_id: Object.keys(users).length + 1, u_email: email, subscription: null });
        Object.assign(u, { u_first_name: form['info[first_name]'], u_last_name: form['info[last_name]'],
            u_last_login: new Date().toISOString().replace('T', ' ').slice(0, 19), uuid: form['info[uuid]'],
            settings: { order: form['info[order]'] || '0', 'fav-on': form['info[fav-on]'] || '0',
                fav: parseFav(form['info[fav]']), 'squality-on': form['info[squality-on]'] || '0' } });
        return send(res, 200, { status: true, user: userOut(u) });
    }
    case 'POST /user/method/sync-app':
    case 'POST /user/method/sync-app-extra': {
        const u = userOfToken(req.headers.cookie);
        if (form['info[rid]']) log.listens.push({ uuid: form['info[uuid]'], rid: form['info[rid]'] });
        return send(res, 200, u ? { status: true, user: userOut(u) } : { status: false });
    }
    case 'POST /user/method/save-settings': {
        const u = userOfToken(req.headers.cookie);
        if (!u) return send(res, 200, { status: false });
        if (form.order !== undefined) u.settings.order = String(form.order);
        if (form.fav !== undefined) u.settings.fav = parseFav(form.fav);
        ['fav-on', 'squality-on'].filter((k) => form[k] !== undefined).forEach((k) => { u.settings[k] = String(form[k]); });
        log.settings.push({ u_id: u.u_id, ...form });
        return send(res, 200, { status: true });
    }
    case 'POST /test/give-subscription': {
        const u = users[form.email];
        if (!u) return send(res, 404, { status: false });
        u.subscription = { type: form.type || 'month', expires: dateOf(-30) };
        return send(res, 200, { status: true });
    }
    case 'GET /test/log':
        return send(res, 200, log);
    }
    if (req.method === 'GET' && parts[0] === 'get-song' || route === 'POST /get-song') {
        const s = byUrlName(parts[1]) || station;
        let list = s && s.st_id !== '0' ? history(s, base) : [];
        if (form.rs_id) list = list.filter((x) => x.rs_id === form.rs_id);
        return send(res, 200, list);
    }
    if (req.method === 'GET' && parts[0] === 'get-webcam') {
        const s = byUrlName(parts[1]);
        return send(res, 200, s && s.webcam.url ? { ...s.webcam, url: base + s.webcam.url } : {});
    }
    if (parts[0] === 'stream' && byRid(parts[1])) {
        log.streams.push(url.pathname);
        return wav(req, res, byRid(parts[1]).tone, 600);
    }
    if (parts[0] === 'podcast') {
        const p = stations.flatMap((s) => s.podcasts).find((x) => x.a_id + '.wav' === parts[1]);
        if (p) {
            // A seek asks for the rest of the file from a byte on: the log keeps where it started.
            log.streams.push(url.pathname + (req.headers.range ? ' ' + req.headers.range : ''));
            return wav(req, res, 200 + Number(p.a_id) % 100 * 5, p.audioDuration);
        }
    }
    if (parts[0] === 'img' && /^[0-9a-f]{6}\.png$/.test(parts[1] || '')) {
        res.writeHead(200, { 'Content-Type': 'image/png' });
        return res.end(png(parts[1].slice(0, 6)));
    }
    return send(res, 404, { status: 0, error: 'not found' });
}

const server = http.createServer((req, res) => {
    let body = '';
    req.on('data', (d) => { body += d; });
    req.on('end', () => {
        try {
            handle(req, res, querystring.parse(body));
        } catch (e) {
            send(res, 500, { status: 0, error: String(e) });
        }
    });
});

// The song feed: a client joins the room of its `radio` query (urlname[/hash]) and gets
// `new-song-<radio>` with the song on air, once on joining and whenever the song changes.
const io = require('socket.io')(server, { path: '/socket.io' });
const nowPlaying = (radio) => {
    const s = byUrlName(radio);
    const song = songOut(s, onAir(s), `http://127.0.0.1:${server.address().port}`, 0);
    return JSON.stringify({ now_playing: { artist: song.rs_artist, track: song.rs_track, time: song.time,
        itunes_pic: song.itunes_pic, rs_id: song.rs_id } });
};
io.on('connection', (socket) => {
    const radio = String(socket.handshake.query.radio || '');
    if (!byUrlName(radio)) return;
    socket.join(radio);
    setTimeout(() => socket.emit('new-song-' + radio, nowPlaying(radio)), 300);
});
setInterval(() => {
    stations.forEach((s) => { current[s.rid] = (current[s.rid] + 1) % s.songs.length; });
    Object.keys(io.sockets.adapter.rooms).filter(byUrlName)
        .forEach((radio) => io.to(radio).emit('new-song-' + radio, nowPlaying(radio)));
}, SONG_INTERVAL).unref();

server.listen(Number(process.argv[2] || process.env.PORT || 0), '127.0.0.1', () => {
    console.log('RADIO-SERVER LISTENING ' + server.address().port);
});
