/*
 * Base activity for the screens in this package: it locks portrait, goes fullscreen, applies a
 * default action bar and routes both the up button and Back into popBackStackOrFinish. The first
 * task-root activity of a launch runs one-time startup through initAppOnce, guarded by the static
 * appLaunched flag, which onDestroy clears when a task root is destroyed so the next launch
 * repeats the setup. startTime is static as well and is set only on the first resume in the
 * process.
 */
package make.ui.animal;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import com.yz.common.core.CommonSetup;

import make.ptoer.TiULR;

import west.analytics.AnalyticsManager;
import west.util.DisplayUtils;
import west.util.PrefUtil;

public abstract class Elephant extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar();
		initAppOnce();
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Process-wide; keeps the first resume time until the process ends, since nothing here resets
	 * it.
	 */
	public static long startTime = 0L;

	@Override
	protected void onResume() {		
		super.onResume();

        if(Elephant.startTime == 0)
            Elephant.startTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		System.gc();

        if(isTaskRoot())
            appLaunched = false;
	}
	
	protected void initActionBar() {
		setDefaultActionBar();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	if (popBackStackOrFinish()) {
	        		
	        	}
		}
		return true;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(popBackStackOrFinish())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when a fragment back stack entry was popped; after finish or exit it
     * returns false, so onKeyDown also passes the key to the framework.
     */
    public boolean popBackStackOrFinish() {
	    boolean popped = false;
	    FragmentManager supportFragmentManager = getSupportFragmentManager();
	    if(supportFragmentManager.getBackStackEntryCount() > 0) {
            supportFragmentManager.popBackStack();
            popped = true;
        } else {
	        // Panda and SheepGuide instances, and any activity that is not the task root, just
	        // finish; only a task root of another class calls DisplayUtils.exitApp.
	        if(this instanceof Panda || this instanceof SheepGuide || !isTaskRoot())
                finish();
            else {
                DisplayUtils.exitApp(this);
            }
        }
        return popped;
    }

	public ActionBar setDefaultActionBar() {
		return configureActionBar(true, null);
	}
	
	/**
	 * Returns null and changes nothing when there is no support action bar; a null or empty title
	 * leaves the current title as it is.
	 */
	public ActionBar configureActionBar(boolean withBackButton, String title) {
		ActionBar bar = this.getSupportActionBar();

		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(withBackButton);

			if (!TextUtils.isEmpty(title))
				bar.setTitle(title);
			
			bar.setDisplayShowCustomEnabled(false);
		}
		return bar;
	}

    private static boolean appLaunched = false;
    /**
     * Runs only from a task root and only while appLaunched is false; the steps go in order
     * CommonSetup, analytics start, TiULR, then the entry time stored under last_enter_app_time.
     */
    private void initAppOnce() {
        if(isTaskRoot() && !appLaunched) {
            appLaunched = true;
            CommonSetup.init(this);
            AnalyticsManager.getInstance(this).start();
            new TiULR().execute(this);
            PrefUtil.putLong(this, "last_enter_app_time", System.currentTimeMillis());
        }
    }
}
