/*
 * Reuses the base city screen unchanged under this app's package.
 */
package cn.landatix.weatherkyrgyzstan

import com.landatix.weather.BaseCityActivity

class CityActivity : BaseCityActivity()
