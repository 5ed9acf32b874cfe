// Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name = getClass().getSimpleName();

    @Override
    public String getName() {
        return name;
    }
}
