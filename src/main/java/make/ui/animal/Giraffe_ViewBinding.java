package make.ui.animal;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

public class Giraffe_ViewBinding<T extends Giraffe> implements Unbinder {
  protected T target;

  private View closeView;
  private View deleteView;
  private View createView;

  public Giraffe_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTopToolBar = Utils.a(source, R.id.db, "field 'mTopToolBar'", Toolbar.class);
    target.mMultiSelectActionbar = Utils.findRequiredView(source, R.id.g_, "field 'mMultiSelectActionbar'");
    closeView = target.mMultiSelectClose = Utils.findRequiredView(source, R.id.ga, "field 'mMultiSelectClose' and method 'onViewClick'");
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mMultiSelectTitle = Utils.a(source, R.id.gb, "field 'mMultiSelectTitle'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.gc, "field 'mDelBtn' and method 'onViewClick'");
    target.mDelBtn = Utils.b(view, R.id.gc, "field 'mDelBtn'", ImageView.class);
    deleteView = view;
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mTabLayout = Utils.a(source, R.id.g5, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.a(source, R.id.g8, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.jr, "field 'mBtnCreate' and method 'onCreate'");
    target.mBtnCreate = Utils.b(view, R.id.jr, "field 'mBtnCreate'", TextView.class);
    createView = view;
    createView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreate();
      }
    });
    target.mEmptyLayout = Utils.findRequiredView(source, R.id.jn, "field 'mEmptyLayout'");
    target.mBannerContainer = Utils.a(source, R.id.ge, "field 'mBannerContainer'", ViewGroup.class);
  }
}
