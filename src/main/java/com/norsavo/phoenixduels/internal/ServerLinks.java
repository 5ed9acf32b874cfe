package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.BukkitPlatform;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.lib.common.utils.api.ServerLinkClient;
import com.norsavo.phoenixduels.lib.common.utils.api.ServerLinkManager;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Server Linking: the {@code /pduels link} flow and its shared messages (linked / unlinked announcement,
 * clickable code delivery with a Bedrock fallback).
 */
public final class ServerLinks {

    public static final String COMMAND = "/pduels link";
    /** Permission of the players who receive server link announcements. */
    public static final String PERMISSION = "phoenixduels.admin";

    private ServerLinks() {
    }

    /** The platform's link manager, or null when there is none. */
    public static ServerLinkManager manager() {
        BukkitPlatform platform = BukkitPlatform.getInstance();
        return platform == null ? null : platform.getServerLinkManager();
    }

    public static boolean isLinked() {
        ServerLinkManager manager = manager();
        return manager != null && manager.isLinked();
    }

    /**
     * Whether the lite edition should point its owners at the link command: only when a link manager exists and the
     * server isn't linked yet.
     */
    public static boolean showHint() {
        // Only on the lite edition, with a link manager present and the server not yet linked.
        return PremiumTeasers.isLite() && manager() != null && !isLinked();
    }

    /** Lore line pointing at the link command. */
    public static Translatable limitLore() {
        return Translatable.key("server-link.limit-lore", "%command%", COMMAND);
    }

    // ===== Linking (/pduels link) =====

    /** Sends the link status to the console and to every online player with the permission. */
    public static void announce(ServerLinkManager manager) {
        // Hopped to the main thread because it may be called from the link manager's callbacks and
        // walks the online players.
        Duels.getScheduler().runSync(() -> {
            String[] message = manager.isLinked()
                    ? Translations.t("server-link.linked", "%prefix%", prefix(), "%bonus%", bonus())
                    : Translations.t("server-link.unlinked", "%prefix%", prefix(), "%bonus%", bonus());
            Translations.send(Bukkit.getConsoleSender(), message);
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.hasPermission(PERMISSION)) {
                    Translations.send(player, message);
                }
            }
        });
    }

    /** Requests a link code and delivers the outcome to the sender. */
    public static void request(CommandSender sender) {
        ServerLinkManager manager = manager();
        if (manager == null) {
            // Without a link manager the subcommand is reported as an unknown argument.
            Translations.send(sender, Translations.t("unknown-argument"));
            return;
        }
        if (manager.isLinked()) {
            Translations.send(sender, Translations.t("server-link.already-linked",
                    "%prefix%", prefix(), "%bonus%", bonus()));
            return;
        }
        Translations.send(sender, Translations.t("server-link.requesting", "%prefix%", prefix()));
        manager.requestCode(Bukkit.getMotd()).whenComplete(
                (code, error) -> Duels.getScheduler().runSync(() -> deliver(sender, code, error)));
    }

    /**
     * Points the sender at the link command, only while {@link #showHint()} holds.
     */
    public static void sendLimitHint(CommandSender sender) {
        if (!showHint()) {
            return;
        }
        Translations.send(sender, Translations.t("server-link.limit-hint", "%prefix%", prefix(), "%command%", COMMAND));
    }

    private static void deliver(CommandSender sender, ServerLinkClient.LinkCode code, Throwable error) {
        // A missing code or URL is treated as a failure even when no error occurred; reason(null)
        // then returns "?".
        if (error != null || code == null || code.getCode() == null || code.getLinkUrl() == null) {
            Translations.send(sender, Translations.t("server-link.failed", "%prefix%", prefix(), "%reason%", reason(error)));
            return;
        }
        String url = code.getLinkUrl();
        String site = entrySite(url, code.getCode());
        long minutes = minutesLeft(code.getExpiresAt());
        // The console gets the URL as text, since it can't click.
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("server-link.code-console",
                    "%prefix%", prefix(), "%url%", url, "%code%", code.getCode(), "%site%", site));
            Translations.send(sender, Translations.t("server-link.code-expiry",
                    "%prefix%", prefix(), "%minutes%", minutes));
            return;
        }
        Player player = (Player) sender;
        sendClickable(player, Translations.t("server-link.code-click", "%prefix%", prefix()),
                Translations.t("server-link.code-hover")[0], url);
        Translations.send(player, Translations.t("server-link.code-manual",
                "%prefix%", prefix(), "%code%", code.getCode(), "%site%", site));
        Translations.send(player, Translations.t("server-link.code-expiry",
                "%prefix%", prefix(), "%minutes%", minutes));
        // Bedrock players can't click chat links.
        Bedrock.sendLink(player, url);
    }

    private static String bonus() {
        return Translations.t("server-link.bonus")[0];
    }

    private static String prefix() {
        return Translations.t("plugin-prefix")[0];
    }

    /** Drops the trailing code segment from the link URL, leaving the readable entry site to type in. */
    private static String entrySite(String url, String code) {
        String suffix = "/" + code;
        return Bedrock.readableUrl(url.endsWith(suffix) ? url.substring(0, url.length() - suffix.length()) : url);
    }

    /** Whole minutes of validity left on the code, rounded up and at least one. */
    private static long minutesLeft(String expiresAt) {
        // Used when the expiry is absent or can't be parsed.
        long fallback = TimeUnit.MILLISECONDS.toMinutes(ServerLinkManager.POLL_WINDOW_MILLIS);
        if (expiresAt == null) {
            return fallback;
        }
        try {
            long seconds = Duration.between(OffsetDateTime.now(), OffsetDateTime.parse(expiresAt)).getSeconds();
            // Rounds up: 61 s becomes 2 minutes and 0 s becomes 1. A time already past also
            // reports 1.
            return Math.max(1, (seconds + 59) / 60);
        } catch (DateTimeParseException ex) {
            return fallback;
        }
    }

    /** The unwrapped cause's message, or its type name when it has none. */
    private static String reason(Throwable error) {
        Throwable cause = error;
        // Removes the CompletionException wrappers that future chains add, so the real cause's
        // message is shown.
        while (cause instanceof CompletionException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        if (cause == null) {
            return "?";
        }
        return cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage();
    }

    private static void sendClickable(Player player, String[] lines, String hover, String url) {
        BaseComponent[] hoverText = TextComponent.fromLegacyText(hover);
        for (String line : lines) {
            BaseComponent[] parts = TextComponent.fromLegacyText(line);
            for (BaseComponent part : parts) {
                part.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
                part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText));
            }
            player.spigot().sendMessage(parts);
        }
    }
}
