package com.dallevex.smile.ui.main;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Tab click handler. Each instance carries a fixed page index and moves the pager to it.
 */
class MainActivity$4 implements View.OnClickListener {

   final MainActivity activity;
   final int position;
   final ViewPager pager;

   MainActivity$4(MainActivity activity, ViewPager pager, int position) {
      this.activity = activity;
      this.pager = pager;
      this.position = position;
   }

   @Override
   public void onClick(View view) {
      this.pager.setCurrentItem(this.position);
   }
}
