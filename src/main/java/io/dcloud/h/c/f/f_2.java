package io.dcloud.h.c.f;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.sdk.core.api.AdLoader;
import io.dcloud.sdk.core.api.SplashAd;
import io.dcloud.sdk.core.entry.DCloudAdSlot;
import io.dcloud.sdk.core.entry.SplashConfig;
import io.dcloud.sdk.core.util.MainHandlerUtil;
import io.dcloud.sdk.core.v2.splash.DCSplashAdListener;
import io.dcloud.sdk.core.v2.splash.DCSplashAdLoadListener;

import org.json.JSONObject;

/**
 * Holds the most recently loaded splash ad and forwards its events to the splash ad listener; an
 * ad can only be shown after a successful load.
 */
public class f_2 extends a_2 {
    private SplashAd splashAd;
    private DCSplashAdListener splashAdListener;

    public f_2(Activity activity) {
        super(activity);
    }

    private void show(SplashAd ad, ViewGroup viewGroup) {
        ad.showIn(viewGroup);
    }

    /**
     * False before any load, while a new load is running (splashAd is cleared first) and after a
     * failed one.
     */
    public boolean isValid() {
        if (splashAd != null) {
            return splashAd.isValid();
        }
        return false;
    }

    public void setSplashAdListener(DCSplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    public void showIn(ViewGroup viewGroup) {
        if (splashAd == null)
            return;
        // The forwarder reads splashAdListener when each event fires, so a listener set after
        // showIn still gets later events.
        splashAd.setSplashAdInteractionListener(new AdLoader.SplashAdInteractionListener() {
            @Override
            public void onClick() {
                if (splashAdListener != null)
                    splashAdListener.onClick();
            }

            @Override
            public void onClose() {
                if (splashAdListener != null)
                    splashAdListener.onClose();
            }

            @Override
            public void onShow() {
                if (splashAdListener != null)
                    splashAdListener.onShow();
            }

            @Override
            public void onShowError(int code, String error) {
                if (splashAdListener != null)
                    splashAdListener.onShowError(code, error);
            }

            @Override
            public void onSkip() {
                if (splashAdListener != null)
                    splashAdListener.onSkip();
            }

            @Override
            public void onVideoPlayEnd() {
                if (splashAdListener != null)
                    splashAdListener.onVideoPlayEnd();
            }
        });
        // Attaching is posted to the main thread, so showIn may be called from any thread; the ad
        // is not in the view yet when showIn returns. The ad is taken now, since a new load may
        // clear splashAd before the post runs.
        SplashAd ad = splashAd;
        MainHandlerUtil.getMainHandler().post(() -> show(ad, viewGroup));
    }

    public void a(SplashConfig splashConfig, final DCSplashAdLoadListener loadListener){
        // When super.load refuses, nothing here calls loadListener, and the previous ad is kept.
        if (!super.load(new DCloudAdSlot.Builder().build(), loadListener)) {
            return;
        }
        // Dropping the old ad first keeps isValid false until this load succeeds.
        splashAd = null;
        getAdLoader().loadSplashAd(getContext(), splashConfig, new AdLoader.SplashAdLoadListener() {
            @Override
            public void onError(int code, String error) {
                // The loading flag is cleared on both error and success; pushAd and redBag leave
                // it unchanged.
                setLoading(false);
                if (loadListener != null)
                    loadListener.onError(code, error);
            }

            @Override
            public void onSplashAdLoad(SplashAd ad) {
                // The ad is stored before the listener is told, so onSplashAdLoad may call isValid
                // or showIn at once.
                splashAd = ad;
                setLoading(false);
                if (loadListener != null)
                    loadListener.onSplashAdLoad();
            }

            @Override
            public void pushAd(JSONObject jsonObject) {
                if (loadListener != null)
                    loadListener.pushAd(jsonObject);
            }

            @Override
            public void redBag(View view, FrameLayout.LayoutParams layoutParams) {
                if (loadListener != null)
                    loadListener.redBag(view, layoutParams);
            }
        });
    }
}
