package com.dallevex.smile.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter for the two main tabs. The page count follows tabTitles, so that array must have
 * exactly as many entries as the cases below.
 */
class MainActivity$5 extends FragmentPagerAdapter {

   final MainActivity activity;

   MainActivity$5(MainActivity activity, FragmentManager manager) {
      super(manager);
      this.activity = activity;
   }

   @Override
   public Fragment getItem(int position) {
      Fragment fragment;
      switch(position) {
      case 0:
         // true makes the recommend list load as soon as its activity is created.
         fragment = RecommendList.newInstance(true);
         break;
      case 1:
         fragment = CategoryList.newInstance(false);
         break;
      default:
         // Any position beyond the two tabs is rejected.
         throw new RuntimeException("invalid tab position");
      }

      return fragment;
   }

   @Override
   public int getCount() {
      return MainActivity.tabTitles.length;
   }
}
