package com.dallevex.smile.ui.main;

import android.content.Intent;
import android.view.View;

import com.dallevex.smile.ui.setting.InfoActivity;

/**
 * Click handler that opens InfoActivity on top of this activity.
 */
class MainActivity$2 implements View.OnClickListener {

   final MainActivity activity;

   MainActivity$2(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.startActivity(new Intent(this.activity, InfoActivity.class));
   }
}
