/*
 * Counters bounding a task: maximum and in-process orders plus four recommendation counts.
 */
package org.calvoro.DataTaskHelper.beans;

public class TaskMissionLimit {
    public int maxOrders;
    public int processOrders;
    public int recommendCount;
    public int directRecommendCount;
    public int userRecommendCount;
    public int userDirectRecommendCount;
}
