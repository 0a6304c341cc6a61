/*
 * Part of the servers' replacement (see Replacement): the main API's account endpoints (login, register, casual user,
 * user info, password reset, feedback, update check and the apk download) and a plain stand-in of the WeChat sign-in
 * server (the access_token and userinfo requests of the app's WXEntryActivity). In-memory state.
 */
package com.valradex.stub;

import com.valradex.Data.MedUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountApi {

    /** A user of the main API: an account (username and password) or a casual user (openid or none). */
    public static final class User {
        public final int id;
        public final int swtuid;
        public final String username;
        public volatile String password;
        public volatile String name;
        public final String openid;
        public final Map<String, String> sent;

        User(int id, String username, String password, String openid, Map<String, String> sent) {
            this.id = id;
            this.swtuid = id + 500000;
            this.username = username;
            this.password = password;
            this.openid = openid;
            this.sent = new ConcurrentHashMap<>(sent);
        }
    }

    /** A WeChat user as the WeChat sign-in server knows it. */
    private static final class WxUser {
        final String openid;
        final String nickname;
        final int sex;

        WxUser(String openid, String nickname, int sex) {
            this.openid = openid;
            this.nickname = nickname;
            this.sex = sex;
        }
    }

    /** Users by id. */
    public static final Map<Integer, User> users = new ConcurrentHashMap<>();
    /** Feedback received, oldest first: the fields sent (content, contacts, userid...). */
    public static final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());

    private static final AtomicInteger nextId = new AtomicInteger(20000);
    private static final Map<String, WxUser> wxUsers = new ConcurrentHashMap<>();
    private static final Map<String, WxUser> wxCodes = new ConcurrentHashMap<>();
    private static final Map<String, WxUser> wxTokens = new ConcurrentHashMap<>();

    /** The newest app version: version code, description and apk. */
    private static volatile int newestVersion = 138;
    private static volatile String newestContent = "3.23.1106.1";
    private static volatile byte[] newestApk = new byte[0];

    private AccountApi() {
    }

    /** Publishes a new app version (as the publisher's client would); the update check answers it from then on. */
    public static void publish(int versionCode, String content, byte[] apk) {
        newestVersion = versionCode;
        newestContent = content;
        newestApk = apk;
    }

    /**
     * What the WeChat app does when a user agrees to sign in to this app: the WeChat user (known by nickname, made on
     * first use) gets a one-time code for the sign-in server.
     */
    public static String wxAgree(String nickname, int sex) {
        WxUser u = wxUsers.computeIfAbsent(nickname,
                n -> new WxUser("o" + nextId.incrementAndGet(), n, sex));
        String code = "c" + nextId.incrementAndGet();
        wxCodes.put(code, u);
        return code;
    }

    /** Makes an account (as the register request, or another phone's registration, does). */
    public static User account(String username, String password, Map<String, String> sent) {
        User u = new User(nextId.incrementAndGet(), username, password, null, sent);
        users.put(u.id, u);
        return u;
    }

    public static User byName(String username) {
        for (User u : users.values()) {
            if (username.equals(u.username)) return u;
        }
        return null;
    }

    static void register(Replacement r) {
        r.route(MainApi.api(MedUrl.REQUEST_LOGIN), call -> {
            User u = byName(call.param("username"));
            if (u == null || !u.password.equals(call.param("password"))) {
                return Json.of("result", false, "msg", "账号或密码错误");
            }
            return Json.of("result", true, "msg", String.valueOf(u.id), "swtuid", String.valueOf(u.swtuid));
        });
        r.route(MainApi.api(MedUrl.REQUEST_REGISTER), call -> {
            String username = call.param("username");
            if (username.isEmpty() || call.param("password").isEmpty()) {
                return Json.of("result", false, "msg", "账号或者密码不能为空");
            }
            synchronized (users) {
                if (byName(username) != null) {
                    return Json.of("result", false, "msg", "该账号已被注册");
                }
                return Json.of("result", true, "msg", String.valueOf(account(username, call.param("password"), call.params).id));
            }
        });
        r.route(MainApi.api(MedUrl.REQUEST_CASUAL_USER), call -> {
            String openid = call.param("openid");
            synchronized (users) {
                for (User u : users.values()) {
                    if (!openid.isEmpty() && openid.equals(u.openid)) {
                        return Json.of("result", true, "msg", String.valueOf(u.id));
                    }
                }
                User u = new User(nextId.incrementAndGet(), null, null, openid, call.params);
                users.put(u.id, u);
                return Json.of("result", true, "msg", String.valueOf(u.id));
            }
        });
        r.route(MainApi.api(MedUrl.REQUEST_UPDATE_USERINFO), call -> {
            User u = call.param("userid").matches("\\d+") ? users.get(Integer.valueOf(call.param("userid"))) : null;
            if (u == null || u.username == null || !u.username.equals(call.param("username"))) {
                return Json.of("result", false, "msg", "用户不存在");
            }
            if (!call.param("name").isEmpty()) u.name = call.param("name");
            if (!call.param("password").isEmpty()) u.password = call.param("password");
            return Json.of("result", true, "msg", "修改成功");
        });
        r.route(MainApi.api(MedUrl.REQUEST_RESET_PASSWORD), call -> {
            User u = byName(call.param("username"));
            if (u == null || call.param("password").isEmpty()) {
                return Json.of("result", false, "msg", "用户不存在");
            }
            u.password = call.param("password");
            return Json.of("result", true, "msg", "修改成功");
        });
        r.route(MainApi.api(MedUrl.REQUEST_FEEDBACK), call -> {
            if (call.param("content").isEmpty()) {
                return Json.of("result", false, "msg", "请填写您的建议和意见");
            }
            feedback.add(new ConcurrentHashMap<>(call.params));
            return Json.of("result", true, "msg", "感谢您的反馈");
        });
        // The newest version; the app compares it with its own (user_version).
        r.route(MainApi.api(MedUrl.REQUEST_TINT_UPDAPPINFO), call -> Json.of("result", true, "msg",
                Json.of("version", newestVersion, "url", "http://" + call.headers.get("host") + "/h5_new/apk/valradex_"
                        + newestVersion + ".apk", "content", newestContent)));
        r.route("/h5_new/apk/valradex_", call -> {
            call.replyHeaders.put("Content-Type", "application/vnd.android.package-archive");
            return call.pathAfter("/h5_new/apk/valradex_")[0].equals(newestVersion + ".apk") ? newestApk : null;
        });

        // WeChat sign-in server
        r.route("/sns/oauth2/access_token", call -> {
            WxUser u = wxCodes.remove(call.param("code"));
            if (u == null || !MedUrl.WXAPP_ID.equals(call.param("appid"))) {
                return Json.of("errcode", 40029, "errmsg", "invalid code");
            }
            String token = "t" + nextId.incrementAndGet();
            wxTokens.put(token, u);
            return Json.of("access_token", token, "expires_in", 7200, "refresh_token", "r" + token, "openid", u.openid,
                    "scope", "snsapi_userinfo");
        });
        r.route("/sns/userinfo", call -> {
            WxUser u = wxTokens.get(call.param("access_token"));
            if (u == null || !u.openid.equals(call.param("openid"))) {
                return Json.of("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
            }
            return Json.of("openid", u.openid, "nickname", u.nickname, "sex", u.sex,
                    "headimgurl", "http://" + call.headers.get("host") + "/mmopen/" + u.openid + "/132",
                    "privilege", new ArrayList<>());
        });
    }
}
