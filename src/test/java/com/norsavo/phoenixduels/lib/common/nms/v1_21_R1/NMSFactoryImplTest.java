/*
 * Checks translateColorCodes: &#FF00aa becomes §x plus a lowercased § digit for each hex digit, &l
 * becomes §l, and &z stays.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_21_R1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NMSFactoryImplTest {

    @Test
    void translatesAmpersandAndHexColours() {
        assertEquals("§x§f§f§0§0§a§aRed §lbold &z",
                new NMSFactoryImpl().translateColorCodes("&#FF00aaRed &lbold &z"));
    }
}
