/*
 * Attaches an anonymous Addon to a TestServerPlugin over a temporary data folder, with a class
 * loader that serves only one in-memory YAML as the shipped translation. An edited copy holding a
 * single key is written at the add-on's target path before AddonTranslatableFile merges the two.
 * The result maps dotted key paths to arrays of lines. The test checks that the edit wins, that
 * shipped values fill the rest, and that the missing keys end up written into the edited file.
 */
package com.norsavo.phoenixduels.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.sdk.TestServerPlugin;
import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.AddonDescription;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.NavigableMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddonTranslatableFileTest {

    @TempDir
    Path dataFolder;

    @Test
    void editedValuesWinAndMissingKeysAreWrittenBack() throws Exception {
        // Four leaves: title, menu.title, menu.lore (a two-item list) and extra.
        String shipped = "en_US:\n  title: Top\n  menu:\n    title: Shipped title\n    lore:\n      - one\n      - two\n  extra: Added\n";
        // A null parent means no delegation to the system loader, so only the one resource below
        // exists and any other name gives null.
        ClassLoader jar = new ClassLoader(null) {
            @Override
            public InputStream getResourceAsStream(String name) {
                // A new stream is made on each call, so the resource can be read more than once.
                return name.equals("lang/en_US.yml") ? new ByteArrayInputStream(shipped.getBytes(StandardCharsets.UTF_8)) : null;
            }
        };
        Addon addon = new Addon() { };
        addon.attach(new TestServerPlugin(dataFolder.toFile()), new AddonDescription("Sample", "1", "x", null), null, jar);
        File target = dataFolder.resolve("addons/sample/en_US.yml").toFile();
        target.getParentFile().mkdirs();
        // The edit holds only menu.title, so the other three keys must come from the shipped text.
        Files.write(target.toPath(), "en_US:\n  menu:\n    title: My title\n".getBytes(StandardCharsets.UTF_8));

        NavigableMap<String, String[]> translations =
                new AddonTranslatableFile(addon, new Locale("en", "US"), "lang/en_US.yml", "addons/sample/en_US.yml").fetchTranslations();

        // A leaf whose key also ends a nested path ("title", "menu.title") is kept.
        assertEquals(4, translations.size());
        assertArrayEquals(new String[]{"Top"}, translations.get("title"));
        // The edited value replaces "Shipped title".
        assertArrayEquals(new String[]{"My title"}, translations.get("menu.title"));
        // A YAML list becomes one array entry per item, in order.
        assertArrayEquals(new String[]{"one", "two"}, translations.get("menu.lore"));
        String written = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
        // extra was absent from the edit and has been written in, while the edited title is kept.
        assertTrue(written.contains("extra: Added") && written.contains("My title"));
    }
}
