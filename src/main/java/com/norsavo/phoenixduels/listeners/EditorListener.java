/*
 * On each inventory close, records an editor layout view as the player's last closed menu, with -1
 * when its container asks for the layout to persist and 5000 otherwise. Closing any other
 * inventory is reported to the editor as a close outside it.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.editor.EditorFacade;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

@Deprecated
public class EditorListener implements Listener {

    @EventHandler
    protected void onInventoryClose(InventoryCloseEvent event) {
    	Player player = (Player) event.getPlayer();
    	Inventory inventory = event.getInventory();
    	if (inventory.getHolder() instanceof EditorFacade.EditorLayoutView) {
			EditorFacade.EditorLayoutView layoutView = (EditorFacade.EditorLayoutView) inventory.getHolder();
			boolean persists = layoutView.getContainer().shouldEditorLayoutPersist();
			EditorFacade.setLastClosedMenu(player, ((EditorFacade.EditorLayoutView) inventory.getHolder()).getContainer(),
					layoutView, persists ? -1L : 5000L);
		} else {
    		EditorFacade.closedOutsideEditor(player);
    	}
    }

}
