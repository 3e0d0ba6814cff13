/*
 * Exposes static methods that each either build one platform object or forward one call, so
 * callers reach these constructors and the view setter through one object; the four methods
 * without parameters have empty bodies.
 */
package kotlin.io.path

public object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    public fun m_3() {}

    @JvmStatic
    public fun `m$2`() {}

    @JvmStatic
    public fun `m$1`() {}

    @JvmStatic
    public fun `m$3`() {}
    @JvmStatic
    public fun m(s: kotlin.String, loader: java.lang.ClassLoader): dalvik.system.DelegateLastClassLoader {
        return dalvik.system.DelegateLastClassLoader(s, loader)
    }
    @JvmStatic
    public fun m(layout: com.google.android.material.appbar.AppBarLayout, z: kotlin.Boolean) {
        layout.setKeyboardNavigationCluster(z)
    }

    @JvmStatic
    public fun m(s: kotlin.String): java.nio.file.FileSystemException {
        return java.nio.file.FileSystemException(s)
    }

    @JvmStatic
    public fun <T> m(comparator: java.util.Comparator<in T>): java.util.PriorityQueue<T> {
        return java.util.PriorityQueue<T>(comparator)
    }

    @JvmStatic
    public fun <T> m(): java.util.concurrent.CompletableFuture<T> {
        return java.util.concurrent.CompletableFuture<T>()
    }
}
