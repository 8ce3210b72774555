/*
 * Formats phone numbers with per-code patterns loaded once from assets/countries.txt into a map.
 * getInstance builds the single instance lazily and the constructor reads the asset, so the first
 * call does file I/O and needs ApplicationLoader.applicationContext set. format takes the code
 * from before a dash or, failing that, from the longest known digit prefix. It then lays the
 * remaining digits into that code's pattern.
 */
package org.calvoro.PhoneFormat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.FileLog;

/**
 * Formats a phone number by its country's pattern from assets/countries.txt: "+86-13812345678"
 * (the stored "code-number" form) gives "+86 138-1234-5678". A number that does not fit the
 * pattern, or a country without one, gives "+code number".
 */
public class PhoneFormat {
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile PhoneFormat Instance;
    private final HashMap<String, String> patterns = new HashMap<>();

    public static PhoneFormat getInstance() {
        if (Instance == null) {
            synchronized (PhoneFormat.class) {
                if (Instance == null) {
                    Instance = new PhoneFormat();
                }
            }
        }
        return Instance;
    }

    private PhoneFormat() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(ApplicationLoader.applicationContext.getAssets().open("countries.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] args = line.split(";");
                // Each line is split on ';'. The first field is the key and the fourth, when
                // present, is the pattern. A shorter line still registers its code with an empty
                // pattern, and a repeated code keeps its last line.
                patterns.put(args[0], args.length > 3 ? args[3] : "");
            }
            reader.close();
        } catch (Exception e) {
            // A missing asset leaves the map empty, so format finds no pattern for any code.
            FileLog.e(e);
        }
    }

    public String format(String orig) {
        String str = orig.startsWith("+") ? orig.substring(1) : orig;
        String code = null;
        int dash = str.indexOf('-');
        // dash > 0, so a leading dash does not yield an empty code.
        if (dash > 0) {
            code = str.substring(0, dash);
            str = str.substring(dash + 1);
        }
        str = str.replaceAll("[^0-9]", "");
        // Tries the longest prefix first, up to 4 digits. For 8613812345678 it tries 8613, 861,
        // then 86, and stops at the first one that is a key in the map.
        for (int a = Math.min(4, str.length()); code == null && a > 0; a--) {
            if (patterns.containsKey(str.substring(0, a))) {
                code = str.substring(0, a);
                str = str.substring(a);
            }
        }
        if (code == null) {
            return orig;
        }
        String pattern = patterns.get(code);
        // The pattern must hold exactly as many non-space characters as there are digits.
        // Otherwise the digits are returned unformatted after the code.
        if (pattern == null || pattern.replace(" ", "").length() != str.length()) {
            return "+" + code + " " + str;
        }
        StringBuilder result = new StringBuilder("+").append(code).append(' ');
        for (int a = 0, n = 0; a < pattern.length(); a++) {
            // Spaces become dashes and every other pattern character takes the next digit, so a
            // pattern grouped 3-4-4 turns 13812345678 into 138-1234-5678.
            result.append(pattern.charAt(a) == ' ' ? '-' : str.charAt(n++));
        }
        return result.toString();
    }
}
