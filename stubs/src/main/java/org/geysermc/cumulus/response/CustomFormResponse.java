// Stand-in for Geyser Cumulus's CustomFormResponse: the values a Bedrock player submitted in a custom form, read in component order.
package org.geysermc.cumulus.response;

import java.util.Iterator;
import java.util.List;

public final class CustomFormResponse {
    private final Iterator<Object> values;

    /**
     * @param values one value per input, toggle, dropdown and slider, in form order (labels have none)
     */
    public CustomFormResponse(List<Object> values) {
        this.values = values.iterator();
    }

    /** The text of the next component, which must be an input. */
    public String asInput() {
        return (String) next();
    }

    public boolean asToggle() {
        return (Boolean) next();
    }

    /** The chosen option index of the next component, which must be a dropdown. */
    public int asDropdown() {
        return ((Number) next()).intValue();
    }

    public float asSlider() {
        return ((Number) next()).floatValue();
    }

    private Object next() {
        if (!values.hasNext())
            throw new IllegalStateException("No component left in the response");
        return values.next();
    }
}
