/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a fixed key and IV,
 * and carries the ciphertext as Base64 text. encrypt and descrypt are inverses only while key and
 * iv stay unchanged. Each call rebuilds the key into the shared static secretKey. HmacSHA1 signs a
 * string with its own local key and returns uppercase hex.
 */
package org.calvoro.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptUtil {

    /**
     * The IV must be 16 bytes, one AES block, or cipher init fails.
     */
    private static String iv = "abc45678876crycx";//偏移
    /**
     * The key bytes must be 16, 24 or 32 long to select AES-128, -192 or -256.
     */
    static String key = "YOUR_AES_KEY_16B";//密匙
    static SecretKey secretKey;
    static final String KEY_ALGORITHM = "AES";				//加密算法的名称
    static final String CIPHER_ALGORITHM_CBC = "AES/CBC/PKCS5Padding";		//使用CBC模式，需要一个向量“iv”，可增加加密算法的强度
    static Cipher cipher;

    public static String encrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
        secretKey = new SecretKeySpec(key.getBytes(),KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes("utf-8")));
        // Base64.DEFAULT inserts line breaks into longer outputs.
        String re = Base64.encodeToString(cipher.doFinal(content.getBytes("utf-8")),Base64.DEFAULT);
        System.out.println(re);
        return re;
    }

    public static String descrypt(String source) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
        // Decodes with the same DEFAULT flags that encrypt uses.
        byte[] sourceBt =Base64.decode(source,Base64.DEFAULT);
        secretKey = new SecretKeySpec(key.getBytes(),KEY_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes("utf-8")));
        // Throws when the key or IV differs from the one used to encrypt, or when the data has
        // been altered.
        byte[] s = cipher.doFinal(sourceBt);
        return  new String(s);
    }

    public static String HmacSHA1(String value){


        try {
            // This local key shadows the static AES key and is used only for HMAC.
            String key = "YOUR_HMAC_SHA1_KEY";
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("utf-8"),"HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keyspec);
            byte[] result = mac.doFinal(value.getBytes("utf-8"));
            String ss = bytesToHexString(result);
            return ss;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any failure returns an empty string rather than throwing.
        return "";
    }


    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF removes sign extension; for example, byte 0x0a gives "a", which is
            // padded to "0A".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }
}
