package com.landatix.weather

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.json.JSONObject
import java.net.URL
import kotlin.math.roundToInt

/**
 * One row of the main list: a chosen city's name, weather icon and temperature in whole degrees Celsius.
 */
data class CityWeather(val name: String, val icon: String, val temperature: Int)

class WeatherViewModel(application: Application) : AndroidViewModel(application) {

    val cities = MutableLiveData<List<CityWeather>>(emptyList())
    val message = MutableLiveData<String>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Asks the weather service for the city's current weather off the main thread; on an answer adds
     * a row to [cities], else says so in [message].
     */
    fun addCity(id: Int) {
        val app = getApplication<Application>()
        // A "weather_url" preference, when set, replaces the built-in address.
        val url = PreferenceManager.getDefaultSharedPreferences(app).getString("weather_url", null)
            ?: app.getString(R.string.weather_url)
        Thread {
            try {
                // A 404 answer throws on reading, so an unknown city ends in the catch below.
                val json = JSONObject(URL("$url?id=$id&units=metric").readText())
                val code = json.getJSONArray("weather").getJSONObject(0).getInt("id")
                // An unknown condition code gives identifier 0, whose getString throws, so it also
                // ends in the message.
                val icon = app.getString(app.resources.getIdentifier("wi_owm_$code", "string", app.packageName))
                val city = CityWeather(json.getString("name"), icon, json.getJSONObject("main").getDouble("temp").roundToInt())
                // Adding rows only on the main thread keeps concurrent fetches from losing each
                // other's rows.
                mainHandler.post { cities.value = cities.value.orEmpty() + city }
            } catch (e: Exception) {
                message.postValue(app.getString(R.string.weather_unavailable))
            }
        }.start()
    }
}
