/*
 * Response body returning a HiChatServerInfo object; it shares its name with the
 * business.bo.LoginChat that BroadcastService calls, so imports must name the right package.
 */
package com.valradex.hichat.model.response;

import com.valradex.hichat.model.HiChatServerInfo;

public class LoginChat extends Base {

    private HiChatServerInfo hiChatServerInfo;

    public HiChatServerInfo getHiChatServerInfo() {
        return hiChatServerInfo;
    }

    public void setHiChatServerInfo(HiChatServerInfo hiChatServerInfo) {
        this.hiChatServerInfo = hiChatServerInfo;
    }
}
