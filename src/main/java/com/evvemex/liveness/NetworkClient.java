/*
 * Builds HTTP requests for the liveness flow and gives them to the shared RequestQueueManager.
 * There are two kinds: a multipart upload of the detection data, and a text request that uses the
 * caller's params and headers. Both report back through a RequestCallback. Each sets the manager's
 * shared timeoutMs just before adding the request, because addRequest reads it then to build that
 * request's retry policy.
 */
package com.evvemex.liveness;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NetworkClient {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static NetworkClient instance;


    public static NetworkClient getInstance() {
        if (null == instance)
            instance = new NetworkClient();
        return instance;
    }

    public void uploadLivenessData(Context context, String host, String bizToken, int lvCode, byte[] data, RequestCallback returnListener) {
        // Uses creditAgree -1, which leaves out the credit_agree part, and a 5 second bound.
        uploadLivenessData(context, host, bizToken, lvCode, data, -1, 5, returnListener);
    }

    /**
     * Parts sent: base64_decode fixed to "1", biz_token, the numeric type as text, and the raw
     * data as an octet-stream file part. credit_agree is added only when creditAgree is 0 or more.
     */
    public void uploadLivenessData(Context context, String host, String bizToken, int lvCode, byte[] data, int creditAgree, int reqTimeUpBound, RequestCallback returnListener) {
        MultipartForm param = new MultipartForm();
        param.addPart("base64_decode", "1");
        param.addPart("biz_token", bizToken);
        param.addPart("type", lvCode + "");
        param.addFilePart("facelive_data", data, "application/octet-stream", param.charset, "facelive_data");
        if (creditAgree > -1)
            param.addPart("credit_agree", creditAgree + "");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", new UserAgentBuilder(context).build());

        // host is used verbatim, so a trailing slash on it would give a double slash in the URL.
        String url = host + "/finauth/v5/sdk/internal/upload";
        UploadRequest multipartRequest = new UploadRequest(this,
                url,
                new UploadSuccessListener(this, returnListener), new UploadErrorListener(this, returnListener),
                headers
        );
        // Marked uncacheable, so addRequest sends it straight to the network queue and skips the
        // cache path.
        multipartRequest.shouldCache = false;
        multipartRequest.multipartBody = param;

        // The bound is given in seconds here and scaled to milliseconds: the default 5 becomes
        // 5000.
        RequestQueueManager.getInstance(context).timeoutMs = reqTimeUpBound * 1000;
        RequestQueueManager.getInstance(context).addRequest(multipartRequest);
    }

    public final void sendRequest(Context context, String url, int reqTimeUpBound, Map<String, String> params, Map<String, String> headers, final RequestCallback callback) {
        TextRequest stringRequest = new TextRequest(1, url,
                new HttpResult.SuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        String response = (String) result;
                        LogPrinter.print("response Suc", response.toString());
                        if (callback != null)
                            callback.onSuccess(response);
                    }
                },
                new HttpResult.ErrorListener() {
                    @Override
                    public void onError(HttpError volleyError) {
                        // A null error gives -1000. An error with a response gives its HTTP status
                        // and body. Otherwise the error type picks -1001 timeout, -1002 server,
                        // -1003 network, -1004 parse, or -1005 for anything else. Because the
                        // response check comes first, a typed error that carries a response
                        // reports its status code.
                        if (volleyError == null) {
                            LogPrinter.print("volleyError", "in null");
                            if (callback != null)
                                callback.onFailure(-1000, "error is null".getBytes());
                        } else if (volleyError.response != null) {
                            LogPrinter.print("volleyError", "code: " + volleyError.response.statusCode + " data: " + new String(volleyError.response.data));
                            if (callback != null)
                                callback.onFailure(volleyError.response.statusCode, volleyError.response.data);
                        } else if (volleyError instanceof HttpTimeoutError) {
                            LogPrinter.print("volleyError", "TimeoutError");
                            if (callback != null)
                                callback.onFailure(-1001, "TimeoutError".getBytes());
                        } else if (volleyError instanceof HttpServerError) {
                            LogPrinter.print("volleyError", "ServerError");
                            if (callback != null)
                                callback.onFailure(-1002, "ServerError".getBytes());
                        } else if (volleyError instanceof HttpNetworkError) {
                            LogPrinter.print("volleyError", "NetworkError");
                            if (callback != null)
                                callback.onFailure(-1003, "NetworkError".getBytes());
                        } else if (volleyError instanceof HttpParseError) {
                            LogPrinter.print("volleyError", "ParseError");
                            if (callback != null)
                                callback.onFailure(-1004, "ParseError".getBytes());
                        } else {
                            LogPrinter.print("volleyError", "otherError");
                            if (callback != null)
                                callback.onFailure(-1005, "otherError".getBytes());
                        }
                    }
                }
        ) {
            // Returns the caller's maps themselves, so later changes to them show up in any later
            // call.
            @Override
            public Map<String, String> getParams() throws HttpAuthError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws HttpAuthError {
                return headers;
            }
        };

        // Unlike the upload path, reqTimeUpBound is stored as given, with no scaling by 1000.
        RequestQueueManager.getInstance(context).timeoutMs = reqTimeUpBound;
        RequestQueueManager.getInstance(context).addRequest(stringRequest);
    }
}
