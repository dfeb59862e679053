package com.company.trn

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstRunChoosesGamesAndReturningUserOpensMain() {
        launch(SplashActivity::class.java)
        assertEquals(ChoiceLoveGame::class.java.name, nextStarted()!!.component!!.className)
        app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putString("LOVE_GAMES", "Rust, Dota 2, ").commit()
        launch(SplashActivity::class.java)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
