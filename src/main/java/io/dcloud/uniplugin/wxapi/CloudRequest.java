package io.dcloud.uniplugin.wxapi;

/**
 * Body of a UnionPay cloud quick-pay order request: the same fields as PostonRequest.
 */
public class CloudRequest extends PostonRequest {
}
