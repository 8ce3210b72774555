/*
 * Plain record of one asset flow: its type, direction, amount and creation time, all kept as
 * strings.
 */
package org.calvoro.DataTaskHelper.beans;

public class AssetsAllBean {
    public String flowType;
    public String direction;
    public String amount;
    public String createdAt;


}
