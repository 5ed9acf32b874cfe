package com.norsavo.phoenixduels.managers.matchs.match;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * How a player stood at the end of a match: what they carried, their effects, health and food,
 * kept for the match history.
 */
@Getter
@AllArgsConstructor
public class MatchRecap {
    /**
     * Lombok's constructor stores the arrays and list as given, so changing them afterwards
     * changes the recap.
     */
    private final ItemStack[] inventory;
    private final ItemStack[] armor;
    private final ItemStack offhand;
    private final List<PotionEffect> potionEffects;
    private final double health;
    private final double maxHealth;
    private final int foodLevel;
    private final float saturation;
}
