/*
 * Fluent builders for written books. TextBuilder turns a string plus colour, styles and actions
 * into one chat component. PageBuilder gathers components into one page's array, and BookBuilder
 * writes an author, a title and those page arrays into a WRITTEN_BOOK's meta. BookBuilder.build
 * must be called to put the meta back on the item, and openPlayer then shows the finished item.
 */
package com.norsavo.phoenixduels.lib.book;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * Builds written books whose pages are chat components (clickable and hoverable text), and opens
 * them for players without putting them in their inventory.
 */
public final class BookUtil {

    private BookUtil() {
    }

    public static BookBuilder writtenBook() {
        return new BookBuilder(new ItemStack(Material.WRITTEN_BOOK));
    }

    /**
     * Opens the book on the player's screen.
     */
    public static void openPlayer(Player player, ItemStack book) {
        player.openBook(book);
    }

    public static final class BookBuilder {
        private final ItemStack book;
        /**
         * Taken once from the item; the setters change only this until build writes it back.
         */
        private final BookMeta meta;

        private BookBuilder(ItemStack book) {
            this.book = book;
            // The cast holds because the only caller, writtenBook, passes a WRITTEN_BOOK item.
            this.meta = (BookMeta) book.getItemMeta();
        }

        public BookBuilder author(String author) {
            meta.setAuthor(author);
            return this;
        }

        public BookBuilder title(String title) {
            meta.setTitle(title);
            return this;
        }

        /**
         * Replaces the pages; each page is the components it shows in order.
         */
        public BookBuilder pages(BaseComponent[][] pages) {
            // Replaces any pages set earlier rather than appending; each inner array becomes one
            // page.
            meta.spigot().setPages(pages);
            return this;
        }

        public ItemStack build() {
            // Without this step, nothing set on meta reaches the item. Calling build twice returns
            // the same item instance.
            book.setItemMeta(meta);
            return book;
        }
    }

    /**
     * The components of one page, in order.
     */
    public static final class PageBuilder {
        private final List<BaseComponent> components = new ArrayList<>();

        public PageBuilder add(BaseComponent component) {
            components.add(component);
            return this;
        }

        public PageBuilder newLine() {
            // A component holding only a line break, so whatever is added next starts on a new
            // line.
            return add(new TextComponent("\n"));
        }

        public BaseComponent[] build() {
            // Returns a new array on each call, so the builder can keep adding afterwards.
            return components.toArray(new BaseComponent[0]);
        }
    }

    /**
     * One piece of text with its colour, styles and click and hover actions.
     */
    public static final class TextBuilder {
        private final String text;
        /**
         * Null means no colour is set on the component.
         */
        private ChatColor color;
        private final List<ChatColor> styles = new ArrayList<>();
        private ClickAction onClick;
        private HoverAction onHover;

        private TextBuilder(String text) {
            this.text = text;
        }

        public static TextBuilder of(String text) {
            return new TextBuilder(text);
        }

        public TextBuilder color(ChatColor color) {
            this.color = color;
            return this;
        }

        /**
         * Adds formats such as bold or italic.
         */
        public TextBuilder style(ChatColor... styles) {
            this.styles.addAll(Arrays.asList(styles));
            return this;
        }

        public TextBuilder onClick(ClickAction action) {
            this.onClick = action;
            return this;
        }

        public TextBuilder onHover(HoverAction action) {
            this.onHover = action;
            return this;
        }

        public BaseComponent build() {
            TextComponent component = new TextComponent(text);
            if (color != null)
                component.setColor(net.md_5.bungee.api.ChatColor.getByChar(color.getChar()));
            for (ChatColor style : styles) {
                // Only these five formats become flags. Colours or RESET passed to style fall into
                // default and are ignored, and a repeated style just sets the same flag again.
                switch (style) {
                    case BOLD: component.setBold(true); break;
                    case ITALIC: component.setItalic(true); break;
                    case UNDERLINE: component.setUnderlined(true); break;
                    case STRIKETHROUGH: component.setStrikethrough(true); break;
                    case MAGIC: component.setObfuscated(true); break;
                    default: break;
                }
            }
            // The fields are overwritten by each call, so only the last onClick and onHover reach
            // the component.
            if (onClick != null)
                component.setClickEvent(onClick.event);
            if (onHover != null)
                component.setHoverEvent(onHover.event);
            return component;
        }
    }

    /**
     * What clicking the text does.
     */
    public static final class ClickAction {
        /**
         * Private, but read directly by TextBuilder.build, which is allowed because both are
         * nested in BookUtil.
         */
        private final ClickEvent event;

        private ClickAction(ClickEvent event) {
            this.event = event;
        }

        public static ClickAction openUrl(String url) {
            return new ClickAction(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        }

        /**
         * The player sends the command (with its slash) as if typed.
         */
        public static ClickAction runCommand(String command) {
            return new ClickAction(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        }
    }

    /**
     * What hovering over the text shows.
     */
    public static final class HoverAction {
        private final HoverEvent event;

        private HoverAction(HoverEvent event) {
            this.event = event;
        }

        public static HoverAction showText(String text) {
            // The text is parsed for legacy § codes, so "§aHi" shows as green "Hi" in the hover
            // box.
            return new HoverAction(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new Text(TextComponent.fromLegacyText(text))));
        }
    }
}
