package com.norsavo.phoenixduels.lib.common.utils.utility;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.entity.Player;

public final class PlayerUtil {

    private PlayerUtil() {
    }

    /** Sends the text as a chat line that opens the link when clicked and shows it on hover. */
    public static void sendClickableLink(Player player, String text, String url) {
        // fromLegacyText turns § colour codes into components, so the colours survive in the
        // component message.
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(text));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(url)));
        // Components go through spigot().sendMessage, because the plain sendMessage takes only
        // strings.
        player.spigot().sendMessage(component);
    }
}
