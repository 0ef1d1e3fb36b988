/*
 * Hosts one fragment at a time in the R.id.e container, chosen from the intent: a string extra
 * named class gives the Fragment subclass and an optional bundle extra gives its arguments.
 * handleIntent runs from onCreate and again from onNewIntent, and hands off to showFragment, which
 * reuses a fragment already registered under the class-name tag or instantiates a new one, after
 * which commitFragment replaces the container. Back pops this activity's fragment back stack
 * before Elephant's handling, and activity results are forwarded to every added fragment.
 */
package make.ui.animal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.photoinhole.editor.frame.camera.R;

import java.util.List;

public abstract class ElephantFrame extends Elephant {
	/**
	 * Back stack entry names are this prefix plus the current time in milliseconds, so two entries
	 * made in the same millisecond share a name.
	 */
	private static final String PREFIX_FRAGMENT_TAG = "F#";
	
    private boolean launchedAsNewTask = false;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent, null);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent(), savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Does nothing when restoring from saved state, since the fragment manager restores the shown
     * fragment itself; onNewIntent passes null here, so every new intent shows its fragment.
     */
    void handleIntent(Intent intent, Bundle savedInstanceState){
		if (null == savedInstanceState) {
            if (null != intent && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
                launchedAsNewTask = true;
            }

            List<Fragment> detachedFrags = getSupportFragmentManager().getFragments();
            if (null != detachedFrags && detachedFrags.size() == 0)
                ;

            if(intent != null && intent.getStringExtra("class") != null) {
                String className = intent.getStringExtra("class");
                Bundle bundle = intent.getBundleExtra("bundle");
                intent.getData();

                try {
                    // A class name that cannot be loaded is printed and ignored, leaving the
                    // container as it was; a loaded class that is not a Fragment makes instantiate
                    // fail inside showFragment, which then returns without committing.
                    Class<?> classForName = Class.forName(className);
                    showFragment((Class)classForName, bundle, classForName.getName(), false, 1);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
	}

    /**
     * With a live fragment already under tag, that same instance is committed again and bundle is
     * ignored; when none exists or it is being removed, a new instance receives bundle as its
     * arguments, and any instantiation failure is printed and nothing is committed.
     */
    public void showFragment(Class<? extends Fragment> fragClz, Bundle bundle, String tag,
                             boolean backStackEnabled, int transit) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (null == fragment || fragment.isRemoving()) {
            try {
                fragment = Fragment.instantiate(this, fragClz.getName(), bundle);
            } catch (Exception e) {
                // Just eat it
                e.printStackTrace();
                return;
            }
        }

        commitFragment(fragment, tag, backStackEnabled, transit);
    }

    /**
     * Replaces whatever is in R.id.e and commits allowing state loss, so a call after
     * onSaveInstanceState does not throw but the change may be lost on restore; RuntimeExceptions
     * from the transaction are printed and dropped.
     */
    public void commitFragment(Fragment fragment, String tag, boolean backStackEnabled, int transit) {
        try {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            if (backStackEnabled)
                transaction.addToBackStack(PREFIX_FRAGMENT_TAG + System.currentTimeMillis());

            // Animations apply only when some fragment is already present, so the first fragment
            // appears without one; transit 2 fades, while 1 or any other value adds no animation.
            List<Fragment> fragments = supportFragmentManager.getFragments();
            if(fragments != null && fragments.size() > 0) {
                switch (transit)  {
                    default:
                    case 1:

                        break;
                    case 2:
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
                                android.R.anim.fade_out);
                        break;
                }
            }

            transaction.replace(R.id.e, fragment, tag);
            transaction.commitAllowingStateLoss();
        } catch (RuntimeException e) {
            // Just eat it!
            e.printStackTrace();
        }
    }

    /**
     * Consumes Back only when this activity's fragment back stack has entries; otherwise
     * Elephant.onKeyDown runs, finds the stack empty, and finishes or exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if ( backStackEntryCount > 0) {
                fragmentManager.popBackStack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(outState == null)
            outState = new Bundle();
        super.onSaveInstanceState(outState);
    }

    /**
     * Each added fragment receives every result, not just the one that started the request, so
     * each must check requestCode itself; null list entries are skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (f != null && f.isAdded())
                    f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
