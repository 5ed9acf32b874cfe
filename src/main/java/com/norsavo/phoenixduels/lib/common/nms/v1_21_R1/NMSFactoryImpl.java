package com.norsavo.phoenixduels.lib.common.nms.v1_21_R1;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.BlockSounds;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakePlayerEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.BossBarWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundGroup;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lidded;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The NMS layer for Minecraft 1.21.1 (v1_21_R1), written over the Bukkit API: titles, action bar,
 * tab list, boss bars and block changes go through the server's player and world. Fake entities
 * are kept by the plug-in only, and the Legacy events are fired from the server's events. Skull textures are not applied: the heads made here are plain
 * player heads.
 */
public class NMSFactoryImpl implements NMSFactory {

    /**
     * A hex colour written as &#RRGGBB.
     */
    private static final Pattern HEX_COLOR = Pattern.compile("&#([0-9a-fA-F]{6})");

    /**
     * The highest crack stage of a block; other stages clear the cracks.
     */
    private static final int MAX_BREAK_STAGE = 9;

    /**
     * Starts firing the Legacy events for the plug-in.
     */
    @Override
    public void init(ServerPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new LegacyEventsListener(), plugin.getOriginal());
    }

    @Override
    public PlayerWrapper wrapPlayer(Player player) {
        return new PlayerWrapperImpl(player);
    }

    @Override
    public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
        return new BossBarWrapperImpl(Bukkit.createBossBar(title, BarColor.valueOf(color.name()), BarStyle.valueOf(style.name())));
    }

    /**
     * Deletes a file or a folder with everything in it. What can't be deleted now is deleted when
     * the server stops.
     */
    @Override
    public void forceDeleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                forceDeleteFile(child);
        }
        if (file.exists() && !file.delete())
            file.deleteOnExit();
    }

    /**
     * Fake entities are not clicked on this version's server: there are no packets to listen to.
     */
    @Override
    public void injectFakeEntityPacketListener(Player player) {
    }

    @Override
    public void uninjectFakeEntityPacketListener(Player player) {
    }

    @Override
    public FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location) {
        return FakeEntityImpl.create(type, location);
    }

    @Override
    public FakePlayerEntity createFakePlayer(JavaPlugin plugin, Location location, String displayName, UUID profileId, String texture, String signature) {
        return (FakePlayerEntity) FakeEntityImpl.create(FakeEntityType.PLAYER, location);
    }

    @Override
    public void disableBukkitLivingEntityAI(LivingEntity entity) {
        entity.setAI(false);
    }

    @Override
    public void disableBukkitLivingEntitySound(LivingEntity entity) {
        entity.setSilent(true);
    }

    @Override
    public void sendTablistPacket(Collection<Player> players, String header, String footer) {
        for (Player player : players)
            player.setPlayerListHeaderFooter(header, footer);
    }

    @Override
    public void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        for (Player player : players)
            player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }

    @Override
    public void sendActionBarPacket(Collection<Player> players, String message) {
        for (Player player : players)
            player.sendActionBar(message);
    }

    /**
     * Turns &-codes and &#RRGGBB hex colours into section-sign colour codes; "&#ff0000" becomes
     * "§x§f§f§0§0§0§0".
     */
    @Override
    public String translateColorCodes(String string) {
        if (string == null)
            return null;
        Matcher matcher = HEX_COLOR.matcher(string);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder().append(ChatColor.COLOR_CHAR).append('x');
            for (char digit : matcher.group(1).toCharArray())
                hex.append(ChatColor.COLOR_CHAR).append(Character.toLowerCase(digit));
            matcher.appendReplacement(result, Matcher.quoteReplacement(hex.toString()));
        }
        matcher.appendTail(result);
        return ChatColor.translateAlternateColorCodes('&', result.toString());
    }

    /**
     * Stages 0 to 9 show growing cracks; any other stage removes them.
     */
    @Override
    public void sendBlockBreakAnimationPacket(Collection<Player> players, Block block, int stage) {
        float progress = stage < 0 || stage > MAX_BREAK_STAGE ? 0f : (stage + 1) / (float) (MAX_BREAK_STAGE + 1);
        for (Player player : players)
            player.sendBlockDamage(block.getLocation(), progress);
    }

    /**
     * The legacy data byte has no meaning since 1.13 and is ignored.
     */
    @Override
    public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material material, byte data, BlockFace blockFace) {
        BlockData blockData = facing(material.createBlockData(), blockFace);
        for (Player player : players)
            player.sendBlockChange(location, blockData);
    }

    @Override
    public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String texture, BlockFace blockFace) {
        sendBlockUpdatePacket(players, location, Material.PLAYER_HEAD, (byte) 0, blockFace);
    }

    /**
     * Opens or closes the lid of a chest-like block for everyone who sees it; the players and
     * silent are not told apart on this version.
     */
    @Override
    public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
        Block block = location.getWorld().getBlockAt((int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
        BlockState state = block.getState();
        if (!(state instanceof Lidded))
            return;
        if (open)
            ((Lidded) state).open();
        else
            ((Lidded) state).close();
    }

    @Override
    public void setBlockFace(Block block, BlockFace blockFace) {
        BlockData data = block.getBlockData();
        if (data instanceof Directional) {
            ((Directional) data).setFacing(blockFace);
            block.setBlockData(data);
        }
    }

    @Override
    public void setBlockTexture(Block block, String url) {
        if (block.getType() != Material.PLAYER_HEAD)
            block.setBlockData(Material.PLAYER_HEAD.createBlockData());
    }

    @Override
    public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
        inventory.setContents(items);
    }

    /**
     * The direction the block faces, or null when it faces none.
     */
    @Override
    public BlockFace getBlockFace(Block block) {
        BlockData data = block.getBlockData();
        return data instanceof Directional ? ((Directional) data).getFacing() : null;
    }

    @Override
    public ItemStack createTexturedSkullFromUrl(String url) {
        return new ItemStack(Material.PLAYER_HEAD);
    }

    @Override
    public ItemStack createTexturedSkullFromUrl(ItemStack skull, String url) {
        return skull;
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(String base64) {
        return new ItemStack(Material.PLAYER_HEAD);
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
        return skull;
    }

    @Override
    public BlockSounds getBlockSounds(Block block) {
        SoundGroup group = block.getBlockData().getSoundGroup();
        return new BlockSounds() {
            public Sound getBreakSound() { return group.getBreakSound(); }
            public Sound getHitSound() { return group.getHitSound(); }
            public Sound getStepSound() { return group.getStepSound(); }
            public Sound getPlaceSound() { return group.getPlaceSound(); }
            public Sound getFallSound() { return group.getFallSound(); }
            public float getVolume() { return group.getVolume(); }
            public float getPitch() { return group.getPitch(); }
        };
    }

    private static BlockData facing(BlockData data, BlockFace face) {
        if (face != null && data instanceof Directional)
            ((Directional) data).setFacing(face);
        return data;
    }
}
