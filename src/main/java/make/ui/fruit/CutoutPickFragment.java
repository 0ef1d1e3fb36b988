/*
 * Lists saved cutouts from the database as a grid with preview, multi-select and delete. onCreate
 * on a retained instance loads up to photoCount rows through DbManager into a SelectableAdapter
 * and wires the tap and long-press handlers; onCreateView builds or reuses the views, and
 * onActivityCreated then chooses between the grid and the empty view. EventBus events keep the
 * grid current: CutoutListChangedEvent reloads from the database, IdWrapper drops one item by id,
 * and SelectionActionEvent acts on the selection. A confirmed delete updates the adapter and the
 * database at once and then removes the files in a DeletePhotoTask.
 */
package make.ui.fruit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.photoinhole.editor.frame.camera.R;

import java.util.ArrayList;
import java.util.List;

import make.ui.animal.Giraffe;
import make.ui.animal.HeronLion;
import make.ui.animal.TigerDisplay;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;

import west.adapter.SelectableAdapter;
import west.analytics.Analytics;
import west.bean.PhotoResBean;
import west.db.DbManager;
import west.db.entity.CutoutRes;
import west.model.SelectionActionEvent;
import west.model.IdWrapper;
import west.model.CutoutListChangedEvent;
import west.task.DeletePhotoTask;
import west.util.DialogHelper;
import west.view.ConfirmDialog;

/**
 * Use the {@link CutoutPickFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CutoutPickFragment extends Fragment {
    /**
     * Grid of saved cutouts read from the database. A tap previews an item, and a long press
     * starts multi-select. SelectionActionEvents from the host activity either leave selection (1) or
     * ask to delete (2). The host activity must be a Giraffe, because every call into it casts
     * getActivity().
     */
    SelectableAdapter adapter;
    /**
     * Row limit passed to getCutoutRes on the first load and on every reload, read from the
     * "count" argument with a default of 1000.
     */
    int photoCount;
    /**
     * Span count for the staggered grid and the adapter, with a default of 2.
     */
    int columnCount;
    /**
     * Shown in place of the grid whenever the adapter has no items. showPhotoList and
     * showEmptyView always switch both views together.
     */
    View emptyView;
    RecyclerView recyclerView;
    /**
     * Static, so all instances share it. Cancel and confirm dismiss the dialog and set this field
     * to null.
     */
    static ConfirmDialog cutoutDialog;
    private View rootView;
    /**
     * Starts as an empty list so the SelectionActionEvent handler can call size() and clear() before
     * anything has been selected.
     */
    private List<CutoutRes> selectedPhotos = new ArrayList<>();

    public CutoutPickFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the grid width and row limit as arguments so they survive recreation of the fragment.
     */
    public static CutoutPickFragment newInstance(int column, int count) {
        Bundle args = new Bundle();
        args.putInt("column", column);
        args.putInt("count", count);
        CutoutPickFragment fragment = new CutoutPickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register with the event bus
        de.greenrobot.event.EventBus.getDefault().register(this);
        // The instance is kept across configuration changes. onCreate does not run again, so the
        // adapter and selection carry over; rootView is built again for a new activity.
        setRetainInstance(true);
        columnCount = getArguments().getInt("column", 2);
        photoCount = getArguments().getInt("count", 1000);

        // Rows are read before the adapter exists, so the first layout already has data and
        // onActivityCreated can decide visibility from getItemCount().
        final List<CutoutRes> cutoutList = DbManager.getInstance(getActivity()).getCutoutRes(photoCount);
        // The adapter is retained with the instance, so it inflates its cells from the application.
        adapter = new SelectableAdapter(getActivity().getApplicationContext(), cutoutList, columnCount);
        adapter.setOnItemClickListener(new SelectableAdapter.OnSelectableClickListener() {
            @Override
            public void onItemClick(int position, CutoutRes cutoutRes) {
                // In selection mode a tap copies the adapter's current selection, so the count
                // given to the host matches the marked cells.
                if(adapter.isSelectionMode()) {
                    selectedPhotos = adapter.getSelectedItems();
                    updateSelectionView();
                    Analytics.logEvent(getContext(), "mycutout", "selectpic");
                } else {

                    // Preview opens the viewer on the tapped cutout with every item as its page
                    // list. An empty or null item list opens nothing.
                    List<CutoutRes> items = adapter.getItems();
                    if(items != null && items.size() > 0) {

                        ArrayList<PhotoResBean> list = new ArrayList<PhotoResBean>();
                        for(CutoutRes item : items) {
                            list.add(PhotoResBean.fromCutout(item));
                        }
                        startActivity(TigerDisplay.newListIntent(getContext(), PhotoResBean.fromCutout(cutoutRes), list,false));
                        Analytics.logEvent(getContext(), "mycutout", "preview");
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new SelectableAdapter.OnSelectableLongClickListener() {
            @Override
            public boolean onItemLongClick(int position, CutoutRes cutoutRes) {
                // Without an attached activity, getActivity() would be null and the Giraffe cast
                // would fail, so the press is consumed and ignored.
                if(!isAdded()) return true;
                if(cutoutRes != null) {
                    ((Giraffe)getActivity()).enterMultiSelect();

                    List<CutoutRes> list = new ArrayList<>();
                    list.add(cutoutRes);
                    selectedPhotos = list;
                    updateSelectionView();
                }
                return true;
            }
        });
    }

    private void updateSelectionView() {
        // Checks for null as well, because selectedPhotos is replaced by whatever list the adapter
        // returns.
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            ((Giraffe)getActivity()).updateSelectedCount(selectedPhotos.size());
        } else {
            ((Giraffe)getActivity()).exitMultiSelect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the instance is retained, onCreateView can run again for the same fragment. The
        // view tree is reused within one activity; a new activity (e.g. after rotation) gets its own.
        if (rootView == null || rootView.getContext() != inflater.getContext()) {
            if (recyclerView != null) {
                // Detaches the retained adapter from the old RecyclerView so the discarded view
                // tree lets go of it.
                recyclerView.setAdapter(null);
            }
            rootView = inflater.inflate(R.layout.bu, container, false);
            emptyView = rootView.findViewById(R.id.jn);
            // This button is wired only when the tree is built, which happens once per activity.
            rootView.findViewById(R.id.jr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(HeronLion.start(getActivity(), false, "enter_bgm"));
                }
            });
            recyclerView = rootView.findViewById(R.id.j8);
            final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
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

        // A reused rootView can still be attached to a previous container. A view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Runs after onCreateView, so recyclerView and emptyView exist when the visible one is chosen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter.getItemCount() > 0) {
            showPhotoList();
        } else {
            showEmptyView();
        }
    }

    private void requestPermission() {

        if(!AndroidLifecycleUtils.canLoadImage(this)) return;
    }


    /**
     * Reloads from the database with the same row limit and replaces the adapter's items, then
     * switches visibility.
     */
    public void onEventMainThread(CutoutListChangedEvent event) {
        if(event != null && adapter != null) {
            final List<CutoutRes> cutoutList = DbManager.getInstance(getActivity()).getCutoutRes(photoCount);
            adapter.setItems(cutoutList);
            if (adapter.getItemCount() > 0) {
                showPhotoList();
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * Finds the first item whose id equals the event's id. For example, with ids [a, b, c] and id
     * b, index 1 is removed. An unknown id leaves index at -1 and removes nothing, but visibility
     * is still refreshed.
     */
    public void onEventMainThread(IdWrapper idWrapper) {
        if(idWrapper != null && idWrapper.id != null) {
            if(adapter != null && adapter.getItems() != null) {
                int index = -1;
                for(int i=0; i<adapter.getItems().size(); i++) {
                    CutoutRes res = adapter.getItems().get(i);
                    if(idWrapper.id.equals(res.getId())) {
                        index = i;
                        break;
                    }
                }
                if(index>=0 && index<adapter.getItems().size()) {
                    adapter.getItems().remove(index);
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getItemCount() > 0) {
                    showPhotoList();
                } else {
                    showEmptyView();
                }
            }
        }
    }

    /**
     * Action 0 and values other than 1 or 2 are ignored. 1 leaves selection and clears both the
     * local and the adapter selection. 2 opens the delete dialog only if something is selected.
     */
    public void onEventMainThread(SelectionActionEvent event) {
        if (event == null || event.action == 0) return;
        if(adapter != null && adapter.getItems() != null) {
            switch (event.action) {
                case 1:
                    selectedPhotos.clear();
                    if (adapter != null) {
                        adapter.setSelectionMode(false);
                        adapter.clearSelection();
                    }
                    break;
                case 2:
                    if (selectedPhotos.size() > 0) {
                        showDeleteDialog();
                        Analytics.logEvent(getActivity(), "mycutout", "delete");
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Called only after onCreateView has assigned both views.
     */
    private void showPhotoList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showDeleteDialog() {
        // Inflated with no parent because the dialog hosts it. The divider is hidden, and the
        // cancel, confirm and prompt texts are set before the listeners.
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
                cutoutDialog.dismiss();
                cutoutDialog = null;
                Analytics.logEvent(getActivity().getApplicationContext(), "mycutout", "cancel");
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedPhotos();
                cutoutDialog.dismiss();
                cutoutDialog = null;
                Analytics.logEvent(getActivity().getApplicationContext(), "mycutout", "confirm");
            }
        });

        titleDeviderView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                cutoutDialog.dismiss();
            }
        });
        // Stored in the static field so the button handlers can dismiss the dialog later.
        cutoutDialog = DialogHelper.createDialog(getActivity(), contentView, -1, null, -1, null);
        cutoutDialog.show(true);
    }


    private void deleteSelectedPhotos() {

        // Each cutout contributes two files, its path and its extra, so 3 selected cutouts give 6
        // paths to delete.
        List<String> deleteFiles = new ArrayList<>();
        for(CutoutRes res : selectedPhotos) {
            deleteFiles.add(res.getPath());
            deleteFiles.add(res.getExtra());
            // Each item leaves the adapter and the database before any file is touched, so the
            // grid updates without waiting for the task.
            adapter.removeItem(res);
            DbManager.getInstance(getActivity()).deleteCutoutRes(res.getId());
        }
        adapter.notifyDataSetChanged();
        ((Giraffe)getActivity()).exitMultiSelect();
        if (adapter.getItemCount() > 0) {
            showPhotoList();
        } else {
            showEmptyView();
        }
        new DeletePhotoTask(getActivity(), deleteFiles, new DeletePhotoTask.DeletePhotoCallback() {
            @Override
            public void onDeleteDone(int position) {

            }

            @Override
            public void onDeleted(int cancelCounts, List<String> unselectedPaths) {

            }

            @Override
            public void onDeleteError(int leftCounts) {

            }

        }, true, false).execute();
    }

    @Override
    public void onDestroy() {
        // With setRetainInstance(true), this runs only when the fragment is finally destroyed, not
        // on rotation, so the subscription lasts across configuration changes.
        super.onDestroy();
        // unregister from the event bus
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }
}
