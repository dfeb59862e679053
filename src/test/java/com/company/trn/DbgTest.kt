package com.company.trn

import android.os.Looper
import android.widget.Spinner
import android.content.Intent
import com.company.trn.create.CreateBusiness
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class DbgTest : AppTest() {
    @Test
    fun dbg() {
        val u = signUp()
        val a = launch(CreateBusiness::class.java, Intent().putExtra("Status", "Create"))
        val sp = a.findViewById<Spinner>(R.id.investing_id)
        println("DBG before w=${sp.width} h=${sp.height} children=${sp.childCount} vis=${sp.isShown} attached=${sp.isAttachedToWindow} layoutReq=${sp.isLayoutRequested}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        println("DBG after w=${sp.width} h=${sp.height} children=${sp.childCount} vis=${sp.isShown} layoutReq=${sp.isLayoutRequested} decor=${a.window.decorView.width}")
        val st = a.findViewById<Spinner>(R.id.stage_id)
        println("DBG stage children=${st.childCount}")
    }
}
