/*
 * Shows the wallpapers of one category in a grid. The category comes from the integer extra
 * com.example.topwallpapers.CAT_INDEX, which is 0 when absent, and an index with no category
 * finishes the activity right after the banner is queued. Content positions fill one of three
 * columns, and every other position spans the whole row. It uses fields and helpers from
 * ToolbarActivity: adContainer, adView, keyManager, getMoreKeysListener, loadBanner and
 * setCurrentCategory.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.NavUtils;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.alessio.topwallpapers.util.ToolbarActivity;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.toplive.wallpaper3dpro.R;

public class GalleryActivity extends ToolbarActivity {

    private int categoryIndex;
    private WallpaperCategory category;
    private WallpaperAdapter wallpaperAdapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;

    //region Overrides

    private void setupAdBanner() {
        adContainer = findViewById(R.id.ad_view_container);
        // post runs loadBanner later on the UI thread, once the container is attached to the
        // window.
        adContainer.post(new Runnable() {
            @Override public void run() { loadBanner(R.string.grid_images_banner_id); }
        });
    }

    @Override
    public void onBackPressed(){
        // Goes up to the parent activity, finishing this one, instead of just popping the back
        // stack.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_gallery);

        super.onCreate(savedInstanceState);

        setupAdBanner();
        categoryIndex = getIntent().getIntExtra("com.example.topwallpapers.CAT_INDEX", 0);
        category = WallpaperCategory.getCategory(categoryIndex);
        if(category == null) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, category.getTitle());

        setupActionBar();

        setCurrentCategory(categoryIndex);
        setTitle(category.getTitle());

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Content items take 1 of 3 columns, three to a row; any other position takes all
                // 3 and sits alone on its row.
                return WallpaperCategory.isContentPosition(position) ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        wallpaperAdapter = new WallpaperAdapter(category, GalleryActivity.this, keyManager);
        recyclerView.setAdapter(wallpaperAdapter);
        wallpaperAdapter.reloadAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gallery, menu);

        // Set before the superclass's onCreateOptionsMenu runs; opens GetMoreKeysActivity.
        getMoreKeysListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getApplicationContext(), GetMoreKeysActivity.class);
                startActivity(i);
            }
        };

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if(super.onOptionsItemSelected(item)) {
            return true;
        }
        // Reached only when the superclass did not handle the item; action_random reloads the
        // grid's contents through the adapter.
        switch (item.getItemId()) {
            case R.id.action_favorite:
                Intent i = new Intent(this, FavoritesActivity.class);
                startActivity(i);
                return true;
            case R.id.action_random:
            wallpaperAdapter.reloadAll();
            return true;
            default:
                return false;
        }
    }
    //endregion

    @Override
    protected void onPause() {
        if (adView != null) { adView.pause(); }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each return to the front sets the current category back to this gallery's index and
        // redraws every cell of the grid.
        setCurrentCategory(categoryIndex);
        wallpaperAdapter.notifyDataSetChanged();
        if (adView != null) { adView.resume(); }
    }
}
