package com.norsavo.phoenixduels.sdk.api.locales;

/**
 * The languages a plug-in can be set to. Only those whose translation file the plug-in ships or
 * holds in its data folder can be used (see the translations provider's hasTranslation).
 */
public enum Language {
    /**
     * The local names contain non-ASCII letters, so the sources must be compiled as UTF-8.
     */
    EN_US("en", "US", "English"),
    ES_ES("es", "ES", "Español"),
    PT_BR("pt", "BR", "Português (Brasil)"),
    FR_FR("fr", "FR", "Français"),
    DE_DE("de", "DE", "Deutsch"),
    IT_IT("it", "IT", "Italiano"),
    RU_RU("ru", "RU", "Русский"),
    PL_PL("pl", "PL", "Polski"),
    TR_TR("tr", "TR", "Türkçe"),
    ZH_CN("zh", "CN", "简体中文");

    private final String language;
    private final String country;
    private final String localName;

    Language(String language, String country, String localName) {
        this.language = language;
        this.country = country;
        this.localName = localName;
    }

    /**
     * The language's name in itself, for menus.
     */
    public String getLocalName() {
        return localName;
    }

    public Locale toLocale() {
        // Locale normalises case, so EN_US gives the prefix en_US and the file
        // translations/en_US.yml.
        return new Locale(language, country);
    }
}
