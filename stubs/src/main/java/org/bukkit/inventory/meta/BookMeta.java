// Stand-in for the Bukkit API's BookMeta: the meta of a written book: author, title and pages.
package org.bukkit.inventory.meta;

import net.md_5.bungee.api.chat.BaseComponent;

public interface BookMeta extends ItemMeta {
    void setAuthor(String author);

    void setTitle(String title);

    Spigot spigot();

    /** The chat-component side of a book's meta; the stand-in's book meta overrides it. */
    class Spigot {
        public void setPages(BaseComponent[]... pages) {
            throw new UnsupportedOperationException("Not supported by this meta");
        }
    }
}
