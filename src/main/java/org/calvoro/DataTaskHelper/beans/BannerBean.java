/*
 * Serializable banner with two pairs of image and link fields. The getters prefer the private
 * imgUrl and jumpUrl and fall back to the public img and url when those are null, so beans filled
 * either way display the same.
 */
package org.calvoro.DataTaskHelper.beans;

import java.io.Serializable;

public class BannerBean implements Serializable {

    public String img;
    public String url;

    private String id;
    private String imgUrl;
    private String jumpUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl != null ? imgUrl : img;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getJumpUrl() {
        return jumpUrl != null ? jumpUrl : url;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
