// Stand-in for uni-app's runtime: base of a native component. The host builds its view with
// getHostView and forwards the host activity's lifecycle; fired events go to the page instance.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniComponent<T extends View> {
    protected UniSDKInstance mUniSDKInstance;
    private T hostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mUniSDKInstance = instance;
    }

    public UniSDKInstance getInstance() {
        return mUniSDKInstance;
    }

    public Context getContext() {
        return mUniSDKInstance.getContext();
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        if (hostView == null) {
            hostView = initComponentHostView(getContext());
        }
        return hostView;
    }

    /**
     * Unlike uni-app, which sends a fired event to the page's JS listeners, this stub only appends
     * it to the instance's firedEvents list.
     */
    public void fireEvent(String type, Map<String, Object> params) {
        mUniSDKInstance.firedEvents.add(new UniSDKInstance.FiredEvent(type, params));
    }

    public void onActivityStart() {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    public boolean onActivityBack() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
