/*
 * Result whose data holds channels, each with an id, a title and ActionItemBean items, plus
 * guessed NewListBean entries.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class TrainHomBean extends BaseResultBean {
    public ClassroomData  data;


    public static class ClassroomData{
        public List<ChannelItem> channels;
        public List<NewListBean> guess;

    }

    public static class ChannelItem {
        public int id;
        public String title;
        public List<ActionItemBean> items;
    }
}
