// Part of the stand-in server: the player profile it creates (Bukkit.createPlayerProfile) and the
// one a player head reads back, with its skin textures.
package standin.server;

import java.net.URL;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class StandInPlayerProfile implements PlayerProfile {
    private final UUID uniqueId;
    private final String name;
    private final Textures textures = new Textures();

    /** As on a server, a profile needs an id or a name. */
    public StandInPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Either id or name must be given");
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        // Only the skin is copied; Bukkit's profile also copies the cape and skin model.
        this.textures.setSkin(textures == null ? null : textures.getSkin());
    }

    static final class Textures implements PlayerTextures {
        private URL skin;

        @Override
        public URL getSkin() {
            return skin;
        }

        /** Only Minecraft's texture server holds skins, as the server checks. */
        @Override
        public void setSkin(URL skinUrl) {
            if (skinUrl != null && !"textures.minecraft.net".equals(skinUrl.getHost()))
                throw new IllegalArgumentException("Skins are only accepted from textures.minecraft.net: " + skinUrl);
            this.skin = skinUrl;
        }
    }
}
