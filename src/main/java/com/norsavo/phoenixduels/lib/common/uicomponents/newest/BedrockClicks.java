package com.norsavo.phoenixduels.lib.common.uicomponents.newest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.bukkit.entity.Player;

/**
 * Lets Bedrock players answer menu clicks and questions with forms: the plug-in sets a
 * {@link Picker}; without one, or for a Java player, every call here reports that no form was
 * sent and the caller falls back to clicks and chat.
 */
public final class BedrockClicks {
    /**
     * Volatile so a picker set on one thread is seen by calls on any other. Null means no forms
     * are sent.
     */
    private static volatile Picker picker;

    private BedrockClicks() {
    }

    public static void setPicker(Picker newPicker) {
        picker = newPicker;
    }

    public static Picker getPicker() {
        return picker;
    }

    public static boolean isBedrock(Player player) {
        // Read once, so the null check and the call use the same picker even if it is replaced
        // meanwhile.
        Picker current = picker;
        return current != null && player != null && current.isBedrock(player);
    }

    /**
     * Offers the choices as form buttons to a Bedrock player; returns whether a form was sent.
     */
    public static boolean pick(Player player, String title, List<String> choices, IntConsumer chosen, Runnable dismissed) {
        if (!isBedrock(player)) {
            return false;
        }
        // Picker.pick returns nothing, so any Bedrock player counts as having been sent the form.
        picker.pick(player, title, choices, chosen, dismissed);
        return true;
    }

    /**
     * Asks a Bedrock player for one text in a form; returns whether a form was sent.
     */
    public static boolean ask(Player player, String title, String field, String prompt, String initial, Consumer<String> answer) {
        // Here the picker decides. Its false lets the caller fall back to chat just as for a Java
        // player.
        return isBedrock(player) && picker.ask(player, title, field, prompt, initial, answer);
    }

    public static boolean askInputs(Player player, String title, String prompt, List<String> labels, List<String> initial, Consumer<List<String>> answers) {
        return isBedrock(player) && picker.askInputs(player, title, prompt, labels, initial, answers);
    }

    public static boolean askList(Player player, String title, String field, String prompt, List<String> initial, Consumer<List<String>> answer) {
        return isBedrock(player) && picker.askList(player, title, field, prompt, initial, answer);
    }

    /**
     * The entries of a submitted list form: its fields in order, blank ones left out and the
     * others trimmed.
     */
    public static List<String> entriesOf(List<String> fields) {
        // A new list on each call; null input gives it back empty.
        List<String> entries = new ArrayList<>();
        if (fields == null) {
            return entries;
        }
        for (String field : fields) {
            if (field != null && !field.trim().isEmpty()) {
                // Example: [" a ", "", null, "b"] gives [a, b].
                entries.add(field.trim());
            }
        }
        return entries;
    }

    /**
     * How forms reach Bedrock players.
     */
    public interface Picker {
        boolean isBedrock(Player player);

        /**
         * Shows the choices; the index of the chosen one goes to chosen, a closed form runs
         * dismissed.
         */
        void pick(Player player, String title, List<String> choices, IntConsumer chosen, Runnable dismissed);

        /**
         * Returns whether a form was sent. False makes the caller fall back to chat.
         */
        boolean ask(Player player, String title, String field, String prompt, String initial, Consumer<String> answer);

        boolean askInputs(Player player, String title, String prompt, List<String> labels, List<String> initial, Consumer<List<String>> answers);

        boolean askList(Player player, String title, String field, String prompt, List<String> initial, Consumer<List<String>> answer);
    }
}
