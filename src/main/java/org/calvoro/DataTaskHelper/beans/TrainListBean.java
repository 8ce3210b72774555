/*
 * Result whose data holds a title and a list of NewListBean items.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class TrainListBean extends BaseResultBean {
    public TrainListData data;

    public static class TrainListData {
        public String title;
        public List<NewListBean> items;

    }
}
