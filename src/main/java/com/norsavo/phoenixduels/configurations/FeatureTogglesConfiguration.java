/*
 * Boolean switches that each turn a named feature off, bound by @ConfigField to kebab-case keys;
 * all default to false, so nothing is disabled unless the configuration sets it.
 */
package com.norsavo.phoenixduels.configurations;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@NoArgsConstructor
@Setter
@AllArgsConstructor
public class FeatureTogglesConfiguration extends ConfigurationFile {
    @ConfigField(path = "disable-leather-armor-coloring")
    private boolean disableLeatherArmorColoring = false;
    @ConfigField(path = "disable-invitations-in-match")
    private boolean disableInvitationsInMatch = false;
    @ConfigField(path = "disable-vanilla-stat-tracking")
    private boolean disableVanillaStatTracking = false;
    @ConfigField(path = "disable-player-freeze")
    private boolean disablePlayerFreeze = false;
    @ConfigField(path = "disable-arena-knockback")
    private boolean disableArenaKnockback = false;

    /**
     * Passes the five flags by position to Lombok's all-args constructor, whose parameters follow
     * field declaration order; a new flag must be added here too, and because every parameter is
     * boolean, a mismatched order still compiles but swaps toggles.
     */
    @Override
    public Configuration clone() {
        return new FeatureTogglesConfiguration(
                disableLeatherArmorColoring,
                disableInvitationsInMatch,
                disableVanillaStatTracking,
                disablePlayerFreeze,
                disableArenaKnockback
        );
    }

}
