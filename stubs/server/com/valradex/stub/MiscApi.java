/* Part of the servers' replacement (see Replacement): the main API's remaining endpoints (mock location, statistics, unsold ads). */
package com.valradex.stub;

public final class MiscApi {

    private MiscApi() {
    }

    static void register(Replacement r) {
    }
}
