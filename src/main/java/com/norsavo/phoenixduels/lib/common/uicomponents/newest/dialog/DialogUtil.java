package com.norsavo.phoenixduels.lib.common.uicomponents.newest.dialog;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Asks a player for one line of text in a dialog. Servers here have no native dialog screen, so
 * a Bedrock player gets a form and anyone else is asked in chat (the next line they type).
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static void askForInput(Player player, String title, String field, String prompt, String initial, Consumer<String> answer) {
        // When this returns true the player was asked in a form, and chat is not used.
        if (BedrockClicks.ask(player, title, field, prompt, initial, answer)) {
            return;
        }
        player.sendMessage(title);
        // The current value is appended only when there is one; for example, field "Name" with
        // "Arena" adds " §7(Name: Arena)".
        player.sendMessage(prompt + (initial == null || initial.isEmpty() ? "" : " §7(" + field + ": " + initial + ")"));
        // The next chat line the player types goes to the answer.
        UiComponents.awaitInput(player, answer);
    }
}
