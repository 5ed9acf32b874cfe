package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.compat.Enchants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Shared "this is a premium feature" teaser UI for the lite edition. Teased menu buttons glow, get a {@code (Premium)}
 * title and warning lore, and send the feature's upgrade link on click.
 */
public final class PremiumTeasers {

    private static final String COMPARE_URL =
            "https://www.vendor.example/docs/duels/lite-vs-premium?utm_source=plugin&utm_medium=lite&utm_campaign=";

    /**
     * Matches one or more legacy color or format codes at the very start, using either '&' or '§'
     * as the marker.
     */
    private static final Pattern LEADING_COLORS = Pattern.compile("^(?:[&§][0-9a-fk-orA-FK-OR])+");

    /** Teased components and their feature keys. Weak keys so components don't outlive their layouts. */
    private static final Map<ClickableComponent<?>, String> TEASED =
            Collections.synchronizedMap(new WeakHashMap<>());

    private PremiumTeasers() {
    }

    // ===== Placement and gating =====

    /** True on the lite edition, i.e. only when gating and teasers should apply at all. */
    public static boolean isLite() {
        return Duels.getEdition() == Edition.LITE;
    }

    // ===== Copy =====

    /** The comparison page URL for a feature key. */
    public static String url(String featureKey) {
        return COMPARE_URL + featureKey;
    }

    /** The feature's display name from the translations. */
    public static String featureName(String featureKey) {
        // Only the first translated line is used as the name.
        return Translations.t("plans.teaser.features." + featureKey)[0];
    }

    /**
     * The "what is premium" lore appended to teasers. A {@link Translatable} so it is rendered per viewer.
     */
    public static Translatable lore() {
        return Translatable.key("plans.teaser.lore");
    }

    // ===== Action =====

    /**
     * Sends the teaser: clickable chat lines for players, plain text for the console, and a short link for Bedrock.
     */
    public static void send(CommandSender sender, String featureKey) {
        send(sender, featureKey, featureName(featureKey));
    }

    /** Same, with an explicit feature name. */
    public static void send(CommandSender sender, String featureKey, String featureName) {
        String url = url(featureKey);
        String prefix = Translations.t("plugin-prefix")[0];

        // The console gets the plain text with the URL; clickable components only work for
        // players.
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("plans.teaser.console",
                    "%prefix%", prefix, "%feature%", featureName, "%url%", url));
            return;
        }

        BaseComponent[] hover = TextComponent.fromLegacyText(
                Translations.t("plans.teaser.hover", "%url%", url)[0]);

        // Every part of each line opens the page and shows the hover text.
        for (String line : Translations.t("plans.teaser.message",
                "%prefix%", prefix, "%feature%", featureName, "%url%", url)) {
            BaseComponent[] parts = TextComponent.fromLegacyText(line);
            for (BaseComponent part : parts) {
                part.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
                part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover));
            }
            ((Player) sender).spigot().sendMessage(parts);
        }
        // Bedrock players can't click chat links, so they get the short URL as well.
        Bedrock.sendLink((Player) sender, Translations.t("plans.teaser.short-url")[0]);
    }

    /**
     * Teases a player on a gated menu button: closes the open menu on the next tick and sends the teaser chat message.
     */
    public static void open(Player player, String featureKey) {
        open(player, featureKey, featureName(featureKey));
    }

    /** Same, with an explicit feature name. */
    public static void open(Player player, String featureKey, String featureName) {
        // Closing happens one tick later, after the click handler returns; the close isn't done
        // inside the same click event.
        EditorFacade.keepAfterTeaser(player);
        Duels.runSyncFor(Duels.getScheduler(), player, player::closeInventory, 1L);
        send(player, featureKey, featureName);
    }

    /** A click consumer that teases the player for the given feature. */
    public static Consumer<Player> opener(String featureKey, String featureName) {
        return player -> open(player, featureKey, featureName);
    }

    // ===== Rule-level gates =====

    /** The feature key for one premium rule: {@code rule-} followed by the lower-case, dashed rule key. */
    public static String ruleFeatureKey(Key ruleKey) {
        // For example, a rule key whose text is NO_HUNGER becomes "rule-no-hunger".
        return "rule-" + ruleKey.toString().toLowerCase().replace('_', '-');
    }

    // ===== Generic teaser adornment =====

    /** A title with its colors stripped and trimmed. */
    public static String plainName(String coloredName) {
        String stripped = ChatColor.stripColor(Translations.r(coloredName));
        // Falls back to the raw input when stripping returns null.
        return stripped == null ? coloredName : stripped.trim();
    }

    /**
     * The upgrade hint line added to teased buttons.
     */
    public static Translatable upgradeLine() {
        return Translatable.key("plans.upgrade-at");
    }

    /** Drops the title's leading colors, recolors it and appends {@code (Premium)}. */
    public static String lockedTitle(String title) {
        // For example, "&cKits" becomes "§2Kits §8(Premium)"; only the leading colors are removed,
        // and later ones stay.
        return "§2" + LEADING_COLORS.matcher(title).replaceFirst("") + " §8(Premium)";
    }

    /**
     * Applies the same title change to each viewer's rendered text.
     */
    public static Translatable lockedTitle(Translatable title) {
        return title.postProcessor(PremiumTeasers::lockedTitle);
    }

    /** Returns a copy of the item with a hidden enchantment glint. */
    public static ItemStack glowing(ItemStack item) {
        // Null items and items without meta are returned unchanged, not copied.
        if (item == null || item.getItemMeta() == null) {
            return item;
        }
        ItemStack glowing = item.clone();
        ItemMeta meta = glowing.getItemMeta();
        // The enchant level and the unsafe flag bypass level limits; the enchant is hidden, so
        // only the glint shows.
        meta.addEnchant(Enchants.of("UNBREAKING"), 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        glowing.setItemMeta(meta);
        return glowing;
    }

    // ===== Teased button families =====

    /** A plain teased button: glint, marked title, upgrade line and premium lore. */
    public static void tease(ClickableComponent<?> component, String featureKey) {
        component.setData(component.getData().withItem(glowing(component.getData().getItem()))
                .withTitle(lockedTitle(component.getData().getTitle())));
        component.addWarning(upgradeLine());
        teaseAddon(component, featureKey);
    }

    /** A teased button that keeps its own item and title; only the premium lore is added. */
    public static void teaseAddon(ClickableComponent<?> component, String featureKey) {
        component.addWarning(lore());
        // Registered last so that handleClick only sees components that already carry the teaser
        // lore.
        TEASED.put(component, featureKey);
    }

    /**
     * Opens the teaser when a click lands on a locked, teased component in a slot that has no consumer of its own.
     * Returns whether the click was handled.
     */
    public static boolean handleClick(ContainerLayout layout, ClickViewContext context) {
        // Fast path when nothing has been teased.
        if (TEASED.isEmpty()) {
            return false;
        }
        ContainerView view = context.getContainerView();
        int rawSlot = context.getRawSlot();
        Consumer<ClickViewContext>[] consumers = view.getConsumers();
        // A slot that has its own consumer, or lies outside the view's slots, belongs to that
        // consumer and not to the teaser.
        if (rawSlot < 0 || rawSlot >= consumers.length || consumers[rawSlot] != null) {
            return false;
        }
        Map<String, DisplayableComponent> components = layout.getComponents(view);
        List<DisplayableComponent> snapshot;
        // Copied under the map's own lock so that iteration doesn't race with layout changes.
        synchronized (components) {
            snapshot = new ArrayList<>(components.values());
        }
        // Walked in reverse so the last-added component wins, matching the one drawn on top.
        Collections.reverse(snapshot);
        for (DisplayableComponent component : snapshot) {
            if (!(component instanceof ClickableComponent<?>) || !((ClickableComponent<?>) component).isClicking(context)) {
                continue;
            }
            ClickableComponent clickable = (ClickableComponent) component;
            String featureKey = TEASED.get(clickable);
            // The topmost clicked component decides the result: if it isn't teased or isn't locked
            // now, the click is left unhandled even if a lower component is teased.
            if (featureKey == null || clickable.getLocked() == null || !clickable.getLocked().test(clickable)) {
                return false;
            }
            open(context.getViewer(), featureKey);
            return true;
        }
        return false;
    }

}
