/*
 * Routes each request by its normalised path. Paths in the routes table get a JSON reply built
 * from Reply as code, msg and data, and "{base}" in that JSON is replaced with baseUrl() just
 * before sending. Other paths go to serveFile for log lines, generated media and html pages;
 * anything it does not take is recorded in unknown and answered 404. Route handlers and the public
 * test accessors all lock the server object, so the accounts, per-user data, shares and request
 * log are touched by one call at a time.
 */
package cn.com.teldadex.stubserver;

/*
 * Stands in for all the HTTP servers the app talks to: the API hosts of ApiUrls (api., ucapi.,
 * opapi.audioreader.example, which BusinessApiService picks with its Domain-Name header), the
 * resource-validation host of resvalidatelib (resource/validate, encrypt, decrypt), the analytics
 * log host of AliLogV5 and TaskReadTimeManager (GET logstores/.../track), the update download of
 * UpgradeManager, and the image and audio file hosts. One server on a free port of 127.0.0.1
 * answers them all, by path. JSON answers have the shape of model.instance.BaseResponse:
 * {"code":0,"msg":"...","data":...} (0 success, 1 message to show, 5 institution expired).
 *
 * Started in-process by the tests and the Robolectric start command:
 *   StubServer server = new StubServer().start();  ...  server.baseUrl();  ...  server.stop();
 * or on its own: java cn.com.teldadex.stubserver.StubServer [port]
 * Seed data: stubs/server/seed.json (see Catalogue.loadSeed).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {

    /** A request: its path (no leading slash) and its query / form parameters. */
    static final class Req {
        final String path;
        final Map<String, String> params;

        Req(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        boolean has(String k) {
            return params.containsKey(k) && !params.get(k).isEmpty();
        }

        String s(String k) {
            return params.get(k);
        }

        int i(String k) {
            return Catalogue.parseInt(params.get(k));
        }

        long l(String k) {
            try {
                return Long.parseLong(params.get(k).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    /** A BaseResponse answer. */
    static final class Reply {
        final int code;
        final String msg;
        final JsonElement data;

        private Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        static Reply ok(JsonElement data) {
            return new Reply(0, "success", data == null ? JsonNull.INSTANCE : data);
        }

        static Reply fail(int code, String msg) {
            return new Reply(code, msg, JsonNull.INSTANCE);
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Catalogue catalogue;
    private final Accounts accounts;
    private final UserData data;
    private final Map<String, Function<Req, Reply>> routes = new HashMap<>();
    private final Map<String, JsonObject> shares = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> unknown = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    public StubServer() {
        catalogue = new Catalogue(Catalogue.loadSeed());
        accounts = new Accounts(catalogue);
        data = new UserData(catalogue, accounts);

        // user centre: codes and accounts
        routes.put("uc/vccaptcha", accounts::captcha);
        routes.put("uc/vcsend", accounts::vcsend);
        routes.put("vc/sendByToken", accounts::vcsendByToken);
        routes.put("uc/checkLogin", accounts::checkLogin);
        routes.put("uc/registerStep1", accounts::registerStep1);
        routes.put("uc/registerStep2", accounts::registerStep2);
        routes.put("uc/register", accounts::activateOrgUser);
        routes.put("uc/login", accounts::login);
        routes.put("uc/changePassword", accounts::changePassword);
        routes.put("uc/logout", accounts::logout);
        routes.put("uc/userInfo", accounts::userInfo);
        routes.put("uc/resetUserInfo", accounts::resetUserInfo);
        routes.put("uc/uploadHeadImg", accounts::uploadHeadImg);
        routes.put("uc/changePhone", accounts::changePhone);
        routes.put("uc/destroyUser", accounts::destroyUser);
        routes.put("uc/reBinding", accounts::reBinding);
        routes.put("api/orgInstanceInfo", accounts::orgLogin);
        routes.put("api/instanceLogin", accounts::thirdPartyLogin);
        // user centre: per-user data
        routes.put("uc/browseAdd", data::browseAdd);
        routes.put("uc/browseList", data::browseList);
        routes.put("uc/browseDel", data::browseDel);
        routes.put("uc/dataListMap", data::dataListMap);
        routes.put("uc/updatePositionRecord2", data::updatePosition);
        routes.put("uc/readPositionRecord2", data::readPosition);
        routes.put("uc/messageList", data::messageList);
        routes.put("uc/messageRead", r -> data.markMessages(r, false));
        routes.put("uc/messageDelete", r -> data.markMessages(r, true));
        routes.put("uc/userInfoList", data::infoList);
        routes.put("uc/infoAdd", r -> data.changeInfos(r, true));
        routes.put("uc/infoRemove", r -> data.changeInfos(r, false));
        routes.put("org/feedback", data::feedback);
        routes.put("resource/resourceComplaint", data::complaint);
        // catalogue
        routes.put("menus/queryByInstanceId", r -> Reply.ok(catalogue.menus(r.i("instanceId"))));
        routes.put("voice/magazine_tags", r -> Reply.ok(catalogue.magazineTags()));
        routes.put("resource/categoryList", r -> Reply.ok(catalogue.categories(r.i("categoryId"))));
        routes.put("voice/magazines", r -> Reply.ok(catalogue.magazines(r.s("category_id"), r.i("page"), r.i("num"))));
        routes.put("voice/magazine/latest/units", r -> Reply.ok(catalogue.latestMagazineUnits(r.s("tag_id"), r.i("page"), r.i("num"))));
        routes.put("voice/tt/units/latest", r -> Reply.ok(catalogue.latestNews(r.i("page"), r.i("num"))));
        routes.put("voice/album/info", r -> found(catalogue.album(r.i("album_id")) == null ? null
                : catalogue.collectionInfo(catalogue.album(r.i("album_id")), null), "专辑不存在"));
        routes.put("voice/album/units", r -> catalogue.album(r.i("album_id")) == null ? Reply.fail(1, "专辑不存在")
                : Reply.ok(Catalogue.page(catalogue.unitsOf(r.i("album_id")), r.i("page"), r.i("num"))));
        routes.put("voice/unit_belong/paginator", r -> found(catalogue.pageOfUnit(r.i("unit_id"), r.i("num")), "音频不存在"));
        routes.put("voice/resource_to_album", this::resourceToAlbum);
        routes.put("resource/issueInfoList", r -> Reply.ok(catalogue.issueList(r.s("issueIds"))));
        routes.put("resource/resourcesById", r -> found(catalogue.issueByResource(r.s("resourceId")), "资源不存在"));
        routes.put("resource/articleContentV2", this::articleContent);
        routes.put("org/productList", r -> Reply.ok(catalogue.products(r.s("instanceId"))));
        routes.put("org/thirdPartyList", r -> Reply.ok(catalogue.thirdParties()));
        routes.put("org/webConfigs", r -> found(catalogue.webConfig(r.i("instanceId")), "机构不存在"));
        routes.put("org/upgradeInfo", r -> Reply.ok(catalogue.upgrade()));
        routes.put("voice/popup", this::popup);
        routes.put("voice/share", this::share);
        routes.put("voice/randByTags", r -> Reply.ok(catalogue.randByTags(r.s("tags"), r.i("total"))));
        routes.put("scan/analyze", r -> found(catalogue.scan(r.s("qrcodeId")), "无法识别的二维码"));
        routes.put("platform/orgRollUrl", this::rollUrl);
        // resource validation host
        routes.put("resource/validate", this::validate);
        routes.put("resource/encrypt", this::encrypt);
        routes.put("resource/decrypt", this::decrypt);
    }

    private static Reply found(JsonElement e, String notFound) {
        return e == null ? Reply.fail(1, notFound) : Reply.ok(e);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on a free port of 127.0.0.1. */
    public StubServer start() {
        return start(0);
    }

    public synchronized StubServer start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    private volatile int audioChunk;
    private volatile long audioChunkDelayMs;

    /** Audio files go out bytesPerChunk at a time with a pause after each chunk; 0 sends them whole. */
    public void throttleAudio(int bytesPerChunk, long delayMs) {
        audioChunk = bytesPerChunk;
        audioChunkDelayMs = delayMs;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- test access

    /** The code drawn in the captcha with this uniqid; null uniqid = the last captcha issued. */
    public synchronized String captchaCode(String uniqid) {
        return accounts.captchaCode(uniqid);
    }

    public synchronized String lastCaptchaCode() {
        return accounts.captchaCode(null);
    }

    /** The last SMS code sent to phone and not yet used, or null. */
    public synchronized String lastSmsCode(String phone) {
        return accounts.lastSmsCode(phone);
    }

    /** Institutions start expired. codeOrInstanceId: a login code ("ORG0001") or an instance id ("25304"). */
    public synchronized void setInstitutionExpired(String codeOrInstanceId, boolean expired) {
        Accounts.Institution i = accounts.institutions.get(codeOrInstanceId);
        if (i == null) i = accounts.institutionByInstance(Catalogue.parseInt(codeOrInstanceId));
        if (i == null) throw new IllegalArgumentException("no institution " + codeOrInstanceId);
        i.expired = expired;
    }

    /** Institutions start unpaid (instanceInfo.payStatus 1 on their logins). */
    public synchronized void setInstitutionPaid(String codeOrInstanceId, boolean paid) {
        Accounts.Institution i = accounts.institutions.get(codeOrInstanceId);
        if (i == null) i = accounts.institutionByInstance(Catalogue.parseInt(codeOrInstanceId));
        if (i == null) throw new IllegalArgumentException("no institution " + codeOrInstanceId);
        i.paid = paid;
    }

    /** Accounts start expired (the login answers instanceInfo.isExpire 1, endTime in the past). */
    public synchronized void setAccountExpired(String phone, boolean expired) {
        account(phone).expired = expired;
    }

    /** Accounts start unpaid (instanceInfo.payStatus 1). */
    public synchronized void setAccountPaid(String phone, boolean paid) {
        account(phone).paid = paid;
    }

    /** Adds an account bound to an institution code (e.g. "ORG0001"); expired and unpaid like all. */
    public synchronized void addAccount(String phone, String password, String institutionCode) {
        if (accounts.user(phone) != null) throw new IllegalArgumentException("account exists: " + phone);
        if (!accounts.institutions.containsKey(institutionCode)) throw new IllegalArgumentException("no institution " + institutionCode);
        accounts.newUser(phone, password, institutionCode);
    }

    public synchronized boolean hasAccount(String phone) {
        return accounts.user(phone) != null;
    }

    public synchronized boolean passwordIs(String phone, String password) {
        return password.equals(account(phone).password);
    }

    private Accounts.User account(String phone) {
        Accounts.User u = accounts.user(phone);
        if (u == null) throw new IllegalArgumentException("no account " + phone);
        return u;
    }

    /** How many records of recordType (1 subscription, 2 browse, 3 follow) the account has. */
    public synchronized int recordCount(String phone, int recordType) {
        int n = 0;
        for (UserData.Record r : data.records.getOrDefault("u" + account(phone).id, new ArrayList<>())) {
            if (r.recordType == recordType) n++;
        }
        return n;
    }

    /** Play positions the account has recorded (RecordModel JSON, oldest first). */
    public synchronized List<String> positions(String phone) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : data.positions.getOrDefault("u" + account(phone).id, new HashMap<>()).values()) {
            out.add(o.toString());
        }
        return out;
    }

    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(data.feedbacks);
    }

    public synchronized List<Map<String, String>> complaints() {
        return new ArrayList<>(data.complaints);
    }

    /** The query strings of the analytics log GETs, decoded, in arrival order. */
    public synchronized List<String> logLines() {
        return new ArrayList<>(data.logLines);
    }

    /** Every request as "METHOD path?query", in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Paths asked for that the server does not know (answered 404). */
    public synchronized List<String> unknownPaths() {
        return new ArrayList<>(unknown);
    }

    public synchronized void setUpgradeVersion(int version) {
        catalogue.upgradeVersion = version;
    }

    /** The update starts optional (upgradeFlag 0); 1 makes it forced: the app's dialog then has no refuse button. */
    public synchronized void setUpgradeFlag(int flag) {
        catalogue.seed.getAsJsonObject("upgrade").addProperty("upgradeFlag", flag);
    }

    // ---------------------------------------------------------------- endpoints kept here

    private Reply resourceToAlbum(Req r) {
        JsonObject album = catalogue.albumByRefer(r.i("resourceId"), r.i("issueId"));
        return found(album == null ? null : catalogue.collectionInfo(album, null), "专辑不存在");
    }

    private Reply articleContent(Req r) {
        JsonObject article = catalogue.article(r.i("articleId"));
        if (article == null) return Reply.fail(1, "文章不存在");
        JsonObject d = new JsonObject();
        d.addProperty("textUrl", "{base}article/" + r.i("articleId") + ".html");
        return Reply.ok(d);
    }

    private Reply popup(Req r) {
        if (!catalogue.instances.containsKey(r.i("instance_id"))) return Reply.ok(null);
        return Reply.ok(catalogue.seed.getAsJsonObject("popup").deepCopy());
    }

    private Reply rollUrl(Req r) {
        JsonObject inst = catalogue.instances.get(r.i("orgid"));
        if (inst == null) return Reply.fail(1, "机构不存在");
        JsonObject d = new JsonObject();
        d.addProperty("rollurl", inst.get("rollurl").getAsString());
        return Reply.ok(d);
    }

    /** voice/share: issues a share token (read back by resource/decrypt) and its page url. */
    private Reply share(Req r) {
        if (catalogue.album(r.i("album_id")) == null) return Reply.fail(1, "专辑不存在");
        String token = Long.toHexString(System.nanoTime()) + shares.size();
        JsonObject d = new JsonObject();
        d.addProperty("instanceId", r.s("instance_id"));
        d.addProperty("album_type", r.i("album_type"));
        d.addProperty("album_id", r.i("album_id"));
        d.addProperty("audio_id", r.i("audio_id"));
        d.addProperty("expiredAt", (int) (System.currentTimeMillis() / 1000 + 7 * 86400));
        d.addProperty("needLogin", 0);
        d.addProperty("productId", String.valueOf(catalogue.seed.get("productId").getAsInt()));
        shares.put(token, d);
        JsonObject out = new JsonObject();
        out.addProperty("url", "{base}share/" + token + ".html");
        out.addProperty("shareToken", token);
        return Reply.ok(out);
    }

    private Reply decrypt(Req r) {
        JsonObject d = shares.get(r.s("shareToken"));
        return found(d == null ? null : d.deepCopy(), "分享已失效");
    }

    /** Whether the resource named by the parameters exists (album by albumId/album_id, else issue or album by resource/issue ids). */
    private boolean resourceExists(Req r) {
        if (r.has("albumId") || r.has("album_id")) {
            return catalogue.album(r.has("albumId") ? r.i("albumId") : r.i("album_id")) != null;
        }
        JsonObject issue = catalogue.issue(r.i("issueId"));
        if (issue != null && issue.get("resourceId").getAsInt() == r.i("resourceId")) return true;
        return catalogue.albumByRefer(r.i("resourceId"), r.i("issueId")) != null;
    }

    /** resource/validate: valid 1 only for an existing resource of an instance with an unexpired institution or account. */
    private Reply validate(Req r) {
        JsonObject d = new JsonObject();
        boolean ok = catalogue.instances.containsKey(r.i("instanceId")) && accounts.instanceActive(r.i("instanceId")) && resourceExists(r);
        d.addProperty("valid", ok ? 1 : 0);
        return Reply.ok(d);
    }

    /** resource/encrypt: reader page urls for a resource the instance may read. */
    private Reply encrypt(Req r) {
        if (!r.has("sign")) return Reply.fail(1, "签名错误");
        if (!catalogue.instances.containsKey(r.i("instanceId")) || !resourceExists(r)) return Reply.fail(1, "资源不存在");
        if (!accounts.instanceActive(r.i("instanceId"))) return Reply.fail(5, "机构服务已到期");
        String page = "{base}reader/" + r.i("instanceId") + "/" + (r.has("album_id") ? "album/" + r.i("album_id")
                : r.i("resourceType") + "/" + r.i("resourceId") + "/" + r.i("issueId")) + ".html";
        JsonObject d = new JsonObject();
        d.addProperty("wk_url", page);
        d.addProperty("app_url", page);
        return Reply.ok(d);
    }

    // ---------------------------------------------------------------- HTTP

    private static String normalise(String rawPath) {
        String p = rawPath.replaceAll("/+", "/");
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static Map<String, String> parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return into;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(pair, "");
            }
        }
        return into;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // the raw request target: java.net.URI would read "//resource/validate" (as the
            // resource-validation urls have it) as an authority, so the path is cut out by hand
            String target = ex.getRequestURI().toString();
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int mark = target.indexOf('?');
            String path = normalise(mark < 0 ? target : target.substring(0, mark));
            String query = mark < 0 ? null : target.substring(mark + 1);
            int hash = path.indexOf('#');
            if (hash >= 0) path = path.substring(0, hash);
            Map<String, String> params = parseParams(query, new LinkedHashMap<>());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(readAll(ex.getRequestBody()), params);
            }
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                        + (ex.getRequestHeaders().getFirst("Range") == null ? "" : " Range: " + ex.getRequestHeaders().getFirst("Range")));
            }
            Req req = new Req(path, params);
            Function<Req, Reply> route = routes.get(path);
            if (route != null) {
                Reply reply;
                synchronized (this) {
                    reply = route.apply(req);
                }
                sendJson(ex, 200, reply);
            } else if (!serveFile(ex, req, query)) {
                synchronized (this) {
                    unknown.add(path);
                }
                sendJson(ex, 404, Reply.fail(404, "no such path: " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, Reply.fail(500, "stub server error: " + e));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private String withBase(String s) {
        return s.replace("{base}", baseUrl());
    }

    private void sendJson(HttpExchange ex, int status, Reply reply) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", reply.code);
        o.addProperty("msg", reply.msg);
        o.add("data", reply.data);
        send(ex, status, "application/json; charset=utf-8", withBase(gson.toJson(o)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }

    /** Files by path: analytics track GETs, images, audio, update package, html pages. */
    private boolean serveFile(HttpExchange ex, Req req, String rawQuery) throws IOException {
        String path = req.path, lower = path.toLowerCase();
        if (path.startsWith("logstores/") && path.endsWith("/track")) {
            synchronized (this) {
                data.logLines.add(rawQuery == null ? "" : URLDecoder.decode(rawQuery.replace("+", "%2B"), "UTF-8"));
            }
            send(ex, 200, "text/plain", new byte[0]);
            return true;
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp")
                || lower.endsWith(".gif")) {
            // Any image path, whatever its extension, gets a 120x160 solid PNG coloured from the
            // path's hash, not the stored picture a real image host would send.
            Media.sendRanged(ex, Media.solidPng(120, 160, path.hashCode()), "image/png");
            return true;
        }
        if (path.matches("audio/\\d+\\.wav")) {
            JsonObject unit = catalogue.units.get(Catalogue.parseInt(path.substring(6, path.length() - 4)));
            if (unit == null) return false;
            Media.sendRanged(ex, Media.wav(unit.get("id").getAsInt(), unit.get("duration").getAsInt()), "audio/wav",
                    audioChunk, audioChunkDelayMs);
            return true;
        }
        if (path.startsWith("download/") && lower.endsWith(".apk")) {
            Media.sendRanged(ex, Media.blob(64 * 1024, catalogue.upgradeVersion), "application/vnd.android.package-archive");
            return true;
        }
        if (path.matches("article/\\d+\\.html")) {
            JsonObject a = catalogue.article(Catalogue.parseInt(path.substring(8, path.length() - 5)));
            if (a == null) return false;
            send(ex, 200, "text/html; charset=utf-8", html(a.get("title").getAsString(), a.get("text").getAsString())
                    .getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            send(ex, 200, "text/html; charset=utf-8", html(path, "stub page").getBytes(StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }
}
