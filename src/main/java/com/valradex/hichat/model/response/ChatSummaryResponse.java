/*
 * Response body holding only the aggregate ChatSummary counts, without the per-chat list that the
 * response ChatList also carries.
 */
package com.valradex.hichat.model.response;

import com.valradex.hichat.model.ChatSummary;

public class ChatSummaryResponse extends Base{
    
    private ChatSummary chatSummary;

    public ChatSummary getChatSummary() {
        return chatSummary;
    }

    public void setChatSummary(ChatSummary chatSummary) {
        this.chatSummary = chatSummary;
    }
}
