// Stand-in for Geyser Cumulus's ModalFormResponse: which of the two buttons of a modal form a Bedrock player pressed.
package org.geysermc.cumulus.response;

public final class ModalFormResponse {
    private final boolean clickedFirst;

    public ModalFormResponse(boolean clickedFirst) {
        this.clickedFirst = clickedFirst;
    }

    /**
     * Cumulus also offers clickedButtonId(), but only this is kept here.
     */
    public boolean clickedFirst() {
        return clickedFirst;
    }
}
