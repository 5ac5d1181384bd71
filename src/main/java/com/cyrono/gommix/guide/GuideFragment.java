/*
 * Shows one guide page. onCreate reads the guide type from the arguments and builds parallel
 * arrays of titles, descriptions, image addresses and per-item ints for that type. onCreateView
 * then fills a TabLayout with one tab per title and a nested ViewPager2 with one GuideItemFragment
 * per index. Tabs and pages are kept in sync both ways: selecting a tab scrolls the pager, and a
 * page change selects the tab. The arrays must exist before initValue reads them. The page
 * callback is registered with each new view and removed in onDestroyView.
 */
package com.cyrono.gommix.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrono.gommix.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

public class GuideFragment extends Fragment {

    public static final int TYPE_MAKE = 0;
    public static final int TYPE_COLLAGE = 1;

    /**
     * Used when no type argument is present.
     */
    private int mType = TYPE_MAKE;

    private TabLayout mTabLayout;
    private ViewPager2 mViewPager2;

    /**
     * Parallel arrays indexed by item position. GuideItemAdapter reads the same index from each,
     * so all four have the same length: 5 for the make guide and 7 for the collage guide.
     */
    private String[] mTitleArrays;
    private String[] mDescriptionsArrays;
    private String[] mImagePathArrays;
    private int[] mImageErrorArrays;

    private GuideItemAdapter mGuideItemAdapter;

    /**
     * The type travels in the arguments bundle under "type", so a fragment that the framework
     * recreates gets the same type back in onCreate.
     */
    public static GuideFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        GuideFragment guideFragment = new GuideFragment();
        guideFragment.setArguments(bundle);
        return guideFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the type stays TYPE_MAKE and all four arrays stay null.
        initBundleData(getArguments());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);

        mTabLayout = view.findViewById(R.id.tabs);
        mViewPager2 = view.findViewById(R.id.viewpager);

        initValue();

        return view;
    }

    private void initBundleData(@Nullable Bundle bundle) {
        if (bundle != null) {
            // A missing key falls back to TYPE_MAKE. Any stored value other than TYPE_MAKE takes
            // the collage branch below.
            mType = bundle.getInt("type", TYPE_MAKE);

            if (mType == TYPE_MAKE) {
                mTitleArrays = new String[]{
                        getString(R.string.guide_title_01),
                        getString(R.string.guide_title_02),
                        getString(R.string.guide_title_03),
                        getString(R.string.guide_title_04),
                        getString(R.string.guide_title_05)
                };

                mDescriptionsArrays = new String[]{
                        getString(R.string.guide_description_01),
                        getString(R.string.guide_description_02),
                        getString(R.string.guide_description_03),
                        getString(R.string.guide_description_04),
                        getString(R.string.guide_description_05)
                };

                // The image set is chosen once, from the device's default language when the
                // fragment is created. "ko", compared without regard to case, picks the
                // Korean-suffixed GIFs, and every other language gets the English ones.
                String languageCode = Locale.getDefault().getLanguage();

                if (languageCode.equalsIgnoreCase("ko")) {
                    mImagePathArrays = new String[]{
                            "https://cdn.example/guide/aos/photo_editing_kr.gif",
                            "https://cdn.example/guide/aos/filter_kr.gif",
                            "https://cdn.example/guide/aos/text_kr.gif",
                            "https://cdn.example/guide/aos/pip_kr.gif",
                            "https://cdn.example/guide/aos/transition_kr.gif",
                    };
                } else {
                    mImagePathArrays = new String[]{
                            "https://cdn.example/guide/aos/photo_editing_en.gif",
                            "https://cdn.example/guide/aos/filter_en.gif",
                            "https://cdn.example/guide/aos/text_en.gif",
                            "https://cdn.example/guide/aos/pip_en.gif",
                            "https://cdn.example/guide/aos/transition_en.gif",
                    };
                }

                // One entry per item, matching the five titles above.
                mImageErrorArrays = new int[]{0, 0, 0, 0, 0};
            } else {
                mTitleArrays = new String[]{
                        getString(R.string.guide_collage_title_01),
                        getString(R.string.guide_collage_title_02),
                        getString(R.string.guide_collage_title_03),
                        getString(R.string.guide_collage_title_04),
                        getString(R.string.guide_collage_title_05),
                        getString(R.string.guide_collage_title_06),
                        getString(R.string.guide_collage_title_07)
                };

                mDescriptionsArrays = new String[]{
                        getString(R.string.guide_collage_description_01),
                        getString(R.string.guide_collage_description_02),
                        getString(R.string.guide_collage_description_03),
                        getString(R.string.guide_collage_description_04),
                        getString(R.string.guide_collage_description_05),
                        getString(R.string.guide_collage_description_06),
                        getString(R.string.guide_collage_description_07)
                };

                // Same language rule as the make branch, applied to the seven collage images.
                String languageCode = Locale.getDefault().getLanguage();

                if (languageCode.equalsIgnoreCase("ko")) {
                    mImagePathArrays = new String[]{
                            "https://cdn.example/guide/fourCut_kr.gif",
                            "https://cdn.example/guide/fourChange_kr.gif",
                            "https://cdn.example/guide/fourModify_kr.gif",
                            "https://cdn.example/guide/fourBack_kr.gif",
                            "https://cdn.example/guide/fourFilter_kr.gif",
                            "https://cdn.example/guide/fourText_kr.gif",
                            "https://cdn.example/guide/fourSticker_kr.gif",
                    };
                } else {
                    mImagePathArrays = new String[]{
                            "https://cdn.example/guide/fourCut_en.gif",
                            "https://cdn.example/guide/fourChange_en.gif",
                            "https://cdn.example/guide/fourModify_en.gif",
                            "https://cdn.example/guide/fourBack_en.gif",
                            "https://cdn.example/guide/fourFilter_en.gif",
                            "https://cdn.example/guide/fourText_en.gif",
                            "https://cdn.example/guide/fourSticker_en.gif",
                    };
                }

                // Seven entries, one per collage title.
                mImageErrorArrays = new int[]{0, 0, 0, 0, 0, 0, 0};
            }
        }
    }

    private void initValue() {
        // Tabs are added in a posted runnable, so they appear after the view is attached rather
        // than during onCreateView. They follow mTitleArrays order, so tab i always matches page
        // i.
        mTabLayout.post(() -> {
            for (String title : mTitleArrays) {
                TabLayout.Tab tab = mTabLayout.newTab().setCustomView(R.layout.layout_tabs);
                TextView textView = tab.getCustomView().findViewById(R.id.txt_title);
                textView.setText(title);
                mTabLayout.addTab(tab);
            }
        });

        // A null ripple color removes the touch ripple from the tabs.
        mTabLayout.setTabRippleColor(null);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                // Scrolls the pager to the tab's index. The resulting onPageSelected selects the
                // same tab again, which TabLayout reports as a reselect, ignored below, so the two
                // listeners do not loop.
                scrollToPosition(tab.getPosition());
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter is built only while attached to an activity. It receives the arrays
        // themselves, not copies.
        if (getActivity() != null) {
            mGuideItemAdapter = new GuideItemAdapter(this, mTitleArrays, mDescriptionsArrays, mImagePathArrays, mImageErrorArrays);
            mViewPager2.setAdapter(mGuideItemAdapter);
        }

        // Registered once per created view. onDestroyView removes it, so a recreated view never
        // ends up with two copies.
        mViewPager2.registerOnPageChangeCallback(mOnPageChangeCallback);
    }

    /**
     * Uses an animated scroll, unlike the activity's pager, which jumps.
     */
    private void scrollToPosition(int position) {
        mViewPager2.setCurrentItem(position, true);
    }

    /**
     * An instance field initialized at construction, so it already exists when initValue registers
     * it, even though it is declared below its first use.
     */
    private ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override public void onPageSelected(int position) {
            super.onPageSelected(position);
            mTabLayout.selectTab(mTabLayout.getTabAt(position));
        }
    };

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the pager of the view being destroyed. This keeps the callback from
        // firing against a view that is gone.
        mViewPager2.unregisterOnPageChangeCallback(mOnPageChangeCallback);
    }
}
