/* Part of the servers' replacement (see Replacement): the main API's account endpoints (login, register, user info, feedback, update check) and the WeChat sign-in server. */
package com.valradex.stub;

public final class AccountApi {

    private AccountApi() {
    }

    static void register(Replacement r) {
    }
}
