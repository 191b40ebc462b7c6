/*
 * Activity shown as a dialog that creates a group or renames an existing one, chosen by the
 * integer "type" extra (0 create, 1 rename). init reads the extras before initViews wires the
 * views, because initViews uses the type and name to set the title and prefill. Confirm rejects an
 * empty name and hands the text to the group manager with a callback bound to this activity. It
 * then finishes without waiting for the result. A text watcher swaps the edit frame's background
 * and shows the clear icon only while the field has text.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;

public class GroupOperationDialog extends BaseActivity {
    private EditText et;
    private FrameLayout flEdit;
    private ImageView ivDelete;
    /**
     * -1 when no groupId extra is passed, as in create mode; only rename sends it on.
     */
    private long mGroupId;
    private String mGroupName;
    /**
     * 0 adds a new group and 1 renames; any other value leaves the title unset and makes confirm
     * just close the screen.
     */
    private int mType;
    private TextView title;
    private Button btnCancel;
    private Button btnConfirm;

    private void initViews() {
        this.title = (TextView) findViewById(R.id.title);
        this.et = (EditText) findViewById(R.id.et);
        this.ivDelete = (ImageView) findViewById(R.id.ivDelete);
        this.ivDelete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which hides this icon and restores
                // the empty background.
                GroupOperationDialog.this.et.setText("");
            }
        });
        this.flEdit = (FrameLayout) findViewById(R.id.flEdit);
        this.btnCancel = (Button) findViewById(R.id.btnCancel);
        this.btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                GroupOperationDialog.this.finish();
            }
        });
        this.btnConfirm = (Button) findViewById(R.id.btnConfirm);
        this.btnConfirm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked here; the 2-8 character range named in the hint is not
                // tested in this method.
                if (GroupOperationDialog.this.et.getText().length() == 0) {
                    GroupOperationDialog.this.showShortToast("请输入组名！");
                    return;
                }
                if (GroupOperationDialog.this.mType == 0) {
                    SelfGroupManager.getInstance().addGroup(new AddGroupCallback(GroupOperationDialog.this), GroupOperationDialog.this.et.getText().toString());
                } else if (GroupOperationDialog.this.mType == 1) {
                    SelfGroupManager.getInstance().renameGroup(new ShowToastCallback(GroupOperationDialog.this), GroupOperationDialog.this.mGroupId, GroupOperationDialog.this.et.getText().toString());
                }
                // The screen closes right after issuing the request; the outcome reaches the user
                // only through the callback's toast.
                GroupOperationDialog.this.finish();
            }
        });
        this.et.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Empty text means the plain background and no clear icon; any text gives the
                // selected background and a visible clear icon.
                if (s.length() == 0) {
                    GroupOperationDialog.this.flEdit.setBackgroundResource(R.drawable.self_group_dialog_edit_bg_shape);
                    GroupOperationDialog.this.ivDelete.setVisibility(View.GONE);
                    return;
                }
                GroupOperationDialog.this.flEdit.setBackgroundResource(R.drawable.self_group_dialog_edit_bg_selected_shape);
                GroupOperationDialog.this.ivDelete.setVisibility(View.VISIBLE);
            }
        });
        SpannableString ss = new SpannableString("请输入2-8个字符");
        // Shrinks the whole hint to 13 dp (true selects dip units); 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        ss.setSpan(new AbsoluteSizeSpan(13, true), 0, ss.length(), 33);
        // Setting the hint as a spanned copy keeps the size span, so the hint text shows at the
        // smaller size.
        this.et.setHint(new SpannedString(ss));
        if (this.mType == 0) {
            this.title.setText("新建分组");
        } else if (this.mType == 1) {
            this.title.setText("修改分组名称");
            // Prefilling runs the text watcher, so a non-empty name shows the selected background
            // and clear icon at once.
            this.et.setText(this.mGroupName);
            EditText editText = this.et;
            int length = this.mGroupName.length();
            // The cursor goes to the end of the name but never past index 8: a 5-character name
            // puts it at 5, a 12-character name at 8.
            if (length >= 8) {
                length = 8;
            }
            editText.setSelection(length);
        }
    }

    @Override
    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_group_dialog_layout);
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry a bundle.
        this.mType = bundle.getInt("type", 0);
        this.mGroupId = bundle.getLong("groupId", -1);
        // Defaults to empty so that the rename prefill and the length calculation have a string to
        // work on when no name is passed.
        this.mGroupName = bundle.getString("groupName", "");
        initViews();
    }
}
