/*
 * Shared base for the managers, giving fixed build-info and version strings and three int codes
 * for vertical detection: keep, front and disable.
 */
package com.evvemex.lv5.sdk.manager;

public abstract class FaceLiveUnifyManager {
    public static final int DETECT_VERITICAL_KEEP = 1;
    public static final int DETECT_VERITICAL_FRONT = 2;
    public static final int DETECT_VERITICAL_DISABLE = 3;

    public String getBuildInfo() {
        return "2fd5d7123ad00c5037d728f969e003aaaa2d7c23,381,20251118140729";
    }

    public String getVersion() {
        return "FaceLiveStill 5.8.12A";
    }
}
