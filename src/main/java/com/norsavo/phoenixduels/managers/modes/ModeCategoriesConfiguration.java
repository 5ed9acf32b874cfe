/*
 * Configuration holding the list of mode categories.
 */
package com.norsavo.phoenixduels.managers.modes;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class ModeCategoriesConfiguration extends Configuration {

    @ConfigField
    private final List<ModeCategory> categories = new ArrayList<>();

    @Override
    public ModeCategoriesConfiguration clone() {
        // Returns a fresh instance whose category list is empty; the current categories are not
        // copied.
        return new ModeCategoriesConfiguration();
    }
}
