/*
 * Every lifecycle hook is empty, so creating, ticking, destroying or disposing this handler has no
 * effect on the match.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;

/**
 * Handles quest integration during a match.
 */
public class MatchQuestHandler extends MatchComponentHandler {

    public MatchQuestHandler(ArenaMatch match) {
        super(match);
    }

    @Override
    protected void onCreate() {

    }

    @Override
    protected void onTick() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onDispose() {

    }

}
