/*
 * Stand-in for App Center's async result (com.microsoft.appcenter.utils.async), not the real
 * library: a result already known, handed to the consumer on the main thread.
 */
package com.microsoft.appcenter.utils.async;

import android.os.Handler;
import android.os.Looper;

public class AppCenterFuture<T> {
    private final T value;

    public AppCenterFuture(T value) {
        this.value = value;
    }

    public void thenAccept(final AppCenterConsumer<T> consumer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                consumer.accept(value);
            }
        });
    }
}
