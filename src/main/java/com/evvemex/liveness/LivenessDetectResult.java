/*
 * Serializable holder for the state of one liveness check, with public fields that other code
 * fills in.
 */
package com.evvemex.liveness;

import java.io.Serializable;

public class LivenessDetectResult implements Serializable {
    public int actionFailType;
    public int currentActionIndex;
    /**
     * Starts at -1, unlike the other int fields, which default to 0.
     */
    public int currentStep = -1;
    public int detectResult;
    public float progress;
    public int qualityResult;
    public boolean ready;
    public int selectedAction;
    public String sessionId;
    public String token;

    /**
     * Prints actionTimeout, actionCount and detectTime as fixed zeros, and leaves out ready,
     * sessionId and token.
     */
    public String toString() {
        return "LivenessDetectResult{currentSetp=" + this.currentStep + ", qualityResult=" + this.qualityResult + ", currentActionIndex=" + this.currentActionIndex + ", seletedAction=" + this.selectedAction + ", actionTimeout=0" + ", actionCount=0" + ", detectTime=0" + ", detectResult=" + this.detectResult + ", actionFailType=" + this.actionFailType + ", progress=" + this.progress + '}';
    }
}
