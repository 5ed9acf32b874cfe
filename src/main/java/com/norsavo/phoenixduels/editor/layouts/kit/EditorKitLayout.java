/*
 * Builds the editor screen for one kit. Each component edits one property of the kit in place and
 * then writes it back through KitFacade.saveKit. The identifier field checks and normalizes input
 * before accepting it. The items button either opens the item editor menu or copies the viewer's
 * inventory into the kit. The custom layouts toggle is locked outside the premium edition, the
 * extended-kit entry appears only when ExtendedKits is available, and deleting goes through a
 * confirmation menu before the kit is unregistered.
 */
package com.norsavo.phoenixduels.editor.layouts.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.KitFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.limbo.components.PermissionComponent;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.ExtendedKits;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.registry.menus.kit.KitItemsEditorMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorKitLayout extends EditorFacade.EditorLayout {

    /**
     * The kit being edited. Every callback below changes this object directly and saves it right
     * after.
     */
    private final Kit kit;

    public EditorKitLayout(Kit kit, EditorFacade.EditorLayout parent) {
        // The title uses the identifier the kit has when this layout is built.
        super(Translatable.literal(String.format("Editor > Edit %s Kit", kit.getIdentifier())), parent);
        this.kit = kit;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new EditableString(SlotCompound.from(2, 2),
                createData(Material.NAME_TAG, Translatable.literal("§aIdentifier"), Translatable.literal(
                        Lists.newArrayList("§7The unique identifier for this kit."))),
                kit.getIdentifier())
                .addModifier(unprocessedInput -> {
                    // Spaces are stripped before the length check, so both empty and all-space
                    // input fail here. For example, "   " becomes "" with length 0 and gets the
                    // invalid-input error rather than the no-spaces one.
                    if (unprocessedInput.replace(" ", "").length() == 0) {
                        // t returns an array of lines, and only the first line is used as the
                        // error message.
                        throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);
                    }

                    // This check is reached only when the input has at least one non-space
                    // character, such as "my kit".
                    if (unprocessedInput.contains(" ")) {
                        throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);
                    }

                    // The clash check uses the normalized form, so input that differs from an
                    // existing identifier only before normalization is still caught.
                    String processedInput = ObjectModifiers.ID_NORMALIZER.process(unprocessedInput);
                    Kit otherKit = Duels.getKitsManager().getKitOrNull(processedInput);

                    if (otherKit != null) {
                        throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);
                    }

                    // The normalized string, not the raw input, is what this modifier passes on.
                    return processedInput;
                }).setOnValueChange(newValue -> {
                    // The identifier is changed before saving, so the save uses the new
                    // identifier.
                    kit.setIdentifier(newValue);
                    KitFacade.saveKit(kit, view);
                }));


        // This layout is passed as the parent, so the display sub-layout can return here.
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 2),
                createData(ItemBuilder.of(kit.getDisplayIcon()).addItemFlags(Constants.ITEM_FLAGS), Translatable.literal("§aDisplay"), Translatable.literal(
                        Lists.newArrayList(
                                "§7By clicking here you will be",
                                "§7able to edit the kit's display",
                                "§7name and item."
                        ))),
                new EditorKitDisplayLayout(kit, this)
        ));

        // The lore shows the item count as it is when the view is prepared.
        addComponent(view, createComponent(SlotCompound.from(5, 2),
                createData(Material.CHEST, Translatable.literal("§aKit Items"), Translatable.literal(
                        Lists.newArrayList(
                                "§7By clicking here you will be",
                                "§7able to edit the kit items.",
                                "",
                                String.format("§7Items: §e%d", kit.getItems().size())
                        ))),
                Lists.newArrayList(
                        ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit items"),
                        ClickAction.legacy(ClickAction.ClickType.SHIFT_RIGHT, "Set kit with inventory")
                ), (context) -> {
                    // Only shift plus right click takes this branch. Every other click, including
                    // a plain right click, falls through and opens the item editor.
                    if (context.isShiftClick() && context.isRightClick()) {
                        // The list is cleared first so the kit ends up matching the inventory
                        // exactly, with no leftover items.
                        kit.getItems().clear();
                        ItemStack[] contents = InventoryUtil.getPlayerInventory(context.getViewer().getInventory());
                        for (int i = 0; i < contents.length; i++) {
                            ItemStack item = contents[i];
                            if (item == null) {
                                continue;
                            }

                            // The stored slot is the index plus one, so index 0 is saved as slot
                            // 1. Empty slots are skipped but still advance i, which keeps later
                            // items in their positions. Each item is cloned, so the kit does not
                            // hold the same ItemStack as the inventory.
                            kit.getItems().add(new PremadeKitLoadout.KitItem(i + 1, item.clone()));
                        }

                        context.getViewer().sendMessage("§aKit has been set successfully.");
                        // The view is refreshed so the item count in the lore matches the new
                        // list.
                        context.getContainerView().updateView();
                        KitFacade.saveKit(kit, view);
                        return;
                    }

                    // The configuration registered as "kit_items_editor" must be a
                    // KitItemsEditorMenuConfiguration, or this cast throws.
                    new KitItemsEditorMenu((KitItemsEditorMenu.KitItemsEditorMenuConfiguration) MenuRegistry.getInstance().getConfiguration("kit_items_editor"), this, kit).open(context.getViewer());
                }));

        // Custom kit layouts are only editable in the premium edition
        boolean locked = Duels.getEdition() != Edition.PREMIUM;
        // When the toggle is locked, its starting value is forced to false whatever the kit has
        // stored.
        EditableBoolean editableBoolean = new EditableBoolean(SlotCompound.from(7, 2),
                createData(Material.ARMOR_STAND, Translatable.literal("§aCustom Kit Layouts"), Translatable.literal(
                        Lists.newArrayList(
                                "§7Allow players to customize",
                                "§7their kit layout for this kit."
                        ))),
                label("enabled"),
                !locked && kit.isAllowedCustomKitLayouts()
        );

        editableBoolean.setOnValueChange((newValue) -> {
            // Changes are ignored while locked, so the stored flag is left untouched even if a
            // change still fires.
            if (locked) return;

            kit.setAllowedCustomKitLayouts(newValue);
            KitFacade.saveKit(kit, view);
        });

        // When locked, the toggle is also blocked at the component level for every context, and
        // the premium teaser is attached.
        if (locked) {
            editableBoolean.setLocked(context -> true);
            PremiumTeasers.tease(editableBoolean, "custom-kit-layouts");
        }

        addComponent(view, editableBoolean);

        // This is the same check that decides which row the delete button uses.
        if (ExtendedKits.isAvailable()) {
            addComponent(view, new NavigableComponent(SlotCompound.from(7, 3),
                    createData(Material.ENDER_CHEST, Translatable.literal("§aExtended Kit"), Translatable.literal(
                            Lists.newArrayList(
                                    "§7By clicking here you will be",
                                    "§7able to let players add extra",
                                    "§7items from the Player Kits",
                                    "§7categories to this kit."
                            ))),
                    new EditorKitExtendedLayout(kit, this)
            ));
        }

        addComponent(view, preparePermissionRequirement(view));
        addComponent(view, prepareDeleteComponent(view));
    }

    /**
     * Builds a PermissionComponent filled with the kit's current flag and permission. Its
     * requirement part and permission part each save the kit on their own when changed.
     */
    private DisplayableComponent preparePermissionRequirement(ContainerView view) {
        PermissionComponent component = new PermissionComponent(view, SlotCompound.from(8, 2),
                createData(Material.OAK_FENCE, "Permission Requirement",
                        "By clicking here you will set",
                        "the permission a player must have",
                        "to use the kit editor for this kit."),
                kit.isPermissionRequired(),
                kit.getPermission());

        component.getRequirement().setOnValueChange(newValue -> {
            kit.setPermissionRequired(newValue);
            KitFacade.saveKit(kit, view);
        });

        component.getPermission().setOnValueChange(newValue -> {
            kit.setPermission(newValue);
            KitFacade.saveKit(kit, view);
        });

        return component;
    }

    private DisplayableComponent prepareDeleteComponent(ContainerView view) {
        // The delete button sits in row 5 when ExtendedKits is available and in row 4 otherwise.
        return createComponent(SlotCompound.from(7, (ExtendedKits.isAvailable() ? 5 : 4)),
                createData(Material.BARRIER, Translatable.literal("§cDelete Kit"), Translatable.literal(Lists.newArrayList(
                        "§7By clicking here you will",
                        "§7delete this kit permanently."
                ))),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Delete kit")),
                context -> {
                    // The player is taken from the view captured when this layout was prepared,
                    // not from the click context.
                    Player player = view.getViewer();

                    // A kit that is not registered skips the confirmation and just goes back to
                    // the parent.
                    if (!kit.isRegistered()) {
                        getParent().open(player);
                        return;
                    }

                    ConfirmationMenu confirmationMenu = new ConfirmationMenu(
                            (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                            "Do you want to delete this kit?",
                            () -> {
                                KitsManager kitsManager = Duels.getKitsManager();
                                try {
                                    // If unregistering fails, the error is sent to the player and
                                    // the menu stays open. The success steps only run if no
                                    // exception was thrown.
                                    kitsManager.unregisterKit(kit, true);
                                    Translations.send(player, "§aKit deleted successfully.");
                                    player.closeInventory();
                                    getParent().open(player);
                                } catch (Exception ex) {
                                    Translations.error(player, ex);
                                }
                            }, () -> {
                        // Cancelling the confirmation reopens this kit layout.
                        open(player);
                    });

                    confirmationMenu.open(player);
                }
        ).setFixedPosition(true);
    }
}
