/*
 * One check on an object, which signals failure by throwing instead of returning a result.
 */
package com.norsavo.phoenixduels.facades.validators;

public interface Validation<T>{

    public void validate(ValidationContext<T> context, T object) throws IllegalArgumentException, IllegalStateException;

}
