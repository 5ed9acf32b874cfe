package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter;

import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;

/**
 * Converts a Java type {@code T} to the value {@code S} stored in YAML and back.
 * A value the adapter returns from {@link #serialize} is written in turn: a scalar, list or map as
 * is, an object by its config fields.
 */
public abstract class ConfigAdapter<T, S> {

    /**
     * Reads the stored value.
     *
     * @throws WarningException when the value is wrong: the field keeps its default
     * @throws ErrorException   when the value cannot be handled at all
     */
    public abstract T deserialize(ConfigurationReader reader, Type type, Object serialized) throws ErrorException, WarningException;

    /**
     * The returned value is written in turn. Only ErrorException can be thrown here, so a bad
     * value has no default to fall back to.
     */
    public abstract S serialize(ConfigurationWriter writer, T javaObject) throws ErrorException;
}
