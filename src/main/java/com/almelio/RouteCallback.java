/*
 * Single-method callback interface that receives a variable number of untyped arguments.
 */
package com.almelio;

public interface RouteCallback {

    void drawRoute(Object... payload);
}
