/*
 * Passes the plug-in's messages to a java.util.logging Logger: info logs at INFO, warn at WARNING
 * and error at SEVERE.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.components;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plug-in's logger, over the server's logger of the plug-in.
 */
public class ServerLogger {
    private final Logger logger;

    public ServerLogger(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    /**
     * The overloads with a Throwable attach it to the log record, so handlers can print its stack
     * trace with the message.
     */
    public void warn(String message, Throwable throwable) {
        logger.log(Level.WARNING, message, throwable);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }
}
