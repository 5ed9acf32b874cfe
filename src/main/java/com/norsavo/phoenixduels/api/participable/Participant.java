package com.norsavo.phoenixduels.api.participable;

import com.norsavo.phoenixduels.api.Invitation;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.Objects;
import java.util.UUID;

import lombok.Generated;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class Participant {
    private final UUID uniqueId;
    private final String name;
    private boolean accepted;
    @Deprecated
    private Task expirationTask;
    @Deprecated
    private Runnable whenAccepted;
    private Invitation invitation;

    public Participant(UUID uniqueId, boolean accepted) {
        this.uniqueId = uniqueId;
        OfflinePlayer player = Bukkit.getOfflinePlayer(uniqueId);
        this.name = player == null ? "Unknown" : player.getName();
        this.accepted = accepted;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(this.uniqueId) != null;
    }

    public World getWorld() {
        Player player = Bukkit.getPlayer(this.uniqueId);
        return player == null ? null : player.getWorld();
    }

    public @NotNull Player bukkit() {
        return Objects.requireNonNull(Bukkit.getPlayer(this.uniqueId), "Player not online");
    }

    public void cancelInvitation() {
        if (this.invitation != null) {
            this.invitation.cancel();
            this.invitation = null;
        }
    }

    @Override
    public int hashCode() {
        return this.uniqueId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            Participant other = (Participant)obj;
            return Objects.equals(this.uniqueId, other.uniqueId);
        } else {
            return false;
        }
    }

    public Unsafe unsafe() {
        return new Unsafe();
    }

    @Deprecated
    @Generated
    public void setExpirationTask(Task expirationTask) {
        this.expirationTask = expirationTask;
    }

    @Generated
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @Generated
    public String getName() {
        return this.name;
    }

    @Generated
    public boolean isAccepted() {
        return this.accepted;
    }

    @Deprecated
    @Generated
    public Task getExpirationTask() {
        return this.expirationTask;
    }

    @Deprecated
    @Generated
    public Runnable getWhenAccepted() {
        return this.whenAccepted;
    }

    @Generated
    public Invitation getInvitation() {
        return this.invitation;
    }

    @Deprecated
    @Generated
    public void setWhenAccepted(Runnable whenAccepted) {
        this.whenAccepted = whenAccepted;
    }

    @Generated
    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    @Override
    @Generated
    public String toString() {
        return "Participant(uniqueId=" + this.getUniqueId() + ", name=" + this.getName() + ", accepted=" + this.isAccepted() + ", expirationTask=" + this.getExpirationTask() + ", whenAccepted=" + this.getWhenAccepted() + ", invitation=" + this.getInvitation() + ")";
    }

    public class Unsafe {
        public void setAccepted(boolean state) {
            Participant.this.accepted = state;
        }

        public Unsafe() {
        }
    }
}
