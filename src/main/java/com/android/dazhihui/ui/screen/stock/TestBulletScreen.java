/*
 * Runs the notice flow chosen by the "screenId" extra, reading screenId, title and nexturl from
 * the extras in init before any dialog appears. Ids 1 and 2 hand off to the update downloader,
 * which finishes this activity when its callback fires. Any other id shows a ConfirmDialog: id 10
 * gets a fixed risk-warning text with agree and quit buttons, and the rest show the stored bullet
 * content with a single confirm button. Dialog outcomes go to finishWithResult, which uses
 * screenId and whether the user accepted to decide whether the next page opens before the activity
 * finishes. onCreateDialog builds an older update dialog for ids 1 and 2 that also ends in
 * finishWithResult.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.UpdateDialogFragment;
import com.android.dazhihui.util.UpdateDownloader;

/**
 * 公告Activity
 */

public class TestBulletScreen extends BaseActivity {
    /**
     * Holds the most recent dialog built by onCreateDialog so that its buttons, and a later
     * rebuild, can dismiss it.
     */
    private AlertDialog dialog;
    private int screenId;
    private String title;
    private String nextUrl;

    /**
     * isOpened is true when the user accepted. Accepted: ids 0 and 10 open the next page and then
     * finish, and ids 1, 2 and 3 only finish. For any other id the switch does nothing, so the
     * activity stays open and only the bullet info is cleared.
     */
    private void finishWithResult(boolean isOpened) {
        if (isOpened) {
            switch (screenId) {
                case 0:
                case 10:
                    openNextPage();
                    finish();
                    break;
                case 1:
                case 2:
                    this.finish();
                    break;
                case 3:
                    this.finish();
                    break;
            }
        } else {
            // Declined: only id 1 opens the next page, and every id finishes.
            if (screenId == 1) {
                openNextPage();
            }
            finish();
        }
        // Runs on every path after the branches above, so the stored bullet info is cleared
        // whether the user accepted or declined.
        AppConfig.getInstance().setBulletInfo(null);
    }

    private void showNoticeDialog(int screenId) {
        ConfirmDialog confirm = new ConfirmDialog();
        // For the risk warning the stored bullet info is cleared at once, because this dialog
        // shows fixed text rather than the stored content.
        if (screenId == 10) {
            AppConfig.getInstance().setBulletInfo(null);
            confirm.setTitle(title);
            confirm.setContentText("风险提醒");
            confirm.setConfirmButton(getString(R.string.agree), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    final DzhDatabase dzhDataBase = DzhDatabase.getInstance();
                    // Agreeing stores 0 under "FIRST_WARN" and releases the database before
                    // finishing as accepted, which for id 10 opens the next page.
                    dzhDataBase.saveIntValue("FIRST_WARN", 0);
                    dzhDataBase.releaseResources();

                    finishWithResult(true);
                }
            });

            // Quitting or dismissing counts as a decline; with id 10 that finishes without opening
            // the next page.
            confirm.setCancelButton(getString(R.string.quit), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    finishWithResult(false);
                }
            });
            confirm.setDismissListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    finishWithResult(false);
                }
            });

            confirm.setDismissListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    finishWithResult(false);
                }
            });

            confirm.showIn(this);
        } else {
            confirm.setTitle(title);
            // Non-10 ids show the bullet content held in AppConfig, which finishWithResult clears
            // afterwards.
            confirm.setContentText(AppConfig.getInstance().getBulletContent());
            confirm.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    finishWithResult(true);
                }
            });
            // Here a dismissal counts as accepted, unlike the id-10 branch, so id 0 still opens
            // the next page when the dialog is closed without the button.
            confirm.setDismissListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    finishWithResult(true);
                }
            });

            confirm.setDismissListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    finishWithResult(true);
                }
            });

            confirm.showIn(this);
        }
    }

    /**
     * 打开下一个页面
     */
    private void openNextPage() {
        // If the lead screen is still due, it opens with the extra "gallry" set to 1. Otherwise
        // the target intent comes from RedirectUtil, resolved from a RedirectServiceData built
        // with this activity, null and 2.
        if (ConfigManager.getInstance().needShowLeadScreen()) {
            // 打开新手指引页
            Bundle bundle = new Bundle();
            bundle.putInt("gallry", 1);
            Intent intent = new Intent(TestBulletScreen.this, LeadScreen.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            startActivity(RedirectUtil.resolveIntent(new RedirectServiceData(this, null,
                    2)));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.bullet_layout);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, the layout is shown but no dialog starts, and screenId, title and
        // nextUrl keep their defaults.
        if (bundle == null) {
            return;
        }
        screenId = bundle.getInt("screenId");
        title = bundle.getString("title");
        // A missing "nexturl" becomes an empty string before it is passed to the downloader.
        nextUrl = bundle.getString("nexturl", "");
        if (title == null) {
            title = getString(R.string.gonggao);
        }

        // dialog of notice
        if (savedInstanceState == null) {
            // The flow starts only on a fresh launch, because savedInstanceState is non-null when
            // the activity is recreated.
            switch (screenId) {
                // 更新公告
                case 1:
                case 2:
                    UpdateDownloader.getInstance().checkAndDownload(false, true, nextUrl, new UpdateDialogFragment.UpdateCallback() {
                        @Override
                        public void onUpdate() {
                            // When the downloader reports an update, the activity finishes
                            // directly, without finishWithResult, so the bullet info is not
                            // cleared on this path.
                            TestBulletScreen.this.finish();
                        }
                    });
                    break;
                default:
                    showNoticeDialog(screenId);
                    break;
            }
        }
    }

    /**
     * This is the Activity dialog hook, and it returns null for any id other than 1 or 2. The
     * message shown is always the stored bullet content, set further down.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        String messageString;
        String buttonText1;
        if (id == 1 || id == 2) {
            title = getString(R.string.xtsjts);
            messageString = getString(R.string.xzsj);
            buttonText1 = getString(R.string.xczs);
        }

        if (id != 1 && id != 2) {
            return null;
        }

        ScrollView layout = (ScrollView) LayoutInflater.from(this).inflate(R.layout.update_layout, null);

        TextView current = (TextView) layout.findViewById(R.id.update_tx01);
        TextView newversion = (TextView) layout.findViewById(R.id.update_tx02);
        TextView message = (TextView) layout.findViewById(R.id.update_tx03);
        View button0 = layout.findViewById(R.id.update_cancel_menu);
        View button2 = layout.findViewById(R.id.update_ok_menu);
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.update_cb);
        View cbGroup = layout.findViewById(R.id.update_cb_group);
        // The update layout's checkbox is forced off and its whole group hidden, so this dialog
        // offers no checkbox option.
        checkBox.setChecked(false);
        cbGroup.setVisibility(View.GONE);

        messageString = AppConfig.getInstance().getBulletContent();
        current.setText(getString(R.string.nowversion) + AppConfig.getInstance().getVersionName());
        newversion.setText(getString(R.string.newversion) + com.android.dazhihui.DispatchManager.getInstance().getVersion());
        message.setText(messageString);

        // Both buttons dismiss the dialog first: the cancel button finishes as declined and the ok
        // button as accepted.
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finishWithResult(false);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finishWithResult(true);
            }
        });
        // A dialog from an earlier call is dismissed before the field is replaced, so the field
        // only ever refers to the latest one.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_dialog_Transparent))
                .setView(layout)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling, for example with the back key, counts as declined.
                        finishWithResult(false);
                    }
                })
                .create();
        return dialog;
    }
}
