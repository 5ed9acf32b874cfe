package com.norsavo.phoenixduels.sdk.core.patcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One-time changes to the plug-in's data files. onLoad adds each patch under a key; load applies,
 * in the order added, the patches whose key is not yet recorded in the data folder's
 * {@value #RECORD_FILE}, and records each key once its patch has run. A patch that fails is logged,
 * left unrecorded so it runs again on the next load, and stops the patches after it.
 * <p>
 * The record is a JSON array of the applied keys, oldest first:
 * {@code ["2025.21.11-18:48", "2026.04.10-10:26"]}. An older version's record holds the numbers of
 * its patches, counted from 1 (such as {@code [1, 2, 12]}); they stay in the array.
 */
public abstract class PluginPatcher<T extends ServerPlugin> {
    public static final String RECORD_FILE = "patchs.json";

    protected final T plugin;
    /**
     * Linked, so patches apply in the order onLoad added them.
     */
    private final Map<String, Patch> patches = new LinkedHashMap<>();

    protected PluginPatcher(T plugin) {
        this.plugin = plugin;
    }

    /**
     * Adds the plug-in's patches with addPatch.
     */
    public abstract void onLoad();

    protected void addPatch(String key, Patch patch) {
        // A repeated key throws; the first patch added under it is kept.
        if (patches.putIfAbsent(key, patch) != null)
            throw new IllegalArgumentException("Patch " + key + " is added twice");
    }

    public void load() throws IOException {
        // Cleared so a second load does not see its own earlier patches as duplicates.
        patches.clear();
        onLoad();
        File record = new File(plugin.getDataFolder(), RECORD_FILE);
        // A record that is not a JSON array throws here, before any patch runs.
        JsonArray recorded = readRecord(record);
        Set<String> applied = new HashSet<>();
        for (JsonElement key : recorded)
            applied.add(key.getAsString());

        // The record is rewritten only when this run added keys.
        int before = recorded.size();
        try {
            for (Map.Entry<String, Patch> entry : patches.entrySet()) {
                if (applied.contains(entry.getKey()))
                    continue;
                try {
                    entry.getValue().apply();
                } catch (Exception ex) {
                    plugin.getLogger().error("Could not apply the patch " + entry.getKey() + "; it runs again on the next start", ex);
                    // Stops at the first failure; the finally block still saves the keys of the
                    // patches that ran before it.
                    return;
                }
                // Recorded only after apply returns, so a patch that throws runs again.
                recorded.add(entry.getKey());
                plugin.getLogger().info("Applied the patch " + entry.getKey() + ".");
            }
        } finally {
            if (recorded.size() > before) {
                record.getParentFile().mkdirs();
                Files.writeString(record.toPath(), recorded.toString(), StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * The last patch recorded in the data folder as a number: the digits of the newest applied
     * key (such as 202607211430 for "2026.07.21-14:30"), or the number itself in the record of an
     * older version, which counted its patches from 1. 0 when nothing is recorded.
     */
    public long getCurrentPatchFromFile() {
        JsonArray recorded;
        try {
            recorded = readRecord(new File(plugin.getDataFolder(), RECORD_FILE));
        } catch (IOException ex) {
            plugin.getLogger().error("Could not read " + RECORD_FILE, ex);
            return 0L;
        }
        if (recorded.isEmpty())
            return 0L;
        // Uses the last entry, not the largest: a key "v2-10" gives 210.
        String digits = recorded.get(recorded.size() - 1).getAsString().replaceAll("[^0-9]", "");
        if (digits.isEmpty())
            return 0L;
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException tooLong) {
            // More digits than a long holds read as Long.MAX_VALUE; a key without digits reads as
            // 0.
            return Long.MAX_VALUE;
        }
    }

    /**
     * The recorded keys; an empty array when nothing is recorded.
     */
    private static JsonArray readRecord(File record) throws IOException {
        if (!record.isFile())
            return new JsonArray();
        try {
            return JsonParser.parseString(Files.readString(record.toPath(), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException notAnArray) {
            throw new IOException(RECORD_FILE + " is not a JSON array of patch keys", notAnArray);
        }
    }

    @FunctionalInterface
    public interface Patch {
        void apply() throws Exception;
    }
}
