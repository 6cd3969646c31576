/*
 * Shows the order summary, one row per entry in the shared EntryProductFragment.orderSummryArr.
 * onCreateViewHolder inflates a row and StatementHandler caches its six text views.
 * onBindViewHolder fills those views from the array entry at that position and works out two
 * per-row totals from quantity. The array is read on every call, so its size must not change
 * without notifying the adapter.
 */
package `in`.almerio.virgofabricator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.fragment.EntryProductFragment

/**
 * Rows come from the shared EntryProductFragment.orderSummryArr, not from a constructor list.
 */
class EntryOrderSummaryAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_order_summry_product, parent, false)
        return StatementHandler(itemView)
    }

    /**
     * Quantity is stored as text. It is shown as is in tvFourth and parsed with toInt for both
     * totals, so a quantity that is not a whole number throws NumberFormatException during
     * binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as StatementHandler).tvFirst.text =
            EntryProductFragment.orderSummryArr[position].brand
        holder.tvSecond.text = EntryProductFragment.orderSummryArr[position].product
        holder.tvThird.text = EntryProductFragment.orderSummryArr[position].size
        holder.tvFourth.text = EntryProductFragment.orderSummryArr[position].quantity

        // Quantity times mrp goes to tvSix. For example, quantity "3" and mrp 120 give 360.
        val mrp = EntryProductFragment.orderSummryArr[position].quantity.toInt() *
                EntryProductFragment.orderSummryArr[position].mrp
        holder.tvSix.text = mrp.toString()

        // productTotal times quantity goes to tvFive, the view before tvSix. For example,
        // productTotal 100 and quantity "3" give 300.
        val total = EntryProductFragment.orderSummryArr[position].productTotal *
                EntryProductFragment.orderSummryArr[position].quantity.toInt()
        holder.tvFive.text = total.toString()


    }

    override fun getItemCount(): Int {
        return EntryProductFragment.orderSummryArr.size
    }

    private class StatementHandler(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvFirst: TextView = itemView.findViewById(R.id.tvFirst)
        var tvSecond: TextView = itemView.findViewById(R.id.tvSecond)
        var tvThird: TextView = itemView.findViewById(R.id.tvThird)
        var tvFourth: TextView = itemView.findViewById(R.id.tvFourth)
        var tvFive: TextView = itemView.findViewById(R.id.tvFive)
        var tvSix: TextView = itemView.findViewById(R.id.tvSix)
    }


}
