/*
 * Checks that PhotoResBean survives being parcelled as an Intent extra. It tries a bean built from
 * a cutout and one built from a plain path.
 */
package west.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import west.db.entity.CutoutRes;

@RunWith(RobolectricTestRunner.class)
public class PhotoResBeanTest {

    private static PhotoResBean passOn(PhotoResBean bean) {
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("photo", bean).writeToParcel(parcel, 0);
        // Rewinding is needed. Without it, reading would start where the write ended.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return received.getParcelableExtra("photo");
    }

    @Test
    public void aCutoutKeepsItsIdAndFilesBetweenScreens() {
        // The cutout's id, file and source file become the bean's id, path and extra path.
        PhotoResBean cutout = PhotoResBean.fromCutout(new CutoutRes(7L, "/x/cut.png", "/x/src.jpg"));
        // A value set after creation must also come through.
        cutout.setLastModified(1234L);

        PhotoResBean got = passOn(cutout);
        assertEquals(Long.valueOf(7L), got.getId());
        assertEquals("/x/cut.png", got.getPath());
        assertEquals("/x/src.jpg", got.getExtraPath());
        assertEquals(1234L, got.getLastModified());

        PhotoResBean plain = passOn(PhotoResBean.fromPath("/x/photo.jpg"));
        // A bean made from a path alone has no id.
        assertNull(plain.getId());
        assertEquals("/x/photo.jpg", plain.getPath());
    }
}
