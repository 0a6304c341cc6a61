/* Part of the servers' replacement (see Replacement): the main API's department, question, health and home page endpoints. */
package com.valradex.stub;

public final class QuestionApi {

    private QuestionApi() {
    }

    static void register(Replacement r) {
    }
}
