/* Part of the servers' replacement (see Replacement): the push engine's statistics server and the main API's push-token and crash endpoints. */
package com.valradex.stub;

public final class PushApi {

    private PushApi() {
    }

    static void register(Replacement r) {
    }
}
