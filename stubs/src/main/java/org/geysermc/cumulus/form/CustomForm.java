// Stand-in for Geyser Cumulus's CustomForm: a Bedrock form of labels, text inputs, toggles, dropdowns and sliders.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.response.CustomFormResponse;

/**
 * Records a form's title and components from its builder; submit and close stand in for Geyser
 * handing the player's answer to the handlers, methods Cumulus's CustomForm itself does not offer.
 */
public final class CustomForm implements Form {
    /** One component: its kind (label, input, toggle, dropdown, slider), text, options and default value. */
    public static final class Component {
        public final String kind;
        public final String text;
        public final List<String> options;
        public final Object defaultValue;

        Component(String kind, String text, List<String> options, Object defaultValue) {
            this.kind = kind;
            this.text = text;
            this.options = options;
            this.defaultValue = defaultValue;
        }
    }

    private final String title;
    private final List<Component> components;
    private final Consumer<CustomFormResponse> validHandler;
    private final Runnable closedHandler;

    private CustomForm(Builder builder) {
        this.title = builder.title;
        this.components = Collections.unmodifiableList(new ArrayList<>(builder.components));
        this.validHandler = builder.validHandler;
        this.closedHandler = builder.closedHandler;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String title() {
        return title;
    }

    public List<Component> components() {
        return components;
    }

    /** The player submitted the form: one value per component that is not a label, in order. */
    public void submit(List<Object> values) {
        if (validHandler != null)
            validHandler.accept(new CustomFormResponse(values));
    }

    /** The player closed the form without submitting it. */
    public void close() {
        if (closedHandler != null)
            closedHandler.run();
    }

    public static final class Builder {
        private String title = "";
        private final List<Component> components = new ArrayList<>();
        private Consumer<CustomFormResponse> validHandler;
        private Runnable closedHandler;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder label(String text) {
            components.add(new Component("label", text, null, null));
            return this;
        }

        public Builder input(String text, String placeholder, String defaultText) {
            components.add(new Component("input", text, Collections.singletonList(placeholder), defaultText));
            return this;
        }

        public Builder toggle(String text, boolean defaultValue) {
            components.add(new Component("toggle", text, null, defaultValue));
            return this;
        }

        public Builder dropdown(String text, List<String> options, int defaultOption) {
            components.add(new Component("dropdown", text, new ArrayList<>(options), defaultOption));
            return this;
        }

        public Builder slider(String text, float min, float max, float step, float defaultValue) {
            components.add(new Component("slider", text, List.of(String.valueOf(min), String.valueOf(max), String.valueOf(step)), defaultValue));
            return this;
        }

        public Builder validResultHandler(Consumer<CustomFormResponse> handler) {
            this.validHandler = handler;
            return this;
        }

        public Builder closedOrInvalidResultHandler(Runnable handler) {
            this.closedHandler = handler;
            return this;
        }

        public CustomForm build() {
            return new CustomForm(this);
        }
    }
}
