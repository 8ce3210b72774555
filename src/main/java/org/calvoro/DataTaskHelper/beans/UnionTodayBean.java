/*
 * Today's order and completed counts with task items and rewards. Its token field hides
 * BaseResultBean.token.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class UnionTodayBean extends BaseResultBean {
    public int orderCount;
    public int completedCount;
    public List<TaskItemBean> data;
    public String token;
    public List<UnionRewardBean> reward;
}
