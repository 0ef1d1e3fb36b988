/*
 * Shows a device photo gallery through one PhotoPickerFragment inside a single-page pager, with a
 * multi-select mode for deleting photos. The launching intent decides what the fragment lists: a
 * given list of photo paths, a single directory, or all albums. A list of paths also opens the
 * screen in multi-select with all of them selected. The selection is held in selectedPaths, which
 * the fragment's select and long-click callbacks replace and the multi-select bar's title shows;
 * exitMultiSelect clears it and resets the fragment. Delete asks for confirmation, runs
 * DeletePhotoTask, and then removes the deleted paths from the fragment's folders.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.photoinhole.editor.frame.camera.R;
import com.wang.newversion.NAVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import make.ui.fruit.PhotoPickerFragment;
import make.ui.traffic.GeelyGba;
import make.ui.traffic.PrivatePhotoViewpager;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.entity.PhotoDirectory;
import me.iwf.photopicker.event.OnDirectoryClickListener;
import me.iwf.photopicker.event.OnItemCheckListener;
import me.iwf.photopicker.event.OnPhotoLongClickListener;
import me.iwf.photopicker.event.OnPhotoSelectListener;

import west.analytics.Analytics;
import west.bean.PhotoResBean;
import android.support.v4.app.FragmentPagerAdapter;
import west.task.DeletePhotoTask;
import west.util.DialogHelper;
import west.view.ConfirmDialog;

public class Carrot extends Elephant {

    @BindView(R.id.db)
    Toolbar mTopToolBar;
    @BindView(R.id.g8)
    public PrivatePhotoViewpager mSwipeViewPager;
    @BindView(R.id.gm)
    TextView mToolbarTitle;
    @BindView(R.id.gn)
    ImageView mArrowIcon;
    @BindView(R.id.ga)
    View mMultiSelectClose;
    @BindView(R.id.gb)
    TextView mMultiSelectTitle;
    @BindView(R.id.gc)
    ImageView mDelBtn;
    @BindView(R.id.g_)
    View mMultiSelectActionbar;
    // # banner
    @BindView(R.id.ge)
    ViewGroup mBannerContainer;
    @BindView(R.id.gp)
    GeelyGba mBannerLayout;
    @BindView(R.id.gq)
    NAVLoadingIndicatorView mBannerLoadingIndicator;

    /**
     * The title and the arrow return to the album list, the close button leaves multi-select, and
     * delete opens the dialog only when something is selected. Clicks from ids that have no case
     * fall through the switch with no effect.
     */
    @OnClick({R.id.gn, R.id.gm, R.id.ga, R.id.gc, R.id.gq, R.id.go})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.gm:
                // The title acts as a back button only while mode is 0, while the arrow always
                // does.
                if (mode == 0) {
                    backToAlbums();
                }
                break;
            case R.id.gn:
                backToAlbums();
                break;
            case R.id.ga:
                exitMultiSelect();
                break;
            case R.id.gc:
                if (selectedPaths.size() > 0) {
                    Analytics.logEvent(this, "gallerypage", "delete");
                    showDeleteDialog();
                }
                break;
        }

    }

    PhotoPagerAdapter pagerAdapter;
    /**
     * This is set when the pager creates its page and is null before then, which is why most
     * handlers check it before use.
     */
    PhotoPickerFragment photoFragment;

    private int mode;
    private ArrayList<String> photoPaths;
    private String dirName;
    /**
     * Holds the paths currently selected; its size drives the multi-select title, the delete click
     * and the back-key handling.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, Carrot.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before any step that touches views. readIntentExtras must run
        // before setupPager and enterMultiSelect, because both depend on photoPaths and dirName.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        ButterKnife.bind(this);
        readIntentExtras(getIntent());
        initToolbar();
        setupPager();
        enterMultiSelect();
    }

    private void readIntentExtras(Intent intent) {
        // photoPaths and dirName decide which of the fragment's three listing modes is used.
        this.photoPaths = intent.getStringArrayListExtra("photo_path");
        this.dirName = intent.getStringExtra("dir_name");
        String notifyName = intent.getStringExtra("notify_type");
        String notifySource = intent.getStringExtra("notify_source");
        // A non-empty notify_type means the screen was opened from a notification; it is logged as
        // notify_type plus _click under notify_source.
        if (!(TextUtils.isEmpty(notifyName))) {
            Analytics.logNotifyEvent(this, notifySource, notifyName + "_click");
        }
        String source = intent.getStringExtra("source");
        // Shortcut launches are logged on their own, and the isEmpty check keeps equalsIgnoreCase
        // from being called on a null source.
        if ((!(TextUtils.isEmpty(source)))
                && (source.equalsIgnoreCase("shortcut"))) {
            Analytics.logEvent(this, "shortcut", "gallery");
        }
    }

    private void enterMultiSelect() {
        // Only a non-empty photo_path list opens the screen in multi-select, replacing the toolbar
        // with the selection bar.
        if ((photoPaths != null) && (photoPaths.size() > 0)) {
            mMultiSelectActionbar.setVisibility(View.VISIBLE);
            mTopToolBar.setVisibility(View.GONE);
            // After this, both fields refer to the same list, so clearing the selection later also
            // empties photoPaths.
            selectedPaths = photoPaths;
            updateSelectionTitle(false);
        }
    }

    public void initToolbar() {
        setSupportActionBar(mTopToolBar);
        mTopToolBar.setNavigationIcon(R.drawable.gl);
        setTitle(getString(R.string.cx));
    }

    private void setupPager() {
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        mSwipeViewPager.setAdapter(pagerAdapter);
        mSwipeViewPager.setCurrentItem(0);
    }

    private void exitMultiSelect() {
        // Restores the normal toolbar, empties the selection and sets the title to 0, so later
        // delete clicks and back presses find nothing selected.
        mMultiSelectActionbar.setVisibility(View.GONE);
        mTopToolBar.setVisibility(View.VISIBLE);
        selectedPaths.clear();
        mMultiSelectTitle.setText("0" + " " + getString(R.string.f2));
        if (this.photoFragment != null) {
            // Asks the fragment to reset its own selection so it matches the cleared list.
            photoFragment.resetSelection(true);
        }
    }

    private void backToAlbums() {
        // Switches the fragment back to album view, then goes through onDirectoryChanged so that
        // multi-select ends and the arrow icon follows the new view mode.
        if (photoFragment != null) {
            photoFragment.showAlbums();
        }
        onDirectoryChanged();
    }

    private void onDirectoryChanged() {
        Analytics.logEvent(this, "gallerypage", "switchdir");
        exitMultiSelect();
        // The arrow shows one drawable while albums are listed, and another in any other view mode
        // or before the fragment exists.
        if (photoFragment != null && photoFragment.getViewMode() == PhotoPickerFragment.VIEW_MODE_ALBUMS) {
            mArrowIcon.setImageResource(R.drawable.gt);
        } else {
            mArrowIcon.setImageResource(R.drawable.gr);
        }
    }

    private void updateSelectionTitle(boolean isChecked) {
        // An empty selection ends multi-select instead of showing a count of 0; three selected
        // paths, for example, give "3" followed by the label string.
        if (selectedPaths.size() > 0) {
            mMultiSelectTitle.setText(selectedPaths.size() + " " + getString(R.string.f2));
        } else {
            exitMultiSelect();
        }
    }

    /**
     * Kept in a field so the button listeners can dismiss it; it is set back to null after cancel
     * or confirm.
     */
    ConfirmDialog deleteDialog;
    private void showDeleteDialog() {
        // Builds the dialog body from its own layout, with the header hidden, the left choice
        // cancelling and the right choice confirming.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.bl, null);
        View headerContainer = ButterKnife.findById(v, R.id.hv);
        headerContainer.setVisibility(View.GONE);
        TextView choiceA = ButterKnife.findById(v, R.id.j6);
        choiceA.setText(getString(android.R.string.cancel));
        TextView choiceB = ButterKnife.findById(v, R.id.j5);
        TextView contentText = ButterKnife.findById(v, R.id.j4);
        String content = getString(R.string.c1) + "?";
        contentText.setText(content);
        choiceB.setText(getString(R.string.bk));
        choiceA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                deleteDialog = null;
                Analytics.logEvent(Carrot.this.getApplicationContext(), "gallerypage", "cancel");
            }
        });
        choiceB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion starts before the dialog is dismissed, and the task receives the
                // selectedPaths list as it stands at this moment.
                deletePhotos();
                deleteDialog.dismiss();
                deleteDialog = null;
                Analytics.logEvent(Carrot.this.getApplicationContext(), "gallerypage", "confirm");
            }
        });
        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog = DialogHelper.createDialog(Carrot.this, v, -1, null, -1, null);
        deleteDialog.show(true);
    }

    private void deletePhotos() {
        // The callback removes the deleted photos from every folder of the fragment's adapter and
        // then refreshes it. A finished delete ends multi-select, and errors are ignored.
        new DeletePhotoTask(this, selectedPaths, new DeletePhotoTask.DeletePhotoCallback() {
            @Override
            public void onDeleted(int count, List<String> paths) {
                for (PhotoDirectory dir : photoFragment.getPhotoAdapter().getFolders()) {
                    // An explicit Iterator is needed because removing items inside a for-each loop
                    // over the list would throw ConcurrentModificationException.
                    for (java.util.Iterator<Photo> it = dir.getPhotos().iterator(); it.hasNext(); ) {
                        if (paths.contains(it.next().getPath())) it.remove();
                    }
                }
                photoFragment.getPhotoAdapter().notifyDataSetChanged();
            }

            @Override
            public void onDeleteDone(int type) {
                exitMultiSelect();
            }

            @Override
            public void onDeleteError(int count) {
            }
        }, true, false).execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back first leaves multi-select and consumes the key when anything is selected; only with
        // an empty selection does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && selectedPaths.size() > 0) {
            exitMultiSelect();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A one-page adapter whose only page is the photo picker. getItem returns null for any other
     * position, but a count of 1 means no other position is ever requested.
     */
    private class PhotoPagerAdapter extends FragmentPagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = createPhotoFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        private PhotoPickerFragment createPhotoFragment() {
            // Picks the listing from the intent: the given paths first, then the named directory,
            // then all albums. The third boolean is true only in the last case. The result is also
            // stored in photoFragment for the activity's handlers.
            if (photoPaths != null && photoPaths.size() > 0) {
                photoFragment = PhotoPickerFragment.newInstance(1, null, false, false, false,
                        photoPaths, null);
            } else if (!TextUtils.isEmpty(dirName)) {
                photoFragment = PhotoPickerFragment.newInstance(1, null, false, false, false,
                        null, dirName);
            } else {
                photoFragment = PhotoPickerFragment.newInstance(1, null, true, false, false, null, null);
            }
            // Passes showAll as true, so previews always list the paths handed over by the
            // fragment callback.
            this.configureFragment(photoFragment, true);
            return photoFragment;
        }

        private void configureFragment(final PhotoPickerFragment fragment, final boolean showAll) {
            // Connects the fragment's callbacks to this activity. The selection-changed listener
            // does nothing, and the item-check listener always returns true.
            fragment.setOnSelectionChangedListener(new PhotoPickerFragment.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(List<String> paths) {

                }

            });
            fragment.setOnPhotoClickListener(new OnPhotoSelectListener() {
                @Override
                public void onPhotoSelect(int position, String path, boolean isChecked, boolean isPreview, ArrayList<String> paths) {
                    // A preview opens the display screen for the tapped photo only if its file
                    // still exists; any other tap is a selection change.
                    if (isPreview) {
                        File file = new File(path);
                        if (file.exists()) {
                            ArrayList<PhotoResBean> pathList = new ArrayList<>();
                            // With showAll the preview list comes from the callback's paths;
                            // otherwise it comes from the adapter's current paths, and the last
                            // newListIntent flag follows that choice.
                            if (showAll) {
                                for (String p : paths) {
                                    pathList.add(PhotoResBean.fromPath(p));
                                }
                                startActivity(TigerDisplay.newListIntent(Carrot.this, PhotoResBean.fromPath(path), pathList, false));
                            } else {
                                for (String p : fragment.getPhotoAdapter().getPhotoPaths()) {
                                    pathList.add(PhotoResBean.fromPath(p));
                                }
                                startActivity(TigerDisplay.newListIntent(Carrot.this, PhotoResBean.fromPath(path), pathList, true));
                            }
                            Analytics.logEvent(Carrot.this, "gallerypage", "preview");
                        }
                    } else {
                        // Uses the adapter's selection as the new selection, so the title count
                        // matches what the grid shows as checked.
                        selectedPaths = (ArrayList<String>) fragment.getPhotoAdapter().getSelectedPaths();
                        updateSelectionTitle(isChecked);
                        Analytics.logEvent(Carrot.this, "gallerypage", "selectpic");
                    }
                }
            });

            fragment.setOnItemCheckListener(new OnItemCheckListener() {
                @Override
                public boolean onItemCheck(int position, Photo item, int selectedItemCount) {
                    return true;
                }
            });

            fragment.setOnDirectoryClickListener(new OnDirectoryClickListener() {
                @Override
                public void onClick(int position, String photoDirectoryName, PhotoDirectory item) {
                    // The toolbar title becomes the chosen directory's name before multi-select is
                    // reset.
                    mToolbarTitle.setText(photoDirectoryName);
                    onDirectoryChanged();
                }
            });
            fragment.setOnPhotoLongClickListener(new OnPhotoLongClickListener() {
                @Override
                public void onLongClick(int position, String item, boolean isChecked, View view) {
                    // A long press enters multi-select with only the pressed photo selected,
                    // replacing any earlier selection list.
                    mMultiSelectActionbar.setVisibility(View.VISIBLE);
                    mTopToolBar.setVisibility(View.GONE);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(item);
                    selectedPaths = list;
                    updateSelectionTitle(isChecked);
                }

            });
        }

    }

}
