// Stand-in for Geyser's GeyserConnection: one Bedrock player's connection.
package org.geysermc.geyser.api.connection;

public interface GeyserConnection {
    /**
     * The player's input mode, such as KEYBOARD_MOUSE, TOUCH, CONTROLLER or VR.
     */
    Enum<?> inputMode();
}
