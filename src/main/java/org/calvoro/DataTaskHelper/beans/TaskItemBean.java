/*
 * Task entry with reward, deposit, limit, behavior and repeat fields. Its name getters pick the
 * language from stored settings.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

import org.calvoro.messenger.MessagesController;

public class TaskItemBean {
    public int id;
    public String name;
    public String nameEnglish;
    public int category;

    public int uid;
    public int reward;
    public String rewardType;// BTO
    public int doubleReward;// 1是，0否

    public int deposit;
    public String depositCoin;
    public int mulctRate;// 扣款比例（‰）
    public int refundState;
    public String orderId;

    public TaskMissionLimit missionLimit;

    public List<TaskItemDetail> behaviors;

    public int timeLimit;//任务时限(天)
    public int loopTimes;//重复次数
    public int finishTime;//任务完成时间
    public int completedTimes;//已完成任务的次数: 当loopTimes>1时返回
    public int leftTime;//距离下一次任务完成的剩余时间(秒): 当loopTimes>1时返回
    public int extraReward;//全部完成多次数额外数额：当loopTimes>1时返回
    public boolean dailyComplete;//任务是否在1天内完成所有次数: 当loopTimes>1时返回

    /**
     * Reads "language" from MessagesController's global main settings, defaulting to "zh". The
     * value "zh" returns name, and any other value returns nameEnglish, which may be null.
     */
    public String getName() {
        return "zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh")) ? name : nameEnglish;
    }

    /**
     * Delegates to getName, so it returns name rather than nameEnglish when the language is "zh".
     */
    public String getNameEnglish() {
        return getName();
    }

}
