/*
 * Adds subAppId to the shared order fields, appearing in toString's JSON when set.
 */
package io.dcloud.uniplugin.wxapi;

/**
 * Body of a WeChat prepay order request: PostonRequest's fields and the sub app id.
 */
public class WXRequest extends PostonRequest {
    public String subAppId;
}
