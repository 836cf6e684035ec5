package cn.com.teldadex.stubserver;

/*
 * Stands in for the per-user data of the app's user-centre host (ucapi.audioreader.example):
 * subscriptions, browse history and follows (uc/browseAdd, browseList, browseDel, dataListMap),
 * play positions (uc/updatePositionRecord2, readPositionRecord2) and messages (uc/messageList,
 * messageRead, messageDelete) and the old-era lists (uc/userInfoList, infoAdd, infoRemove),
 * kept per token owner; and the things the app sends that are only stored: feedback
 * (org/feedback), complaints (resource/resourceComplaint), analytics log lines (the AliLogV5 /
 * TaskReadTimeManager GET .../logstores/.../track).
 */

import cn.com.teldadex.stubserver.Accounts.Session;
import cn.com.teldadex.stubserver.StubServer.Reply;
import cn.com.teldadex.stubserver.StubServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserData {

    /** recordType: 1 subscription, 2 browse history, 3 follow (anchor). */
    static final class Record {
        String recordId;
        int recordType, resourceType, resourceId, issueId, titleId, instanceId;
        long time;
    }

    private final Catalogue catalogue;
    private final Accounts accounts;
    private int nextRecord = 1;
    final Map<String, List<Record>> records = new HashMap<>();                   // owner -> newest first
    final Map<String, Map<String, JsonObject>> positions = new HashMap<>();       // owner -> key -> RecordModel
    private final Map<String, Set<Integer>> readMessages = new HashMap<>();
    private final Map<String, Set<Integer>> deletedMessages = new HashMap<>();
    final List<Map<String, String>> feedbacks = new ArrayList<>();
    final List<Map<String, String>> complaints = new ArrayList<>();
    final List<String> logLines = new ArrayList<>();

    UserData(Catalogue catalogue, Accounts accounts) {
        this.catalogue = catalogue;
        this.accounts = accounts;
        accounts.onDestroy = owner -> {
            records.remove(owner);
            positions.remove(owner);
            readMessages.remove(owner);
            deletedMessages.remove(owner);
            infos.remove(owner);
        };
    }

    private static Reply relogin() {
        return Reply.fail(1, "登录已失效，请重新登录");
    }

    private List<Record> recordsOf(Session s) {
        return records.computeIfAbsent(s.owner(), k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- subscriptions, history, follows

    /** uc/browseAdd: subscriptions and follows are kept once; a browse moves to the top. */
    Reply browseAdd(Req r) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        int type = r.i("recordType");
        if (type < 1 || type > 3) return Reply.fail(1, "参数错误");
        List<Record> list = recordsOf(s);
        Record rec = null;
        for (Record x : list) {
            if (x.recordType == type && x.resourceType == r.i("resourceType") && x.resourceId == r.i("resourceId")
                    && x.issueId == r.i("issueId")) {
                rec = x;
            }
        }
        if (rec == null) {
            rec = new Record();
            rec.recordId = String.valueOf(nextRecord++);
            rec.recordType = type;
            rec.resourceType = r.i("resourceType");
            rec.resourceId = r.i("resourceId");
            rec.issueId = r.i("issueId");
        }
        rec.titleId = r.i("titleId");
        rec.instanceId = r.i("instanceId");
        rec.time = System.currentTimeMillis();
        list.remove(rec);
        list.add(0, rec);
        JsonObject d = new JsonObject();
        d.addProperty("record_id", rec.recordId);
        d.addProperty("record_token", s.token);
        return Reply.ok(d);
    }

    /** uc/browseList: a page (pageNum, limitNum) of one record type and resource type, newest first. */
    Reply browseList(Req r) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        int type = r.i("recordType"), resourceType = r.i("resourceType");
        List<JsonObject> out = new ArrayList<>();
        for (Record rec : recordsOf(s)) {
            if (rec.recordType != type || rec.resourceType != resourceType) continue;
            if (type == 3) {
                JsonObject anchor = catalogue.anchors.get(rec.resourceId);
                if (anchor != null) out.add(catalogue.anchorInfo(anchor, rec.recordId));
            } else {
                JsonObject album = catalogue.album(rec.issueId);
                if (album == null) album = catalogue.albumByRefer(rec.resourceId, rec.issueId);
                if (album != null) out.add(catalogue.collectionInfo(album, rec.recordId));
            }
        }
        return Reply.ok(Catalogue.page(out, r.i("pageNum"), r.i("limitNum")));
    }

    /** uc/browseDel: recordId may list several ids, comma separated. */
    Reply browseDel(Req r) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        List<String> ids = Catalogue.csv(r.s("recordId"));
        int before = recordsOf(s).size();
        recordsOf(s).removeIf(rec -> ids.contains(rec.recordId));
        if (recordsOf(s).size() == before) return Reply.fail(1, "记录不存在");
        return Reply.ok(new JsonObject());
    }

    /** uc/dataListMap: the subscriptions as AllFollowInfo (id = album id, record_id). */
    Reply dataListMap(Req r) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        JsonArray out = new JsonArray();
        for (Record rec : recordsOf(s)) {
            if (rec.recordType != 1) continue;
            JsonObject f = new JsonObject();
            f.addProperty("id", rec.issueId != 0 ? rec.issueId : rec.resourceId);
            f.addProperty("record_id", rec.recordId);
            out.add(f);
        }
        return Reply.ok(out);
    }

    // ---------------------------------------------------------------- play positions

    private static String posKey(Req r) {
        return r.i("resourceType") + "/" + r.i("resourceId") + "/" + r.i("issueId");
    }

    /** uc/updatePositionRecord2: the last position per resource and audio. */
    Reply updatePosition(Req r) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        JsonObject rec = new JsonObject();
        rec.addProperty("audioId", String.valueOf(r.i("audioId")));
        rec.addProperty("duration", String.valueOf(r.l("duration")));
        rec.addProperty("readType", String.valueOf(r.i("readType")));
        rec.addProperty("time", (int) (System.currentTimeMillis() / 1000));
        Map<String, JsonObject> map = positions.computeIfAbsent(s.owner(), k -> new LinkedHashMap<>());
        String key = posKey(r) + "/" + r.i("audioId");
        map.remove(key);
        map.put(key, rec);
        return Reply.ok(new JsonObject());
    }

    /** uc/readPositionRecord2: the positions recorded for the resource, oldest first (the app resumes the last one). */
    Reply readPosition(Req r) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        List<JsonObject> list = new ArrayList<>();
        String prefix = posKey(r) + "/";
        for (Map.Entry<String, JsonObject> e : positions.getOrDefault(s.owner(), new HashMap<>()).entrySet()) {
            if (e.getKey().startsWith(prefix)) list.add(e.getValue());
        }
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return Reply.ok(out);
    }

    // ---------------------------------------------------------------- messages

    /** uc/messageList: the seed messages not deleted by this owner; status 1 while unread, 0 once read (the app's meaning). */
    Reply messageList(Req r) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        Set<Integer> read = readMessages.getOrDefault(s.owner(), new HashSet<>());
        Set<Integer> deleted = deletedMessages.getOrDefault(s.owner(), new HashSet<>());
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue.seed.getAsJsonArray("messages")) {
            JsonObject src = e.getAsJsonObject();
            int id = src.get("id").getAsInt();
            if (deleted.contains(id)) continue;
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("type", src.get("type").getAsInt());
            m.addProperty("status", read.contains(id) ? 0 : 1);
            m.addProperty("isDelete", 0);
            m.addProperty("content", src.get("content").getAsString());
            // the app reads creatTime as seconds in text; the seed has it as a Beijing date and time
            m.addProperty("creatTime", String.valueOf(java.time.LocalDateTime.parse(src.get("creatTime").getAsString().replace(' ', 'T'))
                    .atZone(java.time.ZoneId.of("Asia/Shanghai")).toEpochSecond()));
            m.addProperty("url", src.get("url").getAsString());
            JsonArray resources = new JsonArray();
            if (src.has("resourceIssues")) {
                for (JsonElement issueId : src.getAsJsonArray("resourceIssues")) {
                    JsonObject issue = catalogue.issue(issueId.getAsInt());
                    if (issue != null) resources.add(issue.deepCopy());
                }
            }
            m.add("resources", resources);
            out.add(m);
        }
        return Reply.ok(out);
    }

    /** uc/messageRead and uc/messageDelete: ids comma separated; result = how many changed. */
    Reply markMessages(Req r, boolean delete) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        Set<Integer> set = (delete ? deletedMessages : readMessages).computeIfAbsent(s.owner(), k -> new HashSet<>());
        int n = 0;
        for (String id : Catalogue.csv(r.s("ids"))) {
            if (set.add(Catalogue.parseInt(id))) n++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("result", n);
        return Reply.ok(d);
    }

    // ---------------------------------------------------------------- old-era lists (uc/userInfoList, infoAdd, infoRemove)

    /** The four id lists of the old-era calls, in the order UserIssueInfos names them. */
    private static final String[] KINDS = {"audios", "voices", "audioresourceids", "voiceresourceids"};
    /** owner -> "type/kind/id" -> time (seconds), newest last. */
    private final Map<String, Map<String, Long>> infos = new HashMap<>();

    /** uc/infoAdd and uc/infoRemove: type 1 subscriptions, 2 recently heard; result 1 when something changed. */
    Reply changeInfos(Req r, boolean add) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        Map<String, Long> map = infos.computeIfAbsent(s.owner(), k -> new LinkedHashMap<>());
        int changed = 0;
        for (String kind : KINDS) {
            for (String id : Catalogue.csv(r.s(kind))) {
                String key = r.i("type") + "/" + kind + "/" + id.trim();
                if (add) {
                    map.remove(key);
                    map.put(key, System.currentTimeMillis() / 1000);
                    changed++;
                } else if (map.remove(key) != null) {
                    changed++;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("result", changed > 0 ? 1 : 0);
        return Reply.ok(d);
    }

    /** uc/userInfoList: UserIssueInfos of one type; audios/voices as BookanVoiceModel, the others as IssueInfo. */
    Reply infoList(Req r) {
        Session s = accounts.session(r.s("token"));
        if (s == null) return relogin();
        JsonObject d = new JsonObject();
        for (String kind : KINDS) d.add(kind, new JsonArray());
        for (Map.Entry<String, Long> e : infos.getOrDefault(s.owner(), new HashMap<>()).entrySet()) {
            String[] k = e.getKey().split("/");
            if (Catalogue.parseInt(k[0]) != r.i("type")) continue;
            JsonObject item = k[1].endsWith("resourceids") ? catalogue.issueByResource(k[2])
                    : catalogue.voiceModel(Catalogue.parseInt(k[2]), k[1].equals("audios") ? 5 : 1);
            if (item == null) continue;
            item.addProperty("time", e.getValue());
            d.getAsJsonArray(k[1]).add(item);
        }
        return Reply.ok(d);
    }

    // ---------------------------------------------------------------- stored only

    /** org/feedback: content is required; everything sent is kept. */
    Reply feedback(Req r) {
        if (r.s("content") == null || r.s("content").trim().isEmpty()) return Reply.fail(1, "请填写反馈内容");
        feedbacks.add(new LinkedHashMap<>(r.params));
        return Reply.ok(new JsonObject());
    }

    /** resource/resourceComplaint: content and a resource are required. */
    Reply complaint(Req r) {
        if (r.s("content") == null || r.s("content").trim().isEmpty()) return Reply.fail(1, "请填写举报内容");
        if (r.i("resourceId") == 0 && r.i("issueId") == 0) return Reply.fail(1, "参数错误");
        complaints.add(new LinkedHashMap<>(r.params));
        JsonObject d = new JsonObject();
        d.addProperty("result", 1);
        return Reply.ok(d);
    }
}
