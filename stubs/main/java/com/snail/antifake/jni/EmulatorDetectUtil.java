/*
 * Stand-in for com.snail.antifake's emulator check, not the real library: own code that looks at
 * the device's build properties and the emulator's qemu files for signs of an emulator or app player.
 */
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Locale;

public class EmulatorDetectUtil {
    // Marks of the SDK emulator (goldfish, ranchu, sdk_gphone), Genymotion / VirtualBox and the app
    // players (BlueStacks, Nox, MEmu, LDPlayer, MuMu).
    private static final String[] MARKS = {
            "goldfish", "ranchu", "sdk_gphone", "google_sdk", "android sdk built for", "emulator", "simulator",
            "genymotion", "vbox", "bluestacks", "nox", "microvirt", "memu", "ldplayer", "mumu", "ttvm"
    };
    private static final String[] QEMU_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/bin/qemu-props"};

    public static boolean isEmulator(Context context) {
        if (startsWith(Build.FINGERPRINT, "generic") || startsWith(Build.FINGERPRINT, "unknown")
                || (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic"))
                || "sdk".equals(Build.PRODUCT)) {
            return true;
        }
        String[] values = {Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.HARDWARE,
                Build.PRODUCT, Build.BOARD, Build.DEVICE};
        for (String value : values) {
            if (value == null) continue;
            String lower = value.toLowerCase(Locale.US);
            for (String mark : MARKS) {
                if (lower.contains(mark)) return true;
            }
        }
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean startsWith(String value, String prefix) {
        return value != null && value.toLowerCase(Locale.US).startsWith(prefix);
    }
}
