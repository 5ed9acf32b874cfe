/*
 * Builds the editor screen for one mode category: an editable identifier, a link to the category's
 * display editor, a delete button behind a confirmation menu, and a paginated list of the modes
 * that belong to the category. Identifier input passes through a validating modifier first, and
 * only the value it returns reaches the change callback, which writes it to the category and
 * persists all categories. The member list is rebuilt from the category's stored mode identifiers
 * whenever it loads, so removals and saves are followed by a view update to show the change.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorModeCategoryLayout extends EditorFacade.EditorLayout {

    /**
     * The category is edited in place: every component below reads from and writes to this same
     * object.
     */
    private final ModeCategory category;

    /**
     * The parent layout is where the viewer is sent after a successful delete, or when delete is
     * clicked on a category that was never registered.
     */
    public EditorModeCategoryLayout(ModeCategory category, EditorFacade.EditorLayout parent) {
        super("Editor > Modes > Category", parent);
        this.category = category;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new EditableString(SlotCompound.from(2, 6),
                createData(Material.NAME_TAG,
                        Translatable.key("editor.modes.category.identifier.title"),
                        Translatable.key("editor.modes.category.identifier.description")),
                category.getIdentifier())
                .addModifier(input -> {
                    // Removing all spaces first means blank input such as "   " becomes "" and is
                    // rejected here; the error text is the first line of the translated message.
                    if (input.replace(" ", "").isEmpty())
                        throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);
                    // Any space left after the blank check means a multi-word value, so "pvp duel"
                    // fails here while "pvp" continues.
                    if (input.contains(" "))
                        throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);
                    // Duplicates are checked on the normalized form, so two inputs that normalize
                    // to the same identifier collide even if typed differently.
                    String normalized = ObjectModifiers.ID_NORMALIZER.process(input);
                    if (containsCategoryById(normalized))
                        throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);
                    // The normalized string, not the raw input, is what the change callback
                    // receives and stores.
                    return normalized;
                })
                .setOnValueChange(value -> {
                    // The identifier is set before saving so the persisted data already carries
                    // the new value.
                    category.setIdentifier(value);
                    save(view);
                })
                .setFixedPosition(true));

        addComponent(view, new NavigableComponent(SlotCompound.from(3, 6),
                createData(ItemBuilder.of(category.getDisplay()).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.modes.category.display.title"),
                        Translatable.key("editor.modes.category.display.description")),
                new EditorModeCategoryDisplayLayout(category, this))
                .setFixedPosition(true));

        // Delete tile: a left click either returns to the parent or asks for confirmation,
        // depending on whether the category is registered.
        addComponent(view, createComponent(SlotCompound.from(8, 6),
                createData(Material.BARRIER,
                        Translatable.key("editor.modes.category.delete.title"),
                        Translatable.key("editor.modes.category.delete.description")),
                Lists.newArrayList(ClickAction.REMOVE(ClickAction.ClickType.LEFT, Translatable.literal("Category"))),
                click -> {
                    Player player = click.getViewer();

                    // An unregistered category has no entry in the modes manager to remove, so the
                    // click only navigates back.
                    if (!category.isRegistered()) {
                        getParent().open(player);
                        return;
                    }

                    // The confirm action unregisters the category and returns to the parent; the
                    // cancel action reopens this layout.
                    ConfirmationMenu confirmation = new ConfirmationMenu(
                            (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                            "Do you want to delete this category?",
                            () -> {
                                try {
                                    Duels.getModesManager().unregisterModeCategory(category);
                                    Translations.send(player, "§aCategory deleted successfully.");
                                    player.closeInventory();
                                    getParent().open(player);
                                } catch (Exception e) {
                                    // On failure the error is shown to the player and no
                                    // navigation happens, so the player remains in the
                                    // confirmation menu.
                                    Translations.error(player, e);
                                }
                            },
                            () -> open(player)
                    );
                    confirmation.open(player);
                }
        ).setFixedPosition(true));

        // The member list is obtained through the view's metadata under "category-members-list",
        // with the constructor as the supplier when no entry exists.
        addComponent(view, view.computeMetadataIfAbsent("category-members-list", MembersListComponent::new));
    }

    /**
     * Persists every mode category through the manager, not only this one; failures are reported
     * to the viewer instead of being thrown.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            Duels.getModesManager().saveModeCategories();
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }

    /**
     * Skips this category by reference so re-entering its current identifier is accepted; the
     * remaining comparison is an exact, case-sensitive equals.
     */
    private boolean containsCategoryById(String identifier) {
        return Duels.getModesManager()
                .getModeCategories()
                .stream()
                .filter(c -> c != category)
                .anyMatch(c -> c.getIdentifier().equals(identifier));
    }

    /**
     * Keeps the category's identifier order and silently drops identifiers with no matching mode,
     * while those identifiers stay in the category's own list.
     */
    private List<Mode> resolveMembers() {
        return category.getModeIdentifiers()
                .stream()
                .map(id -> Duels.getModesManager().getModeOrNull(id))
                .filter(java.util.Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Inner class so it can read the enclosing category and call resolveMembers each time its
     * items are fetched.
     */
    private class MembersListComponent extends SimplePaginatedList<Mode> {
        public MembersListComponent() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            InventoryUtil.getPositionRaw(1, 3),
                            InventoryUtil.getPositionRaw(9, 3)
                    ),
                    view -> resolveMembers()
            );

            // Each tile shows the mode's icon and a name with its identifier, e.g. "Classic (Id:
            // classic)", plus navigate and shift-left remove hints.
            setOnItemRender((context, index, display, mode) -> display
                    .withItem(mode.getDisplayIcon())
                    .withFlag(Constants.ITEM_FLAGS)
                    .withDisplayName(String.format("§a%s §7(Id: %s)", mode.getDisplayName(), mode.getIdentifier()))
                    .withLore(LoreBuilder.builder(EditorModeCategoryLayout.this)
                            .description(
                                    "§7By clicking here you will be",
                                    "§7able to configure this arena mode.")
                            .actions(
                                    ClickAction.NAVIGATE,
                                    ClickAction.REMOVE(ClickAction.ClickType.SHIFT_LEFT, Translatable.literal("from category"))
                            )
                            .build()));
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, Mode mode) {
            Player player = context.getViewer();
            try {
                // Shift-left is tested first because a shift-left click also satisfies
                // isLeftClick; in the other order it would navigate instead of removing.
                if (context.isLeftClick() && context.isShiftClick()) {
                    // Only the identifier is removed from the category; the mode itself stays
                    // registered with the manager.
                    category.getModeIdentifiers().remove(mode.getIdentifier());
                    Duels.getModesManager().saveModeCategories();
                    context.getContainerView().updateView();
                } else if (context.isLeftClick()) {
                    // A plain left click opens the mode editor with this layout as parent; right
                    // clicks and other types do nothing.
                    new EditorArenaModeLayout(mode, EditorModeCategoryLayout.this).open(player);
                }
            } catch (Exception e) {
                // Exceptions from saving or opening the next layout are shown to the player and
                // not rethrown.
                Translations.error(player, e);
            }
        }
    }
}
