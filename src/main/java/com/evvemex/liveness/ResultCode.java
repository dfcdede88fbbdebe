/*
 * Keeps only the numeric code; the hint string is not stored.
 */
package com.evvemex.liveness;

public class ResultCode {
    public int code;

    public ResultCode(int result, String liveness_detect_error_hint) {
        this.code = result;
    }
}
