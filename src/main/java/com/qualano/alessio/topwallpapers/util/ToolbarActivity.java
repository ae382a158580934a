package com.qualano.alessio.topwallpapers.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveResourceClient;
import com.qualano.alessio.topwallpapers.CategoryAdapter;
import com.qualano.alessio.topwallpapers.FavoritesActivity;
import com.qualano.alessio.topwallpapers.KeyManager;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.toplive.wallpaper3dpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens with a Toolbar: the title and up arrow, the keys counter, the navigation
 * drawer and the Google account that the Drive backup uses.
 */
public class ToolbarActivity extends BaseActivity {

    /**
     * The drawer's entries after the categories, in this order.
     */
    private static final int[] PAGES = {R.string.favorites, R.string.website, R.string.contact,
            R.string.info, R.string.pro_version};

    private static int currentCategory = -1;

    protected KeyManager keyManager;
    protected View.OnClickListener getMoreKeysListener;

    private TextView keysCounter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView navigationList;
    private GoogleSignInClient signInClient;
    private GoogleSignInAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyManager = new KeyManager(this);
        keyManager.setKeyCountListener(new KeyManager.KeyCountListener() {
            @Override
            public void onKeyCountChanged(int newKeyCount) {
                showKeyCount();
            }
        });
        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());
        account = GoogleSignIn.getLastSignedInAccount(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen may have spent or earned keys.
        showKeyCount();
    }

    /**
     * The screen sets the toolbar as its action bar first. The title goes through the action bar,
     * so that the activity's own title does not replace it when the screen is created.
     */
    protected void setToolbarTitle(Toolbar toolbar, String title) {
        getSupportActionBar().setTitle(title);
    }

    protected void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the key balance in the menu's keys item, if the screen's menu has one. A click runs
     * the getMoreKeysListener that the screen set before calling this.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem keysItem = menu.findItem(R.id.action_keys);
        if (keysItem != null) {
            keysCounter = (TextView) keysItem.getActionView();
            keysCounter.setOnClickListener(getMoreKeysListener);
            showKeyCount();
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void showKeyCount() {
        if (keysCounter != null) {
            keysCounter.setText(String.valueOf(keyManager.getKeyCount()));
        }
    }

    /**
     * The drawer lists the categories, then the pages, then sign in or sign out.
     */
    protected void setupNavigation() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationList = findViewById(R.id.navigation_list);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        navigationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                openNavigationEntry(position - WallpaperCategory.getCategories().size(), position);
            }
        });
        onCategoriesLoaded(WallpaperCategory.getCategories());
    }

    private void openNavigationEntry(int page, int position) {
        if (page < 0) {
            WallpaperCategory category = WallpaperCategory.getCategories().get(position);
            if (category.isYourVideos()) {
                CategoryAdapter.CategoryViewHolder.openVideoPicker(this);
            } else if (category.isRate()) {
                WallpaperHelper.openWallpaper3dProStore(this);
            } else {
                WallpaperHelper.startGalleryActivity(this, position);
            }
        } else if (page == PAGES.length) {
            if (isSignedIn()) {
                signOut();
            } else {
                signIn();
            }
        } else if (PAGES[page] == R.string.favorites) {
            startActivity(new Intent(this, FavoritesActivity.class));
        } else if (PAGES[page] == R.string.website) {
            WallpaperHelper.openWebsite(this);
        } else if (PAGES[page] == R.string.contact) {
            WallpaperHelper.openContactSite(this);
        } else if (PAGES[page] == R.string.info) {
            WallpaperHelper.openInfoSite(this);
        } else {
            WallpaperHelper.openProAppStore(this);
        }
    }

    /**
     * Refills the drawer, which MainActivity calls once the categories have been fetched.
     */
    protected void onCategoriesLoaded(List<WallpaperCategory> categories) {
        if (navigationList == null) {
            return;
        }
        List<String> entries = new ArrayList<>();
        for (WallpaperCategory category : categories) {
            entries.add(category.getTitle());
        }
        for (int page : PAGES) {
            entries.add(getString(page));
        }
        entries.add(getString(isSignedIn() ? R.string.sign_out : R.string.sign_in));
        navigationList.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_activated_1, entries));
        setCurrentCategory(currentCategory);
    }

    /**
     * Remembers the category on screen, and marks it in the drawer where there is one.
     */
    protected void setCurrentCategory(int categoryIndex) {
        currentCategory = categoryIndex;
        if (navigationList != null && categoryIndex >= 0) {
            navigationList.setItemChecked(categoryIndex, true);
        }
    }

    protected boolean isSignedIn() {
        return account != null;
    }

    protected DriveResourceClient getDriveResourceClient() {
        return Drive.getDriveResourceClient(this, account);
    }

    private void signIn() {
        signInClient.silentSignIn().addOnSuccessListener(this, this::onAccountChanged);
    }

    private void signOut() {
        signInClient.signOut().addOnSuccessListener(this, result -> onAccountChanged(null));
    }

    /**
     * Called on each sign in and sign out, with null for signed out.
     */
    protected void onAccountChanged(GoogleSignInAccount account) {
        this.account = account;
        onCategoriesLoaded(WallpaperCategory.getCategories());
    }
}
