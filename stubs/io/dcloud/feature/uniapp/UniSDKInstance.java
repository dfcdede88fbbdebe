// Stand-in for uni-app's runtime (the plug-in's host): one page instance on a host activity.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UniSDKInstance {
    private final Context context;
    /** Events the page's components fired, oldest first, where the host page reads them. */
    public final List<FiredEvent> firedEvents = new ArrayList<>();

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class FiredEvent {
        public final String type;
        public final Map<String, Object> params;

        public FiredEvent(String type, Map<String, Object> params) {
            this.type = type;
            this.params = params;
        }
    }
}
