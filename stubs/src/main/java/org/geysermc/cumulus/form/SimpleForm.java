// Stand-in for Geyser Cumulus's SimpleForm: a Bedrock form with a text and a list of buttons.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.response.SimpleFormResponse;
import org.geysermc.cumulus.util.FormImage;

/**
 * Keeps a form's texts, buttons and their images; click and close imitate the player's answer
 * reaching the handlers, methods Cumulus's SimpleForm itself does not have.
 */
public final class SimpleForm implements Form {
    private final String title;
    private final String content;
    private final List<String> buttons;
    private final List<FormImage> images;
    private final Consumer<SimpleFormResponse> validHandler;
    private final Runnable closedHandler;

    private SimpleForm(Builder builder) {
        this.title = builder.title;
        this.content = builder.content;
        this.buttons = Collections.unmodifiableList(new ArrayList<>(builder.buttons));
        this.images = Collections.unmodifiableList(new ArrayList<>(builder.images));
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

    public List<String> buttons() {
        return buttons;
    }

    /** The image of each button, null for a button without one. */
    public List<FormImage> images() {
        return images;
    }

    /** The player pressed the button at this zero-based position. */
    public void click(int buttonId) {
        if (buttonId < 0 || buttonId >= buttons.size()) {
            close();
            return;
        }
        if (validHandler != null)
            validHandler.accept(new SimpleFormResponse(buttonId));
    }

    /** The player closed the form without pressing a button. */
    public void close() {
        if (closedHandler != null)
            closedHandler.run();
    }

    public static final class Builder {
        private String title = "";
        private String content = "";
        private final List<String> buttons = new ArrayList<>();
        private final List<FormImage> images = new ArrayList<>();
        private Consumer<SimpleFormResponse> validHandler;
        private Runnable closedHandler;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder button(String text) {
            return button(text, null);
        }

        public Builder button(String text, FormImage image) {
            buttons.add(text);
            images.add(image);
            return this;
        }

        public Builder validResultHandler(Consumer<SimpleFormResponse> handler) {
            this.validHandler = handler;
            return this;
        }

        public Builder closedOrInvalidResultHandler(Runnable handler) {
            this.closedHandler = handler;
            return this;
        }

        public SimpleForm build() {
            return new SimpleForm(this);
        }
    }
}
