/*
 * Builds the party-settings page: six scalar settings on row 6 plus a paginated list of
 * permission-slot entries taken from the configuration's party permission slots. On any edition
 * other than `PREMIUM`, the default-slots number is locked and the list's add button is swapped
 * for a premium teaser; existing entries stay editable. Scalar edits follow the
 * write-then-`queueSave` pattern. List entries are changed in place. A left click edits the slot
 * amount, a right click edits the permission, and a shift-left click removes the entry. The two
 * edit actions collect text through a Bedrock form when `askValue` returns true; otherwise they
 * close the inventory, read chat input, and reopen this layout once an answer arrives.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.universal;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorSettingsUniversalPartyLayout extends EditorFacade.EditorLayout {

    public EditorSettingsUniversalPartyLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.universal.party"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Computed once per `onPrepare`, and captured by the slots callback below.
        boolean lockedForLite = Duels.getEdition() != Edition.PREMIUM;

        EditableNumber partySlots = new EditableNumber(SlotCompound.from(4, 6),
                Ui.createData(Material.SKELETON_SKULL, Translatable.key("editor.settings.universal.party.slots.title"), Translatable.key("editor.settings.universal.party.slots.description")),
                Duels.getConfiguration().getPartyDefaultSlots());
        // Produces untranslated English text, for example 1 becomes "1 Slot" and 5 becomes "5
        // Slots".
        partySlots.setFormatter(number -> Translatable.literal(String.format("%d %s", number.intValue(), number.intValue() == 1 ? "Slot" : "Slots")));
        // The lower bound of 2 matches the `Math.max(2, ...)` used when a new permission-slot
        // entry is added.
        partySlots.addModifier(ObjectModifiers.CLAMP(2, Integer.MAX_VALUE));
        partySlots.setOnValueChange(value -> {
            // This guard drops any change that still reaches the callback on a non-premium
            // edition, in addition to the lock applied below.
            if (lockedForLite) return;
            Duels.getConfiguration().setPartyDefaultSlots(value.intValue());
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        });
        if (lockedForLite) {
            // The predicate ignores the player and always returns true, so the number is locked
            // for every viewer. The teaser is registered under the key "party-slots".
            partySlots.setLocked(player -> true);
            PremiumTeasers.tease(partySlots, "party-slots");
        }
        addComponent(view, partySlots);

        // The icon is chosen when the page is prepared: lime dye if the flag is currently on, gray
        // dye if off. The callback itself does not change it.
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 6),
                createData(Duels.getConfiguration().isPartyRequirePermissionToCreate() ? Material.LIME_DYE : Material.GRAY_DYE,
                        Translatable.key("editor.settings.universal.party.permission.title"), Translatable.key("editor.settings.universal.party.permission.description")),
                label("enabled"), Duels.getConfiguration().isPartyRequirePermissionToCreate())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setPartyRequirePermissionToCreate(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // The chat format string is stored exactly as the component returns it, with no trimming
        // or checking here.
        addComponent(view, new EditableString(SlotCompound.from(3, 6),
                createData(Material.NAME_TAG, Translatable.key("editor.settings.universal.party.chat-format.title"), Translatable.key("editor.settings.universal.party.chat-format.description")),
                Duels.getConfiguration().getPartyChatFormat())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setPartyChatFormat(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        addComponent(view, new EditableBoolean(SlotCompound.from(6, 6),
                createData(Duels.getConfiguration().isPartyRemoveOnDisconnect() ? Material.LIME_DYE : Material.GRAY_DYE,
                        Translatable.key("editor.settings.universal.party.remove-on-disconnect.title"), Translatable.key("editor.settings.universal.party.remove-on-disconnect.description")),
                label("enabled"), Duels.getConfiguration().isPartyRemoveOnDisconnect())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setPartyRemoveOnDisconnect(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        addComponent(view, new EditableBoolean(SlotCompound.from(7, 6),
                createData(Duels.getConfiguration().isPartyDisbandOnLeaderDisconnect() ? Material.LIME_DYE : Material.GRAY_DYE,
                        Translatable.key("editor.settings.universal.party.disband-on-leader-disconnect.title"),
                        Translatable.key("editor.settings.universal.party.disband-on-leader-disconnect.description")),
                label("enabled"), Duels.getConfiguration().isPartyDisbandOnLeaderDisconnect())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setPartyDisbandOnLeaderDisconnect(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // Unlike the other numbers on these pages, this clamp starts at 0, so a grace period of
        // zero seconds is accepted.
        addComponent(view, new EditableNumber(SlotCompound.from(8, 6),
                createData(Material.CLOCK,
                        Translatable.key("editor.settings.universal.party.disconnect-grace-period.title"),
                        Translatable.key("editor.settings.universal.party.disconnect-grace-period.description")),
                Duels.getConfiguration().getPartyDisconnectGracePeriod())
                .setFormatter(number -> Translations.plural(label("second"), number))
                .addModifier(ObjectModifiers.CLAMP(0, Integer.MAX_VALUE))
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setPartyDisconnectGracePeriod(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // The permission-slot list is added last, after all the scalar settings.
        addComponent(view, new PermissionPartyComponent());
    }

    /**
     * An inner (non-static) class, so it reaches the outer layout's `label`, `t` and `open`
     * through `EditorSettingsUniversalPartyLayout.this`. Its item source is a lambda that reads
     * the live configuration list on each call, so additions and removals show up after
     * `updateView`.
     */
    private class PermissionPartyComponent extends SimplePaginatedList<SettingsConfiguration.PartySlotsPermission> {
        public PermissionPartyComponent() {
            super(SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    view -> Duels.getConfiguration().getPartyPermissionSlots());
            id = "permissions-slots";
            // Entries are numbered from one in the display name, so index 0 shows "#1". The lore
            // lists the permission and amount, then the three click actions handled in
            // `setOnItemClick`.
            setOnItemRender((context, index, item, entry) -> item.withItem(Material.PAPER).withDisplayName("&aPermission Slot &e#" + (index + 1))
                    .withLore(LoreBuilder.builder(EditorSettingsUniversalPartyLayout.this)
                    .attribute(EditorSettingsUniversalPartyLayout.this.label("permission"), entry.getPermission())
                    .attribute(EditorSettingsUniversalPartyLayout.this.label("slots"), entry.getAmount())
                    .actions(ClickAction.EDIT(ClickAction.ClickType.LEFT, EditorSettingsUniversalPartyLayout.this.label("slots")), ClickAction.EDIT(ClickAction.ClickType.RIGHT, EditorSettingsUniversalPartyLayout.this.label("permission")), ClickAction.REMOVE(ClickAction.ClickType.SHIFT_LEFT, EditorSettingsUniversalPartyLayout.this.label("group")))
                    .build()));
            setOnItemClick((context, index, entry) -> {
                Player player = context.getViewer();
                // Shift-left is tested first because a shift-left click also satisfies
                // `isLeftClick`; in the other order it would open the amount prompt instead of
                // removing the entry.
                if (context.isShiftClick() && context.isLeftClick()) {
                    // Removes the clicked entry from the live configuration list, then re-renders
                    // the view so the page reflects the shorter list.
                    Duels.getConfiguration().getPartyPermissionSlots().remove(entry);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                    context.getContainerView().updateView();
                } else if (context.isLeftClick()) {
                    // A null answer skips everything, including reopening the page. A non-null
                    // answer is trimmed and parsed as an int.
                    Consumer<String> answer = name -> {
                        if (name != null) {
                            try {
                                int amount = Integer.parseInt(name.trim());
                                int minAmount = Duels.getConfiguration().getPartyDefaultSlots();
                                // The amount may not be below the current default slots. With a
                                // default of 4, input "3" sends the error with `%amount%` set to
                                // 4, reopens the page and returns; input " 6 " is stored as 6.
                                if (amount < minAmount) {
                                    player.sendMessage(EditorSettingsUniversalPartyLayout.this.t("editor.errors.invalid-party-slots-amount", "%amount%", minAmount));
                                    EditorSettingsUniversalPartyLayout.this.open(context.getContainerView());
                                    return;
                                }
                                entry.setAmount(amount);
                                PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                            } catch (NumberFormatException e) {
                                player.sendMessage(EditorSettingsUniversalPartyLayout.this.t("editor.errors.invalid-number"));
                                EditorSettingsUniversalPartyLayout.this.open(context.getContainerView());
                            }
                            // After a valid amount has been stored, this reopens the page so the
                            // list re-renders with the new value.
                            EditorSettingsUniversalPartyLayout.this.open(context.getContainerView());
                        }
                    };
                    // When `askValue` returns true, the same `answer` consumer is handed to the
                    // form, prefilled with the current amount, and the chat prompt below is
                    // skipped.
                    if (BedrockForms.askValue(player, "bedrock.input.party-slots", String.valueOf(entry.getAmount()), answer)) return;
                    player.sendMessage(EditorSettingsUniversalPartyLayout.this.t("editor.messages.write-party-slots-amount"));
                    // The inventory is closed before waiting for chat input, and `answer` reopens
                    // the page afterwards.
                    player.closeInventory();
                    TextReader.askForInput(Translations.getProvider(), player, answer);
                } else if (context.isRightClick()) {
                    // Unlike the amount consumer, this one reopens the page even when the answer
                    // is null.
                    Consumer<String> answer = name -> {
                        if (name != null) {
                            try {
                                entry.setPermission(name.trim());
                                PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                            } catch (Exception exception) {
                                Translations.error(player, exception);
                            }
                        }
                        EditorSettingsUniversalPartyLayout.this.open(context.getContainerView());
                    };
                    if (BedrockForms.askValue(player, "bedrock.input.party-permission", entry.getPermission(), answer)) return;
                    player.sendMessage(EditorSettingsUniversalPartyLayout.this.t("editor.messages.write-permission"));
                    player.closeInventory();
                    TextReader.askForInput(Translations.getProvider(), player, answer);
                }
            });

            // Recomputed here rather than shared with the value from `onPrepare`, because the
            // constructor runs independently of it.
            boolean lockedForLite = Duels.getEdition() != Edition.PREMIUM;
            // Builds the lore from two fixed lines plus the left-click ADD action. It is wrapped
            // in a new `ArrayList` so the teaser lines can be appended below.
            List<String> addLore = new ArrayList<>(ClickActionsFacade.applyActions(EditorSettingsUniversalPartyLayout.this, Lists.newArrayList("&7By clicking here, you can", "&7add a new permission slot category."), ClickAction.ADD(ClickAction.ClickType.LEFT, EditorSettingsUniversalPartyLayout.this.label("group"))));
            VirtualItem addItem = VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName("§aAdd Permission Slot")
                    .withLore(addLore)
                    .withFlag(Constants.ITEM_FLAGS);
            if (lockedForLite) {
                // Only the first line of each translated teaser text is appended.
                addLore.add(Translations.t(PremiumTeasers.upgradeLine())[0]);
                addLore.add(Translations.t(PremiumTeasers.lore())[0]);
                // In the locked state the button glows, shows the locked title, and opens the
                // "party-permission-slots" teaser instead of adding an entry.
                setAddItemSlot(addItem.withGlow(true)
                        .withDisplayName(PremiumTeasers.lockedTitle("§aAdd Permission Slot"))
                        .withLore(addLore)
                        .whenClick(context -> PremiumTeasers.open(context.getViewer(), "party-permission-slots")));
            } else {
                setAddItemSlot(addItem.whenClick(context -> {
                    // The new entry gets at least 2 slots: a default of 1 gives 2, and a default
                    // of 5 gives 5.
                    int amount = Math.max(2, Duels.getConfiguration().getPartyDefaultSlots());
                    // The permission number is the current list size plus one, so with two entries
                    // the new one is "phoenixduels.partymembers.3".
                    int categoryNumber = Duels.getConfiguration().getPartyPermissionSlots().size() + 1;
                    String permission = "phoenixduels.partymembers." + categoryNumber;
                    Duels.getConfiguration().getPartyPermissionSlots().add(new SettingsConfiguration.PartySlotsPermission(amount, permission));
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                    // Re-renders the view, which reads the configuration list again through the
                    // item source and so shows the new entry.
                    context.getContainerView().updateView();
                }));
            }
        }
    }
}
