/*
 * Scoreboard calls are skipped on Folia servers. restoreScoreboard puts back a saved scoreboard
 * only where that is supported.
 */
package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.sdk.platforms.server.internal.ServerUtilities;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

public final class ScoreboardSupport
{

    private ScoreboardSupport()
    {
    }

    public static boolean isSupported()
    {
        return !ServerUtilities.isFoliaServer();
    }

    public static void restoreScoreboard(Player player, Scoreboard previousScoreboard)
    {
        // Does nothing on Folia or when no previous scoreboard was saved, so callers may pass
        // null.
        if (!isSupported() || previousScoreboard == null)
            return;

        player.setScoreboard(previousScoreboard);
    }
}
