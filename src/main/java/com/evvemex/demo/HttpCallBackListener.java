/*
 * Takes either a success string or a failure code with its message.
 */
package com.evvemex.demo;

public interface HttpCallBackListener {
    void onSuccess(String responsesinfo);
    void onFailure(int errorcode, String message);
}
