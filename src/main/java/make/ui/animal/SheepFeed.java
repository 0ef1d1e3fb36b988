/*
 * Handles the two buttons of a single layout: each logs a feedpage event and finishes the screen,
 * and the rate button first tries to open the app's own market listing.
 */
package make.ui.animal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.photoinhole.editor.frame.camera.R;

import west.analytics.Analytics;

/**
 * Feedback page, opened once from the picker (TigerPick): asks the user to rate the app in the
 * market, or to leave it for now.
 */
public class SheepFeed extends Elephant {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheep_feed);

        // The market URI is built from this package's name, so it points at this app's listing.
        findViewById(R.id.sheep_feed_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(SheepFeed.this, "feedpage", "rate");
                Intent market = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                try {
                    // With no app able to handle the market scheme, startActivity throws
                    // ActivityNotFoundException; catching it keeps the tap from crashing.
                    startActivity(market);
                } catch (ActivityNotFoundException e) {
                    // no market app on this device
                }
                // The screen finishes whether the market opened or not.
                finish();
            }
        });
        findViewById(R.id.sheep_feed_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(SheepFeed.this, "feedpage", "later");
                finish();
            }
        });
    }
}
