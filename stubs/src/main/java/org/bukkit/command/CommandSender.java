// Stand-in for the Bukkit API's CommandSender: a player or the console, who types commands and reads replies.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    void sendMessage(String... messages);

    /** Whether the sender holds the permission node. */
    boolean hasPermission(String permission);
}
