/*
 * Lists system news push messages in the same row layout as the non-detail list: a date, a title,
 * an optional message line and a details area that opens the message. setItems keeps the list,
 * builds a MessageInfo for each message from its expandData, and records the divider row found by
 * MessageUtils.findLastUnreadIndex. Binding fills the row from the message and attaches a click on
 * the details area. That click sends the message, its displayed time and its precomputed info to
 * MessageUtils.sendJumpMessage.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemNewsDetailAdapter extends RecyclerView.Adapter<SystemNewsDetailAdapter.SystemNewsDetailViewHolder> {
    private List<PushMessage> items;
    private LayoutInflater inflater;
    private List<MessageInfo> models;
    /**
     * The -1 initializer is overwritten as soon as the constructor calls setItems; -1 means no row
     * shows the divider.
     */
    private int selectedIndex = -1;

    public SystemNewsDetailAdapter(Context context, List<PushMessage> items) {
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    /**
     * Builds one MessageInfo per message, in list order, so an index into models matches the same
     * index into items.
     */
    private void buildModels(List<PushMessage> items) {
        models = new ArrayList<>();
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
     * The list, its parsed models and the divider index are kept in step by replacing all three
     * here.
     */
    public void setItems(List<PushMessage> items) {
        this.items = items;
        buildModels(items);
        selectedIndex = MessageUtils.findLastUnreadIndex(items);
    }

    @Override
    public SystemNewsDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.system_news_item, parent, false);
        return new SystemNewsDetailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SystemNewsDetailViewHolder holder, final int position) {
        // Both branches set visibility, because a recycled holder may still show the divider from
        // another position.
        if (selectedIndex != -1 && selectedIndex == position) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        final PushMessage item = items.get(position);

        // Uses the shared MessageUtils.TIME_FORMAT instead of a per-bind formatter; the resulting
        // text is what the click handler passes on.
        holder.dateView.setText(MessageUtils.TIME_FORMAT.format(new Date(item.time)));
        // The title falls back to the content when empty.
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleView.setText(item.title);
        } else {
            holder.titleView.setText(item.content);
        }

        // An empty content hides the message line altogether.
        if (TextUtils.isEmpty(item.content)) {
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(item.content);
        }

        // Re-registered on each bind with the bind-time position, which picks both the message
        // data and its precomputed MessageInfo for the jump.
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

    class SystemNewsDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView titleView;
        private TextView messageView;
        private RelativeLayout detailsView;
        private TextView dividerView;

        private SystemNewsDetailViewHolder(View itemView) {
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
