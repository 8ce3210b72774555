/*
 * Holds a detail result that adds text fields, a list of document links, one video and a url to
 * the shared status fields. ProjectDetailBean reuses the nested Video and Docs types.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class ActionDetailBean extends BaseResultBean {
    public String info;
    public String startTime;
    public String endTime;
    public String title;
    public String intro;
    public String notice;
    public String rule;
    public String sponsor;
    public List<Docs> docs;
    public Video video;
    public String url;
    public String weChatMini = "";

    @Deprecated
    public List<HotGroupInfo> groups;

    public static class Video {
        public String id;
        public String img;
        public String title;
    }

    public static class Docs {
        public String url;
        public String img;
    }

}
