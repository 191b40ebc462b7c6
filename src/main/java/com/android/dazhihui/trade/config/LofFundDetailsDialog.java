/*
 * Shows a confirmation dialog that lists fund document entries. The user must open every entry
 * before the check icon can be ticked, and confirming calls the caller's listener only when it is
 * ticked. Entries come from a JSON string stored in AppPreferences under "SANBAN_CYB". The
 * per-flag array "jjxq"+AppConfig.getFlag() is tried first, then the shared "jjxqdzh" array, then
 * a built-in single entry. protocolReadFlags runs parallel to fundDetailsArray and is set when an
 * entry is opened. getProtocolUrl resolves one "jjxq" entry on its own path and caches it in
 * selectedDetails.
 */
package com.android.dazhihui.trade.config;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.LOFFundDetails;
import com.android.dazhihui.ui.screen.stock.PDFActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LofFundDetailsDialog implements View.OnClickListener{


    /**
     * Used for inflation, resources, warnings and launching document screens.
     */
    private Activity activity;
    private ConfirmDialog dialog;
    private TextView clientInfoText;
    private TextView confirmText;
    private LinearLayout protocolContainer;
    private ImageView checkIcon;
    private String fundCode;
    /**
     * Cache for getProtocolUrl: once set, later calls reuse it and only the fund code changes.
     */
    private LOFFundDetails selectedDetails;
    private LOFFundDetails jjxqDetailCache;
    private boolean protocolChecked;
    /**
     * One flag per fundDetailsArray entry. It is allocated or reset in showDetailsDialog, so
     * onClick and openProtocol depend on that method having run.
     */
    private boolean[] protocolReadFlags;
    private LOFFundDetails[] fundDetailsArray;

    public LofFundDetailsDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Ticking requires every entry to be read. Unticking is always allowed.
        if (view.getId() == R.id.ivCheck){
            if(!this.protocolChecked){
                boolean hasUnreadProtocol = false;
                for (boolean readFlag : protocolReadFlags) {
                    if (!readFlag) {
                        hasUnreadProtocol = true;
                        break;
                    }
                }
                if (!hasUnreadProtocol) {
                    this.checkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                } else {
                    // Returns before the toggle, so protocolChecked stays false.
                    dialog.setSuppressDismiss(true);
                    DialogToast.showWarning("请先阅读协议并确认。", activity);
                    return;
                }
            }else{
                this.checkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
            }
            // Reached only when the icon image was actually changed.
            this.protocolChecked = !this.protocolChecked;
        }
    }

    private LOFFundDetails[] defaultDetails(){
        // Single fallback entry flagged "jjxq". iscode "1" makes buildDetailUrl append the fund
        // code.
        LOFFundDetails[] details = new LOFFundDetails[1];
        LOFFundDetails lofFundDetails = new LOFFundDetails();
        lofFundDetails.setFlagId("jjxq");
        lofFundDetails.setTitle("《基金产品详情》");
        lofFundDetails.setIsCode("1");
        lofFundDetails.setInfo("http://funds.example:8411/Fund_web/pages/fund/detail.html?NOBACK=y&fundcode=");
        details[0]=lofFundDetails;
        return details;
}

    /**
     * Finds the "jjxq" entry and caches it; returns null when no entry carries that flag, and
     * showDetailsDialog then uses the first entry's title.
     */
    private LOFFundDetails getJjxqDetails() {
        if (jjxqDetailCache == null) {
            // Loads the array lazily if showDetailsDialog has not loaded it yet.
            if (fundDetailsArray == null) {
                fundDetailsArray = getDetailsArray();
            }
            for (LOFFundDetails detail : fundDetailsArray) {
                if ("jjxq".equals(detail.getFlagId())) {
                    jjxqDetailCache = detail;
                    break;
                }
            }
        }
        return jjxqDetailCache;
    }

    public void showDetailsDialog(String fundName, String fundCode, ConfirmDialog.ConfirmListener listener){
        // Kept for itemClickListener, which builds entry URLs with this code.
        this.fundCode = fundCode;
        
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.lof_fund_details_layout,null);
        clientInfoText = contentView.findViewById(R.id.tvClientInfo);
        confirmText = contentView.findViewById(R.id.tvConfirm);
        protocolContainer = contentView.findViewById(R.id.llProtocol);
        checkIcon = contentView.findViewById(R.id.ivCheck);
        checkIcon.setOnClickListener(this);

        dialog = new ConfirmDialog();
        dialog.setTitle("基金产品资料概要确认");
        dialog.setCustomView(contentView);
        dialog.setCancelButton("取消", ()->dialog.dismiss());
        // Fills the client text with TradeConstants.customerName, TradeConstants.accountNo, the
        // fund name and the fund code.
        clientInfoText.setText(String.format(activity.getResources().getString(R.string.lof_client_details),TradeConstants.customerName,TradeConstants.accountNo,fundName,fundCode));
        checkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
        // The first call loads the entries and allocates one read flag each. Later calls reuse the
        // cached array and clear every flag, so each showing needs a fresh reading.
        if (fundDetailsArray == null || fundDetailsArray.length == 0) {
            fundDetailsArray = getDetailsArray();
            protocolReadFlags = new boolean[fundDetailsArray.length];
        } else {
            Arrays.fill(protocolReadFlags, false);
        }
        LOFFundDetails jjxqDetails = getJjxqDetails();
        // Uses the "jjxq" entry's title in the confirm text, or the first entry's title when none
        // is flagged.
        confirmText.setText(String.format(activity.getResources().getString(R.string.lof_details_confirm), jjxqDetails != null ? jjxqDetails.getTitle() : fundDetailsArray[0].getTitle()));
        for (int i = 0; i < fundDetailsArray.length; i++) {
            LOFFundDetails details = fundDetailsArray[i];
            TextView protocolTextView = new TextView(activity);
            protocolTextView.setText(details.getTitle());
            protocolTextView.setTextColor(activity.getResources().getColor(R.color.approriateness_blue));
            protocolTextView.setTag(details);
            // 协议序号，点击后用于标记该协议已读
            protocolTextView.setTag(R.id.llProtocol, i);
            // The views are built again on each call from a newly inflated layout.
            protocolTextView.setOnClickListener(itemClickListener);
            LinearLayout.LayoutParams protocolParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            protocolParams.setMargins(0,5,0,0);
            protocolContainer.addView(protocolTextView,protocolParams);
        }
        // Every showing starts unticked, matching the unticked icon set above.
        this.protocolChecked = false;
        dialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if(protocolChecked){
                    if(listener != null){
                        listener.onListener();
                    }
                    dialog.dismiss();
                }else{
                    // Confirm without a tick: calls setSuppressDismiss(true) on the dialog and
                    // shows a warning instead of calling the listener.
                    dialog.setSuppressDismiss(true);
                    DialogToast.showWarning("请先阅读协议并打钩。", activity);
                }

            }
        });
        dialog.showIn(activity);
    }


    private String buildDetailUrl(LOFFundDetails details, String fundCode) {
        // Only iscode "1" appends the code. For example, info "X?code=" with code "000001" gives
        // "X?code=000001&NOBACK=y". Any other value returns info unchanged.
        return "1".equals(details.getIsCode())
                ? new StringBuilder(details.getInfo()).append(fundCode).append("&NOBACK=y").toString()
                : details.getInfo();
    }

    private void openProtocol(String title, String url, TextView protocolTextView, final int index) {
        // Only when the URL contains that path and AppConfig.getFlag() equals 8662 is the document
        // opened in PDFActivity. Every other URL goes to a web view dialog.
        if (url.contains("wencai.ths8.com/fundNotice/pdf") && AppConfig.getFlag() == 8662) {
            Intent intent = new Intent();
            intent.putExtra("PDF_URL", url);
            intent.setClass(this.activity, PDFActivity.class);
            this.activity.startActivity(intent);
            // On this path, the entry counts as read as soon as the screen is launched.
            protocolReadFlags[index] = true;
            protocolTextView.setTextColor(this.activity.getResources().getColor(R.color.white_gray));
        } else {
            MyWebVeiw myWebVeiw = new MyWebVeiw(this.activity);
            myWebVeiw.loadUrl(url);
            ConfirmDialog webDialog = new ConfirmDialog();
            webDialog.setTitle(Functions.nonNull(title));
            webDialog.setCustomView(myWebVeiw);
            // Not cancelable, so the entry is marked read only through this dialog's confirm
            // button.
            webDialog.setCancelable(false);
            webDialog.setWideContent(true);
            webDialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    webDialog.dismiss();
                    // The read flag is set and the title is greyed, which shows the read state in
                    // the list.
                    protocolReadFlags[index] = true;
                    protocolTextView.setTextColor(activity.getResources().getColor(R.color.white_gray));
                }
            });
            webDialog.showIn(this.activity);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOFFundDetails details = (LOFFundDetails) v.getTag();
            // Index stored under the R.id.llProtocol tag key in showDetailsDialog. It points into
            // protocolReadFlags.
            int protocolIndex = (int) v.getTag(R.id.llProtocol);
            openProtocol(details.getTitle(), buildDetailUrl(details, fundCode), (TextView) v, protocolIndex);
        }
    };

    public String getProtocolUrl(String fundCode){
        // Once resolved, later calls only rebuild the URL for the new code.
        if(this.selectedDetails != null){
            return buildDetailUrl(this.selectedDetails,fundCode);
        }
        AppPreferences preferences = AppPreferences.getInstance(DzhApplication.getInstance());
        String str = preferences.getString("SANBAN_CYB");
        if(!TextUtils.isEmpty(str)){
            try {
                JSONArray jSONArray = new JSONArray(str);
                JSONObject jsonObject = jSONArray.getJSONObject(0);
                JSONObject data = jsonObject.getJSONObject("data");
                // Only the shared "jjxqdzh" array is read here, not the per-flag one.
                List<LOFFundDetails> details = parseDetails(data.getJSONArray("jjxqdzh"), null);
                if(details!=null && details.size()>0){
                    for(LOFFundDetails lofFundDetails : details){
                        // The first "jjxq" entry is cached and used.
                        if("jjxq".equals(lofFundDetails.getFlagId())){
                            this.selectedDetails = lofFundDetails;
                            return buildDetailUrl(lofFundDetails,fundCode);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Bad JSON falls back to the built-in entry, which is also cached.
                this.selectedDetails = defaultDetails()[0];
                return buildDetailUrl(this.selectedDetails,fundCode);
            }
        }
        // Reached for an empty preference or when no entry is flagged "jjxq".
        this.selectedDetails = defaultDetails()[0];
        return buildDetailUrl(this.selectedDetails,fundCode);
    }

    public LOFFundDetails[] getDetailsArray(){
        // Returns the cached array when it is non-empty. The array is not stored here;
        // showDetailsDialog assigns it.
        if (fundDetailsArray != null && fundDetailsArray.length > 0) {
            return fundDetailsArray;
        }
        LOFFundDetails[] details = null;
        AppPreferences preferences = AppPreferences.getInstance(DzhApplication.getInstance());
        String str = preferences.getString("SANBAN_CYB");
        if(!TextUtils.isEmpty(str)){
            try {
                JSONArray jSONArray = new JSONArray(str);
                JSONObject jsonObject = jSONArray.getJSONObject(0);
                JSONObject data = jsonObject.getJSONObject("data");
                // optJSONArray yields null when the key is absent, so a missing per-flag list falls
                // back to the shared list.
                JSONArray jjxqdzh = data.optJSONArray("jjxq" + AppConfig.getFlag());
                // The shared list is parsed first, because parseDetails may prepend its first item
                // to the per-flag list.
                List<LOFFundDetails> sharedDetails = parseDetails(data.getJSONArray("jjxqdzh"), null);
                // With no per-flag array, the shared list is used, or the built-in entry when the
                // shared list is empty.
                if(jjxqdzh == null || jjxqdzh.length() == 0){
                    if(sharedDetails != null && sharedDetails.size() > 0){
                        return sharedDetails.toArray(new LOFFundDetails[sharedDetails.size()]);
                    } else {
                        return defaultDetails();
                    }
                }
                // For example, a per-flag array without a "jjxq" entry comes back with the shared
                // list's first item in front.
                List<LOFFundDetails> list = parseDetails(jjxqdzh, sharedDetails);
                if(list != null && list.size() > 0){
                    details = list.toArray(new LOFFundDetails[list.size()]);
                } else if(sharedDetails != null && sharedDetails.size() > 0){
                    details = sharedDetails.toArray(new LOFFundDetails[sharedDetails.size()]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return defaultDetails();
            }
        } else {
            return defaultDetails();
        }

        // Only reached when both parsed lists are empty.
        if(details==null){
            details = defaultDetails();
        }

        return details;
    }

    private List<LOFFundDetails> parseDetails(JSONArray jsonArray, List<LOFFundDetails> sharedDetails) throws JSONException {
        // Each object must have flag_id, title, iscode and info. A missing key throws
        // JSONException to the caller, which then returns the built-in entry.
        List<LOFFundDetails> details = new ArrayList<LOFFundDetails>();
        boolean hasJjxq = false;
        for(int i = 0; i < jsonArray.length(); i++){
            LOFFundDetails lofFundDetails = new LOFFundDetails();
            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
            String flagId = jsonObject1.getString("flag_id");
            if ("jjxq".equals(flagId)) {
                hasJjxq = true;
            }
            lofFundDetails.setFlagId(flagId);
            lofFundDetails.setTitle(jsonObject1.getString("title"));
            lofFundDetails.setIsCode(jsonObject1.getString("iscode"));
            lofFundDetails.setInfo(jsonObject1.getString("info"));
            details.add(lofFundDetails);
        }
        // 没有基金详情项时，把公共配置的第一项放到最前
        if(!hasJjxq && sharedDetails != null && sharedDetails.size() > 0){
            // Puts the shared list's first item in front, whatever its own flag is. An empty
            // jsonArray thus gives a one-item list.
            details.add(0, sharedDetails.get(0));
        }
        return details;
    }

}
