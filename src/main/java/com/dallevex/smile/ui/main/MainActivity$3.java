package com.dallevex.smile.ui.main;

import com.dallevex.smile.ui.setting.RateDialogFragment;

/**
 * Runnable that shows the rate dialog over this activity.
 */
class MainActivity$3 implements Runnable {

   final MainActivity activity;

   MainActivity$3(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      RateDialogFragment.showDialog(this.activity);
   }
}
