package com.norsavo.phoenixduels.sdk.core.patcher;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One-time changes to the plug-in's data files. onLoad adds each patch under a key; load applies,
 * in the order added, the patches whose key is not yet recorded in the data folder's
 * {@value #RECORD_FILE}, and records each key once its patch has run. A patch that fails is logged,
 * left unrecorded so it runs again on the next load, and stops the patches after it.
 */
public abstract class PluginPatcher<T extends ServerPlugin> {
    public static final String RECORD_FILE = ".patches";

    protected final T plugin;
    private final Map<String, Patch> patches = new LinkedHashMap<>();

    protected PluginPatcher(T plugin) {
        this.plugin = plugin;
    }

    /**
     * Adds the plug-in's patches with addPatch.
     */
    public abstract void onLoad();

    protected void addPatch(String key, Patch patch) {
        if (patches.putIfAbsent(key, patch) != null)
            throw new IllegalArgumentException("Patch " + key + " is added twice");
    }

    public void load() throws IOException {
        patches.clear();
        onLoad();
        File record = new File(plugin.getDataFolder(), RECORD_FILE);
        Set<String> applied = new LinkedHashSet<>();
        if (record.exists())
            for (String line : Files.readAllLines(record.toPath(), StandardCharsets.UTF_8))
                if (!line.trim().isEmpty())
                    applied.add(line.trim());

        List<String> done = new ArrayList<>();
        try {
            for (Map.Entry<String, Patch> entry : patches.entrySet()) {
                if (applied.contains(entry.getKey()))
                    continue;
                try {
                    entry.getValue().apply();
                } catch (Exception ex) {
                    plugin.getLogger().error("Could not apply the patch " + entry.getKey() + "; it runs again on the next start", ex);
                    return;
                }
                done.add(entry.getKey());
                plugin.getLogger().info("Applied the patch " + entry.getKey() + ".");
            }
        } finally {
            if (!done.isEmpty()) {
                record.getParentFile().mkdirs();
                Files.write(record.toPath(), done, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
    }

    /**
     * The last patch recorded in the data folder as a number: the digits of the newest applied
     * key (such as 202607211430 for "2026.07.21-14:30"), or the number itself in the record of an
     * older version, which counted its patches from 1. 0 when nothing is recorded.
     */
    public long getCurrentPatchFromFile() {
        File record = new File(plugin.getDataFolder(), RECORD_FILE);
        if (!record.isFile())
            return 0L;
        String last = null;
        try {
            for (String line : Files.readAllLines(record.toPath(), StandardCharsets.UTF_8))
                if (!line.trim().isEmpty())
                    last = line.trim();
        } catch (IOException ex) {
            plugin.getLogger().error("Could not read " + RECORD_FILE, ex);
            return 0L;
        }
        if (last == null)
            return 0L;
        String digits = last.replaceAll("[^0-9]", "");
        if (digits.isEmpty())
            return 0L;
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException tooLong) {
            return Long.MAX_VALUE;
        }
    }

    @FunctionalInterface
    public interface Patch {
        void apply() throws Exception;
    }
}
