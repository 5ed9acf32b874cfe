/*
 * Holds the item stakes that players place on a challenge match, records which members have
 * accepted betting, and hands the stakes back. Bets enter and leave through addBetting and
 * removeBetting, which check that the profile is not marked as queued and the session is not over.
 * release() sets the over flag under the same checks, and cancel() runs release before returnBets.
 * returnBets drains the list under its lock, groups the items by owner, and delivers them on the
 * owner's scheduler thread. Anything that cannot be given is passed to LostItemsHandler. Most
 * reads and writes synchronize on the collection they touch.
 */
package com.norsavo.phoenixduels.handler.betting;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BettingSession {

    @Getter private ChallengeMatchProfile matchProfile;
    /**
     * Filled once at construction from the profile's members at that moment, so members added to
     * the profile later do not appear here.
     */
    @Getter private Set<Participant> playersBetting = new HashSet<>();
    @Getter @Setter private boolean over;
    private final List<PlayerBet> bettings = new ArrayList<>();
    /**
     * UUIDs of participants who accepted betting; every method that reads or changes it locks on
     * the set itself.
     */
    @Getter private final Set<UUID> acceptingBetting = new HashSet<>();
    @Getter @Setter private PhysicalArena reservedArena;

    public BettingSession(@NonNull ChallengeMatchProfile matchProfile) {
        this.matchProfile = matchProfile;
        this.playersBetting.addAll(matchProfile.getMembers().values());
    }

    @Deprecated
    public boolean isAcceptingBettings(UUID uniqueId) {
        synchronized (acceptingBetting) {
            return acceptingBetting.contains(uniqueId);
        }
    }

    @Deprecated
    public boolean isAcceptingBettings(Participant participant) {
        return isAcceptingBettings(participant.getUniqueId());
    }

    /**
     * Returns true only when every participant in the team's map is in the accepted set, so a team
     * with no participants yields true.
     */
    @Deprecated
    public boolean areAllAcceptingBetting(GameTeam team) {
        synchronized (acceptingBetting) {
            for(Participant participant : matchProfile.getTeam(team).getParticipants().values()) {
                if(!acceptingBetting.contains(participant.getUniqueId()))
                    return false;
            }
        }
        return true;
    }

    @Deprecated
    public boolean areAllAcceptingBetting() {
        // Every current member must have accepted; stray UUIDs in the set are ignored.
        synchronized (acceptingBetting) {
            for(Participant participant : matchProfile.getMembers().values()) {
                if(!acceptingBetting.contains(participant.getUniqueId()))
                    return false;
            }
        }
        return true;
    }

    /**
     * Refused through Validate.isTrue while the profile is marked as queued; a true state adds the
     * UUID and a false state removes it, and repeating either is harmless because the set ignores
     * duplicates.
     */
    @Deprecated
    public void setAcceptingBettings(UUID uniqueId, boolean state) {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");

        synchronized (acceptingBetting) {
            if (state)
                acceptingBetting.add(uniqueId);
            else
                acceptingBetting.remove(uniqueId);
        }
    }

    @Deprecated
    public void setAcceptingBettings(GameTeam team, boolean state) {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");

        // Each per-UUID call re-enters this same lock and repeats the queued check, so the whole
        // team is updated while no other accept change can interleave.
        synchronized (acceptingBetting) {
            for(UUID uuid : matchProfile.getTeam(team).getParticipants().keySet())
                setAcceptingBettings(uuid, state);
        }
    }

    /**
     * Returns the backing list itself rather than a copy, so changes made through it alter the
     * session's bets.
     */
    @Deprecated
    public List<PlayerBet> getBettings() {
        synchronized (bettings) {
            return bettings;
        }
    }

    @Deprecated
    public List<PlayerBet> getBettings(GameTeam team) {
        // Team membership is read once before locking; bets whose owner UUID is in that key set
        // are copied into a new list in the order they were placed.
        Set<UUID> teamUniqueIds = matchProfile.getTeam(team).getParticipants().keySet();
        List<PlayerBet> output = new ArrayList<>();

        synchronized (bettings) {
            for(PlayerBet bet : bettings) {
                if (teamUniqueIds.contains(bet.getPlayerUniqueId()))
                    output.add(bet);
            }
        }

        return output;
    }

    /**
     * A player with several bets gets all of them, in placement order; an unknown UUID gives an
     * empty list.
     */
    public List<PlayerBet> getBettings(UUID uniqueId) {
        return bettings.stream().filter(b -> b.getPlayerUniqueId().equals(uniqueId)).collect(Collectors.toList());
    }

    @Deprecated
    public long countBettings(UUID uniqueId) {
        return bettings.stream().filter(b -> b.getPlayerUniqueId().equals(uniqueId)).count();
    }

    public boolean addBetting(PlayerBet item) {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");
        Validate.isTrue(!over, "Betting already ended");

        synchronized (bettings) {
            return bettings.add(item);
        }
    }

    public boolean removeBetting(PlayerBet item) {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");
        Validate.isTrue(!over, "Betting already ended");

        synchronized (bettings) {
            return bettings.remove(item);
        }
    }

    /**
     * Only one call can pass the "already ended" check, and cancel() relies on these same checks
     * before it returns stakes.
     */
    public void release() {
        Validate.isTrue(!matchProfile.isMarkedAsQueued(), "Profile marked as queued");
        Validate.isTrue(!over, "Betting already ended");

        over = true;
    }

    public void returnBets() {
        // LinkedHashMap keeps owners in the order of their first bet; for example, bets A1, B1, A2
        // group as A → [A1, A2] then B → [B1].
        Map<UUID, List<ItemStack>> owed = new LinkedHashMap<>();

        synchronized (bettings) {
            for (PlayerBet bet : bettings)
                owed.computeIfAbsent(bet.getPlayerUniqueId(), id -> new ArrayList<>()).add(bet.getItemStack());

            // Clearing inside the same lock as the copy means a later returnBets finds nothing and
            // cannot hand the stakes out twice.
            bettings.clear();
        }

        for (Map.Entry<UUID, List<ItemStack>> entry : owed.entrySet()) {
            UUID owner = entry.getKey();
            ItemStack[] items = entry.getValue().toArray(new ItemStack[0]);
            Player bukkit = Bukkit.getPlayer(owner);

            // Bukkit.getPlayer gives null for an offline owner, so that owner's whole stake is
            // stored as lost items.
            if (bukkit == null) {
                LostItemsHandler.addLostItem(owner, items);
                continue;
            }

            Runnable give = () -> giveBack(bukkit, owner, items);

            // If the current thread already owns the player, the items are given at once;
            // otherwise runSync schedules the hand-back, with a fallback that stores the items as
            // lost.
            if (Duels.getScheduler().isOwnedByCurrentThread(bukkit))
                give.run();
            else
                Duels.getScheduler().runSync(bukkit, give, () -> LostItemsHandler.addLostItem(owner, items));
        }
    }

    /**
     * Adds each item only while a free slot exists; addItem returns the leftovers that did not
     * fit, and those go to the lost list. saveData runs only if at least one item was placed, so 3
     * items with none fitting leave lost at size 3 and skip the save.
     */
    private static void giveBack(Player bukkit, UUID owner, ItemStack[] items) {
        List<ItemStack> lost = new ArrayList<>();

        for (ItemStack item : items) {
            if (InventoryUtil.hasAvailableSlot(bukkit))
                lost.addAll(bukkit.getInventory().addItem(item).values());
            else
                lost.add(item);
        }

        if (lost.size() < items.length)
            bukkit.saveData();

        if (!lost.isEmpty())
            LostItemsHandler.addLostItem(owner, lost.toArray(new ItemStack[0]));
    }

    public void cancel() {
        release();
        returnBets();
    }

}
