package com.norsavo.phoenixduels.bedrock;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.sdk.hooks.floodgate.FloodgateHook;
import com.norsavo.phoenixduels.sdk.hooks.floodgate.FloodgateHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.geyser.GeyserHook;
import com.norsavo.phoenixduels.sdk.hooks.geyser.GeyserHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.RichTextConverter;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerHookRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.ModalForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.util.FormImage;

/**
 * Opens cumulus forms on behalf of the menu handlers, through the plugin's Bedrock hooks.
 *
 * <p>Failures to send are logged and reported back to the caller instead of being thrown.</p>
 */
public final class BedrockForms {

    /**
     * Hex colours are stripped from form text, in both the legacy {@code §x§<r>…} and the raw
     * {@code &#rrggbb} encoding. Legacy colour codes stay.
     */
    private static final Pattern HEX = Pattern.compile("(?i)§x(§[0-9a-f]){6}");
    /**
     * Both hex encodings are removed because form text keeps only the legacy colour codes.
     */
    private static final Pattern RAW_HEX = Pattern.compile("(?i)&#[0-9a-f]{6}");

    private BedrockForms() {
    }

    /**
     * Closes the viewer's open inventory and sends a form to them through the floodgate hook,
     * or the Geyser hook when floodgate is not enabled.
     *
     * @param viewer the player to show the form to
     * @param form the form to send
     * @return true when the form was handed to a Bedrock client; false when it could not be sent
     */
    public static boolean send(Player viewer, Form form) {
        PhoenixDuels plugin = PhoenixDuels.getInstance();
        ServerHookRegistry hooks = plugin.getHookRegistry();
        // The open inventory is closed before sending, even when the send then fails.
        viewer.closeInventory();
        boolean accepted = false;
        try {
            if (hooks.isHookEnabled(FloodgateHookProvider.class)) {
                accepted = hooks.getHook(FloodgateHook.class).sendForm(viewer, form);
            } else if (hooks.isHookEnabled(GeyserHookProvider.class)) {
                accepted = hooks.getHook(GeyserHook.class).sendForm(viewer, form);
            }
        } catch (RuntimeException | LinkageError exception) {
            // A missing cumulus class surfaces as a LinkageError, which is not a RuntimeException.
            plugin.getLogger().error("Could not send a Bedrock form to " + viewer.getName(), exception);
        }

        // Returning false lets the caller fall back to the chest menu this warning announces.
        if (!accepted) {
            plugin.getLogger().warn("Could not send a Bedrock form to " + viewer.getName()
                    + "; showing the chest menu instead.");
        }
        return accepted;
    }

    /**
     * Asks a Bedrock player for a line of text. The answer is handed back as typed (an empty
     * string when nothing was typed); a closed or invalid form hands back null.
     *
     * @param viewer the player to ask
     * @param title the form title
     * @param label the text shown above the field
     * @param placeholder the label of the input field
     * @param value the current value to prefill, or null
     * @param answer receives the typed text once the window is closed
     * @return true when the form was sent
     */
    public static boolean ask(Player viewer, String title, String label, String placeholder,
                              String value, Consumer<String> answer) {
        return send(viewer, CustomForm.builder()
                .title(text(title))
                .label(text(label))
                .input(text(placeholder), "", value == null ? "" : value)
                .validResultHandler(response -> {
                    String typed = response.asInput();
                    // Form responses may arrive off the main thread, so the answer is handed over
                    // through sync.
                    sync(viewer, () -> answer.accept(typed == null ? "" : typed));
                })
                .closedOrInvalidResultHandler(() -> sync(viewer, () -> answer.accept(null)))
                .build());
    }

    /**
     * Asks a Bedrock player for a single value, with labels taken from the translations:
     * {@code <key>.title} is the form title and {@code <key>.prompt} the text above the field.
     * Does nothing for players who are not on Bedrock.
     *
     * @param viewer the player to ask
     * @param key the translation prefix of the dialog
     * @param value the current value to prefill, or null
     * @param answer receives the typed text once the window is closed
     * @return true when the form was sent
     */
    public static boolean askValue(Player viewer, String key, String value, Consumer<String> answer) {
        if (!Bedrock.isBedrock(viewer)) {
            return false;
        }
        return ask(viewer, line(key + ".title"), line(key + ".prompt"),
                line("bedrock.input.field"), value, answer);
    }

    /**
     * Asks a Bedrock player to fill several text fields at once. The fields appear in one
     * dialog and are handed back in declaration order.
     *
     * @param viewer the player to ask
     * @param title the dialog title
     * @param label the heading shown above the fields
     * @param fields the field labels, in order, already translated
     * @param values the current values to prefill, one per field, or null
     * @param answer receives the typed texts once the window is closed, or null for a
     *               closed dialog; always carries one entry per field
     * @return true when the dialog was sent
     */
    public static boolean askInputs(Player viewer, String title, String label, List<String> fields,
                                    List<String> values, Consumer<List<String>> answer) {
        // Captured once so the response loop reads exactly as many inputs as fields were added.
        int count = fields.size();
        CustomForm.Builder builder = CustomForm.builder().title(richText(title))
                .label(richText(label));
        for (int field = 0; field < count; field++) {
            // Values may be shorter than fields or null; missing prefills become empty fields.
            String value = values != null && field < values.size() ? values.get(field) : null;
            builder.input(richText(fields.get(field)), "", value == null ? "" : value);
        }
        builder.validResultHandler(response -> {
            List<String> typed = new ArrayList<>();
            // Each asInput call reads the next component; the labels added at the top are not
            // inputs, so one call per field keeps the answer in field order and always one entry
            // per field.
            for (int field = 0; field < count; field++) {
                String input = response.asInput();
                typed.add(input == null ? "" : input);
            }
            sync(viewer, () -> answer.accept(typed));
        });
        builder.closedOrInvalidResultHandler(() -> sync(viewer, () -> answer.accept(null)));
        return send(viewer, builder.build());
    }

    /**
     * Edits a list with one text field per entry.
     *
     * <p>The dialog shows every entry in a field of its own, labelled by
     * {@code bedrock.list.entry}, followed by an empty {@code bedrock.list.new-entry} field for
     * adding one. The submitted fields are turned back into entries by
     * {@link BedrockClicks#entriesOf}.</p>
     *
     * @param viewer the player editing the list
     * @param title the dialog title
     * @param entries the current entries in display order, may be null
     * @param answer receives the resulting entries once the dialog closes, or null when the
     *               dialog was closed without a submission
     * @return true when the dialog was sent
     */
    public static boolean askList(Player viewer, String title, List<String> entries,
                                  Consumer<List<String>> answer) {
        // Every current entry gets its own labelled field, pre-filled with its value ...
        List<String> fields = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if (entries != null) {
            for (String entry : entries) {
                // Entries are numbered from 1 using the fields gathered so far, so the first entry
                // is labelled 1.
                fields.add(line("bedrock.list.entry", "%number%", String.valueOf(fields.size() + 1)));
                values.add(entry == null ? "" : entry);
            }
        }
        // ... followed by the empty field that appends a new one.
        fields.add(line("bedrock.list.new-entry"));
        // The trailing empty field is the slot for a new entry, so the submission has one more
        // field than entries.
        values.add("");
        return askInputs(viewer, title, line("bedrock.list.content"), fields, values,
                typed -> answer.accept(typed == null ? null : BedrockClicks.entriesOf(typed)));
    }

    /**
     * Converts rich text (anything containing {@code <}) into legacy colour codes, then cleans
     * it up like {@link #text(String)}.
     */
    public static String richText(String text) {
        if (text == null) {
            return "";
        }
        // Only text containing '<' goes through the rich-text converter; other text is used as is.
        return text(text.indexOf('<') >= 0 ? RichTextConverter.toLegacyText(text) : text);
    }

    /**
     * Shows a form of buttons and hands back the zero-based position of the chosen one.
     * Nothing happens when the form is closed.
     *
     * @param viewer the player to show the form to
     * @param title the form title
     * @param content optional body text, or null
     * @param labels the button labels, in position order
     * @param answer receives the chosen position
     * @return true when the form was sent
     */
    public static boolean choose(Player viewer, String title, String content, List<String> labels,
                                 IntConsumer answer) {
        // Passing no close handler means closing the form does nothing.
        return choose(viewer, title, content, labels, null, answer, null);
    }

    /**
     * Shows a form of buttons and notices when the window is dismissed.
     *
     * @param viewer the player to show the form to
     * @param title the form title
     * @param content optional body text, or null
     * @param labels the button labels, in position order
     * @param answer receives the chosen position when a button is pressed
     * @param closed runs when the window is dismissed without a choice; nothing happens on
     *               close when null
     * @return true when the form was sent
     */
    public static boolean choose(Player viewer, String title, String content, List<String> labels,
                                 IntConsumer answer, Runnable closed) {
        return choose(viewer, title, content, labels, null, answer, closed);
    }

    /**
     * Shows a form of buttons, each with its own optional image, and notices when the window is
     * dismissed.
     *
     * @param icons one entry per label, or null for a text-only form
     */
    public static boolean choose(Player viewer, String title, String content, List<String> labels,
                                 List<FormImage> icons, IntConsumer answer, Runnable closed) {
        SimpleForm.Builder builder = SimpleForm.builder().title(text(title));
        if (content != null && !content.isEmpty()) {
            builder.content(text(content));
        }
        for (int index = 0; index < labels.size(); index++) {
            // Icons may be shorter than labels; buttons past the end of the icon list get no
            // image.
            button(builder, text(labels.get(index)), icons != null && index < icons.size() ? icons.get(index) : null);
        }
        // The clicked button id is the position in labels, which is why icons and actions must
        // stay aligned with it.
        builder.validResultHandler(response -> sync(viewer, () -> answer.accept(response.clickedButtonId())));
        // Without a close handler a dismissed form leaves no callback at all.
        if (closed != null) {
            builder.closedOrInvalidResultHandler(() -> sync(viewer, closed));
        }
        return send(viewer, builder.build());
    }

    /**
     * Asks a Bedrock player to confirm something with a two-button form.
     *
     * <p>The callbacks pass through the same synchronisation as {@link #ask}.</p>
     *
     * @param viewer the player to ask
     * @param title the form title
     * @param content the question
     * @param accept the label of the button that continues
     * @param cancel the label of the button that backs out
     * @param accepted runs on the player's scheduler when they agree
     * @param declined runs on the player's scheduler when they back out or close the form
     */
    public static boolean confirm(Player viewer, String title, String content, String accept,
                                  String cancel, Runnable accepted, Runnable declined) {
        return send(viewer, ModalForm.builder()
                .title(text(title))
                .content(text(content))
                .button1(text(accept))
                .button2(text(cancel))
                .validResultHandler(response -> sync(viewer,
                        response.clickedFirst() ? accepted : declined))
                .closedOrInvalidResultHandler(() -> sync(viewer, declined))
                .build());
    }

    /**
     * Runs the action on the player's scheduler, only if the player is still online. A null
     * action is ignored.
     */
    public static void sync(Player viewer, Runnable action) {
        if (action == null) {
            return;
        }
        PhoenixDuels.getInstance().getScheduler().runSync(viewer, () -> {
            // The player may have logged off between answering and this task running; the action
            // is then dropped.
            if (viewer.isOnline()) {
                action.run();
            }
        });
    }

    public static String text(String value) {
        if (value == null) {
            return "";
        }
        // '&' codes are turned into legacy colour codes first so the hex patterns, which match the
        // translated form, can strip them.
        String translated = ChatColor.translateAlternateColorCodes('&', value);
        return RAW_HEX.matcher(HEX.matcher(translated).replaceAll("")).replaceAll("");
    }

    public static String text(Player viewer, String value) {
        // Placeholders are filled in for the viewer before the colour clean-up.
        return text(value == null ? null : Placeholders.setPlaceholders(value, viewer));
    }

    public static String text(Player viewer, List<String> values) {
        // Lines are joined with newlines into one form text; null or empty gives an empty string.
        return values == null || values.isEmpty() ? "" : text(viewer, String.join("\n", values));
    }

    /**
     * Fetches a translation, whose lines are joined with newlines.
     *
     * @param key the translation key
     * @param replacements key/value pairs passed to the translation lookup
     * @return the joined text, ready for a form or button
     */
    public static String line(String key, Object... replacements) {
        return text(String.join("\n", Translations.t(key, replacements)));
    }

    /**
     * A null icon yields a text-only button rather than passing null to cumulus.
     */
    public static void button(SimpleForm.Builder builder, String label, FormImage icon) {
        if (icon == null) {
            builder.button(label);
        } else {
            builder.button(label, icon);
        }
    }

    /** Resolves the button image for an item, see {@link BedrockIcons#of(ItemStack)}. */
    public static FormImage icon(ItemStack item) {
        return BedrockIcons.of(item);
    }

    /**
     * The button that hands a Bedrock player back the chest menu.
     *
     * @return the localized button label
     */
    public static String switchButton() {
        return line("bedrock.switch-to-chest");
    }

    /**
     * Records the opt-out, tells the player, and reopens the menu they came from.
     *
     * @param viewer the player who chose the chest menu
     * @param reopen reopens the menu they were in, or null on screens without one
     */
    public static void switchToChest(Player viewer, Runnable reopen) {
        // Recorded before the player is told and the menu reopens, so the reopened menu already
        // takes the chest path.
        Bedrock.setOptedOut(viewer, true);
        Translations.send(viewer, Translations.t("bedrock.opt-out.to-chest"));
        if (reopen != null) {
            reopen.run();
        }
    }

    /**
     * Creates an ordered button list that is filled before the completed menu is displayed.
     */
    public static Buttons buttons() {
        return new Buttons();
    }

    /**
     * Keeps label, icon and action together so a menu cannot add a button while forgetting
     * the handler whose index Bedrock returns.
     */
    public static final class Buttons {

        /**
         * The three lists grow together in add, so index i in each belongs to the same button.
         */
        private final List<String> labels = new ArrayList<>();
        private final List<FormImage> icons = new ArrayList<>();
        private final List<Runnable> actions = new ArrayList<>();

        private Buttons() {
        }

        public Buttons add(String label, Runnable action) {
            return add(label, (FormImage) null, action);
        }

        public Buttons add(String label, ItemStack item, Runnable action) {
            return add(label, item == null ? null : BedrockIcons.of(item), action);
        }

        public Buttons add(String label, FormImage icon, Runnable action) {
            // A null label becomes empty so the label list never holds null.
            labels.add(label == null ? "" : label);
            icons.add(icon);
            actions.add(action);
            return this;
        }

        /**
         * Offers the opt-out when the server has it enabled; otherwise adds nothing.
         */
        public Buttons addSwitchToChest(Player viewer, Runnable reopen) {
            if (Bedrock.canOptOut()) {
                // The button is only offered while the server permits opting out.
                add(switchButton(), () -> switchToChest(viewer, reopen));
            }
            return this;
        }

        public int size() {
            return labels.size();
        }

        public boolean isEmpty() {
            return labels.isEmpty();
        }

        public boolean send(Player viewer, String title, String content, Runnable closed) {
            return choose(viewer, title, content, labels, icons,
                    index -> {
                        // Bounds and null checks guard against out-of-range ids from the client
                        // and buttons added without an action.
                        if (index >= 0 && index < actions.size() && actions.get(index) != null) {
                            actions.get(index).run();
                        }
                    },
                    closed);
        }
    }
}
