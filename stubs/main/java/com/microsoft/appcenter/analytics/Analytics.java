/*
 * Stand-in for App Center Analytics (com.microsoft.appcenter.analytics), not the real library: the
 * service class AppCenter.start is given.
 */
package com.microsoft.appcenter.analytics;

public final class Analytics {
    private Analytics() {
    }
}
