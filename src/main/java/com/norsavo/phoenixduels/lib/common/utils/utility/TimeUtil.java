package com.norsavo.phoenixduels.lib.common.utils.utility;

/**
 * Display of durations given in seconds.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** A clock form: 90 gives "01:30", 3723 gives "1:02:03". Negative values count as 0. */
    public static String formatSeconds(int seconds) {
        int total = Math.max(0, seconds);
        int hours = total / 3600;
        int minutes = (total % 3600) / 60;
        int rest = total % 60;
        // Hours are not padded and not capped at 24: 90000 gives "25:00:00".
        if (hours > 0) return String.format("%d:%02d:%02d", hours, minutes, rest);
        return String.format("%02d:%02d", minutes, rest);
    }

    /** The two largest units: 90 gives "1m 30s", 93784 gives "1d 2h", 45 gives "45s". */
    public static String formatSecondsShort(int seconds) {
        long total = Math.max(0, seconds);
        long[] values = {total / 86400, (total % 86400) / 3600, (total % 3600) / 60, total % 60};
        String[] units = {"d", "h", "m", "s"};
        int first = 0;
        while (first < values.length - 1 && values[first] == 0) first++;
        String text = values[first] + units[first];
        // The second unit is left out when it is zero, and smaller units are never shown: 3601
        // gives "1h".
        if (first + 1 < values.length && values[first + 1] > 0) text += " " + values[first + 1] + units[first + 1];
        return text;
    }
}
