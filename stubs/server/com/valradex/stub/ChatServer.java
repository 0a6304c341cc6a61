/* Part of the servers' replacement (see Replacement): the chat SDK's chat server (one URL, JSON bodies, actionInfo.actionId). */
package com.valradex.stub;

public final class ChatServer {

    private ChatServer() {
    }

    static void register(Replacement r) {
    }
}
