/*
 * Public fields only, with no logic; errcode and errmsg hold the error part of a reply.
 */
package com.seltedor.simplesdk.bean;

/**
 * 微信换取或刷新 access_token 的返回内容
 */
public class WXAuthBean {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public int errcode;
    public String errmsg;
}
