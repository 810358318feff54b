/*
 * Binds PropShieldItem objects into rows, each with a text and a radio button, and turns a row tap
 * into an ItemCheckListener call. The list is replaced whole through setItems, which redraws every
 * row; before the first setItems call the count is zero.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

class PropShieldAdapter(private val listener: ItemCheckListener?) : RecyclerView.Adapter<PropShieldAdapter.PropShieldViewHolder>() {
    interface ItemCheckListener {
        fun onItemSelected(isChecked: Boolean?, position: Int)
    }

    class PropShieldViewHolder(val view: View, private val listener: ItemCheckListener?) : RecyclerView.ViewHolder(view) {
        fun bind(item: PropShieldItem?) {
            view.findViewById<TextView>(R.id.tv_content).text = item?.content
            view.findViewById<RadioButton>(R.id.rb_selector).isChecked = item?.isChecked ?: false
            view.setOnClickListener {
                // On tap, the radio shows the inverse of the bound item's flag, and that same
                // inverse is reported along with the item's id rather than the row index. The item
                // itself keeps its old flag.
                view.findViewById<RadioButton>(R.id.rb_selector).isChecked = item?.isChecked?.not() ?: false
                listener?.onItemSelected(item?.isChecked?.not(), item?.id ?: 0)
            }
        }
    }



    private var items: MutableList<PropShieldItem>? = null


    override fun onBindViewHolder(holder: PropShieldViewHolder, position: Int) {
        holder.bind(items?.get(holder.adapterPosition))
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropShieldViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_live_item_prop_shield, parent, false)

        return PropShieldViewHolder(itemView, listener)
    }

    fun setItems(items: MutableList<PropShieldItem>) {
        this.items = items
        notifyDataSetChanged()
    }
}
