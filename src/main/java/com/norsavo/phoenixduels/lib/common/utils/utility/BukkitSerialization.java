/*
 * Item arrays, item lists and potion effect collections are each turned into a list of serialized
 * maps, and two shared helpers do the stream and Base64 work on that list. The list forms reuse
 * the array forms, so one string format serves items in either shape. Decoding is the reverse: the
 * helper yields maps, and each public reader rebuilds its own element type from them.
 */
package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns item and potion effect collections into Base64 strings and back. The stream holds the
 * element count, then each element's serialized map (null for an empty slot); nested
 * configuration-serializable values such as item meta are written by the Bukkit object stream.
 * Decode failures are thrown as {@link IllegalStateException}.
 */
public final class BukkitSerialization {

    private BukkitSerialization() {
    }

    public static String serializeInventoryToBase64(ItemStack[] items) {
        List<Map<String, Object>> maps = new ArrayList<>(items.length);
        // Empty slots stay null so positions survive: [sword, null, apple] is written as count 3
        // and three entries, and is read back with null at index 1.
        for (ItemStack item : items) maps.add(item == null ? null : item.serialize());
        return write(maps);
    }

    public static ItemStack[] deserializeInventoryFromBase64(String data) {
        return deserializeListFromBase64(data).toArray(new ItemStack[0]);
    }

    public static String serializeListToBase64(List<ItemStack> items) {
        // The list is converted to an array first, so a string from either method decodes with
        // either reader.
        return serializeInventoryToBase64(items.toArray(new ItemStack[0]));
    }

    public static List<ItemStack> deserializeListFromBase64(String data) {
        List<ItemStack> items = new ArrayList<>();
        // A null map becomes a null item, keeping the slot empty.
        for (Map<String, Object> map : read(data)) items.add(map == null ? null : ItemStack.deserialize(map));
        return items;
    }

    public static String serializePotionsToBase64(Collection<PotionEffect> effects) {
        List<Map<String, Object>> maps = new ArrayList<>(effects.size());
        for (PotionEffect effect : effects) maps.add(effect.serialize());
        return write(maps);
    }

    public static Collection<PotionEffect> deserializePotionsFromBase64(String data) {
        List<PotionEffect> effects = new ArrayList<>();
        for (Map<String, Object> map : read(data)) {
            // Null entries are skipped, so the result can be shorter than the stored count.
            if (map != null) effects.add(new PotionEffect(map));
        }
        return effects;
    }

    private static String write(List<Map<String, Object>> maps) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The stream is closed before toByteArray so that buffered object data is flushed into
            // the byte buffer.
            try (BukkitObjectOutputStream output = new BukkitObjectOutputStream(bytes)) {
                // The count comes first so the reader knows how many objects follow.
                output.writeInt(maps.size());
                for (Map<String, Object> map : maps) output.writeObject(map);
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to serialize items.", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> read(String data) {
        // Bad Base64 makes the decoder throw IllegalArgumentException, and an element that is not
        // a map causes a ClassCastException; both are caught below.
        try (BukkitObjectInputStream input = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            int size = input.readInt();
            // A negative stored count makes ArrayList throw IllegalArgumentException, which is
            // also turned into IllegalStateException.
            List<Map<String, Object>> maps = new ArrayList<>(size);
            for (int i = 0; i < size; i++) maps.add((Map<String, Object>) input.readObject());
            return maps;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e) {
            throw new IllegalStateException("Unable to decode serialized data.", e);
        }
    }
}
