package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Map;

/**
 * A menu laid out by its settings file: the title and rows come from the settings, every
 * configured item is drawn at its slots and a click on it runs its actions through the actions
 * framework, and the actions on opening run for the viewer. While loaded, a menu whose settings
 * ask for it is drawn again every refresh-rate ticks.
 */
public abstract class ConfigurableLayout extends ContainerLayout {
    protected final ContainerConfiguration configuration;
    protected final ActionsFactory actionsFactory;
    private Task refreshTask;

    protected ConfigurableLayout(ServerPlugin plugin, PluginTranslationsProvider translationsProvider,
                                 ContainerConfiguration configuration, ActionsFactory actionsFactory) {
        super(plugin, translationsProvider, Translatable.literal(configuration.getSettings().getTitle()), null);
        this.configuration = configuration;
        this.actionsFactory = actionsFactory;
    }

    public ContainerConfiguration getConfiguration() {
        return configuration;
    }

    public ActionsFactory getActionsFactory() {
        return actionsFactory;
    }

    /**
     * Starts the refresh when the settings ask for one.
     */
    public void load() {
        // Cancels any running refresh first, so calling load twice never leaves two tasks
        // redrawing the menu.
        unload();
        ContainerConfiguration.Settings settings = configuration.getSettings();
        // A rate of zero or below schedules nothing, even when refresh is on. The rate is both the
        // first delay and the period: at 20, the first redraw comes 20 ticks after loading.
        if (settings.isRefreshEnabled() && settings.getRefreshRate() > 0) {
            long rate = settings.getRefreshRate();
            refreshTask = getPlugin().getScheduler().scheduleSync(this::updateViews, rate, rate);
        }
    }

    /**
     * Stops the refresh.
     */
    public void unload() {
        if (refreshTask != null) {
            refreshTask.cancel();
            // Cleared so a second unload does nothing to a task already cancelled.
            refreshTask = null;
        }
    }

    @Override
    protected int getNeededRows(ContainerView view) {
        return configuration.getSettings().getRows();
    }

    /**
     * Titles and sizes the chest from the settings and runs the actions on opening.
     */
    @Override
    public void onOpen(OpenViewContext context) {
        context.setContainerTitle(colorize(configuration.getSettings().getTitle()));
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
        // Runs once per opening, for the viewer, after the title and size are set.
        ActionsFacade.executeSerializedActions(actionsFactory, getPlugin(), configuration.getSettings().getOnOpenActions(), context.getViewer());
    }

    /**
     * Draws the configured items, then the components.
     */
    @Override
    public void onRender(RenderViewContext context) {
        for (Map.Entry<String, ContainerItemsConfiguration.ItemConfiguration> entry : configuration.getItems().entrySet()) {
            ContainerItemsConfiguration.ItemConfiguration item = entry.getValue();
            // Items that are null, have no slots, or whose first slot is negative are left out. A
            // negative first slot keeps an item in the file without drawing it.
            if (item == null || item.getSlot() == null || item.getSlot().length() == 0 || item.getSlot().getFirst() < 0) {
                continue;
            }
            toItem(item).render(context);
        }
        // Components are drawn after the configured items in the same pass.
        super.onRender(context);
    }

    /**
     * A configured item as drawn; a click runs its actions for the clicking player.
     */
    protected VirtualItem toItem(ContainerItemsConfiguration.ItemConfiguration item) {
        // Amounts below 1 are drawn as 1, and a null or empty name becomes "§r". A null
        // hide-tooltip counts as false. The actions are read from the item at each click.
        return VirtualItem.from(item.getMaterial())
                .withSlots(item.getSlot())
                .withAmount(Math.max(1, item.getAmount()))
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(item.getDisplayName() == null || item.getDisplayName().isEmpty() ? "§r" : item.getDisplayName())
                .withLore(item.getLore())
                .withGlow(item.isGlow())
                .withHideTooltip(Boolean.TRUE.equals(item.getHideTooltip()))
                .withTooltipStyle(item.getTooltipStyle())
                .whenClick(click -> ActionsFacade.executeSerializedActions(actionsFactory, getPlugin(), item.getActions(), click.getViewer()));
    }

    /**
     * Turns "&" into "§" only before a color or format letter, in any case: "&aHi &zx" gives "§aHi
     * &zx". Null gives an empty string.
     */
    protected static String colorize(String text) {
        return text == null ? "" : text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
