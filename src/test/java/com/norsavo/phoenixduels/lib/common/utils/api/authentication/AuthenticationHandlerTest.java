/*
 * Checks AuthenticationHandler when the license address cannot be reached. LicenseServerStandIn is
 * started and closed at once to get an address where nothing answers, and the handler is pointed
 * there through a system property. Its error callback completes a future the test waits on. A
 * second callback records whether the handler ever reported a valid license.
 */
package com.norsavo.phoenixduels.lib.common.utils.api.authentication;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norsavo.phoenixduels.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.vendor.LicenseServerStandIn;

class AuthenticationHandlerTest {

    /**
     * Wraps the prepared JavaPlugin. Configuration and event bus are null in this test.
     */
    private final ServerPlugin plugin = new ServerPlugin(loadedPlugin()) {
        @Override
        public PluginConfiguration getConfiguration() {
            return null;
        }

        @Override
        public ServerEventBus getEventBus() {
            return null;
        }
    };
    private final AtomicBoolean valid = new AtomicBoolean();

    private static JavaPlugin loadedPlugin() {
        // prepare runs first, so the anonymous JavaPlugin is built with this description and
        // folder.
        JavaPlugin.prepare(new PluginDescriptionFile(new ByteArrayInputStream("name: Test\nversion: 1\nmain: Test".getBytes())), new File("target/test-plugin"));
        return new JavaPlugin() { };
    }
    private AuthenticationHandler handler;

    @AfterEach
    void tearDown() {
        // logout ends what login started, so nothing carries into the next test. Clearing the
        // property sends later tests back to the default API address.
        if (handler != null) handler.logout();
        System.clearProperty(NorsaVoAPI.API_URL_PROPERTY);
    }

    /** Logs in against the address and returns the exception the error callback got. */
    private Exception loginAgainst(String url) throws Exception {
        System.setProperty(NorsaVoAPI.API_URL_PROPERTY, url);
        CompletableFuture<Exception> error = new CompletableFuture<>();
        handler = new AuthenticationHandler(plugin, "phoenix-duels", "ANY-KEY", error::complete, auth -> valid.set(true));
        handler.login();
        // If the error callback never fires, get throws TimeoutException after twenty seconds and
        // the test fails.
        return error.get(20, TimeUnit.SECONDS);
    }

    @Test
    void unreachableServerGivesNoGraceWithoutAnEarlierValidAnswer() throws Exception {
        String url;
        // Port 0 asks for any free port. Leaving the try block closes the server, so the saved
        // address points at a port with nothing listening.
        try (LicenseServerStandIn server = LicenseServerStandIn.start(0, LicenseServerStandIn.KEY_NOT_FOUND)) {
            url = server.getBaseUrl();
        }
        Exception error = loginAgainst(url);

        // Not an API refusal: the platform shows it as "could not be checked" (code -1).
        assertFalse(error instanceof NorsaVoAPI.ApiResponseException);
        // valid stays false because the success callback never ran.
        assertFalse(valid.get());
    }
}
