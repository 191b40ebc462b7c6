/*
 * Screen that sends an SMS verification code to a phone number and checks the code the user types,
 * then stores the phone login and hands off to the trade login flow. On open, setupViews checks a
 * per-number send throttle kept in AppPreferences, then either requests a code and starts a
 * 60-second resend countdown or leaves resend enabled. Sending and verifying both go through
 * ensureKeyLoaded first, which connects TradeManager when KeyStore has no key and resumes the same
 * step from its callback. handleResponse tells the two replies apart by comparing the request
 * against smsCodeRequest and verifyRequest.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.net.protocol.secure.KeyStore;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.SmsCodeDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.jyn.vcview.VerificationCodeView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MobileVerifyJz extends BaseActivity implements VerificationCodeView.OnCodeFinishListener, View.OnClickListener {
	private ImageView backImage;
	private ImageView closeImage;
	private TextView smsTipText;
	private TextView wrongTipText;
	private TextView resendText;
	private TextView questionText;
	private VerificationCodeView verifyCodeView;

	private String phoneNumber; // 手机号
	private String verifyCode; // 输入的验证码
	private String gotoFlag;
	private boolean xcLoginProcedure;
	private int shSzType;
	private String data;

	/**
	 * Entry mode read from the intent. After a successful verify it is stored as entrust_mode and
	 * is either set as TradeUtils.tradeType or passed to startLogin; the value 3 skips that whole
	 * hand-off.
	 */
	private int type = 0;
	private Handler handler;
    private Runnable r;
	/**
	 * Remaining countdown in milliseconds, lowered by intX on each tick. resetCountdown puts it
	 * back to 60000, so each new countdown starts at 60 seconds.
	 */
	private int time = 1000 * 60;
    private int intX = 1000;
	//短信验证码
	private TradeRequest smsCodeRequest = null;
	/**
	 * Kept so handleResponse and handleTimeout can tell the verify reply from the SMS reply by
	 * reference.
	 */
	private TradeRequest verifyRequest = null;

	/**
	 * Each value keeps its default (null, 0 or false) when the intent has no extras. They are only
	 * forwarded, unchanged, into the argument bundle after a successful verify.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			phoneNumber = extras.getString("phone");
			type = extras.getInt("type", 0);
			gotoFlag = extras.getString("gotoFlag");
			xcLoginProcedure = extras.getBoolean("xcLoginProcedure");
			shSzType = extras.getInt("sh_sz_type", 0);
			data = extras.getString("data");
		}
	}

	private void findViews() {
		verifyCodeView = (VerificationCodeView) findViewById(R.id.verify_code);
		backImage = (ImageView) findViewById(R.id.img_back);
		closeImage = (ImageView) findViewById(R.id.img_close);
		smsTipText = (TextView) findViewById(R.id.tv_sms_tip);
		wrongTipText = (TextView) findViewById(R.id.tv_wrong_tip);
		resendText = (TextView) findViewById(R.id.tv_resend);
		questionText = (TextView) findViewById(R.id.tv_getQuestion);
	}

	/**
	 * 初始化view
	 */
	private void setupViews(){
		// 显示电话号码
		if (!TextUtils.isEmpty(phoneNumber)) {
			smsTipText.setText("短信验证码已发送至   " + phoneNumber);
		}

		//限制剩余60s重新发送
		handler = new Handler();
		// Each run shows the remaining whole seconds, schedules itself again after intX ms and
		// then subtracts. Starting from 60000 it shows 60 down to 1 over sixty ticks, and the run
		// that finds time at 0 re-enables the resend text.
		r = new Runnable() {
			public void run() {
				if (time > 0) {
					resendText.setText(time / 1000 + "秒后重新发送");
					resendText.setTextColor(0xff999999);
					resendText.setEnabled(false);
					handler.postDelayed(this, intX);
					time = time - intX;
				} else {
					resetCountdown();
				}
			}
		};

		verifyCodeView.setOnCodeFinishListener(this);
		// 设置焦点
		verifyCodeView.getChildAt(0).requestFocus();

		// The throttle also applies to the automatic first send, so reopening the screen goes
		// through the same check. When sending is refused, the resend text is left enabled instead
		// of counting down.
		if (checkSendAllowed()) {
			resendCode();
		}else{
			resetCountdown();
		}
	}


	/**
	 * 发送短信验证码请求 13028
	 */
	private void requestSmsCode() {
		// The attempt is recorded before the request goes out, so it counts toward the throttle
		// even if the reply fails or times out.
		recordSendTime();
		TradePacket mRequest = new TradePacket("13028");
		mRequest.addField("2002", phoneNumber);
		mRequest.addField("1205", "13");
		mRequest.addField("1750", TradeUtils.getTerminalInfo());
		CryptoPacket[] packet = new CryptoPacket[1];
		packet[0] = new CryptoPacket(172, mRequest.toBytes());
		smsCodeRequest = new TradeRequest(packet);
		registRequestListener(smsCodeRequest);
		sendRequest(smsCodeRequest);
	}


	/**
	 * 验证重新发送短信时间间隔限制并弹出输入框
	 */
	private boolean checkSendAllowed() {
		// Works out the count this send would reach from the record stored under the phone number
		// as "phone,count,time". Within the timeDiff window below 2000 the count carries on;
		// otherwise it restarts at 1. Example: a stored count of 2 gives 3, which opens
		// SmsCodeDialog and blocks the send, and a stored count of 4 gives 5, which shows the
		// frequency alert. A refused send is not recorded.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String curTime = sdf.format(new Date(System.currentTimeMillis()));
		int smsCount = 1;
		String data = AppPreferences.getInstance(this).getString(phoneNumber);
		if (!TextUtils.isEmpty(data)) {
			String[] recodeData = data.split(",");
			Long timeDifValue = Functions.timeDiff(curTime, recodeData[2]);
			if (timeDifValue < 2000) {
				smsCount = Functions.toInt(recodeData[1]) + 1;
				if (smsCount == 5) {
					showAlertDialog();
					return false;
				}
			} else {
				smsCount = 1;
			}
		}
		if (smsCount >= 3 && smsCount < 5) {
			SmsCodeDialog dialog = new SmsCodeDialog();
			dialog.setOutsideCancelable(false);
			dialog.setPhoneNumber(phoneNumber);
			dialog.show2(this);
			return false;
		}

		return true;
	}

	/**
	 * 设置点击事件
	 */
	private void setClickListeners() {
		backImage.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		resendText.setOnClickListener(this);
		questionText.setOnClickListener(this);
	}

	/**
	 * 记录验证码发送次数和时间
	 */
	private void recordSendTime() {
		// Writes the record that checkSendAllowed reads. The count grows by one only when the
		// previous send falls inside the same window and the stored number matches; otherwise it
		// restarts at 1. Example: a stored count of 2 inside the window is saved as 3 with the
		// current time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String curTime = sdf.format(new Date(System.currentTimeMillis()));
		String data = AppPreferences.getInstance(this).getString(phoneNumber);
		int smsCount = 1;
		if (!TextUtils.isEmpty(data)) {
			String[] recodeData = data.split(",");
			Long timeDifValue = Functions.timeDiff(curTime, recodeData[2]);
			if (timeDifValue < 2000 && phoneNumber.equals(recodeData[0])) {
				smsCount = Functions.toInt(recodeData[1]) + 1;
			}
		}

		String sendTime = phoneNumber + "," + smsCount + "," + curTime;
		AppPreferences.getInstance(this).putString(phoneNumber, sendTime);
	}


	/**
	 * Sends the typed code together with the phone number. The code is also attached as the
	 * request tag, so the success branch saves exactly the code this request carried.
	 */
	private void requestVerify() {
		TradePacket mRequest = new TradePacket("13016");
		mRequest.addField("2002", phoneNumber);

		mRequest.addField("2007", verifyCode);

		mRequest.addField("1750", TradeUtils.getTerminalInfo());
		mRequest.addField("3904", TradeUtils.getTerminalInfo());
		CryptoPacket[] packet = new CryptoPacket[1];
		packet[0] = new CryptoPacket(172,
				mRequest.toBytes());
		verifyRequest = new TradeRequest(packet);
		verifyRequest.setTag(verifyCode);
		registRequestListener(verifyRequest);
		sendRequest(verifyRequest);

		// This dialog is dismissed either in handleResponse or in handleTimeout for this request.
		getLoadingDialog().show();
	}

	/**
	 * 输入错误之后 显示不同样式，显示提示栏
	 */
	private void showVerifyError() {
		// Every input cell gets the error background. onTextChange restores the normal background
		// on the next edit, because hasErrorTag is set here.
		for (int i = 0; i < verifyCodeView.getChildCount(); i++) {
			verifyCodeView.getChildAt(i).setBackgroundResource(R.drawable.shape_error_jz);
		}

		wrongTipText.setVisibility(View.VISIBLE);
		hasErrorTag = true;
	}


	private boolean hasErrorTag = false; //是否显示验证码错误之后的背景
	/**
	 * 展示弹窗
	 */
	private void showAlertDialog() {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setContentText("您的操作太频繁，如需帮助，请拨打客服电话： 400-000-0000 .");
		dialog.setCancelable(false);
		dialog.setConfirmButton("确定", null);
		dialog.showIn(this);
	}

	/**
	 * Returns whether KeyStore still has no key after the connect call has been started, and
	 * callers stop when it is true. In that case the connect callback later runs the step chosen
	 * by type: 0 starts the countdown and sends the SMS, and 1 sends the verify request.
	 */
	private boolean ensureKeyLoaded(final int type) {
		byte[] key = KeyStore.getKey();
		if (key == null) {
			getLoadingDialog().show();
			TradeManager.getInstance().connect(new TradeManager.AccountCallback() {
				@Override
				public void onFailure() {
					getLoadingDialog().dismiss();
				}

				@Override
				public void onSuccess() {
					// handler is nulled in onDestroy, so a connect that finishes after the screen
					// is gone does nothing here.
					if (handler == null) {
						return;
					}
					if (type == 0) {
						startCountdown();
						requestSmsCode();
					} else if (type == 1) {
						requestVerify();
					}
					getLoadingDialog().dismiss();
				}
			}, false);
		}
		return KeyStore.getKey() == null;
	}



	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Replies are matched by reference to the stored requests. Once a new request replaces the
		// field, a late reply to an earlier send no longer matches either branch.
		if(request == smsCodeRequest){
			TradeResponse2 tResponse = (TradeResponse2) response;
			CryptoPacket crypto = tResponse.getTradePack();
			if (!CryptoPacket.checkConnected(crypto, this)) {
				return;
			}
			TradePacket trade = TradePacket.parse(crypto.getPayload());
			if (trade.isSuccess()) {
				Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG)
						.show();
			}else{
				TradeUtils.setLastPacket(null);
			}
        }else if (request == verifyRequest) {
			getLoadingDialog().dismiss();

            TradeResponse2 tResponse = (TradeResponse2) response;
            CryptoPacket crypto = tResponse.getTradePack();
            if (!CryptoPacket.checkConnected(crypto, this)) {
                return;
            }
            TradePacket trade = TradePacket.parse(crypto.getPayload());

            if (trade.isSuccess()) {
                String msg = trade.getField("1208").trim();
                showShortToast(Functions.formatMessage(msg));

				// The tag set in requestVerify is the verified code, saved as the second userInfo
				// entry next to the phone number.
				String password = (String) request.getTag();
				String mobile = phoneNumber;
				// userInfo is recreated when it is missing or too short. When it holds a different
				// phone number, the previous login state is reset before the entries are
				// overwritten.
				if (UserSession.userInfo == null
						|| UserSession.userInfo.length < 2) {
					UserSession.userInfo = new String[2];
				} else if (!mobile.equals(UserSession.userInfo[0])) {
					TradeUtils.resetLoginState();
				}
				UserSession.userInfo[0] = mobile;
				UserSession.userInfo[1] = password;
				UserSession.getInstance().save(43);
                TradeUtils.loginState = 1;

                if (AppConfig.isAppSyncMode()) {
                    com.android.dazhihui.AppConfig.getInstance().loadConfig();
                } else if (AppConfig.isSelfGrouping()) {
                    SelfGroupManager.getInstance().syncGroups(new RequestCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // 执行同步请求
                            SelfGroupManager.getInstance().requestSelfStockSync();
                        }
                    });
                } else {
                    SelfSelectedStockManager.getInstance().autoSyncSelectedStks_3003_Union();
                }

                if (type != 3) {
                    // A local bundle named data shadows the field, which is why the intent string
                    // below is read as this.data.
                    Bundle data = TradeManager.getInstance().getArguments() != null
                            ? TradeManager.getInstance().getArguments() : new Bundle();
                    data.putBoolean("accobool", false);
                    if (gotoFlag != null) {
                        data.putString("gotoFlag", gotoFlag);
                    }
                    data.putBoolean("xcLoginProcedure", xcLoginProcedure);
                    data.putInt("sh_sz_type", shSzType);
					data.putString("data", this.data);
					data.putInt("entrust_mode", type);

                    TradeLogin.loginPending = false;
                    TradeManager.getInstance().setArguments(data);
                    // When the intent carried a data string or the special gotoFlag, only the
                    // trade type is stored; otherwise the trade login screen is started with it.
                    // In both cases the connection state is cleared afterwards.
                    if (!TextUtils.isEmpty(this.data) || "jz_special_no_deal".equals(data.getString("gotoFlag"))) {
                        TradeUtils.tradeType = type;
                    } else {
                        TradeUtils.startLogin(this, type);
                    }
                    TradeUtils.setLastPacket(null);
                    TradeManager.getInstance().logout();
                    TradeManager.getInstance().reset();
                    CryptoPacket.reset();
                    UserSession.getInstance().save(39);
                }
				// Removing the stored record resets the send throttle for this number. Result 1 is
				// returned to the caller, the same result the close button sets.
				MobileLogin.verifyPending = false;
				AppPreferences.getInstance(this).remove(phoneNumber);
				setResult(1);
                finish();
            } else {
				// On a rejected code the screen stays open and shows the error styling, so the
				// user can type again.
				TradeUtils.setLastPacket(null);
				showVerifyError();
            }
        }

	}


	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		// Only the verify path shows the loading dialog from its own request, so only that timeout
		// dismisses it here.
		if (request == verifyRequest) {
			getLoadingDialog().dismiss();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Views must be found before the listeners and setupViews use them. The extras must be
		// read before setupViews, which shows the number and checks its throttle.
		setContentView(R.layout.mobile_verify_jz);

		findViews();
		setClickListeners();
		//接收跳转的值
		readIntentExtras();

		setupViews();
	}

	@Override
	public void onClick(View view) {
		// Back finishes without setting a result, while close also sets result 1.
		if (view.getId() == R.id.img_back) {
			finish();
		} else if (view.getId() == R.id.img_close) {
			setResult(1);
			finish();
        } else if(view.getId() == R.id.tv_resend){
            // A manual resend passes through the same throttle as the first send.
            if (checkSendAllowed()) {
                resendCode();
            }
		} else if(view.getId() == R.id.tv_getQuestion){
			StockNavigator.openUrl(" https://c.broker.example/sysstatic/sms-info", this, null, null);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick keeps the runnable from touching views after destroy. Nulling
		// handler also lets the connect callback detect that the screen is gone.
		handler.removeCallbacks(r);
		handler = null;
		r = null;
	}
	/**
	 * 重新发送验证码
	 */
	public void resendCode() {
		// When the key is still missing, the connect callback starts the countdown and sends
		// instead.
		if (ensureKeyLoaded(0)) {
			return;
		}
		startCountdown();
		requestSmsCode();
	}

	/**
	 * 开始倒计时
	 */
	public void startCountdown() {
		// Runs the first tick at once; the runnable schedules the rest itself.
		handler.postDelayed(r, 0);
	}

	/**
	 * 重置倒计时验证码点击重置
	 */
	public void resetCountdown() {
		// Pending ticks are cancelled first, so a scheduled run cannot disable the text again
		// after this reset.
		handler.removeCallbacks(r);
		time = 1000 * 60;
		resendText.setTextColor(0xff487fe6);
		resendText.setText("重新发送");
		resendText.setEnabled(true);
	}

	@Override
	public void onComplete(View view, String code) {
		// Stored before the key check, so a verify sent later from the connect callback still uses
		// this code.
		verifyCode = code;
		if (ensureKeyLoaded(1)) {
			return;
		}
		requestVerify();
	}

	@Override
	public void onTextChange(View view, String content) {
		// Clears the error styling only once, on the first edit after a failed verify.
		if (hasErrorTag) {
			for (int i = 0; i < verifyCodeView.getChildCount(); i++) {
				verifyCodeView.getChildAt(i).setBackgroundResource(R.drawable.et_login_code);
			}
			wrongTipText.setVisibility(View.GONE);
			hasErrorTag = false;
		}
	}

}
