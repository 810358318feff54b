/*
 * Shows ObservableValue items in a RecyclerView, one row per item with its name and value. The
 * list is copied from ObservableValue.getAllValues when the adapter is constructed, so values
 * added to that list later do not appear. Tapping a row advances a CyclingValue and redraws that
 * row; tapping any other kind of value changes nothing.
 */
package app.player

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.norraria.common.apm.R

class PlayerInfoAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() 
{
    private val items: ArrayList<ObservableValue<*>> = ArrayList(ObservableValue.getAllValues())
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) 
    {
        // The cast holds because onCreateViewHolder only ever creates InfoViewHolder.
        bindHolder(holder as InfoViewHolder, position)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder 
    {
        return inflateHolder(parent, viewType)
    }
    
    fun inflateHolder(parent: ViewGroup, viewType: Int): InfoViewHolder 
    {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_plugin_item, parent, false)
        
        return InfoViewHolder(view)
    }
    
    override fun getItemCount(): Int = items.size
    
    fun bindHolder(holder: InfoViewHolder, position: Int) 
    {
        holder.nameView.text = items[position].name
        // A null value is shown as the text "null", because toString on a nullable value returns
        // that string.
        holder.valueView.text = items[position].value.toString()
        holder.valueView.visibility = View.VISIBLE
    }
    
    inner class InfoViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener 
    {
        val nameView: TextView = view.findViewById(R.id.name)
        
        val valueView: TextView = view.findViewById(R.id.value)
        
        init 
        {
            view.setOnClickListener(this)
        }
        
        override fun onClick(v: View?) 
        {
            val item = items[adapterPosition]
            if (item is CyclingValue<*>) 
            {
                (item as CyclingValue<*>).next()
                // Only the tapped row is rebound, so its new value shows without refreshing the
                // whole list.
                notifyItemChanged(adapterPosition)
            } 
            else if (item is ReadOnlyValue<*>) 
            {
            }
        }
    }
}
