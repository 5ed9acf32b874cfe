/*
 * Holds the config-backed scoreboard settings of a mode: an on/off switch, header frames and
 * lines. Defaults for the lists are read from the template each time an instance is constructed.
 */
package com.norsavo.phoenixduels.managers.modes;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ArenaScoreboard {

    @ConfigField
    private boolean enabled = true;

    @ConfigField
    private List<String> headerFrames = Duels.getTemplate().getScoreboardHeaderFrames();

    @ConfigField
    private List<String> lines = Duels.getTemplate().getScoreboardLines();

}
