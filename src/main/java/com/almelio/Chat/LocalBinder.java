/*
 * Binder for a local service that holds the service only through a WeakReference, so the binder
 * alone does not keep the service in memory.
 */
package com.almelio.Chat;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder <S> extends Binder {
    private final WeakReference<S> mService;

    public LocalBinder(S service) {
        mService = new WeakReference<S>(service);
    }

    /**
     * Returns null once the service has been garbage-collected, so callers must check the result
     * before using it.
     */
    public S getService() {
        return mService.get();
    }
}
