/*
 * Checks an image path passed in the launching Intent, previews the file, and on the send button
 * wraps it in a FileProvider content Uri and offers it to other apps through a chooser.
 * createIntent builds the Intent whose extras onCreate reads back. onCreate closes the screen with
 * a toast when the path is empty or names no regular file, so share() only runs with imagePath set
 * to an existing file. Analytics records each opening, tagged with the source extra, and each
 * chooser launch that starts.
 */
package make.ui.animal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import west.analytics.Analytics;

/**
 * Share screen for one picture: shows it and hands it to another app through the system chooser
 * (ACTION_SEND). The file goes out as a content Uri of the app's FileProvider.
 */
public class TigerShare extends Elephant {

    /**
     * Extra keys shared by createIntent and onCreate; both sides must use these constants for the
     * values to arrive.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_SOURCE = "source";

    private String imagePath;
    private String source;

    /**
     * @param source where the screen is opened from, for analytics (e.g. "notification_bar")
     */
    public static Intent createIntent(Context context, String imagePath, String source) {
        Intent intent = new Intent(context, TigerShare.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        intent.putExtra(EXTRA_SOURCE, source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiger_share);

        Toolbar toolbar = findViewById(R.id.tiger_share_toolbar);
        setSupportActionBar(toolbar);
        configureActionBar(true, getString(R.string.screens_share_title));

        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        source = getIntent().getStringExtra(EXTRA_SOURCE);
        // isFile() is false both for a missing path and for a directory, and the early return
        // keeps the rest of onCreate from wiring a preview and a send button for a file that
        // cannot be sent.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
            Toast.makeText(this, R.string.screens_share_missing, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ImageView preview = findViewById(R.id.tiger_share_preview);
        // fit() waits for layout and decodes the picture at the ImageView's measured size, and
        // centerInside keeps the whole picture visible without cropping.
        Picasso.get().load(new File(imagePath)).fit().centerInside().into(preview);

        findViewById(R.id.tiger_share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // An absent or empty source is logged as "open", so every visit records exactly one
        // sharepage event.
        Analytics.logEvent(this, "sharepage", TextUtils.isEmpty(source) ? "open" : source);
    }

    private void share() {
        // The authority must match a provider declared as the package name plus ".fileprovider";
        // getUriForFile throws IllegalArgumentException for a file outside that provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content Uri without any storage
        // permission of its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(send, getString(R.string.screens_share_title)));
            // Logged only after startActivity returns, so a launch that throws records no share.
            Analytics.logEvent(this, "sharepage", "share");
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.screens_share_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
