/*
 * Binds Carrot's views by id from the inflated layout. Clicks on the title, the arrow, the
 * multi-select close button, the delete button, the banner loading indicator and one more view are
 * all sent to Carrot.onViewClick. The required-view lookups throw when an id is missing or of the
 * wrong type, so layout changes must keep these ids. unbind reverses the field assignments once
 * and refuses a second call.
 */
package make.ui.animal;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;
import com.wang.newversion.NAVLoadingIndicatorView;

import make.ui.traffic.GeelyGba;
import make.ui.traffic.PrivatePhotoViewpager;

/**
 * The type parameter lets the same binding serve Carrot subclasses, since the fields are assigned
 * on T.
 */
public class Carrot_ViewBinding<T extends Carrot> implements Unbinder {

    /**
     * Stays non-null until unbind; a null value marks the bindings as cleared.
     */
    protected T target;

    /**
     * The views that received click listeners are kept here alongside the target fields.
     */
    private View toolbarTitleView;
    private View arrowIconView;
    private View multiSelectCloseView;
    private View delButtonView;
    private View bannerLoadingView;
    private View goView;

    public Carrot_ViewBinding(final T target, View source) {
        this.target = target;
        // Each lookup passes a description that is used in the error message when the view is
        // missing or of another class.
        target.mTopToolBar = Utils.findRequiredViewAsType(source, R.id.db, "field 'mTopToolBar'",
                Toolbar.class);
        target.mSwipeViewPager = Utils.findRequiredViewAsType(source, R.id.g8,
                "field 'mSwipeViewPager'", PrivatePhotoViewpager.class);

        // A view that both fills a field and takes clicks is looked up once, cast to the field's
        // type, and then given a listener.
        View toolbarTitleView = Utils.findRequiredView(source, R.id.gm, "field 'mToolbarTitle' and method 'onViewClick'");
        target.mToolbarTitle = Utils.castView(toolbarTitleView, R.id.gm, "field 'mToolbarTitle'", TextView.class);
        this.toolbarTitleView = toolbarTitleView;
        // DebouncingOnClickListener drops further clicks that arrive right after one is handled,
        // so a double tap calls onViewClick only once.
        toolbarTitleView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        View arrowIconView = Utils.findRequiredView(source, R.id.gn, "field 'mArrowIcon' and method 'onViewClick'");
        target.mArrowIcon = Utils.castView(arrowIconView, R.id.gn, "field 'mArrowIcon'", ImageView.class);
        this.arrowIconView = arrowIconView;
        arrowIconView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        target.mMultiSelectActionbar = Utils.findRequiredView(source, R.id.g_, "field 'mMultiSelectActionbar'");
        // mMultiSelectClose is a plain View, so no cast is needed before the listener is added.
        View selectClose = target.mMultiSelectClose = Utils.findRequiredView(source, R.id.ga, "field 'mMultiSelectClose' and method 'onViewClick'");
        this.multiSelectCloseView = selectClose;
        selectClose.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        target.mMultiSelectTitle = Utils.findRequiredViewAsType(source, R.id.gb, "field 'mMultiSelectTitle'",
                TextView.class);
        View delView = Utils.findRequiredView(source, R.id.gc, "field 'mDelBtn' and method 'onViewClick'");
        target.mDelBtn = Utils.castView(delView, R.id.gc, "field 'mDelBtn'", ImageView.class);
        this.delButtonView = delView;
        delButtonView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mBannerContainer = Utils.findRequiredViewAsType(source, R.id.ge, "field 'mBannerContainer'",
                ViewGroup.class);
        target.mBannerLayout = Utils.findRequiredViewAsType(source, R.id.gp, "field 'mBannerLayout'", GeelyGba.class);
        View loadingView = Utils.findRequiredView(source, R.id.gq, "field 'mBannerLoadingIndicator' and method 'onViewClick'");
        target.mBannerLoadingIndicator = Utils.castView(loadingView, R.id.gq, "field 'mBannerLoadingIndicator'", NAVLoadingIndicatorView.class);
        this.bannerLoadingView = loadingView;
        loadingView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        // This view has no field in Carrot and is bound only for its click, for which onViewClick
        // has no case.
        View goView = Utils.findRequiredView(source, R.id.go, "method 'onViewClick'");
        this.goView = goView;
        goView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released with the layout; the click listeners
    // themselves stay attached.
    target.mTopToolBar = null;
    target.mSwipeViewPager = null;
    target.mToolbarTitle = null;
    target.mArrowIcon = null;
    target.mMultiSelectActionbar = null;
    target.mMultiSelectClose = null;
    target.mMultiSelectTitle = null;
    target.mDelBtn = null;
    target.mBannerContainer = null;
    target.mBannerLayout = null;
    target.mBannerLoadingIndicator = null;
  }
}
