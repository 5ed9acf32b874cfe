/*
 * Carries the view its viewer closed to the layout's close handling, reading the viewer from that
 * view on each request instead of storing it.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * A view that its viewer closed.
 */
@Getter
public class CloseViewContext {
    private final ContainerView containerView;

    public CloseViewContext(ContainerView containerView) {
        this.containerView = containerView;
    }

    /**
     * Delegates to the view, so this is the player the view was created for.
     */
    public Player getViewer() {
        return containerView.getViewer();
    }
}
