/*
 * Result bean with a classroom's title, image, publisher, reward value and channel title.
 */
package org.calvoro.DataTaskHelper.beans;

public class ClassroomInfoData extends BaseResultBean {
    public String title;
    public String img;
    public String publisher;
    public String rewardVal;
    public String channelTitle;
}
