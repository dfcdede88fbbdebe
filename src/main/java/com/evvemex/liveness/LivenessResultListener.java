/*
 * Empty marker interface with no methods, so implementing it requires nothing.
 */
package com.evvemex.liveness;

public interface LivenessResultListener {
}
