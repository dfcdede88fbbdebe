/*
 * Starts payments from a uni-app page through native payment libraries, and reports their results
 * back to the page. testSyncFunc stores the page's order JSON in zhifucanshu, fixes payChannel to
 * "03" and runs GetPrepayIdTask. That task builds a request body for the channel, posts it with
 * httpPost, and passes the appPayRequest it gets back to UnifyPayPlugin or UPPayAssistEx.
 * testAsyncFunc skips the server step: it sends a ready-made data package and keeps the page
 * callback, which onResult invokes when UnifyPayPlugin reports back. The fields zhifucanshu,
 * payChannel, callback and the two paying flags are shared by these paths and by the activity
 * lifecycle hooks.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.cymevex.facelibrary.TestActivity;
import com.unionpay.UPPayAssistEx;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.wxapi.CloudRequest;
import io.dcloud.uniplugin.wxapi.PostonRequest;
import io.dcloud.uniplugin.wxapi.WXRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Registered with UnifyPayPlugin as its listener by testAsyncFunc, so that plugin's results arrive
 * in onResult on this instance.
 */
public class TestModule extends UniModule implements UnifyPayListener{
    /**
     * Channel value that routes a payment to UPPayAssistEx rather than UnifyPayPlugin, both in
     * GetPrepayIdTask and in testAsyncFunc.
     */
    public static final String CHANNEL_YUN_SHAN_FU = "yun_shan_fu";
    /**
     * Request code gotoNativePage passes to startActivityForResult; onActivityResult does not
     * filter on it.
     */
    public static int REQUEST_CODE = 1000;
    String TAG = "TestModule";

    /**
     * Order JSON from testSyncFunc; it holds urlStr plus every body field that the get*Params
     * builders read on the background thread.
     */
    private JSONObject zhifucanshu;
    /**
     * Page callback kept by testAsyncFunc; onResult drops results while it is still null.
     */
    private UniJSCallback callback;

    /**
     * Set on pause only while isAlipaying is true, so a resume can tell that the page left during
     * a payment.
     */
    private boolean ispaying=false;
    /**
     * Set true each time a pay request is handed to a payment library; cleared only by a resume
     * that follows such a pause.
     */
    private boolean isAlipaying =false;
    /**
     * One of "03", "05" or CHANNEL_YUN_SHAN_FU; it picks the body builder in doInBackground and
     * the library call in onPostExecute.
     */
    private String payChannel;



    /**
     * HTTP POST方式请求数据
     *
     * @param url 请求地址
     * @param xml 请求参数，XML格式
     * @return 响应消息
     */
    public static byte[] httpPost(String url, String xml) {
        // A null or empty url returns null before any client is built.
        if (null == url || url.length() == 0) {
            Log.e("SDK_Sample.Util", "httpPost, url is null");
            return null;
        }
        // Built fresh on each call, so calls share no pooled connections.
        HttpClient httpClient = createHttpClient();
        HttpPost httpPost = new HttpPost(url);
        HttpResponse response = null;
        try {
            // An exception from building the body or executing the request is caught below and the
            // method returns null.
            httpPost.setEntity(new StringEntity(xml, "utf-8"));
            httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
            response = httpClient.execute(httpPost);
            // Only status 200 yields bytes; any other status, 2xx included, is logged and falls
            // through to null.
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toByteArray(response.getEntity());
            } else {
                Log.e("SDK_Sample.Util", "httpGet fail, status code = " + response.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            Log.e("SDK_Sample.Util", "httpPost exception, e = " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Each call makes its own connection manager, so its connections close here.
            httpClient.getConnectionManager().shutdown();
        }
        // Reached on a non-200 status or after an exception.
        return null;
    }
    /**
     * Builds an HTTP/1.1 client with UTF-8 content charset, plain sockets on port 80 and the
     * default SSL factory on port 443, all behind a thread-safe connection manager.
     */
    private static HttpClient createHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // If any setup step throws, a default client with the library's own settings is used
            // instead.
            return new DefaultHttpClient();
        }
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground posts the order off the main thread,
     * and onPostExecute dismisses the dialog and starts the payment.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        public GetPrepayIdTask() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Kept in a field so that onPostExecute can dismiss it whatever the outcome.
            dialog = ProgressDialog.show(mUniSDKInstance.getContext(), "提示", "正在获取预支付订单..");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Without zhifucanshu nothing is posted and null is returned, so only the dialog
                // shows and is dismissed. testSyncFunc sets it to its client.
                if (zhifucanshu != null) {
                    // A missing urlStr key gives null here, and httpPost then returns null without
                    // sending.
                    String urlStr = zhifucanshu.getString("urlStr");
                    String data = null;
                    // Only "05" (WeChat), "03" (Alipay) and CHANNEL_YUN_SHAN_FU build a body; any
                    // other channel leaves data null.
                    if ("05".equals(payChannel)) {
                        data = getWeiXinPayParams();
                    } else if ("03".equals(payChannel)) {
                        data = getAliPayParams();
                    } else if (CHANNEL_YUN_SHAN_FU.equals(payChannel)) {
                        data = getCloudQuickPayParams();
                    }
                    Log.e(TAG, "doInBackground, url = " + urlStr);
                    Log.e(TAG, "doInBackground, entity = " + data);

                    // data is null when payChannel matches none of the three channels.
                    byte[] buf = httpPost(urlStr, data);
                    if (buf != null && buf.length != 0) {
                        // Decodes with the platform default charset, which is UTF-8 on Android.
                        String content = new String(buf);
                        Log.d(TAG, "doInBackground, content = " + content);

                        return content;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "doInBackground, Exception = " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            PackageManager pm = mUniSDKInstance.getContext().getPackageManager();
            try {
                pm.getApplicationInfo(mUniSDKInstance.getContext().getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The dialog is closed before the response is checked, so it also closes when no
            // response came back.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (jsonStr != null) {

                Log.i(TAG, "onPostExecute-->" + jsonStr);

                try {
                    org.json.JSONObject json = new org.json.JSONObject(jsonStr);
                    // A response without errCode throws JSONException, which is caught below, so
                    // nothing is paid. The comparison ignores case.
                    if (json.getString("errCode").equalsIgnoreCase("SUCCESS")) {
                        Log.e(TAG, "appPayRequest=" + json.getString("appPayRequest"));
                        // When appPayRequest is JSON null, no pay request is sent and isAlipaying
                        // stays unchanged.
                        if (json.isNull("appPayRequest")) {
                            return;
                        }
                        // Channels "03" and "05" both pass the appPayRequest string to
                        // UnifyPayPlugin unchanged, with only the channel code differing.
                        if (payChannel.equals("03")) {
                            UnifyPayRequest msg = new UnifyPayRequest();
                            msg.payChannel = payChannel;
                            msg.payData = json.getString("appPayRequest");
                            UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).sendPayRequest(msg);
                            isAlipaying=true;
                        } else if (payChannel.equals("05")) {
                            UnifyPayRequest msg = new UnifyPayRequest();
                            msg.payChannel = "05";
                            msg.payData = json.getString("appPayRequest");
                            Log.d("ddebug", "payWX ===> " + msg.payData);
                            UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).sendPayRequest(msg);
                            isAlipaying=true;

                        } else if (payChannel.equals(CHANNEL_YUN_SHAN_FU)) {
                            // appPayRequest is itself a JSON string here. If it cannot be parsed
                            // or lacks "tn", tn keeps this placeholder and startPay is still
                            // called with it.
                            String tn = "空";
                            try {
                                org.json.JSONObject object = new org.json.JSONObject(json.getString("appPayRequest"));
                                tn = object.getString("tn");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Mode "00" is passed as the last argument to startPay, the same value
                            // testAsyncFunc uses.
                            UPPayAssistEx.startPay(mUniSDKInstance.getContext(), null, null, tn, "00");
                            isAlipaying=true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * 接收回调
     *
     * @param resultCode
     * @param resultInfo
     */
    @Override
    public void onResult(String resultCode, String resultInfo) {
        // Wraps the plugin's code and info as resultCode and resultInfo in a fastjson object for
        // the page.
        Log.d(TAG, "onResult resultCode=" + resultCode + ", resultInfo=" + resultInfo);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("resultCode", resultCode);
            result.put("resultInfo", resultInfo);
            callback.invoke(result);
        }
    }



    /**
     * Builds the string to sign. It drops sign, sign_type and any null or empty value, sorts the
     * remaining keys in String order (case-sensitive, so uppercase letters come first), and joins
     * them as key=value with "&". For example, {b=2, a=1, sign=x, c=""} gives "a=1&b=2", and an
     * empty map gives "".
     */
    public static String buildSignString(Map<String, String> map) {
        List<String> keys = new ArrayList<String>(map.size());
        for (String key : map.keySet()) {
            // 除去sign 、sign_type
            if ("sign".equals(key) || "sign_type".equals(key)) {
                continue;
            }
            if(map.get(key)==null||map.get(key).equals("")){
                continue;
            }
            keys.add(key);
        }

        Collections.sort(keys);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = map.get(key);
            // The last pair gets no "&", so the result never ends with a separator.
            if (i == keys.size() - 1) {
                builder.append(key + "=" + value);
            } else {
                builder.append(key + "=" + value + "&");
            }
        }

        return builder.toString();
    }

    /**
     * Builds the body for channel "05". signType, tradeType, msgType and subAppId are fixed here,
     * and the rest are copied from zhifucanshu. fastjson getString yields null for a missing key,
     * so such fields reach WXRequest as null. The sign is taken from the client as given; nothing
     * here computes it. The map is only an intermediate before the fields are copied into
     * WXRequest, whose toString becomes the POST body.
     */
    private String getWeiXinPayParams() {
        Map<String, String> appParams = new HashMap<String,String>();
        appParams.put("tid",zhifucanshu.getString("tid"));
        appParams.put("signType","SHA256");
        appParams.put("msgSrc",zhifucanshu.getString("msgSrc"));
        appParams.put("requestTimestamp",zhifucanshu.getString("requestTimestamp"));
        appParams.put("merOrderId",zhifucanshu.getString("merOrderId"));
        appParams.put("totalAmount",zhifucanshu.getString("totalAmount"));
        appParams.put("mid",zhifucanshu.getString("mid"));
        appParams.put("tradeType","APP");
        appParams.put("instMid",zhifucanshu.getString("instMid"));
        appParams.put("secureTransaction",zhifucanshu.getString("secureTransaction"));
        appParams.put("msgId",zhifucanshu.getString("msgId"));
        appParams.put("notifyUrl",zhifucanshu.getString("notifyUrl"));
        appParams.put("orderDesc",zhifucanshu.getString("orderDesc"));
        appParams.put("subAppId","YOUR_WX_SUB_APP_ID");
        appParams.put("msgType","wx.appPreOrder");
        appParams.put("sign",zhifucanshu.getString("sign"));

        WXRequest reqData = new WXRequest();
        reqData.tid = appParams.get("tid");
        reqData.signType = appParams.get("signType");
        reqData.msgSrc = appParams.get("msgSrc");
        reqData.requestTimestamp = appParams.get("requestTimestamp");
        reqData.merOrderId = appParams.get("merOrderId");
        reqData.totalAmount = appParams.get("totalAmount");
        reqData.mid = appParams.get("mid");
        reqData.msgType = appParams.get("msgType");
        reqData.tradeType = appParams.get("tradeType");
        reqData.instMid =  appParams.get("instMid");
        reqData.msgId =  appParams.get("msgId");
        reqData.sign = appParams.get("sign");
        reqData.secureTransaction = appParams.get("secureTransaction");
        reqData.notifyUrl = appParams.get("notifyUrl");
        reqData.orderDesc = appParams.get("orderDesc");
        reqData.subAppId = appParams.get("subAppId");


        Log.e("test", reqData.toString());

        return reqData.toString();
    }

    /**
     * Builds the body for channel "03" with msgType trade.precreate. Unlike the other two
     * builders, it fixes secureTransaction to "false" instead of reading it from the client, and
     * it sets no subAppId.
     */
    private String getAliPayParams() {

        Map<String, String> appParams = new HashMap<String, String>();
        appParams.put("tid", zhifucanshu.getString("tid"));
        appParams.put("signType", "SHA256");

        appParams.put("msgSrc", zhifucanshu.getString("msgSrc"));
        appParams.put("requestTimestamp", zhifucanshu.getString("requestTimestamp"));
        appParams.put("merOrderId", zhifucanshu.getString("merOrderId"));
        appParams.put("totalAmount", zhifucanshu.getString("totalAmount"));
        appParams.put("mid", zhifucanshu.getString("mid"));
        appParams.put("msgType", "trade.precreate");
        appParams.put("tradeType", "APP");
        appParams.put("instMid", zhifucanshu.getString("instMid"));
        appParams.put("msgId", zhifucanshu.getString("msgId"));
        appParams.put("notifyUrl", zhifucanshu.getString("notifyUrl"));
        appParams.put("secureTransaction", "false");
        appParams.put("orderDesc", zhifucanshu.getString("orderDesc"));
        appParams.put("sign", zhifucanshu.getString("sign"));

        PostonRequest reqData = new PostonRequest();
        reqData.tid = appParams.get("tid");
        reqData.signType = appParams.get("signType");
        reqData.msgSrc = appParams.get("msgSrc");
        reqData.requestTimestamp = appParams.get("requestTimestamp");
        reqData.merOrderId = appParams.get("merOrderId");
        reqData.totalAmount = appParams.get("totalAmount");
        reqData.mid = appParams.get("mid");
        reqData.msgType = appParams.get("msgType");
        reqData.tradeType = appParams.get("tradeType");
        reqData.instMid = appParams.get("instMid");
        reqData.msgId = appParams.get("msgId");
        reqData.sign = appParams.get("sign");
        reqData.secureTransaction = appParams.get("secureTransaction");
        reqData.orderDesc = appParams.get("orderDesc");
        reqData.notifyUrl = appParams.get("notifyUrl");

        return reqData.toString();
    }

    /**
     * Builds the body for CHANNEL_YUN_SHAN_FU with msgType uac.appOrder. It copies the same client
     * fields as the "05" builder, but has no subAppId.
     */
    private String getCloudQuickPayParams() {

        Map<String, String> appParams = new HashMap<String, String>();
        appParams.put("tid", zhifucanshu.getString("tid"));
        appParams.put("signType", "SHA256");

        appParams.put("msgSrc", zhifucanshu.getString("msgSrc"));
        appParams.put("requestTimestamp", zhifucanshu.getString("requestTimestamp"));
        appParams.put("merOrderId", zhifucanshu.getString("merOrderId"));
        appParams.put("totalAmount", zhifucanshu.getString("totalAmount"));
        appParams.put("mid", zhifucanshu.getString("mid"));
        appParams.put("msgType", "uac.appOrder");
        appParams.put("tradeType", "APP");
        appParams.put("instMid", zhifucanshu.getString("instMid"));
        appParams.put("secureTransaction", zhifucanshu.getString("secureTransaction"));
        appParams.put("msgId", zhifucanshu.getString("msgId"));
        appParams.put("notifyUrl", zhifucanshu.getString("notifyUrl"));
        appParams.put("orderDesc", zhifucanshu.getString("orderDesc"));
        appParams.put("sign", zhifucanshu.getString("sign"));

        CloudRequest reqData = new CloudRequest();
        reqData.tid = appParams.get("tid");
        reqData.signType = appParams.get("signType");
        reqData.msgSrc = appParams.get("msgSrc");
        reqData.requestTimestamp = appParams.get("requestTimestamp");
        reqData.merOrderId = appParams.get("merOrderId");
        reqData.totalAmount = appParams.get("totalAmount");
        reqData.mid = appParams.get("mid");
        reqData.msgType = appParams.get("msgType");
        reqData.tradeType = appParams.get("tradeType");
        reqData.instMid = appParams.get("instMid");
        reqData.sign = appParams.get("sign");
        reqData.secureTransaction = appParams.get("secureTransaction");
        reqData.orderDesc = appParams.get("orderDesc");
        reqData.notifyUrl = appParams.get("notifyUrl");
        reqData.msgId = appParams.get("msgId");

        Log.e("test", reqData.toString());

        return reqData.toString();
    }


    /**
     * orderID构成：4407 + yyyyMMddHHmmssSSS + 7位随机数
     */
    private String getOrderId() {
        // The result is always 28 characters: the 4-character prefix, a 17-digit local-time stamp,
        // then 7 random digits. Two calls in the same millisecond differ only in those random
        // digits.
        StringBuilder orderId = new StringBuilder();
        Random rand = new Random();
        orderId.append("4407");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        orderId.append(sdf.format(new Date()));
        for (int i = 0; i < 7; i++) {
            orderId.append(rand.nextInt(10));
        }

        return orderId.toString();
    }

    /**
     * orderID构成：字符串 + yyyyMMddHHmmssSSS + 7位随机数
     */
    private String getCommonOrder(String str) {
        // Same layout as getOrderId, so its length is str.length() + 24. A null str is appended as
        // the text "null".
        StringBuilder orderId = new StringBuilder();
        Random rand = new Random();
        orderId.append(str);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        orderId.append(sdf.format(new Date()));
        for (int i = 0; i < 7; i++) {
            orderId.append(rand.nextInt(10));
        }

        return orderId.toString();
    }





    /**
     * 普通同步mofun，提供uniapp调用
     * */
    @UniJSMethod(uiThread = false)
    public void testSyncFunc(JSONObject client){
        // These casts throw ClassCastException if the page sends a non-string value. Both values
        // are only logged.
        String test = (String) client.get("test");
        String nick = (String) client.get("nick");
        Log.e("test","test: "+test+ "   , nick:"+nick);
        // The client carries the order: urlStr and the fields of the request body.
        zhifucanshu = client;
        // Fixed to "03", so doInBackground always builds its body with getAliPayParams on this
        // path.
        payChannel = "03";

        GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
        // Returns at once; the outcome is shown only through the dialog and the payment library,
        // not through a return value.
        getPrepayId.execute();
    }

    @UniJSMethod(uiThread = false)
    public void upPay(JSONObject client){
        // orderInfo is passed to startPay as the transaction number and mode as the mode. No
        // channel, flag or callback is changed here.
        String spId = (String) client.get("spId");
        String sysProvider = (String) client.get("sysProvider");
        String orderInfo = (String) client.get("orderInfo");
        String mode = (String) client.get("mode");
        UPPayAssistEx.startPay(mUniSDKInstance.getContext(), null, null,
                orderInfo, mode);
    }

    /*
     * 普通同步mofun，提供uniapp调用
     * */
    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc(){
        // An overload with no arguments that answers the page synchronously with
        // {"code":"success"}.
        JSONObject res = new JSONObject();
        res.put("code", "success");
        return res;
    }

    /*
     * 普通mofun，提供uniapp调用
     * */
    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject client, UniJSCallback callback) {
        Log.e(TAG,"testAsyncFunc--"+client);
        // The client must carry a dicK object. Without it, getJSONObject gives null, and the
        // NullPointerException thrown on the next line falls outside the try.
        JSONObject dicK = client.getJSONObject("dicK");
        String zfbPackage = dicK.getString("zfbDataPackage");
        String wxPackage = dicK.getString("wxDataPackage");
        String ysfPackage = dicK.getString("ysfDataPackage");
        // The listener is registered before any request is sent, so onResult receives this
        // payment's result.
        UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).setListener(this);
        try {
            UnifyPayRequest msg = new UnifyPayRequest();
            // Only the first non-empty package is used, checked in this order: "03" package, then
            // "05" package, then the CHANNEL_YUN_SHAN_FU package.
            if (!TextUtils.isEmpty(zfbPackage)){
                payChannel = "03";
                msg.payChannel = "03";
                msg.payData = zfbPackage;
                UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).sendPayRequest(msg);
                isAlipaying=true;
            }else if (!TextUtils.isEmpty(wxPackage)){
                payChannel = "05";
                msg.payChannel = "05";
                msg.payData = wxPackage;
                UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).sendPayRequest(msg);
                isAlipaying=true;
            }else if(!TextUtils.isEmpty(ysfPackage)){
                payChannel = CHANNEL_YUN_SHAN_FU;
                // This package must be a JSON string with a "tn" key. A JSONException is caught
                // below, and the callback is still stored.
                String tn = new org.json.JSONObject(ysfPackage).getString("tn");
                UPPayAssistEx.startPay(mUniSDKInstance.getContext(), null, null, tn, "00");
                isAlipaying=true;
            }else{
                // When no package is given, the method returns before storing the callback, so any
                // earlier callback stays in place.
                Toast.makeText(mUniSDKInstance.getContext(),"未选择支付方式",Toast.LENGTH_LONG).show();
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The callback is stored after the request is sent, so onResult sees it only when the
        // library reports after this line.
        this.callback=callback;
    }

    /**
     * 跳转到原生页面
     */
    @UniJSMethod(uiThread = true)
    public void gotoNativePage(){
        // The activity is only opened when the SDK context is an Activity; otherwise the call does
        // nothing.
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity){
            Intent intent = new Intent(mUniSDKInstance.getContext(), TestActivity.class);
            ((Activity)mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }


    /**
     * Activity生命周期方法
     * 页面暂停的时候调用，对应Activity的onPause()方法
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // A pause while a pay request is outstanding is taken to mean the payment screen took
        // over.
        if (isAlipaying){
            ispaying=true;
        }
    }

    /**
     * 页面恢复的时候调用，对应Activity的onResume()方法
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Both flags are cleared only when a pause happened after a payment was sent; a resume
        // without such a pause leaves isAlipaying set.
        if (ispaying){
            ispaying=false;
            isAlipaying =false;
        }
    }

    /**
     * 页面返回的时候对应的方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for every request code arrive here; a result without extras or without
        // pay_result is ignored.
        if (data == null || data.getExtras() == null) {
            return;
        }

        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         * 此处不对结果做处理
         */
        String str = data.getExtras().getString("pay_result");
        if (str == null) {
            return;
        }
        if (str.equalsIgnoreCase("success")) {
        } else if (str.equalsIgnoreCase("fail")) {
        } else if (str.equalsIgnoreCase("cancel")) {
        }
    }

}
