package com.landatix.weather

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import com.github.pwittchen.weathericonview.WeatherIconView

/**
 * The main screen: a button to choose a city and the list of the chosen cities' weather.
 */
abstract class BaseMainActivity : ComponentActivity() {

    lateinit var launcherToCity: ActivityResultLauncher<Intent>

    // A factory of this activity's application: the shared default one keeps the first application it saw.
    val vm: WeatherViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(WeatherViewModel::class.java)
    }

    /**
     * Registers [launcherToCity]; called from onCreate, before the activity is started.
     */
    abstract fun initLauncher()

    /**
     * Called when the select-city button is clicked.
     */
    abstract fun onBtnSelectedCityClick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Stays in onCreate: registering for an activity result once the activity is started
        // throws.
        initLauncher()
        findViewById<Button>(R.id.btn_select_city)!!.setOnClickListener { onBtnSelectedCityClick() }
        val adapter = CityWeatherAdapter(this)
        findViewById<ListView>(R.id.list_cities)!!.adapter = adapter
        // Each value is the whole list of rows, so the adapter is emptied and refilled rather than
        // appended to.
        vm.cities.observe(this) { adapter.clear(); adapter.addAll(it) }
        vm.message.observe(this) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    private class CityWeatherAdapter(context: Context) : ArrayAdapter<CityWeather>(context, R.layout.item_city) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row keeps its old content, so every field below must be set again on each
            // call.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_city, parent, false)
            val city = getItem(position)!!
            view.findViewById<TextView>(R.id.tv_city_name)!!.text = city.name
            view.findViewById<WeatherIconView>(R.id.wiv_weather)!!.apply {
                // The icon is a glyph string, which the view shows as its text.
                setIconResource(city.icon)
                setIconSize(32)
                setIconColor(Color.DKGRAY)
            }
            view.findViewById<TextView>(R.id.tv_temperature)!!.text =
                context.getString(R.string.temperature, city.temperature)
            return view
        }
    }
}
