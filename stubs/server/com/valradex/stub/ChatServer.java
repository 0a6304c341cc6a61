/*
 * Part of the servers' replacement (see Replacement): the chat SDK's chat server (one URL, JSON bodies, the action in
 * actionInfo.actionId: 203 login, 204 logout, 205 push token, 207 send, 208 receive, 209 history, 211 chat list,
 * 219 receipt; the attachments' downloads) and the main API's chat endpoints (questions and their answers, the city
 * lookup, the hospital and doctor of a chat, the chat buttons, the rating, the user's chat lists and hiding a chat).
 * In-memory; a doctor answers through answer(), doctorSays() and doctorSends(), as a doctor's client would.
 */
package com.valradex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valradex.Data.MedUrl;
import com.valradex.hichat.model.ActionInfo;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatServer {

    /** Chat server reply codes besides 0 (ok). */
    public static final int NOT_LOGGED_IN = 2;
    public static final int NO_SUCH_CHAT = 3;
    public static final int BAD_ATTACHMENT = 4;
    public static final int EMPTY_MESSAGE = 5;
    public static final int UNKNOWN_ACTION = 9;

    /** A doctor and the hospital that employs them. */
    public static final class Doctor {
        final String id, name, hid, hname, tel, wxlink;

        Doctor(String id, String name, String hid, String hname, String tel, String wxlink) {
            this.id = id;
            this.name = name;
            this.hid = hid;
            this.hname = hname;
            this.tel = tel;
            this.wxlink = wxlink;
        }
    }

    /** A question put by a user; chatId is set when a doctor answers it. */
    public static final class Question {
        public final String id, userId, text;
        public final int type, typechild;
        final long time = now();
        public volatile long chatId;

        Question(String id, String userId, int type, int typechild, String text) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.typechild = typechild;
            this.text = text;
        }
    }

    /** One message of a chat; received is set when the user's app acknowledged it (219). */
    public static final class Msg {
        public final String msgId, from, to, subject, body;
        public final long chatId, time;
        public final boolean fromDoctor;
        public final JsonObject attachInfo;
        public final byte[] attachment;
        public volatile boolean received;

        Msg(String msgId, long chatId, String from, String to, String subject, String body, long time,
            boolean fromDoctor, JsonObject attachInfo, byte[] attachment) {
            this.msgId = msgId;
            this.chatId = chatId;
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.time = time;
            this.fromDoctor = fromDoctor;
            this.attachInfo = attachInfo;
            this.attachment = attachment;
            received = !fromDoctor;
        }
    }

    /** A chat between a user and a doctor, opened by the doctor's answer to a question. */
    public static final class Chat {
        public final long id;
        public final String userId;
        public final Question question;
        final Doctor doctor;
        public final List<Msg> msgs = new CopyOnWriteArrayList<>();
        public volatile boolean hidden;
        public volatile int rating;
        public volatile String ratingSummary;

        Chat(long id, Question question, Doctor doctor) {
            this.id = id;
            this.userId = question.userId;
            this.question = question;
            this.doctor = doctor;
        }

        int unread() {
            int n = 0;
            for (Msg m : msgs) {
                if (!m.received) n++;
            }
            return n;
        }
    }

    private static final Object lock = new Object();
    private static final Map<String, Doctor> doctors = new LinkedHashMap<>();
    /** The hospital that takes the chats of a department type. */
    private static final Map<Integer, String> hospitalOfDepartment = new LinkedHashMap<>();
    public static final Map<String, Question> questions = new ConcurrentHashMap<>();
    public static final Map<Long, Chat> chats = new ConcurrentSkipListMap<>();
    /** Users logged in to the chat server, with the device (imei) they logged in from. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Users whose device registered for pushes (205). */
    public static final Map<String, String> pushDevices = new ConcurrentHashMap<>();
    private static final AtomicLong nextId = new AtomicLong(5000);

    static {
        doctors.put("9001", new Doctor("9001", "王医生", "101", "仁和医院", "010-55501010", "renhe_kf"));
        doctors.put("9002", new Doctor("9002", "李医生", "102", "博爱医院", "010-55501020", "boai_kf"));
        hospitalOfDepartment.put(9, "101");
        hospitalOfDepartment.put(10, "102");
    }

    private ChatServer() {
    }

    static void register(Replacement r) {
        r.route("/", ChatServer::chatRequest);
        r.route("/hichat/attach/", call -> {
            String[] id = call.pathAfter("/hichat/attach/");
            synchronized (lock) {
                for (Chat chat : chats.values()) {
                    for (Msg m : chat.msgs) {
                        if (id.length == 1 && m.msgId.equals(id[0]) && m.attachment != null) return m.attachment;
                    }
                }
            }
            return null;
        });
        r.route(MainApi.api(MedUrl.REQUEST_CHAT_POSTQUESTION), call -> {
            String text = call.param("question").trim();
            if (parseInt(call.param("userid")) <= 0) return Json.of("result", false, "msg", "请先登录");
            if (text.isEmpty()) return Json.of("result", false, "msg", "请输入您的问题");
            Question q = question(call.param("userid"), parseInt(call.param("type")),
                    parseInt(call.param("typechild")), text);
            return Json.of("result", true, "msg", q.id);
        });
        r.route(MainApi.api(MedUrl.REQUEST_CITY_TYPE_GET_HOSPITAL_INFO), call -> {
            String hid = hospitalOfDepartment.get(parseInt(call.param("type")));
            Doctor d = hid == null ? null : doctorOfHospital(hid);
            if (d == null) return Json.of("result", false, "msg", "该科室暂无医院接诊");
            return Json.of("result", true, "data", list(Json.of("hid", d.hid, "hname", d.hname, "status", 1)));
        });
        r.route(MainApi.api(MedUrl.REQUEST_DOCTORINFO_BY_CHATID), call -> {
            Chat chat = chats.get(parseLong(call.param("chatid")));
            if (chat == null) return Json.of("result", false, "msg", "会话不存在");
            return Json.of("result", true, "data", list(Json.of("did", chat.doctor.id, "dname", chat.doctor.name,
                    "hid", chat.doctor.hid, "israting", chat.rating > 0 ? 1 : 0)));
        });
        r.route(MainApi.api(MedUrl.REQUEST_GETCHATBTNINFO), call -> {
            Chat chat = chats.get(parseLong(call.param("chatid")));
            Doctor d = chat != null ? chat.doctor : doctorOfHospital(call.param("medhid"));
            if (d == null) return Json.of("result", false, "msg", "暂无联系方式");
            return Json.of("result", true, "msg", Json.of("chatbtn_tel", d.tel, "chatbtn_wxlink", d.wxlink));
        });
        r.route(MainApi.api(MedUrl.REQUEST_USER_RATING), call -> {
            synchronized (lock) {
                Chat chat = chats.get(parseLong(call.param("chatid")));
                if (chat == null) return WebChatServers.rate(call);
                int mark = parseInt(call.param("marknum"));
                if (!chat.userId.equals(call.param("userid"))
                        || !chat.doctor.id.equals(call.param("doctorid"))) {
                    return Json.of("result", false, "msg", "会话不存在");
                }
                if (chat.rating > 0) return Json.of("result", false, "msg", "您已经评价过了");
                if (mark <= 0) return Json.of("result", false, "msg", "请给医生评分");
                chat.rating = mark;
                chat.ratingSummary = call.param("summary");
                return Json.of("result", true, "msg", "评价成功，感谢您的反馈");
            }
        });
        r.route(MainApi.api(MedUrl.REQUEST_USERCHATLIST), call ->
                Json.of("result", true, "msg", chatItems(call.param("userid"))));
        r.route(MainApi.api(MedUrl.REQUEST_USERALLCHATLIST), call -> {
            List<Map<String, Object>> items = chatItems(call.param("userid"));
            int unread = 0;
            for (Map<String, Object> item : items) unread += (Integer) item.get("unreadnum");
            return Json.of("result", true, "unreadcount", Json.of("chatcount", unread), "msg", items);
        });
        r.route(MainApi.api(MedUrl.REQUEST_USER_ALL_CHATLIST_HIDE), call -> {
            Chat chat = chats.get(parseLong(call.param("chatid")));
            if (chat == null || !chat.userId.equals(call.param("userid"))) {
                return Json.of("result", false, "msg", "会话不存在");
            }
            chat.hidden = true;
            return Json.of("result", true, "msg", "");
        });
    }

    /** A question the user put earlier (the app puts one through REQUEST_CHAT_POSTQUESTION). */
    public static Question question(String userId, int type, int typechild, String text) {
        synchronized (lock) {
            Question q = new Question("" + nextId.incrementAndGet(), userId, type, typechild, text);
            questions.put(q.id, q);
            return q;
        }
    }

    /** The doctor answers the question, which opens a chat with the user; returns its id. */
    public static long answer(String questionId, String doctorId, String text) {
        synchronized (lock) {
            Question q = questions.get(questionId);
            Chat chat = new Chat(nextId.incrementAndGet(), q, doctors.get(doctorId));
            q.chatId = chat.id;
            chats.put(chat.id, chat);
            chat.msgs.add(new Msg("Q" + q.id, chat.id, q.userId, doctorId, null, q.text, q.time, false, null, null));
            doctorSays(chat.id, text);
            return chat.id;
        }
    }

    /** The doctor writes in the chat. */
    public static Msg doctorSays(long chatId, String text) {
        return doctorSends(chatId, text, 0, null, null);
    }

    /** The doctor sends a file (attach type 1 picture, 2 audio, 3 video) in the chat. */
    public static Msg doctorSends(long chatId, String text, int attachType, String name, byte[] data) {
        synchronized (lock) {
            Chat chat = chats.get(chatId);
            String msgId = "D" + nextId.incrementAndGet();
            JsonObject attach = null;
            if (data != null) {
                attach = new JsonObject();
                attach.addProperty("type", attachType);
                attach.addProperty("name", name);
                attach.addProperty("size", data.length);
                attach.addProperty("url", "/hichat/attach/" + msgId);
                attach.addProperty("md5", md5(Base64.getEncoder().encodeToString(data)));
            }
            Msg m = new Msg(msgId, chatId, chat.doctor.id, chat.userId, null, text, now(), true, attach, data);
            chat.msgs.add(m);
            return m;
        }
    }

    private static Object chatRequest(Replacement.Call call) {
        JsonObject req;
        try {
            req = Json.read(call.text());
        } catch (RuntimeException e) {
            return null;
        }
        if (!req.has("actionInfo") || !req.getAsJsonObject("actionInfo").has("actionId")) return null;
        JsonObject action = req.getAsJsonObject("actionInfo");
        String user = str(action, "userId");
        int actionId = action.get("actionId").getAsInt();
        String host = call.headers.getOrDefault("host", "127.0.0.1:80");
        synchronized (lock) {
            if (actionId == ActionInfo.ACTION_ID_LOGIN_CHAT) {
                if (user.isEmpty()) return error(NOT_LOGGED_IN, "no user");
                sessions.put(user, device(req));
                String[] address = host.split(":");
                return Json.of("code", 0, "message", "ok", "hiChatServerInfo",
                        Json.of("serverIp", address[0], "serverPort", address.length > 1 ? address[1] : "80"));
            }
            if (!sessions.containsKey(user)) return error(NOT_LOGGED_IN, "not logged in");
            switch (actionId) {
                case ActionInfo.ACTION_ID_LOGOUT_CHAT:
                    sessions.remove(user);
                    return error(0, "ok");
                case ActionInfo.ACTION_ID_SEND_PNTOKEN:
                    pushDevices.put(user, device(req));
                    return error(0, "ok");
                case ActionInfo.ACTION_ID_SEND_MSG:
                    return send(user, req.getAsJsonObject("messageInfo"));
                case ActionInfo.ACTION_ID_RECV_MSG:
                    List<Object> pending = new ArrayList<>();
                    for (Chat chat : chats.values()) {
                        for (Msg m : chat.userId.equals(user) ? chat.msgs : new ArrayList<Msg>()) {
                            if (!m.received) pending.add(message(m, host));
                        }
                    }
                    return Json.of("code", 0, "message", "ok", "messages", pending);
                case ActionInfo.ACTION_ID_GET_HIS_MSG: {
                    JsonObject param = req.getAsJsonObject("hisMsgParam");
                    Chat chat = param == null ? null : chats.get(param.get("chatId").getAsLong());
                    if (chat == null || !chat.userId.equals(user)) return error(NO_SUCH_CHAT, "no such chat");
                    List<Object> history = new ArrayList<>();
                    for (Msg m : chat.msgs) history.add(message(m, host));
                    if (param.has("order") && param.get("order").getAsInt() != 1) java.util.Collections.reverse(history);
                    return Json.of("code", 0, "message", "ok", "messages", history);
                }
                case ActionInfo.ACTION_ID_CHAT_LIST: {
                    JsonObject param = req.getAsJsonObject("reqParam");
                    String of = param != null && param.has("userId") ? str(param, "userId") : user;
                    List<Object> list = new ArrayList<>();
                    int pendingChats = 0, unread = 0;
                    for (Chat chat : chats.values()) {
                        if (!chat.userId.equals(of)) continue;
                        Msg last = chat.msgs.get(chat.msgs.size() - 1);
                        if (!last.fromDoctor) pendingChats++;
                        unread += chat.unread();
                        list.add(Json.of("chatId", chat.id, "chatTotalMsg", chat.msgs.size(), "chatUnread", chat.unread(),
                                "chatLastMsg", message(last, host), "chatLastTime", last.time));
                    }
                    return Json.of("code", 0, "message", "ok", "chatSummary", Json.of("totalCnt", list.size(),
                            "pendingCnt", pendingChats, "unreadCnt", unread), "chatStatusList", list);
                }
                case ActionInfo.ACTION_ID_RECEIPT_MSG: {
                    JsonElement ids = req.get("recvMsgList");
                    for (int i = 0; ids != null && i < ids.getAsJsonArray().size(); i++) {
                        String id = ids.getAsJsonArray().get(i).getAsString();
                        for (Chat chat : chats.values()) {
                            for (Msg m : chat.userId.equals(user) ? chat.msgs : new ArrayList<Msg>()) {
                                if (m.msgId.equals(id)) m.received = true;
                            }
                        }
                    }
                    return Json.of("code", 0, "message", "ok", "messages", new ArrayList<>());
                }
                default:
                    return error(UNKNOWN_ACTION, "unknown action " + actionId);
            }
        }
    }

    /** 207: stores the user's message in their chat; an attachment must arrive whole (its md5). */
    private static Object send(String user, JsonObject info) {
        Chat chat = info == null || !info.has("chatId") ? null : chats.get(info.get("chatId").getAsLong());
        if (chat == null || !chat.userId.equals(user)) return error(NO_SUCH_CHAT, "no such chat");
        JsonObject attach = info.has("attachInfo") ? info.getAsJsonObject("attachInfo") : null;
        byte[] data = null;
        if (attach != null && attach.has("attachment")) {
            String base64 = attach.get("attachment").getAsString();
            if (!attach.has("md5") || !md5(base64).equals(attach.get("md5").getAsString())) {
                return error(BAD_ATTACHMENT, "attachment damaged");
            }
            data = Base64.getMimeDecoder().decode(base64);
            attach = attach.deepCopy();
            attach.remove("attachment");
            attach.addProperty("url", "/hichat/attach/" + str(info, "msgId"));
        } else if (info.has("attachmentMark") && info.get("attachmentMark").getAsBoolean()) {
            return error(BAD_ATTACHMENT, "attachment missing");
        } else if (str(info, "body").isEmpty()) {
            return error(EMPTY_MESSAGE, "empty message");
        }
        for (Msg m : chat.msgs) {
            if (m.msgId.equals(str(info, "msgId"))) return error(0, "ok");
        }
        chat.msgs.add(new Msg(str(info, "msgId"), chat.id, user, chat.doctor.id, info.has("subject") ? str(info, "subject") : null,
                str(info, "body"), info.has("time") ? info.get("time").getAsLong() : now(), false,
                data == null ? null : attach, data));
        return error(0, "ok");
    }

    /**
     * A message as MessageInfo reads it, its attachment's url on this server; unread 1 while the user's app has not
     * acknowledged it.
     */
    private static Map<String, Object> message(Msg m, String host) {
        Map<String, Object> out = Json.of("msgId", m.msgId, "chatId", m.chatId, "from", m.from, "to", m.to,
                "body", m.body, "type", 0, "unread", m.received ? 0 : 1, "time", m.time,
                "attachmentMark", m.attachInfo != null);
        if (m.subject != null) out.put("subject", m.subject);
        if (m.attachInfo != null) {
            JsonObject a = m.attachInfo.deepCopy();
            a.addProperty("url", "http://" + host + a.get("url").getAsString());
            a.addProperty("attachment", Base64.getEncoder().encodeToString(m.attachment));
            out.put("attachInfo", a);
        }
        return out;
    }

    /** The user's visible chats, as the main API lists them (newest first). */
    private static List<Map<String, Object>> chatItems(String userId) {
        List<Map<String, Object>> items = new ArrayList<>();
        synchronized (lock) {
            for (Chat chat : chats.values()) {
                if (!chat.userId.equals(userId) || chat.hidden) continue;
                Msg last = chat.msgs.get(chat.msgs.size() - 1);
                String lastText = last.attachInfo == null ? last.body
                        : new String[]{"", "[图片]", "[语音]", "[视频]"}[last.attachInfo.get("type").getAsInt()];
                items.add(0, Json.of("type", "med", "typeid", "" + chat.question.type, "typechildid",
                        "" + chat.question.typechild, "chatid", chat.id, "questionid", parseInt(chat.question.id),
                        "lastmsg", lastText, "lasttime", last.time, "hname", chat.doctor.hname,
                        "doctorinfo", Json.of("id", chat.doctor.id, "name", chat.doctor.name),
                        "chatcomment", chat.rating > 0 ? Json.of("marknum", chat.rating, "summary", chat.ratingSummary) : null,
                        "doctorid", parseInt(chat.doctor.id), "totalnum", chat.msgs.size(), "unreadnum", chat.unread(),
                        "chattype", "0"));
            }
        }
        return items;
    }

    private static Doctor doctorOfHospital(String hid) {
        for (Doctor d : doctors.values()) {
            if (d.hid.equals(hid)) return d;
        }
        return null;
    }

    private static Map<String, Object> error(int code, String message) {
        return Json.of("code", code, "message", message);
    }

    private static String device(JsonObject req) {
        JsonObject system = req.getAsJsonObject("systemInfo");
        return system != null && system.has("imei") ? str(system, "imei") : "";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static List<Object> list(Object item) {
        List<Object> l = new ArrayList<>();
        l.add(item);
        return l;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String s) {
        try {
            return MainApi.md5(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
