// Stand-in for the Bukkit API's ScoreboardManager: the server's main board and new boards.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();

    Scoreboard getNewScoreboard();
}
