/* Part of the servers' replacement (see Replacement): the order endpoints and the WeChat pay server (a plain stand-in: unpaid unless a test's own call sets it). */
package com.valradex.stub;

public final class OrderApi {

    private OrderApi() {
    }

    static void register(Replacement r) {
    }
}
