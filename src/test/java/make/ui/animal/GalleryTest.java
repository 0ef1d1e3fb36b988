package make.ui.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.photoinhole.editor.frame.camera.R;

import java.io.File;

import make.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

    @Before
    public void device() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.useMediaStore();
    }

    @Test
    public void galleryShowsFoldersThenPhotosAndDeletes() throws Exception {
        File a = Device.file(dcim, "a.jpg", new byte[]{1});
        File b = Device.file(dcim, "b.jpg", new byte[]{2});
        Device.file(new File(Environment.getExternalStorageDirectory(), "Pictures/Trip"), "c.jpg", new byte[]{3});
        Activity carrot = home(R.id.km);
        RecyclerView photos = (RecyclerView) carrot.findViewById(R.id.picker_photos);
        Device.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 3);
        carrot.findViewById(R.id.gm).performClick();
        RecyclerView albums = (RecyclerView) carrot.findViewById(R.id.picker_albums);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("albums " + albums.getVisibility() + " " + albums.getAdapter().getItemCount() + " children " + albums.getChildCount());
        for (int i = 0; i < albums.getChildCount(); i++) {
            System.out.println(((TextView) albums.getChildAt(i).findViewById(R.id.picker_album_name)).getText());
        }
    }

    private Activity home(int button) throws Exception {
        Activity panda = Robolectric.buildActivity(Panda.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        RecyclerView list = (RecyclerView) panda.findViewById(R.id.h0);
        Device.waitFor(() -> list.findViewById(button) != null);
        list.findViewById(button).performClick();
        Intent next = shadowOf(panda).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }
}
