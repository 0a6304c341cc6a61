/*
 * Part of the servers' replacement (see Replacement): the main API's remaining endpoints (mock location, statistics,
 * unsold ads) and the device statistics server's chat_active.
 */
package com.valradex.stub;

import com.valradex.Data.MedUrl;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MiscApi {

    /** The mock locations offered, each with the address in the app's addr_detail form (province last). */
    private static final List<Map<String, Object>> hidenLocs = new ArrayList<>();
    /** Statistics received, oldest first: the fields sent. */
    public static final List<Map<String, String>> statSources = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> visits = Collections.synchronizedList(new ArrayList<>());
    /** Unsold ads by department id (the app sends it as "fingerprint"). */
    private static final Map<String, Map<String, Object>> unsoldAds = new ConcurrentHashMap<>();
    private static final AtomicInteger nextTag = new AtomicInteger(500);
    /** An ad's picture: a 1x1 PNG. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGN44OAAAANkAWE06YPDAAAAAElFTkSuQmCC");

    static {
        hidenLoc(44, 4403, "广东", "深圳", "中国,广东省深圳市南山区科技园,,,南山区,深圳市,广东省");
        hidenLoc(11, 1101, "北京", "北京", "中国,北京市朝阳区望京,,,朝阳区,北京市,北京市");
        hidenLoc(31, 3101, "上海", "上海", "中国,上海市徐汇区漕河泾,,,徐汇区,上海市,上海市");
        addUnsoldAd("1", "体检套餐");
    }

    private MiscApi() {
    }

    private static void hidenLoc(int cityid, int city2id, String cityname, String city2name, String gps) {
        hidenLocs.add(Json.of("cityid", cityid, "city2id", city2id, "cityname", cityname, "city2name", city2name,
                "gps", gps));
    }

    /** Puts an ad (its page and picture are served here) in the department's unsold place; returns its tag id. */
    public static String addUnsoldAd(String department, String title) {
        String tagId = String.valueOf(nextTag.incrementAndGet());
        String base = System.getProperty("valradex.server") + "/h5_new/ads/" + tagId;
        unsoldAds.put(department, Json.of("tagId", tagId, "title", title, "img", base + ".png", "url", base + ".html"));
        return tagId;
    }

    public static void removeUnsoldAd(String department) {
        unsoldAds.remove(department);
    }

    static void register(Replacement r) {
        r.route(MainApi.api(MedUrl.REQUEST_LOADINGHIDENLOC), call -> Json.of("result", true, "data", hidenLocs));
        r.route(MainApi.api(MedUrl.REQUEST_STAT_SOURCE), call -> record(statSources, call));
        r.route(MainApi.api(MedUrl.REQUEST_VALRADEX_VISIT), call -> record(visits, call));
        r.route("/api/valradex/chat_active", call -> {
            Map<String, String> device = MainApi.devices.get(call.param("device_id"));
            if (device == null) {
                return Json.of("code", 0, "msg", "unknown device");
            }
            for (String field : new String[]{"platform", "version_name", "version_code", "ouId"}) {
                device.put("chat_" + field, call.param(field));
            }
            return Json.of("code", 1);
        });
        r.route(MainApi.api("type=unsoldads"), call -> {
            Map<String, Object> ad = unsoldAds.get(call.param("fingerprint"));
            return Json.of("err", 0, "data", ad != null ? ad : Json.of("tagId", null));
        });
        r.route("/h5_new/ads/", call -> {
            String name = call.pathAfter("/h5_new/ads/")[0];
            String tagId = name.substring(0, name.indexOf('.'));
            for (Map<String, Object> ad : unsoldAds.values()) {
                if (tagId.equals(ad.get("tagId"))) {
                    if (name.endsWith(".png")) {
                        call.replyHeaders.put("Content-Type", "image/png");
                        return PICTURE;
                    }
                    return "<html><body><h1>" + ad.get("title") + "</h1></body></html>";
                }
            }
            return null;
        });
    }

    private static Object record(List<Map<String, String>> list, Replacement.Call call) {
        list.add(new ConcurrentHashMap<>(call.params));
        return Json.of("result", true, "msg", String.valueOf(list.size()));
    }
}
