// Stand-in for the native side (libgojni) of torvavan.TTClient: a Robolectric shadow that signs and encrypts for real and reaches no push server.
package org.calvoro.stubshadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import torvavan.Callback;
import torvavan.TTClient;
import torvavan.Torvavan;

@Implements(TTClient.class)
public class ShadowTTClient {

    private static final String TAG = "TTClient";
    private static final AtomicInteger nextRefnum = new AtomicInteger(1);

    String host, appId, appKey, userId, token, deviceId;
    Callback callback;

    @Implementation
    protected static int __New() {
        return nextRefnum.getAndIncrement();
    }

    @Implementation
    protected String auth(String token) {
        this.token = token;
        return "";
    }

    /**
     * Rule (follows the binding's parameter names): the sign is the lowercase hex HmacSHA256 of
     * {@code data} keyed with {@code key}, both UTF-8; AbsHttpMethod calls doSign(certMd5, sortStr),
     * so the server checks hex(HmacSHA256(key = sorted params, message = cert MD5)).
     */
    @Implementation
    protected String doSign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder b = new StringBuilder();
            for (byte x : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xFF));
            }
            return b.toString();
        } catch (Exception e) {
            return Torvavan.Error;
        }
    }

    /** The client's own key is appKey, as new_ was given it. */
    @Implementation
    protected boolean checkSign(String data, String sign) {
        return appKey != null && doSign(data, appKey).equals(sign);
    }

    /** AES/CBC/PKCS5 with the first 16 bytes of SHA-256(key); the result is Base64(iv + cipher text). */
    @Implementation
    protected String doEncrypt(String data, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + enc.length);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return Torvavan.Error;
        }
    }

    /** Reverses doEncrypt(data, appKey). */
    @Implementation
    protected String doDecrypt(String data) {
        try {
            byte[] in = Base64.getDecoder().decode(data);
            byte[] dec = cipher(Cipher.DECRYPT_MODE, appKey, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(dec, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return Torvavan.Error;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c;
    }

    @Implementation
    protected String sendMessage(long id, String topic, byte[] payload) {
        Log.d(TAG, "sendMessage " + id + " " + topic + ": no push server");
        return "";
    }

    @Implementation
    protected String sendReceipt(String id, byte[] payload) {
        Log.d(TAG, "sendReceipt " + id + ": no push server");
        return "";
    }

    @Implementation
    protected String sendSetAlias(String alias) {
        Log.d(TAG, "sendSetAlias " + alias + ": no push server");
        return "";
    }
}
