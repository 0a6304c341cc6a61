/*
 * Part of the servers' replacement (see Replacement): the app's main API (form POSTs to /h5_new/server/app.php?type=...,
 * answered in the shapes the app's parsing reads), with in-memory state.
 */
package com.valradex.stub;

import com.valradex.Data.MedUrl;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MainApi {

    /** Activated devices: activate id to the fields sent. */
    public static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1000);

    private MainApi() {
    }

    static String api(String request) {
        return MedUrl.URL_POST + request;
    }

    static void register(Replacement r) {
        r.route(api(MedUrl.REQUEST_JIHUO), call -> {
            String expected = md5("3.23.1106.1-" + call.param("time") + "-" + call.param("source"));
            if (!expected.equals(call.param("md5"))) {
                return Json.of("result", false, "msg", "bad signature");
            }
            String id = "D" + nextId.incrementAndGet();
            devices.put(id, new ConcurrentHashMap<>(call.params));
            return Json.of("result", true, "msg", id, "mallvisiable", 1);
        });
        r.route("/api/valradex/device_activie", call -> {
            Map<String, String> device = devices.get(call.param("device_id"));
            if (device == null) {
                return Json.of("code", 0, "msg", "unknown device");
            }
            device.put("ouId", call.param("ouId"));
            device.put("platform", call.param("platform"));
            return Json.of("code", 1);
        });
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
