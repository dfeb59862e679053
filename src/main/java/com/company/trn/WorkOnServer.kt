/*
 * Wait screen showing the "time" extra in minutes, 30 if absent. Back only sends the task to the
 * background.
 */
package com.company.trn

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class WorkOnServer: AppCompatActivity() {
    /**
     * Back never closes this activity; it hides the whole task instead.
     */
    override fun onBackPressed() {
        moveTaskToBack(true);
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_on_server)
        val time = findViewById<TextView>(R.id.time)
        time.text = "Пожалуйста, подождите ${intent.getLongExtra("time", 30)} минут"
    }
}
