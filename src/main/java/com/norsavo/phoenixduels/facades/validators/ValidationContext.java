/*
 * Holds an object to check plus a string-keyed parameter map, and runs Validation classes against
 * it in a chain. A context comes from prepare with no parameters, or from builder followed by with
 * and create. Each validate call makes a fresh instance of the given class, hands it this context
 * and the object, and returns the context so calls can be chained; the first check that throws
 * ends the chain.
 */
package com.norsavo.phoenixduels.facades.validators;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public class ValidationContext<T>{

    private final T object;
    private final Map<String, Object> params = new HashMap<>();

    private ValidationContext(T object) {
        this.object = object;
    }

    private ValidationContext(T object, Map<String, Object> params) {
        this.object = object;
        // The builder's entries are copied, so later with calls on the builder do not reach this
        // context.
        this.params.putAll(params);
    }

    public boolean is(String key) {
        // Only a stored Boolean TRUE counts; a missing key, false, or the string "true" all give
        // false.
        return Boolean.TRUE.equals(params.get(key));
    }

    @SuppressWarnings("unchecked")
    public <K> K get(String key, Class<K> type) {
        Object obj = params.get(key);
        // A missing key or a value of another type gives null instead of a ClassCastException.
        if (type.isInstance(obj)) {
            return (K) obj;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public ValidationContext<T> validate(Class<? extends Validation<? super T>> validationClazz) {
        Validation<T> validation;
        try {
            // Each Validation class needs a no-argument constructor that reflection can reach;
            // instantiation failures are wrapped in a RuntimeException.
            validation = (Validation<T>) validationClazz.newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }

        // Validate the object
        validation.validate(this, object);
        return this;
    }


    public void add(String key, Object value) {
        params.put(key, value);
    }

    public void remove(String key) {
        params.remove(key);
    }

    /**
     * Returns a read-only view; changes go through add, remove and clear.
     */
    public Map<String, Object> getParams() {
        return Collections.unmodifiableMap(params);
    }

    public void clear() {
        params.clear();
    }

    public static <T> Builder<T> builder(T object) {
        return new Builder<>(object);
    }

    public static <T> ValidationContext<T> prepare(T object) {
        return new ValidationContext<>(object);
    }

    public static class Builder<T> {

        private T object;
        private final Map<String, Object> params = new HashMap<>();

        public Builder(T object) {
            this.object = object;
        }

        public Builder<T> with(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public ValidationContext<T> create() {
            return new ValidationContext<>(object, params);
        }
    }

}
