/*
 * Response body whose only added field is a long system time, which reads 0 until it is set.
 */
package com.valradex.hichat.model.response;

public class GetSysTime extends  Base{

    private long systemTime;

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }
}
