package com.norsavo.phoenixduels.lib.common.nms.v1_21_R1;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.BlockSounds;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakePlayerEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.particles.Particle;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.BossBarWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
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
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * The NMS layer for Minecraft 1.21.1 (v1_21_R1), written over the Bukkit API: titles, action bar,
 * tab list, boss bars, particles and block changes go through the server's player and world.
 * Fake entities are kept by the plug-in only, and the Legacy events are fired from the server's
 * events. Head items carry their skin in their owner's profile; head blocks are plain player
 * heads.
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
        // Each call registers another listener, so calling init twice fires every Legacy event
        // twice.
        Bukkit.getPluginManager().registerEvents(new LegacyEventsListener(), plugin.getOriginal());
    }

    @Override
    public PlayerWrapper wrapPlayer(Player player) {
        return new PlayerWrapperImpl(player);
    }

    @Override
    public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
        // Colour and style are converted by name; a constant the server lacks throws
        // IllegalArgumentException.
        return new BossBarWrapperImpl(Bukkit.createBossBar(title, BarColor.valueOf(color.name()), BarStyle.valueOf(style.name())));
    }

    /**
     * Deletes a file or a folder with everything in it. What can't be deleted now is deleted when
     * the server stops.
     */
    @Override
    public void forceDeleteFile(File file) {
        // Null for a plain file or when the folder can't be read, so only the file itself is
        // deleted. Children go first because a folder must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                forceDeleteFile(child);
        }
        // A path that is already gone is not scheduled for deletion at exit.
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
        // The cast holds because create returns a PlayerEntity for PLAYER.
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
        // Hex colours are replaced first. A match needs exactly six hex digits after &#, so &#fff
        // is left for the &-code pass, where # is not a code and stays.
        Matcher matcher = HEX_COLOR.matcher(string);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder().append(ChatColor.COLOR_CHAR).append('x');
            for (char digit : matcher.group(1).toCharArray())
                hex.append(ChatColor.COLOR_CHAR).append(Character.toLowerCase(digit));
            // Quoted so the replacement is taken literally and never read as a group reference.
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
        // Stage 0 gives 0.1, stage 4 gives 0.5 and stage 9 gives 1.0; -1 or 10 gives 0, which
        // clears the cracks.
        float progress = stage < 0 || stage > MAX_BREAK_STAGE ? 0f : (stage + 1) / (float) (MAX_BREAK_STAGE + 1);
        for (Player player : players)
            player.sendBlockDamage(block.getLocation(), progress);
    }

    /**
     * The legacy data byte has no meaning since 1.13 and is ignored.
     */
    @Override
    public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material material, byte data, BlockFace blockFace) {
        // With a null face, or a material that faces nowhere, the block keeps its default facing.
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
        // Floored, not cast, so negative coordinates land on the right block: x = -0.5 gives block
        // -1, where a cast would give 0.
        Block block = location.getWorld().getBlockAt((int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
        BlockState state = block.getState();
        // Blocks without a lid are left alone without an error.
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
        // Blocks that face nowhere are left unchanged. setBlockData is needed because getBlockData
        // hands out a copy.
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
        return createTexturedSkullFromUrl(new ItemStack(Material.PLAYER_HEAD), url);
    }

    /**
     * Gives the head a profile whose skin is at the URL (a textures.minecraft.net address); the
     * profile's id comes from the URL, so heads of one skin are alike. Items that are not heads
     * and URLs that are not skins are left as they are.
     */
    @Override
    public ItemStack createTexturedSkullFromUrl(ItemStack skull, String url) {
        // The given item is changed in place and returned; a null URL or an item that is not a
        // head comes back unchanged.
        if (url == null || !(skull.getItemMeta() instanceof SkullMeta))
            return skull;
        // getItemMeta hands out a copy, so the meta is set back on the item below.
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        // A name-based UUID, so the same URL always gives the same id. The profile has no name.
        PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)), null);
        PlayerTextures textures = profile.getTextures();
        try {
            // A malformed URL, or one setSkin rejects, returns the head without a new profile.
            textures.setSkin(new URL(url));
        } catch (MalformedURLException | IllegalArgumentException ex) {
            return skull;
        }
        profile.setTextures(textures);
        meta.setOwnerProfile(profile);
        skull.setItemMeta(meta);
        return skull;
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(String base64) {
        return createTexturedSkullFromBase64(new ItemStack(Material.PLAYER_HEAD), base64);
    }

    /**
     * The base64 value is a skin property's data: {"textures":{"SKIN":{"url":"..."}}}; the head
     * gets the skin at its URL.
     */
    @Override
    public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
        // A value with no skin URL gives null, so the head is returned unchanged.
        return createTexturedSkullFromUrl(skull, skinUrl(base64));
    }

    /**
     * The skin URL in a base64 skin property, or null when there is none.
     */
    private static String skinUrl(String base64) {
        try {
            // Bad base64, text that is not JSON, a root, textures or SKIN that is not an object,
            // or a url that is not a string all throw RuntimeExceptions and give null.
            JsonObject textures = JsonParser.parseString(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("textures");
            JsonObject skin = textures == null ? null : textures.getAsJsonObject("SKIN");
            return skin == null || !skin.has("url") ? null : skin.get("url").getAsString();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    @Override
    public BlockSounds getBlockSounds(Block block) {
        // The sound group is read once here; later changes to the block do not change the returned
        // sounds.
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

    /**
     * Shows the particle (the project's {@link Particle} or the server's own) to each viewer.
     */
    @Override
    public void spawnParticle(Object particle, Location location, float offsetX, float offsetY, float offsetZ, float speed, int count, Object data, Collection<? extends Player> viewers) {
        // An object that is neither type makes the cast throw ClassCastException.
        org.bukkit.Particle type = particle instanceof Particle ? toBukkit((Particle) particle) : (org.bukkit.Particle) particle;
        for (Player viewer : viewers)
            viewer.spawnParticle(type, location, count, offsetX, offsetY, offsetZ, speed, data);
    }

    private static org.bukkit.Particle toBukkit(Particle particle) {
        // Only VILLAGER_HAPPY has a case; every other project particle throws, so a new one needs
        // a case here.
        switch (particle) {
            case VILLAGER_HAPPY:
                return org.bukkit.Particle.HAPPY_VILLAGER;
            default:
                throw new IllegalArgumentException("No particle on this version for " + particle);
        }
    }

    /**
     * Changes and returns the same data object; a null face keeps its default facing.
     */
    private static BlockData facing(BlockData data, BlockFace face) {
        if (face != null && data instanceof Directional)
            ((Directional) data).setFacing(face);
        return data;
    }
}
