// Stand-in for FastBoard (adventure flavour), the sidebar library the plug-in bundles: keeps each player's sidebar title and lines for the stand-in server's console instead of sending packets.
package com.norsavo.phoenixduels.lib.fastboard.adventure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class FastBoard {
    private static final Map<UUID, FastBoard> SHOWN = new ConcurrentHashMap<>();

    private final Player player;
    private volatile Component title = Component.empty();
    private volatile List<Component> lines = Collections.emptyList();
    private volatile boolean deleted;

    /**
     * Shows a new, empty sidebar to the player, replacing the one shown before.
     */
    public FastBoard(Player player) {
        this.player = player;
        SHOWN.put(player.getUniqueId(), this);
    }

    /**
     * The sidebar the player sees, or null when none is shown.
     */
    public static FastBoard getShown(UUID playerId) {
        return SHOWN.get(playerId);
    }

    public Player getPlayer() {
        return player;
    }

    public Component getTitle() {
        return title;
    }

    public List<Component> getLines() {
        return lines;
    }

    public void updateTitle(Component title) {
        checkNotDeleted();
        this.title = title;
    }

    public void updateLines(Collection<Component> lines) {
        checkNotDeleted();
        this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Removes the sidebar from the player; the board can't be updated afterwards.
     */
    public void delete() {
        deleted = true;
        SHOWN.remove(player.getUniqueId(), this);
    }

    private void checkNotDeleted() {
        if (deleted)
            throw new IllegalStateException("This FastBoard is deleted");
    }
}
