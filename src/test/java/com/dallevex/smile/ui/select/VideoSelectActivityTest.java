/*
 * Drives the video picker against a MediaStore video table served by an in-test content provider.
 * setUp registers that provider under the media authority and grants storage read permission. Each
 * test inserts rows through the content resolver, which adds them to the provider's cursor, then
 * opens VideoSelectActivity and clicks the first list item. A video whose path has registered
 * metadata leads to TrimActivity with a VideoInfo extra. A video without metadata keeps the picker
 * open and shows the invalid-video toast.
 */
package com.dallevex.smile.ui.select;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.main.MainActivity;
import com.dallevex.smile.ui.trim.TrimActivity;
import com.dallevex.smile.ui.trim.TrimActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectActivityTest {
    /** The device's video table, as MediaStore serves it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Single cursor that holds every inserted row; these three columns are the only ones the
         * picker can read, whatever projection it asks for.
         */
        final MatrixCursor videos = new MatrixCursor(new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored, so every query sees all rows in
            // insertion order, and each call returns this same cursor object.
            return videos;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The _ID is the row count before adding plus one, so the first video gets id 1 and
            // the second id 2; a key missing from values is stored as null.
            videos.addRow(new Object[]{videos.getCount() + 1, values.get(MediaStore.Video.Media.DISPLAY_NAME), values.get(MediaStore.Video.Media.DATA)});
            return uri;
        }

        @Override
        public String getType(Uri uri) {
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

    private static void insertVideo(String name, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DATA, path);
        // Goes through the resolver rather than the provider object, so the row reaches whichever
        // MediaProvider setUp registered for the media authority of EXTERNAL_CONTENT_URI.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Before
    public void setUp() {
        // A new provider instance is created for each test, so the table starts empty and rows
        // from an earlier test are never listed.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void choosingAVideoOpensTheTrimScreenWithItsInfo() throws Exception {
        // registerVideo gives the file 60 s, 1920x1080 metadata, which is what the VideoInfo
        // assertions below expect back.
        insertVideo("clip.mp4", TrimActivityTest.registerVideo("clip.mp4"));
        StandIn.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The create button on the main screen leads to the picker; the started intent must target
        // VideoSelectActivity and is reused to build it.
        main.findViewById(R.id.image_create).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoSelectActivity.class.getName(), picker.getComponent().getClassName());
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class, picker).setup().get();
        ListView list = activity.findViewById(R.id.list_videos);
        // Runs pending main-thread work so the list has been filled from the provider before its
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);

        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
        // duration 60000 and width 1920 match the registered metadata, so the picker read them
        // from the video's path before starting the trim screen.
        VideoInfo info = (VideoInfo) trim.getSerializableExtra("video_info");
        assertEquals(60000, info.duration);
        assertEquals(1920, info.width);
    }

    @Test
    public void aVideoWithoutMetadataStaysInThePicker() {
        // No metadata or frames are registered for this path with the media shadows.
        insertVideo("broken.mp4", "/sdcard/broken.mp4");
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_videos);
        shadowOf(list).performItemClick(0);

        // No activity start plus the invalid-video toast together show the choice was rejected
        // inside the picker.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.trim_video_invalid), ShadowToast.getTextOfLatestToast());
    }
}
