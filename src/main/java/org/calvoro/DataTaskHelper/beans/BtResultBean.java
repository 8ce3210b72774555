/*
 * Result bean whose balance and total fields start as BigDecimal zero at construction, so they can
 * be compared or added before they are set. The remaining fields are strings.
 */
package org.calvoro.DataTaskHelper.beans;

import java.math.BigDecimal;

public class BtResultBean extends BaseResultBean {
    public String onePass;
    public BigDecimal balance = new BigDecimal(0);
    public BigDecimal lastTotal = new BigDecimal(0);
    public BigDecimal todayTotal = new BigDecimal(0);
    public BigDecimal myTodayTotal = new BigDecimal(0);
    public BigDecimal myLastTotal = new BigDecimal(0);
    public String oloAddress;
    public String validCode;
    public String phoneVerify;
    public String threeElement;
}
