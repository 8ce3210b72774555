/*
 * Level record with current and next level ids and names, counts and gaps toward the next level,
 * and reward amounts. All rewards are ints except shareReward, which is a string.
 */
package org.calvoro.DataTaskHelper.beans;

public class UnionCommunityBean {
    public int offspringNum;//数量;

    public int level;
    public String levelName;
    public int nextLevel;
    public String nextLevelName;

    public int offspringNeedNum; // 离下一级别直属下线差

    public int directReward; // 每日首单奖励(btg)
    public String shareReward; // 每日激励任务完成奖励(btg)
    public int increaseReward; // 日常奖励提升(btg)
    public int extraReward; // 最佳账户额外奖励(btg)
    public int childrenNum; // 直育社区下线数量
    public int childrenNeedNum; // 与下一级需要的数量，0表示已满足

    public int peersLevelNum; // 同级下线数量
    public int peersLevelNeedNum; // 与同级下线数量 0表示已满足
}
