package com.norsavo.phoenixduels.lib.common.uicomponents.newest;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

/**
 * Small helpers for menu texts and components.
 */
public final class Ui {
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Lines up by index with LETTERS. Each entry is a single char, so charAt(index) gives the
     * letter's small capital.
     */
    private static final String SMALL_CAPS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";

    private Ui() {
    }

    /**
     * The text with its letters in small capitals (upper and lower case alike); colour codes
     * ({@code &x} or {@code §x}) and placeholders ({@code %name%}) are left as they are.
     */
    public static String smallCaps(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean inPlaceholder = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The code character is copied along with its marker unchanged. A marker at the very
            // end of the text is kept as plain text.
            if ((c == '&' || c == '§') && i + 1 < text.length()) {
                result.append(c).append(text.charAt(++i));
                continue;
            }
            if (c == '%') {
                // The % itself is kept, and an unmatched % leaves the rest of the text unchanged.
                // Example: "&aHi %p%" gives "&aʜɪ %p%".
                inPlaceholder = !inPlaceholder;
            }
            int index = LETTERS.indexOf(Character.toLowerCase(c));
            result.append(!inPlaceholder && index >= 0 ? SMALL_CAPS.charAt(index) : c);
        }
        return result.toString();
    }

    /**
     * Component data for an item, with no slot of its own.
     */
    public static ComponentData createData(Material item, Translatable title, Translatable description) {
        return new ComponentData(item, title, description);
    }
}
