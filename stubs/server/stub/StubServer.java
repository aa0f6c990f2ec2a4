// Stand-in for the vendor's servers (wire format of shared/API.md), used by the tests and the start command.
// One JDK HttpServer answering every vendor host by path alone; the JVM reaches it through http.proxyHost/Port.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public class StubServer {
    private static final Path DATA = Path.of("stubs/server/data");
    private static final String PHOTO_BASE = "http://api.members.example/Photo/";
    private static final String[] COMPANY_FIELDS = {"MemberPKId", "Tel400", "LinkTelphone", "LinkMobilePhone",
            "TencentWeibo", "SinaWeibo", "CompanyAdv", "CompanyAdd", "CompanyLocationLongitude", "CompanyLocationLatitude"};
    private static final String[] PF_FIELDS = {"basicFunc", "freeFunc", "payFunc", "ucFunc", "voipFunc", "attenceFunc"};

    static final class User {
        int id, type;
        String name, pwd, nick, mobile, photoUri;
    }

    static final class Fav {
        int id;
        String owner, type, objectId;
    }

    private final HttpServer server;
    private final Properties company, version;
    private final TreeMap<Integer, User> users = new TreeMap<>();
    private final Map<String, byte[]> files = new HashMap<>();          // path -> bytes (APK, photos)
    private final List<Fav> favs = new ArrayList<>();
    private final List<Map<String, String>> praises = new ArrayList<>(), comments = new ArrayList<>();
    private final Set<String> machines = new LinkedHashSet<>();          // machine codes UpdateMachineInfo recorded
    private final Map<String, String> authCodes = new HashMap<>();
    private final Map<String, Map<String, String>> last = new HashMap<>();
    private int nextFav = 1, nextPhoto = 1;
    private byte[] defaultPhoto = new byte[0];                            // given to new members

    private StubServer() throws IOException {
        company = props("company.properties");
        version = props("version.properties");
        files.put(path(version.getProperty("apkFilePath")), Files.readAllBytes(DATA.resolve(version.getProperty("apkFile"))));
        Properties u = props("users.properties");
        for (String k : u.stringPropertyNames()) {
            if (!k.endsWith(".UserPKId")) continue;
            String p = k.substring(0, k.length() - ".UserPKId".length()) + ".";
            User x = new User();
            x.id = Integer.parseInt(u.getProperty(k).trim());
            x.type = Integer.parseInt(u.getProperty(p + "UserType").trim());
            x.name = u.getProperty(p + "UserName");
            x.pwd = u.getProperty(p + "UserPWD");
            x.nick = u.getProperty(p + "NickName", "");
            x.mobile = u.getProperty(p + "Mobile", "");
            x.photoUri = u.getProperty(p + "PhotoUri", "");
            String photo = u.getProperty(p + "Photo", "");
            if (!photo.isEmpty() && !x.photoUri.isEmpty())
                files.put(path(x.photoUri), defaultPhoto = Files.readAllBytes(DATA.resolve(photo)));
            users.put(x.id, x);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        routes();
        server.createContext("/", this::handle);
    }

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public synchronized String authCode(String mobile) {
        return authCodes.get(mobile);
    }

    public synchronized Map<String, String> lastParams(String path) {
        Map<String, String> m = last.get(path);
        return m == null ? null : new LinkedHashMap<>(m);
    }

    private static Properties props(String name) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(DATA.resolve(name), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private static String path(String uri) {
        return URI.create(uri).getPath();
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] file = files.get(path);
            if (file != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", file);
                return;
            }
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] photo = null;
            if (ct.toLowerCase().startsWith("multipart/form-data")) photo = parseMultipart(body, ct, p);
            else parseForm(new String(body, StandardCharsets.UTF_8), p);
            last.put(path, p);
            String answer;
            try {
                answer = dispatch(path, p, photo);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = xml(-99);
            }
            if (answer == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, answer.startsWith("{") ? "application/json; charset=utf-8" : "text/xml; charset=utf-8",
                    answer.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Text parts go to p; returns the bytes of the "Photo" part (null if none). */
    private static byte[] parseMultipart(byte[] body, String ct, Map<String, String> p) {
        int bi = ct.toLowerCase().indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte: indexes are byte offsets
        String delim = "--" + boundary;
        byte[] photo = null;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;
            int next = s.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            int hEnd = s.indexOf("\r\n\r\n", start);
            if (hEnd > 0 && hEnd < next) {
                String headers = s.substring(start, hEnd);
                String name = attr(headers, "name");
                byte[] content = Arrays.copyOfRange(body, hEnd + 4, next);
                if (name != null) {
                    if (name.equals("Photo")) photo = content;
                    else if (attr(headers, "filename") == null) p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
        return photo;
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"?([^\";\\r\\n]*)").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- the API ----

    /** One API call: the request's parameters, the user its UserPKId names (or null), the uploaded Photo bytes. */
    private interface Call {
        String answer(Map<String, String> p, User u, byte[] photo);
    }

    private final Map<String, Call> calls = new HashMap<>();

    private void routes() {
        calls.put("/Api/GetCompanyInfo.ashx", (p, u, f) -> {
            List<String> kv = new ArrayList<>();
            for (String k : COMPANY_FIELDS) { kv.add(k); kv.add(company.getProperty(k, "")); }
            return xml(0, kv.toArray(new String[0]));
        });
        calls.put("/UpdateMachineInfo.do", (p, u, f) -> {
            String code = p.getOrDefault("machineCode", "");
            if (code.isEmpty()) return xml(-99);
            machines.add(code);
            return xml(0);
        });
        calls.put("/CurrentVersionByAppCode.do", (p, u, f) -> {
            StringBuilder j = new StringBuilder("{");
            for (String k : new String[]{"verCode", "verName", "apkFilePath", "upgradeRemark"})
                j.append(json(k)).append(':').append(json(version.getProperty(k, ""))).append(',');
            j.append("\"pfCtl\":{");
            for (String k : PF_FIELDS)
                j.append(json(k)).append(':').append(Integer.parseInt(version.getProperty("pfCtl." + k, "0").trim())).append(',');
            return j.append("\"expired\":true}}").toString();   // licence check: the stand-in always refuses
        });
        calls.put("/Crm/User/Login.ashx", (p, u, f) -> {
            User x = byName(p.get("UserName"));
            return x != null && x.pwd.equals(p.get("UserPWD")) ? xml(0, "UserType", "" + x.type, "UserPKId", "" + x.id) : xml(-13);
        });
        calls.put("/Crm/Member/GetMemberInformation.ashx", (p, u, f) -> info(u, 2));
        calls.put("/Crm/HR/GetEmployeeInformation.ashx", (p, u, f) -> info(u, 1));
        calls.put("/Crm/User/CheckMobileUnique.ashx", (p, u, f) -> xml(member(p.get("Mobile")) != null ? -15 : 0));
        calls.put("/Crm/User/CheckMobileValid.ashx", (p, u, f) -> xml(member(p.get("Mobile")) == null ? -15 : 0));
        calls.put("/Crm/User/SendAuthCode.ashx", (p, u, f) -> {
            String mobile = p.getOrDefault("Mobile", ""), code = p.getOrDefault("AuthCode", "");
            if (mobile.isEmpty() || code.isEmpty()) return xml(-99);
            authCodes.put(mobile, code);
            System.out.println("SMS to " + mobile + ": " + code);
            return xml(0);
        });
        calls.put("/Crm/User/RegisterMember.ashx", (p, u, f) -> {
            String mobile = p.getOrDefault("Mobile", ""), pwd = p.getOrDefault("UserPWD", "");
            if (mobile.isEmpty() || pwd.isEmpty()) return xml(-99);
            if (member(mobile) != null) return xml(-15);
            User x = new User();
            x.id = users.lastKey() + 1;
            x.type = 2;
            x.name = "m" + mobile;
            for (int i = 2; byName(x.name) != null; i++) x.name = "m" + mobile + "_" + i;
            x.pwd = pwd;
            x.nick = p.getOrDefault("NickName", "");
            x.mobile = mobile;
            x.photoUri = PHOTO_BASE + x.id + ".png";
            files.put(path(x.photoUri), defaultPhoto);
            users.put(x.id, x);
            return xml(0, "UserName", x.name);
        });
        calls.put("/Crm/User/ModifyMemberForgotPassword.ashx", (p, u, f) -> {
            User x = member(p.get("Mobile"));
            String pwd = p.getOrDefault("NewUserPWD", "");
            if (x == null) return xml(-15);
            if (pwd.isEmpty()) return xml(-99);
            x.pwd = pwd;
            return xml(0);
        });
        calls.put("/Crm/User/ModifyUserPWD.ashx", (p, u, f) -> {
            String pwd = p.getOrDefault("NewUserPWD", "");
            if (u == null) return xml(-13);
            if (!u.pwd.equals(p.get("OldUserPWD"))) return xml(-15);
            if (pwd.isEmpty()) return xml(-99);
            u.pwd = pwd;
            return xml(0);
        });
        calls.put("/Crm/User/Logout.ashx", (p, u, f) -> xml(u == null ? -13 : 0));
        calls.put("/Crm/Member/ModifyMemberMobile.ashx", (p, u, f) -> {     // UserPWD is sent too, not checked
            String m = p.getOrDefault("NewMobile", "");
            User other = member(m);
            if (u == null || u.type != 2) return xml(-13);
            if (other != null && other != u) return xml(-15);
            if (m.isEmpty()) return xml(-99);
            u.mobile = m;
            return xml(0);
        });
        calls.put("/Crm/Member/ModifyMemberInformation.ashx", (p, u, f) -> {
            if (u == null || u.type != 2) return xml(-13);
            if (!"NickName".equals(p.get("Key"))) return xml(-99);
            u.nick = p.getOrDefault("Value", "");
            return xml(0);
        });
        calls.put("/Crm/Member/ModifyMemberUserName.ashx", (p, u, f) -> {
            String n = p.getOrDefault("NewUserName", "");
            User other = byName(n);
            if (u == null || u.type != 2) return xml(-13);
            if (other != null && other != u) return xml(-15);
            if (n.isEmpty()) return xml(-99);
            u.name = n;
            return xml(0);
        });
        calls.put("/Crm/Member/ModifyMemberPhoto.ashx", (p, u, f) -> {
            if (u == null || u.type != 2) return xml(-13);
            if (f == null || f.length == 0) return xml(-99);
            u.photoUri = PHOTO_BASE + u.id + "-" + nextPhoto++ + ".png";
            files.put(path(u.photoUri), f);
            return info(u, 2);
        });
        calls.put("/Sns/Favorite/AddFavorite.ashx", (p, u, f) -> {
            String owner = owner(p);
            if (owner == null) return xml(-13);
            if (owner.isEmpty() || p.getOrDefault("ObjectType", "").isEmpty()) return xml(-99);
            Fav x = new Fav();
            x.id = nextFav++;
            x.owner = owner;
            x.type = p.get("ObjectType");
            x.objectId = p.getOrDefault("ObjectId", "");
            favs.add(x);
            return xml(0, "FavoritePKId", "" + x.id);
        });
        calls.put("/Sns/Favorite/DeleteFavorite.ashx",
                (p, u, f) -> xml(favs.removeIf(x -> String.valueOf(x.id).equals(p.get("FavoritePKId"))) ? 0 : -99));
        calls.put("/Sns/Favorite/GetInfoFavoriteList.ashx", (p, u, f) -> favList(p, false));
        calls.put("/Sns/Favorite/GetProductFavoriteList.ashx", (p, u, f) -> favList(p, true));
        calls.put("/Sns/Praise/AddPraise.ashx", (p, u, f) -> { praises.add(p); return xml(0); });
        calls.put("/Sns/Comment/PublishComment.ashx", (p, u, f) -> { comments.add(p); return xml(0); });
    }

    /** The answer to an API call, or null for an unknown path. */
    private String dispatch(String path, Map<String, String> p, byte[] photo) {
        Call call = calls.get(path);
        if (call == null) return null;
        String mpk = p.get("MemberPKId");
        if (mpk == null) for (Map.Entry<String, String> e : p.entrySet())      // the .do calls send "memberPKID"
            if (e.getKey().equalsIgnoreCase("MemberPKId")) mpk = e.getValue();
        if (!company.getProperty("MemberPKId").equals(mpk)) return xml(-11);
        return call.answer(p, user(p.get("UserPKId")), photo);
    }

    private User user(String id) {
        try {
            return id == null ? null : users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User member(String mobile) {
        for (User x : users.values()) if (x.type == 2 && x.mobile.equals(mobile)) return x;
        return null;
    }

    private User byName(String name) {
        for (User x : users.values()) if (x.name.equals(name)) return x;
        return null;
    }

    /** "U:id" for a known UserPKId, "I:imei" when UserPKId is empty, "" when neither, null for an unknown user. */
    private String owner(Map<String, String> p) {
        String id = p.getOrDefault("UserPKId", "").trim();
        if (!id.isEmpty()) return user(id) == null ? null : "U:" + user(id).id;
        String imei = p.getOrDefault("MpIMEI", "").trim();
        return imei.isEmpty() ? "" : "I:" + imei;
    }

    private String favList(Map<String, String> p, boolean products) {
        String owner = owner(p);
        if (owner == null) return xml(-13);
        StringBuilder s = new StringBuilder();
        for (Fav f : favs)
            if (f.owner.equals(owner) && "Product".equals(f.type) == products)
                s.append("<Favorite>").append(el("FavoritePKId", "" + f.id)).append(el("ObjectType", f.type))
                        .append(el("ObjectId", f.objectId)).append("</Favorite>");
        return wrap(0, s.toString());
    }

    private String info(User u, int type) {
        if (u == null || u.type != type) return xml(-13);
        return xml(0, "UserPKId", "" + u.id, "UserName", u.name, "NickName", u.nick, "Mobile", u.mobile, "PhotoUri", u.photoUri);
    }

    private static String xml(int code, String... kv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) s.append(el(kv[i], kv[i + 1]));
        return wrap(code, s.toString());
    }

    private static String wrap(int code, String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><ReturnCode>" + code + "</ReturnCode>" + inner + "</Result>";
    }

    private static String el(String name, String text) {
        String t = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        return "<" + name + ">" + t + "</" + name + ">";
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
