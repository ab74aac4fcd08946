/*
 * Edits up to two daily time ranges, morning and evening, each turned on or off by a switch, and
 * returns them to the caller as JSON. A list of ScheduleModel arrives in the "data" extra, and
 * onCreate fills the two model fields and the views from it. Each picked time is formatted by
 * getTimeString, checked against the other end of its range by validateTimeDiffer and
 * isTimeDiffer, and only then written to both the text view and the model. The done menu action
 * runs validate and returns the same list format under "data" with RESULT_OK.
 */
package com.syrilin.idak.ui.common

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.ScheduleModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.suke.widget.SwitchButton

import java.util.ArrayList
import java.util.Calendar

class AddTransportTimesActivity : AppCompatActivity() {

    /**
     * Morning range being edited. It is loaded from the first list item or created empty by the
     * morning switch listener, filled by the picker callbacks and serialized by done. Switching
     * morning off keeps its times; done just leaves it out.
     */
    var morningModel: ScheduleModel?=null
    /**
     * Evening counterpart, taken from the second list item. It stays null until the evening switch
     * listener creates it when the list has fewer than two items.
     */
    var eveningModel : ScheduleModel?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_transport_times)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this,supportActionBar!!)
        title = "Times"


        // Listeners are attached before the switches are set from the incoming data below.
        setUpListners()



        // JSON array of ScheduleModel in the format done writes back. A missing or empty extra
        // leaves both models null and the views as the layout defines them.
        val data = intent.getStringExtra("data")

        if(!data.isNullOrEmpty()) {

            val typeToken = object : TypeToken<List<ScheduleModel>>() {}.type

            // The TypeToken keeps the element type, so Gson builds ScheduleModel objects rather
            // than maps. A JSON null yields null, which the check below skips.
            val scheduleItems = Gson().fromJson<List<ScheduleModel>>(data, typeToken)
            if (!scheduleItems.isNullOrEmpty()){
                // The first item is always the morning range and the second the evening range. A
                // one-item list fills only morning, and items past the second are ignored. A morning
                // range without times stands in for a morning left off, so its switch stays off.
                morningModel=scheduleItems[0]
                // Only startTime decides the switch, so a range with just an end time shows its
                // end text with the switch off.
                findViewById<SwitchButton>(R.id.btnSwitchMorning)?.isChecked=morningModel!!.startTime != null
                findViewById<TextView>(R.id.etMorningEnd)?.text=morningModel!!.endTime
                findViewById<TextView>(R.id.etMorningStart)?.text=morningModel!!.startTime

                if(scheduleItems.size>1) {
                    eveningModel=scheduleItems[1]

                    // Any second item turns evening on, whether or not it carries times.
                    findViewById<SwitchButton>(R.id.switchEvening)?.isChecked=true
                    findViewById<TextView>(R.id.etEveningEnd)?.text=eveningModel!!.endTime
                    findViewById<TextView>(R.id.etEveningStart)?.text=eveningModel!!.startTime
                }
            }

        }

    }



    /**
     * Wires both switches and all four time fields. A switch listener creates its model if missing
     * and enables or greys out its two fields (whiteAsh when on, alto when off). A field's click
     * opens the picker only while its switch is on, and the chosen time is kept only if
     * validateTimeDiffer accepts it.
     */
    private fun setUpListners(){

        findViewById<SwitchButton>(R.id.btnSwitchMorning)?.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                // Created here because the picker callbacks write through morningModel?., which
                // would silently drop times while it is null.
                if(morningModel==null){
                    morningModel= ScheduleModel()
                }

                if (isChecked){

                    findViewById<TextView>(R.id.etMorningStart)?.isEnabled=true
                    findViewById<TextView>(R.id.etMorningEnd)?.isEnabled=true
                    findViewById<TextView>(R.id.etMorningEnd)?.setTextColor(ContextCompat.getColor(this@AddTransportTimesActivity, R.color.whiteAsh))
                    findViewById<TextView>(R.id.etMorningStart)?.setTextColor(ContextCompat.getColor(this@AddTransportTimesActivity, R.color.whiteAsh))
                }else{
                    findViewById<TextView>(R.id.etMorningEnd)?.isEnabled=false
                    findViewById<TextView>(R.id.etMorningStart)?.isEnabled=false
                    findViewById<TextView>(R.id.etMorningEnd)?.setTextColor(ContextCompat.getColor(this@AddTransportTimesActivity, R.color.alto))
                    findViewById<TextView>(R.id.etMorningStart)?.setTextColor(ContextCompat.getColor(this@AddTransportTimesActivity, R.color.alto))

                }
            }


        })



        findViewById<SwitchButton>(R.id.switchEvening)?.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {


                if(eveningModel==null){
                    eveningModel= ScheduleModel()
                }
                if (isChecked){
                    findViewById<TextView>(R.id.etEveningEnd)?.isEnabled=true
                    findViewById<TextView>(R.id.etEveningStart)?.isEnabled=true
                    findViewById<TextView>(R.id.etEveningEnd)?.setTextColor(ContextCompat.getColor(this@AddTransportTimesActivity, R.color.whiteAsh))
                    findViewById<TextView>(R.id.etEveningStart)?.setTextColor(ContextCompat.getColor(this@AddTransportTimesActivity, R.color.whiteAsh))
                }else{
                    findViewById<TextView>(R.id.etEveningEnd)?.isEnabled=false
                    findViewById<TextView>(R.id.etEveningStart)?.isEnabled=false
                    findViewById<TextView>(R.id.etEveningEnd)?.setTextColor(ContextCompat.getColor(this@AddTransportTimesActivity, R.color.alto))
                    findViewById<TextView>(R.id.etEveningStart)?.setTextColor(ContextCompat.getColor(this@AddTransportTimesActivity, R.color.alto))

                }
            }

        })

        findViewById<TextView>(R.id.etEveningEnd)?.setOnClickListener {
            // Read on every click, so the current switch state decides whether the picker opens.
            val switchBtnEvening = findViewById<SwitchButton>(R.id.switchEvening).isChecked
            if (switchBtnEvening) {
                showTimePickerDialog {
                    // On rejection validateTimeDiffer has already shown a toast, and the field and
                    // model keep their previous value.
                    if (validateTimeDiffer(TimeType.EveningEnd, it)){
                        findViewById<TextView>(R.id.etEveningEnd)?.text = it
                        eveningModel?.endTime = it
                    }


                }
            }
        }
        findViewById<TextView>(R.id.etEveningStart)?.setOnClickListener {
            val switchBtnEvening = findViewById<SwitchButton>(R.id.switchEvening).isChecked
            if (switchBtnEvening) {
                showTimePickerDialog { it ->
                    if (validateTimeDiffer(TimeType.EveningStart, it)){
                        findViewById<TextView>(R.id.etEveningStart)?.text = it
                        eveningModel?.startTime = it
                    }

                }
            }
        }

        findViewById<TextView>(R.id.etMorningStart)?.setOnClickListener {
            val switchBtnMorning = findViewById<SwitchButton>(R.id.btnSwitchMorning).isChecked
            if (switchBtnMorning) {
                showTimePickerDialog { it ->
                    if (validateTimeDiffer(TimeType.MorningStart, it)){
                        findViewById<TextView>(R.id.etMorningStart)?.text = it
                        morningModel?.startTime = it
                    }

                }
            }
        }

        findViewById<TextView>(R.id.etMorningEnd)?.setOnClickListener {
            val switchBtnMorning = findViewById<SwitchButton>(R.id.btnSwitchMorning).isChecked
            if (switchBtnMorning) {
                showTimePickerDialog { it ->
                    if (validateTimeDiffer(TimeType.MorningEnd, it)){
                        findViewById<TextView>(R.id.etMorningEnd)?.text = it
                        morningModel?.endTime = it
                    }



                }
            }
        }


    }


    /**
     * Opens a 24-hour picker preset to the current time and passes the chosen time, formatted by
     * getTimeString, to callback. Cancelling the dialog never calls callback.
     */
    internal fun showTimePickerDialog(callback: (String) -> Unit) {
        val calendar = Calendar.getInstance()

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val mTimePicker: TimePickerDialog = TimePickerDialog(
            this, AlertDialog.THEME_HOLO_DARK,
            TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                val time = getTimeString(hourOfDay, minute)
                callback(time)
            }, hour, minute, true
        )
        mTimePicker.setTitle("Select Time")
        mTimePicker.show()


    }


    /**
     * Zero-pads hour and minute to two digits and appends AM below hour 12 and PM otherwise,
     * keeping the 24-hour value. For example 9,5 gives "09:05 AM", 13,0 gives "13:00 PM" and 0,30
     * gives "00:30 AM". isTimeDiffer relies on that leading 24-hour hour.
     */
    private fun getTimeString(selectedHour: Int, selectedMinute: Int): String {

        var amPm = "AM"
        if (selectedHour >= 12) {
            amPm = "PM"
        }
        return "${if (selectedHour.toString().length < 2) "0" + selectedHour else selectedHour}:${if (selectedMinute.toString().length < 2) "0" + selectedMinute else selectedMinute} $amPm"
    }

    /**
     * Returns false, after one toast, at the first switched-on range that lacks a start or end.
     * Morning is checked through morningModel's fields, evening through the text views. A
     * switched-off range is never checked.
     */
    fun validate():Boolean{
        if(findViewById<SwitchButton>(R.id.btnSwitchMorning).isChecked){
            if(morningModel?.startTime.isNullOrEmpty()){
                Toast.makeText(this,"Please fill all required Fields",Toast.LENGTH_SHORT).show()
                return false
            }
            if(morningModel?.endTime.isNullOrEmpty()){
                Toast.makeText(this,"Please fill all required Fields",Toast.LENGTH_SHORT).show()
                return false
            }

        }
        if(findViewById<SwitchButton>(R.id.switchEvening).isChecked){
            if(findViewById<TextView>(R.id.etEveningStart).text.isNullOrEmpty()){
                Toast.makeText(this,"Please fill all required Fields",Toast.LENGTH_SHORT).show()
                return false
            }
            if(findViewById<TextView>(R.id.etEveningEnd).text.isNullOrEmpty()){
                Toast.makeText(this,"Please fill all required Fields",Toast.LENGTH_SHORT).show()
                return false
            }

        }

        return true
    }

    /**
     * Compares a newly picked time with the other end of the same range: a new start goes first
     * against the stored end, a new end goes second after the stored start. Example: with morning
     * start "09:30 AM" stored, picking end "09:15 AM" makes isTimeDiffer return true, so a toast
     * shows and false is returned.
     */
    internal fun validateTimeDiffer(timebase: TimeType,time:String):Boolean{

        if(timebase==TimeType.MorningStart){
            if(!morningModel?.endTime.isNullOrEmpty()){
                val isDiffer=   isTimeDiffer(time,morningModel?.endTime.toString())
                if(isDiffer){
                    Toast.makeText(this,"Start time must be less than end time",Toast.LENGTH_SHORT).show()
                    return false
                }


                return true
            }

        }

        if(timebase==TimeType.MorningEnd){
            if(!morningModel?.startTime.isNullOrEmpty()){
                val isDiffer=   isTimeDiffer(morningModel?.startTime.toString(),time)
                if(isDiffer){
                    Toast.makeText(this,"End time must be later than start time",Toast.LENGTH_SHORT).show()

                    return false
                }


                return true
            }

        }
        if(timebase==TimeType.EveningStart){
            if(!eveningModel?.endTime.isNullOrEmpty()){
                val isDiffer=   isTimeDiffer(time,eveningModel?.endTime.toString())
                if(isDiffer){
                    Toast.makeText(this,"Start time must be less than end time",Toast.LENGTH_SHORT).show()

                    return false
                }

                return true
            }

        }
        if(timebase==TimeType.EveningEnd){
            if(!eveningModel?.startTime.isNullOrEmpty()){
                val isDiffer=   isTimeDiffer(eveningModel?.startTime.toString() ,time)
                if(isDiffer){
                    Toast.makeText(this,"End time must be later than start time",Toast.LENGTH_SHORT).show()
                    return false
                }



                return true
            }

        }
        // Reached when the other end of the range is not set yet, or when timebase matched none of
        // the branches above; the time is accepted.
        return true
    }

    // True when endTime lies before startTime ("HH:MM AM/PM" strings, compared by hour then minute)
    private fun isTimeDiffer(startTime:String,endTime:String):Boolean{

        // Hours are the 24-hour digits written by getTimeString, so "13:00 PM" is compared as 13
        // against "09:00 AM" as 9.
        val startHour = startTime.substringBefore(":").toDouble()
        val startMin = startTime.substringAfter(":").replace("[^0-9]".toRegex(), "").toDouble()
        val endHour = endTime.substringBefore(":").toDouble()
        val endMin = endTime.substringAfter(":").replace("[^0-9]".toRegex(), "").toDouble()

        // Only clock order within one day is compared, so a range crossing midnight, such as 22:00
        // to 01:00, counts as end before start.
        if(endHour>startHour ){

            return false
        }
        // Equal times pass: 09:30 against 09:30 returns false, so a zero-length range is accepted.
        if(endHour==startHour && endMin>=startMin){

            return false
        }
        return true
    }





    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.ad_data_menu,menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home->{
                // Leaving this way never calls setResult, so the caller gets RESULT_CANCELED and
                // no data.
                onBackPressed()
            }

            R.id.done->{
                done()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When validate fails, only its toast appears. Otherwise it serializes the switched-on ranges
     * in the order onCreate reads them and finishes with RESULT_OK. With both switches off, the
     * result is an empty JSON array.
     */
    private fun done() {
        if(validate()) {
            val models= ArrayList<ScheduleModel>()
            if(findViewById<SwitchButton>(R.id.btnSwitchMorning).isChecked){
                models.add(morningModel!!)
            }
            if(findViewById<SwitchButton>(R.id.switchEvening).isChecked){
                // With morning off, an empty morning range keeps the evening range second.
                if (models.isEmpty()) models.add(ScheduleModel())
                models.add(eveningModel!!)
            }
            val gson=Gson()
            val data = gson.toJson(models)
            val intent = Intent()
            intent.putExtra("data", data)
            setResult (RESULT_OK, intent)
            finish()
        }
    }


}
