// Stand-in for Floodgate's FloodgatePlayer: a connected Bedrock player.
package org.geysermc.floodgate.api.player;

public interface FloodgatePlayer {
    /**
     * The player's input mode, such as KEYBOARD_MOUSE, TOUCH, CONTROLLER or VR.
     */
    Enum<?> getInputMode();
}
