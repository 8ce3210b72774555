/*
 * One earnings row: an int revenue plus date, amount and coin strings.
 */
package org.calvoro.DataTaskHelper.beans;

public class UnionEarningsBean {

    public int revenue;
    public String date;
    public String amount;
    public String coin;
}
