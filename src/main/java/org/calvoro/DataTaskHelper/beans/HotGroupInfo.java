/*
 * Plain record of a group: id, logo, name, hot value, member total and link.
 */
package org.calvoro.DataTaskHelper.beans;

public class HotGroupInfo {
    public int id;
    public String logo;
    public String groupName;
    public int hot;
    public int totalCount;
    public String groupUrl;
}
