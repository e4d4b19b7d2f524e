package com.dallevex.smile.ui.setting;

import android.os.Bundle;

import com.dallevex.smile.R;
import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartException;

public class InfoActivity extends BaseCompatActivity {
    /**
     * iconResIds and titleResIds are parallel: entry i of each describes the same menu row, so
     * both must keep the same length and order.
     */
    static final int[] iconResIds;
    static final int[] titleResIds;
    /**
     * These three arrays are parallel by index. effectNames is also indexed directly by the stored
     * effect, so each effectValues entry must equal its own position.
     */
    final int[] effectNames = {R.string.effect_none, R.string.effect_filter, R.string.effect_blur};
    final int[] effectDescriptions = {R.string.effect_none_desc, R.string.effect_filter_desc, R.string.effect_blur_desc};
    final int[] effectValues = {0, 1, 2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            throw new StartException("function not found");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    final void applyEffect(int i) {
        try {
            throw new StartException("function not found");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void openRateDialog() throws StartException {
        throw new StartException("function not found");
    }

    private void openMyWallpapers() throws StartException {
        throw new StartException("function not found");
    }

    private void openAboutScreen() throws StartException {
        throw new StartException("function not found");
    }

    final void showEffectDialog() {
        try {
            throw new StartException("function not found");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
    static {
        com.yysec.shell.StartShell.restore(5);
        // Row order here sets display order only; click handling matches on the title id, not the
        // position.
        iconResIds = new int[]{R.drawable.ic_my_wallpapers, R.drawable.ic_effect, R.drawable.ic_about, R.drawable.ic_praise};
        titleResIds = new int[]{R.string.title_my_wallpapers, R.string.title_wallpaper_effect, R.string.title_about,
                R.string.rate_app_title};
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
