/*
 * Base for one match phase. It holds the match and the state the match left, records when the
 * phase started and counts its ticks. Callers go through baseStart and baseTick so startMillis and
 * deltaTicking are kept up to date; calling start or tick directly bypasses both. Lombok generates
 * getters for the fields, and getMatch satisfies MatchPhaseHelper.
 */
package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.match.MatchPhase;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchPhaseHelper;

import lombok.Getter;

@Getter
public abstract class AbstractMatchPhase implements MatchPhase, MatchPhaseHelper {

    protected final ArenaMatch match;
    protected final MatchState oldState;
    /**
     * Incremented after tick returns, so inside tick it equals the number of earlier ticks: 0 on
     * the first.
     */
    public int deltaTicking;

    /**
     * Set only by baseStart.
     */
    private long startMillis;

    public AbstractMatchPhase(ArenaMatch match, MatchState oldState) {
        this.match = match;
        this.oldState = oldState;
    }

    /**
     * Redeclared abstract so each phase reports its own state instead of MatchPhaseHelper's
     * default, which reads the match's current state.
     */
    @Override
    public abstract MatchState getState();

    public void baseStart() {
        startMillis = System.currentTimeMillis();
        start();
    }

    public abstract void start();

    public void baseTick() {
        tick();
        deltaTicking++;
    }

    public abstract void tick();

    public abstract void stop();

    public PhoenixDuels getPlugin() {
        return match.getPlugin();
    }

    public void changeState(MatchState state) {
        match.changeState(state);
    }
}
