/*
 * Row holder for one category: a title, a "more" link, and a horizontal list of that category's
 * videos. The constructor binds the views and builds the nested list once. bind(...) then swaps in
 * a new ApiCategory, sets the title and tells the nested adapter to redraw. The adapter keeps no
 * copy of its own and reads the category field each time it binds. The "more" link opens
 * CategoryActivity for whichever category is bound when it is tapped.
 */
package com.dallevex.smile.ui.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiCategory;
import com.dallevex.smile.ui.recycler.SpacingItemDecoration;
import com.jy.base.util.DisplayUtil;
import com.jy.base.util.ViewUtils;

public class CategoryView extends RecyclerView.ViewHolder {
    @BindView(R.id.text_title)
    TextView title;

    @BindView(R.id.text_more)
    TextView more;

    @BindView(R.id.list)
    RecyclerView list;

    private ApiCategory category;

    public CategoryView(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        initViews();
    }

    private void initViews() {
        Context context = itemView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false);
        list.setLayoutManager(layoutManager);

        // 13dp is converted to pixels for the current screen density before it is handed to the
        // spacing decoration.
        int spacing = DisplayUtil.dpToPx(13.0F);
        list.addItemDecoration(new SpacingItemDecoration(
            spacing,
            true,
            true));

        // Each CategoryVideoView receives the whole bound category plus its position and takes its
        // own item from it.
        list.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new CategoryVideoView(inflater.inflate(R.layout.main_category_video_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                CategoryVideoView videoView = (CategoryVideoView) holder;
                videoView.bind(position, category);
            }

            @Override
            public int getItemCount() {
                // Reports zero items before the first bind or when the category has no item list,
                // so the nested list stays empty.
                return category == null || category.items == null ? 0 : category.items.size();
            }
        });

        ViewUtils.applyClickFeedback(more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // category is read at click time, so a recycled holder opens the category it was
                // last bound to.
                CategoryActivity.start(itemView.getContext(), category.id, category.title);
            }
        });
    }

    void bind(int position, Object data) {
        category = (ApiCategory) data;
        title.setText(category.title);

        // Makes the nested list ask getItemCount again and rebind every video cell against the new
        // category.
        list.getAdapter()
            .notifyDataSetChanged();
    }
}
