/*
 * Response body that pairs the aggregate ChatSummary counts with a per-chat list of ChatStatusInfo
 * entries on top of Base. Both fields stay null until set, so check them before reading counts or
 * iterating the list. It shares its simple name with the request ChatList, so imports must name
 * the right package.
 */
package com.valradex.hichat.model.response;

import com.valradex.hichat.model.ChatStatusInfo;
import com.valradex.hichat.model.ChatSummary;

import java.util.List;

public class ChatList extends Base {
    
    private ChatSummary chatSummary;
    
    private List<ChatStatusInfo> chatStatusList;

    public ChatSummary getChatSummary() {
        return chatSummary;
    }

    public void setChatSummary(ChatSummary chatSummary) {
        this.chatSummary = chatSummary;
    }

    public List<ChatStatusInfo> getChatStatusList() {
        return chatStatusList;
    }

    public void setChatStatusList(List<ChatStatusInfo> chatStatusList) {
        this.chatStatusList = chatStatusList;
    }

    
}
