package com.almelio;

public interface RouteCallback {

    void onEvent(Object... payload);
}
