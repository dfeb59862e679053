/*
 * Base activity that, when a subclass reports itself draggable, watches every touch for a
 * rightward fling and then finishes with a slide-out animation.
 */
package com.company.trn

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Base of the app's screens. Subclasses set their own content view. A screen that is draggable
 * closes on a fling to the right.
 */
abstract class BaseSwipeToDismissActivity : LoadActivity() {

    abstract fun getLayoutId(): Int

    abstract fun isActivityDraggable(): Boolean

    private val swipeDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (e1 == null) return false
                val dx = e2.x - e1.x
                val dy = e2.y - e1.y
                // On a screen 1080 pixels wide, the fling must cover more than 270 pixels; at
                // density 3, it must exceed 1800 pixels per second.
                val minDistance = resources.displayMetrics.widthPixels / 4
                val minVelocity = 600 * resources.displayMetrics.density
                // dx > 0 keeps the fling rightward; dx above twice |dy| keeps it mostly
                // horizontal.
                if (dx > minDistance && abs(dx) > 2 * abs(dy) && velocityX > minVelocity) {
                    finish()
                    overridePendingTransition(0, android.R.anim.slide_out_right)
                    return true
                }
                return false
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector only watches; super always runs, so the views still get every touch.
        if (isActivityDraggable()) swipeDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
