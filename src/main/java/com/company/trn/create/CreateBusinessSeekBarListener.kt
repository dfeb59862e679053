/*
 * Mirrors the seek bar's progress into the persent_id label as a percentage, so progress 45 shows
 * "45%"; touch start and stop need no handling.
 */
package com.company.trn.create

import android.widget.SeekBar
import android.widget.TextView

import com.company.trn.R

class CreateBusinessSeekBarListener(private val business: CreateBusiness) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
        val seekers = business.findViewById<TextView>(R.id.persent_id)
        seekers.text = "$i%"
    }
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
