/*
 * Attaches one global-layout listener to the first child of the activity's content frame. Each
 * time the visible window height changes, the listener sets that child's height and requests a new
 * layout.
 */
package com.dorvafen.mfsdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In full screen, adjustResize does not shrink the content when the soft keyboard shows: this
 * resizes the content view to the visible frame instead.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private final FrameLayout.LayoutParams params;
    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int usableHeightPrevious;

    /**
     * Call it only after setContentView, because the content frame needs a child; the listener
     * that captures the instance is all that keeps it alive.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        params = (FrameLayout.LayoutParams) child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                child.getWindowVisibleDisplayFrame(frame);
                // The height of the window area left visible, after anything that covers the
                // window, such as the keyboard.
                int usableHeight = frame.bottom - frame.top;
                if (usableHeight != usableHeightPrevious) {
                    int fullHeight = child.getRootView().getHeight();
                    // With a 2000-pixel root and 1200 visible, the 800 hidden exceed 500, so the
                    // child is set to 1200; with 1900 visible, 100 do not, so it fills its parent
                    // again.
                    params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
                    child.requestLayout();
                    // Stored after the layout request, so the layout passes that follow see an
                    // unchanged height and do nothing.
                    usableHeightPrevious = usableHeight;
                }
            }
        });
    }
}
