package com.norsavo.phoenixduels.lib.common.utils.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProductVersionTest {

    private static int compare(String a, String b) {
        return new ProductVersion(a).compareTo(new ProductVersion(b));
    }

    @Test
    void comparesPartsAsNumbersAndPutsPreReleasesFirst() {
        // The update check and the changelog call a build newer only when compareTo is above 0.
        assertTrue(compare("1.10.0", "1.9.2") > 0);
        assertEquals(0, compare("v2.0", "2.0.0"));
        assertTrue(compare("2.0.0-SNAPSHOT", "2.0.0") < 0);
        // Pre-release tags compare by their number: rc2 comes before rc10, although a text
        // comparison would put it after.
        assertTrue(compare("2.0.0-rc2", "2.0.0-rc10") < 0);
    }
}
