package com.norsavo.phoenixduels.managers.kits;

import com.norsavo.phoenixduels.editor.EditorFacade;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Supplies the extended-items feature of kits.
 */
public interface ExtendedKitProvider {
    /**
     * Creates the editor layout for the extended categories of the given kit.
     */
    EditorFacade.EditorLayout createCategoriesEditor(Kit kit, EditorFacade.EditorLayout back);

    /** Opens the extended-items editor for the given kit. */
    void openEditor(Player player, Kit kit, Runnable back);

    /**
     * The built extended items of the given kit, keyed by their positions
     * within the inventory.
     */
    Map<Integer, ItemStack> buildItems(Kit kit, Map<Integer, String> extras);
}
