/*
 * Binds each transaction to a row of item_transaction: the amount formatted in the transaction's
 * own currency, its type, its date in the device's date format, and its details. The list is taken
 * as given and read by position; the adapter never changes it.
 */
package com.valtedor.app.common.activities.transactions.adapters

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtedor.app.common.R
import com.valtedor.app.common.models.Transaction
import java.text.NumberFormat
import java.util.Currency
import java.util.Date

/**
 * Lists transactions: amount in its currency, type, time and details.
 */
class TransactionsRecyclerViewAdapter(private val transactions: List<Transaction>) :
    RecyclerView.Adapter<TransactionsRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val amountText: TextView = view.findViewById(R.id.amountText)
        val typeText: TextView = view.findViewById(R.id.typeText)
        val timeText: TextView = view.findViewById(R.id.timeText)
        val detailsText: TextView = view.findViewById(R.id.detailsText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_transaction, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transaction = transactions[position]
        // A new formatter is made for each row, since each transaction can carry a different
        // currency; an unknown code makes Currency.getInstance throw.
        val format = NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(transaction.currency) }
        holder.amountText.text = format.format(transaction.amount)
        holder.typeText.text = transaction.transactionType
        // transactionTime is read as milliseconds since the epoch, and only the date is shown, not
        // the time of day.
        holder.timeText.text = DateFormat.getDateFormat(holder.itemView.context).format(Date(transaction.transactionTime))
        // Set to empty rather than skipped, so a recycled row never keeps the details of an
        // earlier transaction.
        holder.detailsText.text = transaction.details ?: ""
    }

    override fun getItemCount() = transactions.size
}
