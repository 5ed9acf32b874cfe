package com.norsavo.phoenixduels.lib.common.utils.objects;

import lombok.Data;

/**
 * Two values kept together.
 */
@Data
public class Pair<A, B> {
    private final A first;
    private final B second;
}
