/*
 * Stand-in for the Baidu speech SDK (com.baidu.speech), which no registry serves. There is no
 * recogniser: "asr.start" reports asr.ready, then asr.partial with a final result when one was fed
 * through feedResult (a hook for tests), then asr.finish (error 0, or 7 "no match" without a
 * result), then asr.exit. The events reach the listeners on the main thread, in that order.
 * Other commands are accepted and report nothing.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    private static String fedResult;

    public static EventManager create(Context context, String name) {
        return new StandInEventManager();
    }

    /** Test hook: the text the next "asr.start" recognises. */
    public static synchronized void feedResult(String text) {
        fedResult = text;
    }

    private static synchronized String takeResult() {
        String text = fedResult;
        fedResult = null;
        return text;
    }

    private static class StandInEventManager implements EventManager {
        private final List<EventListener> listeners = new ArrayList<EventListener>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if (!"asr.start".equals(name)) {
                return;
            }
            String text = takeResult();
            post("asr.ready", null);
            try {
                if (text != null) {
                    JSONObject partial = new JSONObject();
                    partial.put("results_recognition", new JSONArray().put(text));
                    partial.put("result_type", "final_result");
                    partial.put("best_result", text);
                    partial.put("error", 0);
                    post("asr.partial", partial.toString());
                }
                post("asr.finish", new JSONObject().put("error", text != null ? 0 : 7).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            post("asr.exit", null);
        }

        private void post(final String name, final String params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                        listener.onEvent(name, params, null, 0, 0);
                    }
                }
            });
        }
    }
}
