/*
 * Shows a guide layout only until its start button has been pressed once: a stored flag decides
 * between forwarding straight to Panda and showing the layout, and the start button sets that
 * flag.
 */
package make.ui.animal;

import android.os.Bundle;
import android.view.View;

import com.photoinhole.editor.frame.camera.R;

import west.analytics.Analytics;
import west.util.PrefUtil;

/**
 * First-run guide: tells what the app does and opens the home screen Panda. Once the guide has
 * been gone through, the screen hands straight on to Panda.
 */
public class SheepGuide extends Elephant {

    private static final String PREF_GUIDE_DONE = "guide_page_done";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a returning user never sees the layout.
        if (PrefUtil.getBoolean(this, PREF_GUIDE_DONE, false)) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_sheep_guide);
        findViewById(R.id.sheep_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before leaving, so the next launch skips the guide.
                PrefUtil.putBoolean(SheepGuide.this, PREF_GUIDE_DONE, true);
                Analytics.logEvent(SheepGuide.this, "guidepage", "start");
                openHome();
            }
        });
    }

    private void openHome() {
        startActivity(Panda.createIntent(this));
        // finish removes this screen from the back stack, so pressing back in Panda does not
        // return here.
        finish();
    }
}
