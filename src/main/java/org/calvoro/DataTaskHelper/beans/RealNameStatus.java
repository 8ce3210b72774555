/*
 * Verification state record: id number and type, name, status, counters such as rejectNum and
 * allowNum, memo and country.
 */
package org.calvoro.DataTaskHelper.beans;

public class RealNameStatus {
    public String idNo;
    public int idType;
    public int nameVerified;
    public int rejectNum;
    public String name;
    public boolean setPassword;
    public int allowNum;
    public String memo;
    public int status;
    public String country;

}
