package com.norsavo.phoenixduels.lib.common.services.services.hologram;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeTextDisplayEntity;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Floating text shown to chosen players through a fake text display entity (see
 * {@link com.norsavo.phoenixduels.lib.common.nms.interfaces.NMSFactory#createFakeTextDisplay}); the
 * server keeps no real entity. Moving it puts a new fake entity at the new place for the same
 * viewers.
 */
@Getter
public class Hologram {
    private final ServerPlugin plugin;
    private final Set<Player> viewers = new LinkedHashSet<>();
    @Setter private Color backgroundColor;
    @Setter private FakeDisplayEntity.Billboard billboard = FakeDisplayEntity.Billboard.FIXED;
    @Setter private float scale = 1f;
    private List<String> lines = Collections.emptyList();
    private Location location;
    private FakeTextDisplayEntity entity;

    public Hologram(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Puts the hologram at the location; with visibleToAll, every online player sees it at once,
     * otherwise only those later given to {@link #show}.
     */
    public void spawn(Location location, boolean visibleToAll) {
        despawn();
        this.location = location.clone();
        this.entity = Utilities.getNMSFactory().createFakeTextDisplay(plugin, this.location);
        entity.setText(lines, backgroundColor, billboard, scale);
        if (visibleToAll)
            viewers.addAll(Bukkit.getOnlinePlayers());
        entity.setAudience(new ArrayList<>(viewers));
    }

    public void setLines(String... lines) {
        this.lines = Collections.unmodifiableList(Arrays.asList(lines));
        if (entity != null)
            entity.setText(this.lines, backgroundColor, billboard, scale);
    }

    public void show(Player viewer) {
        viewers.add(viewer);
        if (entity != null)
            entity.setAudience(new ArrayList<>(viewers));
    }

    public void hide(Player viewer) {
        viewers.remove(viewer);
        if (entity != null)
            entity.setAudience(new ArrayList<>(viewers));
    }

    /**
     * Moves a spawned hologram, keeping its viewers; does nothing before {@link #spawn}.
     */
    public void teleport(Location location) {
        if (entity == null)
            return;
        entity.setAudience(Collections.emptyList());
        this.location = location.clone();
        this.entity = Utilities.getNMSFactory().createFakeTextDisplay(plugin, this.location);
        entity.setText(lines, backgroundColor, billboard, scale);
        entity.setAudience(new ArrayList<>(viewers));
    }

    public boolean isSpawned() {
        return entity != null;
    }

    /**
     * Hides the hologram from everyone; it can be spawned again.
     */
    public void despawn() {
        if (entity == null)
            return;
        entity.setAudience(Collections.emptyList());
        entity = null;
    }
}
