/*
 * Shows push messages as a RecyclerView list in which each row has a time, an optional warning tip
 * and a text line that may end in a clickable link. setItems stores the list and, from it, the
 * position that gets a divider (via MessageUtils.findLastUnreadIndex); the constructor calls it
 * too. Each bind parses the message's expandData into a MessageInfo. The MessageInfo title fills
 * the warning tip, and its link text decides whether a tappable suffix is appended. Tapping that
 * suffix hands the message, its shown time and the parsed info to MessageUtils.sendJumpMessage.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext.MessageInfo;
import com.android.dazhihui.push.AppContext.PushMessage;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.util.Date;
import java.util.List;

public class InvestSecretaryAdapter extends RecyclerView.Adapter<InvestSecretaryAdapter.InvestSecretaryViewHolder> {
    private List<PushMessage> items;
    private LayoutInflater inflater;

    /**
     * Both colors are read from resources once here, so every bind and every span redraw reuses
     * the same values.
     */
    private int linkColor;
    private int highlightColor;
    /**
     * Row position that shows the divider, recomputed on each setItems; -1 means no row shows it.
     */
    private int newestIndex;

    public InvestSecretaryAdapter(Context context, List<PushMessage> items) {
        inflater = LayoutInflater.from(context);
        linkColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
        highlightColor = context.getResources().getColor(R.color.transparent);
        setItems(items);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The list and the divider index are set together, so the index always refers to the current
     * list; replacing items any other way would leave a stale divider position.
     */
    public void setItems(List<PushMessage> items) {
        this.items = items;
        this.newestIndex = MessageUtils.findLastUnreadIndex(items);
    }

    @Override
    public InvestSecretaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.investment_secretary_item, parent, false);
        return new InvestSecretaryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final InvestSecretaryViewHolder holder, int position) {
        // The else branch must hide the divider explicitly, because a recycled holder may still
        // show it from the row it bound before.
        if (newestIndex != -1 && newestIndex == position) {
            holder.divideInfoView.setVisibility(View.VISIBLE);
        } else {
            holder.divideInfoView.setVisibility(View.GONE);
        }

        final PushMessage item = items.get(position);
        holder.timeView.setText(MessageUtils.TIME_FORMAT.format(new Date(item.time)));

        // Parsed again on every bind; the click span below captures this instance, so a tap uses
        // the info from the bind that created it.
        final MessageInfo info = MessageInfo.parse(item.expandData);
        if (!TextUtils.isEmpty(info.getTitle())) {
            holder.warnTipView.setVisibility(View.VISIBLE);
            holder.warnTipView.setText(info.getTitle());
        } else {
            holder.warnTipView.setVisibility(View.GONE);
        }
        // With no link text the plain text is shown, and a non-empty title is preferred over the
        // content.
        if (TextUtils.isEmpty(info.getLinkText())) {
            if (TextUtils.isEmpty(item.title)) {
                holder.contentView.setText(item.content);
            } else {
                holder.contentView.setText(item.title);
            }
        } else {
            String text = TextUtils.isEmpty(item.title) ? item.content : item.title;
            // The span runs from text.length() to the end, so it covers the separating space and
            // the link text; e.g. text "Hi" plus link "Go" gives "Hi Go" with the span over
            // indices 2 to 5.
            SpannableString spannable = new SpannableString(text + " " + info.getLinkText());
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The time passed on is the formatted string as currently shown in timeView,
                    // not the raw timestamp.
                    MessageUtils.sendJumpMessage(
                            MessageUtils.getTypeName(item.type),
                            item.title,
                            holder.timeView.getText().toString(),
                            item.content,
                            info);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the default link styling first; the color and underline are
                    // then overridden.
                    super.updateDrawState(ds);
                    ds.setColor(linkColor);
                    ds.setUnderlineText(false);
                }
            }, text.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.contentView.setText(spannable);
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
            // highlight color is what the TextView paints behind the span while it is pressed.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentView.setHighlightColor(highlightColor);
        }
    }

    class InvestSecretaryViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView contentView;
        private TextView divideInfoView;
        private TextView warnTipView;

        /**
         * Views are looked up once per inflated row and then reused on every rebind of this
         * holder.
         */
        private InvestSecretaryViewHolder(View itemView) {
            super(itemView);
            divideInfoView = (TextView) itemView.findViewById(R.id.divide_info_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            contentView = (TextView) itemView.findViewById(R.id.show_tv);
            warnTipView = (TextView) itemView.findViewById(R.id.warn_tip_tv);
        }
    }
}
