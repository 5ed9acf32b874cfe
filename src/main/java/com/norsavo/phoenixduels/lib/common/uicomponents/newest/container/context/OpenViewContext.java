package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;

/**
 * A view about to open: the layout sets its title and chest size here, or cancels the opening.
 */
@Getter
@Setter
public class OpenViewContext {
    private final ContainerView containerView;
    private String containerTitle;
    private ContainerType containerType;
    /**
     * False unless the layout sets it; true keeps the view from opening.
     */
    private boolean cancelled;

    /**
     * Title and chest type start from the caller's values; the layout's onOpen may replace either.
     */
    public OpenViewContext(ContainerView containerView, String containerTitle, ContainerType containerType) {
        this.containerView = containerView;
        this.containerTitle = containerTitle;
        this.containerType = containerType;
    }

    public Player getViewer() {
        return containerView.getViewer();
    }
}
