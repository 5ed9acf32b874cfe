package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Money amounts in short form with K (thousand), M (million), B (billion) and T (trillion).
 */
public final class MoneyFormatterUtil {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};

    private MoneyFormatterUtil() {
    }

    /** 950 gives "950", 1500 gives "1.5K", 2000000 gives "2M"; at most two decimals. */
    public static String formatMoney(double amount) {
        // Works on the absolute value so that negative amounts scale the same way; the sign is put
        // back at the end.
        double value = Math.abs(amount);
        int index = 0;
        // Scaling stops at T: 5e15 gives "5000T".
        while (value >= 1000 && index < SUFFIXES.length - 1) {
            value /= 1000;
            index++;
        }
        // DOWN truncates, so 1999 gives "1.99K" and never "2K". stripTrailingZeros turns 20.00
        // into 2E+1, and toPlainString makes that "20".
        String number = BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
        return (amount < 0 ? "-" : "") + number + SUFFIXES[index];
    }

    /**
     * Reads an amount as formatMoney writes it, or a plain number: "1.5k" gives 1500. Throws
     * NumberFormatException for anything else.
     */
    public static double convertToNumber(String input) {
        String text = input.trim().toUpperCase(Locale.ROOT);
        if (text.isEmpty()) throw new NumberFormatException("Empty amount");
        double multiplier = 1;
        // Checked from T down to K. Only one suffix is removed, and the substring below assumes
        // every suffix is one letter.
        for (int index = SUFFIXES.length - 1; index > 0; index--) {
            if (text.endsWith(SUFFIXES[index])) {
                // K is at index 1, so 1000^1, and M gives 1000^2.
                multiplier = Math.pow(1000, index);
                text = text.substring(0, text.length() - 1);
                break;
            }
        }
        // Only an optional leading minus, digits and one fraction are accepted: "-1.5K" gives
        // -1500, while "1e3", "+5" and "1,000" throw.
        if (!text.matches("-?\\d+(\\.\\d+)?")) throw new NumberFormatException("Not an amount: " + input);
        return Double.parseDouble(text) * multiplier;
    }
}
