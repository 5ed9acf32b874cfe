/*
 * Drives item-betting sessions for a challenge. startBet checks the profile's betting flags and
 * runs a chain of validations, then opens a betting session for the chosen arena and shows the
 * items-betting menu to each betting participant. cancelBet and finishBet hand an existing session
 * back to BettingHandler; cancelBet also closes the members' open inventories and can announce who
 * cancelled. Every method catches IllegalArgumentException and sends its message to the profile in
 * red, but only startBet also aborts the match start and reports the failure through its result.
 */
package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.menus.ItemsBettingMenuConfiguration;
import com.norsavo.phoenixduels.facades.validators.AlreadyInMatchValidation;
import com.norsavo.phoenixduels.facades.validators.CooldownValidation;
import com.norsavo.phoenixduels.facades.validators.DisabledWorldsValidation;
import com.norsavo.phoenixduels.facades.validators.MoneyBettingValidation;
import com.norsavo.phoenixduels.facades.validators.PlayersStateValidation;
import com.norsavo.phoenixduels.facades.validators.SelectedModeValidation;
import com.norsavo.phoenixduels.facades.validators.ValidationContext;
import com.norsavo.phoenixduels.handler.BettingHandler;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.duels.ItemsBettingMenu;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class BetsFacade {

    /**
     * Returns true once the menus are open, and false when any step throws
     * IllegalArgumentException, in which case the match start is aborted.
     */
    public static boolean startBet(ChallengeMatchProfile profile, PhysicalArena availableArena) {
        try {
            Validate.isTrue(profile.isItemsBettingEnabled(), "Items Betting not enabled");
            // A bet can only start once, so a profile that is betting now or has already finished
            // betting is rejected.
            Validate.isTrue(!profile.isCurrentlyBetting() && !profile.isBettingOver(), "Items already betted");

            // The validations run in the listed order, so the first one that fails decides the
            // message the profile receives.
            ValidationContext.prepare(profile)
                    .validate(AlreadyInMatchValidation.class)
                    .validate(DisabledWorldsValidation.class)
                    .validate(SelectedModeValidation.class)
                    .validate(PlayersStateValidation.class)
                    .validate(MoneyBettingValidation.class)
                    .validate(CooldownValidation.class);

            BettingSession bettingSession = BettingHandler.startSession(profile, availableArena);

            // The menu configuration is looked up by the "items_betting" key and cast; one menu
            // instance, bound to this session, is opened for every betting player.
            ItemsBettingMenu layout = new ItemsBettingMenu((ItemsBettingMenuConfiguration) MenuRegistry.getInstance().getConfiguration("items_betting"), bettingSession);
            for (Participant player : bettingSession.getPlayersBetting()) layout.open(player.bukkit());
            return true;
        } catch (IllegalArgumentException exception) {
            profile.sendMessage("§c" + exception.getMessage());
            MatchFacade.abortStart(profile);
            return false;
        }
    }

    /**
     * The reason player is read only when silenced is false, to put its name into the cancellation
     * message.
     */
    public static void cancelBet(BettingSession bettingSession, boolean silenced, @Deprecated Player reason) {
        ChallengeMatchProfile profile = bettingSession.getMatchProfile();
        try {
            BettingHandler.cancelSession(bettingSession);
            // Closing each online member's inventory takes the betting menu off screen once the
            // session is cancelled.
            profile.getOnlineMembers().forEach(HumanEntity::closeInventory);

            if (!silenced) {
                profile.sendMessage(Translations.t("bet-cancelled", "%player%", reason.getName()));
            }
        } catch (IllegalArgumentException exception) {
            profile.sendMessage("§c" + exception.getMessage());
        }
    }

    public static void finishBet(@NotNull BettingSession bettingSession) {
        ChallengeMatchProfile profile = bettingSession.getMatchProfile();
        try {
            BettingHandler.finishSession(bettingSession);
        } catch (IllegalArgumentException exception) {
            profile.sendMessage("§c" + exception.getMessage());
        }
    }
}
