package com.norsavo.phoenixduels.lib.common.utils.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.vendor.LicenseServerStandIn;

class UpdateNotifierTest {
    private final Logger logger = Logger.getLogger("UpdateNotifierTest");

    @TempDir
    Path folder;

    @AfterEach
    void tearDown() {
        System.clearProperty(NorsaVoAPI.API_URL_PROPERTY);
    }

    @Test
    void firstStartOfANewerVersionIsJustUpdatedOncePerPlayer() throws Exception {
        Files.writeString(folder.resolve(".last-version"), "1.2.0");
        UpdateNotifier notifier = new UpdateNotifier("phoenix-duels", "1.3.0", folder.toFile(), logger);
        UUID admin = UUID.randomUUID();

        assertTrue(notifier.isJustUpdated());
        assertEquals("1.2.0", notifier.getPreviousVersion());
        assertTrue(notifier.claimUpdatedNotice(admin));
        assertFalse(notifier.claimUpdatedNotice(admin));
        // The next start of the same version is not an update any more.
        assertFalse(new UpdateNotifier("phoenix-duels", "1.3.0", folder.toFile(), logger).isJustUpdated());
    }

    @Test
    void versionsFailWithoutAnUpdateServerAndNoUpdateIsClaimed() throws Exception {
        // Only the licence stand-in listens there: the versions path is not served.
        try (LicenseServerStandIn server = LicenseServerStandIn.start(0, LicenseServerStandIn.KEY_NOT_FOUND)) {
            System.setProperty(NorsaVoAPI.API_URL_PROPERTY, server.getBaseUrl());
            UpdateNotifier notifier = new UpdateNotifier("phoenix-duels", "1.3.0", new File(folder.toFile(), "missing"), logger);

            ExecutionException failure = assertThrows(ExecutionException.class,
                    () -> notifier.versions().get(20, TimeUnit.SECONDS));
            assertTrue(failure.getCause().getMessage().contains("HTTP 404"));
            assertFalse(notifier.needUpdate());
            notifier.stop();
        }
    }
}
