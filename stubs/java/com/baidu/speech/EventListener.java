/*
 * Stand-in for the Baidu speech SDK (com.baidu.speech), which no registry serves: receives the
 * recogniser's events (asr.ready, asr.partial, asr.finish, ...).
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
