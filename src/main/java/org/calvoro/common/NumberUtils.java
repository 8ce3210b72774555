/*
 * Formats numbers for display. Every getThousandSplit overload passes its input to the String
 * version, which inserts commas every three digits left of the decimal point and keeps any sign.
 * getPrettyNumber rounds half-up and drops trailing zeros, and getMaxShow trims a decimal string
 * to a digit budget. isPasswordRight checks a six-digit PIN against simple patterns, and
 * getPhoneStr masks the middle of a phone number. All methods are static and keep no state.
 */
package org.calvoro.common;

import android.text.TextUtils;

import java.math.BigDecimal;

public class NumberUtils {

    public static String getThousandSplit(double amount) {
        // BigDecimal.valueOf goes through Double.toString, so whole doubles keep a ".0": 1234.0
        // becomes "1,234.0".
        return getThousandSplit(BigDecimal.valueOf(amount).toPlainString());
    }

    public static String getThousandSplit(BigDecimal amount) {
        // Null and any zero value, such as 0.000, give the fixed "0.00". Otherwise
        // stripTrailingZeros drops padding, so 1200.50 formats as "1,200.5", and 1200 gives
        // "1,200" because toPlainString avoids exponent form.
        if (amount == null || amount.doubleValue() == 0) {
            return "0.00";
        } else {
            return getThousandSplit(amount.stripTrailingZeros().toPlainString());
        }
    }

    public static String getThousandSplit(int amount) {
        return getThousandSplit(String.valueOf(amount));
    }

    public static String getMaxShow(String amount, int maxNum) {
        if (amount == null || amount.length() <= maxNum) {
            return amount;
        }
        // A dot counts only after the first character. A string with no dot, or one that starts
        // with a dot, is returned whole even when it is longer than maxNum.
        if (amount.indexOf(".") > 0) {
            int index = amount.indexOf(".");
            // Worked for "12345.678": maxNum 4 gives "12345", because the integer part alone
            // already exceeds the budget. maxNum 6 gives "12345.6" and maxNum 7 gives "12345.67",
            // keeping maxNum digits plus the dot.
            if (index >= maxNum) {
                return amount.substring(0, index);
            } else {
                if (index == maxNum - 1) {
                    return amount.substring(0, index + 2);
                }
                return amount.substring(0, maxNum + 1);
            }
        } else {
            return amount;
        }
    }

    public static String getThousandSplit(String amount) {
        boolean isNegative = false;
        // amount must not be null. A leading plus is dropped, and a minus is removed and added
        // back after grouping so it is not counted as a digit.
        if (amount.startsWith("+")) {
            amount = amount.substring(1);
        } else if (amount.startsWith("-")) {
            isNegative = true;
            amount = amount.substring(1);
        }
        int start = amount.indexOf(".");
        if (start == -1) {
            start = amount.length();
        }
        // Walks left from the dot in steps of three, and start - 3 > 0 stops before a comma would
        // land at the front. For "-1234567.89", start is 7 and commas go in at 4 then 1, giving
        // "-1,234,567.89"; "123456" gets one comma, "123,456".
        while (start > 0 && start - 3 > 0) {
            start = start - 3;
            amount = amount.substring(0, start) + "," + amount.substring(start);
        }
        if (isNegative) {
            amount = "-" + amount;
        }
        return amount;
    }


    /**
     * 判断密码是否符合要求 6个数字,不能顺序,不能重复
     */
    public static boolean isPasswordRight(String newPass) {
        try {
            if (TextUtils.isEmpty(newPass)) {
                return false;
            }
            if (newPass.length() != 6) {
                return false;
            }
            // Any non-digit character, including a sign, makes parseInt throw, and the catch turns
            // that into false.
            int[] passArr = new int[newPass.length()];
            for (int i = 0; i < newPass.length(); i++) {
                passArr[i] = Integer.parseInt(newPass.substring(i, i + 1));
            }
            // Only whole-run patterns are rejected: a descending run like 654321, an ascending run
            // like 123456, or one repeated digit like 111111. A mixed PIN such as 112233 passes.
            boolean isBackwards = true;
            for (int i = 0; i < newPass.length() - 1; i++) {
                if (passArr[i] != passArr[i + 1] + 1) {
                    isBackwards = false;
                    break;
                }
            }
            if (isBackwards) {
                return false;
            }
            boolean isForwards = true;
            for (int i = 0; i < newPass.length() - 1; i++) {
                if (passArr[i] != passArr[i + 1] - 1) {
                    isForwards = false;
                    break;
                }
            }
            if (isForwards) {
                return false;
            }
            boolean isSame = true;
            for (int i = 0; i < newPass.length() - 1; i++) {
                if (passArr[i] != passArr[i + 1]) {
                    isSame = false;
                    break;
                }
            }
            if (isSame) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static String getPrettyNumber(BigDecimal number) {
        return getPrettyNumber(number, 0);
    }

    public static String getPrettyNumber(double number) {
        return getPrettyNumber(number, 1);
    }

    public static String getPrettyNumber(double number, int scale) {
        BigDecimal bigDecimal = BigDecimal.valueOf(number);
        // With the default scale of 1, 2.35 rounds to 2.4, and 3.0 strips down to "3".
        bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        bigDecimal = bigDecimal.stripTrailingZeros();
        return bigDecimal.toPlainString();
    }


    public static String getPrettyNumber(BigDecimal number, int scale) {

        // number must not be null. With the default scale of 0, 1250.5 rounds to "1251".
        BigDecimal bigDecimal = number.setScale(scale, BigDecimal.ROUND_HALF_UP);
        bigDecimal = bigDecimal.stripTrailingZeros();
        return bigDecimal.toPlainString();
    }

    /**
     * 隐藏手机号码
     */
    public static String getPhoneStr(String mobile) {
        try {
            StringBuffer sb = new StringBuffer();
            // The last three characters are always kept. With eight or more characters, the result
            // is everything before the last seven, then four stars, then the last three, so an
            // 11-digit number keeps four leading digits. With fewer, it is the first character,
            // length minus four stars, then the last three, so "1234567" becomes "1***567". Null
            // or fewer than three characters throw inside the try, and the input is returned
            // unchanged.
            int len = (mobile.length() - 3);
            String mobileEnd = mobile.substring(len);
            if (mobile.length() < 8) {
                sb.append(mobile.substring(0, 1));
                for (int i = 0; i < mobile.length() - 4; i++) {
                    sb.append("*");
                }
                sb.append(mobileEnd);
            } else {
                sb.append(mobile.substring(0, mobile.length() - 7));
                sb.append("****");
                sb.append(mobileEnd);
            }
            return sb.toString();
        } catch (Exception e) {
            return mobile;
        }
    }
}
