package com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;

/**
 * A menu the layout editor can change: its readable name, a copy of its settings to edit, and
 * where the edited settings are saved.
 */
public interface MenuLayoutTarget {

    String getName();

    /**
     * A copy of the menu's settings, or null when they cannot be read.
     */
    ContainerConfiguration copy();

    /**
     * Receives the settings as edited, starting from what copy() returned.
     */
    void save(ContainerConfiguration configuration);
}
