/*
 * Completion callback contract: complete gets sender, result and one of these codes; failures are
 * negative, successes zero or positive.
 */
package com.valradex.hichat.business;

public interface Pipe {

    final int PARSE_FAIL = -1;
    final int NET_FAIL = -2;
    final int NET_TIMEOUT = -3;
    final int SERVER_ERROR = -4;
    final int NET_SUCCESS = 0;
    final int LOCAL_SUCCESS = 1;
    final int MEMORY_SUCCESS = 2;

    void complete(Object sender,Object obj,int err);

}
