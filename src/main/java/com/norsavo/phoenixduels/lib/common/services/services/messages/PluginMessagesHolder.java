/*
 * Loads a plugin's message file into a sorted cache that maps each YAML path to its message lines,
 * and hands the lines out with placeholders filled. The constructor sets up the configuration
 * worker and installs a parser that rewrites {camelCase} tokens in string values into %camel_case%
 * as they are read. Call load() before getCached(); until then, and after unload(), every lookup
 * logs a warning and returns the fallback line.
 */
package com.norsavo.phoenixduels.lib.common.services.services.messages;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.utility.PlaceholderUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import lombok.Getter;

@Getter
public class PluginMessagesHolder {
    private final ServerPlugin plugin;
    private final ConfigurationWorker configurationWorker;
    /**
     * Keyed by full YAML path; each value holds every line of that message, and a single-line
     * message is a one-element array.
     */
    private final NavigableMap<String, String[]> cache = new TreeMap<>();

    public PluginMessagesHolder(ServerPlugin plugin, Configuration configuration, String sourceFileName, String targetFileName) {
        this.plugin = plugin;
        this.configurationWorker = new ConfigurationWorker(plugin, configuration, sourceFileName, targetFileName);
        // Turns {camelCase} placeholders into %camel_case%; a bracket broken by a space or another '{' is kept as written
        configurationWorker.getReader().setFieldParser((data) -> {
            if (data instanceof String) {
                boolean bracketOpen = false;
                int bracketIndex = 0;
                // While a bracket is open, characters are not copied one by one; the whole span is
                // taken from the original by substring once it closes or breaks.
                String original = (String) data;
                StringBuilder builder = new StringBuilder();
                char[] chars = original.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    char c = chars[i];
                    if (bracketOpen) {
                        if (c == ' ' || c == '{') {
                            // chars[bracketIndex] is the opening '{', so "{a b" comes out as "{a
                            // b". The breaking '{' is copied as plain text, so "{a{b}" stays
                            // "{a{b}" and does not become a placeholder.
                            builder.append(chars[bracketIndex]).append(original.substring(bracketIndex + 1, i)).append(c);
                            bracketOpen = false;
                            bracketIndex = 0;
                        } else if (c == '}') {
                            String between = original.substring(bracketIndex + 1, i);
                            // For example "Hi {playerName}!" becomes "Hi %player_name%!".
                            builder.append('%').append(StringUtil.camelCaseToUnder(between)).append('%');
                            bracketOpen = false;
                            bracketIndex = 0;
                        }
                    } else if (c == '{') {
                        bracketOpen = true;
                        bracketIndex = i;
                    } else {
                        builder.append(c);
                    }
                }
                return builder.toString();
            }
            // Non-string values, such as numbers and lists, pass through unchanged.
            return data;
        });
    }

    public void load() throws Exception {
        // Validation runs first, so computeYamlPaths() reads the checked file.
        this.configurationWorker.validate();
        for (Map.Entry<String, Object> entry : configurationWorker.computeYamlPaths().entrySet()) {
            // A path read again overwrites its earlier entry.
            cache.put(entry.getKey(), parseConfigurationObject(entry.getValue()));
        }
    }

    /**
     * Array and list elements must already be strings, or Arrays.copyOf throws
     * ArrayStoreException; any other value becomes one line through toString(), and a null value
     * throws NullPointerException.
     */
    private String[] parseConfigurationObject(Object object) {
        if (object instanceof Object[]) {
            Object[] array = (Object[]) object;
            return Arrays.copyOf(array, array.length, String[].class);
        } else if (object instanceof Collection) {
            Object[] array = ((Collection<?>) object).toArray();
            return Arrays.copyOf(array, array.length, String[].class);
        }
        return new String[]{object.toString()};
    }

    public void unload() throws Exception {
        cache.clear();
    }

    public String[] getCached(String path, Object... values) {
        String[] out = cache.get(path);
        if (out == null) {
            plugin.getLogger().warn("Requested cached message for \"" + path + "\" but not found.");
            // A missing path is not fatal: the caller gets a single red error line instead.
            out = new String[]{"§cInvalid Message"};
        }
        // A copy is passed so that the cached array is not the one handed to placeholder
        // replacement.
        return PlaceholderUtil.replacePlaceholders(plugin, Arrays.copyOf(out, out.length), values);
    }
}
