/*
 * Shows one rule image whose URL comes from the "topic_rule_url" argument. Picasso fetches it
 * resized to the screen width and 1.7 times that height, center-cropped, and the progress view is
 * hidden when the request ends. When the URL is missing or empty, nothing is requested and the
 * progress view stays as the layout sets it.
 */
package make.ui.fruit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PiyataRl extends Fragment {

    /**
     * Null until loadRuleImage reads the arguments, and stays null without them.
     */
    String ruleUrl;

    /** Held here because Picasso keeps its targets only weakly. */
    private Target ruleTarget;

    @BindView(R.id.dh)
    ImageView ruleImage;

    /**
     * Hidden in both the loaded and failed callbacks.
     */
    @BindView(R.id.g3)
    View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bw, container, false);
        ButterKnife.bind(this, root);
        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound ruleImage and progressBar, which the callbacks write
        // to.
        loadRuleImage();
    }

    private void loadRuleImage() {
        Bundle args = getArguments();
        if (args != null) {
            ruleUrl = args.getString("topic_rule_url");
        }
        double ratio = 1.7;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, 1080 pixels wide gives (int)(1080 * 1.7) = 1836 pixels high. The cast
        // truncates any fraction.
        int imageHeight = (int) (screenWidth * ratio);
        if (!TextUtils.isEmpty(ruleUrl)) {
            Picasso.get()
                    .load(ruleUrl)
                    .resize(screenWidth, imageHeight)
                    .centerCrop()
                    .into(ruleTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            ruleImage.setImageBitmap(bitmap);
                            // The progress view is hidden once the request ends, loaded or failed.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // On failure the image view keeps whatever the layout shows.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });

        }
    }
}
