/*
 * Turns a string into an uppercase hexadecimal MD5 digest, building the hex text one byte at a
 * time from a shared 16-entry digit table, and returns null if the MD5 digest cannot be obtained.
 */
package com.zenvora.identity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Encryption {
    public static String encrypByMD5(String password){
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // The string is encoded with the platform default charset before hashing, and MD5
            // always yields 16 bytes.
            byte[] md5Bytes = messageDigest.digest(password.getBytes());
            // The 16 digest bytes become 32 lowercase hex characters, then uppercased.
            String md5Password = byteArrayToHex(md5Bytes).toUpperCase();
            return md5Password;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
    //将指定byte数组转换成16进制字符串，toHexString
    public static String byteArrayToHex(byte[] byteArray){
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++){
            md5StrBuff.append(byteToHex(byteArray[i]));
        }
        return md5StrBuff.toString();

    }
    //将一个byte转换为16进制形式的字符串
    public static String byteToHex(byte b){
        //整型十六进制
        int n = b;
        // Java bytes are signed, so negatives are shifted into 0..255; for example, -1 becomes
        // 255.
        if (n < 0)
            n = 256 + n;
        // d1 is the high hex digit and d2 the low one; for 255, both are 15, giving "ff".
        int d1 = n / 16;
        int d2 = n % 16;
        return hexArray[d1] + hexArray[d2];
    }
    private static final String[] hexArray = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9","a", "b", "c", "d", "e", "f"};
}
