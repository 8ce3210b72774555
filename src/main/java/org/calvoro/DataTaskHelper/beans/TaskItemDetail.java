/*
 * One behavior step with goal and completed counts. type starts at -1 until it is set.
 */
package org.calvoro.DataTaskHelper.beans;

public class TaskItemDetail {
    public int type = -1;
    public String behavior;
    public String behaviorIntro;
    public int goal;
    public int completed;

}
