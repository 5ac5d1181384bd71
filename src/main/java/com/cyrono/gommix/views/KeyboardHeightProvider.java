/*
 * Measures the soft keyboard height with an invisible popup that is zero pixels wide and full
 * height, whose window resizes when the keyboard opens. Each layout pass of the popup's content
 * reschedules a message 120 ms out, so a burst of passes yields one measurement. That measurement
 * compares the display size with the popup's visible frame, adjusting for an overlapping
 * navigation bar. It stores the result by orientation and reports it to the observer, with values
 * under 50 px reported as 0. start must run once the activity's content view has a window token,
 * and close dismisses the popup.
 */
package com.cyrono.gommix.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;

/**
 * The keyboard height provider, this class uses a PopupWindow
 * to calculate the window height when the floating keyboard is opened and closed.
 */
public class KeyboardHeightProvider extends PopupWindow implements Handler.Callback {
    private static final String TAG = "KeyboardHeightProvider";

    /**
     * Debounces layout passes; the message it delivers triggers handleOnGlobalLayout.
     */
    private WeakHandler<KeyboardHeightProvider> mWeakHandler = new WeakHandler<>(this);

    private KeyboardHeightObserver observer;
    private View popupView;
    private Activity activity;
    private View parentView;

    private int keyboardLandscapeHeight;
    private int keyboardPortraitHeight;

    private int realDisplayHeight, navigationBarHeight;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.popupView = linearLayout;
        setContentView(this.popupView);

        // Adjust-resize shrinks the popup's window when the keyboard opens, so the bottom of its
        // visible frame tracks the top of the keyboard.
        setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        parentView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering content, while full height lets its frame span
        // the screen.
        setWidth(0);
        setHeight(LayoutParams.MATCH_PARENT);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popupView != null && mWeakHandler != null) {
                    mWeakHandler.removeMessages(0);
                    // Removing before sending means only the last layout pass in a burst is
                    // measured, 120 ms after it.
                    mWeakHandler.sendEmptyMessageDelayed(0, 120);
                }
            }
        });

        // Read once here, so it is not refreshed later in this object's life.
        realDisplayHeight = Utils.getDisplayRealHeight(activity);

        Resources resources = activity.getResources();
        navigationBarHeight = 0;
        // System dimension lookup; the height stays 0 when the resource is absent.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
    }

    public void start() {
        // Before the content view is attached there is no window token, and the call does nothing;
        // calling start again later works. isShowing prevents a second show.
        if (!isShowing() && parentView.getWindowToken() != null) {
            // A fully transparent background keeps the popup invisible.
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        this.dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = getScreenOrientation();

        LOG.v(TAG, "handleOnGlobalLayout navigationBarHeight:" + navigationBarHeight);
        LOG.i(TAG, "handleOnGlobalLayout screenSize:" + screenSize.toString());

        // 값이 다른경우 내비게이션 바가 겹쳐져 있음. 키패드 높이 계산시 반영해 줘야 함.
        if (navigationBarHeight > 0 && (realDisplayHeight - screenSize.y) != navigationBarHeight) {
            // Example: real height 2400, navigation bar 132, screen height 2337. The difference of
            // 63 is not 132, so rect.top is added to the screen height.
            screenSize.y += rect.top;
        }

        // The gap between the bottom of the visible frame and the bottom of the screen is taken as
        // the keyboard height.
        int keyboardHeight = screenSize.y - rect.bottom;
        LOG.i(TAG, "handleOnGlobalLayout:" + keyboardHeight
                + " screenSize:" + screenSize.toString()
                + " getWindowVisibleDisplayFrame:" + rect.toString()
                + " realHeight:" + realDisplayHeight
                + " orientation:" + orientation);

        // A closed keyboard is reported without overwriting the stored per-orientation heights.
        if (keyboardHeight == 0) {
            notifyKeyboardHeightChanged(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.keyboardPortraitHeight = keyboardHeight;
            notifyKeyboardHeightChanged(keyboardPortraitHeight, orientation);
        } else {
            this.keyboardLandscapeHeight = keyboardHeight;
            notifyKeyboardHeightChanged(keyboardLandscapeHeight, orientation);
        }
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void notifyKeyboardHeightChanged(int height, int orientation) {
        if (this.observer != null) {
            // Heights under 50 px are reported as 0, so small leftover gaps read as no keyboard.
            this.observer.onKeyboardHeightChanged(height < 50 ? 0 : height, orientation);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the handler's thread once the 120 ms debounce has passed without a newer layout
        // pass.
        handleOnGlobalLayout();
        return false;
    }
}
