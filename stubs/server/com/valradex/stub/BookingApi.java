/* Part of the servers' replacement (see Replacement): the main API's booking and favourites endpoints. */
package com.valradex.stub;

public final class BookingApi {

    private BookingApi() {
    }

    static void register(Replacement r) {
    }
}
