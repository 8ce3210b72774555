/*
 * Plain record with an int status plus oloAmount and oloFee strings.
 */
package org.calvoro.DataTaskHelper.beans;

public class BtHomeData {
    public int status;
    public String oloAmount;
    public String oloFee;
}
