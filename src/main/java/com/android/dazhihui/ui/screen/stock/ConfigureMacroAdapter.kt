/*
 * Turns a swappable string array into one text row per entry and reports row taps as positions to
 * a single listener. Callers replace the array with setItemKeys and must then notify the adapter
 * themselves.
 */
package com.android.dazhihui.ui.screen.stock

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.dazhihui.R

class ConfigureMacroAdapter(private val context: Context) : RecyclerView.Adapter<ConfigureMacroAdapter.ItemViewHolder>() {
    private var listener: OnConfigureMacroListener? = null
    /**
     * These three category keys are shown until setItemKeys is first called. getItemCount follows
     * whichever array is current.
     */
    private var itemKeys = arrayOf("hq_cofig", "trade_func_list", "trade_function_features")

    fun getListener(): OnConfigureMacroListener? {
        return listener
    }

    override fun getItemCount(): Int {
        return itemKeys.size
    }

    interface OnConfigureMacroListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_configure_macro, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.titleView.text = itemKeys[position]
        // The position is captured at bind time, so it stays correct only while every data change
        // is followed by a rebind. With no listener set, taps are ignored.
        holder.titleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    listener!!.onItemClick(position)
                }
            }
        })
    }

    fun setListener(configureMacroListener: OnConfigureMacroListener) {
        listener = configureMacroListener
    }

    /**
     * Only swaps the reference and sends no change notification.
     */
    fun setItemKeys(sort: Array<String>) {
        itemKeys = sort
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv)
    }

}
