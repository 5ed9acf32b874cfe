package com.norsavo.phoenixduels.sdk.api.locales;

import java.util.Objects;

/**
 * A translation locale such as en_US. Its prefix names the translation file
 * ({@code translations/en_US.yml}) and the root section that holds its keys.
 */
public final class Locale {
    private final String language;
    private final String country;

    public Locale(String language, String country) {
        // Locale.ROOT keeps the case change independent of the server's default locale, which
        // would otherwise alter "i" under Turkish. Null parts throw.
        this.language = language.toLowerCase(java.util.Locale.ROOT);
        this.country = country.toUpperCase(java.util.Locale.ROOT);
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    /**
     * For example "en_US".
     */
    public String getPrefix() {
        return language + "_" + country;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Locale)) return false;
        Locale locale = (Locale) other;
        // Compares the normalised parts, so new Locale("EN", "us") equals new Locale("en", "US").
        return language.equals(locale.language) && country.equals(locale.country);
    }

    @Override
    public int hashCode() {
        return Objects.hash(language, country);
    }

    @Override
    public String toString() {
        return getPrefix();
    }
}
