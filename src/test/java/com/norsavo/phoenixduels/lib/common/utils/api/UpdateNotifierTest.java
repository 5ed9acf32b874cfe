/*
 * Checks UpdateNotifier's start-up detection. A .last-version file naming an older version than
 * the running one makes the notifier report an update and keep the older version. It also grants
 * the updated notice once per player. A second notifier built for the same version over the same
 * folder reports no update.
 */
package com.norsavo.phoenixduels.lib.common.utils.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateNotifierTest {
    private final Logger logger = Logger.getLogger("UpdateNotifierTest");

    @TempDir
    Path folder;

    @Test
    void firstStartOfANewerVersionIsJustUpdatedOncePerPlayer() throws Exception {
        // The file is written before the notifier is built because the constructor is what reads
        // the folder.
        Files.writeString(folder.resolve(".last-version"), "1.2.0");
        UpdateNotifier notifier = new UpdateNotifier("phoenix-duels", "1.3.0", folder.toFile(), logger);
        UUID admin = UUID.randomUUID();

        assertTrue(notifier.isJustUpdated());
        assertEquals("1.2.0", notifier.getPreviousVersion());
        // claimUpdatedNotice answers true to a UUID's first claim and false after that, so each
        // admin is told once.
        assertTrue(notifier.claimUpdatedNotice(admin));
        assertFalse(notifier.claimUpdatedNotice(admin));
        // The next start of the same version is not an update any more.
        assertFalse(new UpdateNotifier("phoenix-duels", "1.3.0", folder.toFile(), logger).isJustUpdated());
    }
}
