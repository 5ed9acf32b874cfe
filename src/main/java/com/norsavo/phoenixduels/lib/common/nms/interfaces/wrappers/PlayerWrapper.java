package com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers;

/**
 * Version-specific access to a player, made by NMSFactory.wrapPlayer.
 */
public interface PlayerWrapper {

    /**
     * The attributes the plug-in reads, named as in the 1.20 API.
     */
    enum Attribute {
        /**
         * Constant names must match the server's Attribute names, as the 1.21.1 wrapper looks them
         * up with valueOf.
         */
        GENERIC_MAX_HEALTH
    }

    /**
     * The attribute's base value, before modifiers.
     */
    double getBaseAttributeValue(Attribute attribute);

    /**
     * The player's latency in milliseconds.
     */
    int getPing();

    void setArrowsInBody(int count);

    /**
     * Whether other entities push and are pushed by the player.
     */
    void setCollidable(boolean collidable);

    /**
     * Greys the material out in the player's hotbar for the given ticks.
     */
    void setCooldown(org.bukkit.Material material, int ticks);
}
