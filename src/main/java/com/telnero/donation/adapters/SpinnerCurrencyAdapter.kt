/*
 * Fills a spinner with currencies, and every row and dropdown entry passes through the same label
 * step.
 */
package com.telnero.donation.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.telnero.donation.R
import com.telnero.donation.database.Currency

/** Lists the currencies by their code, such as "PKR". */
class SpinnerCurrencyAdapter(context: Context, currencies: List<Currency>) :
    ArrayAdapter<Currency>(context, R.layout.item_spinner_currency, R.id.tv_currency, currencies) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getDropDownView(position, convertView, parent), position)

    private fun label(view: View, position: Int): View {
        // The base adapter first writes the item's toString here; this overwrites it, so "pkr"
        // becomes "PKR" and a null code leaves an empty label.
        view.findViewById<TextView>(R.id.tv_currency)!!.text = getItem(position)?.currencyCode?.uppercase()
        return view
    }
}
