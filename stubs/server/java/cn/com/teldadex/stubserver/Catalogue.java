package cn.com.teldadex.stubserver;

/*
 * Stands in for the catalogue part of the app's API host (api.audioreader.example): menus,
 * magazines, tags, categories, albums and their audio units, news, issues, article texts, products,
 * third-party institutions, web configs, popup, share, QR codes and the update entry. Everything is
 * read from the seed file (stubs/server/seed.json) and shaped as the app's models read it; pages
 * are computed from the data.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalogue {

    final JsonObject seed;
    final Map<Integer, JsonObject> instances = new LinkedHashMap<>();
    final Map<Integer, JsonObject> albums = new LinkedHashMap<>();
    /** Every unit as the app's AudioInfo, keyed by id, in album order. */
    final Map<Integer, JsonObject> units = new LinkedHashMap<>();
    final Map<Integer, JsonObject> anchors = new LinkedHashMap<>();
    /** Version of the update entry; a test may change it. */
    int upgradeVersion;

    Catalogue(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("instances")) {
            instances.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("anchors")) {
            anchors.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject();
            albums.put(album.get("id").getAsInt(), album);
            for (JsonElement u : album.getAsJsonArray("units")) {
                JsonObject audio = audioInfo(album, u.getAsJsonObject());
                units.put(audio.get("id").getAsInt(), audio);
            }
        }
        upgradeVersion = seed.getAsJsonObject("upgrade").get("version").getAsInt();
    }

    /** Reads the seed: system property stubserver.seed, else stubs/server/seed.json from the working directory or a parent, else seed.json on the classpath. */
    static JsonObject loadSeed() {
        try {
            String prop = System.getProperty("stubserver.seed");
            if (prop != null) {
                return parse(Files.newBufferedReader(new File(prop).toPath(), StandardCharsets.UTF_8));
            }
            for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/server/seed.json");
                if (f.isFile()) {
                    return parse(Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8));
                }
            }
            InputStream in = Catalogue.class.getClassLoader().getResourceAsStream("seed.json");
            if (in != null) {
                return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read seed.json", e);
        }
        throw new IllegalStateException("stub server: stubs/server/seed.json not found (set -Dstubserver.seed=PATH)");
    }

    private static JsonObject parse(Reader reader) throws IOException {
        try (Reader r = reader) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- shapes

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static int num(JsonObject o, String key, int def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    private static JsonObject refer(JsonObject album, int articleId) {
        JsonObject refer = new JsonObject();
        refer.addProperty("resource_id", num(album, "resource_id", 0));
        refer.addProperty("issue_id", num(album, "issue_id", 0));
        refer.addProperty("resource_type", num(album, "resource_type", 0));
        refer.addProperty("article_id", articleId);
        return refer;
    }

    private JsonObject extra(JsonObject album, String friendlyTime) {
        JsonObject extra = new JsonObject();
        extra.addProperty("album_id", album.get("id").getAsInt());
        extra.addProperty("issue_name", str(album, "issue_name", ""));
        extra.addProperty("resource_name", str(album, "name", ""));
        extra.addProperty("cover", str(album, "cover", ""));
        extra.addProperty("friendly_time", friendlyTime);
        extra.addProperty("source_type", String.valueOf(num(album, "resource_type", 0)));
        extra.addProperty("source_title", str(album, "source_title", ""));
        extra.addProperty("org_name", str(instances.values().iterator().next(), "name", ""));
        JsonObject anchor = anchors.get(num(album, "announcer", 0));
        extra.addProperty("username", anchor == null ? "" : anchor.get("name").getAsString());
        return extra;
    }

    /** A unit of the seed as v2.AudioInfo, its file, size, refer and extra taken from its album. */
    private JsonObject audioInfo(JsonObject album, JsonObject unit) {
        int id = unit.get("id").getAsInt();
        int duration = num(unit, "duration", 60);
        String created = str(unit, "created_at", str(album, "created_at", ""));
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("title", unit.get("title").getAsString());
        a.addProperty("file", "{base}audio/" + id + ".wav");
        a.addProperty("duration", duration);
        a.addProperty("size", Media.wavSize(duration));
        a.addProperty("album_type", album.get("album_type").getAsInt());
        a.addProperty("announcer_type", album.has("announcer") ? 1 : 0);
        a.addProperty("created_at", created);
        a.addProperty("updated_at", created);
        a.add("refer", refer(album, num(unit, "article_id", 0)));
        a.add("extra", extra(album, created.length() >= 10 ? created.substring(0, 10) : created));
        return a;
    }

    /** An album as v2.CollectionInfo (record_id empty unless it comes from a user's record). */
    JsonObject collectionInfo(JsonObject album, String recordId) {
        JsonObject c = new JsonObject();
        c.addProperty("id", album.get("id").getAsInt());
        c.addProperty("album_type", album.get("album_type").getAsInt());
        c.addProperty("total", album.getAsJsonArray("units").size());
        c.addProperty("name", str(album, "name", ""));
        c.addProperty("cover", str(album, "cover", ""));
        c.addProperty("press", str(album, "press", ""));
        c.addProperty("record_id", recordId == null ? "" : recordId);
        c.add("refer", refer(album, 0));
        c.add("extra", extra(album, str(album, "created_at", "")));
        return c;
    }

    JsonObject anchorInfo(JsonObject anchor, String recordId) {
        JsonObject a = anchor.deepCopy();
        a.addProperty("record_id", recordId == null ? "" : recordId);
        return a;
    }

    /** v2.BasePageInfo: page numbers from 1, num items a page. */
    static JsonObject page(List<JsonObject> all, int page, int num) {
        if (num <= 0) num = 20;
        if (page <= 0) page = 1;
        int lastPage = Math.max(1, (all.size() + num - 1) / num);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(all.size(), page * num); i++) {
            list.add(all.get(i));
        }
        JsonObject p = new JsonObject();
        p.addProperty("current_page", page);
        p.addProperty("last_page", lastPage);
        p.addProperty("per_page", num);
        p.addProperty("total", all.size());
        p.addProperty("order", 0);
        p.add("list", list);
        return p;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty() && !s.trim().equals("0")) out.add(s.trim());
            }
        }
        return out;
    }

    private static boolean hasAny(JsonObject album, String key, List<String> wanted) {
        if (wanted.isEmpty()) return true;
        for (JsonElement e : album.getAsJsonArray(key)) {
            if (wanted.contains(e.getAsString())) return true;
        }
        return false;
    }

    List<JsonObject> unitsOf(int albumId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : units.values()) {
            if (u.getAsJsonObject("extra").get("album_id").getAsInt() == albumId) out.add(u);
        }
        return out;
    }

    JsonObject album(int id) {
        return albums.get(id);
    }

    JsonObject issue(int issueId) {
        for (JsonElement e : seed.getAsJsonArray("issues")) {
            if (e.getAsJsonObject().get("issueId").getAsInt() == issueId) return e.getAsJsonObject();
        }
        return null;
    }

    /** menus/queryByInstanceId: the instance's menus (an instance without its own shares the first one's); unknown instance -> none. */
    JsonArray menus(int instanceId) {
        JsonObject inst = instances.get(instanceId);
        if (inst == null) return new JsonArray();
        if (!inst.has("menus")) inst = instances.values().iterator().next();
        return inst.getAsJsonArray("menus").deepCopy();
    }

    JsonArray magazineTags() {
        return seed.getAsJsonArray("magazineTags").deepCopy();
    }

    /** resource/categoryList: the categories of the library (menu) categoryId; all of them for 0. */
    JsonArray categories(int libraryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (libraryId == 0 || c.get("libraryId").getAsInt() == libraryId) {
                JsonObject m = new JsonObject();
                m.addProperty("id", c.get("id").getAsString());
                m.addProperty("name", c.get("name").getAsString());
                out.add(m);
            }
        }
        return out;
    }

    /** voice/magazines: magazine issues, newest first, of the categories asked for (all when none). */
    JsonObject magazines(String categoryIds, int page, int num) {
        List<String> wanted = ids(categoryIds);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject album : byNewest(albums.values())) {
            if (album.get("album_type").getAsInt() == 1 && hasAny(album, "categoryIds", wanted)) {
                list.add(collectionInfo(album, null));
            }
        }
        return page(list, page, num);
    }

    /** voice/magazine/latest/units: the units of the newest magazine issues with one of the tags. */
    JsonObject latestMagazineUnits(String tagIds, int page, int num) {
        List<String> wanted = ids(tagIds);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject album : byNewest(albums.values())) {
            if (album.get("album_type").getAsInt() == 1 && hasAny(album, "tagIds", wanted)) {
                list.addAll(unitsOf(album.get("id").getAsInt()));
            }
        }
        return page(list, page, num);
    }

    /** voice/tt/units/latest: the news units (album type 3), newest first. */
    JsonObject latestNews(int page, int num) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : units.values()) {
            if (u.get("album_type").getAsInt() == 3) list.add(u);
        }
        list.sort(Comparator.comparing((JsonObject u) -> u.get("created_at").getAsString()).reversed());
        return page(list, page, num);
    }

    /** voice/unit_belong/paginator: the page of its album on which the unit stands; null if unknown. */
    JsonObject pageOfUnit(int unitId, int num) {
        JsonObject unit = units.get(unitId);
        if (unit == null) return null;
        if (num <= 0) num = 20;
        List<JsonObject> list = unitsOf(unit.getAsJsonObject("extra").get("album_id").getAsInt());
        return page(list, list.indexOf(unit) / num + 1, num);
    }

    private static List<JsonObject> byNewest(java.util.Collection<JsonObject> albums) {
        List<JsonObject> list = new ArrayList<>(albums);
        list.sort(Comparator.comparing((JsonObject a) -> a.get("created_at").getAsString()).reversed());
        return list;
    }

    /** An album found by its id, or by the resource/issue ids of its refer. */
    JsonObject albumByRefer(int resourceId, int issueId) {
        for (JsonObject a : albums.values()) {
            if (issueId != 0 && num(a, "issue_id", -1) == issueId) return a;
        }
        for (JsonObject a : albums.values()) {
            if (num(a, "resource_id", -1) == resourceId) return a;
        }
        return null;
    }

    JsonArray issueList(String issueIds) {
        JsonArray out = new JsonArray();
        for (String id : ids(issueIds)) {
            JsonObject issue = issue(Integer.parseInt(id));
            if (issue != null) out.add(issue.deepCopy());
        }
        return out;
    }

    JsonObject issueByResource(String resourceId) {
        for (JsonElement e : seed.getAsJsonArray("issues")) {
            if (e.getAsJsonObject().get("resourceId").getAsString().equals(resourceId)) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    /** A unit as the old-era BookanVoiceModel (id, resource ids, name, file, ...); null if unknown. */
    JsonObject voiceModel(int unitId, int resourceType) {
        JsonObject u = units.get(unitId);
        if (u == null) return null;
        JsonObject refer = u.getAsJsonObject("refer");
        JsonObject m = new JsonObject();
        m.addProperty("id", unitId);
        m.addProperty("resourceType", resourceType);
        m.addProperty("resourceId", refer.get("resource_id").getAsInt());
        m.addProperty("issueId", refer.get("issue_id").getAsInt());
        m.addProperty("periods", 0);
        JsonObject issue = issue(refer.get("issue_id").getAsInt());
        if (issue != null) m.add("issueInfo", issue.deepCopy());
        m.addProperty("name", u.get("title").getAsString());
        m.addProperty("intro", "");
        m.addProperty("text", "");
        m.addProperty("file", u.get("file").getAsString());
        m.addProperty("duration", u.get("duration").getAsInt());
        m.addProperty("size", u.get("size").getAsInt());
        m.addProperty("online", 0);
        m.addProperty("sort", unitsOf(u.getAsJsonObject("extra").get("album_id").getAsInt()).indexOf(u) + 1);
        m.addProperty("tag", "");
        m.addProperty("issueCount", 0);
        return m;
    }

    /** voice/randByTags: up to total issues with one of the tags (any when none), in random order, split into magazines (type 1) and books (type 2). */
    JsonObject randByTags(String tags, int total) {
        List<String> wanted = ids(tags);
        List<JsonObject> pool = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("issues")) {
            JsonObject issue = e.getAsJsonObject();
            if (wanted.isEmpty() || wanted.contains(str(issue, "tag", ""))) pool.add(issue.deepCopy());
        }
        java.util.Collections.shuffle(pool);
        JsonArray magazines = new JsonArray(), books = new JsonArray();
        for (JsonObject issue : pool.subList(0, Math.min(pool.size(), total <= 0 ? pool.size() : total))) {
            (issue.get("resourceType").getAsInt() == 2 ? books : magazines).add(issue);
        }
        JsonObject d = new JsonObject();
        d.add("magazines", magazines);
        d.add("books", books);
        return d;
    }

    JsonObject article(int id) {
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** scan/analyze: the issues a QR code points to; null for an unknown code. */
    JsonArray scan(String qrcodeId) {
        for (JsonElement e : seed.getAsJsonArray("qrcodes")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("qrcodeId").getAsString().equals(qrcodeId)) {
                StringBuilder sb = new StringBuilder();
                for (JsonElement id : q.getAsJsonArray("issueIds")) sb.append(id.getAsInt()).append(',');
                return issueList(sb.toString());
            }
        }
        return null;
    }

    JsonArray products(String instanceId) {
        JsonArray out = new JsonArray();
        JsonObject inst = instances.get(parseInt(instanceId));
        if (inst != null) {
            for (JsonElement p : inst.getAsJsonArray("products")) {
                JsonObject m = new JsonObject();
                m.addProperty("productId", p.getAsString());
                out.add(m);
            }
        }
        return out;
    }

    JsonArray thirdParties() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("thirdParty")) {
            JsonObject m = new JsonObject();
            m.addProperty("instanceId", e.getAsJsonObject().get("instanceId").getAsInt());
            m.addProperty("instanceName", e.getAsJsonObject().get("instanceName").getAsString());
            out.add(m);
        }
        return out;
    }

    /** org/webConfigs as ThirdConfigModel: {"thirdConfigInfo":{"1":description}}; null if unknown. */
    JsonObject webConfig(int instanceId) {
        JsonObject inst = instances.get(instanceId);
        if (inst == null) return null;
        JsonObject info = new JsonObject();
        info.addProperty("1", str(inst, "webConfig", ""));
        JsonObject c = new JsonObject();
        c.add("thirdConfigInfo", info);
        return c;
    }

    JsonObject upgrade() {
        JsonObject info = seed.getAsJsonObject("upgrade").deepCopy();
        info.addProperty("version", upgradeVersion);
        JsonObject w = new JsonObject();
        w.addProperty("isTest", 0);
        w.add("upgradeInfo", info);
        return w;
    }

    static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<String> csv(String s) {
        return s == null || s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split(",")));
    }
}
