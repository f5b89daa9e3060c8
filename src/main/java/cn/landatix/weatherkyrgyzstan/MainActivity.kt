/*
 * Opens the city picker and, on a successful result, adds the returned city id to the view model;
 * initLauncher must register launcherToCity before onBtnSelectedCityClick launches it.
 */
package cn.landatix.weatherkyrgyzstan

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import com.landatix.weather.BaseMainActivity

class MainActivity : BaseMainActivity() {

    override fun initLauncher() {
        launcherToCity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result->
            if (result.resultCode == Activity.RESULT_OK) {
                // 为vm添加城市id
                val id = result.data?.getIntExtra("k_city_id",-1)
                // With no k_city_id extra, -1 still reaches addCity; only a null result intent
                // skips the call.
                id?.let { vm.addCity(it)}
            }
        }
    }

    /**
     * 跳转至选择城市界面
     */
    override fun onBtnSelectedCityClick() {
        // 跳转启动CityActivity
        val intent = Intent(this, CityActivity::class.java)
        launcherToCity.launch(intent)
    }
}
