/*
 * One reward entry: a rewardType string and an int amount.
 */
package org.calvoro.DataTaskHelper.beans;

public class UnionRewardBean {

    public String rewardType;
    public int amount;
}
