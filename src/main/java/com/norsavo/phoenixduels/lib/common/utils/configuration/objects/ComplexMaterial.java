package com.norsavo.phoenixduels.lib.common.utils.configuration.objects;

import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;
import java.util.Objects;
import java.util.function.Function;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A material of a menu item, with the skin texture of a player head, or an item of another
 * plug-in named {@code namespace:id} that a hook resolves. In a file: {@code DIAMOND_SWORD},
 * {@code PLAYER_HEAD;<texture>} or {@code namespace:id}.
 */
@Getter
@Adaptable(adapter = ComplexMaterial.Adapter.class)
public class ComplexMaterial {
    /**
     * Volatile so that a resolver registered on one thread is seen by parseItem on another.
     */
    private static volatile Function<String, ItemStack> hookResolver;

    private final Material material;
    private final String texture;
    /**
     * The {@code namespace:id} of a hook's item, or null.
     */
    private final String hookKey;

    public ComplexMaterial(Material material) {
        this(material, null);
    }

    public ComplexMaterial(Material material, String texture) {
        this(material, texture, null);
    }

    private ComplexMaterial(Material material, String texture, String hookKey) {
        this.material = material;
        this.texture = texture;
        this.hookKey = hookKey;
    }

    public static ComplexMaterial of(Material material) {
        return new ComplexMaterial(material);
    }

    /**
     * Sets how {@code namespace:id} items are made (the hooks of item plug-ins); the resolver gives
     * null for an unknown id.
     */
    public static void registerHookResolver(Function<String, ItemStack> resolver) {
        hookResolver = resolver;
    }

    public boolean isTextureValid() {
        return texture != null && !texture.isBlank();
    }

    /**
     * A new item stack of this material; a hook's item when one resolves it. A player head with a
     * texture (a skin URL or a base64 skin property) carries that skin.
     */
    public ItemStack parseItem() {
        if (hookKey != null) {
            // Read once into a local, so the null check and the call use the same resolver even if
            // it is replaced meanwhile.
            Function<String, ItemStack> resolver = hookResolver;
            ItemStack item = resolver == null ? null : resolver.apply(hookKey);
            // With no resolver, or a null result, this falls back to the plain material. For a
            // hook item read from a file, that is stone.
            if (item != null) return item;
        }
        if (material == Material.PLAYER_HEAD && isTextureValid()) {
            // A texture starting with "http" is taken as a skin URL, and anything else as a base64
            // skin property.
            return texture.startsWith("http") ? Utilities.getNMSFactory().createTexturedSkullFromUrl(texture)
                    : Utilities.getNMSFactory().createTexturedSkullFromBase64(texture);
        }
        return new ItemStack(material);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComplexMaterial)) return false;
        ComplexMaterial other = (ComplexMaterial) o;
        return material == other.material && Objects.equals(texture, other.texture) && Objects.equals(hookKey, other.hookKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, texture, hookKey);
    }

    @Override
    public String toString() {
        // A hook's key is written alone, so it reads back as the same hook item.
        if (hookKey != null) return hookKey;
        return isTextureValid() ? material.name() + ";" + texture : material.name();
    }

    public static class Adapter extends ConfigAdapter<ComplexMaterial, String> {
        @Override
        public ComplexMaterial deserialize(ConfigurationReader reader, Type type, Object serialized) throws WarningException {
            if (!(serialized instanceof String)) {
                throw new WarningException("Expected \"String\", founded \"" + serialized.getClass().getSimpleName() + "\"");
            }
            String value = ((String) serialized).trim();
            int separator = value.indexOf(';');
            // Only the first ';' splits. For example, " PLAYER_HEAD ; abc;d " gives the name
            // "PLAYER_HEAD" and the texture "abc;d".
            String name = separator < 0 ? value : value.substring(0, separator).trim();
            String texture = separator < 0 ? null : value.substring(separator + 1).trim();
            try {
                // "diamond sword" becomes DIAMOND_SWORD. "PLAYER_HEAD;" keeps an empty texture,
                // which isTextureValid treats as none.
                return new ComplexMaterial(Material.valueOf(name.toUpperCase().replace(' ', '_')), texture);
            } catch (IllegalArgumentException ex) {
                // Not a server material: an item of another plug-in, shown as stone until resolved.
                if (name.indexOf(':') > 0) return new ComplexMaterial(Material.STONE, null, name);
                // Reached for a name with no ':' or with ':' first, such as ":id".
                throw new WarningException("Unknown material \"" + name + "\"");
            }
        }

        @Override
        public String serialize(ConfigurationWriter writer, ComplexMaterial material) {
            return material.toString();
        }
    }
}
