/*
 * Gives the plug-in version-specific reads and settings for one Bukkit player. Each call goes to
 * the wrapped player. Only the attribute lookup adds logic: it maps the wrapper's enum by name and
 * falls back to a default when the player lacks the attribute.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_21_R1;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * A player on 1.21.1, over the Bukkit API.
 */
public class PlayerWrapperImpl implements PlayerWrapper {

    /**
     * The base maximum health of a player, used when the player has no such attribute.
     */
    private static final double DEFAULT_MAX_HEALTH = 20.0;

    private final Player player;

    public PlayerWrapperImpl(Player player) {
        this.player = player;
    }

    @Override
    public double getBaseAttributeValue(Attribute attribute) {
        // The enum constant's name must match a Bukkit Attribute constant, or valueOf throws
        // IllegalArgumentException.
        AttributeInstance instance = player.getAttribute(org.bukkit.attribute.Attribute.valueOf(attribute.name()));
        // A missing GENERIC_MAX_HEALTH yields 20.0, and any other missing attribute yields 0.
        if (instance == null)
            return attribute == Attribute.GENERIC_MAX_HEALTH ? DEFAULT_MAX_HEALTH : 0;
        return instance.getBaseValue();
    }

    @Override
    public int getPing() {
        return player.getPing();
    }

    @Override
    public void setArrowsInBody(int count) {
        player.setArrowsInBody(count);
    }

    @Override
    public void setCollidable(boolean collidable) {
        player.setCollidable(collidable);
    }

    @Override
    public void setCooldown(org.bukkit.Material material, int ticks) {
        player.setCooldown(material, ticks);
    }
}
