package cn.com.teldadex.stubserver;

/*
 * Stands in for the account part of the app's user-centre host (ucapi.audioreader.example) and of
 * the institution login on the API host: picture captchas and SMS codes (issued, recorded, checked,
 * used once), two-step registration, phone + password login, institution-code login, third-party
 * institution login, user info, password / phone / profile changes, re-binding, account
 * destruction, and the tokens these issue. Answers are the app's InstanceModel shape.
 *
 * Expiry and pay: every account and institution starts expired and unpaid; only the server
 * object's setters (called by a test) change that.
 */

import cn.com.teldadex.stubserver.StubServer.Reply;
import cn.com.teldadex.stubserver.StubServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

final class Accounts {

    static final class User {
        int id;
        String phone, password, userName = "", email = "", birthday = "", photo = "";
        int sex;
        String institution;   // code of the bound institution
        boolean expired = true, paid = false;
    }

    static final class Institution {
        String code;          // login code (authCode); third-party ones use "third:<instanceId>"
        int instanceId, orgUserId;
        String name, userName, password;   // userName/password only for third-party ones
        boolean third, expired = true, paid;
    }

    /** What a token stands for: a personal account, or an institution login. */
    static final class Session {
        String token;
        User user;
        Institution institution;

        String owner() {
            return user != null ? "u" + user.id : "o" + institution.code;
        }
    }

    private static final class Sms {
        String code, type;
        long at;
    }

    private final Catalogue catalogue;
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> usersByPhone = new LinkedHashMap<>();
    final Map<String, Institution> institutions = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> captchas = new LinkedHashMap<>();   // uniqid -> code
    private String lastCaptchaId;
    private final Map<String, Sms> sms = new HashMap<>();                 // phone -> last code
    private final Map<String, String[]> registerKeys = new HashMap<>();  // key -> {phone, password}
    private int nextUserId = 100001;
    /** Called with the owner key when an account is destroyed, so its data goes too. */
    java.util.function.Consumer<String> onDestroy = owner -> { };

    Accounts(Catalogue catalogue) {
        this.catalogue = catalogue;
        for (JsonElement e : catalogue.seed.getAsJsonArray("institutions")) {
            JsonObject o = e.getAsJsonObject();
            Institution i = new Institution();
            i.code = o.get("code").getAsString();
            i.instanceId = o.get("instanceId").getAsInt();
            i.orgUserId = o.get("orgUserId").getAsInt();
            i.name = o.get("name").getAsString();
            institutions.put(i.code, i);
        }
        for (JsonElement e : catalogue.seed.getAsJsonArray("thirdParty")) {
            JsonObject o = e.getAsJsonObject();
            Institution i = new Institution();
            i.instanceId = o.get("instanceId").getAsInt();
            i.code = "third:" + i.instanceId;
            i.orgUserId = o.get("orgUserId").getAsInt();
            i.name = o.get("instanceName").getAsString();
            i.userName = o.get("userName").getAsString();
            i.password = o.get("password").getAsString();
            i.third = true;
            institutions.put(i.code, i);
        }
        for (JsonElement e : catalogue.seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(o.get("phone").getAsString(), o.get("password").getAsString(), o.get("institution").getAsString());
            u.userName = o.get("userName").getAsString();
            u.sex = o.has("sex") ? o.get("sex").getAsInt() : 0;
            u.email = o.has("email") ? o.get("email").getAsString() : "";
        }
    }

    User newUser(String phone, String password, String institution) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.password = password;
        u.institution = institution;
        u.photo = "{base}img/avatar/" + u.id + ".png";
        usersByPhone.put(phone, u);
        return u;
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Session newSession(User user, Institution institution) {
        Session s = new Session();
        s.token = randomToken();
        s.user = user;
        s.institution = institution;
        sessions.put(s.token, s);
        return s;
    }

    Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    Institution institutionOf(Session s) {
        return s.user != null ? institutions.get(s.user.institution) : s.institution;
    }

    Institution institutionByInstance(int instanceId) {
        for (Institution i : institutions.values()) {
            if (i.instanceId == instanceId) return i;
        }
        return null;
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    // ---------------------------------------------------------------- test access

    String captchaCode(String uniqid) {
        return captchas.get(uniqid == null ? lastCaptchaId : uniqid);
    }

    String lastSmsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    User user(String phone) {
        return usersByPhone.get(phone);
    }

    // ---------------------------------------------------------------- codes

    /** uc/vccaptcha: a 4-digit code drawn in a Base64 PNG, recorded under a new uniqid. */
    Reply captcha(Req r) {
        String code = randomDigits(4);
        String id = randomToken();
        captchas.put(id, code);
        lastCaptchaId = id;
        JsonObject d = new JsonObject();
        d.addProperty("image", Base64.getEncoder().encodeToString(Media.captchaPng(code)));
        d.addProperty("uniqid", id);
        return Reply.ok(d);
    }

    /** Checks (and uses up) a captcha; null when right, else the message. */
    private String useCaptcha(String uniqid, String text) {
        String code = uniqid == null ? null : captchas.get(uniqid);
        if (code == null) return "图形验证码已失效，请刷新";
        captchas.remove(uniqid);
        return code.equalsIgnoreCase(text == null ? "" : text.trim()) ? null : "图形验证码错误";
    }

    /**
     * This only records the code, its type and its time for useSms and lastSmsCode to read; no
     * text message goes to the phone, whereas a real SMS code service sends one.
     */
    private Reply issueSms(String phone, String type) {
        Sms s = new Sms();
        s.code = randomDigits(6);
        s.type = type;
        s.at = System.currentTimeMillis();
        sms.put(phone, s);
        return Reply.ok(new JsonObject());
    }

    /** Checks (and uses up) the last SMS code sent to phone; null when right, else the message. */
    private String useSms(String phone, String code) {
        Sms s = phone == null ? null : sms.get(phone);
        if (s == null || System.currentTimeMillis() - s.at > 10 * 60 * 1000L) return "请先获取短信验证码";
        if (!s.code.equals(code == null ? "" : code.trim())) return "短信验证码错误";
        sms.remove(phone);
        return null;
    }

    /** uc/vcsend: phone, type, appid, uniqid, text (the captcha). */
    Reply vcsend(Req r) {
        String phone = r.s("phone");
        if (!isPhone(phone)) return Reply.fail(1, "请输入有效手机号码");
        String err = useCaptcha(r.s("uniqid"), r.s("text"));
        return err != null ? Reply.fail(1, err) : issueSms(phone, r.s("type"));
    }

    /** vc/sendByToken: the code goes to the phone of the token's account. */
    Reply vcsendByToken(Req r) {
        Session s = session(r.s("token"));
        if (s == null || s.user == null) return Reply.fail(1, "登录已失效，请重新登录");
        String err = useCaptcha(r.s("uniqid"), r.s("text"));
        return err != null ? Reply.fail(1, err) : issueSms(s.user.phone, r.s("type"));
    }

    // ---------------------------------------------------------------- register, login

    /** uc/checkLogin: organizationUserId is the account's id, -1 for an unknown phone. */
    Reply checkLogin(Req r) {
        User u = usersByPhone.get(r.s("phone"));
        JsonObject d = new JsonObject();
        d.addProperty("organizationUserId", u == null ? -1 : u.id);
        return Reply.ok(d);
    }

    Reply registerStep1(Req r) {
        String phone = r.s("phone"), password = r.s("password");
        if (!isPhone(phone)) return Reply.fail(1, "请输入有效手机号码");
        if (usersByPhone.containsKey(phone)) return Reply.fail(1, "该手机号已注册");
        if (password == null || password.length() < 6) return Reply.fail(1, "密码至少6位");
        String err = useSms(phone, r.s("verifyCode"));
        if (err != null) return Reply.fail(1, err);
        String key = randomToken();
        registerKeys.put(key, new String[]{phone, password});
        JsonObject d = new JsonObject();
        d.addProperty("key", key);
        return Reply.ok(d);
    }

    /** uc/registerStep2 (key + authCode) and uc/registerStep2ForID (key + instanceId). */
    Reply registerStep2(Req r) {
        String[] pending = registerKeys.get(r.s("key"));
        if (pending == null) return Reply.fail(1, "注册信息已失效，请返回第一步");
        Institution inst = r.has("authCode") ? institutions.get(r.s("authCode"))
                : institutionByInstance(r.i("instanceId"));
        if (inst == null || inst.third) return Reply.fail(1, "机构账号不存在");
        if (usersByPhone.containsKey(pending[0])) return Reply.fail(1, "该手机号已注册");
        registerKeys.remove(r.s("key"));
        User u = newUser(pending[0], pending[1], inst.code);
        return Reply.ok(instanceModel(newSession(u, null), 1));
    }

    /** uc/register: an institution's user becomes a personal account (activeOrgToPerson). */
    Reply activateOrgUser(Req r) {
        Institution inst = null;
        for (Institution i : institutions.values()) {
            if (i.orgUserId == r.i("organizationUserId")) inst = i;
        }
        if (inst == null) return Reply.fail(1, "机构用户不存在");
        String phone = r.s("phone"), password = r.s("password");
        if (!isPhone(phone)) return Reply.fail(1, "请输入有效手机号码");
        if (usersByPhone.containsKey(phone)) return Reply.fail(1, "该手机号已注册");
        if (password == null || password.length() < 6) return Reply.fail(1, "密码至少6位");
        String err = useSms(phone, r.s("verifyCode"));
        if (err != null) return Reply.fail(1, err);
        User u = newUser(phone, password, inst.code);
        if (r.s("userName") != null) u.userName = r.s("userName");
        return Reply.ok(instanceModel(newSession(u, null), 1));
    }

    /** uc/login: phone + password. */
    Reply login(Req r) {
        User u = usersByPhone.get(r.s("phone"));
        if (u == null) return Reply.fail(1, "该手机号未注册");
        if (!u.password.equals(r.s("password"))) return Reply.fail(1, "手机号或密码错误");
        return Reply.ok(instanceModel(newSession(u, null), r.i("passwordType")));
    }

    /** uc/changePassword: by phone + SMS code, or by token + SMS code; logs in with the new password. */
    Reply changePassword(Req r) {
        User u;
        if (r.has("token")) {
            Session s = session(r.s("token"));
            u = s == null ? null : s.user;
            if (u == null) return Reply.fail(1, "登录已失效，请重新登录");
        } else {
            u = usersByPhone.get(r.s("phone"));
            if (u == null) return Reply.fail(1, "该手机号未注册");
        }
        String password = r.s("newPassword");
        if (password == null || password.length() < 6) return Reply.fail(1, "密码至少6位");
        String err = useSms(u.phone, r.s("verifyCode"));
        if (err != null) return Reply.fail(1, err);
        u.password = password;
        dropSessions(u);
        return Reply.ok(instanceModel(newSession(u, null), 1));
    }

    /** api/orgInstanceInfo: institution code login; an expired institution answers code 5. */
    Reply orgLogin(Req r) {
        Institution inst = institutions.get(r.s("authCode"));
        if (inst == null || inst.third) return Reply.fail(1, "机构账号不存在");
        if (inst.expired) return Reply.fail(5, expireTips(inst));
        return Reply.ok(instanceModel(newSession(null, inst), 0));
    }

    /** api/instanceLogin: third-party institution login with its own user name and password. */
    Reply thirdPartyLogin(Req r) {
        Institution inst = institutions.get("third:" + r.s("instanceId"));
        if (inst == null) return Reply.fail(1, "机构不存在");
        if (!inst.userName.equals(r.s("userName")) || !inst.password.equals(r.s("password"))) {
            return Reply.fail(1, "用户名或密码错误");
        }
        if (inst.expired) return Reply.fail(5, expireTips(inst));
        return Reply.ok(instanceModel(newSession(null, inst), 0));
    }

    Reply logout(Req r) {
        sessions.remove(r.s("token"));
        return Reply.ok(new com.google.gson.JsonPrimitive("ok"));
    }

    // ---------------------------------------------------------------- account changes

    Reply userInfo(Req r) {
        Session s = session(r.s("token"));
        if (s == null) return Reply.fail(1, "登录已失效，请重新登录");
        return Reply.ok(instanceModel(s, 1));
    }

    private static JsonObject result(int n) {
        JsonObject d = new JsonObject();
        d.addProperty("result", n);
        return d;
    }

    Reply resetUserInfo(Req r) {
        Session s = session(r.s("token"));
        if (s == null || s.user == null) return Reply.fail(1, "登录已失效，请重新登录");
        if (r.s("userName") != null) s.user.userName = r.s("userName");
        if (r.has("sex")) s.user.sex = r.i("sex");
        if (r.s("birthday") != null) s.user.birthday = r.s("birthday");
        if (r.s("email") != null) s.user.email = r.s("email");
        return Reply.ok(result(1));
    }

    Reply uploadHeadImg(Req r) {
        Session s = session(r.s("token"));
        if (s == null || s.user == null) return Reply.fail(1, "登录已失效，请重新登录");
        s.user.photo = r.s("photo");
        return Reply.ok(result(1));
    }

    /** uc/changePhone: the SMS code must have been sent to the new phone. */
    Reply changePhone(Req r) {
        Session s = session(r.s("token"));
        if (s == null || s.user == null) return Reply.fail(1, "登录已失效，请重新登录");
        String phone = r.s("phone");
        if (!isPhone(phone)) return Reply.fail(1, "请输入有效手机号码");
        if (usersByPhone.containsKey(phone)) return Reply.fail(1, "该手机号已被使用");
        String err = useSms(phone, r.s("verifyCode"));
        if (err != null) return Reply.fail(1, err);
        usersByPhone.remove(s.user.phone);
        s.user.phone = phone;
        usersByPhone.put(phone, s.user);
        return Reply.ok(result(1));
    }

    /** uc/destroyUser: SMS code sent to the account's phone; the account, its tokens and data go. */
    Reply destroyUser(Req r) {
        Session s = session(r.s("token"));
        if (s == null || s.user == null) return Reply.fail(1, "登录已失效，请重新登录");
        String err = useSms(s.user.phone, r.s("verifyCode"));
        if (err != null) return Reply.fail(1, err);
        usersByPhone.remove(s.user.phone);
        dropSessions(s.user);
        onDestroy.accept(s.owner());
        return Reply.ok(new JsonObject());
    }

    /**
     * uc/reBinding: binds an account to another institution. The account is the token's, or the
     * phone's (then the SMS code is checked); the institution is given by authCode or instanceId.
     */
    Reply reBinding(Req r) {
        User u;
        if (r.s("phone") != null) {
            u = usersByPhone.get(r.s("phone"));
            if (u == null) return Reply.fail(1, "该手机号未注册");
        } else {
            Session s = session(r.s("token"));
            u = s == null ? null : s.user;
            if (u == null) return Reply.fail(1, "登录已失效，请重新登录");
        }
        if (r.has("verifyCode")) {
            String err = useSms(u.phone, r.s("verifyCode"));
            if (err != null) return Reply.fail(1, err);
        }
        Institution inst = r.has("authCode") ? institutions.get(r.s("authCode")) : institutionByInstance(r.i("instanceId"));
        if (inst == null || inst.third) return Reply.fail(1, "机构账号不存在");
        u.institution = inst.code;
        return Reply.ok(instanceModel(newSession(u, null), 1));
    }

    private void dropSessions(User u) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().user == u) it.remove();
        }
    }

    // ---------------------------------------------------------------- InstanceModel

    private static String expireTips(Institution inst) {
        return inst.name + "的服务已到期，请联系机构管理员续费";
    }

    /** Whether an instance has any unexpired institution or account (used by resource/validate). */
    boolean instanceActive(int instanceId) {
        for (Institution i : institutions.values()) {
            if (i.instanceId == instanceId && !i.expired) return true;
        }
        for (User u : usersByPhone.values()) {
            Institution i = institutions.get(u.institution);
            if (i != null && i.instanceId == instanceId && !u.expired) return true;
        }
        return false;
    }

    /**
     * The InstanceModel the app saves on login. instanceInfo.isExpire is 1 and endTime (seconds)
     * in the past while the account (personal login) or institution (institution login) is
     * expired; payStatus is 1 (must pay) while the account is not paid.
     */
    JsonObject instanceModel(Session s, int passwordType) {
        Institution inst = institutionOf(s);
        JsonObject seedInst = catalogue.instances.get(inst.instanceId);
        boolean expired = s.user != null ? s.user.expired : inst.expired;
        long now = System.currentTimeMillis() / 1000;
        int activated = 0;
        for (User u : usersByPhone.values()) {
            if (inst.code.equals(u.institution)) activated++;
        }

        JsonObject info = new JsonObject();
        for (String k : new String[]{"name", "orgtitle", "title", "style", "logoUrl", "wxmenupos"}) {
            info.addProperty(k, seedInst.has(k) ? seedInst.get(k).getAsString() : "");
        }
        for (String k : new String[]{"magazine", "paper", "book", "article", "topic", "industry", "lawarticle", "isThird"}) {
            info.addProperty(k, seedInst.has(k) ? seedInst.get(k).getAsInt() : 0);
        }
        info.addProperty("id", inst.instanceId);
        info.addProperty("productId", catalogue.seed.get("productId").getAsInt());
        info.addProperty("type", s.user != null ? 1 : 2);
        info.addProperty("status", 1);
        info.addProperty("startTime", now - 400L * 86400);
        info.addProperty("endTime", expired ? now - 86400 : now + 365L * 86400);
        info.addProperty("isExpire", expired ? 1 : 0);
        info.addProperty("expireTips", expired ? expireTips(inst) : "");
        info.addProperty("loginType", s.user != null ? 1 : 2);
        info.addProperty("organizationUserId", inst.orgUserId);
        info.addProperty("organizationAuthCode", inst.third ? "" : inst.code);
        info.addProperty("regType", 0);
        info.addProperty("wxType", 0);
        info.addProperty("grey", false);
        info.addProperty("payStatus", (s.user != null ? s.user.paid : inst.paid) ? 0 : 1);
        info.add("operationList", seedInst.has("operationList") ? seedInst.get("operationList").deepCopy() : new JsonArray());
        info.add("libraryList", new JsonArray());
        info.add("departsList", new JsonArray());

        JsonObject org = seedInst.getAsJsonObject("orgInfo").deepCopy();
        org.addProperty("activateUser", activated);

        JsonObject orgUser = new JsonObject();
        orgUser.addProperty("userNumLimit", 1000);
        orgUser.addProperty("activateUser", activated);
        orgUser.addProperty("organizationUserName", inst.name);
        orgUser.addProperty("organizationUserId", inst.orgUserId);
        orgUser.addProperty("organizationId", inst.instanceId);
        orgUser.addProperty("userNum", activated);

        JsonObject m = new JsonObject();
        m.add("instanceInfo", info);
        m.add("orgInfo", org);
        m.add("orgUserInfo", orgUser);
        if (s.user != null) {
            JsonObject user = new JsonObject();
            user.addProperty("userId", s.user.id);
            user.addProperty("sex", s.user.sex);
            user.addProperty("userName", s.user.userName);
            user.addProperty("email", s.user.email);
            user.addProperty("birthday", s.user.birthday);
            user.addProperty("photo", s.user.photo);
            user.addProperty("phone", s.user.phone);
            user.addProperty("token", s.token);
            user.add("tagIds", new JsonArray());
            m.add("userInfo", user);
        }
        m.addProperty("token", s.token);
        m.addProperty("passwordType", passwordType);
        return m;
    }
}
