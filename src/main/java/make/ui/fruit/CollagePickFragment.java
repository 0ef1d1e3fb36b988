/*
 * Shows a grid of device photos whose paths contain a given directory substring, with preview,
 * multi-select and delete. newInstance packs the options into arguments, and onCreate on a
 * retained instance reads them, wires the PhotoGridAdapter listeners and starts a MediaStoreHelper
 * scan whose result showFolder filters into folders, the list that the adapter and the click
 * handlers share. The selection is kept in selectedPaths and reported to the host activity, which
 * is cast to Giraffe on each such call. The fragment registers with the EventBus in onCreate and
 * unregisters in onDestroy; in between, the host drives clearing and deletion through
 * SelectionActionEvents.
 */
package make.ui.fruit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.photoinhole.editor.frame.camera.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import make.ui.animal.Giraffe;
import make.ui.animal.TigerDisplay;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.entity.PhotoDirectory;
import me.iwf.photopicker.event.OnPhotoClickListener;
import me.iwf.photopicker.event.OnPhotoLongClickListener;
import me.iwf.photopicker.utils.AndroidLifecycleUtils;
import me.iwf.photopicker.utils.ImageCaptureManager;
import me.iwf.photopicker.utils.MediaStoreHelper;
import me.iwf.photopicker.utils.PermissionsUtils;

import west.adapter.PhotoGridAdapter;
import west.analytics.Analytics;
import west.bean.PhotoResBean;
import west.model.SelectionActionEvent;
import west.task.DeletePhotoTask;
import west.util.DialogHelper;
import west.view.ConfirmDialog;

/**
 * Shows photos from the device scan whose path contains selfDir. A tap previews, a long press
 * starts multi-select, and SelectionActionEvents clear the selection (1) or ask to delete (2). A
 * photo taken with the camera is added at the top of the first folder.
 */
public class CollagePickFragment extends Fragment {

    /**
     * Filtered folders shared with the adapter. showFolder clears it and adds at most one entry,
     * so the handlers only ever read index 0. onDestroy sets it to null, which is why the delete
     * callback checks for null.
     */
    public List<PhotoDirectory> folders;
    /**
     * When set, loadPhotos passes this callback to the scan instead of its default one, so
     * showFolder is skipped unless the caller's callback invokes it.
     */
    MediaStoreHelper.PhotosResultCallback scanCallback;
    int photoCount;
    /**
     * Span count for both the staggered grid and the adapter, read from the "column" argument with
     * a default of 4.
     */
    int columnCount;
    RecyclerView recyclerView;
    /**
     * Static, so every instance of the class shares one dialog reference. The cancel and confirm
     * handlers dismiss the dialog and reset this field to null.
     */
    static ConfirmDialog deleteDialog;

    private ImageCaptureManager cameraHelper;
    private PhotoGridAdapter adapter;
    private View rootView;
    /**
     * Starts empty so that updateSelectionView and the event handler can call size() and clear()
     * before anything is picked. A long press or a tap replaces the whole list rather than editing
     * it.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Handed to the adapter in onCreate.
     */
    private ArrayList<String> originPaths;
    /**
     * Substring a photo path must contain to be listed. When it is empty, showFolder only clears
     * folders and leaves the grid as it was.
     */
    private String selfDir;

    public CollagePickFragment() {
        // Required empty public constructor
    }

    /**
     * Stores each option in the argument bundle under the keys that onCreate and loadPhotos read
     * back, so the values survive when the fragment is recreated.
     */
    public static CollagePickFragment newInstance(boolean camera, boolean gif, int column, int count, ArrayList<String> originPaths, int longTouch, String selfDir) {

        Bundle args = new Bundle();
        args.putBoolean("camera",camera);
        args.putBoolean("gif", gif);
        args.putInt("long_touch",longTouch);
        args.putString("self_dir",selfDir);
        args.putInt("column", column);
        args.putInt("count", count);
        args.putStringArrayList("origin",originPaths);
        CollagePickFragment fragment = new CollagePickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register with the event bus
        de.greenrobot.event.EventBus.getDefault().register(this);
        // The instance is kept across configuration changes, so onCreate, and with it the photo
        // scan, is not repeated; rootView is built again for a new activity.
        setRetainInstance(true);
        folders = new ArrayList<>();
        originPaths = getArguments().getStringArrayList("origin");
        columnCount = getArguments().getInt("column", 4);
        photoCount = getArguments().getInt("count", 9);
        selfDir = getArguments().getString("self_dir", "");
        // The adapter is retained with the instance, so it inflates its cells from the application.
        adapter = new PhotoGridAdapter(getActivity().getApplicationContext(), originPaths, columnCount);
        adapter.setClickListener(new OnPhotoClickListener() {
            @Override
            public void onClick(View view, int position, boolean showCamera) {
                // In select mode a tap copies the adapter's full current selection instead of
                // toggling one path, so the count sent to the host matches what the adapter marks.
                if(adapter.isSelectMode()) {
                    selectedPaths = adapter.getSelectedPhotos();
                    updateSelectionView();
                    Analytics.logEvent(getContext(), "mycollage", "selectpic");
                } else {
                    // Preview reads the first folder's paths. The bounds check skips a stale
                    // position; for example, position 5 with 5 photos opens nothing.
                    final ArrayList<String> photos = (ArrayList<String>) folders.get(0).getPhotoPaths();
                    if(position >= 0 && position < photos.size()) {
                        int[] location = {0, 0};
                        view.getLocationOnScreen(location);


                        // Every path is converted so the viewer can page through the whole folder,
                        // starting at the tapped photo.
                        ArrayList<PhotoResBean> list = new ArrayList<PhotoResBean>();
                        for(String p : photos) {
                            list.add(PhotoResBean.fromPath(p));
                        }
                        startActivity(TigerDisplay.newListIntent(getContext(),PhotoResBean.fromPath(photos.get(position)), list,false));
                        Analytics.logEvent(getContext(), "mycollage", "preview");
                    }
                }
            }
        });
        // A long press restarts selection with only the pressed photo, discarding any earlier
        // list, so the host is told a count of 1.
        adapter.setLongClickListener(new OnPhotoLongClickListener() {
            @Override
            public void onLongClick(int position, String photoPath, boolean gif, View view) {
                ((Giraffe)getActivity()).enterMultiSelect();

                List<String> list = new ArrayList<>();
                list.add(photoPath);
                selectedPaths = list;
                updateSelectionView();
            }
        });
        loadPhotos();
        // Created after the scan starts. onSaveInstanceState, onViewStateRestored and openCamera
        // use it, and onActivityResult creates it again if it is missing.
        cameraHelper = new ImageCaptureManager(getActivity());
    }

    /**
     * With one or more paths selected, the host shows the count. An empty list, such as after the
     * last photo is tapped off, ends multi-select instead.
     */
    private void updateSelectionView() {
        if (selectedPaths.size() > 0) {
            ((Giraffe)getActivity()).updateSelectedCount(selectedPaths.size());
        } else {
            ((Giraffe)getActivity()).exitMultiSelect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance can reach onCreateView again. The tree is reused for the same
        // activity and rebuilt when the inflater's context belongs to a new one.
        if (rootView == null || rootView.getContext() != inflater.getContext()) {
            if (recyclerView != null) {
                // Detaches the retained adapter from the old RecyclerView so the discarded view
                // tree no longer holds it.
                recyclerView.setAdapter(null);
            }
            rootView = inflater.inflate(R.layout.bq, container, false);
            recyclerView = rootView.findViewById(R.id.d0);
            final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
            // Lets the staggered layout move items between spans to close gaps left by cells of
            // uneven height.
            gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滑动停止
                        requestPermission();
                    }
                }
            });
        }

        // A reused rootView may still be attached to its old container. A view can have only one
        // parent, so adding it again without removing it would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void loadPhotos() {
        Bundle args = new Bundle();
        // Only the gif flag goes to the scan, under the key MediaStoreHelper reads.
        args.putBoolean("SHOW_GIF", getArguments().getBoolean("gif"));
        if (scanCallback != null) {
            MediaStoreHelper.getPhotoDirs(getActivity(), args, scanCallback);
        } else {
            MediaStoreHelper.getPhotoDirs(getActivity(), args, new MediaStoreHelper.PhotosResultCallback() {
                @Override
                public void onResultCallback(List<PhotoDirectory> folders) {
                    showFolder(folders);
                }
            });
        }
    }

    /**
     * Builds a single folder from the first directory of the scan, keeping photos whose path
     * contains selfDir. For example, a selfDir of "/Collage/" keeps "/sdcard/Collage/a.jpg" and
     * drops "/sdcard/DCIM/b.jpg".
     */
    public void showFolder(List<PhotoDirectory> folders2) {
        folders.clear();
        if (!TextUtils.isEmpty(selfDir)) {
            PhotoDirectory ret = new PhotoDirectory();
            // keep only the photos whose path contains the own directory
            for (int i = 0; i < folders2.get(0).getPhotoPaths().size(); i++) {
                Photo photo = folders2.get(0).getPhotos().get(i);
                if (photo.getPath().contains(selfDir)) {
                    ret.addPhoto(photo);
                }
            }
            if (ret.getPhotos() != null && ret.getPhotos().size() > 0) {
                folders.add(ret);
            }
            // When no photo matches, the grid is hidden and the adapter keeps its previous
            // folders.
            if (folders.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setFolders(this.folders);
            }
        }
    }

    /**
     * Request code 1 ties the result to onActivityResult. An IOException while preparing the image
     * file and a missing camera app are only logged, so nothing opens.
     */
    private void openCamera() {
        try {
            startActivityForResult(cameraHelper.dispatchTakePictureIntent(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // cameraHelper can be null here, so it is rebuilt from the current activity before it
            // is used.
            if (cameraHelper == null) {
                FragmentActivity activity = getActivity();
                cameraHelper = new ImageCaptureManager(activity);
            }
            cameraHelper.galleryAddPic();
            // The new photo is inserted only when a filtered folder exists, with the hash code of
            // its path as its id. It is not checked against selfDir.
            if (folders.size() > 0) {
                String cameraPath = cameraHelper.getCurrentPhotoPath();
                PhotoDirectory folder = folders.get(0);
                folder.getPhotos().add(0, new Photo(cameraPath.hashCode(), cameraPath));
                folder.setCoverPath(cameraPath);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty result or a denied first permission returns before the switch, so the camera
        // never opens.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        switch (requestCode) {
            case 1:
            // Codes 1 and 3 both open the camera, and only once both storage-write and camera
            // permissions are held.
            case 3:
                if (PermissionsUtils.checkWriteStoragePermission(this)
                        && PermissionsUtils.checkCameraPermission(this)) {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the capture helper's state so that onViewStateRestored can give it back after
        // recreation, before a pending camera result arrives.
        cameraHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * EventBus calls this on the main thread. Events are ignored until the adapter has folders.
     * Action 1 ends select mode and redraws; action 2 asks for confirmation only when something is
     * selected.
     */
    public void onEventMainThread(SelectionActionEvent event) {
        if (event == null || event.action == 0) return;
        if(adapter != null && adapter.getFolders() != null) {
            switch (event.action) {
                case 1:
                    selectedPaths.clear();
                    if (adapter != null) {
                        adapter.setSelectMode(false);
                        adapter.refresh();
                    }
                    break;
                case 2:
                    if (selectedPaths.size() > 0) {
                        showDeleteDialog();
                        Analytics.logEvent(getActivity(), "mycollage", "delete");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showDeleteDialog() {
        // Inflated without a parent because the dialog, not the fragment, hosts this view. The
        // divider is hidden and the texts are filled in before the listeners are set.
        View contentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bl, null);
        View titleDeviderView = ButterKnife.findById(contentView, R.id.hv);
        titleDeviderView.setVisibility(View.GONE);
        final TextView cancelView = ButterKnife.findById(contentView, R.id.j6);
        cancelView.setText(getString(android.R.string.cancel));

        final TextView sureView = ButterKnife.findById(contentView, R.id.j5);
        TextView tv = ButterKnife.findById(contentView, R.id.j4);
        tv.setText(getString(R.string.c1) + "?");
        sureView.setText(getString(R.string.bk));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteDialog = null;
                Analytics.logEvent(getActivity().getApplicationContext(), "mycollage", "cancel");
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedPhotos();
                deleteDialog.dismiss();
                deleteDialog = null;
                Analytics.logEvent(getActivity().getApplicationContext(), "mycollage", "confirm");
            }
        });

        titleDeviderView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        // Kept in the static field because the button handlers run later and dismiss the dialog
        // through it.
        deleteDialog = DialogHelper.createDialog(getActivity(), contentView, -1, null, -1, null);
        deleteDialog.show(true);
    }

    private void deleteSelectedPhotos() {

        // The selected paths are handed directly to DeletePhotoTask. The deleted ones leave the
        // grid in onDeleted, and multi-select ends only when onDeleteDone fires.
        new DeletePhotoTask(getActivity(), selectedPaths, new DeletePhotoTask.DeletePhotoCallback() {
            @Override
            public void onDeleteDone(int position) {
                ((Giraffe)getActivity()).exitMultiSelect();
            }

            @Override
            public void onDeleted(int cancelCounts, List<String> unselectedPaths) {
                // The list comes back from the callback, so the guard covers folders having been
                // set to null by onDestroy in the meantime.
                if (folders == null || folders.isEmpty()) return;
                // Removal goes through the iterator so the photo list can shrink while it is being
                // walked without a ConcurrentModificationException.
                for (java.util.Iterator<Photo> it = folders.get(0).getPhotos().iterator(); it.hasNext(); ) {
                    if (unselectedPaths.contains(it.next().getPath())) it.remove();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDeleteError(int leftCounts) {

            }

        }, true, false).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister from the event bus
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        // Runs only on real destruction, because a retained instance survives configuration
        // changes. Each folder's lists are emptied before folders is dropped.
        if (folders != null) {
            for(PhotoDirectory f : folders) {
                f.getPhotoPaths().clear();
                f.getPhotos().clear();
                f.setPhotos(null);
            }
            folders.clear();
            folders = null;
        }
    }


    private void requestPermission() {
        if(!AndroidLifecycleUtils.canLoadImage(this)) return;
    }

}
