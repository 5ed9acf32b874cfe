/*
 * Holds settings for custom arena-mode commands, off by default, with a single sample broadcast
 * command.
 */
package com.norsavo.phoenixduels.managers.modes.winning;

import com.google.common.collect.Lists;

import java.util.List;

public class ArenaModeCommands {
    private boolean enabled = false;
    private boolean queueMatchesOnly = false;
    private List<String> commands = Lists.newArrayList(
            "broadcast This is a custom command.");
}
