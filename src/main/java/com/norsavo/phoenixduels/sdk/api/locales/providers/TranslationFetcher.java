package com.norsavo.phoenixduels.sdk.api.locales.providers;

import java.util.NavigableMap;

/**
 * A source of translations: each key (a dotted path such as "menu.title") with its lines.
 */
public interface TranslationFetcher {

    /**
     * May throw any exception; each key can map to several lines.
     */
    NavigableMap<String, String[]> fetchTranslations() throws Exception;
}
