/*
 * Wraps one private SharedPreferences file in a lazily created singleton. Typed getters fall back
 * to zero, null or false, and putters write each value with a synchronous commit. Putters ignore
 * null or empty keys, and getters answer them with a fixed default. The static serialize and
 * deSerialization pair turns a Serializable object into a URL-encoded string that can be stored
 * with putStringValue and read back.
 */
package org.calvoro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SharedPreferencesHelper {
    public static SharedPreferencesHelper getInstance(Context context) {
        // Returns null if no instance exists yet and context is null; a later call with a context
        // creates it.
        if (instance == null && context != null) {
            instance = new SharedPreferencesHelper(context);
        }
        return instance;
    }

    private static SharedPreferencesHelper instance;

    private final static String SHARED_PATH = "fda_shared";

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private SharedPreferencesHelper(Context context) {
        // Every instance uses this one file name, so keys written here are visible to any other
        // reader of the same file.
        sp = context.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * The Context argument is not used, and the failure log is the only sign that commit returned
     * false.
     */
    public final void RemoveValue(Context c, String key) {
        editor = sp.edit();
        editor.remove(key);
        boolean r = editor.commit();
        if (!r) {
            Log.e("移除Shared", "save " + key + " failed");
        }
    }

    public long getLongValue(String key) {
        if (key == null || key.equals(""))
            return 0;
        return sp.getLong(key, 0);
    }

    public String getStringValue(String key) {
        if (key == null || key.equals(""))
            return null;
        return sp.getString(key, null);
    }

    public int getIntValue(String key) {
        if (key == null || key.equals(""))
            return 0;
        return sp.getInt(key, 0);
    }

    public int getIntValueByDefault(String key) {
        if (key == null || key.equals(""))
            return 0;
        return sp.getInt(key, 0);
    }

    public boolean getBooleanValue(String key) {
        // An empty key gives true, while a missing stored key gives false.
        if (key == null || key.equals(""))
            return true;
        return sp.getBoolean(key, false);
    }

    public float getFloatValue(String key) {
        if (key == null || key.equals(""))
            return 0;
        return sp.getFloat(key, 0);
    }

    public void putStringValue(String key, String value) {
        if (key == null || key.equals(""))
            return;
        // Each write gets a fresh editor. commit blocks until the value is written, and its result
        // is ignored here.
        editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putIntValue(String key, int value) {
        if (key == null || key.equals(""))
            return;
        editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBooleanValue(String key, boolean value) {
        if (key == null || key.equals(""))
            return;
        editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putLongValue(String key, long value) {
        if (key == null || key.equals(""))
            return;
        editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * putFloat unboxes value, so a null Float throws NullPointerException.
     */
    public void putFloatValue(String key, Float value) {
        if (key == null || key.equals(""))
            return;
        editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }


    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // writeObject throws NotSerializableException unless the whole object graph is
        // Serializable.
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);

        objectOutputStream.writeObject(object);

        // ISO-8859-1 maps each byte to exactly one char, so the bytes survive the round trip. URL
        // encoding then turns control and high characters into ASCII escapes so the result can be
        // stored as text.
        String serStr = byteArrayOutputStream.toString("ISO-8859-1");


        serStr = URLEncoder.encode(serStr, "UTF-8");

        objectOutputStream.close();

        byteArrayOutputStream.close();

        Log.d("serial", "serialize str =" + serStr);

        return serStr;
    }


    public static Object deSerialization(String str) throws IOException,
            ClassNotFoundException {

        // Reverses serialize step by step: URL-decode, turn the string back into bytes with the
        // same ISO-8859-1 charset, then readObject, which throws ClassNotFoundException if the
        // class cannot be found.
        String redStr = URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                redStr.getBytes("ISO-8859-1"));

        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);

        Object obj = objectInputStream.readObject();

        objectInputStream.close();

        byteArrayInputStream.close();

        return obj;
    }
}
