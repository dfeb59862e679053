/*
 * Slides a FloatingActionButton inside a CoordinatorLayout down by its own height plus bottom
 * margin while vertical content scrolls forward, and slides it back when the content scrolls the
 * other way. The layout calls onStartNestedScroll first. Only a true answer makes it send the
 * later onNestedScroll events, and those start linear translation animations on the button.
 */
package com.company.trn.Scrolling_Floating_Action_Button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FAB_Float_on_Scroll extends FloatingActionButton.Behavior {

    /**
     * The (Context, AttributeSet) signature lets CoordinatorLayout create this behavior when a
     * layout names it; both arguments are ignored.
     */
    public FAB_Float_on_Scroll(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        return onStartNestedScroll(nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Positive dyConsumed means the content moved forward and negative means it moved back;
        // zero leaves the button where it is.
        if (dyConsumed > 0) {
            // The cast needs the button to be a direct child of a CoordinatorLayout.
            int fabBottomMargin = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin;
            // Height plus margin moves the button fully past its bottom gap: for example, a 168 px
            // button with a 48 px margin moves 216 px.
            int distanceToScroll = child.getHeight() + fabBottomMargin;
            child.animate().translationY(distanceToScroll).setInterpolator(new LinearInterpolator()).start();
        } else if (dyConsumed < 0) {
            child.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
        }
    }

    public boolean onStartNestedScroll(int nestedScrollAxes) {
        // This is an exact equality, so a scroll that reports both axes at once is declined.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
