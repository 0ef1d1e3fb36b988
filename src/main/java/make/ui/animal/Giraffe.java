/*
 * Two-tab screen whose pager holds a CollagePickFragment and a CutoutPickFragment, titled from
 * string resources, under a toolbar that can swap places with a multi-select bar.
 * enterMultiSelect, updateSelectedCount and exitMultiSelect switch the bars and set the count
 * text, while the close and delete buttons and tab changes post SelectionActionEvent codes on the
 * default EventBus. A my.action.ACTION_REFRESH_CUT_LIST broadcast is relayed the same way as a
 * CutoutListChangedEvent. The create button starts Lion and closes this screen.
 */
package make.ui.animal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.photoinhole.editor.frame.camera.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import make.ui.fruit.CollagePickFragment;
import make.ui.fruit.CutoutPickFragment;

import west.analytics.Analytics;
import west.model.SelectionActionEvent;
import west.model.CutoutListChangedEvent;

public class Giraffe extends Elephant implements ViewPager.OnPageChangeListener {
    @BindView(R.id.g5)
    protected TabLayout mTabLayout;
    @BindView(R.id.g8)
    protected ViewPager mViewPager;
    @BindView(R.id.db)
    Toolbar mTopToolBar;

    @BindView(R.id.ge)
    ViewGroup mBannerContainer;

    @BindView(R.id.g_)
    View mMultiSelectActionbar;
    @BindView(R.id.ga)
    View mMultiSelectClose;
    @BindView(R.id.gb)
    TextView mMultiSelectTitle;
    @BindView(R.id.gc)
    ImageView mDelBtn;
    @BindView(R.id.jn)
    View mEmptyLayout;
    @BindView(R.id.jr)
    TextView mBtnCreate;

    /**
     * Lion receives the string null, -1 and -1L as its arguments, and this screen finishes right
     * after starting it.
     */
    @OnClick(R.id.jr)
    public void onCreateClick() {
        Analytics.logEvent(Giraffe.this, "historypage", "create");
        startActivity(Lion.createActionIntent(Giraffe.this, "null", -1, -1L));
        Giraffe.this.finish();
    }

    private RefreshReceiver refreshReceiver;

    /**
     * Views must be bound before initToolbar and setupViewPager use them; the receiver registered
     * here is released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        ButterKnife.bind(this);

        initToolbar();
        this.setupViewPager();

        refreshReceiver = new RefreshReceiver();
        registerReceiver(refreshReceiver, new IntentFilter("my.action.ACTION_REFRESH_CUT_LIST"));
    }

    public void initToolbar() {
        setSupportActionBar(mTopToolBar);

        mTopToolBar.setNavigationIcon(R.drawable.gl);
        setTitle(getString(R.string.ch));
    }

    private TabAdapter pagerAdapter;
    private void setupViewPager() {
        // An offscreen limit of 2 covers both tabs, so neither fragment's view is torn down when
        // switching between them.
        mViewPager.setOffscreenPageLimit(2);
        setupTabs(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Tab order fixes positions, collage at 0 and cutout at 1, which onPageSelected relies on for
     * its analytics labels; both tabs are added before setAdapter because the adapter is never
     * notified of later additions.
     */
    private void setupTabs(ViewPager viewPager) {
        pagerAdapter = new TabAdapter(getSupportFragmentManager());
        Fragment collageFragment = CollagePickFragment.newInstance(false, true, 2, 1000, null, 1,
                                                            "SnapLab");
        pagerAdapter.addTab(collageFragment, getString(R.string.fm));
        Fragment cutoutFragment =  CutoutPickFragment.newInstance(2, 1000);
        pagerAdapter.addTab(cutoutFragment, getString(R.string.fl));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        exitMultiSelect();
        switch (position) {
            case 0:
                Analytics.logEvent(Giraffe.this, "historypage", "MyWorks");
                break;
            case 1:
                Analytics.logEvent(Giraffe.this, "historypage", "CutLibrary");
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Keeps fragments and titles in two parallel lists; addTab appends to both, so index i in one
     * always matches index i in the other.
     */
    private static class TabAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Close ends multi-select through exitMultiSelect; delete only posts SelectionActionEvent code
     * 2 and leaves the bar and count unchanged.
     */
    @OnClick({R.id.ga, R.id.gc})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ga:
                exitMultiSelect();
                break;
            case R.id.gc:
                EventBus.getDefault().post(new SelectionActionEvent(2));
                break;
        }
    }

    /**
     * Does nothing, not even post the event, unless all three views are bound; otherwise it shows
     * the toolbar again, resets the title to 0 plus the f2 string, and posts code 1.
     */
    public void exitMultiSelect() {
        if(mMultiSelectActionbar != null && mTopToolBar != null && mMultiSelectTitle != null) {
            mMultiSelectActionbar.setVisibility(View.GONE);
            mTopToolBar.setVisibility(View.VISIBLE);
            mMultiSelectTitle.setText("0 " + getString(R.string.f2));
            EventBus.getDefault().post(new SelectionActionEvent(1));
        }
    }

    /**
     * The text is the count, a space, then the f2 string, so a count of 3 shows 3 followed by that
     * string.
     */
    public void updateSelectedCount(int count) {
        if(mMultiSelectTitle != null) {
            mMultiSelectTitle.setText("" + count + " " + getString(R.string.f2));
        }
    }

    public void enterMultiSelect() {
        if(mMultiSelectActionbar != null && mTopToolBar != null) {
            mMultiSelectActionbar.setVisibility(View.VISIBLE);
            mTopToolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only relays the broadcast onto the default EventBus as a CutoutListChangedEvent, so
     * subscribers receive it without registering a receiver of their own.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new CutoutListChangedEvent());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the receiver once and nulls the field; page listeners are cleared so the pager
     * stops calling onPageSelected on this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if(mViewPager != null)
            mViewPager.clearOnPageChangeListeners();
    }
}
