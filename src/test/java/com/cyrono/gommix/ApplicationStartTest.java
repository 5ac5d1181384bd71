/*
 * Checks under Robolectric that the running application is the app's own Application class and is
 * the registered singleton. It also checks that the font manager has loaded twelve fonts, each
 * with a typeface, and that the first font has the expected Korean name. Finally it checks that
 * the ad tracker was initialised at start-up.
 */
package com.cyrono.gommix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyrono.gommix.utils.FontManager;
import com.kakao.ad.tracker.KakaoAdTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartsWithFontsAndTracker() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GOMMixApplication);
        assertSame(RuntimeEnvironment.getApplication(), GOMMixApplication.getInstance());

        FontManager fonts = FontManager.getInstance();
        assertEquals(12, fonts.getFonts().size());
        for (FontManager.GFont font : fonts.getFonts()) {
            // The display name is the assertion message, so a failure names the font whose
            // typeface is null.
            assertNotNull(font.getDisplay(), font.getTypeface());
        }
        assertEquals("나눔스퀘어라운드 Regular", fonts.getFontNameKO(0));
        assertTrue(KakaoAdTracker.isInitialized());
    }
}
