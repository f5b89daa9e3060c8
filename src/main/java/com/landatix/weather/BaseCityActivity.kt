package com.landatix.weather

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.ComponentActivity

/**
 * Lists the cities of Kyrgyzstan; a tap finishes with RESULT_OK and the city's id as "k_city_id".
 */
abstract class BaseCityActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // city_ids and city_names must list the cities in the same order, since one tapped
        // position indexes both.
        val ids = resources.getIntArray(R.array.city_ids)
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.city_names))
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("k_city_id", ids[position]))
            finish()
        }
        setContentView(list)
    }
}
