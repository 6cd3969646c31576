/*
 * Shows a fixed list of five rows inflated from the size-sheet layout. onBindViewHolder sets
 * nothing, so each row keeps the content defined in the layout.
 */
package `in`.almerio.virgofabricator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import `in`.almerio.virgofabricator.R

class EntrySheetAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        var pos = 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_size_sheet, parent, false)
        return StatementHandler(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    override fun getItemCount(): Int {
        // The count is a constant and is not tied to any data, so the list always has five rows.
        return 5
    }

    private class StatementHandler(itemView: View) : RecyclerView.ViewHolder(itemView)


}
