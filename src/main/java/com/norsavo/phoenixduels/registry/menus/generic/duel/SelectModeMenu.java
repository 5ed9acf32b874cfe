/*
 * Presents the duel modes a player may use for a solo challenge, and reports the player's choice
 * through the whenSelected callback. It does this either as a paginated chest menu or, through
 * openForm, as a Bedrock button form. Both paths keep only modes that pass
 * MatchFacade.isModeAvailableTo for the viewer. If the view carries "modeCategoryFilter" metadata
 * naming a known category, they list that category's playable members; otherwise they list the
 * mixed mode and category entries from buildSelectionEntries. Picking a category reopens the menu
 * with that metadata set, picking a mode passes it to whenSelected, and the go-back controls pass
 * null. SelectModeMenuConfiguration holds the default layout and the lore templates, whose
 * placeholders are filled through r.
 */
package com.norsavo.phoenixduels.registry.menus.generic.duel;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.itemstack.ItemStackLore;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.managers.modes.ModeSelectionEntry;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.kit.KitPreviewMenu;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The nested PaginationComponent is an inner class so it can reach the enclosing menu's
 * configuration, setItem, r and whenSelected.
 */
public class SelectModeMenu extends GenericConfigurableLayout<SelectModeMenu.SelectModeMenuConfiguration> {
  /**
   * Receives the chosen Mode, or null when the player leaves through GO_BACK or through the
   * top-level Bedrock back button.
   */
  private final Consumer<Mode> whenSelected;

  /**
   * Builds the action set for this menu's configured items by cloning the global factory and
   * adding GO_BACK. The default "cancel" item triggers GO_BACK through its "[GO_BACK]" action.
   * Registering on the clone binds GO_BACK to this menu's callback rather than adding it to the
   * factory returned by Actions.getFactory().
   */
  private static ActionsFactory createActionsFactory(Consumer<Mode> whenSelected) {
    ActionsFactory factory = Actions.getFactory().clone();
    factory.registerAction("GO_BACK", args -> new Action("GO_BACK", args) {
      @Override
      public void execute(ActionExecutor executor) {
        // Null tells the caller that no mode was picked.
        whenSelected.accept(null);
      }

      @Override
      public String getArgumentsSyntax() {
        return "GO_BACK";
      }
    });
    return factory;
  }

  /**
   * Holds the default layout, pagination controls and lore templates. The mode and category
   * templates carry only a display name and lore, because the icon comes from each mode or
   * category.
   */
  public static class SelectModeMenuConfiguration extends PaginatedContainerConfiguration {
    /**
     * Template for mode entries. onRenderItem fills %display_name%, %description%, %kit% and
     * %arenas%; the Bedrock form reuses only the display name.
     */
    @Getter
    @ConfigField
    protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration modeItem;

    /**
     * Template for category entries, with %display_name%, %description% and %modes% filled per
     * category.
     */
    @Getter
    @ConfigField
    protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration categoryItem;

    /**
     * Drawn by PaginationComponent.onRender instead of the list when the supplier yields no
     * entries.
     */
    @Getter
    @ConfigField
    protected ContainerItemsConfiguration.ItemConfiguration emptyItem;

    /**
     * Drawn by onRender only while a category filter is active, so the player can leave the
     * category.
     */
    @Getter
    @ConfigField
    protected ContainerItemsConfiguration.ItemConfiguration backItem;

    public SelectModeMenuConfiguration() {
      this.settings.setType("SELECT_MODE");
      this.settings.setTitle(Ui.smallCaps("Select mode"));
      this.settings.setRows(3);
      this.settings.setRefreshEnabled(true);
      this.settings.setRefreshRate(60);

      // The fill item uses AIR, so unused list slots look empty. The lore of the previous and next
      // arrows carries a %page% placeholder.
      this.pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
      this.pagination.setSlots(SlotCompound.fromGrid(
          InventoryUtil.getPositionRaw(2, 2),
          1, 7));
      this.pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
          new ComplexMaterial(Material.AIR),
          0,
          "",
          false,
          Ui.smallCaps("&7Empty Slot"),
          Lists.newArrayList(),
          Lists.newArrayList()));
      this.pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
          new SlotCompound(InventoryUtil.getPositionRaw(1, 2)),
          new ComplexMaterial(Material.ARROW),
          1,
          0,
          false,
          Ui.smallCaps("&aPrevious page"),
          Lists.newArrayList("&8(Page %page%)"),
          Lists.newArrayList()
      ));
      this.pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
          new SlotCompound(InventoryUtil.getPositionRaw(9, 2)),
          new ComplexMaterial(Material.ARROW),
          1,
          0,
          false,
          Ui.smallCaps("&aNext page"),
          Lists.newArrayList("&8(Page %page%)"),
          Lists.newArrayList()
      ));

      // Clearing first drops any items already in the map, so the layout holds only the cancel
      // button. Its "[GO_BACK]" action resolves through the factory built by createActionsFactory.
      this.items.clear();
      this.items.put("cancel", new ContainerItemsConfiguration.ItemConfiguration(
          SlotCompound.from(1, 2),
          new ComplexMaterial(Material.ARROW),
          1,
          0,
          false,
          Ui.smallCaps("&6Go Back"),
          Lists.newArrayList("&7Click here to go back."),
          Lists.newArrayList("[GO_BACK]")
      ));

      this.modeItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
          "&aPlay %display_name%",
          Lists.newArrayList(
              "&7%description%",
              "",
              " %kit%",
              "",
              "&e%arenas% &aavailable arena(s)!",
              "",
              Ui.smallCaps("&6Left-Click: &eSelect mode."),
              Ui.smallCaps("&6Right-Click: &ePreview kit.")
          )
      );

      this.categoryItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
          "&b%display_name%",
          Lists.newArrayList(
              "&7%description%",
              "",
              "&e%modes% &aavailable mode(s) in this category!",
              "",
              Ui.smallCaps("&6Left-Click: &eOpen category.")
          )
      );

      this.emptyItem = new ContainerItemsConfiguration.ItemConfiguration(
          SlotCompound.from(5, 2),
          new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="),
          0,
          0,
          "",
          false,
          Ui.smallCaps("&cNo modes"),
          Lists.newArrayList(Ui.smallCaps("&7No modes found.")),
          Lists.newArrayList()
      );

      this.backItem = new ContainerItemsConfiguration.ItemConfiguration(
          SlotCompound.from(5, 1),
          new ComplexMaterial(Material.ARROW),
          1,
          0,
          "",
          false,
          Ui.smallCaps("&aBack"),
          Lists.newArrayList(
              "&7Click here to go back to",
              "&7the mode list."
          ),
          Lists.newArrayList()
      );
    }

    /**
     * Returns a new default instance rather than copying this one, so values set on this object
     * are not carried into the clone.
     */
    @Override
    public SelectModeMenuConfiguration clone() {
      return new SelectModeMenuConfiguration();
    }
  }

  /**
   * Paginated list of ModeSelectionEntry values produced by the supplier below. Each entry is
   * rendered with the mode or category template, and clicks are routed according to the entry
   * type.
   */
  public class PaginationComponent extends SimplePaginatedList<ModeSelectionEntry> {

    public PaginationComponent(@NonNull SlotCompound slots, @NonNull PagingData paging) {
      // The supplier recomputes entries from the view. It keeps the modes available to the viewer
      // for SOLO_CHALLENGE. If the "modeCategoryFilter" metadata names a known category, it
      // returns just that category's playable members, each wrapped as a mode entry. An unknown
      // identifier falls through to the unfiltered entry list, the same as no filter. openForm
      // repeats this logic, so a change here must be made in both places.
      super(slots, paging, view -> {
        ModesManager modesManager = Duels.getModesManager();
        List<Mode> candidateModes = modesManager.getModes().stream()
            .filter(mode -> MatchFacade.isModeAvailableTo(
                mode,
                PlayerMode.SOLO_CHALLENGE,
                view.getViewer()))
            .collect(Collectors.toList());
        String categoryFilter = view.getMetadataOrNull("modeCategoryFilter", String.class);
        if (categoryFilter != null) {
          ModeCategory category = modesManager.getModeCategories().stream()
              .filter(c -> c.getIdentifier().equals(categoryFilter))
              .findFirst()
              .orElse(null);
          if (category != null) {
            return modesManager.getPlayableCategoryMembers(category, candidateModes).stream()
                .map(ModeSelectionEntry::of)
                .collect(Collectors.toList());
          }
        }
        return modesManager.buildSelectionEntries(candidateModes, true);
      });
    }

    @Override
    public void onRender(RenderViewContext context) {
      // When the supplier yields nothing, the empty item is drawn and the list itself is not
      // rendered.
      int count = countMaxItems();
      if (count == 0) {
        SelectModeMenu.this.setItem(context, SelectModeMenu.this.getConfiguration().getEmptyItem(), ctx -> {});
        return;
      }
      super.onRender(context);
    }

    @Override
    public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, ModeSelectionEntry entry) {
      // For a category entry, playableModes counts the identifiers that resolve to a known mode
      // available to the viewer. For example, with ids a, b and c, where b is unknown and c is
      // unavailable, %modes% shows 1.
      if (entry.isCategory()) {
        ModeCategory category = entry.getCategory();
        ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = SelectModeMenu.this.getConfiguration().getCategoryItem();
        int playableModes = (int) category.getModeIdentifiers().stream()
            .map(id -> Duels.getModesManager().getModeOrNull(id))
            .filter(mode -> mode != null && MatchFacade.isModeAvailableTo(mode, PlayerMode.SOLO_CHALLENGE, context.getViewer()))
            .count();

        // The name and lore are read from the category's display item; an empty name is replaced
        // by "Category" in the template.
        String displayName = ItemBuilder.of(category.getDisplay()).getDisplayName();

        List<String> description = ItemBuilder.of(category.getDisplay()).getLore();
        virtualItem
            .withItem(category.getDisplay())
            .withDisplayName(SelectModeMenu.this.r(config.getDisplayName(),
                "%display_name%", displayName.isEmpty() ? "Category" : displayName))
            .withLore(SelectModeMenu.this.r(config.getLore(),
                "%description%", description,
                "%modes%", playableModes))
            .withFlag(Constants.ITEM_FLAGS);
        return;
      }

      Mode item = entry.getMode();
      ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = SelectModeMenu.this.getConfiguration().getModeItem();

      // Only premade kits contribute lore, built from the kit's item stacks with a two-space
      // prefix. Other loadouts yield an empty list, so %kit% adds nothing.
      List<String> kitLore = item.getLoadout() instanceof PremadeKitLoadout
          ? ItemStackLore.generateLore("  ", ((PremadeKitLoadout) item.getLoadout()).getItems().stream()
              .map(PremadeKitLoadout.KitItem::getItem)
              .toArray(ItemStack[]::new), true)
          : Lists.newArrayList();

      virtualItem
          .withItem(item.getDisplayIcon())
          .withDisplayName(SelectModeMenu.this.r(config.getDisplayName(),
              "%display_name%", item.getDisplayName()))
          .withLore(SelectModeMenu.this.r(config.getLore(),
              "%description%", item.getDisplayDescription(),
              "%kit%", kitLore,
              "%arenas%", MatchFacade.countAvailableArenas(item)))
          .withFlag(Constants.ITEM_FLAGS);
    }

    @Override
    public void onItemClick(ClickViewContext context, int index, ModeSelectionEntry entry) {
      // A category click reopens this menu with the category identifier stored as
      // "modeCategoryFilter", which the supplier and onRender then read.
      if (entry.isCategory()) {
        SelectModeMenu.this.withData("modeCategoryFilter", entry.getCategory().getIdentifier()).open(context.getViewer());
        return;
      }

      Mode mode = entry.getMode();
      // A left-click reports the mode. A right-click opens a kit preview, with this menu passed to
      // KitPreviewMenu, but only for premade kit loadouts. The cast of getLoadout relies on
      // isPremadeKitLoadout agreeing with the loadout type, and the registry entry "kit_preview"
      // must be a KitPreviewMenuConfiguration. Other clicks do nothing.
      if (context.isLeftClick()) {
        whenSelected.accept(mode);
      } else if (context.isRightClick() && mode.isPremadeKitLoadout()) {
        new KitPreviewMenu((KitPreviewMenu.KitPreviewMenuConfiguration) MenuRegistry.getInstance().getConfiguration("kit_preview"), SelectModeMenu.this, (PremadeKitLoadout) mode.getLoadout())
            .open(context.getViewer());
      }
    }
  }

  /**
   * The factory is built from the parameter before the field is set, because the superclass
   * constructor takes it; GO_BACK captures the same callback.
   */
  public SelectModeMenu(SelectModeMenuConfiguration configuration, Consumer<Mode> whenSelected) {
    super(configuration, createActionsFactory(whenSelected));
    this.whenSelected = whenSelected;
  }

  /**
   * Bedrock variant of the menu. It rebuilds the entry list the same way the supplier does and
   * sends one button per entry plus a back button, returning whatever buttons.send returns. This
   * path offers no kit preview.
   */
  @Override
  protected boolean openForm(ContainerView view) {
    Player viewer = view.getViewer();
    ModesManager modesManager = Duels.getModesManager();
    String categoryFilter = view.getMetadataOrNull("modeCategoryFilter", String.class);

    List<Mode> candidateModes = modesManager.getModes().stream()
        .filter(mode -> MatchFacade.isModeAvailableTo(mode, PlayerMode.SOLO_CHALLENGE, viewer))
        .collect(java.util.stream.Collectors.toList());

    // entries stays null when there is no filter or the identifier matches no category, and that
    // selects the unfiltered list below.
    List<ModeSelectionEntry> entries = null;
    if (categoryFilter != null) {
      ModeCategory category = modesManager.getModeCategories().stream()
          .filter(c -> c.getIdentifier().equals(categoryFilter))
          .findFirst()
          .orElse(null);
      if (category != null) {
        entries = modesManager.getPlayableCategoryMembers(category, candidateModes).stream()
            .map(ModeSelectionEntry::of)
            .collect(java.util.stream.Collectors.toList());
      }
    }

    if (entries == null) {
      entries = modesManager.buildSelectionEntries(candidateModes, true);
    }

    BedrockForms.Buttons buttons = BedrockForms.buttons();
    for (ModeSelectionEntry entry : entries) {
      if (entry.isCategory()) {
        ModeCategory category = entry.getCategory();
        // Same playable count as in onRenderItem, shown through the "bedrock.modes.category" line.
        int playableModes = (int) category.getModeIdentifiers().stream()
            .map(modesManager::getModeOrNull)
            .filter(mode -> mode != null && MatchFacade.isModeAvailableTo(mode, PlayerMode.SOLO_CHALLENGE, viewer))
            .count();
        String displayName = ItemBuilder.of(category.getDisplay()).getDisplayName();
        // Button text is the configured display name with placeholders filled, followed on the
        // next row by a line from BedrockForms. A category button reopens the menu with the filter
        // set.
        buttons.add(BedrockForms.text(viewer,
                r(getConfiguration().getCategoryItem().getDisplayName(),
                    "%display_name%",
                    displayName.isEmpty() ? "Category" : displayName)) + "\n"
                + BedrockForms.line("bedrock.modes.category", "%modes%", playableModes),
            category.getDisplay(),
            () -> withData("modeCategoryFilter", category.getIdentifier()).open(viewer));
        continue;
      }

      Mode mode = entry.getMode();
      // A mode button shows the available arena count and reports the mode straight to
      // whenSelected.
      buttons.add(BedrockForms.text(viewer,
              r(getConfiguration().getModeItem().getDisplayName(),
                  "%display_name%",
                  mode.getDisplayName())) + "\n"
              + BedrockForms.line("bedrock.modes.arenas", "%arenas%", MatchFacade.countAvailableArenas(mode)),
          mode.getDisplayIcon(),
          () -> whenSelected.accept(mode));
    }
    // At top level the back button reports null through whenSelected; inside a category it calls
    // open for the viewer.
    buttons.add(BedrockForms.line("bedrock.back"),
        categoryFilter == null ? () -> whenSelected.accept(null) : () -> open(viewer));

    // The body text is the "bedrock.modes.empty" line only when no entries were built, and an
    // empty string otherwise.
    return buttons.send(
        viewer,
        formTitle(viewer),
        entries.isEmpty()
            ? BedrockForms.line("bedrock.modes.empty")
            : "",
        null);
  }

  @Override
  public void onPrepare(ContainerView view) {
    // Each prepared view gets its own pagination component, built with that view so the fill
    // item's actions run for its viewer.
    addComponent(view, createPaginationComponent(view));
  }

  private PaginationComponent createPaginationComponent(ContainerView view) {
    // The previous and next controls are copied field by field from the configured items into
    // PaginationControllers. The fill item becomes the fallback item for unused slots and, on
    // click, runs its configured actions through this menu's factory.
    PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getPagination();
    ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
    ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();
    PaginationComponent component = new PaginationComponent(
        config.getSlots(),
        new PagingData(
            config.getAlignItems(),
            new PagingData.PaginationController(
                previousItem.getSlot(),
                previousItem.getMaterial(),
                previousItem.getCustomModelData(),
                previousItem.getItemModel(),
                previousItem.getDisplayName(),
                previousItem.getLore()),
            new PagingData.PaginationController(
                nextItem.getSlot(),
                nextItem.getMaterial(),
                nextItem.getCustomModelData(),
                nextItem.getItemModel(),
                nextItem.getDisplayName(),
                nextItem.getLore())));
    component.setFallbackItem(new VirtualItem()
        .withItem(config.getFillItem().getMaterial())
        .withDisplayName(config.getFillItem().getDisplayName())
        .withLore(config.getFillItem().getLore())
        .withCustomModelData(config.getFillItem().getCustomModelData())
        .whenClick(c -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), config.getFillItem().getActions(), view.getViewer())));
    return component;
  }

  @Override
  public void onRender(RenderViewContext context) {
    // The base render runs first. The back item is then drawn only when a category filter is set,
    // and clicking it calls open for the clicking player.
    super.onRender(context);
    String categoryFilter = context.getContainerView().getMetadataOrNull("modeCategoryFilter", String.class);
    if (categoryFilter != null) {
      ContainerItemsConfiguration.ItemConfiguration backItem = getConfiguration().getBackItem();
      VirtualItem.from(backItem.getMaterial())
          .withSlots(backItem.getSlot())
          .withDisplayName(backItem.getDisplayName())
          .withLore(backItem.getLore())
          .whenClick(click -> open(click.getViewer()))
          .render(context);
    }
  }
}
