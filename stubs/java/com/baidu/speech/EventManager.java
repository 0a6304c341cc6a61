/*
 * Stand-in for the Baidu speech SDK (com.baidu.speech), which no registry serves: the command
 * side of a recogniser (asr.start, asr.stop, asr.cancel, asr.kws.load, asr.kws.unload).
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
