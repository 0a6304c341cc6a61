/* Part of the servers' replacement (see Replacement): the hospitals' web chat services (SWT, KST, WebSugar) and the app's relay server. */
package com.valradex.stub;

public final class WebChatServers {

    private WebChatServers() {
    }

    static void register(Replacement r) {
    }
}
