package org.calvoro.DataTaskHelper.beans;

/**
 * One item of the news, flash news, activity, training and course lists. An item made with the
 * no-arg constructor (no title) is the slot the lists keep for an ad.
 */
public class NewListBean {

    public String id;
    public String title;
    public String imgUrl;
    public String source;
    public String content;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public String createTime;
    public String rewardVal;
    public String subTitle;
    public String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSource() {
        return source;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
