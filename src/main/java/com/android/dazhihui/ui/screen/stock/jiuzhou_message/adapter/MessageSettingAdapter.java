/*
 * Binds a list of push-setting rows, each showing an icon, a title, an optional subtitle and an
 * on/off switch image. Tapping the switch first asks an optional ClickInterceptor whether to
 * proceed. It then flips the item's checked state and redraws the switch. Next it stores the new
 * state as a per-account preference picked by the item's title, and passes it to PushSettings
 * through a reflective setter taken from the item. Finally, it updates AppConfig for three
 * specific item codes. The interceptor can be set at any time with setInterceptor; a null
 * interceptor lets every tap through.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.PushSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.listener.ClickInterceptor;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.model.MessageItem;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MessageSettingAdapter extends RecyclerView.Adapter<MessageSettingAdapter.MessageSettingViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private List<MessageItem> items;
    /**
     * Read at click time rather than bind time, so an interceptor set after rows are bound still
     * applies.
     */
    private ClickInterceptor interceptor;

    public MessageSettingAdapter(Context context, List<MessageItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MessageSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.message_set_item, parent, false);
        return new MessageSettingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MessageSettingViewHolder holder, final int position) {
        final MessageItem item = items.get(position);
        // The icon is set only for a positive resource id; otherwise the image view keeps whatever
        // it already showed.
        if (item.getIconRes() > 0) {
            holder.iconView.setImageResource(item.getIconRes());
        }
        holder.nameView.setText(Functions.toDisplayText(item.getTitle()));
        // An empty or null subtitle hides the second line entirely.
        if (TextUtils.isEmpty(item.getSubtitle())) {
            holder.infoView.setVisibility(View.GONE);
        } else {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(Functions.toDisplayText(item.getSubtitle()));
        }

        // The switch image reflects the item's stored flag, and a new listener replaces the old
        // one on each bind so it captures this row's item and position.
        updateSwitchIcon(holder, item.isChecked());
        holder.toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result from the interceptor drops the tap with no state change; a true
                // result, or no interceptor at all, lets it continue.
                if (interceptor != null && !interceptor.intercept(holder, position)) {
                    return;
                }
                // The model is flipped first, and every step below reads item.isChecked(), so they
                // all see the new value.
                item.setChecked(!item.isChecked());
                updateSwitchIcon(holder, item.isChecked());
                // The preference key is picked by matching the title against menu string resources
                // and appending UserSession.userInfo[0], so each account keeps its own switches; a
                // title that matches none of the seven strings stores no preference.
                if (item.getTitle().equals(context.getResources().getString(R.string.PushSettingMenu_System))) {
                    AppPreferences.getInstance(context).setBoolean(MessageSettingScreen.systemPrefix + UserSession.userInfo[0], item.isChecked());
                } else if (item.getTitle().equals(context.getResources().getString(R.string.PushSettingMenu_InvestMent))) {
                    AppPreferences.getInstance(context).setBoolean(MessageSettingScreen.investmentPrefix + UserSession.userInfo[0], item.isChecked());
                } else if (item.getTitle().equals(context.getResources().getString(R.string.PushSettingMenu_TradeAssist))) {
                    AppPreferences.getInstance(context).setBoolean(MessageSettingScreen.tradingAssistantPrefix + UserSession.userInfo[0], item.isChecked());
                } else if (item.getTitle().equals(context.getResources().getString(R.string.PushSettingMenu_NewTips))) {
                    AppPreferences.getInstance(context).setBoolean(MessageSettingScreen.newTipsPrefix + UserSession.userInfo[0], item.isChecked());
                } else if (item.getTitle().equals(context.getResources().getString(R.string.PushSettingMenu_StockWarn))) {
                    AppPreferences.getInstance(context).setBoolean(MessageSettingScreen.stockWarnPrefix + UserSession.userInfo[0], item.isChecked());
                } else if (item.getTitle().equals(context.getResources().getString(R.string.PushSettingMenu_SelfStock))) {
                    AppPreferences.getInstance(context).setBoolean(MessageSettingScreen.selfStockPrefix + UserSession.userInfo[0], item.isChecked());
                } else if (item.getTitle().equals(context.getResources().getString(R.string.PushSettingMenu_NewStock))) {
                    AppPreferences.getInstance(context).setBoolean(MessageSettingScreen.newStockPrefix + UserSession.userInfo[0], item.isChecked());
                }
                // Pass the new state to the item's setter on the push settings
                try {
                    // The item supplies a Method that is invoked on the PushSettings singleton
                    // with the new boolean; access or target exceptions are only printed, and the
                    // AppConfig step below still runs.
                    Method method = item.getSwitchMethod();
                    method.invoke(PushSettings.getInstance(), item.isChecked());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Only codes 330, 520 and 600 touch AppConfig: 330 and 600 write back the current
                // AppConfig flag as 1 or 0, and 520 calls toggleStockWarn; any other code skips
                // this step.
                int code = item.getCode();
                if (code == 330) {
                    AppConfig.getInstance().setNewsPushFlag(AppConfig.getInstance().getNewsPushFlag() ? 1 : 0);
                } else if (code == 520) {
                    AppConfig.getInstance().toggleStockWarn();
                } else if (code == 600) {
                    AppConfig.getInstance().setSelfStockFlag(AppConfig.getInstance().getSelfStockFlag() ? 1 : 0);
                }
            }
        });
    }


    /**
     * Called both on bind and after each tap, so the image is always derived from the checked flag
     * and never toggled on its own.
     */
    private void updateSwitchIcon(MessageSettingViewHolder holder, boolean checked) {
        if (checked) {
            holder.toggleView.setImageResource(R.drawable.setting_switch_on);
        } else {
            holder.toggleView.setImageResource(R.drawable.setting_switch_off);
        }
    }

    public void setInterceptor(ClickInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    class MessageSettingViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView toggleView;
        private TextView nameView;
        private TextView infoView;

        private MessageSettingViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            toggleView = (ImageView) itemView.findViewById(R.id.set_toggle_iv);
            infoView = (TextView) itemView.findViewById(R.id.info_tv);
        }
    }
}
