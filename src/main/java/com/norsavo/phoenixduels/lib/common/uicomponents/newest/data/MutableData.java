package com.norsavo.phoenixduels.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import lombok.Getter;

/**
 * A value kept in a view's data rather than in a component, so that it survives the view's
 * re-preparing: an editable component bound to it reads and writes the view's
 * {@code components.value.<key>}.
 */
public class MutableData<T> {
    public static final String PREFIX = "components.value.";

    @Getter
    private final String key;

    public MutableData(String key) {
        this.key = key;
    }

    public String getMetadataKey() {
        return PREFIX + key;
    }

    @SuppressWarnings("unchecked")
    public T get(ContainerView view) {
        // A null view gives null, and so does a view without the key.
        return view == null ? null : (T) view.getMetadata(getMetadataKey());
    }

    public void set(ContainerView view, T value) {
        // Stored as persistent, so an edit outlives the dropping of temporary data when the view
        // closes.
        view.setMetadata(getMetadataKey(), value, true);
    }

    /**
     * Seeds the view's value under the key from the model, unless the view already holds one
     * (an edit not saved yet), and gives the data bound to that key.
     */
    public static <T> MutableData<T> syncData(ContainerView view, String key, T value) {
        // A null model value seeds nothing. A value already on the view wins, so reopening keeps
        // an edit that is not saved yet.
        if (value != null && !view.containsMetadata(PREFIX + key)) {
            view.setMetadata(PREFIX + key, value, true);
        }
        return new MutableData<>(key);
    }
}
