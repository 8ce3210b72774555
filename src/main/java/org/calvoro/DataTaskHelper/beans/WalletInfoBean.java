/*
 * Wallet result with a balance and nested withdraw and recharge limits. Most amounts start as
 * BigDecimal zero, so they read as 0 before they are set.
 */
package org.calvoro.DataTaskHelper.beans;

import java.math.BigDecimal;

public class WalletInfoBean {

    public BigDecimal balance = new BigDecimal(0);
    public Withdraw withdraw;
    public Recharge recharge;

    public static class Recharge {
        public String address;
        public BigDecimal minLimit = new BigDecimal(0);
    }

    public static class Withdraw {
        /**
         * fee alone has no initial value and stays null until it is set.
         */
        public BigDecimal fee;
        public BigDecimal minLimit = new BigDecimal(0);
        public BigDecimal maxLimit = new BigDecimal(0);
        public BigDecimal limitPerDay = new BigDecimal(0);
        public BigDecimal limitPerTime = new BigDecimal(0);
        public BigDecimal limitToday = new BigDecimal(0);
    }
}
