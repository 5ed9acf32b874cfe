package com.norsavo.phoenixduels.managers.maps;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;

import org.bukkit.entity.Player;

/**
 * Builds the "X/Y |||||||||||| %" progress bar with two colours:
 * green for steps already done, grey for steps remaining.
 *
 * <p>{@code §a} is emitted once at the start so green persists for
 * the filled portion; {@code §7} is emitted at the transition
 * point so the remainder of the bar is grey.
 */
public final class GridProgressUtil {

    private static final int BAR_LENGTH = 20;

    private GridProgressUtil() {}

    public static void sendProgress(Player player, int current, int total) {
        // An empty total counts as complete, giving a full bar and 100% instead of dividing by
        // zero. E.g. 3 of 8 fills round(7.5) = 8 blocks and shows 38%.
        int filledBlocks = total == 0 ? BAR_LENGTH : (int) Math.round((double) current / total * BAR_LENGTH);
        int percentage = total == 0 ? 100 : (int) Math.round((double) current / total * 100);

        StringBuilder bar = new StringBuilder("§a");
        for (int i = 0; i < BAR_LENGTH; i++) {
            // Switches to grey where the filled part ends; when filledBlocks equals BAR_LENGTH
            // this never matches and the whole bar stays green.
            if (i == filledBlocks) {
                bar.append("§7");
            }
            bar.append('|');
        }

        Utilities.getNMSFactory().sendActionBarPacket(Lists.newArrayList(player),
                "§a" + current + "§7/§e" + total + " §8[" + bar + "§8] §a" + percentage + "%");
    }
}
