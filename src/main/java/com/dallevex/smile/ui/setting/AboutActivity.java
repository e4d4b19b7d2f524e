package com.dallevex.smile.ui.setting;

import android.os.Bundle;

import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartException;

public class AboutActivity extends BaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            throw new StartException("function not found");
        } catch (Throwable throwable) {
            // rethrow never returns normally; the throw keyword here only satisfies the compiler's
            // reachability check.
            throw rethrow(throwable);
        }
    }

    private void loadVersionInfo() throws StartException {
        throw new StartException("function not found");
    }

    private void loadLicenseInfo() throws StartException {
        throw new StartException("function not found");
    }

    final void performAction() {
        try {
            throw new StartException("function not found");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
    static {
        com.yysec.shell.StartShell.restore(6);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged even when
        // it is checked.
        throw (T) thrown;
    }
}
