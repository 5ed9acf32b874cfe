package com.norsavo.phoenixduels.lib.common.nms.interfaces.teams;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;

import org.bukkit.ChatColor;

/**
 * A scoreboard team that exists only on the clients it is sent to (through PacketTeams): a name,
 * a prefix and colour shown on its members' name tags, and its entries (player names).
 */
@Getter
public class PacketTeam {

    private final String name;
    private String prefix = "";
    private ChatColor color = ChatColor.RESET;
    /**
     * Keeps insertion order and ignores duplicate names.
     */
    private final Set<String> entries = new LinkedHashSet<>();

    public PacketTeam(String name) {
        this.name = name;
    }

    public PacketTeam setPrefix(String prefix) {
        // Null becomes empty, so prefix is never null and sameOptions can call equals on it
        // directly.
        this.prefix = prefix == null ? "" : prefix;
        return this;
    }

    public PacketTeam setColor(ChatColor color) {
        // Null becomes RESET, so color is never null.
        this.color = color == null ? ChatColor.RESET : color;
        return this;
    }

    public PacketTeam addEntry(String entry) {
        entries.add(entry);
        return this;
    }

    public PacketTeam removeEntry(String entry) {
        entries.remove(entry);
        return this;
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    /**
     * The entries, read-only.
     */
    public Set<String> getEntries() {
        return Collections.unmodifiableSet(entries);
    }

    /**
     * A copy with the same name, options and entries.
     */
    public PacketTeam copy() {
        PacketTeam copy = new PacketTeam(name).setPrefix(prefix).setColor(color);
        // The copy gets its own set, so entries added or removed later on either team do not
        // affect the other.
        copy.entries.addAll(entries);
        return copy;
    }

    /**
     * Whether the other team shows the same prefix and colour; entries are not compared.
     */
    public boolean sameOptions(PacketTeam other) {
        // A null team never matches. Enum constants can be compared with ==.
        return other != null && prefix.equals(other.prefix) && color == other.color;
    }

    @Override
    public String toString() {
        return "PacketTeam[name=" + name + ", prefix=" + prefix + ", color=" + Objects.toString(color) + ", entries=" + entries + "]";
    }
}
