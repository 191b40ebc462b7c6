/*
 * Shows one fund product's details and lets the user go on to buy it. The data comes from Intent
 * extras, unless the "isfromserver" extra is "1". In that case it comes from a 11916 trade
 * request, whose reply handleResponse copies into the product fields before refreshViews redraws
 * the screen. Both paths colour the risk level, set up the buy buttons from the status text, and
 * then send a 11924 request for the company; that reply decides whether the company link icon
 * shows. init must pick isWebMode and the layout before initViews, initListeners and initData run,
 * because those look up views in that layout and branch on the flag.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundAddInvestmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 销售产品的详情
 * */
public class FundDetailProductActivity extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private TextView codeView;
	private TextView nameView;
	private TextView valueView;
	private TextView typeView;
	private TextView levelView;
	private TextView statusView;
	private TextView companyIdView;
	private TextView companyNameView;
	private TextView chargeWaysView;
	private Button buyButton;
	private LinearLayout entrustLayout;
	private Button buyNowButton;
	private View dividerView;
	private Button buyNowButton2;
	private ImageView gotoImageView;
	private MyWebVeiw webView;

	/**
	 * Kept so handleResponse can tell the two replies apart by identity. Each send replaces the
	 * stored request, so only the latest request of each kind is matched.
	 */
	private TradeRequest companyRequest;
	private TradeRequest productRequest;

	/**
	 * Taken from the "isfromserver" extra. "1" means the detail is fetched by request instead of
	 * being taken from the other extras.
	 */
	private String isFromServer;
	private String productCode;
	private String productName;
	private String productValue;
	private String productType;
	private String productLevel;
	private String productStatus;
	private String productCompanyId;
	private String productCompanyName;
	private String productChargeWays;
	/**
	 * Taken from the "productstr1323" extra or reply field 1323. Under the listed flags its values
	 * "1" to "6" pick the level colour.
	 */
	private String productStr1323;
	/**
	 * Filled only from the company reply. The link icon passes it on together with companyName and
	 * companyType.
	 */
	private String companyIdValue;
	private String companyName;
	/**
	 * Starts as "" so the link icon passes a non-null type even before any company reply arrives.
	 */
	private String companyType="";
	/**
	 * Set once in init. True selects the web view layout, loads the protocol page and skips the
	 * company and charge fields.
	 */
	private boolean isWebMode;

	/**
	 * Looks up every view in the layout chosen by init, so it must run after setContentView.
	 */
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		codeView = (TextView) findViewById(R.id.fund_code);
		nameView = (TextView) findViewById(R.id.fund_name);
		valueView = (TextView) findViewById(R.id.fund_value);
		typeView = (TextView) findViewById(R.id.fund_type);
		levelView = (TextView) findViewById(R.id.fund_level);
		statusView = (TextView) findViewById(R.id.fund_status);
		webView = (MyWebVeiw) findViewById(R.id.mwv);
		companyIdView = (TextView) findViewById(R.id.company_id);
		companyNameView = (TextView) findViewById(R.id.company_name);
		chargeWaysView = (TextView) findViewById(R.id.charge_ways);
		buyButton = (Button) findViewById(R.id.btn_buy);
		entrustLayout = (LinearLayout) findViewById(R.id.entrust_ll);
		buyNowButton = (Button) findViewById(R.id.btn_buynow);
		dividerView = findViewById(R.id.divide_view);
		buyNowButton2 = (Button) findViewById(R.id.btn_buynow2);
		gotoImageView = (ImageView) findViewById(R.id.img_goto);
	}

	/**
	 * Wires the four tappable views. Each one reads productCode or the company fields at click
	 * time, so values written later by the server replies are what get passed on.
	 */
	private void initListeners() {
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("codes", productCode);
				// screenId is 1 here and on buyNowButton, and 0 on buyNowButton2.
				// FundHistorySearch sends 1 for a "可申购" product and 0 for a "可认购" one.
				bundle.putInt("screenId", 1);
				startScreen(FundAddInvestmentActivity.class, bundle);
			}
		});

		buyNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("codes", productCode);
				bundle.putInt("screenId", 1);
				startScreen(FundEntrustNew.class, bundle);
			}
		});

		buyNowButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("codes", productCode);
				bundle.putInt("screenId", 0);
				startScreen(FundEntrustNew.class, bundle);
			}
		});

		gotoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("cid", companyIdValue);
				bundle.putString("cname", companyName);
				bundle.putString("ctype", companyType);
				startScreen(FundOpenFormNew.class, bundle);
				// Closes this screen after opening the company form, so going back from the form
				// does not return here.
				finish();
			}
		});
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults to "0", which selects the extras path when the key is absent.
			isFromServer = bundle.getString("isfromserver", "0");
			productCode = Functions.nonNull(bundle.getString("productCode"));
			productName = Functions.nonNull(bundle.getString("productName"));
			productValue = Functions.nonNull(bundle.getString("productValue"));
			productType = Functions.nonNull(bundle.getString("productType"));
			productLevel = Functions.nonNull(bundle.getString("productLevel"));
			productStatus = Functions.nonNull(bundle.getString("productStatus"));
			productCompanyId = Functions.nonNull(bundle.getString("productCompanyId"));
			productCompanyName = Functions.nonNull(bundle
					.getString("productCompanyName"));
			productChargeWays = Functions.nonNull(bundle
					.getString("productChargeWays"));
			productStr1323 = Functions.nonNull(bundle.getString("productstr1323"));
		}

		if (isFromServer.equals("1")) {
			// The native fields stay as laid out until the reply reaches refreshViews. The
			// protocol page loads at once either way, even when requestProductDetail returns
			// without sending because the user is not logged in.
			requestProductDetail();

			LofFundDetailsDialog ff = new LofFundDetailsDialog(this);
			webView.loadUrl(ff.getProtocolUrl(productCode));
			return;
		} else {
			codeView.setText(productCode);
			nameView.setText(productName);
			valueView.setText(productValue);
			typeView.setText(productType);
			statusView.setText(productStatus);
            // These three fields are set only here and only outside web mode; refreshViews never
            // writes them.
            if (!isWebMode) {
                companyIdView.setText(productCompanyId);
                companyNameView.setText(productCompanyName);
                chargeWaysView.setText(productChargeWays);
            }

            // This flag list and the one in refreshViews must match for the two display paths to
            // agree.
            if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8661
                    || AppConfig.getFlag() == 8642 || AppConfig.getFlag() == 8628
                    || AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8635
                    || AppConfig.getFlag() == 8650
                    || AppConfig.getFlag() == 8657 || AppConfig.getFlag() == 8606) {
                // Under these flags productLevel is shown unchanged, and its colour comes from
                // productStr1323. "1" and "2" share one colour, "3" and "4" another, and "5" and
                // "6" red; any other value keeps the view's current colour.
                if (TextUtils.isEmpty(productLevel)) {
                    levelView.setVisibility(View.GONE);
                } else {

                    if (productStr1323.equals("1")) {
                        levelView.setTextColor(0xFF62D2B3);
                    } else if (productStr1323.equals("2")) {
                        levelView.setTextColor(0xFF62D2B3);
                    } else if (productStr1323.equals("3")) {
                        levelView.setTextColor(0xFFF88E32);
                    } else if (productStr1323.equals("4")) {
                        levelView.setTextColor(0xFFF88E32);
                    } else if (productStr1323.equals("5")) {
                        levelView.setTextColor(0xFFff0000);
                    } else if (productStr1323.equals("6")) {
                        levelView.setTextColor(0xFFff0000);
                    }
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setText(productLevel);
                }
            } else {
                // Other flags expect productLevel to start with a two-character code, R1 to R5,
                // that picks the colour. Only the text from index 3 up to but not including the
                // last character is shown. For example, the seven-character "R3(abc)" becomes
                // "abc" in the R3 colour.
                if (!TextUtils.isEmpty(productLevel) && productLevel.length() > 2) {
                    try {
                        String fxdjString = productLevel.substring(0, 2); // 截取R+数字
                        // A three-character value makes substring(3, 2) throw before anything is
                        // set, and the empty catch leaves the level view as laid out. productLevel
                        // keeps the cut text, so this runs only once per value.
                        productLevel = productLevel.substring(3, productLevel.length() - 1);
                        if (fxdjString.equals("R1")) {
                            levelView.setTextColor(0xFF62D2B3);
                        } else if (fxdjString.equals("R2")) {
                            levelView.setTextColor(0xFF62D2B3);
                        } else if (fxdjString.equals("R3")) {
                            levelView.setTextColor(0xFFF88E32);
                        } else if (fxdjString.equals("R4")) {
                            levelView.setTextColor(0xFFF88E32);
                        } else if (fxdjString.equals("R5")) {
                            levelView.setTextColor(0xFFff0000);
                        }
                        levelView.setVisibility(View.VISIBLE);
                        levelView.setText(productLevel);
                    } catch (Exception e) {
                    }
                } else {
                    levelView.setVisibility(View.GONE);
                }
            }
			// The status is compared exactly, so only these four strings change the buttons. Any
			// other status takes the else branch: white button text and a red status, but button
			// visibility stays as laid out.
			if (productStatus.equals("不可申认购")) {
				entrustLayout.setVisibility(View.VISIBLE);
				buyNowButton.setEnabled(false);
				buyNowButton2.setEnabled(false);
				buyNowButton.setTextColor(getResources().getColor(
						R.color.btn_white_pressed));
				buyNowButton2.setTextColor(getResources().getColor(
						R.color.btn_white_pressed));
				statusView.setTextColor(0xFF999999);
				dividerView.setVisibility(View.VISIBLE);
				dividerView.setBackgroundColor(getResources().getColor(
						R.color.color_76808D));
			} else {
				entrustLayout.setVisibility(View.VISIBLE);
				statusView.setTextColor(0xFFFF0000);
				buyNowButton.setTextColor(getResources().getColor(
						R.color.white));
				buyNowButton2.setTextColor(getResources().getColor(
						R.color.white));
				// "可申认购" shows both buttons without calling setEnabled, so they keep whatever
				// enabled state they already had.
				if (productStatus.equals("可申认购")) {
					buyNowButton.setVisibility(View.VISIBLE);
					buyNowButton2.setVisibility(View.VISIBLE);
				} else if (productStatus.equals("可申购")) {
					buyNowButton.setEnabled(true);
					buyNowButton.setVisibility(View.VISIBLE);
					buyNowButton2.setVisibility(View.GONE);
				} else if (productStatus.equals("可认购")) {
					buyNowButton2.setEnabled(true);
					buyNowButton2.setVisibility(View.VISIBLE);
					buyNowButton.setVisibility(View.GONE);
				}
			}
			// Sent after the product fields are set, so the company reply can update the link
			// icon. Nothing is sent when the id is empty.
			if (!TextUtils.isEmpty(productCompanyId)) {
				requestCompanyInfo(productCompanyId);
			}
			
			if (isWebMode) {
				LofFundDetailsDialog ff = new LofFundDetailsDialog(this);
				webView.loadUrl(ff.getProtocolUrl(productCode));
			}
		}
	}

	/**
	 * Sends the 11916 query for productCode with 1206 "0" and 1277 "1". When the user is not
	 * logged in it returns without sending, and the native fields stay unfilled.
	 */
	private void requestProductDetail() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}

		TradePacket tp = TradeUtils.createPacket("11916");
		tp.setString("1090", productCode);
		tp.setString("1206", "0");
		tp.setString("1277", "1");

		CryptoPacket[] pks = { new CryptoPacket(tp.getData()) };
		productRequest = new TradeRequest(pks);
		// The request is registered before it is sent; handleResponse then matches its reply
		// against productRequest.
		registRequestListener(productRequest);
		sendRequest(productRequest, true);
	}

	/**
	 * Queries the company with cid in field 1115 and an empty 1011. Like the product query, it
	 * does nothing when the user is not logged in.
	 */
	private void requestCompanyInfo(String cid) {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("11924");
		tp.setString("1011", "");
		tp.setString("1115", cid);

		CryptoPacket[] pks = { new CryptoPacket(tp.getData()) };
		companyRequest = new TradeRequest(pks);
		registRequestListener(companyRequest);
		sendRequest(companyRequest, true);

	}

	@Override
	public boolean OnChildClick(View v) {
		// Header children carry Integer tags. Only tag 0 is handled, by finishing, and false is
		// returned for every tag.
		int ID = (Integer) v.getTag();

		switch (ID) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "产品详情";
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Web mode is on when AppConfig supports LOF fund details or the flag is 8628 or 8650.
        // Both of those flags are also in the level-colour list, so under them web mode colours
        // the level by productStr1323.
        if (AppConfig.isSupportLofFundDetails() || AppConfig.getFlag() == 8628
                || AppConfig.getFlag() == 8650) {
            isWebMode = true;
        } else {
            isWebMode = false;
        }
        if (isWebMode) {
            setContentView(R.layout.fund_detail_info_webview_layout);
        } else {
            setContentView(R.layout.fund_detail_info_layout);
        }

        // Order matters. The views must exist before listeners are attached, and initData writes
        // into them and may send requests at once.
        initViews();
        initListeners();
        initData();
    }

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if (response == null) {
			return;
		}
		TradeResponse2 respo = (TradeResponse2) response;
		CryptoPacket pk = respo.getTradePack();
		// Replies that fail the connection check are dropped without touching the views.
		boolean succeeded = CryptoPacket.checkConnected(pk, this);

		if (!succeeded) {
			return;
		}
		if (request == companyRequest) {
			TradePacket rtp = TradePacket.parse(pk.getPayload());
			if (rtp.isOk()) {
				// An ok reply with no rows shows a toast and leaves the company fields and link
				// icon unchanged.
				if (rtp.getRowCount() <= 0) {
					showShortToast("未查到该公司信息");
					return;
				}
				companyName = Functions.nonNull(rtp.getString(0, "1089"));
				companyIdValue = Functions.nonNull(rtp.getString(0, "1115"));
				companyType = Functions.nonNull(rtp.getString(0, "1944"));
				// Only type "0" shows the link icon, and never in web mode. Any other type hides
				// it, in web mode too.
				if (companyType.equals("0")) {
                    if (!isWebMode) {
                        gotoImageView.setVisibility(View.VISIBLE);
                    }
				} else {
					gotoImageView.setVisibility(View.GONE);
				}
			} else {
				String msg = rtp.getMessage();
				showShortToast(msg);
			}
		} else if (request == productRequest) {
			TradePacket rtp = TradePacket.parse(pk.getPayload());
			// Only an ok reply with at least one row replaces the product fields from row 0.
			// refreshViews runs in every case, so a failed reply redraws the previous values and
			// still sends a company query if the id was known.
			if (rtp.isOk() && rtp.getRowCount() > 0) {
				productName = Functions.nonNull(rtp.getString(0, "1091")).trim();
				productCode = Functions.nonNull(rtp.getString(0, "1090")).trim();
				productValue = Functions.nonNull(rtp.getString(0, "1094")).trim();
				productLevel = Functions.nonNull(rtp.getString(0, "1336")).trim();
				productType = Functions.nonNull(rtp.getString(0, "1261")).trim();
				// The raw 1338 value goes through FundWebHelper.translateCode, so the status
				// refreshViews compares is the translated value.
				productStatus = FundWebHelper.translateCode(Functions.nonNull(rtp
						.getString(0, "1338")).trim());
				productCompanyId = Functions.nonNull(rtp.getString(0, "1115")).trim();
				productCompanyName = Functions.nonNull(rtp.getString(0, "1089")).trim();
				productChargeWays = Functions.nonNull(rtp.getString(0, "1256")).trim();
				productStr1323 = Functions.nonNull(rtp.getString(0, "1323")).trim();
			}
			
			refreshViews();
		}
	}

	/**
	 * Repeats the extras path of initData using values from the product reply, but it does not
	 * write company id, name or charge ways and does not reload the web page. It ends by querying
	 * the company, so each product reply with a known company id triggers one company request.
	 */
	private void refreshViews() {
		codeView.setText(productCode);
		nameView.setText(productName);
		valueView.setText(productValue);
		typeView.setText(productType);
		statusView.setText(productStatus);

        if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8661
                || AppConfig.getFlag() == 8642 || AppConfig.getFlag() == 8628
                || AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8635
                || AppConfig.getFlag() == 8650
                || AppConfig.getFlag() == 8657 || AppConfig.getFlag() == 8606) {
            if (TextUtils.isEmpty(productLevel)) {
                levelView.setVisibility(View.GONE);
            } else {

                if (productStr1323.equals("1")) {
                    levelView.setTextColor(0xFF62D2B3);
                } else if (productStr1323.equals("2")) {
                    levelView.setTextColor(0xFF62D2B3);
                } else if (productStr1323.equals("3")) {
                    levelView.setTextColor(0xFFF88E32);
                } else if (productStr1323.equals("4")) {
                    levelView.setTextColor(0xFFF88E32);
                } else if (productStr1323.equals("5")) {
                    levelView.setTextColor(0xFFff0000);
                } else if (productStr1323.equals("6")) {
                    levelView.setTextColor(0xFFff0000);
                }
                levelView.setVisibility(View.VISIBLE);
                levelView.setText(productLevel);
            }
        } else {

            if (!TextUtils.isEmpty(productLevel) && productLevel.length() > 2) {
                try {
                    String fxdjString = productLevel.substring(0, 2); // 截取R+数字
                    // Same cut as in initData. Each call here follows a fresh assignment of
                    // productLevel in handleResponse, so the cut is applied once per reply.
                    productLevel = productLevel.substring(3, productLevel.length() - 1);
                    if (fxdjString.equals("R1")) {
                        levelView.setTextColor(0xFF62D2B3);
                    } else if (fxdjString.equals("R2")) {
                        levelView.setTextColor(0xFF62D2B3);
                    } else if (fxdjString.equals("R3")) {
                        levelView.setTextColor(0xFFF88E32);
                    } else if (fxdjString.equals("R4")) {
                        levelView.setTextColor(0xFFF88E32);
                    } else if (fxdjString.equals("R5")) {
                        levelView.setTextColor(0xFFff0000);
                    }
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setText(productLevel);
                } catch (Exception e) {
                }
            } else {
                levelView.setVisibility(View.GONE);
            }
        }
		if (productStatus.equals("不可申认购")) {
			entrustLayout.setVisibility(View.VISIBLE);
			buyNowButton.setEnabled(false);
			buyNowButton2.setEnabled(false);
			buyNowButton.setTextColor(getResources().getColor(
					R.color.btn_white_pressed));
			buyNowButton2.setTextColor(getResources().getColor(
					R.color.btn_white_pressed));
			statusView.setTextColor(0xFF999999);
			dividerView.setVisibility(View.VISIBLE);
			dividerView.setBackgroundColor(getResources().getColor(
					R.color.color_76808D));
		} else {
			entrustLayout.setVisibility(View.VISIBLE);
			statusView.setTextColor(0xFFFF0000);
			buyNowButton.setTextColor(getResources().getColor(R.color.white));
			buyNowButton2.setTextColor(getResources().getColor(R.color.white));
			if (productStatus.equals("可申认购")) {
				buyNowButton.setVisibility(View.VISIBLE);
				buyNowButton2.setVisibility(View.VISIBLE);
			} else if (productStatus.equals("可申购")) {
				buyNowButton.setEnabled(true);
				buyNowButton.setVisibility(View.VISIBLE);
				buyNowButton2.setVisibility(View.GONE);
			} else if (productStatus.equals("可认购")) {
				buyNowButton2.setEnabled(true);
				buyNowButton2.setVisibility(View.VISIBLE);
				buyNowButton.setVisibility(View.GONE);
			}
		}
		if (!TextUtils.isEmpty(productCompanyId)) {
			requestCompanyInfo(productCompanyId);
		}
	}

}
