// Stand-in server's ItemMeta: the one meta of every item, with the server's serialized form ("==": "ItemMeta").
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private Integer customModelData;
    private Data data = new Data();
    /** Keys of the serialized form this meta has no field for (e.g. a crossbow's "charged"); kept as read. */
    private Map<String, Object> other = new LinkedHashMap<>();

    public StandInItemMeta() {
    }

    @Override public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }

    @Override public String getDisplayName() { return displayName; }

    @Override public void setDisplayName(String name) { this.displayName = name; }

    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }

    @Override public int getEnchantLevel(Enchantment enchantment) { return enchants.getOrDefault(enchantment, 0); }

    @Override public Map<Enchantment, Integer> getEnchants() { return Collections.unmodifiableMap(new LinkedHashMap<>(enchants)); }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < enchantment.getStartLevel() || level > enchantment.getMaxLevel())) return false;
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    @Override public void addItemFlags(ItemFlag... flags) { Collections.addAll(this.flags, flags); }

    @Override public boolean hasCustomModelData() { return customModelData != null; }

    @Override public void setCustomModelData(Integer data) { this.customModelData = data; }

    // Tooltip and item model are kept in the serialized form's keys, as the server writes them.
    @Override public boolean isHideTooltip() { return Boolean.TRUE.equals(other.get("hide-tool-tip")); }

    @Override public void setHideTooltip(boolean hideTooltip) { setExtra("hide-tool-tip", hideTooltip ? Boolean.TRUE : null); }

    @Override public boolean hasTooltipStyle() { return other.containsKey("tooltip-style"); }

    /**
     * With no style stored, this passes null to NamespacedKey.fromString, which throws; Bukkit
     * gives null instead.
     */
    @Override public NamespacedKey getTooltipStyle() { return NamespacedKey.fromString((String) other.get("tooltip-style")); }

    @Override public void setTooltipStyle(NamespacedKey tooltipStyle) { setExtra("tooltip-style", tooltipStyle == null ? null : tooltipStyle.toString()); }

    @Override public boolean hasItemModel() { return other.containsKey("item-model"); }

    /**
     * Likewise throws when no model is stored, where Bukkit gives null.
     */
    @Override public NamespacedKey getItemModel() { return NamespacedKey.fromString((String) other.get("item-model")); }

    @Override public void setItemModel(NamespacedKey itemModel) { setExtra("item-model", itemModel == null ? null : itemModel.toString()); }

    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.other = new LinkedHashMap<>(other);
            copy.data = new Data();
            copy.data.values.putAll(data.values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", other.getOrDefault("meta-type", "UNSPECIFIC"));
        if (hasDisplayName()) map.put("display-name", displayName);
        if (hasLore()) map.put("lore", new ArrayList<>(lore));
        if (hasEnchants()) {
            Map<String, Object> names = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> names.put(enchantment.getName(), level));
            map.put("enchants", names);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            flags.forEach(flag -> names.add(flag.name()));
            map.put("ItemFlags", names);
        }
        if (unbreakable) map.put("Unbreakable", true);
        if (customModelData != null) map.put("custom-model-data", customModelData);
        if (!data.isEmpty()) {
            Map<String, Object> values = new LinkedHashMap<>();
            data.values.forEach((key, value) -> values.put(key.toString(), value));
            map.put("PublicBukkitValues", values);
        }
        other.forEach(map::putIfAbsent);
        return map;
    }

    /** Reads the map serialize() writes; enchantments the server does not know are dropped. */
    public static StandInItemMeta deserialize(Map<String, Object> map) {
        StandInItemMeta meta = StandInItemMetas.forMetaType(String.valueOf(map.get("meta-type")));
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            switch (entry.getKey()) {
                case "==":
                    break;
                case "meta-type":
                    // UNSPECIFIC is what serialize() writes for a plain meta; other kinds are kept.
                    if (!"UNSPECIFIC".equals(value)) meta.other.put(entry.getKey(), value);
                    break;
                case "display-name":
                    meta.displayName = String.valueOf(value);
                    break;
                case "lore":
                    meta.lore = new ArrayList<>();
                    for (Object line : (List<?>) value) meta.lore.add(String.valueOf(line));
                    break;
                case "enchants":
                    for (Map.Entry<?, ?> enchant : ((Map<?, ?>) value).entrySet()) {
                        Enchantment enchantment = Enchantment.getByName(String.valueOf(enchant.getKey()));
                        if (enchantment != null) meta.enchants.put(enchantment, ((Number) enchant.getValue()).intValue());
                    }
                    break;
                case "ItemFlags":
                    for (Object flag : (Iterable<?>) value) meta.flags.add(ItemFlag.valueOf(String.valueOf(flag)));
                    break;
                case "Unbreakable":
                    meta.unbreakable = Boolean.TRUE.equals(value);
                    break;
                case "PublicBukkitValues":
                    for (Map.Entry<?, ?> stored : ((Map<?, ?>) value).entrySet()) {
                        NamespacedKey key = NamespacedKey.fromString(String.valueOf(stored.getKey()));
                        if (key != null) meta.data.values.put(key, stored.getValue());
                    }
                    break;
                case "custom-model-data":
                    meta.customModelData = ((Number) value).intValue();
                    break;
                default:
                    meta.other.put(entry.getKey(), value);
            }
        }
        return meta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandInItemMeta)) return false;
        StandInItemMeta m = (StandInItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && enchants.equals(m.enchants)
                && flags.equals(m.flags) && unbreakable == m.unbreakable && Objects.equals(customModelData, m.customModelData)
                && other.equals(m.other) && data.values.equals(m.data.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, flags, unbreakable, customModelData, other, data.values);
    }

    /** A value of the serialized form kept beside the fields (a kind of meta keeps its own values here). */
    protected Object getExtra(String key) {
        return other.get(key);
    }

    /** Sets such a value; null removes it. */
    protected void setExtra(String key, Object value) {
        if (value == null) other.remove(key);
        else other.put(key, value);
    }

    /** The item's plug-in values, kept in their stored (primitive) form. */
    static final class Data implements PersistentDataContainer, PersistentDataAdapterContext {
        private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            values.put(key, type.toPrimitive(value, this));
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getPrimitiveType().isInstance(values.get(key));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key);
            // A value stored under another primitive type gives null here; Bukkit's get throws
            // IllegalArgumentException for such a mismatch and gives null only for a missing key.
            return type.getPrimitiveType().isInstance(value) ? type.fromPrimitive(type.getPrimitiveType().cast(value), this) : null;
        }

        @Override
        public void remove(NamespacedKey key) {
            values.remove(key);
        }

        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }
    }
}
