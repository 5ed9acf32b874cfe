// Stand-in for the Bukkit API's ChatColor: the section-sign colour and format codes of chat text.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), MAGIC('k', true), BOLD('l', true),
    STRIKETHROUGH('m', true), UNDERLINE('n', true), ITALIC('o', true), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private final char code;
    private final boolean format;

    ChatColor(char code) {
        this(code, false);
    }

    ChatColor(char code, boolean format) {
        this.code = code;
        this.format = format;
    }

    public char getChar() {
        return code;
    }

    public boolean isColor() {
        return !format && this != RESET;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    /**
     * Upper-case codes are lowered first, so 'A' finds AQUA here, whereas Bukkit's getByChar looks
     * the char up exactly and gives null for 'A'.
     */
    public static ChatColor getByChar(char code) {
        for (ChatColor color : values()) {
            if (color.code == Character.toLowerCase(code)) return color;
        }
        return null;
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    /**
     * The colour and formats in force at the end of the text, as codes to put before more text.
     */
    public static String getLastColors(String input) {
        StringBuilder result = new StringBuilder();
        // Hex colour runs starting with the section sign and x are not recognised here, whereas
        // Spigot's getLastColors returns such a colour whole.
        for (int index = input.length() - 2; index >= 0; index--) {
            if (input.charAt(index) != COLOR_CHAR) continue;
            ChatColor color = getByChar(input.charAt(index + 1));
            if (color == null) continue;
            result.insert(0, color);
            if (color.isColor() || color == RESET) break;
        }
        return result.toString();
    }
}
