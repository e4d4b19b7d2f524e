/*
 * Shows an about screen. On creation it inflates the layout, puts the app's version name into the
 * version text, and wires two listeners that each hold the activity. The license title's listener
 * fills the license text view on tap, so that text is set only after a tap and not at creation.
 * The toolbar's navigation listener finishes the activity.
 */
package com.dallevex.smile.ui.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.jy.base.ui.BaseCompatActivity;

public class AboutActivity extends BaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        findViewById(R.id.text_license_title).setOnClickListener(new LicenseClickListener(this));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new BackClickListener(this));
        loadVersionInfo();
    }

    private void loadVersionInfo() {
        try {
            // Looks up this app's own package with flags 0, which asks for only the basic package
            // info. If the lookup throws NameNotFoundException, the catch below logs it and the
            // version view keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.text_version)).setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadLicenseInfo() {
        ((TextView) findViewById(R.id.text_license)).setText(R.string.about_license_text);
    }

    /**
     * Package-private so the static nested LicenseClickListener can reach the private loader
     * through its stored activity reference.
     */
    final void showLicense() {
        loadLicenseInfo();
    }
    static {
        com.yysec.shell.StartShell.restore(6);
    }

    /**
     * Static rather than inner, so it holds the activity only through the field set in its
     * constructor.
     */
    static class LicenseClickListener implements View.OnClickListener {

        final AboutActivity activity;

        LicenseClickListener(AboutActivity owner) {
            activity = owner;
        }

        public void onClick(View v) {
            activity.showLicense();
        }
    }

    static class BackClickListener implements View.OnClickListener {

        final AboutActivity activity;

        BackClickListener(AboutActivity owner) {
            activity = owner;
        }

        public void onClick(View v) {
            activity.finish();
        }
    }
}
