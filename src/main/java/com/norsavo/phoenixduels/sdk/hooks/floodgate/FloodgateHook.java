package com.norsavo.phoenixduels.sdk.hooks.floodgate;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

/**
 * Bedrock players as Floodgate knows them.
 */
public class FloodgateHook extends ServerHook {
    private FloodgateApi api;

    @Override
    protected void onEnable() {
        this.api = FloodgateApi.getInstance();
        // Checked only here; the methods below use api unchecked, so they need a successful
        // onEnable.
        if (api == null)
            throw new IllegalStateException("Floodgate's API is not running");
    }

    public boolean isBedrockPlayer(Player player) {
        return api.isFloodgatePlayer(player.getUniqueId());
    }

    /**
     * The player's input mode name (such as TOUCH or CONTROLLER), or UNKNOWN for a Java player.
     */
    public String getInputMode(Player player) {
        FloodgatePlayer bedrock = api.getPlayer(player.getUniqueId());
        // Java players have no FloodgatePlayer, and the input mode may be unset.
        if (bedrock == null || bedrock.getInputMode() == null)
            return "UNKNOWN";
        return bedrock.getInputMode().name();
    }

    /**
     * Sends the form; false when the player is not a Bedrock player or Floodgate refused it.
     */
    public boolean sendForm(Player player, Form form) {
        // && skips Floodgate's sendForm for Java players.
        return isBedrockPlayer(player) && api.sendForm(player.getUniqueId(), form);
    }
}
