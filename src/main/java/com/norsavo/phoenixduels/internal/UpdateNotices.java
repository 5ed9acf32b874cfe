/*
 * Builds update notices from an UpdateNotifier and sends them to the console or to a player who
 * joins. Each notice is a translated message whose placeholders are filled with the prefix,
 * version tags shown through display, the download URL or the changelog command. Player notices
 * become chat components that are clickable and show hover text. Each player notice is also passed
 * to Bedrock as a command or a link.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.lib.common.utils.api.UpdateNotifier;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Shared update-notice formatting for the console and player chat.
 */
public final class UpdateNotices {

    /** Changelog command offered in the updated-version notices. */
    public static final String CHANGELOG_COMMAND = "/phoenixduels changelog";

    private UpdateNotices() {}

    public static void console(UpdateNotifier notifier) {
        // The console gets plain text, with the URL written out because there is nothing to click.
        Translations.send(Bukkit.getConsoleSender(), Translations.t("update-notice.console",
                "%prefix%", prefix(),
                "%current%", display(notifier.getCurrentVersionTag()),
                "%latest%", display(notifier.getLatest()),
                "%url%", notifier.updateUrl()));
    }

    /**
     * Tells the console the plugin was updated, pointing at the changelog command.
     */
    public static void consoleUpdated(UpdateNotifier notifier) {
        Translations.send(Bukkit.getConsoleSender(), Translations.t("update-notice.console-updated",
                "%prefix%", prefix(),
                "%previous%", display(notifier.getPreviousVersion()),
                "%current%", display(notifier.getCurrentVersionTag()),
                "%command%", CHANGELOG_COMMAND));
    }

    public static void join(Player player, UpdateNotifier notifier) {
        // Only shown if the notifier lets this player claim the updated notice.
        if (notifier.claimUpdatedNotice(player.getUniqueId())) {
            // Clicking the updated notice runs the changelog command. The same command is then
            // handed to Bedrock.sendCommand.
            sendClickable(player, Translations.t("update-notice.updated",
                            "%prefix%", prefix(),
                            "%previous%", display(notifier.getPreviousVersion()),
                            "%current%", display(notifier.getCurrentVersionTag())),
                    Translations.t("update-notice.updated-hover")[0],
                    new ClickEvent(ClickEvent.Action.RUN_COMMAND, CHANGELOG_COMMAND));
            Bedrock.sendCommand(player, CHANGELOG_COMMAND);
        }

        // This check is separate from the claim above, so one join can show both the updated
        // notice and the update-available notice.
        if (notifier.needUpdate()) {
            String url = notifier.updateUrl();
            sendClickable(player, Translations.t("update-notice.available",
                            "%prefix%", prefix(),
                            "%current%", display(notifier.getCurrentVersionTag()),
                            "%latest%", display(notifier.getLatest()),
                            "%url%", url),
                    Translations.t("update-notice.available-hover", "%url%", url)[0],
                    new ClickEvent(ClickEvent.Action.OPEN_URL, url));
            Bedrock.sendLink(player, url);
        }
    }

    /**
     * Shows a tag the way players read it: bare version, no leading "v".
     */
    public static String display(String tag) {
        // A missing tag shows as "?" instead of failing.
        if (tag == null) {
            return "?";
        }
        String trimmed = tag.trim();
        // Strips a leading "v" or "V" only when a digit follows. "v1.2.3" becomes "1.2.3", while
        // "version" and a lone "v" are kept after trimming.
        return trimmed.length() > 1 && (trimmed.charAt(0) == 'v' || trimmed.charAt(0) == 'V')
                && Character.isDigit(trimmed.charAt(1)) ? trimmed.substring(1) : trimmed;
    }

    public static String prefix() {
        // Only the first line of the prefix translation is used.
        return Translations.t("plugin-prefix")[0];
    }

    private static void sendClickable(Player player, String[] lines, String hover, ClickEvent click) {
        // The hover text is parsed once and shared by every component on every line. Its parts
        // have their click events cleared.
        BaseComponent[] hoverText = TextComponent.fromLegacyText(hover);
        for (BaseComponent part : hoverText) {
            part.setClickEvent(null);
        }
        for (String line : lines) {
            // Each line is parsed on its own, and every component gets the click and hover, so the
            // whole line reacts. Each line goes out as a separate chat message.
            BaseComponent[] parts = TextComponent.fromLegacyText(line);
            for (BaseComponent part : parts) {
                part.setClickEvent(click);
                part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText));
            }
            player.spigot().sendMessage(parts);
        }
    }
}
