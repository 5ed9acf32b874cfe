/*
 * Marker type for the duels plugin that adds nothing beyond Plugin.
 */
package com.norsavo.phoenixduels.api;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

public interface DuelsPlugin extends Plugin {
}
