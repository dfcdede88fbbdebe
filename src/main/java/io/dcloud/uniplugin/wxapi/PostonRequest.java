/*
 * A plain set of public string fields that fastjson turns into the request JSON whenever toString
 * is called.
 */
package io.dcloud.uniplugin.wxapi;

import com.alibaba.fastjson.JSON;

/**
 * Body of a prepay order request; toString is the JSON that is posted, with the fields that are
 * set.
 */
public class PostonRequest {
    public String tid;
    public String signType;
    public String msgSrc;
    public String requestTimestamp;
    public String merOrderId;
    public String totalAmount;
    public String mid;
    public String msgType;
    public String tradeType;
    public String instMid;
    public String msgId;
    public String sign;
    public String secureTransaction;
    public String notifyUrl;
    public String orderDesc;

    @Override
    public String toString() {
        // The runtime object is serialised, so a subclass's fields such as WXRequest's subAppId
        // are included.
        return JSON.toJSONString(this);
    }
}
