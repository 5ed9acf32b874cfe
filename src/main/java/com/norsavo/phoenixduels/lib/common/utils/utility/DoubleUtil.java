package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Short display of decimal numbers.
 */
public final class DoubleUtil {
    /**
     * Locale.ROOT keeps the dot as the decimal sign whatever the server's locale is.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private DoubleUtil() {
    }

    /** At most one decimal, none when it is zero: 20.0 gives "20", 13.25 gives "13.2". */
    public static String format(double value) {
        // DecimalFormat is not thread-safe, so each call locks the shared instance.
        synchronized (FORMAT) {
            return FORMAT.format(value);
        }
    }
}
