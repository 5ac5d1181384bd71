/*
 * Opens GuideActivity under Robolectric and checks that the make and collage headers switch the
 * outer pager, and that every tab shows its own title and description. The @Before step puts a
 * Glide loader ahead of the network loaders for GlideUrl. That loader records each address in
 * FETCHED and fails it at once. checkTabs finds the visible page through shownGuide and shownPage.
 * waitForFailedLoad polls FETCHED while running the main looper, because Glide fetches off the
 * main thread.
 */
package com.cyrono.gommix.guide;

import static com.cyrono.gommix.HomeTest.tap;
import static com.cyrono.gommix.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrono.gommix.R;
import com.google.android.material.tabs.TabLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The guide job: the make and collage headers switch guides, each guide's tabs page through its
 * titles and descriptions, and each page asks Glide for its picture (no network here, so the
 * load fails).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Read per test instance, since Robolectric gives each test its own application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The addresses Glide was asked to fetch; this machine's network answers none of them. */
    private static final List<String> FETCHED = new CopyOnWriteArrayList<>();

    @Before
    public void offlineNetwork() {
        // prepend puts this factory before the GlideUrl-to-InputStream loaders already registered,
        // so Glide tries it first for every remote picture.
        Glide.get(app).getRegistry().prepend(GlideUrl.class, InputStream.class,
                new ModelLoaderFactory<GlideUrl, InputStream>() {
                    @Override
                    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                        return new ModelLoader<GlideUrl, InputStream>() {
                            @Override
                            public LoadData<InputStream> buildLoadData(GlideUrl url, int w, int h, Options options) {
                                // The cache key is the URL itself, so two requests for the same
                                // address share one key.
                                return new LoadData<>(new ObjectKey(url), new DataFetcher<InputStream>() {
                                    @Override
                                    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                                        // The address is recorded before the failure is reported,
                                        // so waitForFailedLoad can find it. The list is a
                                        // CopyOnWriteArrayList because this call can run on a
                                        // Glide worker thread while the test thread reads it.
                                        FETCHED.add(url.toStringUrl());
                                        // The load ends in failure without any bytes, so no
                                        // picture is ever decoded.
                                        callback.onLoadFailed(new IOException("offline"));
                                    }

                                    // Nothing was opened, so there is nothing to release.
                                    @Override
                                    public void cleanup() {
                                    }

                                    // The fetch finishes as soon as it starts, so there is nothing
                                    // to stop.
                                    @Override
                                    public void cancel() {
                                    }

                                    @Override
                                    public Class<InputStream> getDataClass() {
                                        return InputStream.class;
                                    }

                                    @Override
                                    public DataSource getDataSource() {
                                        // REMOTE tells Glide the data came from the network, which
                                        // guides its caching choices for this load.
                                        return DataSource.REMOTE;
                                    }
                                });
                            }

                            @Override
                            public boolean handles(GlideUrl url) {
                                // Accepting every URL means no request can fall through to the
                                // real HTTP loader.
                                return true;
                            }
                        };
                    }

                    // The factory holds no resources, so teardown has nothing to do.
                    @Override
                    public void teardown() {
                    }
                });
    }

    /** The guide fragment on the outer page that is showing. */
    private static GuideFragment shownGuide(GuideActivity guide) {
        // This is the activity's outer pager. Its current index selects the guide: 0 for make, 1
        // for collage in the test below.
        ViewPager2 pager = guide.findViewById(R.id.viewpager);
        GuideFragment found = null;
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            // ViewPager2 can keep neighbouring guide fragments alive, so visibility alone is not
            // enough. The fragment's "type" argument must also equal the current outer index. The
            // loop does not stop at the first match, so the last matching fragment wins.
            if (f instanceof GuideFragment && f.getView() != null && f.getView().isShown()
                    && f.getArguments().getInt("type") == pager.getCurrentItem()) {
                found = (GuideFragment) f;
            }
        }
        // The test fails here, rather than later with a null, when no guide fragment matches.
        assertNotNull(found);
        return found;
    }

    /** The item page of the shown guide (its pages are its own children) showing the given title. */
    private static View shownPage(GuideActivity guide, String title) {
        // The item pages are children of the guide fragment, so they live in its child manager,
        // not in the activity's manager.
        for (Fragment f : shownGuide(guide).getChildFragmentManager().getFragments()) {
            // Offscreen neighbour pages can also be shown, so the page's title text picks the
            // right one.
            if (f instanceof GuideItemFragment && f.getView() != null && f.getView().isShown()
                    && title.equals(text(f.getView(), R.id.txt_guide_title))) {
                return f.getView();
            }
        }
        // A null result lets checkTabs fail with the page index in its message.
        return null;
    }

    private static void checkTabs(GuideActivity guide, int tabCount, int[] titles, int[] descriptions) {
        Application app = RuntimeEnvironment.getApplication();
        View guideView = shownGuide(guide).getView();
        TabLayout tabs = guideView.findViewById(R.id.tabs);
        ViewPager2 pages = guideView.findViewById(R.id.viewpager);
        assertEquals(tabCount, tabs.getTabCount());
        // Only titles.length tabs are visited, which can be fewer than tabCount. For example, the
        // last call checks 2 of the 5 make tabs.
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assertEquals(app.getString(titles[i]),
                    ((TextView) tab.getCustomView().findViewById(R.id.txt_title)).getText().toString());
            tab.select();
            // Idling for one second lets the pager's scroll and fragment transactions finish
            // before the current item and page are checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(i, pages.getCurrentItem());
            View page = shownPage(guide, app.getString(titles[i]));
            assertNotNull("page " + i, page);
            assertEquals(app.getString(descriptions[i]), text(page, R.id.txt_guide_description));
        }
    }

    private static void waitForFailedLoad(String url) {
        // There are at most 100 rounds. Each sleeps 50 ms of real time so the worker thread can
        // fetch, then idles 100 ms of main-looper time so posted callbacks run. That gives a bound
        // of about 5 s of real waiting.
        for (int i = 0; i < 100 && !FETCHED.contains(url); i++) {
            LockSupport.parkNanos(50_000_000L);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The address becomes the failure message, so a missing load names itself.
        assertTrue(url, FETCHED.contains(url));
    }

    @Test
    public void headersSwitchGuidesAndTabsPageThrough() {
        // setup() runs create, start and resume. The idle that follows lets the pager attach its
        // first guide.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager2 pager = guide.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());

        checkTabs(guide, 5,
                new int[]{R.string.guide_title_01, R.string.guide_title_02, R.string.guide_title_03,
                        R.string.guide_title_04, R.string.guide_title_05},
                new int[]{R.string.guide_description_01, R.string.guide_description_02,
                        R.string.guide_description_03, R.string.guide_description_04,
                        R.string.guide_description_05});
        // Both addresses must be requested after the five make pages have been visited.
        waitForFailedLoad("https://cdn.example/guide/aos/photo_editing_en.gif");
        waitForFailedLoad("https://cdn.example/guide/aos/transition_en.gif");

        // Tapping the collage header moves the outer pager to index 1.
        tap(guide.findViewById(R.id.collage_guide));
        assertEquals(1, pager.getCurrentItem());
        checkTabs(guide, 7,
                new int[]{R.string.guide_collage_title_01, R.string.guide_collage_title_02,
                        R.string.guide_collage_title_03, R.string.guide_collage_title_04,
                        R.string.guide_collage_title_05, R.string.guide_collage_title_06,
                        R.string.guide_collage_title_07},
                new int[]{R.string.guide_collage_description_01, R.string.guide_collage_description_02,
                        R.string.guide_collage_description_03, R.string.guide_collage_description_04,
                        R.string.guide_collage_description_05, R.string.guide_collage_description_06,
                        R.string.guide_collage_description_07});
        // a language other than Korean gets the English pictures
        waitForFailedLoad("https://cdn.example/guide/fourSticker_en.gif");

        // Back to the make guide: its header is marked again and its pages still show.
        tap(guide.findViewById(R.id.make_guide));
        assertEquals(0, pager.getCurrentItem());
        // Each header's second child is its marker. The selected header shows it, and the other
        // header keeps its space but hides it.
        assertEquals(View.VISIBLE, ((ViewGroup) guide.findViewById(R.id.make_guide)).getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, ((ViewGroup) guide.findViewById(R.id.collage_guide)).getChildAt(1).getVisibility());
        // The tab count is still checked in full, but only the first two pages are revisited.
        checkTabs(guide, 5, new int[]{R.string.guide_title_01, R.string.guide_title_02},
                new int[]{R.string.guide_description_01, R.string.guide_description_02});
        // The finish button closes the activity.
        tap(guide.findViewById(R.id.btn_finish));
        assertTrue(guide.isFinishing());
    }
}
