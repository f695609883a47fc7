// Stand-in for the app's servers (SmartFox 2X zone "meet" with its extension, and the HTTP/HTTPS endpoints of
// shared/SERVER.md): one in-memory program on the address that stubs/hosts gives the server names (127.0.0.1), with the SmartFox-style socket on 9933 (this file) and HTTP on
// 80 / HTTPS on 443 (StandInHttp). The socket speaks the frames of sfs2x.client.SmartFox: a 4-byte length, then an
// SFSObject in its binary form. Nothing is kept on disk.
package standin;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StandInServer {
    private static StandInServer running;
    /** Set by a test: a version newer than the caller's exists, with this release note (null: none newer). */
    public static volatile String newerVersionNote;
    /** Set by a test: the authcode endpoint answers only this retcode, as a server refusing for its own reasons (null: normal). */
    public static volatile Integer authcodeRefusal;

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<Req> requests = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, byte[]> files = new TreeMap<>(); // "avatar/<name>", "wall/<name>", "lifephotos/<name>"
    final Map<String, Long> fileTimes = new TreeMap<>();
    private long nextMeetid = 100001, nextReqid, nextRid, nextMsgid, nextQunid;
    private final ServerSocket serverSocket;
    private final StandInHttp http;
    private final Thread acceptor = new Thread(this::accept, "standin-accept");

    private StandInServer() throws Exception {
        InetAddress loopback = InetAddress.getByName("im.server.example");
        serverSocket = new ServerSocket(9933, 50, loopback);
        try {
            http = new StandInHttp(this, loopback);
        } catch (Exception e) {
            serverSocket.close();
            throw e;
        }
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Binds 127.0.0.1:9933, :80 and :443; a second call while running returns the same instance. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    public void stop() throws IOException, InterruptedException {
        synchronized (StandInServer.class) {
            running = null;
        }
        serverSocket.close();
        acceptor.join(); // the port is free once accept() has returned
        http.stop();
        synchronized (this) {
            for (User u : users.values()) {
                if (u.session != null) {
                    u.session.close();
                }
            }
        }
    }

    /** The complaints received (/complaint), each with its form fields. */
    public List<Map<String, String>> complaints() {
        return http.complaints;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1: socket 9933, http 80, https 443");
        Thread.currentThread().join();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private User byLogin(String name) {
        for (User u : users.values()) {
            if (name.equals(u.mobile) || name.equals("" + u.meetid)) {
                return u;
            }
        }
        return null;
    }

    User user(String meetid) {
        try {
            return users.get(Long.parseLong(meetid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Builds an SFSObject from key/value pairs, typed by the values' classes; null values are left out. */
    private static SFSObject obj(Object... kv) {
        SFSObject o = new SFSObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof Integer) o.putInt(k, (Integer) v);
            else if (v instanceof Long) o.putLong(k, (Long) v);
            else if (v instanceof Double) o.putDouble(k, (Double) v);
            else if (v instanceof ISFSObject) o.putSFSObject(k, (ISFSObject) v);
            else if (v instanceof ISFSArray) o.putSFSArray(k, (ISFSArray) v);
            else if (v != null) o.putUtfString(k, v.toString());
        }
        return o;
    }

    /** A client value as text, whatever type the client put it as; "" when absent. */
    private static String str(ISFSObject o, String key) {
        Object v = o == null ? null : ((SFSObject) o).get(key);
        return v == null ? "" : v.toString();
    }

    private static double num(ISFSObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- socket

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Session s = new Session(serverSocket.accept());
                Thread t = new Thread(s, "standin-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private synchronized void handle(Session s, SFSObject m) {
        String r = m.getUtfString("r");
        if (r.equals("login")) {
            login(s, m);
        } else if (r.equals("logout") && s.user != null) {
            detach(s.user);
            s.user = null;
            s.send("logout", obj());
        } else if (r.equals("ext") && s.user != null) {
            extension(s.user, m.getUtfString("cmd"), m.getSFSObject("params"));
        }
    }

    /** A LoginRequest with params req 1 logs in (by Meet number or mobile); any other registers its user name as a mobile. */
    private void login(Session s, SFSObject m) {
        String name = m.getUtfString("user"), pwd = m.getUtfString("pwd");
        ISFSObject p = m.getSFSObject("params");
        System.out.println("stand-in: login of " + name + " from " + m.getUtfString("client"));
        if (!"meet".equals(m.getUtfString("zone"))) {
            s.send("loginError", obj("errorCode", 4, "errorMessage", "没有这个区: " + m.getUtfString("zone")));
        } else if ((int) num(p, "req") == 1) {
            User u = byLogin(name);
            if (u == null) {
                s.send("loginError", obj("errorCode", 2, "errorMessage", "账号不存在"));
            } else if (!u.password.equals(pwd)) {
                s.send("loginError", obj("errorCode", 3, "errorMessage", "密码错误"));
            } else {
                attach(s, u);
                SFSObject data = obj("req", 1, "meetid", u.meetid, "msg", unreadSummary(u));
                if ((long) num(p, "ut") != u.updatetime) {
                    data.putSFSObject("detail", detail(u));
                }
                long pending = 0, lastreqid = 0;
                for (Req q : requests) {
                    if (q.pending && q.to == u.meetid) {
                        pending++;
                        lastreqid = q.id;
                    }
                }
                if (pending > 0) {
                    data.putInt("reqcnt", (int) pending);
                    data.putLong("lastreqid", lastreqid);
                }
                long lastrid = 0;
                for (long[] link : u.friends.values()) {
                    lastrid = Math.max(lastrid, link[0]);
                }
                if (lastrid > 0) {
                    data.putLong("lastrid", lastrid);
                }
                s.send("login", obj("user", vars(u), "data", data));
            }
        } else if (byLogin(name) != null) {
            s.send("loginError", obj("errorCode", 1, "errorMessage", "手机号已注册"));
        } else { // register: the user name is the mobile number
            User u = new User(nextMeetid++);
            u.mobile = name;
            u.password = pwd;
            u.username = str(p, "nickname");
            u.sex = (int) num(p, "sex");
            u.age = (int) num(p, "age");
            u.birthday = str(p, "birthday");
            u.constellation = (int) num(p, "constellation");
            if (p != null && p.containsKey("lat")) {
                locate(u, num(p, "lat"), num(p, "lng"), str(p, "addr"));
            }
            u.updatetime = now();
            users.put(u.meetid, u);
            attach(s, u);
            s.send("login", obj("user", vars(u), "data", obj("req", 2, "meetid", u.meetid, "detail", detail(u))));
        }
    }

    /** Logs u in on s; a session of u elsewhere is kicked, and a user logged in before on s is logged out. */
    private void attach(Session s, User u) {
        if (u.session != null && u.session != s) {
            u.session.user = null;
            u.session.send("connectionLost", obj("reason", "kick"));
        }
        if (s.user != null && s.user != u) {
            detach(s.user);
        }
        leave(u);
        s.user = u;
        u.session = s;
    }

    /** u goes offline and leaves its group. */
    private void detach(User u) {
        leave(u);
        u.session = null;
    }

    private void extension(User u, String cmd, ISFSObject p) {
        switch (cmd) {
            case "IMT2":
                locate(u, num(p, "lat"), num(p, "lng"), str(p, "addr"));
                if (u.group != null && !u.group.located) {
                    locate(u.group, u);
                    groupUpdate(u.group);
                }
                break;
            case "IMT3": {
                User to = user(str(p, "mid"));
                int ret = to == null || to == u ? 1014 : u.friends.containsKey(to.meetid) ? 1013 : 1012;
                if (ret == 1012) {
                    Req q = new Req(++nextReqid, u.meetid, to.meetid, now());
                    requests.add(q);
                    push(to, "IMT15", obj("reqid", q.id, "requserid", u.meetid, "requsername", u.username, "reqtime", q.time));
                }
                push(u, cmd, obj("retcode", ret));
                break;
            }
            case "IMT4":
                join(u, str(p, "wifi"));
                break;
            case "IMT5": {
                long msgid = u.group == null ? 0 : ++nextMsgid, time = now();
                if (u.group != null) {
                    for (User m : u.group.members) {
                        if (m != u) {
                            m.session.send("publicMessage", obj("sender", vars(u), "message", str(p, "msg"),
                                    "data", obj("msgid", msgid, "senttime", time, "type", (int) num(p, "type"))));
                        }
                    }
                }
                push(u, cmd, obj("retcode", u.group == null ? 1013 : 1012, "msgid", msgid, "senttime", time, "tag", (int) num(p, "tag")));
                break;
            }
            case "IMT7": {
                String token = str(p, "token");
                if (!token.isEmpty()) {
                    u.password = token;
                }
                push(u, cmd, obj("retcode", token.isEmpty() ? 1013 : 1012));
                break;
            }
            case "IMT8":
                accept(u, user(str(p, "mid")));
                break;
            case "IMT9": {
                User to = user(str(p, "mid"));
                int type = (int) num(p, "type");
                if (to != null) {
                    if (type == 2) {
                        u.blocked.add(to.meetid);
                    } else {
                        u.blocked.remove(to.meetid);
                    }
                    notice(to, u, 12, obj("btype", type));
                }
                push(u, cmd, obj("retcode", to == null ? 1014 : 1012));
                break;
            }
            case "IMT10": {
                User to = user(str(p, "mid"));
                long time = now();
                Msg msg = null;
                if (to != null && !to.blocked.contains(u.meetid)) {
                    msg = new Msg(++nextMsgid, u.meetid, to.meetid, (int) num(p, "type"), str(p, "msg"), time);
                    messages.add(msg);
                    if (to.session != null) {
                        msg.told = true;
                        to.session.send("privateMessage", obj("sender", vars(u), "message", msg.text,
                                "data", obj("type", msg.type, "senttime", time, "msgid", msg.id)));
                    }
                }
                push(u, cmd, obj("retcode", to == null ? 1014 : msg == null ? 1013 : 1012,
                        "msgid", msg == null ? 0L : msg.id, "senttime", time, "tag", (int) num(p, "tag")));
                break;
            }
            case "IMT16": {
                long fid = (long) num(p, "fid"), lastid = (long) num(p, "lastid"), after = (long) num(p, "msgid");
                SFSArray list = new SFSArray();
                for (Msg m : messages) {
                    if (m.unread && m.from == fid && m.to == u.meetid && m.id > after && m.id <= lastid) {
                        m.unread = false;
                        list.addSFSObject(obj("type", m.type, "message", m.text, "msgid", m.id, "senttime", m.time));
                    }
                }
                push(u, cmd, obj("messages", list));
                break;
            }
            case "IMT17": {
                User to = user(str(p, "fid"));
                boolean removed = to != null && u.friends.remove(to.meetid) != null;
                if (removed) {
                    notice(to, u, 11, obj("retcode", to.group != null && to.group == u.group ? 1013 : 1014));
                }
                push(u, cmd, obj("retcode", removed ? 1012 : 1013));
                break;
            }
            default: // "120" heartbeat and IMT1 (ip update) need no answer
        }
    }

    /** IMT8: u accepts the pending request of `from`; both become friends and both hear privateMessage type 10. */
    private void accept(User u, User from) {
        boolean pending = false;
        for (Req q : requests) {
            if (from != null && q.pending && q.from == from.meetid && q.to == u.meetid) {
                q.pending = false;
                pending = true;
            }
        }
        if (!pending) {
            push(u, "IMT8", obj("retcode", from == null ? 1014 : 1013));
            return;
        }
        for (Req q : requests) { // a request the other way is answered too
            q.pending &= !(q.from == u.meetid && q.to == from.meetid);
        }
        long time = now();
        u.friends.put(from.meetid, new long[] {++nextRid, time});
        from.friends.put(u.meetid, new long[] {++nextRid, time});
        push(u, "IMT8", obj("retcode", 1012, "friend", friend(from, u.friends.get(from.meetid))));
        notice(from, u, 10, obj("friend", friend(u, from.friends.get(u.meetid)), "msgid", ++nextMsgid, "senttime", time));
        notice(u, from, 10, obj("friend", friend(from, u.friends.get(from.meetid)), "msgid", ++nextMsgid, "senttime", time));
    }

    /** A privateMessage of the given type from `sender` to `to`, when `to` is online. */
    private void notice(User to, User sender, int type, SFSObject data) {
        if (to.session != null) {
            data.putInt("type", type);
            String text = type == 10 ? "我们已经是好友了, 开始聊天吧" : type == 11 ? sender.username + "解除了与你的好友关系" : "";
            to.session.send("privateMessage", obj("sender", vars(sender), "message", text, "data", data));
        }
    }

    private void push(User u, String cmd, SFSObject params) {
        if (u.session != null) {
            u.session.send("extensionResponse", obj("cmd", cmd, "params", params));
        }
    }

    // ---------------------------------------------------------------- Wi-Fi groups

    private void join(User u, String wifi) {
        leave(u);
        if (wifi.isEmpty()) {
            u.session.send("roomJoinError", obj("errorMessage", "没有WiFi名称"));
            return;
        }
        Group g = groups.get(wifi);
        if (g == null) {
            g = new Group(++nextQunid, wifi, u);
            groups.put(wifi, g);
        }
        if (!g.located && u.located) {
            locate(g, u);
        }
        g.members.add(u);
        u.group = g;
        u.session.send("roomJoin", obj("room", room(g)));
        for (User m : g.members) {
            if (m != u) {
                m.session.send("userEnterRoom", obj("user", vars(u), "room", room(g)));
            }
        }
        groupUpdate(g);
    }

    private void leave(User u) {
        Group g = u.group;
        if (g == null) {
            return;
        }
        g.members.remove(u);
        u.group = null;
        if (g.members.isEmpty()) {
            groups.remove(g.name);
            return;
        }
        for (User m : g.members) {
            m.session.send("userExitRoom", obj("user", vars(u), "room", room(g)));
        }
        groupUpdate(g);
    }

    private void groupUpdate(Group g) {
        for (User m : g.members) {
            m.session.send("roomVariablesUpdate", obj("room", room(g)));
            m.session.send("userCountChange", obj("room", room(g), "uCount", g.members.size()));
        }
    }

    private static void locate(User u, double lat, double lng, String addr) {
        u.lat = lat;
        u.lng = lng;
        u.addr = addr;
        u.located = true;
    }

    private static void locate(Group g, User u) {
        g.lat = u.lat;
        g.lng = u.lng;
        g.addr = u.addr;
        g.located = true;
    }

    private static SFSObject room(Group g) {
        SFSArray members = new SFSArray();
        for (User m : g.members) {
            members.addSFSObject(obj("userid", m.meetid, "usersex", m.sex));
        }
        return obj("id", (int) g.id, "uc", g.members.size(), "vars", obj("qunid", (double) g.id, "quntype", 1,
                "qunname", g.name, "qunaddress", g.addr, "creatorname", g.creator.username,
                "creatorid", (double) g.creator.meetid, "qunusers", members));
    }

    // ---------------------------------------------------------------- what the client reads of users

    private static SFSObject vars(User u) {
        return obj("meetid", (double) u.meetid, "nickname", u.username, "usersex", u.sex);
    }

    private SFSObject detail(User u) {
        SFSArray photos = new SFSArray();
        for (String img : photos(u)) {
            photos.addSFSObject(obj("img", img));
        }
        return obj("meetid", u.meetid, "updatetime", u.updatetime, "username", u.username, "mb", u.mobile,
                "birthday", u.birthday, "signature", u.signature, "position", u.position, "hobby", u.hobby,
                "homep", u.homeprovince, "homec", u.homecity, "sex", u.sex, "age", u.age,
                "constellation", u.constellation, "industry", u.industry, "photos", photos);
    }

    private static SFSObject friend(User f, long[] link) {
        return obj("rid", link[0], "meetid", f.meetid, "updatetime", f.updatetime, "linktime", link[1],
                "username", f.username, "mb", f.mobile, "signature", f.signature, "usersex", f.sex,
                "userage", f.age, "constellation", f.constellation);
    }

    /** Login "msg": one entry per sender of unread messages to u that u's phone was not told of before. */
    private SFSArray unreadSummary(User u) {
        Map<Long, List<Msg>> bySender = new LinkedHashMap<>();
        for (Msg m : messages) {
            if (m.unread && !m.told && m.to == u.meetid) {
                m.told = true;
                bySender.computeIfAbsent(m.from, k -> new ArrayList<>()).add(m);
            }
        }
        SFSArray list = new SFSArray();
        for (List<Msg> ms : bySender.values()) {
            Msg last = ms.get(ms.size() - 1);
            User from = users.get(last.from);
            list.addSFSObject(obj("meetid", from.meetid, "lasttime", last.time, "lastmsgid", last.id,
                    "username", from.username, "lastmsg", last.text, "cnt", ms.size(), "usersex", from.sex));
        }
        return list;
    }

    /** Life photos are the uploaded lifephotos/meet<id>_0<n>.jpg, named with their upload time as version. */
    List<String> photos(User u) {
        List<String> list = new ArrayList<>();
        String prefix = "lifephotos/meet" + u.meetid + "_0";
        for (Map.Entry<String, Long> e : fileTimes.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                list.add(e.getKey().substring("lifephotos/".length()) + "?" + e.getValue());
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- records

    static final class User {
        final long meetid;
        String mobile, password, username = "", birthday = "", signature = "", position = "", hobby = "";
        String homeprovince = "", homecity = "", addr = "";
        int sex, age, constellation, industry;
        long updatetime;
        double lat, lng;
        boolean located;
        final Map<Long, long[]> friends = new LinkedHashMap<>(); // friend meetid -> {rid, linktime}
        final Set<Long> blocked = new HashSet<>();
        Session session;
        Group group;

        User(long meetid) {
            this.meetid = meetid;
        }
    }

    static final class Group {
        final long id;
        final String name;
        final User creator;
        final List<User> members = new ArrayList<>();
        double lat, lng;
        String addr = "";
        boolean located;

        Group(long id, String name, User creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
        }
    }

    static final class Req {
        final long id, from, to, time;
        boolean pending = true;

        Req(long id, long from, long to, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.time = time;
        }
    }

    static final class Msg {
        final long id, from, to, time;
        final int type;
        final String text;
        boolean unread = true, told; // told: pushed to the online receiver, or counted in a login summary

        Msg(long id, long from, long to, int type, String text, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.text = text;
            this.time = time;
        }
    }

    final class Session implements Runnable {
        final Socket socket;
        User user;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    handle(this, SFSObject.newFromBinaryData(bytes));
                }
            } catch (IOException | RuntimeException e) {
                // connection ended
            }
            close();
            synchronized (StandInServer.this) {
                if (user != null && user.session == this) {
                    detach(user);
                }
            }
        }

        void send(String event, SFSObject args) {
            byte[] bytes = obj("e", event, "a", args).toBinary();
            try {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
            if (event.equals("connectionLost")) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
