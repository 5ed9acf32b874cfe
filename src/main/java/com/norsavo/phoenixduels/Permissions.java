/*
 * Holds permission node names as string constants, and a Lombok-generated private constructor
 * prevents instantiation.
 */
package com.norsavo.phoenixduels;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Permissions {
    /**
     * Permission node for administrators.
     */
    public static final String ADMIN = "phoenixduels.admin";
}
