/*
 * Fills a RecyclerView with eight-column text rows supplied by setData. Each row is drawn in its
 * own color, taken from a parallel vector of colors. setData must be called before the list asks
 * for its item count, because the row vector starts out null; after that, every bind reads the
 * row's position from both vectors. Each holder's item view is inflated once. Its click listener
 * forwards the position recorded at the last bind to the listener set with setOnItemClickListener,
 * passing a null AdapterView and the clicked view's id.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;

import java.util.Vector;

public class EntrustCcAdapter extends RecyclerView.Adapter<EntrustCcAdapter.EntrustCcViewHolder> {
    private AdapterView.OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * Each array needs at least eight entries, because onBindViewHolder reads indexes 0 to 7.
     */
    private Vector<String[]> rows;
    /**
     * Holds one text color per row, matched to rows by index, so it must be at least as long as
     * rows.
     */
    private Vector<Integer> colors;

    public EntrustCcAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public EntrustCcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.trade_entrust_cc_item, parent, false);
        final EntrustCcViewHolder holder = new EntrustCcViewHolder(view);
        // Reads holder.position at click time rather than capturing it now, so a recycled holder
        // reports the row it was last bound to.
        view.setOnClickListener(v -> {
            if (EntrustCcAdapter.this.itemClickListener != null) {
                EntrustCcAdapter.this.itemClickListener.onItemClick(null, view,
                        holder.position, v.getId());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final EntrustCcViewHolder holder, int position) {
        // Stored so that the click listener set in onCreateViewHolder knows which row this view
        // shows.
        holder.position = position;
        holder.column1.setText(this.rows.get(position)[0]);
        holder.column2.setText(this.rows.get(position)[1]);
        holder.column3.setText(this.rows.get(position)[2]);
        holder.column4.setText(this.rows.get(position)[3]);
        holder.column5.setText(this.rows.get(position)[4]);
        holder.column6.setText(this.rows.get(position)[5]);
        holder.column7.setText(this.rows.get(position)[6]);
        holder.column8.setText(this.rows.get(position)[7]);
        holder.column1.setTextColor(this.colors.get(position));
        holder.column2.setTextColor(this.colors.get(position));
        holder.column3.setTextColor(this.colors.get(position));
        holder.column4.setTextColor(this.colors.get(position));
        holder.column5.setTextColor(this.colors.get(position));
        holder.column6.setTextColor(this.colors.get(position));
        holder.column7.setTextColor(this.colors.get(position));
        holder.column8.setTextColor(this.colors.get(position));
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so every column is set to 14 sp on each bind.
        holder.column1.setTextSize(2, 14.0f);
        holder.column2.setTextSize(2, 14.0f);
        holder.column3.setTextSize(2, 14.0f);
        holder.column4.setTextSize(2, 14.0f);
        holder.column5.setTextSize(2, 14.0f);
        holder.column6.setTextSize(2, 14.0f);
        holder.column7.setTextSize(2, 14.0f);
        holder.column8.setTextSize(2, 14.0f);
        holder.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    static class EntrustCcViewHolder extends RecyclerView.ViewHolder {
        int position;
        TextView column1;
        TextView column2;
        TextView column3;
        TextView column4;
        TextView column5;
        TextView column6;
        TextView column7;
        TextView column8;
        View divider;

        public EntrustCcViewHolder(View itemView) {
            super(itemView);
            this.column1 = (TextView) itemView.findViewById(R.id.tv_1);
            this.column2 = (TextView) itemView.findViewById(R.id.tv_2);
            this.column3 = (TextView) itemView.findViewById(R.id.tv_3);
            this.column4 = (TextView) itemView.findViewById(R.id.tv_4);
            this.column5 = (TextView) itemView.findViewById(R.id.tv_5);
            this.column6 = (TextView) itemView.findViewById(R.id.tv_6);
            this.column7 = (TextView) itemView.findViewById(R.id.tv_7);
            this.column8 = (TextView) itemView.findViewById(R.id.tv_8);
            this.divider = itemView.findViewById(R.id.v);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(Vector<String[]> rows, Vector<Integer> colors) {
        this.rows = rows;
        this.colors = colors;
        // Replaces both vectors by reference and redraws the whole list, so the caller must keep
        // the two vectors the same length.
        notifyDataSetChanged();
    }
}
