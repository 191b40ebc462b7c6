/*
 * Asks the trader to re-enter a password for the account shown and, on a match, opens the
 * EarmarkedEitor screen. init inflates the layout, wires the views, then fills the account label.
 * The OK button runs checkPassword, which compares the typed text with TradeConstants.password. A
 * match clears the field and starts the editor with request code 1. When the editor returns with a
 * non-zero result code, this screen finishes too. The header's tag-0 child closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class AccountVerify
  extends DelegateBaseActivity
  implements DzhHeader.ChildClickListener, DzhHeader.TitleListener
{
  private Button okButton;
  private DzhHeader header;
  private TextView accountView;
  private EditText pwdEdit;
  private CheckBox pwdCheck;
  
  private void initViews()
  {
    this.accountView = ((TextView)findViewById(R.id.tv_account));
    this.pwdEdit = ((EditText)findViewById(R.id.et_pwd));
    this.pwdCheck = ((CheckBox)findViewById(R.id.check_pwd));
    this.okButton = ((Button)findViewById(R.id.btn_ok));
    this.header = ((DzhHeader)findViewById(R.id.header));
    // Registers this activity as both the child-click and the title listener, so header callbacks
    // reach OnChildClick and createTitleObj.
    this.header.setup(this, this);
    this.okButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AccountVerify.this.checkPassword();
      }
    });
    this.pwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // Checked shows the password as plain text; unchecked masks it again.
        if (isChecked) {
          AccountVerify.this.pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
          AccountVerify.this.pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
      }
    });
  }
  
  private void initAccountText()
  {
    // Shows the account column of the first entry in UserSession.tradeAccounts, so that array must
    // hold at least one row before this screen opens.
    this.accountView.setText(TradeUtils.formatAccount(UserSession.tradeAccounts[0][2]));
  }
  
  private void checkPassword()
  {
    if (this.pwdEdit.getText().toString().equals(TradeConstants.password))
    {
      // The field is emptied before the editor opens, so the typed password is gone if the user
      // comes back here after cancelling.
      this.pwdEdit.setText("");
      openEarmarkedEditor();
    }
    else
    {
      promptTrade("密码错误！");
    }
  }
  
  private void openEarmarkedEditor()
  {
    Intent intent = new Intent(this, EarmarkedEitor.class);
    startActivityForResult(intent, 1);
  }
  
  public boolean OnChildClick(View view)
  {
    // The tag must be an Integer or the cast throws; only tag 0 is acted on, and false is returned
    // for every tag.
    int id = ((Integer)view.getTag()).intValue();
    if (id == 0) {
      finish();
    }
    return false;
  }
  
  protected void changeLookFace(LookFace skin)
  {
    super.changeLookFace(skin);
    this.header.refreshLookFace();
  }
  
  public void createTitleObj(Context mContext, DzhHeader.TitleConfig config)
  {
    config.title = "账号密码验证";
    config.style = 40;
    config.listener = this;
  }
  
  public void getTitle(DzhHeader header) {}
  
  protected void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    setContentView(R.layout.account_verify);
    
    initViews();
    // Must follow initViews, which assigns the accountView this call writes to.
    initAccountText();
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    // 0 is Activity.RESULT_CANCELED, so a cancelled editor leaves this screen open; any other
    // result for request 1 closes it as well.
    if (resultCode == 0) {
      return;
    }
    if (requestCode == 1) {
      finish();
    }
  }
}
