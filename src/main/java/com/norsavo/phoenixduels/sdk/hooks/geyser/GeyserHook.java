package com.norsavo.phoenixduels.sdk.hooks.geyser;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;
import org.geysermc.geyser.api.GeyserApi;
import org.geysermc.geyser.api.connection.GeyserConnection;

/**
 * Bedrock players as Geyser knows them.
 */
public class GeyserHook extends ServerHook {
    private GeyserApi api;

    @Override
    protected void onEnable() {
        this.api = GeyserApi.api();
        // Checked only here; the methods below use api unchecked, so they need a successful
        // onEnable.
        if (api == null)
            throw new IllegalStateException("Geyser's API is not running");
    }

    public boolean isBedrockPlayer(Player player) {
        return api.isBedrockPlayer(player.getUniqueId());
    }

    /**
     * The player's input mode name (such as TOUCH or CONTROLLER), or UNKNOWN for a Java player.
     */
    public String getInputMode(Player player) {
        GeyserConnection connection = api.connectionByUuid(player.getUniqueId());
        // Java players have no connection, and the input mode may be unset.
        if (connection == null || connection.inputMode() == null)
            return "UNKNOWN";
        return connection.inputMode().name();
    }

    /**
     * Sends the form; false when the player is not a Bedrock player or Geyser refused it.
     */
    public boolean sendForm(Player player, Form form) {
        // && skips Geyser's sendForm for Java players.
        return isBedrockPlayer(player) && api.sendForm(player.getUniqueId(), form);
    }
}
