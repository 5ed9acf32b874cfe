package com.norsavo.phoenixduels.lib.common.utils.api;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A product version such as {@code 1.4.2}, {@code v2.0} or {@code 2.1.0-beta3}. Versions compare by
 * their numbers, part by part, a missing part counting as 0 ({@code 2.0} equals {@code 2.0.0});
 * with equal numbers a version with a suffix ({@code -beta3}, {@code -SNAPSHOT}) comes before the
 * plain one, and suffixes compare with their digit runs as numbers ({@code rc2} before {@code rc10}).
 */
public final class ProductVersion implements Comparable<ProductVersion> {
    private static final Pattern FORM = Pattern.compile("^[vV]?(\\d+(?:\\.\\d+)*)[-+._ ]?(.*)$");
    private static final Pattern CHUNK = Pattern.compile("\\d+|\\D+");

    private final String version;
    private final long[] numbers;
    private final String suffix;

    public ProductVersion(String version) {
        this.version = Objects.requireNonNull(version, "version").trim();
        Matcher matcher = FORM.matcher(this.version);
        if (matcher.matches()) {
            String[] parts = matcher.group(1).split("\\.");
            numbers = new long[parts.length];
            for (int i = 0; i < parts.length; i++) numbers[i] = parseLong(parts[i]);
            suffix = matcher.group(2);
        } else {
            numbers = new long[0];
            suffix = this.version;
        }
    }

    /** The version as it was given. */
    public String get() {
        return version;
    }

    @Override
    public int compareTo(ProductVersion other) {
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            long mine = i < numbers.length ? numbers[i] : 0;
            long theirs = i < other.numbers.length ? other.numbers[i] : 0;
            if (mine != theirs) return Long.compare(mine, theirs);
        }
        if (suffix.isEmpty() || other.suffix.isEmpty()) {
            // A plain release comes after its pre-releases.
            return Boolean.compare(suffix.isEmpty(), other.suffix.isEmpty());
        }
        return compareSuffix(suffix, other.suffix);
    }

    @Override
    public String toString() {
        return version;
    }

    private static int compareSuffix(String a, String b) {
        Matcher left = CHUNK.matcher(a);
        Matcher right = CHUNK.matcher(b);
        while (left.find()) {
            if (!right.find()) return 1;
            String x = left.group();
            String y = right.group();
            boolean digits = Character.isDigit(x.charAt(0)) && Character.isDigit(y.charAt(0));
            int result = digits ? Long.compare(parseLong(x), parseLong(y)) : x.compareToIgnoreCase(y);
            if (result != 0) return result;
        }
        return right.find() ? -1 : 0;
    }

    private static long parseLong(String digits) {
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException ex) {
            // Longer than a long: as big as it can be.
            return Long.MAX_VALUE;
        }
    }
}
