/*
 * Builds a settings menu whose rows come from two parallel static arrays of icon and title
 * resources. A tap on a row is dispatched on the row's title id, not its position: it opens the
 * rate dialog, the about screen, the local wallpapers screen or an effect chooser dialog. The
 * chooser lists three effects from parallel instance arrays. Picking one that differs from the
 * stored effect writes it to EffectPrefs and refreshes the menu, so the effect row's summary shows
 * the new name. Every nested listener and adapter is static and holds the activity explicitly.
 */
package com.dallevex.smile.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.dallevex.smile.common.EffectPrefs;
import com.dallevex.smile.ui.local.LocalWallpapersActivity;
import com.jy.base.ui.BaseCompatActivity;

public class InfoActivity extends BaseCompatActivity {
    /**
     * Row i of the menu uses iconResIds[i] and titleResIds[i], so both arrays must keep the same
     * length and order.
     */
    static final int[] iconResIds;
    static final int[] titleResIds;
    /**
     * effectNames, effectDescriptions and effectValues are parallel: index i in each describes the
     * same effect.
     */
    final int[] effectNames = {R.string.effect_none, R.string.effect_filter, R.string.effect_blur};
    final int[] effectDescriptions = {R.string.effect_none_desc, R.string.effect_filter_desc, R.string.effect_blur_desc};
    /**
     * Each value equals its index. MenuAdapter uses the stored effect directly as an index into
     * effectNames, so the effect stored as 2 must sit at index 2.
     */
    final int[] effectValues = {0, 1, 2};
    private MenuAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new BackClickListener(this));
        ListView listView = findViewById(R.id.list_view);
        menuAdapter = new MenuAdapter(this);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new MenuClickListener(this));
    }

    /**
     * notifyDataSetChanged makes the menu rebuild its rows, so the effect row's summary reads the
     * value just stored.
     */
    final void applyEffect(int effect) {
        EffectPrefs.setCurrentEffect(effect);
        menuAdapter.notifyDataSetChanged();
    }

    private void openRateDialog() {
        RateDialogFragment.showDialog(this);
    }

    private void openMyWallpapers() {
        startActivity(new Intent(this, LocalWallpapersActivity.class));
    }

    private void openAboutScreen() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * A new Dialog is built on each call. The dialog is passed to the click listener so the
     * listener can dismiss it once a choice is made.
     */
    final void showEffectDialog() {
        Dialog dialog = new Dialog(this);
        ListView listView = new ListView(this);
        listView.setAdapter(new EffectAdapter(this));
        listView.setOnItemClickListener(new EffectClickListener(this, dialog));
        dialog.setContentView(listView);
        dialog.show();
    }
    static {
        com.yysec.shell.StartShell.restore(5);
        // The array order sets the row order: my wallpapers, wallpaper effect, about, rate.
        iconResIds = new int[]{R.drawable.ic_my_wallpapers, R.drawable.ic_effect, R.drawable.ic_about, R.drawable.ic_praise};
        titleResIds = new int[]{R.string.title_my_wallpapers, R.string.title_wallpaper_effect, R.string.title_about,
                R.string.rate_app_title};
    }

    static class BackClickListener implements View.OnClickListener {

        final InfoActivity activity;

        BackClickListener(InfoActivity owner) {
            activity = owner;
        }

        public void onClick(View v) {
            activity.finish();
        }
    }

    static class MenuAdapter extends BaseAdapter {

        final InfoActivity activity;

        MenuAdapter(InfoActivity owner) {
            activity = owner;
        }

        public int getCount() {
            // The row count comes from iconResIds alone, so titleResIds must have at least as many
            // entries or getView will index past its end.
            return InfoActivity.iconResIds.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            if(view == null)
                view = activity.getLayoutInflater().inflate(R.layout.info_list_item, null);
            ((ImageView)view.findViewById(R.id.icon)).setImageResource(InfoActivity.iconResIds[position]);
            ((TextView)view.findViewById(R.id.title)).setText(InfoActivity.titleResIds[position]);
            // The effect row is found by its title id rather than by its position, so reordering
            // the arrays still puts the summary on the right row.
            boolean isEffectRow = InfoActivity.titleResIds[position] == R.string.title_wallpaper_effect;
            TextView summaryView = view.findViewById(R.id.summary);
            int summaryVisibility;
            if(isEffectRow)
                summaryVisibility = View.VISIBLE;
            else
                summaryVisibility = View.GONE;
            // Other rows are GONE, so they collapse the summary space.
            summaryView.setVisibility(summaryVisibility);
            // A recycled view may come from any row, so visibility is reset on every call. Text is
            // set only for the effect row. For example, a stored effect of 1 shows effectNames[1],
            // which is effect_filter.
            if(isEffectRow)
                summaryView.setText(activity.effectNames[EffectPrefs.getCurrentEffect()]);
            return view;
        }
    }

    static class MenuClickListener implements AdapterView.OnItemClickListener {

        final InfoActivity activity;

        MenuClickListener(InfoActivity owner) {
            activity = owner;
        }

        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Switching on the title id keeps each action tied to its row if the arrays are
            // reordered. A title with no case does nothing.
            switch(InfoActivity.titleResIds[position]) {
            case R.string.rate_app_title:
                RateDialogFragment.showDialog(activity);
                break;
            case R.string.title_about:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.string.title_my_wallpapers:
                activity.startActivity(new Intent(activity, LocalWallpapersActivity.class));
                break;
            case R.string.title_wallpaper_effect:
                activity.showEffectDialog();
                break;
            }
        }
    }

    /**
     * Fills the effect chooser, one row per entry in effectNames. Each row reads the current
     * selection from EffectPrefs every time it is drawn.
     */
    static class EffectAdapter extends BaseAdapter {

        final InfoActivity activity;

        EffectAdapter(InfoActivity owner) {
            activity = owner;
        }

        public int getCount() {
            return activity.effectNames.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            if(view == null)
                view = activity.getLayoutInflater().inflate(R.layout.wallpaper_render_item, null);
            ((TextView)view.findViewById(R.id.title)).setText(activity.effectNames[position]);
            ((TextView)view.findViewById(R.id.summary)).setText(activity.effectDescriptions[position]);
            // The check mark compares the stored effect with effectValues[position]; it is hidden
            // as INVISIBLE, so row layout stays aligned.
            boolean isSelected = EffectPrefs.getCurrentEffect() == activity.effectValues[position];
            view.findViewById(R.id.selected).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            View lineView = view.findViewById(R.id.line);
            // The divider is hidden on the last row
            int lineVisibility;
            // With three effects, only position 2 hides its divider.
            if(position == activity.effectNames.length - 1)
                lineVisibility = View.INVISIBLE;
            else
                lineVisibility = View.VISIBLE;
            // INVISIBLE rather than GONE: the last row keeps the divider's space and matches the
            // other rows' height.
            lineView.setVisibility(lineVisibility);
            return view;
        }
    }

    static class EffectClickListener implements AdapterView.OnItemClickListener {

        final InfoActivity activity;
        final Dialog dialog;

        EffectClickListener(InfoActivity owner, Dialog dialog) {
            activity = owner;
            this.dialog = dialog;
        }

        public void onItemClick(AdapterView parent, View view, int position, long id) {
            int effect = activity.effectValues[position];
            // Choosing the effect that is already stored skips the write and the menu refresh. The
            // dialog is dismissed in both cases.
            if(effect != EffectPrefs.getCurrentEffect())
                activity.applyEffect(effect);
            dialog.dismiss();
        }
    }
}
