package com.company.trn

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: Robolectric is the host. Sends the launcher intent to SplashActivity on a fresh
 * install, follows each started activity, prints each screen's class and saves a PNG of it under
 * target/screens/. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private var shot = 0

    @Test
    fun start() {
        // Android creates manifest providers before the app runs; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.company.trn.com.squareup.picasso")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.company.trn", "com.company.trn.SplashActivity")

        println("== first launch")
        val first = follow(Intent(launcher))
        if (first is ChoiceLoveGame) {
            // The user's part: tap three games, then "proceed".
            val list = first.findViewById<RecyclerView>(R.id.gameList_id)!!
            for (i in 0..2) {
                layout(first)
                list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            }
            first.findViewById<ImageButton>(R.id.proceed_id)!!.performClick()
            follow(null)
        }
        println("== second launch")
        follow(Intent(launcher))
    }

    /** Starts [intent] (or the next intent the app started), then each activity that one starts. */
    private fun follow(intent: Intent?): Activity? {
        var next = intent ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        var last: Activity? = null
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<out Activity>
            last = Robolectric.buildActivity(cls, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("screen: ${cls.name}")
            screenshot(last)
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        return last
    }

    /** Lays the screen out at a phone's size (540x960). */
    private fun layout(activity: Activity): View {
        val root: View = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 540, 960)
        return root
    }

    private fun screenshot(activity: Activity) {
        val root = layout(activity)
        val bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${++shot}-${activity.javaClass.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
