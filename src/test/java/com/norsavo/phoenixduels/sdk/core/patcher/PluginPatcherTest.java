/*
 * Checks that PluginPatcher runs each named patch once across loads. A patch whose run threw is
 * run again until it succeeds. The newest recorded patch name is read back as a number.
 */
package com.norsavo.phoenixduels.sdk.core.patcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.sdk.TestServerPlugin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginPatcherTest {

    @TempDir
    Path dataFolder;

    @Test
    void patchesRunOnceAndAFailedOneRunsAgain() throws Exception {
        TestServerPlugin plugin = new TestServerPlugin(dataFolder.toFile());
        List<String> runs = new ArrayList<>();
        // A one-element array lets the lambda read a flag that the test changes between loads.
        boolean[] failing = {true};
        PluginPatcher<TestServerPlugin> patcher = new PluginPatcher<>(plugin) {
            @Override
            public void onLoad() {
                addPatch("2026.04.10-10:26", () -> runs.add("first"));
                addPatch("2026.04.22-17:02", () -> {
                    runs.add("second");
                    if (failing[0]) throw new IllegalStateException("disk full");
                });
            }
        };

        // First load: both patches run and the second throws, so it is not recorded. Second load:
        // only the second runs, and it succeeds. Third load: nothing runs. That makes three
        // entries in all.
        patcher.load();
        failing[0] = false;
        patcher.load();
        patcher.load();

        // The name "2026.04.22-17:02" comes back as 202604221702, its digits in order.
        assertEquals(List.of("first", "second", "second"), runs);
        // PluginMigration reads the newest recorded patch as a number.
        assertEquals(202604221702L, patcher.getCurrentPatchFromFile());
    }
}
