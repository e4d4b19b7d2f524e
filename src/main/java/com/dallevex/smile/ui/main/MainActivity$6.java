package com.dallevex.smile.ui.main;

import android.support.v4.view.ViewPager;

import com.dallevex.smile.R;

class MainActivity$6 implements ViewPager.OnPageChangeListener {

   final MainActivity activity;

   MainActivity$6(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   /**
    * Forwards the selection to onTabSelected, then shows the info icon only on the first page.
    */
   @Override
   public void onPageSelected(int position) {
      MainActivity.access$2300(this.activity, position);
      // 4 is View.INVISIBLE and 0 is View.VISIBLE. INVISIBLE keeps the icon's space in the layout.
      byte visibility = 4;
      if(position == 0) {
         visibility = 0;
      }

      this.activity.findViewById(R.id.image_info).setVisibility(visibility);
   }
}
