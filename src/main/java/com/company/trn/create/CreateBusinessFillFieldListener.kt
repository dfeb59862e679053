/*
 * Copies a found business document from Firestore into the CreateBusiness form once the fetch
 * succeeds. Text fields take the stored strings directly. Each spinner is set by searching the
 * activity's changeInvestList or stageList for the stored value and using its index, and the
 * spinner's label is then refreshed from the selection. Radio buttons, the checkbox and the seek
 * bar are chosen by comparing stored fields with fixed marker strings.
 */
package com.company.trn.create

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import com.company.trn.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.firestore.DocumentSnapshot

class CreateBusinessFillFieldListener(private val business: CreateBusiness) : OnSuccessListener<DocumentSnapshot> { /*Заполнение полей если найден бизнес*/
        override fun onSuccess(snapshot: DocumentSnapshot) {
            val title = business.findViewById<EditText>(R.id.title_id)
            title.setText(snapshot.get("Title",String::class.java))
            val text = business.findViewById<EditText>(R.id.text_id);
            text.setText(snapshot.get("Text",String::class.java))
            val invest = snapshot.get("InvestFull",String::class.java)
            // The index of the match becomes the spinner position, so this list and the spinner's
            // adapter must be in the same order; with no match the spinner keeps its current
            // selection.
            for (item in 0 until business.changeInvestList.size) {
                if (business.changeInvestList[item] == invest) {
                    business.findViewById<Spinner>(R.id.investing_id).setSelection(item)
                    break
                }
            }
            business.findViewById<EditText>(R.id.title_id).setText(business.findViewById<EditText>(R.id.title_id).text.toString())
            // The stage label reads the spinner after the loop below sets it, so it shows the
            // stored stage.
            business.findViewById<TextView>(R.id.invest).text = business.findViewById<Spinner>(R.id.investing_id).selectedItem.toString()
            val stage = snapshot.get("Stage",String::class.java)
            for (item in 0 until business.stageList.size) {
                if (business.stageList[item] == stage) {
                    business.findViewById<Spinner>(R.id.stage_id).setSelection(item)
                    break
                }
            }
            business.findViewById<TextView>(R.id.stage).text = business.findViewById<Spinner>(R.id.stage_id).selectedItem.toString()
            business.findViewById<EditText>(R.id.fromMen_id).setText(snapshot.get("FromMen",String::class.java))
            business.findViewById<EditText>(R.id.toMen_id).setText(snapshot.get("ToMen",String::class.java))
            // Only the exact marker string selects the "not" button. Any other value, including a
            // missing field that get returns as null, is shown as a city name in the field that is
            // made visible.
            if (snapshot.get("FromCity",String::class.java) == "Не указан") {
                business.findViewById<RadioButton>(R.id.not_id).isChecked = true
            }
            else {
                business.findViewById<RadioButton>(R.id.yes_id).isChecked = true
                business.findViewById<EditText>(R.id.cityName).visibility = View.VISIBLE
                business.findViewById<EditText>(R.id.cityName).setText(snapshot.get("FromCity",String::class.java))
                business.findViewById<TextInputLayout>(R.id.cityNameTIL).visibility = View.VISIBLE
            }
            // In the 24/7 case the from and to time fields are left unchanged.
            if (snapshot.get("Time",String::class.java) == "24/7") {
                business.findViewById<CheckBox>(R.id.allTime_id).isChecked = true
            }else {
                business.findViewById<EditText>(R.id.fromTime_id)!!.setText(snapshot.get("FromTime",String::class.java))
                business.findViewById<EditText>(R.id.toTime_id)!!.setText(snapshot.get("ToTime",String::class.java))
            }
            // Any value other than the online marker, including a missing field, selects offline;
            // Experience below follows the same rule.
            if (
                snapshot.get("StatusOffOn",String::class.java) == "Онлайн") {
                business.findViewById<RadioButton>(R.id.online_id).isChecked = true
            }
            else {
                business.findViewById<RadioButton>(R.id.offline_id).isChecked = true
            }

            if (snapshot.get("Experience",String::class.java) == "Да") {
                business.findViewById<RadioButton>(R.id.experienceYes_id).isChecked = true
            }
            else {
                business.findViewById<RadioButton>(R.id.experienceNo_id).isChecked = true
            }
            // Persent is stored with one trailing character after the number, the same "$i%" form
            // that CreateBusinessSeekBarListener writes. For example, "45%" loses its last
            // character to become "45", which sets progress to 45.
            val persent = snapshot.get("Persent",String::class.java)!!
            business.findViewById<SeekBar>(R.id.part_id).progress = persent.substring(
                0, persent.length - 1).toInt()


        }

    }
