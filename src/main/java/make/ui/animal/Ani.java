/*
 * Activity that takes an Intent from its extras, shows a layout with a continue button over the
 * lock screen, and starts that Intent when the user continues or presses back. It finishes in
 * every case; if the extra is missing it finishes at once.
 */
package make.ui.animal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.photoinhole.editor.frame.camera.R;

/**
 * The gate shown before a market link while the device is locked (see BaseApplication.startActivity).
 * It is shown over the lock screen with an ad slot; when the user goes on, it starts the intent it
 * was given in {@link #EXTRA_TARGET_INTENT} and finishes.
 */
public class Ani extends AppCompatActivity {

    public static final String EXTRA_TARGET_INTENT = "target_intent";

    private Intent targetIntent;
    /** The ad of the gate's ad slot (a stand-in: no ad service is reached). */
    private com.facebook.ads.NativeAd adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shown while the device is locked
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_ani);

        // Without a target there is nothing to continue to, so the activity closes before any ad
        // or listener is set up.
        targetIntent = getIntent().getParcelableExtra(EXTRA_TARGET_INTENT);
        if (targetIntent == null) {
            finish();
            return;
        }
        // Released in onDestroy; a null check there covers the early finish above, where it is
        // never created.
        adView = new com.facebook.ads.NativeAd();

        findViewById(R.id.ani_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTarget();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not cancel; it goes on to the target like the continue button.
        startTarget();
    }

    private void startTarget() {
        if (targetIntent != null) {
            Intent target = targetIntent;
            // The field is cleared before starting, so a second tap or a back press after the
            // first tap cannot start the target twice.
            targetIntent = null;
            // the link needs the unlocked device: ask the keyguard to go away first
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            try {
                // ActivityNotFoundException is caught below; the activity then still finishes,
                // having opened nothing.
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                // no app opens this link
            }
        }
        finish();
    }
}
