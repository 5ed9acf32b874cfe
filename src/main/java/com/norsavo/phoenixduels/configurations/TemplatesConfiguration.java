/*
 * Scoreboard text templates: a list of header frames and a list of body lines, each bound by
 * @ConfigField to a scoreboard path, with two alternate keys given as legacyPaths. The strings use
 * ampersand color codes and percent-delimited placeholders. The defaults are built into new
 * mutable lists each time an instance is created.
 */
package com.norsavo.phoenixduels.configurations;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TemplatesConfiguration extends ConfigurationFile {
    /**
     * Each entry is one frame: the early frames move a &d (light purple) highlight across the bold
     * &5 (dark purple) title one or two letters at a time. The plain title then repeats, with two
     * short &d flashes, so the steady title fills most of the cycle.
     */
    @ConfigField(path = "scoreboard.header-frames", legacyPaths = {"default-scoreboard.header-frames", "default-scoreboard-header-frames"})
    private List<String> scoreboardHeaderFrames = Lists.newArrayList(
            "&5&lPHOENIX DUELS",
            "&d&lP&5&lHOENIX DUELS",
            "&d&lPH&5&lOENIX DUELS",
            "&5&lP&d&lHO&5&lENIX DUELS",
            "&5&lPH&d&lOE&5&lNIX DUELS",
            "&5&lPHO&d&lEN&5&lIX DUELS",
            "&5&lPHOE&d&lNI&5&lX DUELS",
            "&5&lPHOEN&d&lIX&5&l DUELS",
            "&5&lPHOENI&d&lX D&5&lUELS",
            "&5&lPHOENIX &d&lDU&5&lELS",
            "&5&lPHOENIX D&d&lUE&5&lLS",
            "&5&lPHOENIX DU&d&lEL&5&lS",
            "&5&lPHOENIX DUE&d&lLS",
            "&5&lPHOENIX DUEL&d&lS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&d&lPHOENIX DUELS",
            "&d&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&d&lPHOENIX DUELS",
            "&d&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS",
            "&5&lPHOENIX DUELS"
    );
    /**
     * Empty strings serve as blank spacer lines, and %time_left%, %opponents%, %mode% and %map%
     * are placeholders. The labels pass through Ui.smallCaps once, when the field initializer
     * runs.
     */
    @ConfigField(path = "scoreboard.lines", legacyPaths = {"default-scoreboard.lines", "default-scoreboard-lines"})
    private List<String> scoreboardLines = Lists.newArrayList(
            "",
            "&7⌚ " + Ui.smallCaps("&fTime Left") + ": &7%time_left%",
            "",
            "&f%opponents%",
            "",
            "&a🪓 " + Ui.smallCaps("&fMode") + ": &a%mode%",
            "&2🕹 " + Ui.smallCaps("&fMap") + ": &2%map%",
            "",
            "    &dwww.duels-vendor.example  "
    );

    @Override
    public Configuration clone() {
        return new TemplatesConfiguration();
    }

}
