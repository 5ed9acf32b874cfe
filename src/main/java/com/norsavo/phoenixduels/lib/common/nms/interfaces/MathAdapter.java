/*
 * Declares sine and cosine as methods that implementations must supply.
 */
package com.norsavo.phoenixduels.lib.common.nms.interfaces;

public interface MathAdapter {

    double sin(double angle);

    double cos(double angle);
}
