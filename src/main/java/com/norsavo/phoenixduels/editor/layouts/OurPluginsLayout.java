package com.norsavo.phoenixduels.editor.layouts;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.utility.PlayerUtil;

import org.bukkit.entity.Player;

/**
 * The main editor's links out of the game: the vendor's Discord and its other plug-ins. Each closes
 * the editor and sends a clickable chat link; the editor session is kept, so opening the editor
 * again goes back to the layout the viewer left.
 */
public final class OurPluginsLayout {
    /**
     * Link sent by openFor. It is fixed here, while the Discord link is passed in by the caller.
     */
    static final String PRODUCTS_URL = "https://vendor.example/products";

    private OurPluginsLayout() {
    }

    public static void sendDiscord(Player viewer, String url) {
        leaveEditor(viewer);
        // Only the first line of the translated message is used as the link text.
        PlayerUtil.sendClickableLink(viewer, Translations.t("plans.reminder.discord")[0], url);
    }

    /**
     * Sends the link to the vendor's plug-ins; parent is the editor layout the viewer comes from.
     */
    public static void openFor(EditorFacade.EditorLayout parent, Player viewer) {
        leaveEditor(viewer);
        // Only the first line of the parent's translation is used as the link text.
        PlayerUtil.sendClickableLink(viewer, parent.t("labels.view-our-plugins")[0], PRODUCTS_URL);
    }

    private static void leaveEditor(Player viewer) {
        // Runs before the inventory closes, so the editor session survives the close and reopening
        // the editor returns here.
        EditorFacade.keepAfterTeaser(viewer);
        viewer.closeInventory();
    }
}
