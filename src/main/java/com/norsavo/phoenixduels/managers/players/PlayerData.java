/*
 * Holds one player's stored duel state in memory: a player record, a virtual item storage, and
 * ranking scores and kit layouts keyed by arena mode id, plus a set of data modules built from a
 * shared registry. from() checks that the database rows all belong to one player, decodes their
 * Base64 and JSON columns into holder objects, and hands them to the constructor, which fills the
 * per-mode maps. Setters for metadata and last-played times unseal the sealed map, write, reseal
 * it and mark the player holder dirty. Inventory and potion caching copy a live player's state
 * into the holder, and restoring writes it back and clears the cache, so a cache is applied at
 * most once.
 */
package com.norsavo.phoenixduels.managers.players;

import com.google.common.collect.HashBiMap;
import com.google.common.reflect.TypeToken;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.trims.KitArmorTrim;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.sealed.SealedHashMap;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.limbo.playerdata.DataModule;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutDatabaseModel;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreDatabaseModel;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreModelHolder;
import com.norsavo.phoenixduels.managers.players.storage.VirtualStorageDatabaseModel;
import com.norsavo.phoenixduels.managers.players.storage.VirtualStorageModelHolder;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

public class PlayerData {

    /**
     * The registry is static and shared by every instance, and each constructor copies from it
     * when it runs, so a factory registered later never reaches PlayerData objects that already
     * exist.
     */
    private static final Map<Class<? extends DataModule<?>>, Function<PlayerData, DataModule<?>>> REGISTRY = new HashMap<>();

    @Getter
    private final Map<Class<? extends DataModule<?>>, DataModule<?>> modules = new HashMap<>();

    public static <T extends DataModule<?>> void registerModule(Class<T> clazz, Function<PlayerData, T> factory) {
        // The method reference adapts the typed factory to the map's value type. Registering the
        // same class twice replaces the earlier factory.
        REGISTRY.put(clazz, factory::apply);
    }

    public PlayerData() {
        // Each factory receives this while playerHolder and storageHolder are still unset, because
        // the other constructors call this() before assigning them, so a factory must not read
        // those holders.
        for (var entry : REGISTRY.entrySet()) {
            modules.put(entry.getKey(), entry.getValue().apply(this));
        }
    }

    public <K extends ModelIdentifier, T extends DataModule<K>> T getModule(Class<T> clazz) {
        // clazz.cast(null) returns null, so an unregistered module turns into a
        // NullPointerException whose message names the class, while a value of the wrong type
        // fails the cast with ClassCastException.
        return Objects.requireNonNull(clazz.cast(modules.get(clazz)), "Module " + clazz.getSimpleName() + " not found");
    }

    public <T extends DataModule<?>> boolean hasModule(Class<T> clazz) {
        return modules.containsKey(clazz);
    }

    @Getter
    private PlayerModelHolder playerHolder;

    @Getter
    private VirtualStorageModelHolder storageHolder;

    @Getter
    private final Map<String, RankingScoreModelHolder> scoresHolder = new HashMap<>();

    @Getter
    private final Map<String, KitLayoutModelHolder> layoutsHolder = new HashMap<>();

    @Getter
    private final ReentrantLock lock = new ReentrantLock();

    public static PlayerData from(PlayerDatabaseModel playerDatabaseModel, VirtualStorageDatabaseModel storageDatabaseModel, List<RankingScoreDatabaseModel> scores, List<KitLayoutDatabaseModel> layouts) {
        // Both loops run before any decoding, so every score and layout row must carry the player
        // row's UUID, compared case-insensitively, or Validate.isTrue rejects the whole load.
        for (RankingScoreDatabaseModel model : scores) {
            Validate.isTrue(model.getUniqueId().equalsIgnoreCase(playerDatabaseModel.getUniqueId()), "Different UUID's found.");
        }

        for (KitLayoutDatabaseModel model : layouts) {
            Validate.isTrue(model.getUniqueId().equalsIgnoreCase(playerDatabaseModel.getUniqueId()), "Different UUID's found.");
        }

        PlayerModelHolder playerModel = fromPlayer(playerDatabaseModel);
        VirtualStorageModelHolder storageModel = fromVirtualStorage(storageDatabaseModel);
        List<RankingScoreModelHolder> scoresHolder = fromScores(scores);
        List<KitLayoutModelHolder> layoutsHolder = fromLayouts(layouts);

        return new PlayerData(playerModel, storageModel, scoresHolder, layoutsHolder);
    }

    private static PlayerModelHolder fromPlayer(PlayerDatabaseModel model) {
        // A null player row yields a null holder, which the four-argument constructor replaces
        // with a default one. A failed Base64 decode is printed and leaves effects or items null,
        // which reads as no cache.
        if (model == null) return null;
        Collection<PotionEffect> effects = null;
        if (!isEmpty(model.getCachedPotionEffects())) {
            try {
                effects = BukkitSerialization.deserializePotionsFromBase64(model.getCachedPotionEffects());
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        ItemStack[] items = null;
        if (!isEmpty(model.getCachedInventory())) {
            try {
                items = BukkitSerialization.deserializeInventoryFromBase64(model.getCachedInventory());
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        // protectRawMap turns a null or blank column into "{}", so Gson builds an empty map
        // instead of returning null into the SealedHashMap constructor.
        SealedHashMap<String, Long> lastTimePlayed = new SealedHashMap<>(Constants.GSON.fromJson(protectRawMap(model.getLastTimePlayed()), new TypeToken<HashMap<String, Long>>() {
        }.getType()));

        SealedHashMap<String, Integer> otherStats = new SealedHashMap<>(Constants.GSON.fromJson(protectRawMap(model.getOtherStats()), new TypeToken<HashMap<String, Integer>>() {
        }.getType()));

        // Values are read as Object, so numbers in metadata need not come back as Integer, which
        // is why getUnrankedWins accepts any Number and parses anything else.
        SealedHashMap<String, Object> metadata = new SealedHashMap<>(Constants.GSON.fromJson(protectRawMap(model.getMetadata()), new TypeToken<HashMap<String, Object>>() {
        }.getType()));

        return new PlayerModelHolder(model.getId(), UUID.fromString(model.getUniqueId()), model.getPlayerName(), items, effects, model.isRejectingDuelsRequest(), lastTimePlayed, otherStats, metadata, model.getPingRange());
    }

    private static VirtualStorageModelHolder fromVirtualStorage(VirtualStorageDatabaseModel model) {
        if (model == null) return null;

        // items starts as an empty list, so a blank column or a decode that throws leaves the
        // storage empty rather than null.
        List<ItemStack> items = new ArrayList<>();
        if (!isEmpty(model.getSerializedItems())) {
            try {
                items = BukkitSerialization.deserializeListFromBase64(model.getSerializedItems());
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        return new VirtualStorageModelHolder(model.getId(), UUID.fromString(model.getUniqueId()), items);
    }

    private static List<RankingScoreModelHolder> fromScores(List<RankingScoreDatabaseModel> models) {
        List<RankingScoreModelHolder> list = new ArrayList<>();
        // Rows map one to one, with no merging; if two rows share an arena mode id, the
        // constructor's map keeps the later one.
        for (RankingScoreDatabaseModel model : models) {
            list.add(new RankingScoreModelHolder(model.getId(), UUID.fromString(model.getUniqueId()), model.getPlayerName(), model.getArenaModeId(), model.getScore()));
        }
        return list;
    }

    private static List<KitLayoutModelHolder> fromLayouts(List<KitLayoutDatabaseModel> models) {
        List<KitLayoutModelHolder> list = new ArrayList<>();
        for (KitLayoutDatabaseModel model : models) {
            // HashBiMap.create copies the decoded map and needs unique values, so two kit slots
            // mapped to the same target slot make it throw IllegalArgumentException, which nothing
            // here catches.
            HashBiMap<Integer, Integer> slots = HashBiMap.create(Constants.GSON.fromJson(protectRawMap(model.getSlots()), new TypeToken<HashMap<Integer, Integer>>() {
            }.getType()));

            Map<Integer, KitArmorTrim> trims = null;
            String trimsJson = model.getTrims();
            if (!isEmpty(trimsJson)) {
                try {
                    trims = Constants.GSON.fromJson(trimsJson, new TypeToken<HashMap<Integer, KitArmorTrim>>() {
                    }.getType());
                } catch (Throwable ignored) {
                    // Unreadable trims leave the layout without trims.
                }
            }

            Map<Integer, String> extras = null;
            String extrasJson = model.getExtras();
            // Unlike trims, only a RuntimeException is caught here, and it is logged with the
            // arena mode and player UUID before the layout is built with null extras.
            if (!isEmpty(extrasJson)) {
                try {
                    extras = Constants.GSON.fromJson(extrasJson, new TypeToken<HashMap<Integer, String>>() {
                    }.getType());
                }
                catch (RuntimeException ex) {
                    Duels.getLogger().warn("Could not read the extended kit items of layout " + model.getArenaModeId() + " for " + model.getUniqueId() + ": " + ex.getMessage());
                }
            }

            list.add(new KitLayoutModelHolder(model.getId(), UUID.fromString(model.getUniqueId()), model.getArenaModeId(), slots, trims, extras));
        }

        return list;
    }

    private static boolean isEmpty(String data) {
        // Only space characters are stripped, so "   " counts as empty but a tab or newline does
        // not.
        return data == null || data.replace(" ", "").length() == 0;
    }

    private static String protectRawMap(String rawMap) {
        return isEmpty(rawMap) ? "{}" : rawMap;
    }

    public PlayerData(UUID uniqueId, String playerName) {
        this();
        // Fresh holders get id -1, the same id that setRankingScore and getLayout give to holders
        // they create.
        this.playerHolder = new PlayerModelHolder(-1, uniqueId, playerName);
        this.storageHolder = new VirtualStorageModelHolder(-1, uniqueId);
    }

    public PlayerData(PlayerModelHolder playerHolder, VirtualStorageModelHolder storageHolder, List<RankingScoreModelHolder> scoresHolder, List<KitLayoutModelHolder> layoutsHolder) {
        // from() can pass null when the player model is null. The default holders are then kept.
        this(playerHolder == null ? null : playerHolder.getUniqueId(), playerHolder == null ? null : playerHolder.getPlayerName());
        if (playerHolder != null) this.playerHolder = playerHolder;
        if (storageHolder != null) this.storageHolder = storageHolder;
        // The parameters shadow the fields, so this. selects the maps keyed by arena mode id, and
        // a later entry with the same id overwrites an earlier one.
        scoresHolder.forEach(s -> this.scoresHolder.put(s.getArenaModeId(), s));
        layoutsHolder.forEach(s -> this.layoutsHolder.put(s.getArenaModeId(), s));
    }

    @Deprecated
    public int incrementUnrankedWins() {
        // Read, add one and write back: a stored 4 becomes 5, which is saved and returned.
        int unrankedGames = getUnrankedWins() + 1;
        setUnrankedWins(unrankedGames);
        return unrankedGames;
    }

    public void setUnrankedWins(int unrankedWins) {
        // The put happens only between unsealing and resealing, and markDirty flags the holder
        // after the map has changed.
        playerHolder.getMetadata().setSealed(false);
        playerHolder.getMetadata().put("unranked-wins", unrankedWins);
        playerHolder.getMetadata().setSealed(true);
        playerHolder.markDirty();
    }

    @Deprecated
    public int getUnrankedWins() {
        Object value = playerHolder.getMetadata().getOrDefault("unranked-wins", 0);
        // A Number is truncated with intValue; anything else goes through its string form, so
        // "7.9" gives 7 and a non-numeric string throws NumberFormatException.
        if (value instanceof Number) return ((Number) value).intValue();
        return (int) Double.parseDouble(String.valueOf(value));
    }

    public String getKillEffectId() {
        return String.valueOf(playerHolder.getMetadata().getOrDefault("kill-effect", "NONE"));
    }

    public Map<String, KitArmorTrim> getGlobalArmorTrims() {
        // A missing key maps to "" and returns a new empty map. Bad JSON or a JSON null also
        // returns a new empty map, so callers never get null.
        String json = String.valueOf(playerHolder.getMetadata().getOrDefault("armor-trims", ""));
        if (json.isEmpty()) return new HashMap<>();

        try {
            Map<String, KitArmorTrim> trims = Constants.GSON.fromJson(json, new TypeToken<HashMap<String, KitArmorTrim>>() {}.getType());
            return trims == null ? new HashMap<>() : trims;
        } catch (Throwable ignored) {
            return new HashMap<>();
        }
    }

    public boolean isRejectingDuelsRequest() {
        return playerHolder.isRejectingDuelsRequest();
    }

    public boolean isRejectingPartyRequest() {
        return playerHolder.isRejectingPartyRequest();
    }

    public void setRejectingDuelsRequest(boolean rejectingDuelsRequest) {
        playerHolder.setRejectingDuelsRequest(rejectingDuelsRequest);
    }

    public void setRejectingPartyRequest(boolean rejectingPartyRequest) {
        playerHolder.setRejectingPartyRequest(rejectingPartyRequest);
    }

    //region Ping System

    /**
     * Gets the player's ping range preference.
     *
     * @return The ping range
     */
    public int getPingRange() {
        return playerHolder.getPingRange();
    }

    /**
     * Sets the player's ping range preference.
     *
     * @param pingRange The ping range (negative values are stored as 0)
     */
    public void setPingRange(int pingRange) {
        // For example, -5 is stored as 0 and 120 stays 120.
        playerHolder.setPingRange(Math.max(0, pingRange));
    }

    //endregion

    //region Player Inventory

    public void unsafeSetCachedInventory(ItemStack[] items) {
        playerHolder.unsafeSetCachedInventory(items);
    }

    public void unsafeSetCachedPotionEffects(Collection<PotionEffect> potions) {
        playerHolder.setCachedPotionEffects(potions);
    }

    /**
     * A non-null cache means there is something to restore; restoreInventory sets it back to null.
     */
    public boolean validCachedInventory() {
        return playerHolder.getCachedInventory() != null;
    }

    public boolean validCachedPotionEffects() {
        return playerHolder.getCachedPotionEffects() != null;
    }

    public ItemStack[] getCachedInventory() {
        return playerHolder.getCachedInventory();
    }

    public Collection<PotionEffect> getCachedPotionEffects() {
        return playerHolder.getCachedPotionEffects();
    }

    public void cacheInventory(Player player) {
        Validate.isTrue(player.getUniqueId().equals(playerHolder.getUniqueId()), "Wrong player instance");
        PlayerInventory inventory = player.getInventory();
        // Indices 0 to 40 cover the main storage, armor and off-hand slots of a Bukkit player
        // inventory. Each stack is cloned so later changes to the live inventory do not alter the
        // cache.
        ItemStack[] items = new ItemStack[41];

        for (int i = 0; i < 41; i++)
            items[i] = cloneIfPresent(inventory.getItem(i));

        playerHolder.setCachedInventory(items);
    }

    private ItemStack cloneIfPresent(ItemStack item) {
        return item == null ? null : item.clone();
    }

    /**
     * The writer opens the file without append, so existing content is replaced. An IOException is
     * only printed.
     */
    private static void debugInventoryIntoFile(File file, String content) {
        try {
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            FileWriter writer = new FileWriter(file);

            writer.write(content);
            writer.close();

            System.out.println("Content saved to: " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void cachePotionEffects(Player player) {
        Validate.isTrue(player.getUniqueId().equals(playerHolder.getUniqueId()), "Wrong player instance");
        // The collection returned by getActivePotionEffects is stored as the cache, and
        // restorePotions later replays it.
        playerHolder.setCachedPotionEffects(player.getActivePotionEffects());
    }

    public void restoreInventory(Player player) {
        Validate.isTrue(player.getUniqueId().equals(playerHolder.getUniqueId()), "Wrong player instance");
        // Without a cache the player's current inventory is left alone. Otherwise it is cleared
        // first so that no slot keeps old items, and the cache is reset so a second call does
        // nothing.
        if (playerHolder.getCachedInventory() == null) return;

        InventoryUtil.clearPlayerInventory(player);
        Utilities.getNMSFactory().setInventoryContents(player.getInventory(), playerHolder.getCachedInventory());
        playerHolder.setCachedInventory(null);
    }

    public void restorePotions(Player player) {
        Validate.isTrue(player.getUniqueId().equals(playerHolder.getUniqueId()), "Wrong player instance");
        if (playerHolder.getCachedPotionEffects() == null) return;

        InventoryUtil.clearPlayerActivePotions(player);
        // The true argument is Bukkit's force flag on addPotionEffect. All active effects were
        // cleared just before.
        for (PotionEffect potion : playerHolder.getCachedPotionEffects())
            player.addPotionEffect(potion, true);
        playerHolder.setCachedPotionEffects(null);
    }

    //endregion

    //region Ranking System

    public void setRankingScore(String modeIdentifier, int score) {
        RankingScoreModelHolder scoreHolder = scoresHolder.get(modeIdentifier);
        // An unknown mode gets a new holder with id -1 and the current player name, and it is
        // stored before the score is set, so it appears in getRankingScores afterwards.
        if (scoreHolder == null) {
            scoreHolder = new RankingScoreModelHolder(-1, playerHolder.getUniqueId(), playerHolder.getPlayerName(), modeIdentifier);
            scoresHolder.put(modeIdentifier, scoreHolder);
        }
        scoreHolder.setScore(score);
    }

    public int getRankingScore(String modeIdentifier, int defaultScore) {
        RankingScoreModelHolder scoreHolder = scoresHolder.get(modeIdentifier);
        // The default applies only when no holder exists for the mode, so a stored score of 0
        // returns 0, not the default.
        return scoreHolder == null ? defaultScore : scoreHolder.getScore();
    }

    //endregion

    //region Other

    public long getLastTimePlayed(String modeIdentifier) {
        // -1 is returned for a mode with no recorded time.
        return playerHolder.getLastTimePlayed().getOrDefault(modeIdentifier, -1L);
    }

    public void setLastTimePlayed(String modeIdentifier, long time) {
        // Same unseal, put, reseal and markDirty order as setUnrankedWins, here on the last-played
        // map.
        playerHolder.getLastTimePlayed().setSealed(false);
        playerHolder.getLastTimePlayed().put(modeIdentifier, time);
        playerHolder.getLastTimePlayed().setSealed(true);
        playerHolder.markDirty();
    }

    //endregion

    //region Layouts

    public KitLayoutModelHolder getLayout(String modeIdentifier) {
        KitLayoutModelHolder layout = layoutsHolder.get(modeIdentifier);
        // Even a lookup adds an empty layout with id -1 for an unknown mode, so the map grows on
        // reads; getLayoutorNull is the lookup that adds nothing.
        if (layout == null) {
            layout = new KitLayoutModelHolder(-1, playerHolder.getUniqueId(), modeIdentifier);
            layoutsHolder.put(modeIdentifier, layout);
        }
        return layout;
    }

    public KitLayoutModelHolder getLayoutorNull(String modeIdentifier) {
        return this.layoutsHolder.get(modeIdentifier);
    }

    //endregion

    //region Ranking Scores

    public Map<String, Integer> getRankingScores() {
        // A new map is built on each call, so changing it does not affect the score holders. The
        // early return gives the same empty result as the loop.
        if (scoresHolder.isEmpty()) return new HashMap<>();
        Map<String, Integer> scores = new HashMap<>();
        for (RankingScoreModelHolder holder : scoresHolder.values()) {
            scores.put(holder.getArenaModeId(), holder.getScore());
        }
        return scores;
    }

    //endregion
}
