/*
 * Lists new-tip push messages, each showing a date, a title line and a message line that may end
 * in a clickable link. setItems keeps the list and the index of the row that shows a divider,
 * recomputed with MessageUtils.findLastUnreadIndex; the constructor uses it too. Each bind parses
 * the message's expandData into a MessageInfo. When that info has link text, a span appended after
 * the content forwards a tap to MessageUtils.sendJumpMessage, together with the message, its
 * displayed date and the parsed info.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext.MessageInfo;
import com.android.dazhihui.push.AppContext.PushMessage;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewTipsAdapter extends RecyclerView.Adapter<NewTipsAdapter.NewTipsViewHolder> {
    private List<PushMessage> items;
    private LayoutInflater inflater;
    private int linkColor;
    private int highlightColor;
    /**
     * Position of the divider row; -1 means no row shows it.
     */
    private int newestIndex;

    public NewTipsAdapter(Context context, List<PushMessage> items) {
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
     * Any list change must come through here so the divider index matches the new list.
     */
    public void setItems(List<PushMessage> items) {
        this.items = items;
        newestIndex = MessageUtils.findLastUnreadIndex(items);
    }

    @Override
    public NewTipsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.new_tips_item, parent, false);
        return new NewTipsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NewTipsViewHolder holder, int position) {
        // The divider is hidden explicitly in the else branch, because recycled holders may still
        // show it from an earlier row.
        if (newestIndex != -1 && newestIndex == position) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        final PushMessage item = items.get(position);
        // The click span below captures this parsed instance, so a tap reuses the bind-time info
        // instead of parsing again.
        final MessageInfo info = MessageInfo.parse(item.expandData);

        // A new formatter is built on each bind and uses the default locale and time zone; the
        // resulting minute-precision text is also what a tap later passes on.
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.dateView.setText(formator.format(new Date(item.time)));

        // The title line falls back to the content when the title is empty, so a message without a
        // title shows its content on both lines.
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleView.setText(item.title);
        } else {
            holder.titleView.setText(item.content);
        }

        if (TextUtils.isEmpty(info.getLinkText())) {
            // With no link text the content is shown as plain text and no span is attached.
            holder.messageView.setText(item.content);
        } else {
            // Only the appended part is clickable. The span starts at content.length(), so it
            // includes the separating space. A null content is treated as empty text.
            final String content = item.content == null ? "" : item.content;
            SpannableString spannable = new SpannableString(content + " " + info.getLinkText());
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The date argument is read from dateView at tap time, i.e. the formatted
                    // text, not item.time.
                    MessageUtils.sendJumpMessage(
                            MessageUtils.getTypeName(item.type),
                            item.title,
                            holder.dateView.getText().toString(),
                            item.content,
                            info);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // After the default link styling, the color is replaced, the underline removed
                    // and any shadow layer on the paint cleared for the link text.
                    super.updateDrawState(ds);
                    ds.setColor(linkColor);
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, content.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.messageView.setText(spannable);
            // LinkMovementMethod is what routes taps to the ClickableSpan; the highlight color is
            // painted behind the span while it is pressed.
            holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.messageView.setHighlightColor(highlightColor);
        }
    }

    class NewTipsViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView titleView;
        private TextView messageView;
        private TextView dividerView;

        private NewTipsViewHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date_tv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            messageView = (TextView) itemView.findViewById(R.id.message_tv);
            dividerView = (TextView) itemView.findViewById(R.id.divide_info_tv);
        }
    }
}
