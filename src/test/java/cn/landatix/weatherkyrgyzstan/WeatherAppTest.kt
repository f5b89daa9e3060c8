/*
 * Tests drive MainActivity and CityActivity under Robolectric: the main screen starts empty, the
 * city list returns the tapped city's id or cancels, and a returned id makes the view model fetch
 * weather from a local WeatherServer that reads a temporary observations file. The fetch runs on
 * its own thread and posts back to the main looper, so tests poll with waitFor. The weather URL
 * goes into default shared preferences after start and before any result arrives, because addCity
 * reads it on each call.
 */
package cn.landatix.weatherkyrgyzstan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.github.pwittchen.weathericonview.WeatherIconView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.WeatherServer

@RunWith(RobolectricTestRunner::class)
class WeatherAppTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * setup() runs create, start and resume, so initLauncher has registered the launcher before
     * any button click.
     */
    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun cityList(activity: Activity) = activity.findViewById<ListView>(R.id.list_cities)!!

    /** Clicks the button and returns the intent that it started for a result. */
    private fun selectCity(main: MainActivity): Intent {
        main.findViewById<Button>(R.id.btn_select_city)!!.performClick()
        // The shadow records the launched intent; passing that same intent to receiveResult routes
        // a result to the registered launcher.
        return shadowOf(main).nextStartedActivityForResult.intent
    }

    /**
     * Polls done every 20 ms for up to ten seconds, failing with "timed out"; idling the main
     * looper each round runs the posts from the fetch thread and the LiveData observers.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun startsWithTitleButtonAndEmptyList() {
        val main = startMain()
        assertEquals("Weather Kyrgyzstan", main.title)
        assertEquals("Select city", main.findViewById<Button>(R.id.btn_select_city)!!.text)
        assertEquals(0, cityList(main).adapter.count)
    }

    @Test
    fun choosingACityReturnsItsIdAndBackReturnsNothing() {
        val main = startMain()
        val intent = selectCity(main)
        assertEquals(CityActivity::class.java.name, intent.component!!.className)

        val city = Robolectric.buildActivity(CityActivity::class.java, intent).setup().get()
        // The city screen's content is a bare ListView, the content frame's only child.
        val list = city.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
        assertEquals(8, list.adapter.count)
        assertEquals("Jalal-Abad", list.adapter.getItem(2))
        // Position 2 is Jalal-Abad, whose id sits at index 2 of the city id array.
        list.performItemClick(null, 2, 2L)
        assertEquals(Activity.RESULT_OK, shadowOf(city).resultCode)
        assertEquals(1528249, shadowOf(city).resultIntent.getIntExtra("k_city_id", -1))
        assertTrue(city.isFinishing)

        val back = Robolectric.buildActivity(CityActivity::class.java, intent).setup().get()
        back.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)
        // A cancelled result must add no row and show no toast.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, cityList(main).adapter.count)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun chosenCityGainsARowWithItsWeatherAndAnUnknownOneAMessage() {
        val observations = folder.newFile("observations.txt")
        // One city a line: id, name, condition code, temperature in Celsius.
        observations.writeText("1528675,Bishkek,800,21.6\n1527534,Osh,500,-3.6\n")
        // Port 0 lets the system choose a free port, read back from server.address.
        val server = WeatherServer.start(0, observations.toPath())
        try {
            val main = startMain()
            // commit() writes at once, so the URL is in place before the result starts a fetch.
            PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("weather_url", "http://127.0.0.1:${server.address.port}/data/2.5/weather").commit()
            val intent = selectCity(main)
            // Osh's temperature -3.6 rounds to -4 and is shown as "-4°C".
            shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra("k_city_id", 1527534))
            val list = cityList(main)
            waitFor { list.adapter.count == 1 }
            val row = list.adapter.getView(0, null, list)
            assertEquals("Osh", row.findViewById<TextView>(R.id.tv_city_name)!!.text.toString())
            assertEquals(main.getString(R.string.wi_owm_500), row.findViewById<WeatherIconView>(R.id.wiv_weather)!!.text.toString())
            assertEquals("-4°C", row.findViewById<TextView>(R.id.tv_temperature)!!.text.toString())

            // A result without the extra arrives as -1, which the service lacks.
            shadowOf(main).receiveResult(selectCity(main), Activity.RESULT_OK, Intent())
            // The server answers 404 for an id missing from the file, so the fetch fails and only
            // the message appears.
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("No weather for this city", ShadowToast.getTextOfLatestToast())
            assertEquals(1, list.adapter.count)
        } finally {
            // Runs even when an assertion fails, freeing the port.
            server.stop(0)
        }
    }
}
