/*
 * Hides a FloatingActionButton in a CoordinatorLayout with its own animation while vertical
 * content scrolls forward, and shows it again when the content scrolls back. The layout asks
 * onStartNestedScroll first and sends onNestedScroll only after a true answer. The button's
 * visibility is the only state carried from one event to the next.
 */
package com.company.trn.Scrolling_Floating_Action_Button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FAB_Hide_on_Scroll extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout builds the behavior through this constructor when a layout names it; the
     * arguments go unused.
     */
    public FAB_Hide_on_Scroll(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        return onStartNestedScroll(nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The visibility checks keep each scroll event from repeating hide or show.
        // A hidden button is left INVISIBLE, not GONE: CoordinatorLayout sends no scroll to GONE children.
        if (child.getVisibility() == View.VISIBLE && dyConsumed > 0) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    // This runs once the hide animation ends, so INVISIBLE is the last state set.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (child.getVisibility() == View.INVISIBLE && dyConsumed < 0) {
            child.show();
        }
    }

    public boolean onStartNestedScroll(int nestedScrollAxes) {
        // Only a purely vertical nested scroll is accepted, not one that reports both axes.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
