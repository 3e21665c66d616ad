/*
 * Robolectric tests of MainActivity's non-billing channel calls. Each test sends a call through
 * Dart.call and then checks both the reply and the Android state the call changed: assets,
 * manifest meta-data, window flags, media picking through a test content provider, a video's frame
 * size, the location settings screen and the call foreground service. Each test builds a fresh
 * activity, so state set by one does not carry into the next.
 */
package com.lanlelix.app.lanlelix;

import static com.lanlelix.app.lanlelix.Dart.call;
import static com.lanlelix.app.lanlelix.Dart.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startSetsUpTheChannelAndConnectsBilling() {
        // Setup alone must record the activity, leave billing connected and answer unknown
        // methods.
        assertEquals(activity, MainActivity.instance);
        assertTrue(BillingClient.current().isReady());
        assertTrue(call(activity, "noSuchMethod", null).notImplemented);
    }

    @Test
    public void loadBundleResourceReadsTheAsset() throws Exception {
        // The asset is read from the source tree, relative to the working directory, so the reply
        // can be compared with the exact file text.
        String terms = new String(Files.readAllBytes(Paths.get("src/main/assets/terms.json")), "UTF-8");
        assertEquals(terms, call(activity, "loadBundleResource", map("fileName", "terms", "type", "json")).success);
        // A plain string argument instead of a fileName/type map gives error "0"; an asset that
        // does not exist gives "1".
        assertEquals("0", call(activity, "loadBundleResource", "terms.json").errorCode);
        assertEquals("1", call(activity, "loadBundleResource", map("fileName", "missing", "type", "json")).errorCode);
    }

    @Test
    public void getAppInfoReadsMetaData() {
        assertEquals("google", call(activity, "getAppInfo", "channel").success);
        // An absent meta-data key is still answered once, with null success, rather than left
        // pending or turned into an error.
        Dart absent = call(activity, "getAppInfo", "absent");
        assertEquals(1, absent.replies);
        assertNull(absent.success);
    }

    @Test
    public void snapshotSwitchesFlagSecure() {
        // The sense is inverted: enable "0" sets FLAG_SECURE and "1" clears it, so "enable" means
        // allowing snapshots.
        call(activity, "snapshot", map("enable", "0"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        call(activity, "snapshot", map("enable", "1"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Serves three URIs under the media.test authority, chosen by last path segment. "clip" is a
     * video/mp4 with one row holding size 1234 and a _data path. "photo" is a jpeg with a _size
     * column but no _data column and no rows. Any other name, such as "empty", has both columns
     * and no rows.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only "clip" is a video; every other segment is typed as a jpeg.
            return uri.getLastPathSegment().equals("clip") ? "video/mp4" : "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getLastPathSegment().equals("photo")) {
                return new MatrixCursor(new String[]{"_size"});
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_size", "_data"});
            if (uri.getLastPathSegment().equals("clip")) {
                cursor.addRow(new Object[]{1234L, "/sdcard/clip.mp4"});
            }
            return cursor;
        }

        /**
         * The picking path only queries, so writes report nothing inserted (null) and nothing
         * deleted or updated (0).
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickVideoRepliesWithThePickedMedia() {
        Robolectric.setupContentProvider(MediaProvider.class, "media.test");
        Uri uri = Uri.parse("content://media.test/clip");
        // The shadow returns this metadata only to a retriever whose data source was set from the
        // same context and uri.
        DataSource source = DataSource.toDataSource(activity, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        // The reply stays pending while the photo picker is open; receiveResult hands RESULT_OK
        // with the uri to the activity's launcher, which passes it to onPickedMedia.
        Dart reply = call(activity, "pickVideo", null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Map<?, ?> picked = (Map<?, ?>) reply.success;
        assertEquals("/sdcard/clip.mp4", picked.get("uri"));
        // HashMap equality is type-sensitive, so size and duration must come back as Long and
        // width and height as Integer.
        Map<String, Object> info = new HashMap<>(map("mimeType", "video/mp4", "size", 1234L, "path", "/sdcard/clip.mp4",
                "duration", 5000L, "width", 640, "height", 360));
        assertEquals(info, picked.get("info"));

        // A provider without a _data column, or with no rows, still gets its reply.
        for (String name : new String[]{"photo", "empty"}) {
            reply = call(activity, "pickImage", null);
            picker = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media.test/" + name)));
            picked = (Map<?, ?>) reply.success;
            assertNull(picked.get("uri"));
            assertEquals(map("mimeType", "image/jpeg"), picked.get("info"));
        }
    }

    @Test
    public void mediaMetadataRetrieverGivesTheFrameSize() {
        // A 640×360 frame registered for the path; the reply gives the size as the strings "640"
        // and "360".
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("/sdcard/clip.mp4"), 1,
                Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        assertEquals(map("width", "640", "height", "360"), call(activity, "mediaMetadataRetriever", "/sdcard/clip.mp4").success);
    }

    @Test
    public void checkLocationSettingsOpensTheSettingsWhenLocationIsOff() {
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // With GPS on and network off, no activity is started; once both are off, the settings
        // screen opens. The reply is an empty map either way.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(new HashMap<>(), call(activity, "checkLocationSettings", null).success);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(new HashMap<>(), call(activity, "checkLocationSettings", null).success);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void callForegroundServiceStartsAndStopsTheService() {
        call(activity, "callForegroundService", map("enable", "1", "description", "Calls",
                "contentTitle", "Alice", "contentText", "Calling"));
        // Robolectric only records the started service, so the test builds the service from that
        // intent and runs startCommand to see the notification it posts.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(CallForegroundService.class.getName(), started.getComponent().getClassName());
        CallForegroundService service = Robolectric.buildService(CallForegroundService.class, started)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Alice", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Calling", notification.extras.getString(Notification.EXTRA_TEXT));

        // enable "0" stops the service; no other extras are needed.
        call(activity, "callForegroundService", map("enable", "0"));
        assertEquals(CallForegroundService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
