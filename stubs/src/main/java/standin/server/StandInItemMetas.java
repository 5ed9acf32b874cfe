// Part of the stand-in server: the kinds of item meta (player heads, potions, books, leather and
// other armor, fireworks). Each keeps its own values in the serialized form's map, under the
// meta's "meta-type".
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.profile.PlayerProfile;

public final class StandInItemMetas {
    private StandInItemMetas() {
    }

    /** A new, empty meta of the kind the material carries. */
    public static StandInItemMeta forType(Material type) {
        String name = type.name();
        if (name.endsWith("_SKULL") || name.endsWith("_HEAD")) return new Skull();
        if (type == Material.POTION || type == Material.SPLASH_POTION || type == Material.LINGERING_POTION || type == Material.TIPPED_ARROW) return new Potion();
        // A writable book gets the signed-book meta here, serialized as BOOK_SIGNED; Bukkit gives
        // it a plain book meta of type BOOK.
        if (name.equals("WRITTEN_BOOK") || type == Material.WRITABLE_BOOK) return new Book();
        if (type == Material.FIREWORK_ROCKET) return new Firework();
        // LEATHER_HORSE_ARMOR ends in none of the armor suffixes, so it falls through to the plain
        // meta; Bukkit gives it leather armor meta.
        if (name.startsWith("LEATHER_") && isArmor(name)) return new LeatherArmor();
        if (isArmor(name)) return new Armor();
        // Every other material, AIR included, gets a plain meta; Bukkit's item factory gives null
        // for AIR.
        return new StandInItemMeta();
    }

    private static boolean isArmor(String name) {
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
    }

    /** A new, empty meta of the serialized "meta-type" (UNSPECIFIC or unknown: the plain meta). */
    static StandInItemMeta forMetaType(String metaType) {
        switch (metaType) {
            case "SKULL": return new Skull();
            case "POTION": return new Potion();
            case "BOOK_SIGNED": return new Book();
            case "FIREWORK": return new Firework();
            case "LEATHER_ARMOR": return new LeatherArmor();
            case "ARMOR": return new Armor();
            default: return new StandInItemMeta();
        }
    }

    /** A player head: its owner by name (and id when set from a player or profile), and the skin of a profile. */
    public static class Skull extends StandInItemMeta implements SkullMeta {
        public Skull() {
            setExtra("meta-type", "SKULL");
        }

        @Override
        public String getOwner() {
            Object owner = getExtra("skull-owner");
            return owner == null ? null : String.valueOf(owner);
        }

        @Override
        public boolean setOwner(String owner) {
            setExtra("skull-owner", owner);
            setExtra("skull-owner-uuid", null);
            setExtra("skull-skin", null);
            // Always true here, even for a name over 16 characters, which Bukkit refuses by
            // returning false.
            return true;
        }

        /** The owner by id, or else an offline player of the owner's name. */
        @Override
        public OfflinePlayer getOwningPlayer() {
            Object id = getExtra("skull-owner-uuid");
            if (id != null) return Bukkit.getOfflinePlayer(UUID.fromString(String.valueOf(id)));
            String owner = getOwner();
            return owner == null ? null : Bukkit.getOfflinePlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + owner).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            setExtra("skull-owner", owner == null ? null : owner.getName());
            setExtra("skull-owner-uuid", owner == null ? null : owner.getUniqueId().toString());
            setExtra("skull-skin", null);
            return true;
        }

        /** The owner's profile: name, id and the skin set with setOwnerProfile; null without an owner. */
        @Override
        public PlayerProfile getOwnerProfile() {
            Object id = getExtra("skull-owner-uuid");
            String owner = getOwner();
            if (id == null && owner == null) return null;
            StandInPlayerProfile profile = new StandInPlayerProfile(id == null ? null : UUID.fromString(String.valueOf(id)), owner);
            Object skin = getExtra("skull-skin");
            try {
                if (skin != null) profile.getTextures().setSkin(new java.net.URL(String.valueOf(skin)));
            } catch (java.net.MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            return profile;
        }

        @Override
        public void setOwnerProfile(PlayerProfile profile) {
            java.net.URL skin = profile == null ? null : profile.getTextures().getSkin();
            setExtra("skull-owner", profile == null ? null : profile.getName());
            setExtra("skull-owner-uuid", profile == null || profile.getUniqueId() == null ? null : profile.getUniqueId().toString());
            setExtra("skull-skin", skin == null ? null : skin.toString());
        }
    }

    public static class Potion extends StandInItemMeta implements PotionMeta {
        public Potion() {
            setExtra("meta-type", "POTION");
        }
    }

    public static class Book extends StandInItemMeta implements BookMeta {
        public Book() {
            setExtra("meta-type", "BOOK_SIGNED");
        }

        @Override
        public void setAuthor(String author) {
            setExtra("author", author);
        }

        @Override
        public void setTitle(String title) {
            setExtra("title", title);
        }

        public String getTitle() {
            Object title = getExtra("title");
            return title == null ? null : title.toString();
        }

        /** The pages as their legacy text. */
        @SuppressWarnings("unchecked")
        public List<String> getPages() {
            Object pages = getExtra("pages");
            return pages instanceof List ? new ArrayList<>((List<String>) pages) : new ArrayList<>();
        }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void setPages(net.md_5.bungee.api.chat.BaseComponent[]... pages) {
                    List<String> texts = new ArrayList<>();
                    for (net.md_5.bungee.api.chat.BaseComponent[] page : pages) texts.add(net.md_5.bungee.api.chat.BaseComponent.toLegacyText(page));
                    setExtra("pages", texts);
                }
            };
        }
    }

    /** A firework rocket: its effects and flight power (0 to 127). */
    public static class Firework extends StandInItemMeta implements FireworkMeta {
        public Firework() {
            setExtra("meta-type", "FIREWORK");
        }

        @Override
        public void addEffect(FireworkEffect effect) {
            if (effect == null) throw new IllegalArgumentException("Effect cannot be null");
            List<Object> effects = new ArrayList<>();
            Object old = getExtra("firework-effects");
            if (old instanceof List) effects.addAll((List<?>) old);
            effects.add(effect);
            setExtra("firework-effects", effects);
        }

        @Override
        public void setPower(int power) {
            if (power < 0 || power > 127) throw new IllegalArgumentException("Power cannot be less than zero or greater than 127");
            setExtra("power", power);
        }
    }

    /** Armor, which may carry a trim. */
    public static class Armor extends StandInItemMeta implements ArmorMeta {
        public Armor() {
            setExtra("meta-type", "ARMOR");
        }

        protected Armor(String metaType) {
            setExtra("meta-type", metaType);
        }

        @Override
        public void setTrim(ArmorTrim trim) {
            setExtra("trim", trim);
        }
    }

    /** Leather armor: a trim and a dye colour. */
    public static class LeatherArmor extends Armor implements LeatherArmorMeta {
        public LeatherArmor() {
            super("LEATHER_ARMOR");
        }

        @Override
        public void setColor(Color color) {
            setExtra("color", color);
        }
    }
}
