/*
 * A plain holder for a WeChat login: the token, the openid, the refresh token and their expiry
 * times.
 */
package com.seltedor.simplesdk.wechat;

/**
 * 微信登录缓存，时间单位为秒
 */
public class LoginCache {
    public String token;
    public String openid;
    public long expiresTime;
    public String refreshToken;
    public long rtExpiresTime;

    @Override
    public String toString() {
        return "LoginCache{token=" + token + ", openid=" + openid + ", expiresTime=" + expiresTime
                + ", refreshToken=" + refreshToken + ", rtExpiresTime=" + rtExpiresTime + "}";
    }
}
