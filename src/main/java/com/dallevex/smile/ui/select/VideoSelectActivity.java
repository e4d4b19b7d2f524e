/*
 * Asks for read-storage permission on create; once it is granted, it queries the media store for
 * external videos, newest first, and lists their display names, and on denial it finishes. A tap
 * takes the row's file path, runs TrimUtils.readVideoInfo on it, and either opens the trim screen
 * with the result or shows a toast when that returns null.
 */
package com.dallevex.smile.ui.select;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.trim.TrimActivity;
import com.dallevex.smile.ui.trim.TrimUtils;
import com.jy.base.ui.BaseCompatActivity;
import com.jy.base.ui.UiCallback;
import com.jy.base.util.ToastUtils;

import java.util.List;

/**
 * Lists the videos on the device; the chosen one is opened in the trim screen.
 */
public class VideoSelectActivity extends BaseCompatActivity implements UiCallback.PermissionCallback,
        AdapterView.OnItemClickListener {
    private ListView listView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        listView = findViewById(R.id.list_videos);
        listView.setOnItemClickListener(this);
        // The list is only filled from onGranted, so it stays empty until the permission result
        // arrives.
        requestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onGranted() {
        // _ID is included because cursor adapters need a column named _id; DATA holds the file
        // path read on click.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // Flags 0 register no content observer, so the list does not change while the screen is
        // open.
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{MediaStore.Video.Media.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    public void onDenied(List<String> permissions) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A cursor adapter's item is its cursor, already moved to the tapped row.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        VideoInfo info = TrimUtils.readVideoInfo(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
        if (info == null) {
            ToastUtils.show(this, getString(R.string.trim_video_invalid), Toast.LENGTH_SHORT);
        } else {
            TrimActivity.start(this, info);
        }
    }
}
