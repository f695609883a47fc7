// Stand-in for the app's HTTP (80) and HTTPS (443) endpoints of shared/SERVER.md B, part of standin.StandInServer:
// /v1/* answers in JSON from the server's in-memory records, /upload keeps images, /avatar|wall|lifephotos/* serves them.
// HTTPS uses the key in stubs/standin.p12, which the JVM is told to trust (javax.net.ssl.trustStore).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.StandInServer.Group;
import standin.StandInServer.Msg;
import standin.StandInServer.Req;
import standin.StandInServer.User;

final class StandInHttp implements HttpHandler {
    private static final String[] FOLDERS = {null, "avatar", "wall", "lifephotos"}; // by upload ftype
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final StandInServer server;
    private final HttpServer http;
    private final HttpsServer https;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> authcodes = new HashMap<>(); // mobile -> last code
    final List<Map<String, String>> complaints = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();

    StandInHttp(StandInServer server, InetAddress loopback) throws Exception {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer h : List.of(http, https)) {
            h.createContext("/", this);
            h.start();
        }
    }

    void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Object reply;
        String type = "application/json; charset=UTF-8";
        synchronized (server) {
            String[] parts = path.split("/");
            if (parts.length == 3 && Arrays.asList(FOLDERS).contains(parts[1])) {
                reply = server.files.get(parts[1] + "/" + parts[2].split("!")[0]); // "x.jpg!m120x120.jpg" is x.jpg
                type = "image/jpeg";
            } else if (path.equals("/upload")) {
                reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.equals("/v1/privacy")) {
                reply = "<html><body><h3>Meet 用户协议与隐私</h3><p>此服务器只在内存中保存你提交的资料, 停止后全部清除。</p>"
                        + "<p>当前注册用户数: " + server.users.size() + "</p></body></html>";
                type = "text/html; charset=UTF-8";
            } else {
                reply = path.startsWith("/v1/") ? endpoint(path.substring(4), params(ex, body)) : null;
            }
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply
                : (reply instanceof String ? (String) reply : new Gson().toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Form fields of the body (or a JSON object body) and of the query. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } else {
            decode(text, p);
        }
        decode(ex.getRequestURI().getRawQuery(), p);
        return p;
    }

    private static void decode(String form, Map<String, String> p) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private User byMobile(String mb) {
        for (User u : server.users.values()) {
            if (u.mobile != null && u.mobile.equals(mb)) {
                return u;
            }
        }
        return null;
    }

    private Object endpoint(String name, Map<String, String> p) {
        User me = server.user(p.get("mid"));
        switch (name) {
            case "config": {
                // a fresh user token each start; the newest version is the caller's own unless a test says a newer one exists
                String note = StandInServer.newerVersionNote;
                return map("innerversion", toInt(p.get("v")) + (note == null ? 0 : 1), "releasenote", note == null ? "" : note, "updatetype", 1,
                        "utk", UUID.randomUUID().toString().replace("-", ""));
            }
            case "authcode": {
                String mb = p.get("mb");
                int type = toInt(p.get("type"));
                boolean exists = byMobile(mb) != null;
                if (StandInServer.authcodeRefusal != null) {
                    return map("retcode", StandInServer.authcodeRefusal);
                } else if ((type == 1 || type == 4) && exists) {
                    return map("retcode", 3);
                } else if ((type == 2 || type == 3) && !exists) {
                    return map("retcode", 2);
                }
                String code;
                do {
                    code = String.format("%06d", random.nextInt(1000000));
                } while (code.equals(authcodes.get(mb)));
                authcodes.put(mb, code);
                System.out.println("stand-in: authcode for " + mb + " (type " + type + "): " + code);
                return map("retcode", 1012, "authcode", code);
            }
            case "resetpwd": {
                User u = byMobile(p.get("mb"));
                String token = p.get("token");
                if (u == null || token == null || token.isEmpty()) {
                    return map("retcode", 2, "retmsg", u == null ? "账户不存在" : "密码为空");
                }
                u.password = token;
                return map("retcode", 1012, "retmsg", "");
            }
            case "mobile": {
                User other = byMobile(p.get("mb"));
                int ret = me == null ? 2 : other != null && other != me ? 3 : 1012;
                if (ret == 1012) {
                    me.mobile = p.get("mb");
                    me.updatetime = StandInServer.now();
                }
                return map("retcode", ret);
            }
            case "profile": {
                User u = "2".equals(p.get("t")) ? byMobile(p.get("uid")) : server.user(p.get("uid"));
                if (u == null) {
                    return map("retcode", 1014);
                }
                int samewifi = me != null && me.group != null && me.group == u.group ? 2 : 1;
                int friend = me != null && me.friends.containsKey(u.meetid) ? 2 : 1;
                boolean unchanged = ("" + u.updatetime).equals(p.get("update"));
                return map("retcode", unchanged ? 1013 : 1012, "samewifi", samewifi, "friend", friend,
                        "profile", unchanged ? null : profile(u));
            }
            case "updateprofile":
                return me == null ? map("retcode", 1014) : updateProfile(me, p);
            case "friends": {
                List<Object> friends = new ArrayList<>();
                long rid = (long) toDouble(p.get("rid"));
                for (Map.Entry<Long, long[]> e : me == null ? List.<Map.Entry<Long, long[]>>of() : me.friends.entrySet()) {
                    if (e.getValue()[0] > rid) {
                        friends.add(userModel(server.users.get(e.getKey()), e.getValue(), me.blocked.contains(e.getKey())));
                    }
                }
                return map("friends", friends);
            }
            case "friendreq": {
                List<Object> list = new ArrayList<>();
                long after = (long) toDouble(p.get("lastreqid"));
                for (Req q : server.requests) {
                    if (me != null && q.pending && q.to == me.meetid && q.id > after) {
                        list.add(map("reqid", "" + q.id, "requserid", "" + q.from,
                                "requsername", server.users.get(q.from).username, "reqtime", "" + q.time));
                    }
                }
                return list;
            }
            case "checklink": {
                User f = server.user(p.get("friendid"));
                if (me == null || f == null) {
                    return map("sw", 1, "frm", 1, "mrf", 1);
                }
                return map("sw", me.group != null && me.group == f.group ? 2 : 1,
                        "frm", f.blocked.contains(me.meetid) ? 3 : f.friends.containsKey(me.meetid) ? 2 : 1,
                        "mrf", !me.friends.containsKey(f.meetid) ? 1 : me.blocked.contains(f.meetid) ? 3 : 2);
            }
            case "markmsg": {
                long from = (long) toDouble(p.get("friendid"));
                for (Msg m : server.messages) {
                    if (me != null && m.to == me.meetid && m.from == from) {
                        m.unread = false;
                    }
                }
                return map("retcode", me == null ? 1014 : 1012);
            }
            case "complaint": {
                int reason = toInt(p.get("reason"));
                boolean ok = server.user(p.get("applyuserid")) != null && server.user(p.get("complaintuserid")) != null
                        && reason >= 1 && reason <= 5;
                if (ok) {
                    complaints.add(p);
                    System.out.println("stand-in: complaint " + p.get("applyuserid") + " -> " + p.get("complaintuserid")
                            + ", reason " + p.get("reason") + ", " + p.get("refcontent"));
                }
                return map("retcode", ok ? 1012 : 1014);
            }
            case "feedback": {
                boolean ok = me != null && p.get("content") != null && !p.get("content").isEmpty();
                if (ok) {
                    feedback.add(p);
                    System.out.println("stand-in: feedback from " + me.meetid + ": " + p.get("content"));
                }
                return map("retcode", ok ? 1012 : 1013);
            }
            case "discover":
                return discover(toDouble(p.get("lat")), toDouble(p.get("lng")), toInt(p.get("p")));
            case "discoverqunusers":
            case "wifiqunusers": {
                Group g = null;
                for (Group each : server.groups.values()) {
                    g = ("" + each.id).equals(p.get("wqid")) ? each : g;
                }
                List<Object> users = new ArrayList<>();
                int from = toInt(p.get("p")) * 20, to = g == null ? 0 : Math.min(g.members.size(), from + 20);
                for (int i = from; i < to; i++) {
                    users.add(userModel(g.members.get(i), new long[2], false));
                }
                return map("retcode", g == null ? 1013 : 1012, "followup", g != null && to < g.members.size() ? 2 : 1,
                        "qunusers", users);
            }
            default:
                return null;
        }
    }

    private Object updateProfile(User u, Map<String, String> p) {
        u.username = p.getOrDefault("username", u.username);
        u.signature = p.getOrDefault("sign", u.signature);
        u.birthday = p.getOrDefault("birthday", u.birthday);
        u.hobby = p.getOrDefault("hobby", u.hobby);
        u.position = p.getOrDefault("postion", u.position);
        u.homeprovince = p.containsKey("province") ? place(p.get("province"), false) : u.homeprovince; // ids in, names out
        u.homecity = p.containsKey("city") ? place(p.get("city"), true) : u.homecity;
        u.age = p.containsKey("age") ? toInt(p.get("age")) : u.age;
        u.constellation = p.containsKey("constellation") ? toInt(p.get("constellation")) : u.constellation;
        u.industry = p.containsKey("industry") ? toInt(p.get("industry")) : u.industry;
        // added and replaced life photos came with /upload; deleted ones go here
        for (char n : p.getOrDefault("dels", "").toCharArray()) {
            String key = "lifephotos/meet" + u.meetid + "_0" + n + ".jpg";
            server.files.remove(key);
            server.fileTimes.remove(key);
        }
        u.updatetime = StandInServer.now();
        return map("retcode", 1012);
    }

    /** The name of a province or city id in the app's own table (res/raw/citys). */
    private static String place(String id, boolean city) {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("src/main/res/raw/citys"), StandardCharsets.UTF_8)) {
            for (JsonElement p : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("meetprovinces")) {
                for (JsonElement e : city ? p.getAsJsonObject().getAsJsonArray("citys") : List.of(p)) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get(city ? "cityId" : "provinceId").getAsString().equals(id)) {
                        return o.get(city ? "cityName" : "provinceName").getAsString();
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return id;
    }

    private Object upload(String contentType, byte[] body) {
        List<String> ftypes = new ArrayList<>(), fnames = new ArrayList<>();
        List<byte[]> images = new ArrayList<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (name.find() && part.endsWith("\r\n")) {
                    String content = part.substring(h + 4, part.length() - 2);
                    if (name.group(1).equals("images")) {
                        images.add(content.getBytes(StandardCharsets.ISO_8859_1));
                    } else {
                        (name.group(1).equals("ftypes") ? ftypes : fnames).add(content);
                    }
                }
            }
        }
        boolean ok = !images.isEmpty() && images.size() == ftypes.size() && images.size() == fnames.size();
        for (int i = 0; ok && i < images.size(); i++) {
            int ftype = toInt(ftypes.get(i));
            ok = ftype >= 1 && ftype <= 3 && !fnames.get(i).contains("/");
            if (ok) {
                String key = FOLDERS[ftype] + "/" + fnames.get(i);
                server.files.put(key, images.get(i));
                server.fileTimes.put(key, StandInServer.now());
            }
        }
        return map("retcode", ok ? 1012 : 1013);
    }

    private Object discover(double lat, double lng, int page) {
        List<Group> near = new ArrayList<>();
        Map<Group, Double> distance = new HashMap<>();
        for (Group g : server.groups.values()) {
            double d = meters(lat, lng, g.lat, g.lng);
            if (g.located && d <= 10000) {
                near.add(g);
                distance.put(g, d);
            }
        }
        near.sort((x, y) -> Double.compare(distance.get(x), distance.get(y)));
        List<Object> quns = new ArrayList<>();
        int from = page * 10, to = Math.min(near.size(), from + 10);
        for (int i = from; i < to; i++) {
            Group g = near.get(i);
            double d = distance.get(g);
            List<Object> users = new ArrayList<>();
            for (User m : g.members) {
                users.add(map("userid", "" + m.meetid, "usersex", m.sex));
            }
            quns.add(map("qunid", "" + g.id, "qunname", g.name, "quntype", 1, "creatorid", "" + g.creator.meetid,
                    "creatorname", g.creator.username, "qunaddress", g.addr, "qunlat", "" + g.lat, "qunlng", "" + g.lng,
                    "distanceFloat", (float) d, "distanceString", d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000),
                    "qunusercnt", g.members.size(), "qunusers", users));
        }
        return map("followup", to < near.size() ? 2 : 1, "wifiquns", quns);
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private Map<String, Object> profile(User u) {
        List<Object> photos = new ArrayList<>();
        for (String img : server.photos(u)) {
            photos.add(map("photoid", toInt(img.substring(img.indexOf("_0") + 2, img.indexOf(".jpg"))), "img", img));
        }
        return map("meetid", "" + u.meetid, "username", u.username, "mb", u.mobile, "sex", u.sex, "age", u.age,
                "birthday", u.birthday, "constellation", u.constellation, "signature", u.signature,
                "industry", u.industry, "position", u.position, "hobby", u.hobby, "homeprovince", u.homeprovince,
                "homecity", u.homecity, "updatetime", "" + u.updatetime, "photos", photos);
    }

    /** link = {rid, linktime} of the friendship, zeros outside one. */
    private static Map<String, Object> userModel(User u, long[] link, boolean blocked) {
        return map("meetid", "" + u.meetid, "rid", "" + link[0], "updatetime", "" + u.updatetime,
                "linktime", "" + link[1], "username", u.username, "mb", u.mobile, "signature", u.signature,
                "usersex", u.sex, "userage", u.age, "constellation", u.constellation, "status", blocked ? 2 : 1);
    }
}
