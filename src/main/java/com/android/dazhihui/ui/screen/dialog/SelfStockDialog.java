/*
 * Activity shown as a dialog that lets the user choose how to sync the self-selected stock list
 * between the cloud copy and the local one. onCreate binds the views and shows the cloud and local
 * counts from the intent extras. onClick keeps the chosen mode in syncMode and swaps the icons to
 * match. The confirm button runs the SelfSelectedStockManager call for that mode and closes the
 * dialog. Touches outside do not close it, and the back key skips the default handling.
 */
package com.android.dazhihui.ui.screen.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

public class SelfStockDialog extends Activity implements View.OnClickListener {

    public enum SyncMode {
        CLOUD,
        LOCAL,
        MERGE,
    }

    private ImageView cloudIcon;
    private ImageView localIcon;
    private ImageView mergeIcon;
    private Button syncConfirmButton;
    private TextView cloudCountText;
    private TextView localCountText;
    private TextView autoSelectButton;
    private LinearLayout cloudLayout;
    private LinearLayout localLayout;
    private LinearLayout mergeLayout;

    /**
     * Starts as CLOUD, so confirming without making a choice sends the download request.
     */
    SyncMode syncMode = SyncMode.CLOUD;

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the fields bound in onCreate.
        if (v == syncConfirmButton) {
            // CLOUD maps to the download request, LOCAL to the upload request and MERGE to the
            // union sync call.
            if (syncMode == SyncMode.CLOUD) {
                SelfSelectedStockManager.getInstance().requestDownloadSelfStock();
            } else if (syncMode == SyncMode.LOCAL) {
                SelfSelectedStockManager.getInstance().requestUploadSelfStock();
            } else if (syncMode == SyncMode.MERGE) {
                SelfSelectedStockManager.getInstance().autoSyncSelectedStks_3003_Union();
            }
            // The dialog closes right after starting the chosen call.
            finish();
        } else if (v == cloudLayout) {
            // Choosing the current mode again does nothing; otherwise exactly one of the three
            // icons gets the selected image.
            if (syncMode != SyncMode.CLOUD) {
                syncMode = SyncMode.CLOUD;
                cloudIcon.setImageResource(R.drawable.dialog_sync_stock_select_img);
                localIcon.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
                mergeIcon.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
            }
        } else if (v == localLayout) {
            if (syncMode != SyncMode.LOCAL) {
                syncMode = SyncMode.LOCAL;
                cloudIcon.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
                localIcon.setImageResource(R.drawable.dialog_sync_stock_select_img);
                mergeIcon.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
            }
        } else if (v == mergeLayout) {
            if (syncMode != SyncMode.MERGE) {
                syncMode = SyncMode.MERGE;
                cloudIcon.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
                localIcon.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
                mergeIcon.setImageResource(R.drawable.dialog_sync_stock_select_img);
            }
        } else if (v == autoSelectButton) {
            // Shows the local and merge options and hides this button; nothing in this class hides
            // them again.
            localLayout.setVisibility(View.VISIBLE);
            mergeLayout.setVisibility(View.VISIBLE);
            autoSelectButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the window do not dismiss it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.sync_self_stock_dialog);
        syncConfirmButton = (Button) findViewById(R.id.sync_self_confirm);
        syncConfirmButton.setOnClickListener(this);

        cloudCountText = (TextView) findViewById(R.id.dialog_cloud_str);
        localCountText = (TextView) findViewById(R.id.dialog_local_str);

        cloudIcon = (ImageView) findViewById(R.id.dialog_sync_stock_cloud);
        localIcon = (ImageView) findViewById(R.id.dialog_sync_stock_local);
        mergeIcon = (ImageView) findViewById(R.id.dialog_sync_stock_merge);

        cloudLayout = (LinearLayout) findViewById(R.id.dialog_sync_stock_cloud_layout);
        localLayout = (LinearLayout) findViewById(R.id.dialog_sync_stock_local_layout);
        mergeLayout = (LinearLayout) findViewById(R.id.dialog_sync_stock_merge_layout);

        cloudLayout.setOnClickListener(this);
        localLayout.setOnClickListener(this);
        mergeLayout.setOnClickListener(this);

        autoSelectButton = (TextView) findViewById(R.id.auto_select_btn);
        autoSelectButton.setOnClickListener(this);

        // Both counts fall back to 0 when there are no extras or a key is missing.
        int cloudCount = 0;
        int localCount = 0;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            cloudCount = bundle.getInt("cloud_num", 0);
            localCount = bundle.getInt("local_num", 0);
        }

        cloudCountText.setText(String.valueOf(cloudCount));
        localCountText.setText(String.valueOf(localCount));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }
}
