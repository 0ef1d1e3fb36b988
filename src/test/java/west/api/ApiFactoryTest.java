/*
 * Sends requests through ApiFactory's resource API to a local ContentServer started before each
 * test and stopped after it. The tests check paging, a type filter, and an offline answer from the
 * cache.
 */
package west.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import contentserver.ContentServer;

import make.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import retrofit2.http.parcelable.Resource;
import west.api.model.ResourceListResponse;

/** The store's pages through ApiFactory from the content server in stubs/ (4 scenes a page). */
@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = Device.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the system property named by ApiFactory.BASE_URL_PROPERTY so its value doesn't
        // carry into later tests.
        System.clearProperty(ApiFactory.BASE_URL_PROPERTY);
    }

    @Test
    public void pageRequestReturnsThatPagesScenesAndThePageCount() throws Exception {
        // At 4 scenes a page, the 7 scenes 1001..1007 split into 1001..1004 and 1005..1007, so
        // page 2 of 2 holds three.
        ResourceListResponse.Data all = ApiFactory.getResourceApi().listResources(2, null).execute().body().getData();
        assertEquals(2, all.getPageCount());
        assertEquals(Arrays.asList(1005L, 1006L, 1007L), ids(all.getList()));

        // Filter 4 keeps 1004, 1006 and 1007. They fit on one page.
        ResourceListResponse.Data scenes3d = ApiFactory.getResourceApi().listResources(1, 4).execute().body().getData();
        assertEquals(1, scenes3d.getPageCount());
        assertEquals(Arrays.asList(1004L, 1006L, 1007L), ids(scenes3d.getList()));
    }

    @Test
    public void offlineTheStoreIsAnsweredFromTheCache() throws Exception {
        // The first request, made while the server is up, fills the cache.
        ApiFactory.getResourceApi().listResources(1, null).execute();
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info marks the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Response<ResourceListResponse> response = ApiFactory.getResourceApi().listResources(1, null).execute();
        assertTrue(response.isSuccessful());
        // The answer matches the cached first page, 1001..1004.
        assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1004L), ids(response.body().getData().getList()));
    }

    private static List<Long> ids(List<Resource> list) {
        List<Long> ids = new ArrayList<>();
        for (Resource r : list) {
            ids.add(r.getId());
        }
        return ids;
    }
}
