/*
 * A plain holder the game fills in before sharing. The code tables are in the class comment.
 * WeiboShare acts only on shareType 1 and 2 and reads the fields through the getters, except
 * shareType.
 */
package com.seltedor.simplesdk.bean;

/**
 * 分享参数，由游戏填写。shareWay：1 微信好友，2 朋友圈，3 微博，4 QQ空间，5 QQ好友；
 * shareType：1 纯图，2 网页（图文）
 */
public class ShareParams {
    public int shareWay;
    /**
     * There is no getter for this field; readers use it directly.
     */
    public int shareType;
    public String url;
    public String title;
    public String desc;
    /**
     * A local file path, decoded with BitmapFactory where a picture is needed.
     */
    public String picPath;

    public int getShareWay() {
        return shareWay;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPicPath() {
        return picPath;
    }

    @Override
    public String toString() {
        return "ShareParams{shareWay=" + shareWay + ", shareType=" + shareType + ", url=" + url
                + ", title=" + title + ", desc=" + desc + ", picPath=" + picPath + "}";
    }
}
