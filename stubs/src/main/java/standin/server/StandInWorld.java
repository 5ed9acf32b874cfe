// Part of the stand-in server: a world, known by its name.
package standin.server;

import org.bukkit.World;

public class StandInWorld implements World {
    private final String name;

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
