/*
 * Keeps one translations provider in a static field and puts lookup, placeholder replacement,
 * message sending and time formatting around it. register must run once, before any lookup; reload
 * reapplies the configured locale to the same provider. The t overloads turn keys into translated
 * lines, the r overloads fill placeholders and colors in raw text, and send delivers lines to a
 * command sender. Sending goes through the MiniMessage hook when that hook is enabled.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.hooks.minimessage.MiniMessageHook;
import com.norsavo.phoenixduels.sdk.hooks.minimessage.MiniMessageHookProvider;
import com.norsavo.phoenixduels.sdk.utilities.Cache;
import com.norsavo.phoenixduels.sdk.utilities.placeholders.PlaceholderUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Translations {

    /**
     * Null until register sets it, and register refuses to replace it, so it is set at most once.
     */
    private static PluginTranslationsProvider PROVIDER;

    public static PluginTranslationsProvider getProvider() {
        // Unlike the other methods, this fails through Objects.requireNonNull rather than
        // Validate.
        return Objects.requireNonNull(PROVIDER, "Editor Facade not initialized");
    }

    /**
     * Register a translation provider.
     * @param plugin The plugin instance.
     */
    public static void register(PhoenixDuels plugin) throws Exception {
        // A second call fails here because the field is already set.
        Validate.isTrue(PROVIDER == null, "Translation Provider already registered");
        PROVIDER = plugin.getTranslationsProvider();
        // The configured language is applied right away, so t works as soon as register returns.
        PROVIDER.changeTranslation(plugin.getConfiguration().getLanguage().toLocale());
    }

    public static void reload() throws Exception {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        // Reads the language from Duels.getConfiguration() rather than from a plugin instance, so
        // a changed setting applies to the existing provider.
        PROVIDER.changeTranslation(Duels.getConfiguration().getLanguage().toLocale());
    }

    public static String[] t(Translatable translatable) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");
        return PROVIDER.translate(translatable);
    }

    public static String[] t(String path, Object... values) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");
        // The path and its placeholder/value pairs are wrapped with Translatable.key before the
        // provider translates them.
        return PROVIDER.translate(Translatable.key(path, values));
    }

    public static List<String> r(List<String> rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), rawMessage, values);
    }

    public static String[] r(String[] rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), rawMessage, values);
    }

    public static String r(String rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        // Wraps the single string in a one-element array and returns that element from the result.
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), new String[] {rawMessage}, values)[0];
    }

    public static void send(CommandSender player, String... message) {
        // Drops only a message that is exactly one empty string, such as a blank translation.
        // send(p, "") sends nothing, while send(p, "", "a") sends both lines.
        if (message.length != 1 || !message[0].isEmpty())
            sendMessage(player, message);
    }

    private static void sendMessage(CommandSender sender, String... messages) {
        // The enabled flag comes from Cache.fetch under the key "mini-message-hook", with the
        // hook-registry check as the supplier.
        boolean miniMessageEnabled = Cache.fetch("mini-message-hook", () ->
                PhoenixDuels.getLegacyInstance().getHookRegistry().isHookEnabled(MiniMessageHookProvider.class));
        if (miniMessageEnabled) {
            // A single line with a section sign is enough to send every line of the batch plainly
            // in one call.
            for (String line : messages) {
                if (line.contains("§")) {
                    // Legacy color codes present: send as-is instead of through MiniMessage.
                    sender.sendMessage(messages);
                    return;
                }
            }
            MiniMessageHook hook = PhoenixDuels.getLegacyInstance().getHookRegistry().getHook(MiniMessageHook.class);
            // Each line goes to the hook as its own rich message.
            for (String line : messages) {
                hook.sendRichMessage(sender, line);
            }
        } else {
            sender.sendMessage(messages);
        }
    }

    public static Translatable plural(Translatable translatable, Number count) {
        // Uses only the first translated line, and adds an "s" unless the integer value is 1. With
        // base "win": 1 gives "1 win", 0 gives "0 wins", and 2.7 becomes 2 and gives "2 wins".
        String base = t(translatable)[0];
        return Translatable.literal(count.intValue() + " " + (count.intValue() == 1 ? base : base + "s"));
    }

    /**
     * The sender may be null. The error is logged in every case, but only a non-null sender gets
     * the message.
     */
    public static void error(CommandSender sender, Throwable exception) {
        if (sender != null) {
            // %message% is filled from exception.getMessage(), which can be null.
            send(sender, t("error-processing", "%message%", exception.getMessage()));
        }
        Duels.getLogger().error("An error occurred while processing an action", exception);
        // Closes any open inventory so the player is not left in a menu after the failure.
        if (sender instanceof Player)
            ((Player)sender).closeInventory();
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds, and skips any part that is zero.
     * 90061 gives 1 day (86400), leaving 3661, which gives 1 hour and leaves 61, which gives 1
     * minute and 1 second. The result reads "1 day 1 hour 1 minute 1 second" with translated
     * units.
     */
    public static String formatTime(long secondsIn) {
        long dayCount = TimeUnit.SECONDS.toDays(secondsIn);
        long secondsCount = secondsIn - TimeUnit.DAYS.toSeconds(dayCount);
        long hourCount = TimeUnit.SECONDS.toHours(secondsCount);
        secondsCount -= TimeUnit.HOURS.toSeconds(hourCount);
        long minutesCount = TimeUnit.SECONDS.toMinutes(secondsCount);
        secondsCount -= TimeUnit.MINUTES.toSeconds(minutesCount);

        StringBuilder sb = new StringBuilder();
        if (dayCount != 0) {
            // A space is added only when an earlier part has already been written, so the parts
            // are separated without a leading space.
            sb.append(sb.length() > 0 ? " " : "")
                    .append(String.format("%d %s",
                            dayCount,
                            dayCount == 1 ? t("time.day")[0] : t("time.days")[0]
                    ));
        }
        if (hourCount != 0) {
            sb.append(sb.length() > 0 ? " " : "")
                    .append(String.format("%d %s",
                            hourCount,
                            hourCount == 1 ? t("time.hour")[0] : t("time.hours")[0]
                    ));
        }
        if (minutesCount != 0) {
            sb.append(sb.length() > 0 ? " " : "")
                    .append(String.format("%d %s",
                            minutesCount,
                            minutesCount == 1 ? t("time.minute")[0] : t("time.minutes")[0]
                    ));
        }
        if (secondsCount != 0) {
            sb.append(sb.length() > 0 ? " " : "")
                    .append(String.format("%d %s",
                            secondsCount,
                            secondsCount == 1 ? t("time.second")[0] : t("time.seconds")[0]
                    ));
        }
        // Every part is zero only when the input is zero, so "0" plus the plural seconds word
        // stands in for the otherwise empty result.
        if (secondsIn == 0) {
            sb.append(String.format("%s", "0 " + t("time.seconds")[0]));
        }
        // Lowercases the whole result, including the translated unit words.
        return sb.toString().toLowerCase();
    }

}
