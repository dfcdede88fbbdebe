// Stand-in for UnionPay's payment control: it only opens the payment screen's intent (tn, mode)
// from the host activity; no UnionPay app is here to pay, so the host's onActivityResult gets no
// "success" from it.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final int REQUEST_CODE = 10;

    public static void startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(ACTION_PAY).putExtra("tn", orderInfo).putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }
}
