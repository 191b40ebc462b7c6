/*
 * Lists system news push messages with a date, a title, an optional message line and a details
 * area that opens the message. setItems stores the list and builds a parallel list of MessageInfo
 * parsed from each expandData, so a tap uses the stored info rather than parsing again. It also
 * records the row that shows a divider, found by MessageUtils.findLastUnreadIndex. The constructor
 * routes through setItems, so both derived values exist before the first bind.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext.MessageInfo;
import com.android.dazhihui.push.AppContext.PushMessage;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemNewsAdapter extends RecyclerView.Adapter<SystemNewsAdapter.SystemNewsViewHolder> {
    private List<PushMessage> items;
    private LayoutInflater inflater;
    /**
     * One MessageInfo per message, in the same order as items, so models.get(position) belongs to
     * items.get(position).
     */
    private List<MessageInfo> models;
    /**
     * Row that shows the divider; -1 means none.
     */
    private int selectedIndex;

    public SystemNewsAdapter(Context context, List<PushMessage> items) {
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    /**
     * The capacity is sized to the message count; parsing happens once per setItems instead of
     * once per bind.
     */
    private void buildModels(List<PushMessage> items) {
        models = new ArrayList<>(items.size());
        for (PushMessage i : items) {
            MessageInfo mi = MessageInfo.parse(i.expandData);
            models.add(mi);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * items, models and selectedIndex are replaced together; changing the list any other way would
     * make models and the divider index disagree with it.
     */
    public void setItems(List<PushMessage> items) {
        this.items = items;
        buildModels(items);
        selectedIndex = MessageUtils.findLastUnreadIndex(items);
    }

    @Override
    public SystemNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.system_news_item, parent, false);
        return new SystemNewsViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final SystemNewsViewHolder holder, final int position) {
        // The divider is set in both branches so a recycled holder does not keep it from an
        // earlier row.
        if (selectedIndex != -1 && selectedIndex == position) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        final PushMessage item = items.get(position);

        // A fresh formatter per bind with minute precision; it uses the default locale and time
        // zone.
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.dateView.setText(formator.format(new Date(item.time)));

        // An empty title falls back to the content.
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleView.setText(item.title);
        } else {
            holder.titleView.setText(item.content);
        }

        // The message line collapses when the content is empty, so title-only rows take less
        // space.
        if (TextUtils.isEmpty(item.content)) {
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(item.content);
        }

        // The listener is replaced on each bind and captures the bind-time position, which it uses
        // to pick the precomputed model.
        holder.detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.sendJumpMessage(MessageUtils.getTypeName(item.type),
                        item.title,
                        holder.dateView.getText().toString(),
                        item.content,
                        models.get(position));
            }
        });
    }

    class SystemNewsViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView titleView;
        private TextView messageView;
        private RelativeLayout detailsView;
        private TextView dividerView;

        private SystemNewsViewHolder(View itemView) {
            super(itemView);

            RelativeLayout contentView = (RelativeLayout) itemView.findViewById(R.id.content_rl);
            dateView = (TextView) itemView.findViewById(R.id.date_tv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            messageView = (TextView) itemView.findViewById(R.id.message_tv);
            detailsView = (RelativeLayout) itemView.findViewById(R.id.details_rl);
            dividerView = (TextView) itemView.findViewById(R.id.divide_info_tv);
        }
    }
}
