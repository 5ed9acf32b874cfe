/*
 * Shows the rules attached to a mode in a paginated grid and lets the viewer edit, remove or add
 * rules. Left-clicking a configurable rule opens the single-rule editor; right-clicking removes
 * it, saves the mode and refreshes the view. The add tile builds a picker from registered rule
 * keys that are available and not yet on the mode, keeping premium rules visible but disabled in
 * the lite edition, then appends unregistered addon rule keys as disabled entries, and sorts
 * everything by name ignoring colour codes and case. Choosing an entry creates an empty rule,
 * appends it to the mode, saves and reopens this layout. Every change goes through save, which
 * registers the mode on first use and updates it afterwards.
 */
package com.norsavo.phoenixduels.editor.layouts.mode.rule;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.ItemUtil;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.RuleRegistry;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorArenaModeRulesLayout extends EditorFacade.EditorLayout {

    /**
     * The mode is edited in place: its rule list is mutated directly by remove and add.
     */
    private final Mode mode;

    public EditorArenaModeRulesLayout(Mode mode, EditorFacade.EditorLayout parent) {
        super(String.format("Editor > Edit %s Mode", mode.getIdentifier()), parent);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A fresh list component is created on every preparation.
        addComponent(view, new RulesListComponent());
    }

    /**
     * Registers the mode when it is not yet registered, otherwise saves it; failures are shown to
     * the viewer rather than thrown.
     */
    private void save(ContainerView view) {
        try {
            ModesManager modesManager = Duels.getModesManager();
            if (!mode.isRegistered()) {
                modesManager.registerMode(mode, true);
            } else {
                modesManager.saveMode(mode);
            }
        } catch (Exception e) {
            Translations.error(view.getViewer(), e);
        }
    }

    public class RulesListComponent extends SimplePaginatedList<Rule> {

        public RulesListComponent() {
            // Items are read from mode.getRules() on each load, so after a removal or addition the
            // view update shows the current list.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            InventoryUtil.getPositionRaw(1, 3),
                            InventoryUtil.getPositionRaw(9, 3)
                    ),
                    v -> mode.getRules()
            );

            setOnItemRender((context, index, display, item) -> {
                // Name, icon and description come from the registry by rule key; each description
                // line is prefixed with the grey colour code.
                RuleRegistry.RuleDetails details = RuleRegistry.getRuleDetails(item.getKey());
                String name = String.format("§a%s Rule", details.getName());
                display
                        .withItem(details.getIcon())
                        .withDisplayName(name)
                        .withLore(ClickActionsFacade.applyActions(EditorArenaModeRulesLayout.this,
                                details.getDescription()
                                        .stream()
                                        .map(s -> String.format("§7%s", s))
                                        .collect(Collectors.toList()),
                                getItemClickActions(item)));
            }).setOnItemClick((context, index, item) -> {
                // A left click on a non-configurable rule does nothing, since the other branch
                // needs a right click.
                if (context.isLeftClick() && item.isConfigurable()) {
                    new EditorArenaModeRuleLayout(mode, item, EditorArenaModeRulesLayout.this).open(context.getViewer());
                } else if (context.isRightClick()) {
                    // The clicked rule is removed from the mode's list, the mode is saved, then
                    // the view is refreshed so the grid re-reads the rules.
                    mode.getRules().remove(item);
                    save(context.getContainerView());
                    context.getContainerView().updateView();
                }
            }).setAddItemSlot(renderContext -> {
                // When nothing is left to add, the tile is rendered as air, which hides it.
                if (noMoreAvailableRules()) {
                    return VirtualItem.from(Material.AIR);
                } else {
                    return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                            .withDisplayName("§aAdd Rule")
                            .withLore(ClickActionsFacade.applyActions(EditorArenaModeRulesLayout.this,
                                    Lists.newArrayList(
                                            "§7By clicking here you will be",
                                            "§7able to add a rule."
                                    ),
                                    Lists.newArrayList(
                                            ClickAction.legacy(ClickAction.ClickType.LEFT, "Add rule")
                                    )))
                            .whenClick(context -> {
                                // Only left clicks open the picker; other click types on the add
                                // tile are ignored.
                                if (!context.isLeftClick()) return;

                                Player viewer = context.getViewer();

                                List<SelectOptionMenu.OptionItem<Key>> options =
                                        new ArrayList<>();
                                // Keys already on the mode and keys whose details report
                                // unavailable are left out of the picker entirely.
                                for (Key type : RuleRegistry.getRegisteredRuleKeys()) {
                                    if (containsRule(type))
                                        continue;

                                    RuleRegistry.RuleDetails details = RuleRegistry.getRuleDetails(type);
                                    if (!details.isAvailable())
                                        continue;

                                    // A premium rule in the lite edition stays listed but is
                                    // locked: glowing icon, locked title, teaser lore and a
                                    // disabled click that opens the premium teaser.
                                    boolean lockedForLite = Duels.getEdition() == Edition.LITE && details.isPremium();
                                    List<String> lore = LoreBuilder.builder(EditorArenaModeRulesLayout.this)
                                            .description(details.getDescription()
                                                    .stream()
                                                    .map(line -> "§7" + line)
                                                    .toArray(String[]::new))
                                            .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create rule"))
                                            .error(() -> lockedForLite, PremiumTeasers.upgradeLine())
                                            .error(() -> lockedForLite, PremiumTeasers.lore())
                                            .build();

                                    SelectOptionMenu.OptionItem<Key> option =
                                            new SelectOptionMenu.OptionItem<>(
                                                    type,
                                                    lockedForLite
                                                            ? PremiumTeasers.glowing(ItemUtil.noflags(details.getIcon()))
                                                            : ItemUtil.noflags(details.getIcon()),
                                                    Translations.r(lockedForLite
                                                            ? PremiumTeasers.lockedTitle("&a" + details.getName())
                                                            : "&a" + details.getName()),
                                                    lore
                                            );
                                    // Non-premium entries get setDisabled(false), so they remain
                                    // selectable.
                                    option.setDisabled(lockedForLite);
                                    if (lockedForLite) {
                                        option.setDisabledClick(PremiumTeasers.opener(
                                                PremiumTeasers.ruleFeatureKey(type),
                                                PremiumTeasers.plainName(details.getName())
                                        ));
                                    }
                                    options.add(option);
                                }

                                // Append addon-provided rules that aren't registered, rendered as
                                // disabled tiles so admins see the rule exists but needs its addon.
                                for (Map.Entry<Key, String> entry : ADDON_RULE_NAMES.entrySet()) {
                                    Key type = entry.getKey();
                                    // Addon keys already registered were handled by the first
                                    // loop, so skipping them avoids a second entry for the same
                                    // rule.
                                    if (RuleRegistry.getRegisteredRuleKeys().contains(type)) continue;
                                    if (containsRule(type)) continue;

                                    String addonName = entry.getValue();
                                    List<String> lore = LoreBuilder.builder(EditorArenaModeRulesLayout.this)
                                            .description(
                                                    "§7This addon-provided rule isn't",
                                                    "§7currently available."
                                            )
                                            .error(() -> true, Translatable.key("editor.modes.rules.requires-addon", "%addon%", addonName))
                                            .build();

                                    SelectOptionMenu.OptionItem<Key> option =
                                            new SelectOptionMenu.OptionItem<>(
                                                    type,
                                                    Material.RED_STAINED_GLASS_PANE,
                                                    Translations.r("&#FFD700" + addonName + " &e[Addon]"),
                                                    lore
                                            );
                                    // These entries are always disabled, so an unregistered addon
                                    // rule can never be selected from the picker.
                                    option.setDisabled(true);
                                    options.add(option);
                                }

                                // globally sort case-insensitive by display name
                                options.sort(Comparator.comparing(
                                        opt -> ChatColor.stripColor(opt.getDisplayName()),
                                        String.CASE_INSENSITIVE_ORDER
                                ));

                                // On selection an empty rule of the chosen key is appended, the
                                // mode is saved, and this layout reopens to show the new rule; the
                                // back action reopens it unchanged.
                                SelectOptionMenu<Key> selector = new SelectOptionMenu<>(
                                        plugin,
                                        "Rule Creator",
                                        options,
                                        5,
                                        selected -> {
                                            Rule rule = RuleRegistry.createEmptyRule(selected);
                                            mode.getRules().add(rule);
                                            save(context.getContainerView());
                                            open(viewer);
                                        }
                                );
                                selector.setBackConsumer(ignored -> open(viewer));
                                selector.open(viewer);

                            });
                }
            });
        }

        /**
         * Returns false at the first registered key missing from the mode or the first addon key
         * that is not registered; true only when every registered key is present and every addon
         * key is registered. For registered keys A and B with only A on the mode, it returns false
         * at B.
         */
        @Deprecated
        private boolean noMoreAvailableRules() {
            for (Key type : RuleRegistry.getRegisteredRuleKeys()) {
                if (!containsRule(type)) return false;
            }
            // Treat unregistered addon rules as still available so the Add Rule tile
            // stays rendered; the picker shows them disabled.
            for (Key type : ADDON_RULE_NAMES.keySet()) {
                if (!RuleRegistry.getRegisteredRuleKeys().contains(type)) return false;
            }
            return true;
        }

        /**
         * Checks the list's cached items by rule key, so a duplicate key anywhere in that list
         * counts as present.
         */
        @Deprecated
        private boolean containsRule(Key type) {
            for (Rule rule : getCachedItems()) {
                if (rule.getKey().equals(type))
                    return true;
            }
            return false;
        }

        /**
         * Configurable rules advertise edit and remove, others only remove, matching what the
         * click handler accepts.
         */
        private List<ClickAction> getItemClickActions(Rule item) {
            if (item.isConfigurable())
                return Lists.newArrayList(
                        ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit rule"),
                        ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove rule")
                );
            else
                return Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove rule"));
        }
    }

    /**
     * Built once when the class loads; the LinkedHashMap keeps insertion order, which is the order
     * entries are appended before the picker sorts them.
     */
    private static final Map<Key, String> ADDON_RULE_NAMES = createAddonRuleNames();

    /**
     * Maps each addon rule key to the name shown in its disabled picker entry and in the
     * addon-required message.
     */
    private static Map<Key, String> createAddonRuleNames() {
        Map<Key, String> names = new LinkedHashMap<>();
        names.put(Rules.BED_FIGHT, "Bed Fight");
        names.put(Rules.BOXING, "Boxing");
        names.put(Rules.BRIDGE, "The Bridge");
        names.put(Rules.PILLAR_OF_FORTUNE, "Pillar of Fortune");
        names.put(Rules.SKY_WARS, "SkyWars");
        names.put(Rules.SPLEEF, "Spleef");
        names.put(Rules.TNT_RUN, "Tnt Run");
        return names;
    }
}
