package com.norsavo.phoenixduels.lib.common.utils.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import lombok.Getter;

/** A product sold by the vendor, as the API lists it (prices in euros). */
@Getter
public class Product {
    private final String name;
    private final String description;
    private final String url;
    private final double originalPrice;
    private final double currentPrice;

    public Product(String name, String description, String url, double originalPrice, double currentPrice) {
        this.name = name;
        this.description = description;
        this.url = url;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
    }

    /** Reads {@code {"name", "description", "url", "original_price", "current_price"}}; a missing current price is the original one. */
    static Product fromJson(JsonObject json) {
        double original = number(json.get("original_price"), 0);
        String description = NorsaVoAPI.string(json, "description");
        return new Product(NorsaVoAPI.string(json, "name"), description == null ? "" : description,
                NorsaVoAPI.string(json, "url"), original, number(json.get("current_price"), original));
    }

    private static double number(JsonElement element, double fallback) {
        return element == null || element.isJsonNull() ? fallback : element.getAsDouble();
    }
}
