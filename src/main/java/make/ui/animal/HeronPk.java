/*
 * Shows a two-tab picker, online resources first and local photos second, above a preview of the
 * image passed in, and opens HeronEd with whatever the user picks. onCreate binds views, registers
 * with EventBus, reads the extras and builds the pager; the order of the tabs fixes the indices
 * that the tab buttons select. Both kinds of pick forward the incoming image path, challenge flag,
 * from_action and action_path unchanged, so these extras flow from the caller through to the
 * editor. A FinishPickEvent closes the screen.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import make.ui.fruit.PhotoPickerFragment;
import make.ui.fruit.ResourceFragment;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.entity.PhotoDirectory;
import me.iwf.photopicker.event.OnDirectoryClickListener;
import me.iwf.photopicker.event.OnItemCheckListener;
import me.iwf.photopicker.event.OnPhotoLongClickListener;
import me.iwf.photopicker.event.OnPhotoSelectListener;

import retrofit2.http.parcelable.Resource;

import west.home.adapter.GenericViewHolder;
import west.home.adapter.ItemListener;
import west.analytics.Analytics;
import west.event.FinishPickEvent;
import west.util.DisplayUtils;
import west.util.GuideStrings;
import west.view.GuideDialog;
import west.view.GuideItemProvider;

public class HeronPk extends ElephantPicture {

  /**
   * Keeps fragments and titles in two parallel lists indexed by position. addFragment appends to
   * both, so call order is tab order, and getCount follows the fragment list.
   */
  private static class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override public int getCount() {
      return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
    }

    @Override public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }
  }

  @BindView(R.id.g8)
  ImageView mSelPreView;
  @BindView(R.id.g5)
  protected ViewPager mViewPager;
  @BindView(R.id.g4)
  protected TabLayout mTabLayout;

  private TabPagerAdapter pagerAdapter;
  private GuideDialog guideDialog;

  /**
   * g6 and g7 select pages 0 and 1, which match the order in which setupPages adds the fragments.
   */
  @OnClick({R.id.fl, R.id.g9, R.id.g6, R.id.g7, R.id.fj}) public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.fl:
        onBackPressed();
        break;

      case R.id.g9: // camera
        // Starts the camera screen with the same challenge flag and action path; fromGuide
        // defaults to false there.
        startActivity(HeronLion.start(this, is4Challenge, actionPath));
        break;

      case R.id.g6: // pick online
        mViewPager.setCurrentItem(0);
        break;

      case R.id.g7: // pick local
        mViewPager.setCurrentItem(1);
        break;
      case R.id.fj:
        showGuide();
        break;
    }
  }

  /**
   * The dialog reference is kept so onDestroy can dismiss it if it is still showing.
   */
  private void showGuide(){
    guideDialog = new GuideDialog()
            .setGuides(GuideStrings.LEV_GUIDE)
            .setCancelableOutside(false)
            .setShowClose(true)
            .setAutoPlay(false)
            .setItemProvider(new GuideItemProvider()).show(getFragmentManager());

    Analytics.logEvent(getApplicationContext(), "ShowGuide");
    Analytics.logEvent(this,"bgpickpage","ShowGuide");
  }

  /**
   * from_save is always false for intents built here.
   */
  public static Intent start(Context context, String imagePath, boolean is4Challenge,
                             String fromAction, String actionPath) {
    Intent intent = new Intent(context, HeronPk.class);
    intent.putExtra("image_path", imagePath);
    intent.putExtra("from_save", false);
    intent.putExtra("is_4_challenge", is4Challenge);
    intent.putExtra("from_action", fromAction);
    intent.putExtra("action_path", actionPath);
    return intent;
  }

  private String imagePath;
  private boolean is4Challenge;
  private String fromAction;
  private String actionPath;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ae);
    ButterKnife.bind(this);
    EventBus.getDefault().register(this);

    // Runs after ButterKnife.bind so that mSelPreView exists when readIntent loads the preview
    // into it.
    readIntent(getIntent());

    setupViews();
  }

  private void setupViews() {
    // A limit of 2 keeps both tab fragments alive while the user switches tabs.
    mViewPager.setOffscreenPageLimit(2);
    setupPages(mViewPager);
    mTabLayout.setupWithViewPager(mViewPager);
    // Posted so the indicator margins are set after the tab layout has been laid out, with 52
    // passed for both sides.
    mTabLayout.post(new Runnable() {
      @Override public void run() {
        DisplayUtils.setIndicatorMargin(mTabLayout, 52, 52);
      }
    });
  }

  private void setupPages(ViewPager viewPager) {
    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

    ResourceFragment resFragment = ResourceFragment.newInstance();
    resFragment.setItemListener(new ItemListener<Resource>(){
      @Override public void onItemClick(GenericViewHolder viewHolder, Resource data, int position) {
        // Opens the editor with the resource's cover URL in place of a local path and the resource
        // id as the last argument.
        Intent intent = HeronEd.createIntent(HeronPk.this, data.getCoverImageUrl(),
                imagePath, true, is4Challenge, fromAction, actionPath, data.getId());
        startActivity(intent);
        Analytics.logResourceEvent(HeronPk.this,data.getId(),"apply");
        Analytics.logEvent(HeronPk.this,"DoneStep3_online");
        Analytics.logStep(getApplicationContext(),actionPath,"pick");
      }
    });

    pagerAdapter.addFragment(resFragment,
            getString(R.string.bc));

    PhotoPickerFragment picker = buildPicker();

    pagerAdapter.addFragment(picker,
            getString(R.string.cx));


    viewPager.setAdapter(pagerAdapter);
  }

  private void readIntent(Intent intent) {
    is4Challenge = intent.getBooleanExtra("is_4_challenge", false);
    imagePath = intent.getStringExtra("image_path");
    fromAction = intent.getStringExtra("from_action");
    actionPath = intent.getStringExtra("action_path");

    if (imagePath != null) {
      Picasso.get().load("file:///" + imagePath).into(mSelPreView);
    }
  }

  private PhotoPickerFragment buildPicker() {
    // Arguments to newInstance are passed by position; configurePicker then attaches the
    // listeners.
    PhotoPickerFragment picker = PhotoPickerFragment.newInstance(0, null, true,
            false, false, null, null, true);

    configurePicker(picker, true);

    return picker;
  }

  private void configurePicker(PhotoPickerFragment picker, boolean isGif) {
    picker.setOnSelectionChangedListener(new PhotoPickerFragment.OnSelectionChangedListener() {
      @Override public void onSelectionChanged(List<String> images) {

      }
    });
    // Tapping a photo opens the editor with that file's path and a null resource id, the local
    // counterpart of the resource click above.
    picker.setOnPhotoClickListener(new OnPhotoSelectListener() {
      @Override public void onPhotoSelect(int position, String path, boolean isChecked,
                                  boolean isPreview, ArrayList<String> paths) {
        Intent intent = HeronEd.createIntent(HeronPk.this, path, imagePath, is4Challenge,
                fromAction, actionPath, null);
        startActivity(intent);
        Analytics.logEvent(HeronPk.this,"DoneStep3");
        Analytics.logStep(getApplicationContext(),actionPath,"pick");
      }
    });
    picker.setOnItemCheckListener(new OnItemCheckListener() {
      // Returning true accepts every check, so no selection limit is applied here.
      @Override public boolean onItemCheck(int index, Photo photo, int selectedCount) {
        return true;
      }
    });

    picker.setOnDirectoryClickListener(new OnDirectoryClickListener() {
      @Override public void onClick(int index, String path, PhotoDirectory folder) {

      }
    });

    picker.setOnPhotoLongClickListener(new OnPhotoLongClickListener() {
      @Override public void onLongClick(int index, String path, boolean selected, View v) {
      }
    });
  }

  /**
   * Called by EventBus on the main thread when FinishPickEvent is posted.
   */
  public void onEventMainThread(FinishPickEvent event) {
    if(event != null) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // Unregisters before super.onDestroy so that no event is delivered to a destroyed activity.
    EventBus.getDefault().unregister(this);
    if(guideDialog != null){
      guideDialog.dismiss();
      guideDialog = null;
    }
    super.onDestroy();
  }
}
