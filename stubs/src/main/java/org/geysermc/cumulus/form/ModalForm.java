// Stand-in for Geyser Cumulus's ModalForm: a Bedrock form with a text and two buttons.
package org.geysermc.cumulus.form;

import java.util.function.Consumer;

import org.geysermc.cumulus.response.ModalFormResponse;

/**
 * Keeps a two-button form's texts and handlers; click and close imitate the player's answer
 * reaching those handlers, methods Cumulus's ModalForm itself does not have.
 */
public final class ModalForm implements Form {
    private final String title;
    private final String content;
    private final String button1;
    private final String button2;
    private final Consumer<ModalFormResponse> validHandler;
    private final Runnable closedHandler;

    private ModalForm(Builder builder) {
        this.title = builder.title;
        this.content = builder.content;
        this.button1 = builder.button1;
        this.button2 = builder.button2;
        this.validHandler = builder.validHandler;
        this.closedHandler = builder.closedHandler;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public String button1() {
        return button1;
    }

    public String button2() {
        return button2;
    }

    /** The player pressed the first (true) or the second (false) button. */
    public void click(boolean first) {
        if (validHandler != null)
            validHandler.accept(new ModalFormResponse(first));
    }

    /** The player closed the form without pressing a button. */
    public void close() {
        if (closedHandler != null)
            closedHandler.run();
    }

    public static final class Builder {
        private String title = "";
        private String content = "";
        private String button1 = "";
        private String button2 = "";
        private Consumer<ModalFormResponse> validHandler;
        private Runnable closedHandler;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder button1(String text) {
            this.button1 = text;
            return this;
        }

        public Builder button2(String text) {
            this.button2 = text;
            return this;
        }

        public Builder validResultHandler(Consumer<ModalFormResponse> handler) {
            this.validHandler = handler;
            return this;
        }

        public Builder closedOrInvalidResultHandler(Runnable handler) {
            this.closedHandler = handler;
            return this;
        }

        public ModalForm build() {
            return new ModalForm(this);
        }
    }
}
