/*
 * Project detail result that gathers intro, video, documents, news, groups, activities, apps and
 * contact fields, reusing ActionDetailBean's Video and Docs types.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class ProjectDetailBean extends BaseResultBean {
    public String intro;
    public ActionDetailBean.Video video;
    public List<ActionDetailBean.Docs> docs;
    public List<NewListBean> news;
    public List<HotGroupInfo> groups;
    public List<ActionItemBean> activities;
    public List<AppInfoBean> apps;
    public String name;
    public int newsType;
    public String wechatImg;
    public String socialAccount;
    public String webSite;
    public String aboutUs;
    public List<EventBean> timeLine;

    /**
     * One timeline entry with an id, event time, name and intro.
     */
    public static class EventBean {
        public int id;
        public String eventTime;
        public String name;
        public String intro;
    }
}
