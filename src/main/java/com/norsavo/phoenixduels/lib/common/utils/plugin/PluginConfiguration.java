package com.norsavo.phoenixduels.lib.common.utils.plugin;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of the plug-in's main settings object, the one bound to config.yml.
 */
@Getter
@Setter
public abstract class PluginConfiguration extends Configuration {
    /**
     * The licence key ("product-license"), checked by a paid edition at start and on reload.
     */
    @ConfigField
    protected String productLicense;
}
