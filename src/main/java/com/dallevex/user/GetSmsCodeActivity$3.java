package com.dallevex.user;

import com.dallevex.user.areacode.AreaCode;
import com.dallevex.user.areacode.AreaSelectListener;

class GetSmsCodeActivity$3 implements AreaSelectListener {
    final GetSmsCodeActivity activity;

    GetSmsCodeActivity$3(GetSmsCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAreaSelected(AreaCode areaCode) {
        this.activity.areaCodeInput.setText(areaCode.getCode());
    }
}
