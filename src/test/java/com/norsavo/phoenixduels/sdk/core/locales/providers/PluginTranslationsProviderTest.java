/*
 * Checks the SDK's plug-in translations. Keys with placeholder pairs become coloured lines, and an
 * unknown key comes back as itself. A copy of the locale's file in the data folder overrides the
 * bundled text, and keys it lacks are written back into it.
 */
package com.norsavo.phoenixduels.sdk.core.locales.providers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.sdk.TestServerPlugin;
import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginTranslationsProviderTest {
    /**
     * Its language and country give the file name translations/xx_TEST.yml that the second test
     * checks.
     */
    private static final Locale TEST_LOCALE = new Locale("xx", "TEST");

    @TempDir
    Path dataFolder;

    @Test
    void keyAndPlaceholderPairsBecomeColouredLines() throws Exception {
        PluginTranslationsProvider provider = new TestServerPlugin(dataFolder.toFile()).getTranslationsProvider();
        provider.changeTranslation(TEST_LOCALE);

        // Placeholders follow the key as name/value pairs. The number 3 is put in as text, so
        // "match.won" with Steve and 3 gives the single line "§aSteve won with 3 hits".
        assertArrayEquals(new String[]{"§aSteve won with 3 hits"},
                provider.translate(Translatable.key("match.won", "%player%", "Steve", "%hits%", 3)));
        // One key can give several lines. Here "help" gives two, and %page% is replaced with 2
        // where it appears.
        assertArrayEquals(new String[]{"§7Page 2", "§7End"}, provider.translate("help", "%page%", 2));
        // A key with no translation comes back unchanged as a single line instead of failing.
        assertArrayEquals(new String[]{"no.such.key"}, provider.translate("no.such.key"));
    }

    @Test
    void editedCopyInDataFolderWinsAndGetsTheMissingKeys() throws Exception {
        PluginTranslationsProvider provider = new TestServerPlugin(dataFolder.toFile()).getTranslationsProvider();
        provider.changeTranslation(TEST_LOCALE);
        File copy = dataFolder.resolve("translations/xx_TEST.yml").toFile();
        assertTrue(copy.isFile());

        // The edited copy keeps only "keep" under the root key xx_TEST and drops match.won.
        Files.write(copy.toPath(), "xx_TEST:\n  keep: Edited\n".getBytes(StandardCharsets.UTF_8));
        // Reloading reads the edited copy. Its own value wins, while match.won is filled back from
        // the bundled translation, in the output and in the file itself.
        provider.changeTranslation(TEST_LOCALE);

        assertArrayEquals(new String[]{"Edited"}, provider.translate("keep"));
        assertArrayEquals(new String[]{"§aA won with 1 hits"}, provider.translate("match.won", "%player%", "A", "%hits%", 1));
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("won:"));
    }
}
