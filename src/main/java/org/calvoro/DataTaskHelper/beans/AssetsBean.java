/*
 * Holds one asset entry, mostly as decimal strings. It converts raw integer strings by eight
 * decimal places and prices the amount with last.
 */
package org.calvoro.DataTaskHelper.beans;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AssetsBean {
    public String symbol;
    public String valueRMB;
    public String iconUrl;
    public String address;
    public String withdrawFee;
    public String withdrawMinAmount;
    /**
     * balance and frozen start as "0.0" so they still parse as decimals before they are set.
     */
    public String balance = "0.0";
    public String abiJson;
    public String memo;
    public int decimals;
    public String name;
    public BigDecimal limitPerTime = new BigDecimal(5);
    public String frozen = "0.0";
    public String amount;
    public String createdAt;
    public String coin;
    public String orderNo;
    public int status;
    public String tx;
    public String valueUSDT;
    public String totalSupply;
    public String valueOLO;
    public String whitePaper;
    public String website;
    public boolean exchange;
    public boolean isAdd;
    /**
     * The value -1 marks that no price is set, and getUsdtMoney checks for it.
     */
    public float last = -1;

    public boolean isOlo() {
        return "OLO".equals(symbol);
    }

    /**
     * Moves the decimal point eight places left. A division by a power of ten always terminates,
     * so no rounding mode is needed; for example "150000000" gives "1.5".
     */
    public static String getPracticalOLO(String oloStr) {
        return new BigDecimal(oloStr).divide(BigDecimal.TEN.pow(8)).stripTrailingZeros().toPlainString();
    }

    public static String getPracticalOLO(BigDecimal bigDecimal) {
        return bigDecimal.divide(BigDecimal.TEN.pow(8)).stripTrailingZeros().toPlainString();
    }

    /**
     * Returns amount times last at scale 8 with HALF_DOWN, trimmed of trailing zeros. amount must
     * be a decimal string; for example, amount "2" with last 0.5 gives "1".
     */
    public String getUsdtMoney() {
        if (last == -1) {
            return "-";
        }
        return new BigDecimal(amount).multiply(new BigDecimal(last)).setScale(8, RoundingMode.HALF_DOWN).stripTrailingZeros().toPlainString();
    }

    public String getTotalSupply() {
        return totalSupply;
    }
}
