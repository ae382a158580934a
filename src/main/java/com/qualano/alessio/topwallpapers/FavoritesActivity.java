/*
 * Shows the saved favorite wallpapers in a three-column grid that can be reordered by dragging,
 * backs them up to and restores them from the app folder of the signed-in Google Drive account,
 * and starts a looping live wallpaper from them. The start button hides the grid behind a loading
 * screen. A dialog then collects the interval and, when offered, the wallpaper type,
 * downloadAndLoop fetches the items, and the system chooser opens for LoopWallpaperService. The
 * loop flow ends by cancel, by the error dialog's OK or by download completion, and each of these
 * shows the grid and start button again and hides the loading screen. Saving to Drive first
 * deletes a stored file titled favorites, if one is found, and then uploads a new one.
 */
package com.qualano.alessio.topwallpapers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.qualano.alessio.topwallpapers.util.ToolbarActivity;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.service.LoopWallpaperService;
import com.toplive.wallpaper3dpro.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

/**
 * Drive access, sign-in state and account-change callbacks come from ToolbarActivity through
 * getDriveResourceClient, isSignedIn and onAccountChanged.
 */
public class FavoritesActivity extends ToolbarActivity {

    //region Fields
    private FavoritesAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View loadingScreen;
    private TextView loadingText;
    /**
     * Null until onCreateOptionsMenu runs, which is why onAccountChanged checks both before
     * changing their visibility.
     */
    private MenuItem syncUpItem;
    private MenuItem syncDownItem;
    /**
     * Hidden while the loop flow runs, so a second loop cannot be started over the loading screen.
     */
    private View startButton;
    //endregion

    //region Constants
    private static final int ICON_SIZE = 40;
    /**
     * ICON_SIZE and ICON_PADDING are in density-independent pixels; onCreateOptionsMenu scales
     * them to real pixels.
     */
    private static final int ICON_PADDING = 8;
    //endregion

    //region Lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_favorites);

        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, getString(R.string.favorites));

        setupActionBar();

        recyclerView = findViewById(R.id.recyclerView);
        // FavoritesAdapter starts empty here; onResume fills it through loadFavorites, because
        // onResume always follows onCreate.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getApplicationContext(), 3));
        recyclerView.setAdapter(adapter = new FavoritesAdapter(this));

        loadingScreen = findViewById(R.id.loading_screen);

        // Dragging in all four directions lets an item cross both rows and columns of the grid.
        // The swipe flags are 0, so swiping is off and onSwiped never has work to do.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // onMove fires for each item the drag lands on, which in the grid can be a whole
                // row away; the two swap places, and returning true lets the dragged view follow.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                adapter.moveItem(from, to);
                return true;
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);

        startButton = findViewById(R.id.start_walloop);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading screen stays up behind the dialog until its cancel button, the error
                // dialog's OK or the end of the download puts the grid back.
                loadingScreen.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                showLoopDialog();
            }
        });

        loadingText = findViewById(R.id.loading_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorites, menu);

        syncUpItem = menu.findItem(R.id.action_sync_up);
        syncDownItem = menu.findItem(R.id.action_sync_down);

        // Converts dp to pixels and rounds to the nearest value. At density 2.0, padding is
        // (int)(8*2+0.5)=16 and size is (int)(40*2+0.5)=80; at density 1.5 they are 12 and 60.
        float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (ICON_PADDING * scale + 0.5f);
        int size = (int) (ICON_SIZE * scale + 0.5f);
        // One params object is shared by both action views, and each gets a square box of size by
        // size pixels.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams
                (size, size);

        // The items use image views as action views, so taps reach these click listeners and not
        // onOptionsItemSelected.
        ImageView syncUpAction = (ImageView) syncUpItem.getActionView();
        syncUpAction.setLayoutParams(lparams);
        syncUpAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving goes through replaceDriveFavorites, not uploadFavorites, so an existing
                // Drive copy is deleted before the new one is created.
                replaceDriveFavorites();
            }
        });
        syncUpAction.setImageResource(R.drawable.save_icon);
        syncUpAction.setPadding(padding, 0, padding, 0);

        ImageView syncDownAction = (ImageView) syncDownItem.getActionView();
        syncDownAction.setLayoutParams(lparams);
        syncDownAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadFavorites();
            }
        });
        syncDownAction.setImageResource(R.drawable.restore_icon);
        syncDownAction.setPadding(padding, 0, padding, 0);

        // The sync items are shown only for a signed-in account. The tutorial that points at them
        // runs only the first time, because checkAndMarkInfoShown records that it ran.
        if (isSignedIn()) {
            syncUpItem.setVisible(true);
            syncDownItem.setVisible(true);
            if (!checkAndMarkInfoShown()) {
                showFavoritesTutorial();
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onAccountChanged(GoogleSignInAccount account) {
        super.onAccountChanged(account);
        // If the account changes before the menu exists, nothing is done here; onCreateOptionsMenu
        // later applies the same visibility from isSignedIn.
        if(syncUpItem != null && syncDownItem != null) {
            if(account == null) {
                syncUpItem.setVisible(false);
                syncDownItem.setVisible(false);
            } else {
                syncUpItem.setVisible(true);
                syncDownItem.setVisible(true);
                if (!checkAndMarkInfoShown()) {
                    showFavoritesTutorial();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this also runs right after onCreate, it performs the first load and then reloads
        // the grid each time the activity returns to the front.
        adapter.loadFavorites();
    }
    //endregion

    //region Functions
    private void showFavoritesTutorial() {
        // The listener is empty: the sequence steps through both targets with no action
        // afterwards.
        TapTargetSequence.Listener listener = new TapTargetSequence.Listener() {
            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
            }

            @Override
            public void onSequenceFinish() {
            }

            @Override
            public void onSequenceStep(TapTarget tipView, boolean gesture) {
            }
        };
        // Both targets get identical styling and differ only in the view and text. The save icon
        // is highlighted first, then the restore icon.
        TapTarget saveTarget = TapTarget.forView(syncUpItem.getActionView(), "Save your favorites!",
                "Save your favorites in your Google account.");
        saveTarget.outerCircleColor(R.color.tutorial_outer_circle);
        saveTarget.outerCircleAlpha(0.96f);
        saveTarget.targetCircleColor(android.R.color.white);
        saveTarget.titleTextSize(20);
        saveTarget.titleTextColor(android.R.color.white);
        saveTarget.descriptionTextSize(10);
        saveTarget.descriptionTextColor(android.R.color.holo_red_light);
        saveTarget.textColor(android.R.color.holo_blue_bright);
        saveTarget.textTypeface(Typeface.SANS_SERIF);
        saveTarget.dimColor(android.R.color.black);
        saveTarget.drawShadow(true);
        // With cancelable false, a tap outside the circle does not dismiss the target, so the user
        // must tap each target to go on.
        saveTarget.cancelable(false);
        saveTarget.tintTarget(true);
        saveTarget.transparentTarget(false);
        saveTarget.targetRadius(60);
        TapTarget restoreTarget = TapTarget.forView(syncDownItem.getActionView(), "Restore your favorites!",
                "Restore your favorites from your Google account.");
        restoreTarget.outerCircleColor(R.color.tutorial_outer_circle);
        restoreTarget.outerCircleAlpha(0.96f);
        restoreTarget.targetCircleColor(android.R.color.white);
        restoreTarget.titleTextSize(20);
        restoreTarget.titleTextColor(android.R.color.white);
        restoreTarget.descriptionTextSize(10);
        restoreTarget.descriptionTextColor(android.R.color.holo_red_light);
        restoreTarget.textColor(android.R.color.holo_blue_bright);
        restoreTarget.textTypeface(Typeface.SANS_SERIF);
        restoreTarget.dimColor(android.R.color.black);
        restoreTarget.drawShadow(true);
        restoreTarget.cancelable(false);
        restoreTarget.tintTarget(true);
        restoreTarget.transparentTarget(false);
        restoreTarget.targetRadius(60);
        TapTargetSequence sequence = new TapTargetSequence(this);
        sequence.targets(saveTarget, restoreTarget);
        sequence.listener(listener);
        sequence.start();
    }

    /**
     * Returns whether the tutorial was already shown and marks it shown on the first call. The
     * first call stores info_showed=true and returns false; every later call returns true. commit
     * writes synchronously, so the flag is saved before the tutorial starts.
     */
    private boolean checkAndMarkInfoShown() {
        // getPreferences uses a file private to this activity.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(!prefs.getBoolean("info_showed", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("info_showed", true);
            editor.commit();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Waits for both the app folder and a fresh contents object, writes the raw favorites string
     * into the contents, and creates a text/plain file titled favorites. continueWithTask also
     * runs when whenAll failed; getResult then throws, which fails taskUpload and leads to the
     * failure toast.
     */
    private void uploadFavorites() {
        final Task<DriveFolder> appFolderTask = getDriveResourceClient().getAppFolder();
        final Task<DriveContents> contentsTask = getDriveResourceClient().createContents();
        Task<DriveFile> taskUpload = Tasks.whenAll(appFolderTask, contentsTask).continueWithTask(
                new Continuation<Void, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(Task<Void> task) throws Exception {
                        DriveFolder appFolder = appFolderTask.getResult();
                        DriveContents contents = contentsTask.getResult();
                        OutputStream outputStream = contents.getOutputStream();
                        outputStream.write(WallpaperHelper.loadFavoritesRaw(getApplicationContext()).getBytes());
                        MetadataChangeSet.Builder changeSet = new MetadataChangeSet.Builder()
                                .setTitle("favorites")
                                .setMimeType("text/plain");
                        // A new file is created on every call; removing the earlier copy is left
                        // to replaceDriveFavorites.
                        return getDriveResourceClient().createFile(appFolder, changeSet.build(), contents);
                    }
                });
        // Passing the activity scopes these listeners to it, so they are removed when the activity
        // stops.
        taskUpload.addOnSuccessListener(FavoritesActivity.this, new OnSuccessListener<DriveFile>() {
            @Override
            public void onSuccess(DriveFile driveFile) {
                Toast.makeText(FavoritesActivity.this, getText(R.string.favorites_saved), Toast.LENGTH_SHORT).show();
            }
        });
        taskUpload.addOnFailureListener(FavoritesActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(FavoritesActivity.this, "Error, can't upload your favorites to your Drive account!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Queries the app folder for files titled favorites, reads the first match, stores its text as
     * the local favorites and reloads the grid. With no match it only shows a toast, and the local
     * favorites stay unchanged.
     */
    private void downloadFavorites() {
        final Task<DriveFolder> appFolderTask = getDriveResourceClient().getAppFolder();
        appFolderTask.addOnSuccessListener(new OnSuccessListener<DriveFolder>() {
            @Override
            public void onSuccess(DriveFolder result) {
                DriveFolder appFolder = appFolderTask.getResult();
                Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, "favorites")).build();
                Task<MetadataBuffer> results = getDriveResourceClient().queryChildren(appFolder, query);
                results.addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadatas) {
                        if (metadatas.getCount() == 0) {
                            Toast.makeText(FavoritesActivity.this, "There are no favorites saved in your Drive account!", Toast.LENGTH_SHORT).show();
                        } else {
                            // When several files share the title, only the first result is read.
                            DriveFile file = metadatas.get(0).getDriveId().asDriveFile();
                            Task<Void> taskRead = getDriveResourceClient().openFile(file, DriveFile.MODE_READ_ONLY)
                                    .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                                        @Override
                                        public Task<Void> then(Task<DriveContents> task) throws Exception {
                                            try {
                                                DriveContents contents = task.getResult();
                                                BufferedReader reader = new BufferedReader(new InputStreamReader(contents.getInputStream()));
                                                String line = reader.readLine();
                                                String json = "";
                                                // readLine drops line breaks and the loop adds no
                                                // separator, so the lines are joined into one
                                                // string; "[a,\nb]" becomes "[a,b]".
                                                while (line != null) {
                                                    json += line;
                                                    line = reader.readLine();
                                                }
                                                // Local favorites are overwritten only after the
                                                // whole file has been read, so an exception while
                                                // reading leaves them as they were.
                                                WallpaperHelper.saveFavorites(getApplicationContext(), json);
                                                adapter.loadFavorites();
                                                Toast.makeText(FavoritesActivity.this, getText(R.string.favorites_imported), Toast.LENGTH_SHORT).show();
                                                // The contents were opened read-only, so they are
                                                // released with discardContents and nothing is
                                                // written back.
                                                return getDriveResourceClient().discardContents(contents);
                                            } catch(Exception e) {
                                                // Rethrowing fails taskRead, which sends control to
                                                // the failure listener below and its restore error
                                                // toast.
                                                throw e;
                                            }
                                        }
                                    });
                            taskRead.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Toast.makeText(FavoritesActivity.this, "Error, can't restore your favorites from your Drive account!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Released on both branches; the DriveFile reference is taken from the
                        // buffer before this point.
                        metadatas.release();
                    }
                });
            }
        });
    }

    /**
     * Chains three steps: get the app folder, query it for files titled favorites, then upload at
     * once when there are none, or delete the first match and upload only after the delete
     * succeeds. If the delete fails, no upload takes place.
     */
    private void replaceDriveFavorites() {
        final Task<DriveFolder> appFolderTask = getDriveResourceClient().getAppFolder();
        appFolderTask.continueWithTask(
                new Continuation<DriveFolder, Task<MetadataBuffer>>() {
                    @Override
                    public Task<MetadataBuffer> then(Task<DriveFolder> activityTask) throws Exception {
                        DriveFolder appFolder = appFolderTask.getResult();
                        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, "favorites")).build();
                        return getDriveResourceClient().queryChildren(appFolder, query);
                    }
                })
            .continueWithTask(new Continuation<MetadataBuffer, Task<Void>>() {
                @Override
                public Task<Void> then(Task<MetadataBuffer> queryTask) throws Exception {
                    // If the query failed, getResult throws here, which ends the chain before any
                    // delete or upload.
                    MetadataBuffer metadatas = queryTask.getResult();
                    if(metadatas.getCount() == 0) {
                        uploadFavorites();
                    } else {
                        DriveFile file = metadatas.get(0).getDriveId().asDriveFile();
                        Task<Void> taskDelete = getDriveResourceClient().delete(file);
                        taskDelete.addOnSuccessListener(FavoritesActivity.this, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void o) {
                                uploadFavorites();
                            }
                        });
                        taskDelete.addOnFailureListener(FavoritesActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
                    }
                    metadatas.release();
                    return null;
                }
            });
    }

    private void setLiveWallpaper() {
        // Opens the system live wallpaper preview with LoopWallpaperService preselected; the user
        // still has to confirm it there.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(getApplicationContext(), LoopWallpaperService.class));
        // Request code 38 links this launch to the check in onActivityResult.
        startActivityForResult(intent, 38);
    }

    private void showLoopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so only confirm or cancel closes it, and each decides
        // what happens to the loading screen the start button left showing.
        builder.setCancelable(false);

        View view = getLayoutInflater().inflate(R.layout.dialog_loop, null);
        builder.setView(view);
        // The wallpaper-type radio group is shown only when hasMixedFlags is true for the
        // Favorites preferences. The value is read once here and reused by the confirm handler,
        // which otherwise passes every item from loadItems unfiltered.
        boolean wallTypeRadioOpen = WallpaperHelper.hasMixedFlags(getSharedPreferences("Favorites", Context.MODE_PRIVATE));
        if(wallTypeRadioOpen) {
            view.findViewById(R.id.radio_wall_type).setVisibility(View.VISIBLE);
        }

        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.confirm_loop).setOnClickListener(v -> {
            dialog.dismiss();
            // An empty or non-numeric field leaves the value at 0 instead of throwing.
            int minutes = 0;
            try {
                minutes = Integer.parseInt(((EditText)view.findViewById(R.id.minutes)).getText().toString());
            } catch(NumberFormatException ex)
            {}
            int hours = 0;
            try {
                hours = Integer.parseInt(((EditText)view.findViewById(R.id.hours)).getText().toString());
            } catch(NumberFormatException ex)
            {}
            // If both fields are zero, the interval falls back to one hour: 1*3600000 = 3,600,000
            // ms. Hours 2 and minutes 30 give 7,200,000 + 1,800,000 = 9,000,000 ms; minutes 45
            // alone give 2,700,000 ms.
            long interval = (hours != 0 || minutes != 0 ? hours : 1)*3600000L + minutes*60000L;
            if(!wallTypeRadioOpen) {
                downloadAndLoop(interval, WallpaperHelper.loadItems(getSharedPreferences("Favorites", Context.MODE_PRIVATE)));
            } else {
                // filterItems receives true when the live radio button is checked and false
                // otherwise.
                downloadAndLoop(interval, WallpaperHelper.filterItems(
                        getSharedPreferences("Favorites", Context.MODE_PRIVATE), ((RadioButton)view.findViewById(R.id.radio_live)).isChecked()));
            }
        });

        view.findViewById(R.id.cancel_loop).setOnClickListener(v -> {
            loadingScreen.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            dialog.dismiss();
        });

        // A transparent window background means only the inflated layout's own drawing shows
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Rejects an empty list with the error dialog. Otherwise it saves the interval, downloads
     * every item through LoopStorage and, on success, hands over to setLiveWallpaper.
     */
    private void downloadAndLoop(long intervalMillis, List<WallpaperItem> items) {
        if(items.isEmpty()) {
            showErrorDialog(R.string.alert_error_no_walls_selected_body);
        } else {
            // The counter shows the item in progress, so it starts at 1. onProgress(downloaded)
            // shows downloaded+1; with 5 items, after 2 downloads it reads "3 / 5".
            loadingText.setText(getString(R.string.downloading) + " 1 / " + items.size());
            // The interval is stored before the download begins, so it stays saved even when the
            // download fails.
            WallpaperHelper.saveLoopInterval(getSharedPreferences("Favorites", Context.MODE_PRIVATE), intervalMillis);
            LoopStorage.downloadLoops(getApplicationContext(), items, new LoopStorage.LoopDownloadCallback() {
                @Override
                public void onProgress(int downloaded) {
                    loadingText.setText(getString(R.string.downloading) + " " + (downloaded+1) + " / " + items.size());
                }

                @Override
                public void onComplete(boolean success) {
                    // The grid is restored before either outcome, so the wallpaper chooser or the
                    // error dialog opens over the normal screen.
                    loadingScreen.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                    if(success) {
                        setLiveWallpaper();
                    } else {
                        showErrorDialog(R.string.alert_error_download_body);
                    }
                }
            });
        }
    }
    //endregion

    //region Overrides
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed chooser launched with request 38 produces the toast; backing out
        // returns another result code and shows nothing.
        if(requestCode == 38 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.live_wallpaper_has_been_set),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Shows the given string resource as an error. Its OK button shows the grid and start button
     * again and hides the loading screen, ending the loop flow in progress.
     */
    @TargetApi(16)
    private void showErrorDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this );
        // Not cancelable, so the dialog closes only through OK, which brings the grid back.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.error_title));
        builder.setIcon(R.drawable.ic_error);
        builder.setMessage(getString(id));
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadingScreen.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();
    }
    //endregion
}
