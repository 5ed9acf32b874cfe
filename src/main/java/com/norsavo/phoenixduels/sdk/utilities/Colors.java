/*
 * Converts ampersand colour codes to section-sign codes in two passes: each "&#" with six hex
 * digits becomes the hex form first, then each remaining "&" before a character of CODES becomes
 * the section sign with that character in lower case.
 */
package com.norsavo.phoenixduels.sdk.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Legacy colour codes: "&amp;a" and the other ampersand codes become the section-sign codes the
 * client reads, and "&amp;#rrggbb" becomes the hex colour form "§x§r§r§g§g§b§b".
 */
public final class Colors {
    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private Colors() {
    }

    public static String replaceColorCodes(String text) {
        // Null, or a text with no ampersand, comes back unchanged.
        if (text == null || text.indexOf('&') < 0)
            return text;
        Matcher matcher = HEX.matcher(text);
        StringBuilder hex = new StringBuilder();
        while (matcher.find()) {
            StringBuilder replacement = new StringBuilder().append(COLOR_CHAR).append('x');
            for (char c : matcher.group(1).toLowerCase().toCharArray())
                replacement.append(COLOR_CHAR).append(c);
            matcher.appendReplacement(hex, Matcher.quoteReplacement(replacement.toString()));
        }
        matcher.appendTail(hex);

        char[] chars = hex.toString().toCharArray();
        // Stops before the last character, so a trailing "&" with nothing after it stays as it is.
        for (int i = 0; i < chars.length - 1; i++) {
            // For example, "&aHi &#FF0000X" gives "§aHi §x§f§f§0§0§0§0X".
            if (chars[i] == '&' && CODES.indexOf(chars[i + 1]) > -1) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
