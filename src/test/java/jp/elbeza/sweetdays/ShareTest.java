/*
 * Tests the share and save calls of DeviceService: an image shared through a chooser, text-only
 * sharing, text shared through a view URL with a store fallback, and saving a photo to public
 * Pictures storage. Each path reports an outcome code to native code through nativeCompletedShare,
 * which NativeSide records. The shares helper reads those codes after the main looper idles. A
 * fresh AppActivity is launched before each test, and input images are written into its cache
 * directory.
 */
package jp.elbeza.sweetdays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.ui.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Nine fixed bytes used as image content; the tests only check that they are copied unchanged.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7};
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Writes the bytes to a file of that name in the cache directory and returns its path, the
     * form the DeviceService calls take.
     */
    private String image(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), PNG);
        return file.getPath();
    }

    private static List<String> shares() {
        // Idles first so anything posted to the main looper has run before the recorded codes are
        // read.
        ShadowLooper.idleMainLooper();
        return NativeSide.calls("nativeCompletedShare");
    }

    @Test
    public void shareImageOpensChooserWithProviderUriAndReportsOnReturn() throws Exception {
        DeviceService.atGLThread_doShare(image("shot.png"), "Play with me");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 1251, and no code is reported
        // until that result comes back.
        assertEquals(1251, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertEquals("image/png", target.getType());
        // The stream is a file-provider content URI under share_path, and the next check shows the
        // image was copied into filesDir/share_path so that URI matches a real file.
        assertEquals("content://jp.elbeza.sweetdays.fileprovider/share_path/shot.png",
                String.valueOf(target.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals("Play with me", target.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(PNG, Files.readAllBytes(new File(activity.getFilesDir(), "share_path/shot.png").toPath()));
        assertTrue(shares().isEmpty());

        // Even a cancelled chooser result leads to code 4.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("4"), shares());
    }

    @Test
    public void shareWithoutImageSendsTextOnly() {
        // An empty image path makes the intent text/plain with no stream extra.
        DeviceService.atGLThread_doShare("", "Just text");
        Intent target = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", target.getType());
        assertFalse(target.hasExtra(Intent.EXTRA_STREAM));
        assertEquals("Just text", target.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lineShareOpensLineWithTheEncodedText() {
        DeviceService.atGLThread_doShareLineText("Hi&bye=1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The text is URL-encoded into the query, so & becomes %26 and = becomes %3D. Code 4 is
        // reported at once, with no activity result to wait for.
        assertEquals("https://line.me/R/msg/text/?Hi%26bye%3D1", started.getDataString());
        assertEquals(Arrays.asList("4"), shares());
    }

    @Test
    public void lineShareWithoutLineReportsCannotShareAndOpensTheStore() {
        // Only the store intent can be resolved. With checkActivities on, starting an intent that
        // does not resolve throws, which is what drives the fallback.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        shadowOf(activity.getApplication()).checkActivities(true);
        try {
            DeviceService.atGLThread_doShareLineText("Hi");
        } finally {
            // Switched off again in finally so it does not affect what follows.
            shadowOf(activity.getApplication()).checkActivities(false);
        }
        assertEquals(market.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        // The store page was started, and code 1 was reported.
        assertEquals(Arrays.asList("1"), shares());
    }

    @Test
    public void savePhotoWritesPicturesFileAndReportsSaved() throws Exception {
        DeviceService.atGLThread_doSavePhoto(image("photo.png"));
        // The expected name embeds ShadowSystem.currentTimeMillis(), Robolectric's clock, which
        // does not advance here, so it matches the name the save used.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "sweetdays/sweetdays_" + ShadowSystem.currentTimeMillis() + ".png");
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        // A successful save reports code 2.
        assertEquals(Arrays.asList("2"), shares());
    }

    @Test
    public void savePhotoOfMissingFileReportsNotSaved() {
        // The path names a file that was never written; the save reports code 3 without throwing.
        DeviceService.atGLThread_doSavePhoto(new File(activity.getCacheDir(), "none.png").getPath());
        assertEquals(Arrays.asList("3"), shares());
    }

    @Test
    public void savePhotoRefusedBelowApi33ReportsPermissionDenied() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Below API 33 the save first asks for WRITE_EXTERNAL_STORAGE. The denial is fed back
        // through the activity's callback using the request's own code.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            DeviceService.atGLThread_doSavePhoto(image("photo.png"));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A refused storage permission reports code 9000.
        assertEquals(Arrays.asList("9000"), shares());
    }
}
