/*
 * Stand-in for App Center's async callback (com.microsoft.appcenter.utils.async), not the real
 * library.
 */
package com.microsoft.appcenter.utils.async;

public interface AppCenterConsumer<T> {
    void accept(T value);
}
