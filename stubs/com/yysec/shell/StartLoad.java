/* Stand-in for the protector runtime's loader (com.yysec.shell), which can't be had: loads nothing. */
package com.yysec.shell;

import android.content.Context;

public final class StartLoad {

    private StartLoad() {
    }

    public static void load(Context context) {
    }
}
