package com.dallevex.smile.ui.main;

import android.widget.Toast;

import com.dallevex.smile.R;
import com.jy.base.ui.UiCallback;

import java.util.List;

/**
 * Permission result handler: denial shows a long toast and closes the activity, grant calls
 * onPermissionGranted.
 */
class MainActivity$1 implements UiCallback.PermissionCallback {

   final MainActivity activity;

   MainActivity$1(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDenied(List<String> permissions) {
      // 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.activity, R.string.msg_permission_denied, 1).show();
      this.activity.finish();
   }

   @Override
   public void onGranted() {
      this.activity.onPermissionGranted();
   }
}
