/*
 * Tracks one held player's return as an atomic state machine, so a scheduled restore, an expiry
 * and a release racing on different threads can each win at most once. beginRestore moves WAITING
 * to RESTORING and numbers the attempt. abortRestore and completeRestore act only for the current
 * attempt number. RECONNECTED and LEFT are final.
 */
package com.norsavo.phoenixduels.managers.matchs.match.reconnect;

import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Getter;

@Getter
public class ReconnectHold {

    private final MatchTeamPlayer player;
    private final ReconnectSnapshot snapshot;
    private final long deadlineMillis;
    private final AtomicReference<State> state;
    private final AtomicInteger attempt;

    public ReconnectHold(MatchTeamPlayer player, ReconnectSnapshot snapshot, long deadlineMillis) {
        this.player = player;
        this.snapshot = snapshot;
        this.deadlineMillis = deadlineMillis;
        this.state = new AtomicReference<>(State.WAITING);
        this.attempt = new AtomicInteger();
    }

    public State getCurrentState() {
        return this.state.get();
    }

    public int beginRestore() {
        if (!this.state.compareAndSet(State.WAITING, State.RESTORING)) {
            return -1;
        }
        // Attempt numbers start at 1, so -1 can signal a refused start.
        return this.attempt.incrementAndGet();
    }

    public boolean abortRestore(int attempt) {
        // A stale attempt number fails, so a late task from an earlier attempt cannot reopen or
        // finish the hold.
        return this.attempt.get() == attempt && this.state.compareAndSet(State.RESTORING, State.WAITING);
    }

    public boolean completeRestore(int attempt) {
        return this.attempt.get() == attempt && this.state.compareAndSet(State.RESTORING, State.RECONNECTED);
    }

    public boolean markLeftIfWaiting() {
        return this.state.compareAndSet(State.WAITING, State.LEFT);
    }

    public boolean markLeft() {
        State current;
        // Retries when the state changes between the read and the swap; a state of RECONNECTED or
        // LEFT stops the loop without change.
        do {
            current = this.state.get();
            if (current == State.RECONNECTED || current == State.LEFT) {
                return false;
            }
        } while (!this.state.compareAndSet(current, State.LEFT));
        return true;
    }

    public long getSecondsLeft(long nowMillis) {
        // Rounds up: 1001 ms left gives 2 seconds, exactly 1000 ms gives 1, and a passed deadline
        // gives 0.
        return Math.max(0L, (this.deadlineMillis - nowMillis + 999L) / 1000L);
    }

    public enum State {
        WAITING,
        RESTORING,
        RECONNECTED,
        LEFT
    }
}
