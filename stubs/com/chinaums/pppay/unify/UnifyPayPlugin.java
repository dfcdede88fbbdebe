// Stand-in for the UnifyPay payment service: there is no payment app here, so every request and
// every WeChat response is answered unpaid, later on the main looper, as a payment app that
// returns would. It never answers success.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class UnifyPayPlugin {
    /** The only result code this stand-in gives: the order was not paid. */
    public static final String CODE_NOT_PAID = "1000";
    /** The WeChat app id the plug-in is registered under; the stand-in has none of its own. */
    private static final String WX_APP_ID = "wx_unifypay_stand_in";

    private static UnifyPayPlugin instance;
    private UnifyPayListener listener;

    public interface WXListener {
        void onResponse(Context context, BaseResp resp);
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public String getAppId() {
        return WX_APP_ID;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        answerNotPaid("payChannel=" + request.payChannel + ", payData=" + request.payData);
    }

    public WXListener getWXListener() {
        return (context, resp) -> answerNotPaid("payChannel=05, WeChat errCode=" + resp.errCode);
    }

    private void answerNotPaid(String info) {
        UnifyPayListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onResult(CODE_NOT_PAID, "未支付 " + info));
        }
    }
}
