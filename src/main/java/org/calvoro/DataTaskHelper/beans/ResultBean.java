/*
 * Catch-all result whose fields, grouped by the existing comments, serve many different requests.
 * A caller reads only the group that its request fills.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class ResultBean extends BaseResultBean {

    // app
    public List<AppInfoBean> appList;

    // classrooms
    public List<ActionItemBean> classrooms;

    // dapp
    public AppInfoBean dappInfo;
    public int signBu;
    /**
     * rewardBu starts as "-" so an unset value still shows a placeholder.
     */
    public String rewardBu = "-";
    public String inviterPhone;

    // dictList
    public List<ProxyBean> dictList;

    // news
    public List<NewListBean> data;

    // project
    public List<ActionItemBean> projects;

    // banners
    public List<BannerBean> banners;

    // news2
    public List<ActionItemBean> videos;
    public List<ActionItemBean> activities;
    public List<NewListBean> news;

    // mine
    public String accessToken;
    public int userId;
    public List<HotGroupInfo> groupList;

    // new
    public List<TitleBean> types;

    /**
     * This field hides BaseResultBean.token, so code holding a BaseResultBean reference reads the
     * parent's field, not this one.
     */
    public String token;

}
