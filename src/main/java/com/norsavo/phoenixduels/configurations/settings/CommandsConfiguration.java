/*
 * Holds the per-command settings: whether a permission is required, an enabled flag and an
 * alternative label for each command, each bound to a config path through @ConfigField. The
 * ping-range entries depend on the edition: on the premium edition they default to true and
 * "pingrange", and otherwise to null. The boolean getter for ping range treats a null flag as
 * enabled.
 */
package com.norsavo.phoenixduels.configurations.settings;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.limbo.Edition;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class CommandsConfiguration {

    /**
     * Global flag, defaulting to false, separate from the per-command enabled flags below.
     */
    @ConfigField(path = "require-permission")
    private boolean requiredPermission = false;

    @ConfigField(path = "duel.enabled")
    private boolean duelEnabled = true;
    @ConfigField(path = "queue.enabled")
    private boolean queueEnabled = true;
    @ConfigField(path = "duelsettings.enabled")
    private boolean duelSettingsEnabled = true;
    /**
     * legacyPaths gives an older key for this value alongside the current path.
     */
    @ConfigField(path = "lostitems.enabled", legacyPaths = "duellostitems.enabled")
    private boolean lostItemsEnabled = true;
    @ConfigField(path = "toggleduelrequest.enabled", legacyPaths = "duelrequesttoggle.enabled")
    private boolean toggleDuelRequestEnabled = true;
    @ConfigField(path = "togglepartyrequest.enabled")
    private boolean togglePartyRequestEnabled = true;
    /**
     * A wrapper Boolean so that it can be null; on non-premium editions it stays null unless the
     * config sets it, and isPingRangeEnabled still reads that as enabled.
     */
    @ConfigField(path = "pingrange.enabled")
    private Boolean pingRangeEnabled = Duels.getEdition() == Edition.PREMIUM ? true : null;
    @ConfigField(path = "kiteditor.enabled")
    private boolean kitEditorEnabled = true;
    @ConfigField(path = "stats.enabled")
    private boolean statsEnabled = true;
    @ConfigField(path = "spectate.enabled")
    private boolean spectateEnabled = true;
    @ConfigField(path = "party.enabled")
    private boolean partyEnabled = true;
    @ConfigField(path = "killeffects.enabled")
    private boolean killEffectsEnabled = true;
    @ConfigField(path = "matchhistory.enabled")
    private boolean matchHistoryEnabled = true;
    @ConfigField(path = "duelmatches.enabled")
    private boolean duelMatchesEnabled = true;
    @ConfigField(path = "trims.enabled")
    private boolean trimsEnabled = true;

    /**
     * Each alternative is a label paired with the command of the same path prefix; several
     * defaults differ from their key, for example lostitems uses "duellostitems" and killeffects
     * uses "duelkilleffects".
     */
    @ConfigField(path = "duel.alternative")
    private String duelAlternative = "duel";
    @ConfigField(path = "queue.alternative")
    private String queueAlternative = "queue";
    @ConfigField(path = "duelsettings.alternative")
    private String duelSettingsAlternative = "duelsettings";
    @ConfigField(path = "lostitems.alternative")
    private String lostItemsAlternative = "duellostitems";
    @ConfigField(path = "toggleduelrequest.alternative")
    private String toggleDuelRequestAlternative = "toggleduelrequest";
    @ConfigField(path = "togglepartyrequest.alternative")
    private String togglePartyRequestAlternative = "togglepartyrequest";
    /**
     * Left null here and assigned only in the instance initializer below, and only on the premium
     * edition.
     */
    @ConfigField(path = "pingrange.alternative")
    private String pingRangeAlternative;
    @ConfigField(path = "kiteditor.alternative")
    private String kitEditorAlternative = "kiteditor";
    @ConfigField(path = "spectate.alternative")
    private String spectateAlternative = "spectate";
    @ConfigField(path = "party.alternative")
    private String partyAlternative = "party";
    @ConfigField(path = "stats.alternative")
    private String statsAlternative = "stats";
    @ConfigField(path = "leave.alternative")
    private String leaveAlternative = "leave";
    @ConfigField(path = "killeffects.alternative")
    private String killEffectsAlternative = "duelkilleffects";
    @ConfigField(path = "matchhistory.alternative")
    private String matchHistoryAlternative = "duelhistory";
    @ConfigField(path = "duelmatches.alternative")
    private String duelMatchesAlternative = "duelmatches";
    @ConfigField(path = "trims.alternative")
    private String trimsAlternative = "dueltrims";

    {
        // Instance initializers run in textual order after the field initializers above, so this
        // sets the label after the field has started as null.
        if (Duels.getEdition() == Edition.PREMIUM) {
            pingRangeAlternative = "pingrange";
        }
    }

    /**
     * Only an explicit false disables ping range: null gives true and TRUE gives true, so a
     * non-premium instance left at its null default reports enabled.
     */
    public boolean isPingRangeEnabled() {
        return !Boolean.FALSE.equals(pingRangeEnabled);
    }

}
