package com.norsavo.phoenixduels.sdk.hooks.minimessage;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;

/**
 * Sends texts written with MiniMessage tags ("&lt;red&gt;Hi") as formatted chat.
 */
public class MiniMessageHook extends ServerHook {

    /**
     * Sends the line, its MiniMessage tags turned into formatting.
     */
    public void sendRichMessage(CommandSender sender, String message) {
        // Turned into § codes for the plain-string sendMessage; click and hover actions are lost
        // and hex colours fall back to the nearest named colour.
        sender.sendMessage(LegacyComponentSerializer.legacySection().serialize(MiniMessage.miniMessage().deserialize(message)));
    }
}
