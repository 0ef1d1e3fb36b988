/*
 * Robolectric tests for the topic section and the tutorial pages, both reached from views in the
 * home grid. A click on the home screen or a topic starts an activity; the test takes that intent
 * from the shadow and builds the activity itself with Robolectric.buildActivity(...).setup().
 * Likes are followed from the post viewer back into the topic's grid and ranking tabs, and into a
 * second topic screen opened later. Helpers poll by idling the main looper and sleeping 20 ms, up
 * to 250 rounds (about 5 s). RecyclerViews are measured and laid out at 1080 by 1920 by hand,
 * since nothing is drawn.
 */
package make.ui.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoinhole.editor.frame.camera.R;

import contentserver.ContentServer;


import make.Device;
import make.ui.fruit.Piyata;
import make.ui.fruit.PiyataHt;
import make.ui.fruit.PiyataRl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import west.api.ApiFactory;
import west.util.PrefUtil;

/**
 * The topic section and the tutorial pages, from the home banners, against the content server in
 * stubs/ (topic 3: posts 501-504).
 */
@RunWith(RobolectricTestRunner.class)
public class WolfHomeTest {

    /**
     * Replaced each test and stopped in tear-down.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = Device.startServer();
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiFactory.BASE_URL_PROPERTY);
        server.stop();
    }

    /** The home screen as the launcher opens it, with the banners on. */
    private static Activity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the home screen is built, so the banner views appear in its grid.
        PrefUtil.putBoolean(app, "show_topic_entry", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Device.home();
    }

    @Test
    @Config(qualifiers = "fr")
    public void tutorialBannersLoadTheCourseInTheDeviceLanguageAndStartTheirFlow() throws Exception {
        Activity start = home();
        shown(start, R.id.kp).performClick();
        // The tutorial activity is built from the intent the banner started, so it gets the extras
        // the home screen put in it.
        DolphinBg bg = Robolectric.buildActivity(DolphinBg.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        assertEquals(server.getBaseUrl() + "course/steps?type=pastehome&ver=v1&lang=fr",
                shadowOf(bg.webView).getLastLoadedUrl());
        // a link of the page opens outside
        Uri link = Uri.parse(server.getBaseUrl() + "course/more");
        // True means the page does not load the link itself; the activity starts a view intent
        // whose data is that link.
        assertTrue(shadowOf(bg.webView).getWebViewClient().shouldOverrideUrlLoading(bg.webView, link.toString()));
        assertEquals(link, shadowOf(bg).getNextStartedActivity().getData());
        bg.findViewById(R.id.hy).performClick();
        assertEquals(HeronLion.class.getName(), shadowOf(bg).getNextStartedActivity().getComponent().getClassName());
        // The button starts the next screen and closes the tutorial page.
        assertTrue(bg.isFinishing());

        shown(start, R.id.ko).performClick();
        DolphinThr thr = Robolectric.buildActivity(DolphinThr.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        // Same URL shape as above, with type=3dhome in place of pastehome.
        assertEquals(server.getBaseUrl() + "course/steps?type=3dhome&ver=v1&lang=fr",
                shadowOf(thr.webView).getLastLoadedUrl());
        thr.findViewById(R.id.hy).performClick();
        assertEquals(ThrPk.class.getName(), shadowOf(thr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerOpensTopicWhoseLikeCountsOnceInGridAndRanking() throws Exception {
        Activity start = home();
        shown(start, R.id.kq).performClick();
        Intent topic = shadowOf(start).getNextStartedActivity();
        assertEquals(WolfHome.class.getName(), topic.getComponent().getClassName());
        // The topic from the banner intent is built and set up here, so its fragments start
        // loading posts.
        WolfHome home = Robolectric.buildActivity(WolfHome.class, topic).setup().get();
        RecyclerView grid = list(home, Piyata.class);
        RecyclerView ranking = list(home, PiyataHt.class);

        // the grid is newest first: 504, 503 ("Floating in the cube!", 88 likes), ...
        View cell = grid.getChildAt(1);
        // 88 is the like count the server gives post 503.
        assertEquals("88", text(cell, R.id.l5));
        cell.findViewById(R.id.ig).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(WolfView.class.getName(), open.getComponent().getClassName());

        WolfView view = Robolectric.buildActivity(WolfView.class, open).setup().get();
        view.findViewById(R.id.wolf_view_like).performClick();
        // One like takes the viewer's count from 88 to 89.
        assertEquals("89", text(view.getWindow().getDecorView(), R.id.wolf_view_like_count));

        // The lists are laid out again so they rebind their rows and show the changed count.
        layout(grid);
        layout(ranking);
        assertEquals("89", text(grid.getChildAt(1), R.id.l5));
        // the ranking's top slot is the most liked post, 503
        assertEquals("89", text(ranking.getChildAt(0), R.id.ld));

        // the rules tab shows the topic's rules picture (topics/3/rule.webp) once it has come
        View rules = tab(home, PiyataRl.class);
        // The picture arrives in the background; g3 turning GONE marks the end of loading before
        // the drawable is checked.
        Device.waitFor(() -> rules.findViewById(R.id.g3).getVisibility() == View.GONE);
        assertNotNull(((ImageView) rules.findViewById(R.id.dh)).getDrawable());
    }

    @Test
    public void aLikeStaysWithItsPostWhenTheTopicIsOpenedAgain() throws Exception {
        // Topic 3 is opened directly, not from a banner.
        Intent topic = WolfHome.createIntent(RuntimeEnvironment.getApplication(), 3, false);
        WolfHome first = Robolectric.buildActivity(WolfHome.class, topic).setup().get();
        list(first, Piyata.class).getChildAt(1).findViewById(R.id.ig).performClick();
        WolfView view = Robolectric.buildActivity(WolfView.class, shadowOf(first).getNextStartedActivity()).setup().get();
        view.findViewById(R.id.wolf_view_like).performClick();
        // Both activities finish before the topic is built again, so the second topic screen is a
        // new instance.
        view.finish();
        first.finish();

        // post 503 has 88 likes on the server, which keeps no likes
        WolfHome again = Robolectric.buildActivity(WolfHome.class, topic).setup().get();
        RecyclerView grid = list(again, Piyata.class);
        // The server still sends 88, so the 89 shown here can only come from the like kept on the
        // device.
        assertEquals("89", text(grid.getChildAt(1), R.id.l5));
        grid.getChildAt(1).findViewById(R.id.ig).performClick();
        View bar = Robolectric.buildActivity(WolfView.class, shadowOf(again).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertEquals("89", text(bar, R.id.wolf_view_like_count));
        // The like button reads as already liked for a post liked earlier.
        assertEquals(again.getString(R.string.screens_topic_liked), text(bar, R.id.wolf_view_like));
        bar.findViewById(R.id.wolf_view_like).performClick();
        // A second tap takes back the like: 89 goes to 88.
        assertEquals("88", text(bar, R.id.wolf_view_like_count));
    }

    /** Waits for the posts, then lays out the list of the tab with this fragment. */
    private static RecyclerView list(WolfHome home, Class<? extends Fragment> tab) throws InterruptedException {
        RecyclerView list = (RecyclerView) tab(home, tab).findViewById(R.id.jh);
        // Laid out by hand so its rows exist for getChildAt.
        layout(list);
        return list;
    }

    /** Waits for the posts, then the view of the tab with this fragment. */
    private static View tab(WolfHome home, Class<? extends Fragment> tab) throws InterruptedException {
        // Each round idles the main looper so pending fragment work runs, then looks for an
        // attached fragment of this class with a view.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    return f.getView();
                }
            }
            // The sleep gives background loads time; 250 rounds of 20 ms cap the wait at about 5
            // s.
            Thread.sleep(20);
        }
        throw new AssertionError("no posts shown in " + tab.getSimpleName());
    }

    /** Waits for the home grid, then the view with this id in it. */
    private static View shown(Activity activity, int id) throws InterruptedException {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.h0);
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The grid is laid out each round so rows bound since the last round are searched too.
            layout(grid);
            View view = grid.findViewById(id);
            // A view that exists but is hidden does not count; the loop keeps waiting for it to
            // become visible.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
    }

    private static void layout(RecyclerView list) {
        // EXACTLY specs give the list a 1080 by 1920 size, so it lays out its visible children
        // without a drawn display.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        // A missing view fails the test here instead of with a NullPointerException on the next
        // line.
        assertNotNull(view);
        return view.getText().toString();
    }
}
