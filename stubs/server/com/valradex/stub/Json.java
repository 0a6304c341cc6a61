/* Part of the servers' replacement (see Replacement): JSON for its answers, through the served Gson. */
package com.valradex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Json {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Json() {
    }

    public static String write(Object o) {
        return GSON.toJson(o);
    }

    public static JsonObject read(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** A map from alternating keys and values, in that order. */
    public static Map<String, Object> of(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
