package com.norsavo.phoenixduels.lib.common.nms.interfaces;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeBlockDisplayEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeInteractionEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeItemDisplayEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeItemEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeMannequinEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakePlayerEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeTextDisplayEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.teams.PacketTeams;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.BossBarWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Version-specific server access. Unimplemented defaults throw NotImplementedException or do
 * nothing, so callers must expect either.
 */
public interface NMSFactory {

    default PacketTeams getPacketTeams() {
        // Platforms without packet team support get the unsupported implementation and not null.
        return PacketTeams.unsupported();
    }

    default void test_frog(Entity entity) {}

    void init(ServerPlugin plugin);

    PlayerWrapper wrapPlayer(Player player);

    BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style);

    void forceDeleteFile(File file);

    void injectFakeEntityPacketListener(Player player);

    void uninjectFakeEntityPacketListener(Player player);

    FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location);

    default FakeEntity modifyEntity(Entity entity) {
        throw new NotImplementedException("Still not implemented on this version");
    }
    default FakeEntity modifyEntity(JavaPlugin plugin, Entity entity) {
        throw new NotImplementedException("Not implemented on this version");
    }

    default FakeEntity spawnEntity(JavaPlugin plugin, FakeEntityType type, org.bukkit.Location location) {
        throw new NotImplementedException("Still not implemented on this version");
    }

    void disableBukkitLivingEntityAI(LivingEntity entity);

    void disableBukkitLivingEntitySound(LivingEntity entity);

    void sendTablistPacket(Collection<Player> players, String header, String footer);

    void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void sendActionBarPacket(Collection<Player> players, String message);

    String translateColorCodes(String string);

    void sendBlockBreakAnimationPacket(Collection<Player> players, Block block, int stage);

    void sendBlockUpdatePacket(Collection<Player> players, Location location, Material material, byte data, BlockFace blockFace);

    void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String texture, BlockFace blockFace);

    void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent);

    void setBlockFace(Block block, BlockFace blockFace);

    void setBlockTexture(Block block, String url);

    void setInventoryContents(PlayerInventory inventory, ItemStack[] items);

    BlockFace getBlockFace(Block block);

    ItemStack createTexturedSkullFromUrl(String url);

    ItemStack createTexturedSkullFromUrl(ItemStack skull, String url);

    ItemStack createTexturedSkullFromBase64(String base64);

    ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64);

    BlockSounds getBlockSounds(Block block);

    /**
     * Create a fake armor stand entity on this platform.
     *
     * @param plugin the host plugin
     * @param location the world location
     * @return the created fake armor stand
     */
    default FakeArmorStandEntity createFakeArmorStand(ServerPlugin plugin, Location location) {
        // The cast holds only if the implementation returns an armor stand type for ARMOR_STAND;
        // otherwise it throws ClassCastException.
        return (FakeArmorStandEntity) createFakeEntity(plugin.getOriginal(), FakeEntityType.ARMOR_STAND, location);
    }

    /**
     * Create a SDK fake entity on this platform.
     *
     * @param plugin the host plugin
     * @param fakeEntityType the fake entity type
     * @param location the world location
     * @return the created fake entity
     */
    default FakeEntity createFakeEntity(ServerPlugin plugin, FakeEntityType fakeEntityType, Location location) {
        // The SDK overloads all unwrap to the Bukkit plugin and delegate, so implementations only
        // need the JavaPlugin variant.
        return createFakeEntity(plugin.getOriginal(), fakeEntityType, location);
    }

    /**
     * Create a fake armor stand entity for the given Bukkit host plugin.
     *
     * @param plugin the Bukkit host plugin
     * @param location the world location
     * @return the created fake armor stand
     */
    default FakeArmorStandEntity createFakeArmorStand(JavaPlugin plugin, Location location) {
        return (FakeArmorStandEntity) createFakeEntity(plugin, FakeEntityType.ARMOR_STAND, location);
    }

    /**
     * Create a fake item entity for the given Bukkit host plugin.
     *
     * @param plugin the Bukkit host plugin
     * @param location the world location
     * @return the created fake item entity
     */
    default FakeItemEntity createFakeItem(JavaPlugin plugin, Location location) {
        return (FakeItemEntity) createFakeEntity(plugin, FakeEntityType.DROPPED_ITEM, location);
    }

    /**
     * Create a fake block display entity for the given Bukkit host plugin.
     *
     * @param plugin the Bukkit host plugin
     * @param location the world location
     * @return the created fake block display entity
     */
    default FakeBlockDisplayEntity createFakeBlockDisplay(JavaPlugin plugin, Location location) {
        return (FakeBlockDisplayEntity) createFakeEntity(plugin, FakeEntityType.BLOCK_DISPLAY, location);
    }

    /**
     * Create a fake block display entity for the given SDK host plugin.
     *
     * @param plugin the SDK host plugin
     * @param location the world location
     * @return the created fake block display entity
     */
    default FakeBlockDisplayEntity createFakeBlockDisplay(ServerPlugin plugin, Location location) {
        return createFakeBlockDisplay(plugin.getOriginal(), location);
    }

    /**
     * Create a fake item display entity for the given Bukkit host plugin.
     *
     * @param plugin the Bukkit host plugin
     * @param location the world location
     * @return the created fake item display entity
     */
    default FakeItemDisplayEntity createFakeItemDisplay(JavaPlugin plugin, Location location) {
        return (FakeItemDisplayEntity) createFakeEntity(plugin, FakeEntityType.ITEM_DISPLAY, location);
    }

    /**
     * Create a fake item display entity for the given SDK host plugin.
     *
     * @param plugin the SDK host plugin
     * @param location the world location
     * @return the created fake item display entity
     */
    default FakeItemDisplayEntity createFakeItemDisplay(ServerPlugin plugin, Location location) {
        return createFakeItemDisplay(plugin.getOriginal(), location);
    }

    /**
     * Create a fake text display entity for the given Bukkit host plugin.
     *
     * @param plugin the Bukkit host plugin
     * @param location the world location
     * @return the created fake text display entity
     */
    default FakeTextDisplayEntity createFakeTextDisplay(JavaPlugin plugin, Location location) {
        return (FakeTextDisplayEntity) createFakeEntity(plugin, FakeEntityType.TEXT_DISPLAY, location);
    }

    /**
     * Create a fake text display entity for the given SDK host plugin.
     *
     * @param plugin the SDK host plugin
     * @param location the world location
     * @return the created fake text display entity
     */
    default FakeTextDisplayEntity createFakeTextDisplay(ServerPlugin plugin, Location location) {
        return createFakeTextDisplay(plugin.getOriginal(), location);
    }

    /**
     * Create a fake interaction entity for the given Bukkit host plugin.
     *
     * @param plugin the Bukkit host plugin
     * @param location the world location
     * @return the created fake interaction entity
     */
    default FakeInteractionEntity createFakeInteraction(JavaPlugin plugin, Location location) {
        return (FakeInteractionEntity) createFakeEntity(plugin, FakeEntityType.INTERACTION, location);
    }

    /**
     * Create a fake interaction entity for the given SDK host plugin.
     *
     * @param plugin the SDK host plugin
     * @param location the world location
     * @return the created fake interaction entity
     */
    default FakeInteractionEntity createFakeInteraction(ServerPlugin plugin, Location location) {
        return createFakeInteraction(plugin.getOriginal(), location);
    }

    /**
     * Check whether a SDK entity type is supported by the current server version.
     *
     * @param type the SDK entity type
     * @return true when supported
     */
    default boolean isSupported(FakeEntityType type) {
        // MANNEQUIN is always reported as unsupported here, whatever the type itself says; an
        // implementation must override this to enable it.
        return type != FakeEntityType.MANNEQUIN && type.isSupported();
    }

    /**
     * Create a fake mannequin entity for the given Bukkit host plugin.
     *
     * @param plugin the Bukkit host plugin
     * @param location the world location
     * @return the created fake mannequin
     */
    default FakeMannequinEntity createFakeMannequin(JavaPlugin plugin, Location location) {
        // Without an override this check always throws.
        if (!isSupported(FakeEntityType.MANNEQUIN)) {
            throw new UnsupportedOperationException("Mannequins need Minecraft 1.21.9 or newer");
        }
        return (FakeMannequinEntity) createFakeEntity(plugin, FakeEntityType.MANNEQUIN, location);
    }

    /**
     * Create a fake mannequin entity for the given SDK host plugin.
     *
     * @param plugin the SDK host plugin
     * @param location the world location
     * @return the created fake mannequin
     */
    default FakeMannequinEntity createFakeMannequin(ServerPlugin plugin, Location location) {
        return createFakeMannequin(plugin.getOriginal(), location);
    }


    /**
     * Create a fake player entity on this platform.
     *
     * @param plugin the host Bukkit plugin
     * @param location the world location
     * @param displayName the profile name
     * @param profileId the profile UUID
     * @param texture the skin texture value
     * @param signature the skin texture signature
     * @return the created fake player entity
     */
    default FakePlayerEntity createFakePlayer(JavaPlugin plugin, org.bukkit.Location location, String displayName, UUID profileId, String texture, String signature) {
        throw new NotImplementedException("Still not implemented on this version");
    }

    default String[] translateColorCodes(String[] raw) {
        // Works on a copy, so the caller's array is left as it was.
        String[] clone = Arrays.copyOf(raw, raw.length);
        for(int i = 0; i < clone.length; i++)
            clone[i] = translateColorCodes(clone[i]);
        return clone;
    }

    default List<String> translateColorCodes(List<String> raw) {
        // Returns a new mutable list; the input list is not changed.
        return Lists.newArrayList(translateColorCodes(raw.toArray(new String[0])));
    }

    default void sendBlockBreakAnimationPacket(Player player, Block block, int stage) {
        sendBlockBreakAnimationPacket(Arrays.asList(player), block, stage);
    }

    default void sendBlockUpdatePacket(Player player, Block block, Material material, byte data, BlockFace blockFace) {
        sendBlockUpdatePacket(Arrays.asList(player), block.getLocation(), material, data, blockFace);
    }

    default void sendTexturedBlockUpdatePacket(Player player, Block block, String url, BlockFace blockFace) {
        sendTexturedBlockUpdatePacket(Arrays.asList(player), block.getLocation(), url, blockFace);
    }

    default void changeChestState(Location location, boolean open, boolean silently) {
        // Sends only to the players currently in the location's world.
        changeChestState(location.getWorld().getPlayers(), location, open, silently);
    }

    default void changeChestState(Location location, boolean open) {
        changeChestState(location, open, false);
    }

    default void changeChestState(Collection<Player> players, Location location, boolean open) {
        changeChestState(players, location, open, false);
    }

    default void changeChestState(Player player, Location location, boolean open) {
        changeChestState(Arrays.asList(player), location, open, false);
    }

    default String convertTextureUrlToBase64(String content) {
        // Builds the skin-texture JSON around the URL and Base64-encodes it, as
        // createTexturedSkullFromBase64 expects. The URL is inserted unescaped, and getBytes uses
        // the platform charset.
        return new String(Base64.getEncoder().encode(String.format("{\"textures\":{\"SKIN\":{\"url\":\"%s\"}}}", content).getBytes()));
    }

    /**
     * Does nothing unless a platform overrides it; particle and data are untyped so each version
     * can pass its own types.
     */
    default void spawnParticle(Object particle, Location location, float offsetX, float offsetY, float offsetZ, float speed, int count, Object data, Collection<? extends Player> viewers) {}
}
