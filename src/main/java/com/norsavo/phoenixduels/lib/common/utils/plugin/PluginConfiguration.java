package com.norsavo.phoenixduels.lib.common.utils.plugin;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;

/**
 * Base of the plug-in's main settings object, the one bound to config.yml.
 */
public abstract class PluginConfiguration extends Configuration {
}
