// Stand-in for the UnifyPay SDK: receives a payment's outcome.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
