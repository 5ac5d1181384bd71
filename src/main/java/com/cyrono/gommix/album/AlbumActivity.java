/*
 * Presents the album as three tabs, video, image and background music, each an AlbumFragment in a
 * pager that cannot be swiped, and handles multi-select deletion. Selecting a tab switches the
 * page and bolds that tab's label while unbolding the previous one. When a support action mode
 * starts, this activity locks paging and tab clicks and slides in a bottom bar with delete and
 * select-all. It keeps the bar's count label current through onItemSelected. Both bar actions and
 * all counts are forwarded to the fragment under the current tab. Finishing the action mode,
 * including by the back key, reverses all of this.
 */
package com.cyrono.gommix.album;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.NonSwipeViewPager;
import com.cyrono.gommix.views.ShadowLayout;
import com.cyrono.gommix.views.tablayout.DachshundTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class AlbumActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        View.OnClickListener,
        AlbumFragment.OnItemSelected {
    private static final String TAG = "AlbumActivity";

    private DachshundTabLayout mTabLayout;
    private NonSwipeViewPager mViewPager;
    private ArrayList<String> mViewPagerTitles = new ArrayList<>();
    private AlbumFragmentPagerAdapter mPagerAdapter;
    /**
     * Non-null exactly while an action mode is running; the tab handlers and back handling check
     * it.
     */
    private ActionMode mActionMode;

    private ShadowLayout mCommandLayout;
    private LinearLayout mLinDeleteLayout;
    private TextView mTxtSelectedAll;
    private TextView mTxtDeleteCount;

    /**
     * Bold typeface for the selected tab label, normal for the others.
     */
    private Typeface mTypefaceBold;
    private Typeface mTypefaceNormal;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initToolbar(R.id.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The order of these titles must match the fragment order built in initViews.
        mViewPagerTitles.add(getString(R.string.video));
        mViewPagerTitles.add(getString(R.string.image));
        mViewPagerTitles.add(getString(R.string.bgm));

        mTypefaceBold = ResourcesCompat.getFont(this, R.font.nanumsquareroundbeb);
        mTypefaceNormal = ResourcesCompat.getFont(this, R.font.nanumsquareroundbr);

        initViews();
    }

    private void initViews() {
        mTabLayout = findViewById(R.id.tabs);
        mTabLayout.setSelectedTabIndicatorColor(getColor(R.color.RadicalRed_100_FF4352));

        for (String title : mViewPagerTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }

        mTabLayout.addOnTabSelectedListener(this);

        mViewPager = findViewById(R.id.viewpager);

        ArrayList<Fragment> fragments = new ArrayList<>();

        // Looks up fragments under "android:switcher:<pager id>:<position>", the tag format
        // FragmentPagerAdapter gives the fragments it adds, so restored instances are reused after
        // recreation; a new AlbumFragment is created only when none is found.
        Fragment videoFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (videoFragment == null) {
            videoFragment = AlbumFragment.newInstance(AlbumFragment.TYPE_VIDEO);
        }
        Fragment imageFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        if (imageFragment == null) {
            imageFragment = AlbumFragment.newInstance(AlbumFragment.TYPE_IMAGE);
        }
        Fragment audioFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        if (audioFragment == null) {
            audioFragment = AlbumFragment.newInstance(AlbumFragment.TYPE_AUDIO);
        }

        fragments.add(videoFragment);
        fragments.add(imageFragment);
        fragments.add(audioFragment);

        mPagerAdapter = new AlbumFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mPagerAdapter.setPagerTitle(mViewPagerTitles);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit equal to the page count keeps all three fragments alive, so switching tabs does
        // not rebuild their lists.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mTabLayout.setupWithViewPager(mViewPager);

        // Bolds the first tab's label after a 100 ms delay, matching what onTabSelected does for
        // later selections.
        mTabLayout.postDelayed(() -> {
            int firstTabIndex = 0;
            LinearLayout linearlayout = (LinearLayout) mTabLayout.getTabAt(firstTabIndex).view;
            for(int j = 0; j < linearlayout.getChildCount(); j++) {
                View child = linearlayout.getChildAt(j);
                if(child instanceof TextView){
                    ((TextView) child).setTypeface(mTypefaceBold);
                }
            }
        }, 100);

        mCommandLayout = findViewById(R.id.lin_bottom_bar);
        mLinDeleteLayout = findViewById(R.id.lin_delete);
        mTxtSelectedAll = findViewById(R.id.txt_selected_all);
        mTxtDeleteCount = findViewById(R.id.txt_delete_count);

        // The bottom bar stays hidden until an action mode starts.
        mCommandLayout.setVisibility(View.GONE);
        mLinDeleteLayout.setOnClickListener(this);
        mTxtSelectedAll.setOnClickListener(this);

        // 0.13 of 255 truncates to alpha 33, giving a faint black shadow.
        mCommandLayout.setShadowColor(Color.argb((int)(255*0.13), 0, 0, 0));
        mCommandLayout.setShadowRadius(15);
        mCommandLayout.setShadowDistance(-10);
    }

    /**
     * Support 액션바의 UP 버튼 기능 설정을 위해 필요
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes the screen; the item is still passed on to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Ignored during action mode, so the selected page and labels don't change mid-selection.
        if (mActionMode == null) {
            int position = tab.getPosition();
            mViewPager.setCurrentItem(position);

            LinearLayout linearlayout = (LinearLayout) tab.view;
            for(int j = 0; j < linearlayout.getChildCount(); j++) {
                View child = linearlayout.getChildAt(j);
                if(child instanceof TextView){
                    ((TextView) child).setTypeface(mTypefaceBold);
                }
            }
        }
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (mActionMode == null) {
            LinearLayout linearlayout = (LinearLayout) tab.view;
            for (int j = 0; j < linearlayout.getChildCount(); j++) {
                View child = linearlayout.getChildAt(j);
                if(child instanceof TextView){
                    ((TextView) child).setTypeface(mTypefaceNormal);
                }
            }
        }

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onBackPressed() {
        // Back first ends an active action mode instead of leaving the screen.
        if (mActionMode != null) {
            mActionMode.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * These helpers all act on the fragment under the tab layout's current position, cast to
     * AlbumFragment.
     */
    private int getCheckedItemCount() {
        AlbumFragment fragment = (AlbumFragment) mPagerAdapter.getItem(mTabLayout.getCurrentPosition());
        return fragment.getCheckedItemCount();
    }

    private boolean isCheckedAll() {
        AlbumFragment fragment = (AlbumFragment) mPagerAdapter.getItem(mTabLayout.getCurrentPosition());
        return fragment.isCheckedAll();
    }

    private void showDeleteDialog() {
        AlbumFragment fragment = (AlbumFragment) mPagerAdapter.getItem(mTabLayout.getCurrentPosition());
        fragment.showDeleteDialog();
    }

    private void selectedAll() {
        AlbumFragment fragment = (AlbumFragment) mPagerAdapter.getItem(mTabLayout.getCurrentPosition());
        fragment.selectedAll();
    }

    private void updateActionModeTitle() {
        int selectedCount = getCheckedItemCount();

        // Red when at least one item is checked, grey when none are.
        int color = ContextCompat.getColor(this, selectedCount > 0 ?
                R.color.RadicalRed_100_FF4352 : R.color.Periwinkle_100_CCCEDC);

        String text = getString(R.string.n_selected, selectedCount);
        // Highlights the number inside the formatted text: if the text reads "3 selected", start
        // is 0 and end is 1. indexOf finds the first occurrence, and when the number isn't in the
        // text the label is left as it was.
        int start = text.indexOf(String.valueOf(selectedCount));
        if (start >= 0) {
            int end = start + (String.valueOf(selectedCount)).length();
            SpannableStringBuilder spannable = Utils.highlight(text, start, end, color, true);
            mTxtDeleteCount.setText(spannable);
        }

        // Delete is disabled while nothing is checked.
        mLinDeleteLayout.setEnabled(selectedCount > 0);

        boolean isCheckedAll = isCheckedAll();
        // The select-all button turns into deselect once every item is checked.
        mTxtSelectedAll.setText(isCheckedAll ?
                R.string.deselect : R.string.selected_all);
    }


    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);

        // Locks the pager and every tab, so the selection stays on one page.
        mViewPager.setPagingEnabled(false);
        mActionMode = mode;

        for (int i=0; i<mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).view.setClickable(false);
        }

        // Refreshes the count before the bar becomes visible.
        updateActionModeTitle();

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
        mCommandLayout.startAnimation(animation);
        // Made visible after the animation starts, so the bar slides in from the bottom.
        mCommandLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);

        mViewPager.setPagingEnabled(true);
        // Clearing this re-enables the tab handlers.
        mActionMode = null;

        for (int i=0; i<mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).view.setClickable(true);
        }

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
        mCommandLayout.startAnimation(animation);
        // Hidden immediately while the slide-out animation plays on it.
        mCommandLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTabLayout != null) {
            // Unregisters this activity from the tab layout.
            mTabLayout.removeOnTabSelectedListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 200 ms of the previous one, tracked in the inherited mLastClickTime, are
        // dropped.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 200) {
            return ;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.lin_delete:
                showDeleteDialog();
                break;
            case R.id.txt_selected_all:
                // The title is refreshed right after, because the select-all label depends on the
                // new check state.
                selectedAll();
                updateActionModeTitle();
                break;
        }
    }

    @Override
    public void onItemSelected(int type) {
        updateActionModeTitle();
    }
}
