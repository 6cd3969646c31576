/*
 * Lists invoice statements from the customers list passed to the constructor, one card per
 * StatementModel.Statement. Each bind adds a label in front of each field and writes it into views
 * that StatementHandler looked up once per inflated row. Rows are read by index, so the list's
 * size must not change without notifying the adapter.
 */
package `in`.almerio.virgofabricator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.model.StatementModel

class PendingKYCAdapter(val context: Context, val customers: List<StatementModel.Statement>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        var pos = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_kyc, parent, false)
        return StatementHandler(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as StatementHandler).tvName.text =
            "Project Name: " + customers[position].project_name
        holder.tvCall.text =
            "Invoice Date: " + customers[position].invoiceDate
        holder.tvLocation.text = "Invoice Number: " + customers[position].invoiceNo
        // Only the text before the first dot is kept, so an invoiceValue of 1250.75 shows as
        // "Quantity: 1250". Text with no dot is shown whole.
        holder.tvQuantity.text =
            "Quantity: " + customers[position].invoiceValue.toString().split(".")[0]
        // subtotal is cut at the dot the same way and shown under the square-feet label.
        holder.tvTotal.text = "Sq. Ft.: "+ customers[position].subtotal.toString().split(".")[0]

    }

    override fun getItemCount(): Int {
        return customers.size
    }

    /**
     * Views are looked up once, when the row is created, instead of on every bind.
     */
    private class StatementHandler(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var tvName: TextView = itemView.findViewById(R.id.tvName)
        internal var tvCall: TextView = itemView.findViewById(R.id.tvCall)
        internal var tvFirmName: TextView = itemView.findViewById(R.id.tvFirmName)
        internal var tvLocation: TextView = itemView.findViewById(R.id.tvLocation)
        internal var tvQuantity: TextView = itemView.findViewById(R.id.tvQuantity)
        internal var tvTotal: TextView = itemView.findViewById(R.id.tvTotal)
        lateinit var cardMain: CardView

        init {
            cardMain = itemView.findViewById(R.id.cardMain)
        }

    }


}
