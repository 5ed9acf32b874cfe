package com.norsavo.phoenixduels.sdk.platforms.server.internal;

import com.norsavo.phoenixduels.sdk.utilities.Colors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns the plug-in's texts into chat components and back. A text with legacy colour codes
 * (section sign or ampersand) is read as legacy text; any other text is read as MiniMessage, so
 * "&lt;red&gt;Hi" and "&amp;cHi" give the same red "Hi".
 */
public final class RichTextConverter {

    private RichTextConverter() {
    }

    public static Component deserialize(String text) {
        if (text == null || text.isEmpty())
            return Component.empty();
        // Ampersand codes are translated first, so "&cHi" counts as legacy text here.
        String coloured = Colors.replaceColorCodes(text);
        // One section sign makes the whole text legacy, so any MiniMessage tags in such a text
        // stay as literal characters.
        if (coloured.indexOf(Colors.COLOR_CHAR) >= 0)
            return LegacyComponentSerializer.legacySection().deserialize(coloured);
        return MiniMessage.miniMessage().deserialize(text);
    }

    /**
     * The text with its MiniMessage tags turned into legacy colour codes (section sign).
     */
    public static String toLegacyText(String text) {
        // Null and empty come back unchanged, not as "".
        if (text == null || text.isEmpty())
            return text;
        return LegacyComponentSerializer.legacySection().serialize(deserialize(text));
    }
}
