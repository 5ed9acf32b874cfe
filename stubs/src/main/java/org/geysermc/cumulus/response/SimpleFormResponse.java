// Stand-in for Geyser Cumulus's SimpleFormResponse: the button a Bedrock player pressed in a simple form.
package org.geysermc.cumulus.response;

public final class SimpleFormResponse {
    private final int clickedButtonId;

    public SimpleFormResponse(int clickedButtonId) {
        this.clickedButtonId = clickedButtonId;
    }

    /** The zero-based position of the pressed button. */
    public int clickedButtonId() {
        // Cumulus also offers clickedButton(), but only the id is kept here.
        return clickedButtonId;
    }
}
