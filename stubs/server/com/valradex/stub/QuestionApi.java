/* Part of the servers' replacement (see Replacement): the main API's department, question, health and home page endpoints. */
package com.valradex.stub;

import com.valradex.Data.MedUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class QuestionApi {

    /** Departments: id, name, then each child's id and name (the app ships the same set as depart.json). */
    static final Object[][] DEPARTS = {
            {1, "男科", 101, "前列腺炎", 102, "男性不育"},
            {2, "妇科", 201, "月经不调", 202, "妇科炎症"},
            {3, "皮肤科", 301, "痤疮", 302, "湿疹"},
            {13, "口腔科", 1301, "牙齿矫正", 1302, "种植牙"},
    };
    /** Doctors: id, name, title, hospital id, hospital, office id, office, rating. */
    static final Object[][] DOCTORS = {
            {11, "王立明", "主任医师", 501, "市第一人民医院", 601, "泌尿外科", 9},
            {12, "陈静", "副主任医师", 502, "市妇幼保健院", 602, "妇科", 8},
            {13, "李华", "主治医师", 503, "市皮肤病医院", 603, "皮肤科", 7},
    };
    /** Place names of the address (province, city) to their area codes. */
    static final Map<String, String> AREAS = new LinkedHashMap<>();
    /** Department id to the kinds of page it offers ("package", "hospital", "doctor"). */
    static final Map<String, Set<String>> offers = new ConcurrentHashMap<>();
    static final List<Question> questions = new CopyOnWriteArrayList<>();
    static final List<Map<String, Object>> news = new CopyOnWriteArrayList<>();
    /** Ads: department, area code of the province ("" = all), ad type, pic, jump_link_url, pic_detail (or null). */
    public static final List<String[]> ads = new CopyOnWriteArrayList<>();
    /** Custom home pages by app id. */
    public static final Map<String, String> homePages = new ConcurrentHashMap<>();
    /** The published local H5 zip and its Last-Modified date; null when none is published. */
    public static volatile byte[] h5Zip;
    public static volatile String h5Modified;

    static final int PAGE = 20;
    static final int NEWS_PAGE = 5;
    private static final AtomicLong nextReply = new AtomicLong(9000);

    /** A question with the doctor's reply and the talk that followed it (user and doctor taking turns). */
    static final class Question {
        final int type;
        final int child;
        final int userid;
        final String title;
        final long dateadd;
        final long replyId = nextReply.incrementAndGet();
        final Object[] doctor;
        final String reply;
        final List<String> followUps;

        Question(int type, int child, int userid, String title, long dateadd, Object[] doctor, String reply, List<String> followUps) {
            this.type = type;
            this.child = child;
            this.userid = userid;
            this.title = title;
            this.dateadd = dateadd;
            this.doctor = doctor;
            this.reply = reply;
            this.followUps = followUps;
        }
    }

    static {
        AREAS.put("广东", "440000");
        AREAS.put("深圳", "440300");
        AREAS.put("广州", "440100");
        AREAS.put("北京", "110000");
        offers.put("1", new HashSet<>(Arrays.asList("package", "hospital", "doctor")));
        offers.put("2", new HashSet<>(Collections.singletonList("hospital")));
        long day = 86400;
        ask(1, 101, 3001, "尿频尿急，是前列腺炎吗？", 1700000000L, 11, "建议做前列腺液检查后对症治疗。", "需要空腹吗？", "不需要。");
        ask(1, 102, 3002, "精子活力低怎么办？", 1700000000L - day, 11, "戒烟酒，三个月后复查精液常规。");
        ask(2, 201, 3003, "月经推迟十天正常吗？", 1700000000L - 2 * day, 12, "先排除怀孕，再查激素六项。");
        ask(3, 301, 3004, "脸上反复长痘怎么办？", 1700000000L - 3 * day, 13, "避免熬夜，外用维A酸类药物。", "会留疤吗？", "及时治疗一般不会留疤。");
        String[][] articles = {
                {"春季过敏高发，如何预防", "<p>花粉季外出戴<b>口罩</b>，回家及时清洗。</p>"},
                {"久坐办公族的腰椎保护", "<p>每小时起身活动<b>五分钟</b>。</p>"},
                {"儿童近视的早期信号", "<p>眯眼、歪头看东西要及时<b>就医</b>。</p>"},
                {"高血压患者的饮食建议", "<p>少盐少油，每日食盐不超过<b>5克</b>。</p>"},
                {"睡眠不足对身体的影响", "<p>长期熬夜会降低<b>免疫力</b>。</p>"},
                {"夏季腹泻怎么办", "<p>注意补液，防止<b>脱水</b>。</p>"},
        };
        for (int i = 0; i < articles.length; i++) {
            news.add(Json.of("type", 0, "title", articles[i][0], "summary", articles[i][1], "img", "",
                    "url", MedUrl.URL_NAMESPACE + "/h5_new/article.html?type=appnewsdetail&id=" + (i + 1)));
            if (i == 1) {
                news.add(Json.of("type", 1, "title", "体检套餐限时优惠", "summary", "", "img", "",
                        "url", MedUrl.URL_NAMESPACE + "/h5_new/ads.html?id=1"));
            }
        }
    }

    private QuestionApi() {
    }

    /** Stores a question of department type/child, answered by doctor doctorId. */
    public static void ask(int type, int child, int userid, String title, long dateadd, int doctorId, String reply,
                           String... followUps) {
        Object[] doctor = null;
        for (Object[] d : DOCTORS) {
            if ((Integer) d[0] == doctorId) doctor = d;
        }
        questions.add(new Question(type, child, userid, title, dateadd, doctor, reply, Arrays.asList(followUps)));
    }

    static void register(Replacement r) {
        r.route(MainApi.api(MedUrl.REQUEST_GET_ALL_QTYPE_BY_APPID), call -> offices());
        r.route(MainApi.api(MedUrl.REQUEST_QUESTIONLIST), call -> {
            String type = call.param("type");
            String child = call.param("typechild");
            String lasttime = call.param("lasttime");
            long before = "0".equals(lasttime) || lasttime.isEmpty() ? Long.MAX_VALUE
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lasttime).getTime() / 1000;
            List<Question> found = new ArrayList<>();
            for (Question q : questions) {
                if (String.valueOf(q.type).equals(type) && ("0".equals(child) || String.valueOf(q.child).equals(child))
                        && q.dateadd < before) {
                    found.add(q);
                }
            }
            found.sort((a, b) -> Long.compare(b.dateadd, a.dateadd));
            List<Object> msg = new ArrayList<>();
            for (Question q : found.subList(0, Math.min(PAGE, found.size()))) {
                Object[] d = q.doctor;
                msg.add(Json.of("userid", q.userid, "title", q.title, "dateadd", q.dateadd, "replys", Collections.singletonList(
                        Json.of("id", q.replyId, "did", d[0], "dname", d[1], "dtitle", d[2], "hname", d[4], "reply", q.reply,
                                "dpic", "d" + d[0]))));
            }
            return Json.of("result", true, "msg", msg);
        });
        r.route(MainApi.api(MedUrl.REQUEST_INITCHATLIST), call -> {
            for (Question q : questions) {
                if (String.valueOf(q.replyId).equals(call.param("sourceid"))) return chat(q);
            }
            return Json.of("result", false, "msg", "no such reply");
        });
        r.route(MainApi.api(MedUrl.REQUEST_GETCITYID_BYGPSANDIP), call -> {
            String[] fields = call.param("addrdetail").split(",");
            String province = fields.length > 6 ? area(fields[6]) : null;
            String city = fields.length > 6 ? area(fields[5]) : null;
            if (province == null || city == null) {
                return Json.of("result", false, "msg", "unknown place");
            }
            return Json.of("result", true, "data", Json.of("cityid", province, "city2id", city));
        });
        r.route(MainApi.api("type=qlistads"), call -> {
            String adtype = call.param("adtype").isEmpty() ? "0" : call.param("adtype");
            for (int i = ads.size() - 1; i >= 0; i--) {
                String[] ad = ads.get(i);
                if (ad[0].equals(call.param("depart_id")) && (ad[1].isEmpty() || ad[1].equals(call.param("city1")))
                        && ad[2].equals(adtype)) {
                    Map<String, Object> data = Json.of("pic", ad[3], "jump_link_url", ad[4]);
                    if (ad[5] != null) data.put("pic_detail", ad[5]);
                    return Json.of("res", 0, "data", data);
                }
            }
            return Json.of("res", 1, "msg", "no ad");
        });
        r.route("/wxorder/product/show", call -> {
            Set<String> kinds = offers.getOrDefault(call.param("departType"), Collections.<String>emptySet());
            Map<String, Object> msg = Json.of();
            for (String kind : new String[]{"package", "hospital", "doctor"}) {
                msg.put(kind, kinds.contains(kind) ? "1" : "0");
            }
            return Json.of("err", 0, "msg", msg);
        });
        r.route(MainApi.api("type=newslist"), call -> {
            // All news are of every department; "limit" is the number of rows the app already shows.
            int from = Math.min(Integer.parseInt(call.param("limit")), news.size());
            return Json.of("news_list", news.subList(from, Math.min(from + NEWS_PAGE, news.size())));
        });
        r.route(MainApi.api("type=indexhtml"), call -> {
            String page = homePages.get(call.param("appid"));
            return page == null ? Json.of("res", 0) : Json.of("res", 1, "html", page);
        });
        r.route("/h5_new/local_h5.zip", call -> {
            if (h5Zip == null) return null;
            call.replyHeaders.put("Last-Modified", h5Modified);
            call.replyHeaders.put("Content-Type", "application/zip");
            return h5Zip;
        });
    }

    static Map<String, Object> offices() {
        List<Object> msg = new ArrayList<>();
        for (Object[] d : DEPARTS) {
            List<Object> childs = new ArrayList<>();
            for (int i = 2; i < d.length; i += 2) childs.add(Json.of("id", d[i], "name", d[i + 1]));
            msg.add(Json.of("id", d[0], "name", d[1], "childs", childs));
        }
        return Json.of("result", true, "lastactivetime", 0, "msg", msg);
    }

    static Map<String, Object> chat(Question q) {
        Object[] d = q.doctor;
        String user = String.valueOf(q.userid);
        String doctor = String.valueOf(d[0]);
        List<Object> history = new ArrayList<>();
        for (int i = 0; i < q.followUps.size(); i++) {
            boolean fromUser = i % 2 == 0;
            history.add(Json.of("chat_id", String.valueOf(q.replyId), "from", fromUser ? user : doctor, "to", fromUser ? doctor : user,
                    "time", String.valueOf(q.dateadd + 60 * (i + 2)), "data", Json.write(Json.of("text", q.followUps.get(i), "image", ""))));
        }
        return Json.of("result", true, "msg", Json.of("chatid", q.replyId,
                "info", Arrays.asList(Json.of("from", user, "to", doctor, "time", q.dateadd, "data", q.title),
                        Json.of("from", doctor, "to", user, "time", q.dateadd + 60, "data", q.reply)),
                "history", Json.of("msg", history),
                "doctorinfo", Json.of("id", d[0], "name", d[1], "title", d[2], "pic", "d" + d[0], "hid", d[3], "hname", d[4],
                        "oid", d[5], "oname", d[6], "marknum", d[7])));
    }

    private static String area(String name) {
        for (Map.Entry<String, String> e : AREAS.entrySet()) {
            if (name.startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }
}
