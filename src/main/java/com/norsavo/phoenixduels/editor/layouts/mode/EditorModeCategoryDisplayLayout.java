/*
 * Builds an editor screen for a mode category's display item, with its icon, display name and
 * lore. The name and lore editors read from the current display item and write back into it by
 * rebuilding it with ItemBuilder, so all three share the one item stored on the category. The name
 * and lore editors stay locked while the display item is AIR, so an icon must be set first. Every
 * change saves all mode categories at once.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorModeCategoryDisplayLayout extends EditorFacade.EditorLayout {

	private final ModeCategory category;

	public EditorModeCategoryDisplayLayout(ModeCategory category, EditorFacade.EditorLayout parent) {
		// The title is a fixed literal string, not a translation key as on the other mode screens.
		super("Editor > Modes > Category > Display", parent);
		this.category = category;
	}

	@Override
	public void onPrepare(ContainerView view) {
		this.addComponent(view, new EditableIcon(SlotCompound.from(3, 2),
				createData(Material.AIR,
						Translatable.key("editor.modes.category.display-item.title"),
						Translatable.key("editor.modes.category.display-item.description")
				),
				category.getDisplay()
		).setOnValueChange(value -> {
			// Stores a clone, so the category holds its own ItemStack rather than the one the icon
			// editor handed back.
			category.setDisplay(value.clone());
			save(view);
		}));

		// Shows "Not Set" while no icon exists; otherwise the item's current display name. The
		// formatter shows the default label for an empty name and the colour-translated text
		// otherwise. This editor is locked while the display item is AIR.
		this.addComponent(view, new EditableString(SlotCompound.from(5, 2),
				createData(Material.PAPER,
						Translatable.key("editor.modes.category.display-name.title"),
						Translatable.key("editor.modes.category.display-name.description")
				),
				label("display-name"),
				category.getDisplay().getType() == Material.AIR
					? "Not Set"
					: ItemBuilder.of(category.getDisplay()).getDisplayName()
		).setFormatter(value -> value.isEmpty()
				? Translatable.key("labels.default")
				: Translatable.literal(BukkitUtil.translateColorCodes(value))
		).setOnValueChange(value -> {
			// The display item is rebuilt from the current item with only the name replaced, so
			// the icon and lore set earlier are kept.
			category.setDisplay(ItemBuilder.of(category.getDisplay())
					.setDisplayName(Utilities.getNMSFactory().translateColorCodes(value))
					.build()
			);
			save(view);
		}).setLocked(ctx -> category.getDisplay().getType() == Material.AIR));

		// The icon uses GLOBE_BANNER_PATTERN when Materials resolves it and PAPER otherwise. The
		// initial list is empty when the display item is AIR, and this editor is locked in that
		// case.
		this.addComponent(view, new EditableStringList(SlotCompound.from(7, 2),
				createData(ItemBuilder.of(Materials.orElse("GLOBE_BANNER_PATTERN", Material.PAPER)),
						Translatable.key("editor.modes.category.display-lore.title"),
						Translatable.key("editor.modes.category.display-lore.description")
				),
				label("line"),
				category.getDisplay().getType() == Material.AIR
						? Lists.newArrayList()
						: ItemBuilder.of(category.getDisplay()).getLore()
		).setOnValueChange(value -> {
			// Colour codes are translated line by line before the lore replaces the item's
			// existing lore.
			List<String> rawLore = value.stream()
					.map(str -> Utilities.getNMSFactory().translateColorCodes(str))
					.collect(Collectors.toList());

			category.setDisplay(ItemBuilder.of(category.getDisplay()).setLore(rawLore).build());
			save(view);
		}).setLocked(ctx -> category.getDisplay().getType() == Material.AIR));
	}

	/**
	 * Saves every mode category, not just this one, and reports any exception to the viewer
	 * instead of throwing it.
	 */
	private void save(ContainerView view) {
		Player player = view.getViewer();
		try {
			Duels.getModesManager().saveModeCategories();
		} catch (Exception e) {
			Translations.error(player, e);
		}
	}
}
