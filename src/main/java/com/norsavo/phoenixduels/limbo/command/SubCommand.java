/*
 * Deprecated contract for a handler receiving sender, command, label and arguments.
 */
package com.norsavo.phoenixduels.limbo.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@Deprecated
public interface SubCommand
{
    boolean execute(CommandSender sender, Command command, String label, String[] args);
}
