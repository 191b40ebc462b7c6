package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.protocol.CipherUtil;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.Md5;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

/**
 * 手机号一步登录界面
 *
 */
public class MobileLoginChangJiang extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
	/**是否加密密码*/
	public static String encryptPwdKey = "encrypt_pwd" ;
	private EditText phoneInput;
	private EditText passwordInput;
	/** 登陆 */
	private Button loginButton;
	/** 随即密码 */
	private TextView sendPasswordButton;
	private String gotoFlag;
	private Handler handler;
	private Runnable countdownTask;
	private Object[] savedLogin;
	/**是否加密密码 */
	private boolean encryptPwd = false;
	/** 发送密码请求 */
	private TradeRequest smsRequest = null;
	/** 验证密码请求 */
	private TradeRequest verifyRequest = null;
	/** 登录请求 */
	private TradeRequest tradeLoginRequest = null;
	/** 发送密码按钮的原始文字 */
	private String sendPasswordText;
	/** 30000毫秒=30秒<br>
	 * 倒计时时间
	 */
    private int countdownMillis = 30000;
    /**间隔=1000毫秒=1秒 */
    private int tickMillis = 1000;
    /**是否处于第二步登录流程 */
    private boolean xcLoginProcedure ;
    /**帐号类型，登录成功后随参数传递*/
    private int shSzType ;
    /** 一步登陆的信息发送请求 */
	private TradeRequest encryptedLoginRequest = null;
	private byte[] randomBytes;
	private String password;

	/**   --------------------------------------生命周期----------------------------------------*/

	@Override
	protected void onFinish() {

	}

	@Override
	public void init(Bundle savedInstanceState) {
		UserSession.getInstance().close();

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			//获取跳转的标识
			gotoFlag = extras.getString("gotoFlag");
			//获取是否第二步登录流程
			xcLoginProcedure = extras.getBoolean("xcLoginProcedure");
			//是否在短信密码请求中附带加密后的密码
			encryptPwd = extras.getBoolean(encryptPwdKey, false);
			//获取帐号类型
			shSzType = extras.getInt("sh_sz_type",0);
		}
		String qsname = gotoFlag;
		setContentView(R.layout.mobilelogin_layout);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);
		passwordInput=(EditText) findViewById(R.id.ml_password);
		phoneInput=(EditText) findViewById(R.id.ml_phone);
		phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

		phoneInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() == 0) {
					loginButton.setBackgroundResource(R.drawable.btn_gray_1);
					loginButton.setTextColor(Color.BLACK);
					loginButton.setEnabled(false);
				} else {
					loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
					loginButton.setTextColor(Color.WHITE);
					loginButton.setEnabled(true);
				}
			}

		});
		loginButton = (Button)findViewById(R.id.ml_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						passwordInput.getWindowToken(), 0);
				if(!isNetworkAvailable())
				{
					Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
				}
				onLoginClick();
			}
		});
		sendPasswordButton = (TextView) findViewById(R.id.ml_sendpassword);
		sendPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isNetworkAvailable())
				{
					Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
				}
				onSendPasswordClick();
			}
		});
		sendPasswordText = sendPasswordButton.getText().toString() ;

		handler = new Handler();
        countdownTask = new Runnable() {

			@Override
			public void run() {
	            if (countdownMillis > 0) {
	                sendPasswordButton.setTextColor(0xffa9a9a9);
	                sendPasswordButton.setText("请稍候" + (countdownMillis/1000) + "秒");
	                sendPasswordButton.setEnabled(false);

	                handler.postDelayed(countdownTask, tickMillis);
	                countdownMillis -= tickMillis ;
	            } else {
	            	resetCountdown();
	            }
			}
        };

		UserSession.accountLists = null ;

		savedLogin = new Object[2];

		if (UserSession.userInfo != null && UserSession.userInfo.length > 0) {
			if(UserSession.userInfo[0].length() == 11){
				savedLogin[0] = UserSession.userInfo[0];
				phoneInput.setText((String)savedLogin[0]);
				phoneInput.setFocusable(true);
			}
		}
		if (UserSession.userInfo != null && UserSession.userInfo.length > 0) {
			if(UserSession.userInfo[1].length() > 0){
				savedLogin[1] = UserSession.userInfo[1];
				passwordInput.setText((String)savedLogin[1]);
			}
		}
	}
	 /**判断网络是否可用 */
    private boolean isNetworkAvailable() {
        return AppContext.getInstance().getConnection() != null;
    }
    //获取标题文字
	private String title;

	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.refresh();
	}

    /** 发送短信密码请求 */
	private void sendSmsRequest() {
		String account = phoneInput.getText().toString();
		TradePacket tp = new TradePacket("13028");
		tp.setField("2002", account);
		tp.setField("1205", "13");

		if (encryptPwd) {
			String xorValue = xorDigits(account, passwordInput.getText().toString());
			tp.setField("2007", xorValue);
		}

		tp.setField("1750", TradeUtils.getTerminalInfo());

		CryptoPacket[] cryptopackets = new CryptoPacket[] { new CryptoPacket(15, tp.toBytes()) };
		smsRequest = new TradeRequest(cryptopackets);
		registRequestListener(smsRequest);
		sendRequest(smsRequest);
		getLoadingDialog().show();
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse baseResponse) {
		TradeManager.getInstance().getTradeType();
		getLoadingDialog().dismiss();
		// 短信密码响应
		if (request == smsRequest) {
			CryptoPacket cryptopacket = ((TradeResponse2) baseResponse).getTradePack();
			
			if (CryptoPacket.checkConnected(cryptopacket, this)) {
				TradePacket answerpacket = TradePacket.fromBytes(cryptopacket.getPayload());

				if (!answerpacket.isSuccess()) {
					TradeUtils.setLastPacket(null);
					Toast.makeText(this, answerpacket.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				UserSession session = UserSession.getInstance();
				String phone = phoneInput.getText().toString();
				if (session.userInfo == null || session.userInfo.length < 2) {
					session.userInfo = new String[2];
				}
				session.userInfo[0] = phone;
				session.userInfo[1] = "";
				session.save(43);
				Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// 加密发送的登录请求
		if (request == encryptedLoginRequest) {
			CryptoPacket cryptopacket = ((TradeResponse2) baseResponse)
					.getTradePack();

			if (CryptoPacket.checkConnected(cryptopacket, this)) {
				DataBuffer b = new DataBuffer(cryptopacket.getPayload());
				boolean logined = b.readBoolean();
				byte[] key = b.readBytes(16);// 16字节的key值
				byte[] sessionid = b.readBytes(16);// 16字节的后台session
				int sessionKey = b.readInt();//随机整数（4字节）
				if (logined) {
					byte[] paddedPassword = password
							.getBytes();
					byte[] plainKey = new byte[key.length + paddedPassword.length
							+ randomBytes.length];
					//前16字节为服务端返回的key
					System.arraycopy(key, 0, plainKey, 0, key.length);

					//中间为解出的密码，最后为本地随机字节
					System.arraycopy(paddedPassword, 0, plainKey, key.length, paddedPassword.length);
					System.arraycopy(randomBytes, 0, plainKey, key.length + paddedPassword.length,
							randomBytes.length);

					//按最后的字节顺序进行md5
					byte[] sessionKey2 = Md5.digest(plainKey);

					byte[] sessionKey3 = CipherUtil.decryptWithKey(sessionid, sessionKey2);
					if (!CryptoPacket.bytesEqual(key, sessionKey3)) {
						Toast verifyMsg = Toast.makeText(this, "　　验证码错误。", Toast.LENGTH_SHORT);
						verifyMsg.setGravity(17, 0, 0);
						verifyMsg.show();
						return;
					}
					CryptoPacket.setSessionKey(sessionKey2, sessionKey);

					String phone = phoneInput.getText().toString();
					UserSession session = UserSession.getInstance();
					if (session.userInfo == null || session.userInfo.length < 2) {
						session.userInfo = new String[2];
					}
					session.userInfo[0] = phone;
					session.userInfo[1] = password;
					session.save(43);
					Bundle bundle = new Bundle();
					bundle.putBoolean("accobool", false);
					if (gotoFlag != null) {
						bundle.putString("gotoFlag", gotoFlag);
					}
					//标记是否是第二步登录流程
					bundle.putBoolean("xcLoginProcedure", xcLoginProcedure);
					bundle.putInt("sh_sz_type", shSzType);
					TradeLogin.pendingAccountSelect = false;
					TradeManager.getInstance().setArguments(bundle);
					TradeUtils.startLogin(this, 0);
					SelfSelectedStockManager.getInstance().autoSyncSelectedStks_3003_Union();
					MobileLogin.loginPending = false;
					finish();
				} else {
					Toast verifyMsg = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
					verifyMsg.setGravity(17, 0, 0);
					verifyMsg.show();
					return;
				}
			}
		}
		if (request == tradeLoginRequest) {
			CryptoPacket cryptopacket = ((TradeResponse2) baseResponse).getTradePack();

			if (CryptoPacket.checkConnected(cryptopacket, this)) {
				String fullPacket = DataBuffer.decodeString(cryptopacket.getPayload());
				TradePacket answerpacket = TradePacket.fromString(fullPacket);

				if(answerpacket.isSuccess()){
					TradeDataManager.getInstance().setDepartLock(null);
					TradeManager.getInstance().setBranchName(null);
					int startIdx = fullPacket.indexOf("\u000132003=");
					int endIdx;
					if (startIdx != -1) {
						startIdx = startIdx + 7;
						endIdx = fullPacket.indexOf("\u0001", startIdx);
						if (endIdx != -1 && endIdx > startIdx) {
							String token = fullPacket.substring(startIdx, endIdx);
							token = token.trim();
							TradeDataManager.getInstance().setDepartLock(token);
						}
					}
					startIdx = fullPacket.indexOf("\u000132002=");
					if (startIdx != -1) {
						startIdx = startIdx + 7;
						endIdx = fullPacket.indexOf("\u0001", startIdx);
						if (endIdx != -1 && endIdx > startIdx) {
							String name = fullPacket.substring(startIdx, endIdx);
							TradeManager.getInstance().setBranchName(name.trim());
						}
					}
					int num = answerpacket.getRowCount();
					String[][] accountLists = new String[num][3];
					for (int i = 0; i < num; i++) {
						accountLists[i][0] = answerpacket.getField(i, "1021");
						accountLists[i][1] = answerpacket.getField(i, "1016");
						accountLists[i][2] = answerpacket.getField(i, "1005");
						if(accountLists[i][1] == null || accountLists[i][1].trim().length() == 0) {
							accountLists[i][1] = answerpacket.getField(i, "1019");
						}
					}
					UserSession session = UserSession.getInstance();
					session.accountLists = accountLists;
					session.save(62);
					Bundle bundle = new Bundle();
					bundle.putBoolean("accobool", false);
					if (gotoFlag != null) {
						bundle.putString("gotoFlag", gotoFlag);
					}
					bundle.putBoolean("xcLoginProcedure", xcLoginProcedure);
					TradeManager.getInstance().setArguments(bundle);
					TradeUtils.startLogin(this, 0);
					finish();
					return;
				}else{
					Toast verifyMsg = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
					verifyMsg.setGravity(17, 0, 0);
					verifyMsg.show();
					return;
				}
			}
		}
		if (request == verifyRequest) {
			CryptoPacket cryptopacket = ((TradeResponse2) baseResponse).getTradePack();
			if (CryptoPacket.checkConnected(cryptopacket, this)) {
				TradePacket answerpacket = TradePacket.fromBytes(cryptopacket.getPayload());

				if (!answerpacket.isSuccess()) {
					TradeUtils.setLastPacket(null);
					Toast.makeText(this, answerpacket.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
		        this.password = decodeWithPhone(answerpacket.getField("1208").trim().substring(0,12));
		        sendEncryptedLogin();
			}
		}
	}
	/** 双向认证 */
	private void sendEncryptedLogin() {
		NetworkManager.getInstance().resetConnection();
		CryptoPacket.reset();
		randomBytes = CryptoPacket.randomBytes(16);

        DataBuffer b = new DataBuffer();
        b.writeBytes(CryptoPacket.toPaddedBytes(AppConfig.getQsFlag(), 20));
        b.writeInt(0);
        b.writeBytes(CryptoPacket.toPaddedBytes(phoneInput.getText().toString(), 20));
        b.writeBytes(randomBytes);
		int randomId = CryptoPacket.nextRandomId();
		// 转换失败时使用的默认值
		int randomBeat = 2139062143;
		byte[] idBytesTmp=null;
		try {
			idBytesTmp=intToBytes(randomId);
			// 避免出现0字节
			for (int i = 0; i < idBytesTmp.length; i++) {
				if(idBytesTmp[i]==0){
					idBytesTmp[i]=1;
				}
			}
			randomBeat=bytesToInt(idBytesTmp);
		} catch (Exception e) {
		}
        b.writeInt(randomBeat);
        CryptoPacket packet =new CryptoPacket(13,b.toByteArray());
		CryptoPacket[] cryptopackets = new CryptoPacket[] { packet };
		encryptedLoginRequest = new TradeRequest(cryptopackets);
		registRequestListener(encryptedLoginRequest);
		sendRequest(encryptedLoginRequest);
		getLoadingDialog().show();
		Functions.log("trade", "MoblieLogin():send_D()");
	}
	/**
	 * 设置响应错误信息。<br>
	 * 0：未从服务器上获取到数据<br>
	 * 1：网络连接超时<br>
	 * 2：网络连接异常<br>
	 *
	 * @param errorState
	 */
    public void showErrorToast(int errorState) {
        Toast verifyMsg = null;
        if(errorState == 0) {
            verifyMsg = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
        } else if(errorState == 1) {
            verifyMsg = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
        } else if(errorState == 2) {
            verifyMsg = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
        }
        if(verifyMsg != null) {
        	verifyMsg.setGravity(17, 0, 0);
        	verifyMsg.show();
		}
    }

	@Override
	public void handleTimeout(NetRequest request) {
		if(request == encryptedLoginRequest) {
			TradeManager.getInstance().cancelAllRequests();
		}

		if (getLoadingDialog().isShowing()) {
			showErrorToast(1);
			getLoadingDialog().dismiss() ;
		}
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		if(request == encryptedLoginRequest) {
			TradeManager.getInstance().cancelAllRequests();
		}

		if (getLoadingDialog().isShowing()) {
			showErrorToast(2);
			getLoadingDialog().dismiss() ;
		}
	}
	/**
	 * 重置发送密码按钮：停止倒计时，显示为未点击的状态
	 */
	public void resetCountdown() {
		handler.removeCallbacks(countdownTask);
		countdownMillis = 30000;
		sendPasswordButton.setTextColor(0xff404a7d);
		sendPasswordButton.setText(sendPasswordText);
		sendPasswordButton.setEnabled(true);
    }
	/**
	 * 登录按钮点击后
	 */
	public void onLoginClick() {
		Toast verifyMsg = null;
		String account = phoneInput.getText().toString();
		String password = passwordInput.getText().toString();
		if (account.length() == 0 || password.length() == 0) {
			verifyMsg = Toast.makeText(this, "　　手机号码、通信密码都必须填写。", Toast.LENGTH_SHORT);
			verifyMsg.setGravity(17, 0, 0);
			verifyMsg.show();
			return;
		}
		if (account.length() != 11) {
			verifyMsg = Toast.makeText(this, "　　手机号码须为 11 位。", Toast.LENGTH_SHORT);
			verifyMsg.setGravity(17, 0, 0);
			verifyMsg.show();
			return;
		}
		verifyMsg = Toast.makeText(this, "　　正在验证，请稍候……", Toast.LENGTH_SHORT);
		verifyMsg.setGravity(17, 0, 0);
		verifyMsg.show();
		sendVerifyRequest();
	}


	/** 验证密码请求 */
	private void sendVerifyRequest() {
		String account = phoneInput.getText().toString();
		String password = passwordInput.getText().toString();
		TradePacket tp = new TradePacket("13016");
		tp.setField("2002", account);
		tp.setField("2007", password);
		tp.setField("1750", TradeUtils.getTerminalInfo());

		CryptoPacket[] cryptopackets = new CryptoPacket[] { new CryptoPacket(15, tp.toBytes()) };
		verifyRequest = new TradeRequest(cryptopackets);
		registRequestListener(verifyRequest);
		sendRequest(verifyRequest);
		getLoadingDialog().show();
	}
	
	/**
	 * 发送密码按钮点击
	 */
	public void onSendPasswordClick() {
		Toast verifyMsg = null;
		String account = phoneInput.getText().toString();
		if (account.length() == 0) {
			verifyMsg = Toast.makeText(this, "　　手机号码必须填写。", Toast.LENGTH_LONG);
			verifyMsg.show();
			return;
		}
		if (account.length() != 11) {
			verifyMsg = Toast.makeText(this, "　　手机号码须为 11 位。", Toast.LENGTH_LONG);
			verifyMsg.show();
			return;
		}
		startCountdown();
		sendSmsRequest();
	}

	/**
	 * 开始倒计时
	 */
	public void startCountdown() {
		handler.postDelayed(countdownTask, 0);
    }
	/** 将十六进制内容逐字节与手机号各位数字异或，拼成数字串 */
	private String decodeWithPhone(String content) {
		String phone = phoneInput.getText().toString();

		String temp = "";
		try {
			String[] devi品 = new String[content.length() / 2];
			for (int i = 0; i < content.length(); i += 2) {
				String t = content.substring(i, i + 2);
				devi品[i / 2] = "" + parseLongOrZero(t, 16);
			}

			String tmp = phone;
			while (tmp.length() < devi品.length) {
				tmp += phone;
			}
			tmp = tmp.substring(0, devi品.length);

			for (int i = 0; i < devi品.length; i++) {
				String ttpp = tmp.substring(i, i + 1);
				temp += (parseLongOrZero(ttpp, 0) ^ parseLongOrZero(devi品[i], 0));
			}
		} catch (Exception e) {

			Functions.printStackTrace(e);
		}
		return temp;
	}
	/**
	 * 将两串数字逐位异或，每位结果以"0"加十六进制输出
	 */
	public String xorDigits(String lhs, String rhs) {
		String result = "";
		if (rhs != null && lhs != null && lhs.length() > 0 && rhs.length() > 0) {
			int k = 0;
			for (int i = 0; i < rhs.length(); i++, k++) {
				if (k >= lhs.length()) {
					k = 0;
				}
				int ir = Integer.parseInt(rhs.substring(i, i + 1));
				int il = Integer.parseInt(lhs.substring(k, k + 1));
				int ii = ir ^ il;
				result += "0" + Integer.toHexString(ii);
			}
		}
		return result;
	}
	/**
	 * 字节数组转化为int的方法
	 *
	 * @param b
	 * @return
	 */
	public static int bytesToInt(byte[] b) {
		return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16
				| (b[3] & 0xff) << 24;
	}
	private long parseLongOrZero(String str, int base) {
		long l = 0;

		try {
			if (base == 0) {
				l = Long.parseLong(str);
			} else {
				l = Long.parseLong(str, base);
			}

		} catch (Exception e) {

			Functions.printStackTrace(e);
		}

		return l;
	}
	public byte[] intToBytes(int i) {
		byte[] abyte0 = new byte[4];
		abyte0[0] = (byte) (0xff & i);
		abyte0[1] = (byte) ((0xff00 & i) >> 8);
		abyte0[2] = (byte) ((0xff0000 & i) >> 16);
		abyte0[3] = (byte) ((0xff000000 & i) >> 24);
		return abyte0;
	}
	private DzhHeader header;
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        title = AppConfig.getQsName();
        config.style = 40;
        config.title = title;
        config.listener = this;
    }
	@Override
	public void getTitle(DzhHeader title) {
		header = title;
	}

	/**
	 * 点击事件执行
	 */
	@Override
	public boolean OnChildClick(View v) {
		int tag = (Integer) v.getTag();
        switch (tag) {
            case 0:
            	finish();
                break;
        }
        return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
