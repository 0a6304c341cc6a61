/*
 * Part of the servers' replacement (see Replacement): the push engine's statistics server (form posts of
 * HpnsHttpPostThread, answered "OK" as HpnsPostRspReceiver reads it) and the main API's push-token, crash-report and
 * new-reply endpoints, with in-memory state.
 */
package com.valradex.stub;

import com.valradex.Data.MedUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PushApi {

    /** One answered question: what the doctor's side stored. */
    public static final class Reply {
        public final long chatid;
        public final int userid;
        public final String qid;
        public final String question;
        public final long qtime;
        public final String answer;
        public final long atime;

        Reply(long chatid, int userid, String question, long qtime, String answer, long atime) {
            this.chatid = chatid;
            this.userid = userid;
            this.qid = "q" + chatid;
            this.question = question;
            this.qtime = qtime;
            this.answer = answer;
            this.atime = atime;
        }
    }

    /** Push tokens posted by SendPNToken: the fields sent, by token. */
    public static final Map<String, Map<String, String>> pnTokens = new ConcurrentHashMap<>();
    /** Push token bound to each user id (BindPnTokenUserId). */
    public static final Map<String, String> boundTokens = new ConcurrentHashMap<>();
    /** Crash reports (CrashBean), oldest first. */
    public static final List<Map<String, String>> crashes = Collections.synchronizedList(new ArrayList<>());
    /** The push engine's daily statistics and net-error posts, oldest first. */
    public static final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> netErrors = Collections.synchronizedList(new ArrayList<>());
    private static final Map<Long, Reply> replies = new ConcurrentHashMap<>();
    private static final AtomicLong lastAnswer = new AtomicLong();

    private PushApi() {
    }

    /** A doctor answers a user's question in a chat (as the doctor's client would); times in seconds, each later. */
    public static Reply answer(int userid, long chatid, String question, String answer) {
        long now = lastAnswer.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() / 1000));
        Reply reply = new Reply(chatid, userid, question, now - 60, answer, now);
        replies.put(chatid, reply);
        return reply;
    }

    static void register(Replacement r) {
        r.route("/collection/index.php", call -> {
            statistics.add(new ConcurrentHashMap<>(call.params));
            return "OK";
        });
        r.route("/collection/net_error.php", call -> {
            if (call.param("publicInfo").isEmpty() || !call.param("netErrorType").matches("\\{\"errorType\":[1-9]\\d*}")) {
                return "ERROR";
            }
            netErrors.add(new ConcurrentHashMap<>(call.params));
            return "OK";
        });
        r.route(MedUrl.REQUEST_POST_TOKEN.substring(MedUrl.URL_NAMESPACE.length()), call -> {
            if (call.param("hexin_pn_token").isEmpty()) {
                return Json.of("result", false, "msg", "no token");
            }
            pnTokens.put(call.param("hexin_pn_token"), new ConcurrentHashMap<>(call.params));
            return Json.of("result", true, "msg", "ok");
        });
        r.route(MainApi.api(MedUrl.REQUEST_BIND_USERID_PNTOKEN), call -> {
            if (call.param("token").isEmpty() || call.param("userid").isEmpty()) {
                return Json.of("result", false, "msg", "no token");
            }
            boundTokens.put(call.param("userid"), call.param("token"));
            return Json.of("result", true, "msg", "ok");
        });
        r.route(MainApi.api(MedUrl.REQUEST_CRASH), call -> {
            crashes.add(new ConcurrentHashMap<>(call.params));
            return Json.of("result", true, "msg", "ok");
        });
        r.route(MainApi.api(MedUrl.REQUEST_GET_CHAT_QUESTION), call -> {
            Reply reply = replies.get(parseLong(call.param("chatid")));
            return reply == null ? Json.of("result", false, "msg", "no reply") : Json.of("result", true, "msg", msg(reply));
        });
        r.route(MainApi.api(MedUrl.REQUEST_GET_CHAT_QUESTION_BY_USERID), call -> {
            Reply newest = null;
            for (Reply reply : replies.values()) {
                if (String.valueOf(reply.userid).equals(call.param("userid"))
                        && (newest == null || reply.atime > newest.atime)) {
                    newest = reply;
                }
            }
            return newest == null ? Json.of("result", false, "msg", "no reply") : Json.of("result", true, "msg", msg(newest));
        });
        r.route(MainApi.api(MedUrl.REQUEST_QUESTION_INFO_HISTORY), call -> {
            List<Object> data = new ArrayList<>();
            for (Reply reply : replies.values()) {
                if (String.valueOf(reply.userid).equals(call.param("userid"))) {
                    data.add(Json.of("chatid", String.valueOf(reply.chatid), "question", reply.question,
                            "questiontime", String.valueOf(reply.qtime), "answer", reply.answer,
                            "answertime", String.valueOf(reply.atime)));
                }
            }
            return Json.of("result", true, "data", data);
        });
    }

    private static Map<String, Object> msg(Reply reply) {
        return Json.of("chatid", reply.chatid, "question", reply.question, "qtime", reply.qtime, "answer", reply.answer,
                "atime", reply.atime, "qid", reply.qid);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
