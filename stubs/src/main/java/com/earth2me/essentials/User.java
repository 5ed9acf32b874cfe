// Stand-in for Essentials' User: a player as Essentials keeps them (vanish state, /back location).
package com.earth2me.essentials;

public interface User {
    boolean isVanished();

    void setVanished(boolean vanished);

    void setLastLocation();
}
