/*
 * Runs a photo picker screen whose behaviour depends on an action string read from the launching
 * intent. onCreate reads the intent extras to set the single-pick flag and the minimum and maximum
 * counts. It then builds a PhotoPickerFragment whose callbacks update selectedPaths and call
 * updateUi, which refreshes the title, the create and camera buttons and a horizontal strip of
 * selected thumbnails. For scene, lev and 3D a tapped photo goes straight to another screen.
 * Long-pressing a photo opens a two-item popup. Back presses close the folder picker, then clear
 * the selection, then defer to the superclass. Registration with EventBus in onCreate is paired
 * with unregistering in onDestroy.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.photoinhole.editor.frame.camera.R;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import make.ui.fruit.PhotoPickerFragment;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.entity.PhotoDirectory;
import me.iwf.photopicker.event.OnDirectoryClickListener;
import me.iwf.photopicker.event.OnItemCheckListener;
import me.iwf.photopicker.event.OnPhotoLongClickListener;
import me.iwf.photopicker.event.OnPhotoSelectListener;

import west.analytics.Analytics;
import west.bean.PhotoResBean;
import west.model.ExitEvent;
import west.model.ShowFeedEvent;
import west.task.DeletePhotoTask;
import west.util.DialogHelper;
import west.util.DisplayUtils;
import west.util.PrefUtil;
import west.view.ConfirmDialog;

public class TigerPick extends ElephantPicture {


    /**
     * Header text: a fixed title, the required range or the selected count, depending on action
     * and selection. updatePickerToggle hides it while the fragment has back stack entries.
     */
    @BindView(R.id.gt)
    TextView mSelectedTitle;
    @BindView(R.id.gr)
    FrameLayout mFrameLayout;
    @BindView(R.id.gv)
    FloatingActionButton mBtnCreate;
    @BindView(R.id.gu)
    RippleBackground mRippleBg;
    @BindView(R.id.er)
    RelativeLayout mRootLayout;
    @BindView(R.id.db)
    Toolbar mToolbar;
    @BindView(R.id.gx)
    View mTakePhotoBtn;
    /**
     * Horizontal strip of selected thumbnails, filled by PhotoAdapter through updatePaths.
     */
    @BindView(R.id.gw)
    RecyclerView mSelectedRecyclerView;
    /**
     * Container of the selected strip; only updateUi and updatePickerToggle make it visible, and
     * both do so only when singlePick is false.
     */
    @BindView(R.id.gs)
    LinearLayout mSelectedLayout;

    /**
     * Created once by getPicker and added to the R.id.gr container in setupRecyclerView;
     * popBackStackOrFinish uses it without a null check.
     */
    private PhotoPickerFragment pickerFragment;
    /**
     * Expected to be edit, collage, gif, scene, lev or 3D. Most checks are case-insensitive, but
     * the switch in readIntentExtras matches exact spelling only.
     */
    private String action = null;

    /**
     * Upper bound enforced by the item-check listener and shown, together with minCount, in the
     * collage and gif titles.
     */
    private int maxCount;
    private int minCount;

    /**
     * Replaced wholesale by picker callbacks rather than appended to, and emptied by
     * clearSelection.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    TextView folderNameView;
    ImageView arrowIcon;
    private String mode;
    /**
     * Sum of two dimension resources, computed in initDimensions.
     */
    private int itemSpacing;
    private boolean singlePick;
    PopupWindow popupWindow;
    ConfirmDialog confirmDialog;
    private PhotoAdapter selectedAdapter;

    /**
     * Stays -1 when the extra is absent; forwarded to Lion, ThrEx and Koala.
     */
    private long resId = -1;
    private int resType;
    /**
     * Only newChallengeIntent and new3DIntent set this and actionPath; both values are forwarded
     * to HeronEx or ThrEx and into analytics steps.
     */
    private boolean isChallenge;
    private String actionPath;
    private AccelerateDecelerateInterpolator interpolator;

    /**
     * Wired to the create and take-photo buttons by TigerPick_ViewBinding. For create, an event
     * such as create(3) is logged when three paths are selected, and nothing is logged when none
     * are. Take-photo starts Lion with the current action and resource values.
     */
    @OnClick({R.id.gv, R.id.gx})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.gv:
                if (selectedPaths.size() != 0) {
                    Analytics.logEvent(this, "selectpicpage", "create(" + selectedPaths.size() + ")");
                }
                break;
            case R.id.gx:
                Analytics.logEvent(this, "selectpicpage", "clickcamera");
                startActivity(Lion.createActionIntent(this, action, resType, resId));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);
        ButterKnife.bind(this);
        // These two views are not bound by ButterKnife, so they are looked up by hand after bind.
        folderNameView = findViewById(R.id.gm);
        arrowIcon = findViewById(R.id.gn);
        // The folder name and its arrow open the picker's folder list.
        View.OnClickListener showFolders = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerFragment.showAlbums();
                updatePickerToggle();
            }
        };
        folderNameView.setOnClickListener(showFolders);
        arrowIcon.setOnClickListener(showFolders);
        // readIntentExtras must run before setupRecyclerView, because getPicker and updateUi read
        // action, singlePick and the counts it sets.
        readIntentExtras();
        initDimensions();
        setupRecyclerView();
        setupToolbar();
        // Needed for the onEventMainThread handlers below to receive ShowFeedEvent and ExitEvent.
        EventBus.getDefault().register(this);

        // Relies on action having been read by readIntentExtras.
        if ("collage".equalsIgnoreCase(action)) {
            Analytics.logStep(this, "start", null);
        }
    }

    /**
     * These extra keys must match the ones readIntentExtras reads; mode and counts follow from action.
     */
    public static Intent newPhotoIntent(Context context, String action, int storeUserResType, long storeUserResId) {
        Intent intent = new Intent(context, TigerPick.class);
        intent.putExtra("action", action);
        intent.putExtra("store_user_res_type", storeUserResType);
        // If this extra is missing, readIntentExtras reads the resource type as -1, just like the
        // id.
        intent.putExtra("store_user_res_id", storeUserResId);
        return intent;
    }

    /**
     * Fixes the action to lev, so the screen runs single-pick with a count of 1 and a tapped photo
     * opens HeronEx. No resource extras are set, so resType and resId read back as -1.
     */
    public static Intent newChallengeIntent(Context context, boolean isChallenge, String actionPath) {
        Intent intent = new Intent(context, TigerPick.class);
        intent.putExtra("action", "lev");
        intent.putExtra("is_4_challenge", isChallenge);
        intent.putExtra("action_path", actionPath);
        return intent;
    }

    /**
     * Fixes the action to 3D, which is single-pick. The resource id reaches ThrEx; the resource
     * type is never set and reads back as -1.
     */
    public static Intent new3DIntent(Context context, long storeUserResId, boolean isChallenge, String actionPath) {
        Intent intent = new Intent(context, TigerPick.class);
        intent.putExtra("action", "3D");
        intent.putExtra("store_user_res_id", storeUserResId);
        intent.putExtra("is_4_challenge", isChallenge);
        intent.putExtra("action_path", actionPath);
        return intent;
    }

    /**
     * Works in two steps: it maps the action string to a code, then maps the code to mode,
     * singlePick and the counts. With a null intent it returns before anything is set, so action
     * stays null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        action = intent.getStringExtra("action");
        resId = intent.getLongExtra("store_user_res_id", -1);
        resType = intent.getIntExtra("store_user_res_type", -1);
        isChallenge = intent.getBooleanExtra("is_4_challenge", false);
        actionPath = intent.getStringExtra("action_path");
        if (action == null) {
            // finish only schedules the close; onCreate still runs the rest of its setup with
            // action null.
            finish();
        } else {
            // Stays -1 for any string not matched exactly. The second switch has no case for -1,
            // so mode stays null, both counts stay 0 and singlePick stays false.
            int actionCode = -1;
            switch (action) {
                case "edit":
                    actionCode = 1;
                    break;
                case "collage":
                    actionCode = 0;
                    break;
                case "gif":
                    actionCode = 2;
                    break;
                case "scene":
                    actionCode = 3;
                    break;
                case "lev":
                    actionCode = 4;
                    break;
                case "3D":
                    actionCode = 5;
                    break;
            }
            // For example, gif gives code 2 and allows 2 to 20 photos with multi-pick, and collage
            // allows 1 to 9. Scene, lev and 3D all end up as single-pick replace with exactly 1
            // photo.
            switch (actionCode) {
                case 1:
                    mode = "sticker";
                    singlePick = true;
                    maxCount = 1;
                    minCount = 1;
                    break;
                case 0:
                    mode = "collage";
                    maxCount = 9;
                    minCount = 1;
                    singlePick = false;
                    break;
                case 2:
                    mode = "gif";
                    maxCount = 20;
                    minCount = 2;
                    singlePick = false;
                    break;
                case 3:
                    mode = "replace";
                    singlePick = true;
                    maxCount = 1;
                    minCount = 1;
                    break;
                case 4:
                    mode = "replace";
                    singlePick = true;
                    maxCount = 1;
                    minCount = 1;
                    break;

                case 5:
                    mode = "replace";
                    singlePick = true;
                    maxCount = 1;
                    minCount = 1;
                    break;

            }
        }
    }

    /**
     * Builds the picker through getPicker, which stores the fragment in pickerFragment, so the
     * return value can be ignored. The fragment is then committed into the R.id.gr container
     * before the thumbnail strip is configured.
     */
    private void setupRecyclerView() {
        getPicker();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.gr, pickerFragment)
                .show(pickerFragment)
                .commit();

        LinearLayoutManager mgr = new LinearLayoutManager(this);
        // Makes the selected thumbnails scroll sideways in one row.
        mgr.setOrientation(LinearLayoutManager.HORIZONTAL);

        mSelectedRecyclerView.setLayoutManager(mgr);
        selectedAdapter = new PhotoAdapter();
        mSelectedRecyclerView.setAdapter(selectedAdapter);
        // Runs after selectedAdapter is assigned, so the first refresh also reaches the strip and
        // the header matches an empty selection.
        updateUi();
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.gl);
        // setSupportActionBar has just installed the toolbar, which is what getSupportActionBar
        // returns here.
        getSupportActionBar().setTitle(getString(R.string.f4));
    }

    private void initDimensions() {
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.ga) + getResources().getDimensionPixelSize(R.dimen.gn);
        interpolator = new AccelerateDecelerateInterpolator();
    }

    /**
     * Edit, scene, lev and 3D hide the create button and show the fixed title; of these, only edit
     * and scene show the camera button. Any other action shows the required range when nothing is
     * selected and the count otherwise. For example, collage with nothing selected formats f6 with
     * "1" and "9", and with three paths the title is "3 " followed by f2.
     */
    private void updateUi() {

        if ("edit".equalsIgnoreCase(action)) {

            mBtnCreate.setVisibility(View.GONE);
            mSelectedTitle.setText(getString(R.string.f4));
            mTakePhotoBtn.setVisibility(View.VISIBLE);
        } else if ("scene".equalsIgnoreCase(action)) {

            mBtnCreate.setVisibility(View.GONE);
            mSelectedTitle.setText(getString(R.string.f4));
            mTakePhotoBtn.setVisibility(View.VISIBLE);
        } else if ("lev".equalsIgnoreCase(action)) {

            mBtnCreate.setVisibility(View.GONE);
            mSelectedTitle.setText(getString(R.string.f4));
            mTakePhotoBtn.setVisibility(View.GONE);
        } else if ("3D".equalsIgnoreCase(action)) {

            mBtnCreate.setVisibility(View.GONE);
            mSelectedTitle.setText(getString(R.string.f4));
            mTakePhotoBtn.setVisibility(View.GONE);
        } else {

            mTakePhotoBtn.setVisibility(View.GONE);
            if (selectedPaths.isEmpty()) {
                if ("collage".equalsIgnoreCase(action)) {
                    mSelectedTitle.setText(getString(R.string.f6, String.valueOf(minCount), String.valueOf(maxCount)));
                } else if ("gif".equalsIgnoreCase(action)) {
                    mSelectedTitle.setText(getString(R.string.f5, String.valueOf(minCount), String.valueOf(maxCount)));
                }

                updateCreateButton(false);
            } else {
                updateCreateButton(true);
                mSelectedTitle.setText(selectedPaths.size() + " " + getString(R.string.f2));
            }
        }

        // This only ever makes the strip visible; hiding it is left to updatePickerToggle.
        if (!singlePick) {
            mSelectedLayout.setVisibility(View.VISIBLE);
        }

        // Guards calls that arrive before setupRecyclerView has created the adapter.
        if (selectedAdapter != null) {
            selectedAdapter.updatePaths(selectedPaths);
        }

    }

    /** Only edit and scene offer the take-photo button (see updateUi). */
    private boolean offersCamera() {
        return "edit".equalsIgnoreCase(action) || "scene".equalsIgnoreCase(action);
    }

    /**
     * Edit returns at once. Disabling stops and hides the ripple and hides the button. Enabling
     * shows the button, and if the has_succeed_collage preference is still false it also starts
     * the ripple. The visibility is set before the check at the end, so a button shown in this
     * call gets its ripple in the same call.
     */
    private void updateCreateButton(boolean enable) {
        if ("edit".equalsIgnoreCase(action)) {
            return;
        }
        if (!enable && mRippleBg != null) {
            mRippleBg.stopRippleAnimation();
            mRippleBg.setVisibility(View.GONE);
            mBtnCreate.setVisibility(View.GONE);
        }

        if (enable && mBtnCreate.getVisibility() == View.GONE) {
            mBtnCreate.setVisibility(View.VISIBLE);

        }

        // The ripple hint is shown until the first collage has been created.
        if (mBtnCreate.getVisibility() == View.VISIBLE && enable) {
            boolean hasCreatedCollage = PrefUtil.getBoolean(this, "has_succeed_collage", false);
            if (!hasCreatedCollage) {
                mRippleBg.setVisibility(View.VISIBLE);
                mRippleBg.startRippleAnimation();
            }
        }

    }

    /**
     * Creates the fragment and attaches all listeners on the first call only; later calls return
     * the same instance. Both branches pass 2 and an empty list. Edit and scene use the
     * four-argument factory; every other action adds false, false, null and null.
     */
    private PhotoPickerFragment getPicker() {
        if (pickerFragment == null) {
            ArrayList<Integer> originalPhotos = new ArrayList<>();
            if ("edit".equalsIgnoreCase(action) || "scene".equalsIgnoreCase(action)) {
                pickerFragment = PhotoPickerFragment.newInstance(2, originalPhotos,
                        singlePick,
                        false);
            } else {
                pickerFragment = PhotoPickerFragment.newInstance(2, originalPhotos,
                        singlePick,
                        false, false, null, null);
            }
            pickerFragment.setOnSelectionChangedListener(new PhotoPickerFragment.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(List<String> paths) {
                    // Each change replaces the whole list and redraws the header, buttons and
                    // strip from it.
                    selectedPaths = (ArrayList<String>) paths;
                    updateUi();
                }
            });
            // Routing by action: edit only logs. Scene opens the editor. Lev and 3D launch their
            // screens with "gallery" as the source and log the step. Collage and gif reread the
            // selection from the photo adapter, then call onSinglePicked or onMultiPicked
            // depending on the selected flag.
            pickerFragment.setOnPhotoClickListener(new OnPhotoSelectListener() {
                @Override
                public void onPhotoSelect(int size, String lastPhotoPath, boolean selected, boolean wantIt, ArrayList<String> selectedPaths) {

                    if (!"edit".equalsIgnoreCase(action)) {
                        if ("scene".equalsIgnoreCase(action)) {
                            openEditor(lastPhotoPath);
                        } else if ("lev".equalsIgnoreCase(action)) {
                            startActivity(HeronEx.createIntent(TigerPick.this, lastPhotoPath, isChallenge, "gallery", actionPath));
                            Analytics.logEvent(TigerPick.this, "DoneStep1");
                            Analytics.logStep(getApplicationContext(), actionPath, "gallery");
                        } else if ("3D".equalsIgnoreCase(action)) {
                            startActivity(ThrEx.createIntent(TigerPick.this, lastPhotoPath, resId, isChallenge, "gallery", actionPath));
                            Analytics.logEvent(TigerPick.this, "DoneStep1");
                            Analytics.logStep(getApplicationContext(), actionPath, "gallery");
                        } else {
                            TigerPick.this.selectedPaths = (ArrayList<String>) pickerFragment.getPhotoAdapter().getSelectedPaths();
                            if (selected) {
                                onSinglePicked(lastPhotoPath);
                            } else {
                                onMultiPicked(lastPhotoPath);
                            }
                        }
                    }

                    Analytics.logEvent(TigerPick.this, "selectpicpage", "selectpic");
                }
            });

            // Rejects a check once more photos than allowed would be selected.
            pickerFragment.setOnItemCheckListener(new OnItemCheckListener() {
                @Override
                public boolean onItemCheck(int pos, Photo photo, int amount) {
                    // With maxCount 9, a check that would bring the amount to 10 returns false and
                    // shows bd formatted with 9.
                    if (amount > maxCount) {
                        Toast.makeText(TigerPick.this, getString(R.string.bd, maxCount), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                }
            });

            // Choosing a folder updates the label next to the arrow and refreshes the header
            // state.
            pickerFragment.setOnDirectoryClickListener(new OnDirectoryClickListener() {
                @Override
                public void onClick(int total, String folderName, PhotoDirectory photos) {
                    folderNameView.setText(folderName);
                    updatePickerToggle();
                    Analytics.logEvent(TigerPick.this, "selectpicpage", "selectfolder");
                }
            });

            // The camera tile in the grid starts Lion just as the take-photo button does, but
            // without the analytics event.
            pickerFragment.setOnCameraClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(Lion.createActionIntent(TigerPick.this, action, resType, resId));
                }
            });

            // The photo name passed here becomes the path used by both popup items.
            pickerFragment.setOnPhotoLongClickListener(new OnPhotoLongClickListener() {
                @Override
                public void onLongClick(int total, String name, boolean wantIt, View anchor) {
                    showPopupMenu(total, anchor, name);
                }
            });

            pickerFragment.setOnVisibilityListener(new PhotoPickerFragment.OnVisibilityListener() {
                @Override
                public void onHidden() {
                    // The visibility check makes repeated hide calls do nothing.
                    if (mSelectedTitle.getVisibility() == View.VISIBLE) {
                        mSelectedTitle.setVisibility(View.GONE);
                        mTakePhotoBtn.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onShown() {
                    if (mSelectedTitle.getVisibility() == View.GONE) {
                        mSelectedTitle.setVisibility(View.VISIBLE);
                        // The camera button comes back only for actions that offer it, so lev and
                        // 3D never regain it here.
                        mTakePhotoBtn.setVisibility(offersCamera() ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }

        return pickerFragment;
    }

    /**
     * A single PopupWindow is kept and reused across long presses, while its list view is rebuilt
     * on each call. Item 0 opens TigerDisplay only for edit, lev, 3D and scene; for other actions
     * it just closes the popup. Item 1 asks before deleting the one pressed file.
     */
    private void showPopupMenu(int total, View anchor, final String name) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
        }
        ArrayList<String> menus = new ArrayList<>();
        menus.add(getString(R.string.gt));
        menus.add(getString(R.string.b8));
        ListView listView = DisplayUtils.createListView(this, menus);
        listView.setBackgroundResource(R.drawable.d4);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos) {
                    case 0:
                        if ("edit".equalsIgnoreCase(action) || "lev".equalsIgnoreCase(action) || "3D".equalsIgnoreCase(action) || "scene".equalsIgnoreCase(action)) {
                            startActivity(TigerDisplay.newListIntent(TigerPick.this, PhotoResBean.fromPath(name), null, false));
                        }
                        break;
                    case 1:
                        List<String> paths = new ArrayList<>();
                        paths.add(name);
                        showDeleteDialog(paths);
                        break;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, on a screen 1080 px wide the popup is 270 px wide and is shifted 135 px
        // right and 135 px up from the anchor's drop-down position.
        popupWindow.setWidth(dm.widthPixels / 4);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.showAsDropDown(anchor, dm.widthPixels / 4 / 2, -dm.widthPixels / 4 / 2);

    }

    /**
     * The dialog is kept in confirmDialog so the listeners, which run later, can dismiss it. On
     * confirm, a DeletePhotoTask is started with true and false flags, and the dialog closes
     * without waiting. Only onDeleteDone acts, by clearing the selection; the per-file and error
     * callbacks are empty.
     */
    private void showDeleteDialog(final List<String> paths) {
        String title = getString(R.string.c1);
        String message = getString(R.string.bz);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        };

        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeletePhotoTask(TigerPick.this, paths, new DeletePhotoTask.DeletePhotoCallback() {
                    @Override
                    public void onDeleted(int size, List<String> deletedFiles) {

                    }

                    @Override
                    public void onDeleteDone(int size) {
                        clearSelection();
                    }

                    @Override
                    public void onDeleteError(int errors) {

                    }
                }, true, false).execute();
                confirmDialog.dismiss();
            }
        };
        confirmDialog = DialogHelper.showConfirm(this, title,
                message,
                android.R.string.cancel, cancelListener,
                android.R.string.ok, confirmListener);
    }


    /**
     * Nothing happens for an empty path or a file that no longer exists. Otherwise Koala is
     * started and the selection is cleared.
     */
    private void openEditor(String lastPhotoPath) {
        if (!TextUtils.isEmpty(lastPhotoPath)) {
            File file = new File(lastPhotoPath);
            if (file.exists()) {
                startActivity(Koala.createIntent(TigerPick.this,
                        lastPhotoPath, resId));
                clearSelection();
            }
        }
    }

    /**
     * An empty path is ignored; otherwise the create button is enabled and the UI refreshed.
     */
    private void onSinglePicked(String lastPhotoPath) {
        if (!TextUtils.isEmpty(lastPhotoPath)) {
            mBtnCreate.setEnabled(true);
            updateUi();
            Analytics.logEvent(TigerPick.this, "selectpicpage", "selectpic");
        }
    }

    /**
     * Only actions other than edit and scene refresh the UI here.
     */
    private void onMultiPicked(String lastPhotoPath) {
        if (!TextUtils.isEmpty(lastPhotoPath)) {
            if ("edit".equalsIgnoreCase(action)) {

            } else if ("scene".equalsIgnoreCase(action)) {

            } else {
                updateUi();
            }
        }
    }

    /**
     * Empties the list, resets the title for edit, scene, collage and gif, and hides and disables
     * the create button. It then resets the fragment's own selection and pushes the empty list to
     * the strip. Lev and 3D keep the title already set by updateUi.
     */
    private void clearSelection() {
        selectedPaths.clear();
        if ("edit".equalsIgnoreCase(action)) {
            mSelectedTitle.setText(getString(R.string.f4));
        } else if ("scene".equalsIgnoreCase(action)) {
            mSelectedTitle.setText(getString(R.string.f4));
        } else if ("collage".equalsIgnoreCase(action)) {
            mSelectedTitle.setText(getString(R.string.f6, String.valueOf(minCount), String.valueOf(maxCount)));
        } else if ("gif".equalsIgnoreCase(action)) {
            mSelectedTitle.setText(getString(R.string.f5, String.valueOf(minCount), String.valueOf(maxCount)));
        }
        updateCreateButton(false);
        mBtnCreate.setEnabled(false);
        if (pickerFragment != null) {
            pickerFragment.resetSelection(singlePick);
        }
        if (selectedAdapter != null) {
            selectedAdapter.updatePaths(selectedPaths);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back presses are handled in three stages. For example, with two photos picked and the picker
     * visible, the first back hides the picker, the second clears the selection and the third goes
     * to the superclass.
     */
    @Override
    public boolean popBackStackOrFinish() {
        if (!pickerFragment.isHidden() && pickerFragment.getBackStackCount() == 0) {
            closePicker();
            return true;
        }
        if (selectedPaths != null && selectedPaths.size() > 0) {
            clearSelection();
            return true;
        }
        return super.popBackStackOrFinish();
    }

    /**
     * Starts SheepFeed only when DisplayUtils.isAllowed agrees, then records through markShown
     * that it was shown.
     */
    public void onEventMainThread(ShowFeedEvent event) {
        if (event != null && DisplayUtils.isAllowed(this)) {
            startActivity(new Intent(this, SheepFeed.class));
            DisplayUtils.markShown(this);
        }
    }

    /**
     * Any posted ExitEvent finishes this screen.
     */
    public void onEventMainThread(ExitEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Hides the fragment first so updatePickerToggle sees its new state.
     */
    private void closePicker() {
        if (pickerFragment != null) {
            pickerFragment.hide();
        }
        updatePickerToggle();
    }

    /**
     * Keys on the fragment's back stack count. At 0 it shows the gt arrow and hides the header
     * row; otherwise, or with no fragment, it shows the gr arrow and restores the row. The
     * visibility checks skip redundant changes, and the strip returns only in multi-pick mode.
     */
    private void updatePickerToggle() {
        if (pickerFragment != null &&
                pickerFragment.getBackStackCount() == 0) {
            arrowIcon.setImageResource(R.drawable.gt);

            if (mSelectedTitle.getVisibility() == View.VISIBLE) {
                mSelectedTitle.setVisibility(View.GONE);
                mTakePhotoBtn.setVisibility(View.GONE);
                mSelectedLayout.setVisibility(View.GONE);
            }
        } else {
            arrowIcon.setImageResource(R.drawable.gr);
            if (mSelectedTitle.getVisibility() == View.GONE) {
                mSelectedTitle.setVisibility(View.VISIBLE);
                mTakePhotoBtn.setVisibility(offersCamera() ? View.VISIBLE : View.GONE);
                if (!singlePick) {
                    mSelectedLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clears whatever the superclass added, so the toolbar shows no option items.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter for the strip of selected thumbnails. updatePaths keeps the given list reference,
     * redraws, and scrolls to the last item when there is more than one. For example, with 4 paths
     * it scrolls to position 3; with a single path it does not scroll.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        /**
         * Read once per adapter and used as both sides of the square thumbnail.
         */
        int thumbSize = getResources().getDimensionPixelSize(R.dimen.ht);
        private List<String> paths = new ArrayList<>();

        public PhotoAdapter() {
        }

        public void updatePaths(List<String> paths) {
            this.paths = paths;
            notifyDataSetChanged();
            if (this.paths != null && this.paths.size() > 1) {
                mSelectedRecyclerView.smoothScrollToPosition(paths.size() - 1);
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            bindThumbnail(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return paths == null ? 0 : paths.size();
        }

        public PhotoViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_photo, parent, false);
            return new PhotoViewHolder(view);
        }

        public void bindThumbnail(PhotoViewHolder holder, int position) {
            Picasso.get().load("file://" + paths.get(position)).resize(thumbSize, thumbSize).centerCrop().into(holder.thumbnail);
        }
    }

    /**
     * Holds the thumbnail ImageView from item_selected_photo so binding does not look it up again.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.d6);
        }

    }

}
