package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The settings file of a configurable menu: its settings (type, title, rows, refresh, actions on
 * opening) and its items by name, each with its slots, look and click actions.
 */
@Getter
public class ContainerConfiguration extends Configuration {

    @ConfigField(path = "settings")
    protected Settings settings = new Settings();

    @ConfigField(path = "items")
    protected Map<String, ContainerItemsConfiguration.ItemConfiguration> items = new LinkedHashMap<>();

    @Override
    public ContainerConfiguration clone() {
        // A deep copy: settings and every item are cloned. The new LinkedHashMap keeps the file's
        // item order, which is the order onRender draws them in.
        ContainerConfiguration clone = (ContainerConfiguration) super.clone();
        clone.settings = settings.clone();
        clone.items = new LinkedHashMap<>();
        items.forEach((name, item) -> clone.items.put(name, item.clone()));
        return clone;
    }

    /**
     * The menu as a whole.
     */
    @Getter
    @Setter
    public static class Settings implements Cloneable {
        /** What kind of menu the file is for. */
        @ConfigField(path = "type")
        private String type = "CUSTOM";

        @ConfigField(path = "title")
        private String title = "";

        @ConfigField(path = "rows")
        private int rows = 3;

        /** Whether an open menu is drawn again every refresh-rate ticks. */
        @ConfigField(path = "refresh.enabled")
        private boolean refreshEnabled;

        @ConfigField(path = "refresh.rate")
        private int refreshRate = 20;

        /** Actions run for the player when the menu opens. */
        @ConfigField(path = "open-actions")
        private List<String> onOpenActions = new ArrayList<>();

        @Override
        public Settings clone() {
            try {
                Settings clone = (Settings) super.clone();
                // Only the list needs copying, since the other fields are primitives and strings.
                clone.onOpenActions = new ArrayList<>(onOpenActions);
                return clone;
            } catch (CloneNotSupportedException ex) {
                // Cannot be reached, as Settings implements Cloneable.
                throw new IllegalStateException(ex);
            }
        }
    }
}
