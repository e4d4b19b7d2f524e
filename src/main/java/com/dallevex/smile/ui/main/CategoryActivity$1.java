package com.dallevex.smile.ui.main;

import android.view.View;

class CategoryActivity$1
  implements View.OnClickListener
{
  final CategoryActivity activity;

  CategoryActivity$1(CategoryActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View paramAnonymousView) {
    // Any click closes the owning activity.
    this.activity.finish();
  }
}
