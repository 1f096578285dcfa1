/*
 * Shows a list of currencies, each with a flag, its code and its Polish display name, and records
 * which row the user tapped. When options are on, it also records which buy, average or sell mode
 * is chosen in that row's radio group. A tap stores the row's position and currency, fires the
 * callback, then rebinds every row so only the tapped one shows its options panel or check mark.
 * The owner fills items, calls notifyDataSetChanged, and reads selectedWidgetCurrency and
 * selectedWidgetMode after the callback.
 */
package com.jalvatec.internetowykantor.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalvatec.internetowykantor.R
import com.jalvatec.internetowykantor.model.Currency
import com.jalvatec.internetowykantor.model.WidgetMode
import com.jalvatec.internetowykantor.utils.CurrencyUtils

import kotlinx.android.synthetic.main.item_list_currency.view.*

import java.util.Locale

/**
 * withOptions picks which marker the tapped row gets, the options container or the check mark.
 * onItemSelected runs after every row tap and every radio change.
 */
class CurrencyListAdapter(
    private val withOptions: Boolean,
    private val onItemSelected: () -> Unit
) : RecyclerView.Adapter<CurrencyListAdapter.CurrencyViewHolder>() {

    val items = ArrayList<Currency>()
    /**
     * Stays NO_POSITION until the first tap, so until then no row shows options or a check mark.
     */
    var positionClick = RecyclerView.NO_POSITION
    var selectedWidgetCurrency: Currency? = null
    /**
     * Set only by the row click handler, when withOptions is true, or by a radio change.
     */
    var selectedWidgetMode: WidgetMode? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {
        val cell = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_currency, parent, false)
        return CurrencyViewHolder(cell)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    inner class CurrencyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(currency: Currency, position: Int) {
            itemView.run {
                ivIcon.setImageResource(
                        CurrencyUtils.getCurrencyFlagResource(currency.code.capitalize()))
                tvCurrencyCode.text = currency.code
                // getInstance throws IllegalArgumentException for a code that is not an ISO 4217
                // code, so every item's code must be one.
                tvCurrencyName.text = java.util.Currency.getInstance(currency.code)
                        .getDisplayName(Locale.forLanguageTag("pl"))
                if(withOptions){
                    optionsContainer.visibility =
                            if(positionClick == position) View.VISIBLE else View.GONE
                } else {
                    ivCheck.visibility =
                            if(positionClick == position) View.VISIBLE else View.GONE
                }

                // Rows are recycled, so the listener is set again on each bind. A radio change
                // updates only the mode, not positionClick or the currency.
                rgWidget.setOnCheckedChangeListener { _, checkedId ->
                    selectedWidgetMode = getWidgetMode(checkedId)
                    onItemSelected.invoke()
                }

                // The handler captures this bind's position. notifyDataSetChanged rebinds all
                // rows, so tapping row 2 after row 0 sets positionClick to 2 and hides row 0's
                // marker.
                setOnClickListener {
                    positionClick = position
                    selectedWidgetCurrency = currency
                    if(withOptions) {
                        // Reads the group's current check, so the mode matches what the row shows
                        // even if the radios were never touched. With nothing checked the id is
                        // -1, which maps to OPTION_UNDEFINED.
                        selectedWidgetMode = getWidgetMode(rgWidget.checkedRadioButtonId)
                    }
                    onItemSelected.invoke()
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Any id other than the three buttons, including -1 for no selection, falls through to
         * OPTION_UNDEFINED.
         */
        private fun getWidgetMode(checkedResId: Int): WidgetMode {
            return when(checkedResId) {
                R.id.rbWidgetBuy -> WidgetMode.OPTION_WIDGET_BUY
                R.id.rbWidgetAvg -> WidgetMode.OPTION_WIDGET_AVERAGE
                R.id.rbWidgetSell -> WidgetMode.OPTION_WIDGET_SELL
                else -> WidgetMode.OPTION_UNDEFINED
            }
        }
    }
}
