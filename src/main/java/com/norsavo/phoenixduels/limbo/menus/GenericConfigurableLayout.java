/*
 * Base for configurable menus that adapts opening and sizing to Bedrock viewers and supplies
 * shared item builders. open sends Java players straight to the chest. For Bedrock players it
 * tries a native form through openForm on the viewer's scheduler, then falls back to a chest view
 * marked with CHEST_VIEW_KEY. onOpen and getNeededRows apply Bedrock's row count to the container.
 * The prepareItem and setItem overloads turn item configurations into VirtualItems, and the r and
 * f helpers apply translations and substitutions.
 */
package com.norsavo.phoenixduels.limbo.menus;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable.ConfigurableLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Shared layout helpers: Bedrock-aware rendering (chest resize + native forms)
 * and the item-placement utilities used by the menu layouts.
 */
public abstract class GenericConfigurableLayout<T extends ContainerConfiguration> extends ConfigurableLayout {

    /** View metadata key marking a view that is shown as a chest menu. */
    private static final String CHEST_VIEW_KEY = "bedrock-chest-view";

    public GenericConfigurableLayout(T configuration) {
        // Uses the shared Actions factory when the subclass does not supply its own.
        this(configuration, Actions.getFactory());
    }

    public GenericConfigurableLayout(T configuration, ActionsFactory actionsFactory) {
        super(PhoenixDuels.getLegacyInstance(), Translations.getProvider(), configuration, actionsFactory);
    }

    @Override
    public void open(ContainerView view) {
        Player viewer = view.getViewer();
        // A null viewer, a Java player or a view already marked as a chest view opens directly;
        // the marker keeps a fallen-back view from retrying the form.
        if (viewer == null
                || view.getMetadataOrNull(CHEST_VIEW_KEY, Boolean.class) != null
                || !Bedrock.isBedrock(viewer)) {
            super.open(view);
            return;
        }

        // Runs on the viewer's scheduler context, and the player may leave before the task runs,
        // so the online check comes first.
        getPlugin().getScheduler().execute(viewer, () -> {
            if (!viewer.isOnline()) {
                return;
            }
            if (Bedrock.usesForms(viewer)) {
                try {
                    // A true result means a form was shown and the chest is skipped; false falls
                    // through to the chest below.
                    if (openForm(view)) {
                        return;
                    }
                } catch (RuntimeException | LinkageError ex) {
                    getPlugin().getLogger().error(
                            "Could not build the Bedrock form for " + viewer.getName()
                                    + "; showing the chest menu instead", ex);
                }
            }
            // Marks the view before opening, so later open calls on it take the direct chest path.
            view.setMetadata(CHEST_VIEW_KEY, Boolean.TRUE, true);
            super.open(view);
        });
    }

    /**
     * Presents this menu as a native Bedrock form instead of a chest.
     * Return whether a form was shown; when false the chest menu is opened.
     */
    protected boolean openForm(ContainerView view) {
        // The default shows no form, so subclasses that do not override this always get the chest
        // menu.
        return false;
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);

        // substitute the resized container type for Bedrock viewers
        int rows = getConfiguration().getSettings().getRows();
        // Bedrock.rows may map the configured row count to a different one for this viewer; only
        // then is the container type rebuilt from the new count.
        int resized = Bedrock.rows(context.getViewer(), rows);
        if (resized != rows) {
            context.setContainerType(ContainerType.fromRows(resized));
        }
    }

    @Override
    protected int getNeededRows(ContainerView view) {
        int needed = super.getNeededRows(view);
        int resized = Bedrock.rows(view.getViewer(), needed);
        // Keeps the resized count only when it differs from the base count and the open container
        // already has exactly that many rows. Example: with needed 4, resized 6 and a 6-row
        // container, the result is 6; with a 4-row container it is 4.
        if (resized == needed
                || view.getContainerType() == null
                || view.getContainerType().getRows() != resized) {
            return needed;
        }
        // the open container already has the resized row count
        return resized;
    }

    /** The player-facing menu title, for form menus. */
    protected String formTitle(Player viewer) {
        return BedrockForms.text(viewer, getConfiguration().getSettings().getTitle());
    }

    /**
     * Action items a form can convert: declared slot, real action and a visible name.
     */
    protected List<ContainerItemsConfiguration.ItemConfiguration> formItems() {
        // Keeps only items that have a chest slot, at least one real action and a non-blank name,
        // in the configuration's map order.
        List<ContainerItemsConfiguration.ItemConfiguration> items = new ArrayList<>();
        for (ContainerItemsConfiguration.ItemConfiguration item : getConfiguration().getItems().values()) {
            if (!isShown(item) || !hasFormAction(item.getActions())) {
                continue;
            }
            // skip names that are empty once colours are stripped
            if (ChatColor.stripColor(BedrockForms.text(item.getDisplayName())).trim().isEmpty()) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    /** Adds the form-capable items as image buttons running their actions. */
    protected void addFormItems(BedrockForms.Buttons buttons, Player viewer) {
        for (ContainerItemsConfiguration.ItemConfiguration item : formItems()) {
            // Each button's label is resolved for this viewer, and its click runs the item's own
            // serialized actions as that viewer.
            buttons.add(BedrockForms.text(viewer, item.getDisplayName()), iconOf(item),
                    () -> runActions(viewer, item.getActions()));
        }
    }

    protected static ItemStack iconOf(ContainerItemsConfiguration.ItemConfiguration item) {
        // Returns null when the item or its material is missing, so the button is added without an
        // icon.
        return item == null || item.getMaterial() == null ? null : item.getMaterial().parseItem();
    }

    protected void runActions(Player viewer, List<String> actions) {
        // A null or empty action list is a no-op rather than a call into the actions facade.
        if (actions == null || actions.isEmpty()) {
            return;
        }
        ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), actions, viewer);
    }

    /** Whether the item has a renderable slot in the chest menu. */
    protected static boolean isShown(ContainerItemsConfiguration.ItemConfiguration item) {
        // An item counts as shown only if its slot list is non-empty and its first slot is zero or
        // more; a negative first slot hides it.
        return item != null && item.getSlot() != null && item.getSlot().length() > 0 && item.getSlot().getFirst() >= 0;
    }

    private static boolean hasFormAction(List<String> actions) {
        if (actions == null) {
            return false;
        }
        for (String action : actions) {
            // Null entries count as blank, and upper-casing with the root locale lets "[sound]"
            // match too. Example: a list holding only a [SOUND] and a [CLOSE_INVENTORY] entry
            // gives false, while any other non-blank entry makes it true.
            String trimmed = action == null ? "" : action.trim().toUpperCase(Locale.ROOT);
            // sound and close-inventory actions do not count as form actions
            if (!trimmed.isEmpty() && !trimmed.startsWith("[SOUND]")
                    && !trimmed.startsWith("[CLOSE_INVENTORY]")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRenderSlot(RenderViewContext context, VirtualItem item) {
        // Placeholders in the name and lore are resolved per viewer each time the slot renders;
        // null lore is skipped.
        item.withDisplayName(Placeholders.setPlaceholders(item.getDisplayName(), context.getViewer()));
        if (item.getLore() != null) {
            item.withLore(item.getLore().stream().map(it -> Placeholders.setPlaceholders(it, context.getViewer())).collect(Collectors.toList()));
        }
    }

    @Override
    public PhoenixDuels getPlugin() {
        // Narrows the plugin type for subclasses; the constructors pass the plugin's legacy
        // instance.
        return (PhoenixDuels) super.getPlugin();
    }

    @Override
    public T getConfiguration() {
        // The constructors accept only a T, so this unchecked cast returns the same configuration
        // typed for subclasses.
        return (T) super.getConfiguration();
    }

    protected void setItem(RenderViewContext context, ContainerItemsConfiguration.ItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    protected void setItem(RenderViewContext context, ContainerItemsConfiguration.NonActionsItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    protected void setItem(RenderViewContext context, ContainerItemsConfiguration.NonActionsSingleSlotItemConfiguration item, Consumer<ClickViewContext> consumer) {
        prepareItem(item, consumer).render(context);
    }

    protected VirtualItem prepareItem(ContainerItemsConfiguration.ItemConfiguration item, Consumer<ClickViewContext> consumer) {
        // An empty slot list or a negative first slot gives a bare VirtualItem, which matches
        // isShown treating such items as hidden.
        if (item.getSlot().length() == 0 || item.getSlot().getFirst() < 0) return new VirtualItem();
        // An empty configured name is replaced by the reset colour code, so the item still gets a
        // custom, visually blank name.
        String displayName = item.getDisplayName().isEmpty()? "§r" : item.getDisplayName();
        return VirtualItem.from(item.getMaterial())
                .withSlots(item.getSlot())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .withHideTooltip(item.getHideTooltip())
                .withTooltipStyle(item.getTooltipStyle())
                .whenClick(consumer);
    }

    /**
     * This configuration type has no slot, so the caller has to place the returned item.
     */
    protected VirtualItem prepareItem(ContainerItemsConfiguration.NonSlotBasicItemConfiguration item, Consumer<ClickViewContext> consumer) {
        String displayName = item.getDisplayName().isEmpty()? "§r" : item.getDisplayName();
        return VirtualItem.from(item.getMaterial())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .withHideTooltip(item.getHideTooltip())
                .withTooltipStyle(item.getTooltipStyle())
                .whenClick(consumer);
    }

    /**
     * Unlike the ItemConfiguration overload, no slot check is made here; the slots are applied as
     * configured.
     */
    protected VirtualItem prepareItem(ContainerItemsConfiguration.NonActionsItemConfiguration item, Consumer<ClickViewContext> consumer) {
        String displayName = item.getDisplayName().isEmpty()? "§r" : item.getDisplayName();
        return VirtualItem.from(item.getMaterial())
                .withSlots(item.getSlot())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .withHideTooltip(item.getHideTooltip())
                .withTooltipStyle(item.getTooltipStyle())
                .whenClick(consumer);
    }

    protected VirtualItem prepareItem(ContainerItemsConfiguration.NonActionsSingleSlotItemConfiguration item, Consumer<ClickViewContext> consumer) {
        String displayName = item.getDisplayName().isEmpty()? "§r" : item.getDisplayName();
        // Single-slot configurations go through withSlot instead of withSlots.
        return VirtualItem.from(item.getMaterial())
                .withSlot(item.getSlot())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS)
                .withHideTooltip(item.getHideTooltip())
                .withTooltipStyle(item.getTooltipStyle())
                .whenClick(consumer);
    }

    public <X> SimplePaginatedList<X> createSimplePagination(PaginatedContainerConfiguration configuration, Class<X> clazz, Function<ContainerView, List<X>> itemsSupplier) {
        PaginatedContainerConfiguration.PaginationConfiguration paging = configuration.getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = paging.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = paging.getNextItem();
        // The page slots, alignment and previous/next controllers all come from the pagination
        // section, and itemsSupplier is asked per view for the entries to page through.
        SimplePaginatedList<X> pagination = new SimplePaginatedList<>(paging.getSlots(),
                new PagingData(
                        paging.getAlignItems(),
                        new PagingData.PaginationController(previousItem.getSlot(), previousItem.getMaterial(), previousItem.getCustomModelData(), previousItem.getItemModel(), previousItem.getDisplayName(), previousItem.getLore()),
                        new PagingData.PaginationController(nextItem.getSlot(), nextItem.getMaterial(), nextItem.getCustomModelData(), nextItem.getItemModel(), nextItem.getDisplayName(), nextItem.getLore())
                ),
                itemsSupplier);
        // Fills slots that have no entry with the configured fill item; clicking one runs the fill
        // item's actions as the viewer of the render context.
        pagination.setFallbackItem(context -> VirtualItem.from(paging.getFillItem().getMaterial())
                .withDisplayName(paging.getFillItem().getDisplayName())
                .withLore(paging.getFillItem().getLore())
                .withCustomModelData(paging.getFillItem().getCustomModelData())
                .whenClick(c -> {
                    ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), paging.getFillItem().getActions(), context.getViewer());
                }));
        return pagination;
    }

    protected ContainerItemsConfiguration.ItemConfiguration r(ContainerItemsConfiguration.ItemConfiguration item, Object... values) {
        // Works on a clone so substitution never changes the shared configured item; only the lore
        // is rewritten, and the display name is kept as configured.
        ContainerItemsConfiguration.ItemConfiguration clone = item.clone();
        clone.setLore(Translations.r(item.getLore(), values));
        return clone;
    }

    protected String f(boolean state) {
        // Renders a boolean as the first line of the yes or no label, coloured with the &a or &c
        // code.
        return state? String.format("&a%s", t("labels.yes-word")[0]) : String.format("&c%s", t("labels.no-word")[0]);
    }

    protected String r(String rawMessage, Object... values) {
        return Translations.r(rawMessage, values);
    }

    protected List<String> r(List<String> rawMessage, Object... values) {
        return Translations.r(rawMessage, values);
    }

}
