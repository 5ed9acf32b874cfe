// Part of the stand-in server: a world of blocks, known by its name. Every block is air until
// something sets it.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<List<Integer>, StandInBlockData> blocks = new ConcurrentHashMap<>();
    private final List<org.bukkit.inventory.ItemStack> dropped = new java.util.concurrent.CopyOnWriteArrayList<>();

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (StandInPlayer player : server.getOnlineStandInPlayers()) {
            if (player.getWorld() == this) players.add(player);
        }
        return players;
    }

    StandInBlockData dataAt(int x, int y, int z) {
        StandInBlockData data = blocks.get(List.of(x, y, z));
        return data != null ? data : new StandInBlockData(Material.AIR, null);
    }

    void setDataAt(int x, int y, int z, BlockData data) {
        if (data.getMaterial() == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), ((StandInBlockData) data).clone());
    }

    /**
     * The stand-in world holds no entities besides players.
     */
    @Override
    public <T extends org.bukkit.entity.Entity> T spawn(org.bukkit.Location location, Class<T> clazz) {
        throw new UnsupportedOperationException("The stand-in world spawns no " + clazz.getSimpleName());
    }

    /**
     * Dropped items are kept as stacks on the ground (not entities), so this returns null.
     */
    @Override
    public org.bukkit.entity.Item dropItemNaturally(org.bukkit.Location location, org.bukkit.inventory.ItemStack item) {
        dropped.add(item.clone());
        server.print("[" + name + "] dropped " + item.getAmount() + " " + item.getType() + " at "
                + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
        return null;
    }

    public List<org.bukkit.inventory.ItemStack> getDroppedItems() {
        return new ArrayList<>(dropped);
    }
}
