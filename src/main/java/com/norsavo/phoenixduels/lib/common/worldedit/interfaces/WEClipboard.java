/*
 * Gives a library-neutral view of a copied region's size and paste origin.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.interfaces;

import org.bukkit.util.Vector;

public interface WEClipboard {
    Vector getDimensions();
    Vector getOrigin();
    void setOrigin(Vector newOrigin);
}
