/*
 * Plain record of one flow entry: behavior and partner names, buValue, buType and flowTime.
 */
package org.calvoro.DataTaskHelper.beans;

public class BTRecordBean {
    public String behaviorTagEnglish;
    public String behaviorName;
    public String buValue;
    public String partnerEnglish;
    public String flowTime;
    public String buType;
    public String partnerName;
}
