package com.norsavo.phoenixduels.bedrock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.geysermc.cumulus.util.FormImage;

/**
 * Maps inventory items to the image Bedrock form buttons can render.
 *
 * <p>A material is looked up in the bundled {@code bedrock/icons.json} table, which maps it
 * to a texture path; materials missing from the table fall back to the configured icon URL,
 * if any.</p>
 *
 * <p>Items carrying a custom model are never given the material's default icon. Player heads
 * are tried first: their skin is shown through the configured head URL as a {@code url}
 * image.</p>
 */
public final class BedrockIcons {

    /**
     * Material name to texture path, filled at most once by paths().
     */
    private static final Map<String, String> PATHS = new HashMap<>();
    /** ItemMeta#hasItemModel, resolved once; null on servers without it. */
    private static final Method HAS_ITEM_MODEL = findHasItemModel();
    /**
     * Set before loading is attempted, so a missing or broken table is not read again.
     */
    private static boolean loaded;

    private BedrockIcons() {
    }

    /**
     * @param item the item to represent, may be null
     * @return the button icon, or null for no icon (disabled, air, or a custom model with no
     *         skin to show)
     */
    public static FormImage of(ItemStack item) {
        return of(item, isCustom(item));
    }

    /**
     * Same as {@link #of(ItemStack)}, for callers that already know whether the item carries a
     * custom model.
     */
    public static FormImage of(ItemStack item, boolean custom) {
        SettingsConfiguration settings = PhoenixDuels.getInstance().getConfiguration();
        if (!settings.isBedrockIcons() || item == null || item.getType() == Material.AIR) {
            return null;
        }

        // Heads are tried before the custom-model check, so a custom head with a skin still gets
        // an icon.
        if (item.getType() == Material.PLAYER_HEAD) {
            FormImage head = head(settings, item);
            if (head != null) {
                return head;
            }
        }
        // A custom model with no head image gets no icon instead of a misleading default.
        if (custom) {
            return null;
        }

        // Materials in the bundled table map to a fixed texture path.
        String path = paths().get(item.getType().name());
        if (path != null) {
            return FormImage.of(FormImage.Type.PATH, path);
        }

        String pattern = settings.getBedrockIconFallbackUrl();
        if (pattern != null && !pattern.isEmpty()) {
            return FormImage.of(FormImage.Type.URL,
                    pattern.replace("%material%", item.getType().name().toLowerCase(Locale.ROOT)));
        }
        return null;
    }

    /**
     * Custom items are recognized by custom model data or, where the server supports it, an
     * item model.
     */
    public static boolean isCustom(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        if (meta.hasCustomModelData()) {
            return true;
        }
        if (HAS_ITEM_MODEL == null) {
            return false;
        }
        try {
            // Anything other than TRUE, including a failed reflective call, counts as not custom.
            return Boolean.TRUE.equals(HAS_ITEM_MODEL.invoke(meta));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static FormImage head(SettingsConfiguration settings, ItemStack item) {
        String pattern = settings.getBedrockHeadUrl();
        // No head URL pattern or no skull meta means no head image and the caller falls through.
        if (pattern == null || pattern.isEmpty() || !(item.getItemMeta() instanceof SkullMeta)) {
            return null;
        }
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        String texture = null;
        try {
            PlayerProfile profile = meta.getOwnerProfile();
            URL skin = profile == null ? null : profile.getTextures().getSkin();
            if (skin != null) {
                // The skin URL's trailing segment is the texture hash.
                String path = skin.getPath();
                // For example a skin path ending in "/texture/abc123" yields "abc123".
                texture = path.substring(path.lastIndexOf('/') + 1);
            } else if (profile != null && profile.getName() != null) {
                // No skin texture: fall back to the profile's name.
                texture = profile.getName();
            }
        } catch (NoSuchMethodError older) {
            // Servers without the profile API: only an owning player applies.
            texture = meta.getOwningPlayer() == null ? null : meta.getOwningPlayer().getName();
        }
        if (texture == null || texture.isEmpty()) {
            return null;
        }
        return FormImage.of(FormImage.Type.URL, pattern.replace("%texture%", texture));
    }

    /**
     * Synchronized so only one thread loads the table and others never see it half filled.
     */
    private static synchronized Map<String, String> paths() {
        if (loaded) {
            return PATHS;
        }
        loaded = true;
        PhoenixDuels plugin = PhoenixDuels.getInstance();
        try (InputStream input = plugin.getOriginal().getResource("bedrock/icons.json")) {
            if (input == null) {
                plugin.getLogger().warn("The Bedrock icon table is missing from the jar; form buttons have no icons.");
                return PATHS;
            }
            JsonObject table = new JsonParser().parse(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (String material : table.keySet()) {
                // Each value must be a JSON string; any failure is logged and leaves the entries
                // read so far.
                PATHS.put(material, table.get(material).getAsString());
            }
        } catch (Exception exception) {
            plugin.getLogger().error("Could not read the Bedrock icon table", exception);
        }
        return PATHS;
    }

    private static Method findHasItemModel() {
        try {
            return ItemMeta.class.getMethod("hasItemModel");
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }
}
