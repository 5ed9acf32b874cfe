package com.norsavo.phoenixduels.bedrock;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.sdk.hooks.floodgate.FloodgateHook;
import com.norsavo.phoenixduels.sdk.hooks.floodgate.FloodgateHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.geyser.GeyserHook;
import com.norsavo.phoenixduels.sdk.hooks.geyser.GeyserHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerHookRegistry;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Entry points for Bedrock-aware behaviour: whether floodgate/Geyser is present, whether a
 * player is a Bedrock client, and whether a given input mode (touch/controller/...) should
 * receive cumulus forms instead of the existing chest GUIs.
 *
 * <p>The detection calls report "no Bedrock" when the plugin or its hook registry is not
 * available.</p>
 */
public final class Bedrock {

    /**
     * Persistent-data key name under the plugin namespace; changing it forgets every stored
     * opt-out.
     */
    private static final String OPT_OUT_KEY = "bedrock_forms_off";

    private Bedrock() {
    }

    /**
     * @return whether floodgate or Geyser is running (so Bedrock players can be detected)
     */
    public static boolean isAvailable() {
        // Null when the plugin instance is gone, so this reports no Bedrock support instead of
        // throwing.
        ServerHookRegistry hooks = hooks();
        return hooks != null
                && (hooks.isHookEnabled(FloodgateHookProvider.class) || hooks.isHookEnabled(GeyserHookProvider.class));
    }

    /**
     * @param player the player to inspect
     * @return whether the player is connected from Bedrock Edition
     */
    public static boolean isBedrock(Player player) {
        ServerHookRegistry hooks = hooks();
        if (hooks == null || player == null) {
            return false;
        }
        // Floodgate is asked first; Geyser is only consulted when floodgate is not enabled.
        if (hooks.isHookEnabled(FloodgateHookProvider.class)) {
            return hooks.getHook(FloodgateHook.class).isBedrockPlayer(player);
        }
        if (hooks.isHookEnabled(GeyserHookProvider.class)) {
            return hooks.getHook(GeyserHook.class).isBedrockPlayer(player);
        }
        return false;
    }

    /**
     * @param player the player to inspect
     * @return the player's Bedrock input mode as reported by the hook,
     *         or {@code UNKNOWN} when no hook is available
     */
    public static String inputMode(Player player) {
        // Same floodgate-then-Geyser order as isBedrock, so both agree on which hook answers.
        ServerHookRegistry hooks = hooks();
        if (hooks != null && hooks.isHookEnabled(FloodgateHookProvider.class)) {
            return hooks.getHook(FloodgateHook.class).getInputMode(player);
        }
        if (hooks != null && hooks.isHookEnabled(GeyserHookProvider.class)) {
            return hooks.getHook(GeyserHook.class).getInputMode(player);
        }
        // The same string a caller sees when neither hook runs; it only matches a configured mode
        // literally named UNKNOWN.
        return "UNKNOWN";
    }

    /**
     * Decides whether a player should receive cumulus forms instead of a chest GUI. Forms must
     * be enabled and the player must be a Bedrock client; a player who opted out (see
     * {@link #isOptedOut(Player)}) keeps the chest menu while the opt-out is enabled.
     *
     * <p>When input modes are configured, only players whose input mode matches one of them
     * (ignoring case and surrounding whitespace) get forms. An empty or unset list leaves
     * forms on for every Bedrock mode.</p>
     *
     * @param player the player to inspect
     * @return whether this player gets cumulus forms
     */
    public static boolean usesForms(Player player) {
        // Forms being off or a Java client ends the check before the opt-out flag or input mode is
        // read.
        SettingsConfiguration settings = PhoenixDuels.getInstance().getConfiguration();
        if (!settings.isBedrockForms() || !isBedrock(player)) {
            return false;
        }
        // A Bedrock player who asked for the chest menu keeps it; a Java player never gets here.
        if (settings.isBedrockOptOut() && isOptedOut(player)) {
            return false;
        }
        List<String> allowedModes = settings.getBedrockInputModes();
        // An unset or empty list means no filtering, not "no modes allowed".
        if (allowedModes == null || allowedModes.isEmpty()) {
            return true;
        }
        // Only the configured entry is trimmed; the reported mode is compared as returned,
        // ignoring case.
        String mode = inputMode(player);
        for (String allowedMode : allowedModes) {
            // Null entries in the configured list are skipped rather than failing the whole check.
            if (allowedMode != null && allowedMode.trim().equalsIgnoreCase(mode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether chest menus opened for this player should be resized: menu resizing must be
     * enabled and the player must be a Bedrock client.
     */
    public static boolean usesChestResize(Player player) {
        return PhoenixDuels.getInstance().getConfiguration().isBedrockResizeMenus() && isBedrock(player);
    }

    /**
     * The number of rows a custom chest menu should actually open with.
     *
     * <p>For players whose menus are resized, requests of 1 or 2 rows open with 3 rows and
     * requests of 4 or 5 rows open with 6. 3-row, 6-row and out-of-range requests are left
     * alone.</p>
     *
     * @param player   the player the menu is for
     * @param fallback the requested size
     * @return the adjusted size, or {@code fallback} when no resizing applies
     */
    public static int rows(Player player, int fallback) {
        // Sizes 3 and 6 are already valid Bedrock chest heights; 0, negatives and sizes above 6
        // pass through untouched. For example 2 becomes 3 and 5 becomes 6.
        if (fallback == 3 || fallback >= 6 || fallback <= 0 || !usesChestResize(player)) {
            return fallback;
        }
        // Smaller requests grow to 3 rows, larger ones to full height.
        return fallback < 3 ? 3 : 6;
    }

    /**
     * Whether the server lets a Bedrock player switch back to the chest menu.
     *
     * @return whether bedrock forms are enabled and the opt-out is enabled
     */
    public static boolean canOptOut() {
        SettingsConfiguration settings = PhoenixDuels.getInstance().getConfiguration();
        // Opting out only means something while forms are enabled, so both settings must be on.
        return settings.isBedrockForms() && settings.isBedrockOptOut();
    }

    /**
     * Whether this player asked for the chest menu instead of forms.
     *
     * <p>Stored as a persistent-data flag under the plugin namespace, so the choice survives
     * restarts and relogs.</p>
     *
     * @param player the player to read the choice of
     * @return true when the player switched to the chest menu
     */
    public static boolean isOptedOut(Player player) {
        // Only the presence of the key counts; the stored byte value is never read.
        return player.getPersistentDataContainer().has(key(), PersistentDataType.BYTE);
    }

    /**
     * Records the player's choice: {@code true} switches them to the chest menu, {@code false}
     * puts them back on forms.
     *
     * @param player the player to update
     * @param optedOut true to keep the chest menu, false to (re)enable forms
     */
    public static void setOptedOut(Player player, boolean optedOut) {
        if (optedOut) {
            // The byte 1 is only a marker; isOptedOut checks for the key alone.
            player.getPersistentDataContainer().set(key(), PersistentDataType.BYTE, (byte) 1);
        } else {
            // Removing the key, rather than storing 0, is what turns forms back on.
            player.getPersistentDataContainer().remove(key());
        }
    }

    /**
     * Returns null when the plugin instance is not set, so detection calls fall back to "no
     * Bedrock".
     */
    private static ServerHookRegistry hooks() {
        PhoenixDuels plugin = PhoenixDuels.getInstance();
        return plugin == null ? null : plugin.getHookRegistry();
    }

    private static NamespacedKey key() {
        // Built on each call from the plugin instance; it expects the plugin to be loaded.
        return new NamespacedKey(PhoenixDuels.getInstance().getOriginal(), OPT_OUT_KEY);
    }

    /**
     * Tells a Bedrock player a readable form of a website address. Nothing is sent to other
     * players or for an empty address.
     *
     * @param player the player to tell
     * @param url the real address, shortened automatically for display
     */
    public static void sendLink(Player player, String url) {
        // Java players and blank addresses get nothing; the message is Bedrock-only.
        if (!isBedrock(player) || url == null || url.isEmpty()) {
            return;
        }
        Translations.send(player, Translations.t("bedrock-links.url", "%url%", readableUrl(url)));
    }

    /**
     * Tells a Bedrock player a command to type. Nothing is sent to other players or for an
     * empty command.
     *
     * @param player the player to tell
     * @param command the command, e.g. {@code /spectate}
     */
    public static void sendCommand(Player player, String command) {
        if (!isBedrock(player) || command == null || command.isEmpty()) {
            return;
        }
        Translations.send(player, Translations.t("bedrock-links.command", "%command%", command));
    }

    /**
     * Reduces an address to a short readable form: no scheme, no {@code www.}, no query
     * string, no fragment, no trailing slashes.
     */
    public static String readableUrl(String url) {
        String value = url.trim();
        int scheme = value.indexOf("://");
        if (scheme >= 0) {
            value = value.substring(scheme + 3);
        }
        if (value.startsWith("www.")) {
            value = value.substring(4);
        }
        int query = value.indexOf('?');
        if (query >= 0) {
            value = value.substring(0, query);
        }
        int fragment = value.indexOf('#');
        if (fragment >= 0) {
            value = value.substring(0, fragment);
        }
        // A loop, so several trailing slashes are all removed; a bare "/" ends up empty.
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }
}
