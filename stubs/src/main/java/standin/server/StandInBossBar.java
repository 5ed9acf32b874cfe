// Part of the stand-in server: a boss bar; each player added to it is shown its title.
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Sends each added player the title, on adding and on each change; unlike Bukkit, this stub drops
 * the color and style and never shows progress.
 */
public class StandInBossBar implements BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;

    public StandInBossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
    }

    private void show(Player player) {
        if (player instanceof StandInPlayer) ((StandInPlayer) player).receive("boss bar", title);
    }

    @Override
    public void setTitle(String title) {
        boolean changed = !title.equals(this.title);
        this.title = title;
        if (changed) players.forEach(this::show);
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    @Override
    public void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        show(player);
    }

    @Override
    public void removePlayer(Player player) {
        players.remove(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }
}
