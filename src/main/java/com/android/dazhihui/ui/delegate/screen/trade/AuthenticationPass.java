/*
 * Changes the trading authentication password. The submit button checks the three password fields
 * on the device; if they pass, submitPasswordChange packs the old and new passwords into a "13070"
 * trade packet, wraps it in a CryptoPacket and sends it. The reply arrives in handleResponse,
 * while timeouts and exceptions go to promptNetError. The static currentStatus, together with the
 * UPDATE_FORCE extra read in init, decides in onBackPressed whether leaving also ends the trade
 * session.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class AuthenticationPass extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
   /**
    * Static, so it is shared by every instance; in this class it is written only on a successful
    * reply, where it becomes statusIdle, and it is read in onBackPressed.
    */
   public static int currentStatus = 0;
   public static int statusIdle = 0;
   public static int statusPending = 1;
   public static int statusDone = 2;
   private EditText accountEdit;
   private boolean forceUpdate = false;
   private DzhHeader header;
   private EditText newPwdEdit;
   private EditText oldPwdEdit;
   private TradeRequest request = null;
   private EditText confirmEdit;

   private void clearInputs() {
      this.oldPwdEdit.setText("");
      this.newPwdEdit.setText("");
      this.confirmEdit.setText("");
   }

   private void initViews() {
      this.accountEdit = (EditText)this.findViewById(R.id.et_account);
      this.oldPwdEdit = (EditText)this.findViewById(R.id.et_old_authentication);
      // 129 is InputType.TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so the entry
      // is masked; the same value is used for all three password fields.
      this.oldPwdEdit.setInputType(129);
      this.newPwdEdit = (EditText)this.findViewById(R.id.et_new_authentication);
      this.newPwdEdit.setInputType(129);
      this.confirmEdit = (EditText)this.findViewById(R.id.et_confirm);
      this.confirmEdit.setInputType(129);
      // The account is display-only; a null TradeConstants.account shows as an empty field.
      this.accountEdit.setText(TradeConstants.account == null ? "" : TradeConstants.account);
      this.accountEdit.setFocusable(false);
      Button submitButton = (Button)this.findViewById(R.id.btn);
      this.header = (DzhHeader)this.findViewById(R.id.header);
      this.header.setup(this, this);
      submitButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // The checks run in order and the first failure shows its toast and stops. For
            // example, old "a", new "b", confirm "c" fails the match check. Old "a", new "a",
            // confirm "a" passes that check but is rejected because the new password equals the
            // old one.
            if(AuthenticationPass.this.oldPwdEdit.getText().toString().length() == 0) {
               AuthenticationPass.this.showToast("  没有填写“旧的密码”！");
            } else if(AuthenticationPass.this.newPwdEdit.getText().toString().length() == 0) {
               AuthenticationPass.this.showToast("  没有填写“新的密码”！");
            } else if(AuthenticationPass.this.confirmEdit.getText().toString().length() == 0) {
               AuthenticationPass.this.showToast("  没有填写“确认密码”！");
            } else if(!AuthenticationPass.this.newPwdEdit.getText().toString().equals(AuthenticationPass.this.confirmEdit.getText().toString())) {
               AuthenticationPass.this.showToast("  “确认密码”与“新的密码”填写不一致！");
            } else if(AuthenticationPass.this.newPwdEdit.getText().toString().equals(AuthenticationPass.this.oldPwdEdit.getText().toString())) {
               AuthenticationPass.this.showToast("  “旧的密码”与“新的密码”一致！");
            } else {
               AuthenticationPass.this.showToast("　　委托请求提交中，请稍候……");
               AuthenticationPass.this.submitPasswordChange();
            }

         }
      });
   }

   public boolean OnChildClick(View view) {
      int tag = ((Integer)view.getTag()).intValue();
      if(tag == 0) {
         // Goes through onBackPressed rather than finish so the forced-update exit path also
         // applies to the header's back child.
         this.onBackPressed();
      }

      return false;
   }

   protected void changeLookFace(LookFace lookFace) {
      super.changeLookFace(lookFace);
      this.header.refreshLookFace();
   }

   public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
      config.title = this.getString(R.string.TradeAuthenticationPass);
      config.style = 40;
      config.listener = this;
   }

   public void getTitle(DzhHeader dzhHeader) {
   }

   public void showToast(String message) {
      Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
      // 17 is Gravity.CENTER, so the toast appears in the middle of the screen.
      toast.setGravity(17, 0, 0);
      toast.show();
   }

   public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
      super.handleResponse(netRequest, netResponse);
      // Assumes the response is a TradeResponse2; a null crypto packet is reported as a connection
      // failure.
      CryptoPacket cryptoPacket = ((TradeResponse2)netResponse).getCryptoPacket();
      if(cryptoPacket == null) {
         this.showToast("　　连接失败，请重试!");
      } else {
         // The payload is parsed only when checkConnected accepts the packet; otherwise this
         // method shows nothing more.
         boolean valid = CryptoPacket.checkConnected(cryptoPacket, AppContext.getInstance().getContext());
         if(valid) {
            TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            // The inputs are cleared on both success and failure replies, so a retry needs all
            // three fields re-entered.
            this.clearInputs();
            if(tradePacket.isSuccess()) {
               // On success, the reply's "1208" field is shown, and the status is reset to idle so
               // that a later back press just finishes.
               this.promptTrade(tradePacket.getString("1208"));
               currentStatus = statusIdle;
            } else {
               this.promptTrade(tradePacket.getMessage());
            }
         }
      }

   }

   public void handleTimeout(NetRequest netRequest) {
      super.handleTimeout(netRequest);
      this.promptNetError(1);
   }

   protected void init(Bundle savedInstanceState) {
      super.init(savedInstanceState);
      this.setContentView(R.layout.trade_authenticationpass);
      if(this.getIntent().getExtras() != null) {
         // Without the extra, or with it absent from the bundle, forceUpdate stays false.
         this.forceUpdate = this.getIntent().getExtras().getBoolean("UPDATE_FORCE", false);
      }

      this.initViews();
   }

   public void netException(NetRequest netRequest, Exception exception) {
      super.netException(netRequest, exception);
      this.promptNetError(9);
   }

   public void onBackPressed() {
      // Example: opened with UPDATE_FORCE true while currentStatus is not idle, a back press
      // clears the session and TradeManager and exits trade before finishing. After a successful
      // change, the status is idle, so it only finishes.
      if(this.forceUpdate && currentStatus != statusIdle) {
         TradeUtils.clearSession();
         TradeManager.getInstance().clear();
         TradeUtils.exitTrade(this);
      }

      this.finish();
   }

   public void submitPasswordChange() {
      String newPwd = this.newPwdEdit.getText().toString();
      String oldPwd = this.oldPwdEdit.getText().toString();
      // 1324：旧密码，1208：新密码
      TradePacket tradePacket = TradeUtils.createPacket("13070");
      tradePacket.setString("1324", oldPwd);
      tradePacket.setString("1208", newPwd);
      // A single-element array: one CryptoPacket carrying the serialized trade packet.
      CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tradePacket.getBytes())};
      this.request = new TradeRequest(packets);
      // Registers this screen for the request's callbacks before it is sent.
      this.registRequestListener(this.request);
      this.sendRequest(this.request, true);
   }
}
