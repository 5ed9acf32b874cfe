package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.PlaceholderHook;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixduels.sdk.utilities.Colors;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Placeholders {

    /**
     * Gets the current instance of the PhoenixDuels plugin.
     *
     * @return The PhoenixDuels plugin instance.
     */
    public static PhoenixDuels getPlugin() {
        return PhoenixDuels.getLegacyInstance();
    }

    /**
     * Replaces placeholders in the given text with general values such as
     * online players and max online players.
     *
     * @param rawText The text containing placeholders to be replaced.
     * @return The text with the placeholders replaced.
     */
    public static String setPlaceholders(String rawText) {
        // The counts are taken fresh at each call.
        String text = Translations.r(
                rawText,
                new Object[]{"%online%", Bukkit.getServer().getOnlinePlayers().size(),
                        "%max_online%", Bukkit.getServer().getMaxPlayers()
                }
        );
        return text;
    }

    /**
     * Replaces placeholders in the given text with values specific to the provided player.
     * This method also integrates with supported placeholder hooks if available.
     *
     * @param rawText The text containing placeholders to be replaced.
     * @param player  The player whose information will be used to replace placeholders.
     * @return The text with the placeholders replaced.
     */
    @Deprecated
    public static String setPlaceholders(String rawText, Player player) {
        // A null player falls back to the general placeholders only, so %player% stays unreplaced.
        if (player == null) return setPlaceholders(rawText);
        String text = Translations.r(
                rawText,
                new Object[]{"%player%", player.getName(),
                        "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                        "%max_online%", Bukkit.getServer().getMaxPlayers()
                }
        );

        // Built-in placeholders are replaced before the hook runs, so the hook sees the
        // already-substituted text. This variant does not apply colour codes, unlike the array and
        // list variants.
        if (Duels.isHookEnabled(PlaceholderHookProvider.class))
            text = Duels.getHook(PlaceholderHook.class).setPlaceholders(text, player);

        return text;
    }

    /**
     * Replaces placeholders in the given array of texts with values specific to the provided player,
     * including the plugin version.
     * This method also integrates with supported placeholder hooks if available.
     *
     * @param rawArray The array of strings containing placeholders to be replaced.
     * @param player  The player whose information will be used to replace placeholders.
     * @return The array of strings with the placeholders replaced.
     */
    @Deprecated
    public static String[] setPlaceholders(String[] rawArray, Player player) {
        // Unlike the other overloads this one also fills %plugin_version%. A null player throws
        // here.
        String[] array = Translations.r(
                rawArray,
                new Object[]{"%player%", player.getName(),
                        "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                        "%max_online%", Bukkit.getServer().getMaxPlayers(),
                        "%plugin_version%", getPlugin().getCurrentVersion().get()
                }
        );

        if (Duels.isHookEnabled(PlaceholderHookProvider.class))
            for (int i = 0; i < array.length; i++) {
                // Colour codes are translated after the hook, so colour codes produced by the hook
                // are also converted.
                array[i] = Colors.replaceColorCodes(Duels.getHook(PlaceholderHook.class).setPlaceholders(array[i], player));
            }

        return array;
    }

    /**
     * Replaces placeholders in the given list of texts with values specific to the provided player.
     *
     * @param rawList The list of strings containing placeholders to be replaced.
     * @param player  The player whose information will be used to replace placeholders.
     * @return The list of strings with the placeholders replaced.
     */
    @Deprecated
    public static List<String> setPlaceholders(List<String> rawList, Player player) {
        // The list is modified in place below, so Translations.r must return a mutable list.
        List<String> list = Translations.r(
                rawList,
                new Object[]{"%player%", player.getName(),
                        "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                        "%max_online%", Bukkit.getServer().getMaxPlayers()
                }
        );

        if (Duels.isHookEnabled(PlaceholderHookProvider.class))
            for (int i = 0; i < list.size(); i++) {
                String text = list.get(i);
                text = Colors.replaceColorCodes(Duels.getHook(PlaceholderHook.class).setPlaceholders(text, player));
                // The result replaces each entry in place.
                list.set(i, text);
            }

        return list;
    }
}
