// Part of the stand-in server: a world of blocks and entities, known by its name. Every block is
// air until something sets it.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<List<Integer>, StandInBlockData> blocks = new ConcurrentHashMap<>();
    private final java.util.Set<List<Integer>> openLids = ConcurrentHashMap.newKeySet();
    private final List<Entity> entities = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Environment environment = Environment.NORMAL;
    private Location spawn;

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.spawn = new Location(this, 0.5, 64, 0.5);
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
     * Spawns an entity of the kind (ArmorStand, ItemDisplay, BlockDisplay, Item, ExperienceOrb,
     * Arrow, FishHook, EnderPearl) into this world.
     */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        // Only the kinds StandInEntities.create makes can spawn, and any other class throws, where
        // Bukkit spawns most entity types.
        StandInEntity entity = StandInEntities.create(clazz, location);
        if (entity == null) throw new IllegalArgumentException("The stand-in world spawns no " + clazz.getSimpleName());
        addEntity(entity);
        return clazz.cast(entity);
    }

    /**
     * Drops the item as an item entity at the location.
     */
    @Override
    public org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item) {
        // The item lands exactly at the location, without the random offset Bukkit adds to a
        // natural drop.
        StandInEntities.Item dropped = spawn(location, StandInEntities.Item.class);
        dropped.setItemStack(item);
        server.print("[" + name + "] dropped " + item.getAmount() + " " + item.getType() + " at "
                + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
        return dropped;
    }

    void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The players in this world, then the other entities. */
    @Override
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(getPlayers());
        all.addAll(entities);
        return all;
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return () -> {
            List<Entity> inside = new ArrayList<>();
            for (Entity entity : getEntities()) {
                Location at = entity.getLocation();
                if (at.getBlockX() >> 4 == x && at.getBlockZ() >> 4 == z) inside.add(entity);
            }
            return inside.toArray(new Entity[0]);
        };
    }

    /** The stand-in world has every chunk loaded. */
    @Override
    public boolean isChunkLoaded(int x, int z) {
        return true;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Location getSpawnLocation() {
        return spawn.clone();
    }

    @Override
    public java.util.Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity entity : getEntities()) {
            Location at = entity.getLocation();
            // Tests only the entity's location point against the half-sizes, where Bukkit tests
            // its bounding box.
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) near.add(entity);
        }
        return near;
    }

    void setLidOpen(int x, int y, int z, boolean open) {
        if (open) openLids.add(List.of(x, y, z));
        else openLids.remove(List.of(x, y, z));
    }
}
