// Stand-in for the Bukkit API's InvalidConfigurationException: a configuration text that cannot be parsed.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
