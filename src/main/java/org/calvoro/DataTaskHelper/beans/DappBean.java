/*
 * Standalone response with banners, news and sign values. Its success() only checks for code 0 and
 * runs none of BaseResultBean's side effects.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class DappBean {
    public int code;
    public String msg;
    public List<BannerBean> banners;
    public List<NewListBean> news;
    public int signBu;
    public String inviterPhone;


    public boolean success() {
        return code == 0;
    }
}
