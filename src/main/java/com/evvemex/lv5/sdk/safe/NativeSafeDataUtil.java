/*
 * Reports whether native safe data may be used: both the static enabled switch and the
 * safeDataEnabled flag of the client config loaded for the SDK's context must be true, while
 * decoding itself is done by a native method.
 */
package com.evvemex.lv5.sdk.safe;

import com.evvemex.liveness.AppGlobals;
import com.evvemex.liveness.ClientConfig;
import com.evvemex.liveness.PreferenceUtils;

public class NativeSafeDataUtil {
    public static boolean enabled;

    public static boolean isSafeDataReady(){
        ClientConfig clientConfig = PreferenceUtils.getConfig(AppGlobals.Holder.INSTANCE.context);
        return enabled && clientConfig.safeDataEnabled;
    }

    public static native SafeConfigBean decodeNative(String cipherData,String key,boolean isSilent);

}
