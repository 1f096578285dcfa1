/*
 * Lets the user configure one home-screen widget. It reads the widget id from the launching intent
 * and fetches rates through RatesApi into a list adapter. On save it stores the chosen currency
 * and mode, pushes RemoteViews to the widget and returns RESULT_OK with the id. onCreate runs
 * initLayout before initData because the fetch callback writes into the adapter that initLayout
 * creates. saveWidget and adapterWithOptions are open so a subclass can change them.
 */
package com.jalvatec.internetowykantor.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.RemoteViews
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.jalvatec.internetowykantor.R
import com.jalvatec.internetowykantor.api.RatesApi
import com.jalvatec.internetowykantor.model.Currency
import com.jalvatec.internetowykantor.service.WidgetProvider
import com.jalvatec.internetowykantor.utils.WidgetUtils

import kotlinx.android.synthetic.main.activity_widget_preferences.*

open class WidgetPreferencesActivity : AppCompatActivity() {

    // Stays INVALID unless the launching intent carries EXTRA_APPWIDGET_ID, and saveWidget sends
    // this value back in the result intent.
    protected var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    protected lateinit var currencyListAdapter: CurrencyListAdapter

    // Read only when initLayout builds the adapter, so an override takes effect only through its
    // getter during onCreate.
    open var adapterWithOptions = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_preferences)
        setSupportActionBar(toolbar)
        setTitle(R.string.widget_preferences_screen_title)
        // FLAG_SECURE blocks screenshots of this window.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE)

        initLayout()
        initData()
    }

    private fun initLayout() {
        // The adapter calls this lambda to enable Save, and saveWidget reads the adapter's
        // selections with !!, so both must be set whenever Save is enabled.
        currencyListAdapter = CurrencyListAdapter(adapterWithOptions){
            btnSave.isEnabled = true
        }
        rvCurrencies.adapter = currencyListAdapter
        rvCurrencies.run {
            layoutManager = LinearLayoutManager(this@WidgetPreferencesActivity)
            val drawable = ContextCompat.getDrawable(this@WidgetPreferencesActivity, R.drawable.list_divider)
            val itemDecoration = DividerItemDecoration(this@WidgetPreferencesActivity, DividerItemDecoration.VERTICAL)
            // The !! throws if the divider drawable cannot be loaded.
            itemDecoration.setDrawable(drawable!!)
            addItemDecoration(itemDecoration)
        }
        btnCancel.setOnClickListener { finish() }
        btnSave.setOnClickListener { saveWidget() }
    }

    private fun initData() {
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            }
        }

        // finish() only schedules closing, so execution continues and the fetch below still
        // starts.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
        }

        // On success the adapter's items are replaced, and on failure the error's localized
        // message is shown as a short toast.
        RatesApi.fetchRates(
                { response -> updateCurrencyList(response) },
                { error -> Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()}
        )
    }

    private fun updateCurrencyList(currencies: List<Currency>){
        // Clearing before adding replaces the list instead of appending to it, and
        // notifyDataSetChanged then redraws every row.
        currencyListAdapter.items.run {
            clear()
            addAll(currencies)
        }
        currencyListAdapter.notifyDataSetChanged()
    }

    open fun saveWidget(){
        val selectedCurrency = currencyListAdapter.selectedWidgetCurrency!!
        val selectedWidgetMode = currencyListAdapter.selectedWidgetMode!!
        WidgetUtils.setWidgetCurrency(this, appWidgetId, selectedCurrency, selectedWidgetMode)
        val views = RemoteViews(packageName, R.layout.item_widget)

        views.setTextViewText(R.id.txt_widget_currency, selectedCurrency.code)
        views.setTextViewText(R.id.txt_widget_rate,
                WidgetUtils.getRate(selectedCurrency, selectedWidgetMode))

        views.setTextViewText(R.id.txt_widget_direction,
                getString(WidgetUtils.getModeStringRes(selectedWidgetMode)))

        // Tapping the widget root fires the provider's pending intent for this widget id.
        views.setOnClickPendingIntent(R.id.widget_root, WidgetProvider.createPendingIntent(applicationContext, appWidgetId))

        AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId, views)


        // A RESULT_OK carrying the id confirms the configuration to the widget host. Cancel
        // finishes without setting any result.
        val resultIntent = Intent()
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
