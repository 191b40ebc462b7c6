package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.BackgroundTimer.TimeoutListener;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.CategoryAdapter;
import com.android.dazhihui.ui.delegate.adapter.TradeMenuAdapter;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenFormNew;
import com.android.dazhihui.ui.delegate.screen.blockTrade.BlockTradeActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.CancelQuery;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.RefreshListener;
import com.android.dazhihui.ui.delegate.screen.newstock.SelectionListener;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ReSaleActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockLauncher;
import com.android.dazhihui.ui.delegate.screen.otc.OtcGlobals;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenuV2;
import com.android.dazhihui.ui.delegate.screen.threetrade.NewStockRequester;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeSharePurchase;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeRefreshPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeRefreshView;
import com.android.dazhihui.ui.delegate.screen.trade.order.MyPresenterImpl;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrSignHelper;
import com.android.dazhihui.ui.delegate.view.AccountLayout;
import com.android.dazhihui.ui.delegate.view.CapitalView;
import com.android.dazhihui.ui.delegate.view.CapitalViewLarge;
import com.android.dazhihui.ui.delegate.view.CapitalViewLarge.CapitalViewClickListener;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.strategy.StrategyMenu;
import com.android.dazhihui.ui.strategy.callback.ResultCallback;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.HttpUtil;
import com.android.dazhihui.util.RequestUtils;
import com.android.dazhihui.util.TradeDialogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeMenuFragment extends DelegateFragment<TradeRefreshPresenter>
		implements SelectionListener, TimeoutListener, TradeRefreshView {
	private LayoutInflater inflater;
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TradeMenuFragment.this.rootLayout.invalidate();
		}
	};
	private View rootView;
	private RelativeLayout rootLayout;
	private AccountLayout accountLayout; // 账户信息layout
	private CapitalView capitalView; // 资金显示
	private CapitalViewLarge capitalViewLarge; // 资金显示
	private LinearLayout loginLayout; // 登录layout
	private RecyclerView menuRecyclerView;
	private LinearLayout listContainer;
	private NoScrollListView functionListView;
	private LayoutParams functionListParams;
	private String[] mainFunctionIds; // 功能id
	private CategoryAdapter functionListAdapter;
	private NoScrollListView[] sectionListViews;
	private String[][] sectionItems; // 菜单项数组
	private LayoutParams[] sectionParams;
	private MenuAdapter[] sectionAdapters;
	private LinearLayout remindLayout;
	private TextView xgsgMsgText;
	private TextView xgsgPayText;
	private ImageView closeButton;
	private TextView[] normalDetailValues;
	private TextView[] largeDetailValues;
	private String[] detailNames; // 资金详情名
	private String[] detailFieldIds; // 资金详情数据id
	private int detailCount; // 资金详情数量
	private TradePacket lastCapitalResponse; // 基础资金数据
	private int lastSelectedIndex; // 选择序号
	private RefreshListener newRobotHelper = null;
	private boolean specialAccount = false;
	private TradeMenuAdapter menuAdapter;
	private TradeDialogManager loginFlow; // 弹出的一系列对话框流程
	private ConfirmDialog promptDialog;
	private ConfirmDialog tradeDialog; // 交易对话框
	private Button exitButton; // 退出按钮
	private String gotoFlag; // 首页跳转标记
	private String dynaMenu; // 功能菜单
	private NestedScrollView scrollView; // 滚动视图
	private MenuHandler menuHandler;
	private boolean hasNewStock = false;
	private boolean hasNewBond = false;
	private boolean hasThreeTradeNewStock = false;
	private boolean loginInfoLoaded = false;
	private ParamRequest newStockQueryRequest;
	private TradeRequest dailyEarningRequest;
	private TradeRequest tradeLoginInfoRequest;

	/**
	 * 查询新股中签情况
	 */
	public void requestCapitalDetail(boolean showProgress) {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket request = TradeUtils.createPacket("12024");
		request.setInt("1206", 0);
		request.setInt("1277", 20);
		request.setString("1026", "");
		request.setString("1022", TradeUtils.getDate(0));
		request.setString("1023", TradeUtils.getDate(0));
		request.setString("6306", "1");
		CryptoPacket[] requests = { new CryptoPacket(request.build()) };
		bondResultRequest = new TradeRequest(requests);
		registRequestListener(bondResultRequest);
		bondResultRequest.setTag(Boolean.valueOf(showProgress));
		sendRequest(bondResultRequest, true);
	}

	/**
	 * 获取新股申购信息
	 */
	public void requestNewStockList() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket request = TradeUtils.createPacket("12924");
		request.setInt("1206", 0);
		request.setString("1022", "");
		request.setString("1023", "");
		request.setInt("1277", 20);
		request.setString("2315", "4");
		request.setString("1972", "");
		CryptoPacket[] requests = { new CryptoPacket(request.build()) };
		newStockListRequest = new TradeRequest(requests);
		registRequestListener(newStockListRequest);
		sendRequest(newStockListRequest, true);
	}

	public void requestNewStockResult() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket request = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "18418" : "18416");
		if (TradeUtils.tradeType == 0) {
			request.setString("1552", "0");
		} else if (TradeUtils.tradeType == 1) {
			request.setString("1552", "1");
		}
		CryptoPacket[] requests = { new CryptoPacket(request.build()) };
		newStockResultRequest = new TradeRequest(requests);
		registRequestListener(newStockResultRequest);
		sendRequest(newStockResultRequest, false);
	}

	String logTag = "TradeMenuGpNew";

	/**
	 * 查询策略交易协议签署情况
	 */
	private void requestAgreementTrace() {
		String url = getString(R.string.STRATEGY_SERVER) + "/v1/agreement-def/getTrace?";
		Map<String, String> params = RequestUtils.buildCommonParams();
		params.put("userAcct", TradeManager.getInstance().getCurrentAccount().getAccount());
		params.put("agreementId", "1");
		// 签名
		List<Map.Entry<String, String>> list = RequestUtils.sortParamEntries(params);
		Map<String, String> header = new HashMap<>();
		header.put("sign", RequestUtils.signParams(list));
		HttpUtil.sendHttpsRequest(url, params, header, "GET", new ResultCallback() {
			@Override
			public void onResult(String result) {
				String tag = logTag;
				String text = "result=" + result;
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = result;
				menuHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 查询策略列表
	 */
	private void requestStrategyDefs() {
		String url = getString(R.string.STRATEGY_SERVER) + "/v1/strategy-def/defs?";
		Map<String, String> params = RequestUtils.buildCommonParams();
		// 签名
		List<Map.Entry<String, String>> list = RequestUtils.sortParamEntries(params);
		Map<String, String> header = new HashMap<>();
		header.put("sign", RequestUtils.signParams(list));
		HttpUtil.sendHttpsRequest(url, params, header, "GET", new ResultCallback() {
			@Override
			public void onResult(String result) {
				String tag = logTag;
				String text = "result=" + result;
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = result;
				menuHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 解析协议签署结果，未签署时打开协议页面，已签署时查询策略列表
	 */
	private void parseStrategyResult(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			String code = object.optString("code", "");
			if (code.equals("0")) {
				JSONObject result = object.optJSONObject("result");
				if (result != null) {
					if (!result.optBoolean("sign")) {
						String link = result.optString("link", "");
						int id = result.optInt("id", 0);
						Bundle bundle = new Bundle();
						bundle.putString("url", link);
						bundle.putInt("id_Mark", id);
						startScreen(StrategyProtocolScreen.class, bundle);
					} else {
						requestStrategyDefs();
					}
				}
			} else {
				showMessage(RequestUtils.getErrorMessage(code));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析策略列表，只有一个策略时直接打开
	 */
	private void parseStrategyList(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			String code = object.optString("code", "");
			if (code.equals("0")) {
				JSONArray array = object.optJSONArray("result");
				if (array != null) {
					if (array.length() == 1) {
						Bundle bundle = new Bundle();
						bundle.putString("name_Mark", array.getJSONObject(0).optString("name"));
						startScreen(NewRobotMain.class, bundle);
					} else {
						ArrayList<StrategyItem> list = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							StrategyItem strategy = new StrategyItem();
							strategy.setName(item.optString("name", ""));
							strategy.setDepict(item.optString("depict", ""));
							strategy.setIcon(item.optString("icon", ""));
							list.add(strategy);
						}
						Bundle bundle = new Bundle();
						bundle.putString("name_Mark", getResources().getString(R.string.Strategy_Trade));
						bundle.putSerializable("list", list);
						startScreen(StrategyMenu.class, bundle);
					}
				}
			} else {
				showMessage(RequestUtils.getErrorMessage(code));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class MenuHandler extends Handler {
		private final WeakReference<TradeMenuFragment> activityRef;

		public MenuHandler(TradeMenuFragment activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TradeMenuFragment activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case 0:
						activity.parseStrategyResult((String) msg.obj);
						break;
					case 1:
						activity.parseStrategyList((String) msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if (response == null || !isAdded()) {
			return;
		}
		if (request == newStockQueryRequest) {
			RawResponse result = (RawResponse) response;
			String json = new String(result.getData());
			try {
				JSONObject object = new JSONObject(json);
				JSONObject data = object.optJSONObject("data");
				JSONArray array = data.optJSONArray("ns1");
				if (array != null && array.length() > 0) {
					hasNewBond = true;
					notifyAdapters();
					refreshCommonMenu();
				} else {
					hasNewBond = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (request == capitalRequest) {
			// 基本资金数据
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(pack, getActivity())) {
				TradePacket resultPacket = TradePacket.parse(pack.getPayload());
				if (!resultPacket.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(), resultPacket.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				int count = resultPacket.getRowCount();
				int defaultPosition = 0;
				if (count > 0) {
					// 查找默认资金帐户
					for (int i = 0; i < count; i++) {
						String tmp = resultPacket.getString(i, "1415");
						if (tmp != null && tmp.equals("1")) {
							defaultPosition = i;
							break;
						}
					}
					if (mDzhTypeFace == ScreenSize.NORMAL) {
						capitalView.setData(resultPacket, defaultPosition);
					} else {
						capitalViewLarge.setData(resultPacket, defaultPosition);
					}
					lastCapitalResponse = resultPacket;
					lastSelectedIndex = defaultPosition;
				}
				boolean showProgress = (Boolean) request.getTag();
				if (mDzhTypeFace == ScreenSize.NORMAL) {
					showNormalDetail(lastCapitalResponse, showProgress);
				} else {
					showLargeDetail(lastCapitalResponse, showProgress);
				}
				if (!showProgress && AppConfig.getFlag() != 8677) {
					requestNewStockList();
					requestNewStockQuery();
					checkThreeTrade();
				}
			}
		} else if (request == newStockListRequest) {
			if (AppConfig.getFlag() != 8621) {
				if (AppConfig.getFlag() == 8635) {
					if (!Functions.toSafeString(TradeUtils.lastQueriedAccount).equals(TradeConstants.currentAccount)) {
						TradeUtils.lastQueriedAccount = TradeConstants.currentAccount;
						requestCapitalDetail(true);
					}
				} else {
					if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount) == 1) {
						requestCapitalDetail(true);
					}
				}
			}
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(pack, getActivity())) {
				TradePacket resultPacket = TradePacket.parse(pack.getPayload());
				if (!resultPacket.isSuccess()) {
					hasNewStock = false;
					return;
				}
				int count = resultPacket.getRowCount();
				if (AppConfig.getFlag() == 8621) {
					if (count == 0) {
						if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount) == 1) {
							if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
								requestNewStockResult();
							} else {
								requestCapitalDetail(false);
							}
						}
						return;
					}
					if (TradeUtils.getNewStockRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount, "0") == 1) {
						// 查询ID
						String id = "12925";
						String[][] result = StockRequestFields.lookupCodeLists(id);
						String[] name = result[0];
						String[] fid = result[1];
						String[] displayName = { "" };
						StringBuffer buffer = new StringBuffer();
						List<String> textList = new ArrayList<>();
						for (int i = 0; i < count; i++) {
							int itemSize = fid.length < 3 ? fid.length : 3;
							displayName = new String[itemSize];
							String text = "";
							for (int j = 0; j < itemSize; j++) {
								displayName[j] = name[j];
								String value = resultPacket.getString(i, fid[j]);
								value = (value == null) ? "" : value;
								if (fid[j].equals("1026")) {
									value = TradeUtils.formatAccount(value);
								} else if (fid[j].equals("1028")) {
									value = TradeUtils.getCurrencyName(value);
								} else if (fid[j].equals("1214")) {
									value = TradeUtils.formatValue("1214", value);
								} else if (fid[j].equals("1193")) {
									value = TradeUtils.formatValue("1193", value);
								} else if (fid[j].equals("1021")) {
									value = TradeUtils.getMarketName(value);
								}
								text += value + "    ";
							}
							textList.add(text);
						}

						// 拼接结果
						for (int i = 0; i < displayName.length; i++) {
							buffer.append(displayName[i] + "  ");
						}
						buffer.append("\n");
						for (String text : textList) {
							buffer.append(text + "\n");
						}
						buffer.append("\n" + "温馨提示:申购新股需市值配售额度");

						// 拼接提示语
						promptDialog = new ConfirmDialog();
						promptDialog.setTitle("今日新股信息提醒");
						promptDialog.setContentText(buffer.toString());
						promptDialog.setConfirmButton("申购新股", new ConfirmListener() {
							@Override
							public void onListener() {
								if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount) == 1) {
									if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
										requestNewStockResult();
									} else {
										requestCapitalDetail(false);
									}
								}
								// 申购新股
								NewStockLauncher.start(getActivity(), null);
								TradeUtils.setNewStockRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount, "0", "0");
							}
						});
						promptDialog.setCancelButton("取消", new ConfirmListener() {
							@Override
							public void onListener() {
								if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount) == 1) {
									if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
										requestNewStockResult();
									} else {
										requestCapitalDetail(false);
									}
								}
								TradeUtils.setNewStockRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount, "0", "0");
							}
						});
						promptDialog.setCancelable(false);
						promptDialog.showIn(getActivity());
					} else {
						if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount) == 1) {
							if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
								requestNewStockResult();
							} else {
								requestCapitalDetail(false);
							}
						}
					}
				}
				if (count > 0) {
					hasNewStock = true;
					notifyAdapters();
					refreshCommonMenu();
				} else {
					hasNewStock = false;
				}
			}
		} else if (request == bondResultRequest) {
			String dialogText = "恭喜！您本次新股申购已中签,中签情况如下：\n";
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(pack, getActivity())) {
				TradePacket resultPacket = TradePacket.parse(pack.getPayload());
				if (!resultPacket.isSuccess()) {
					return;
				}
				int count = resultPacket.getRowCount();
				if (count > 0) {
					String shortText = "恭喜您中签啦！";
					for (int i = 0; i < count; i++) {
						// 证劵代码
						String code = resultPacket.getString(i, "1036");
						code = Functions.toSafeString(code);
						// 证劵名称
						String stockName = resultPacket.getString(i, "1037");
						stockName = Functions.toSafeString(stockName);
						// 汇总
						shortText += stockName + " (" + code + " )";
						// 中签量
						String winCount = resultPacket.getString(i, "1219");
						winCount = Functions.toSafeString(winCount);
						if (TextUtils.isEmpty(winCount)) {
							winCount = Functions.toSafeString(resultPacket.getString(i, "1047"));
						}
						// 汇总
						shortText += winCount + "股  ";
						dialogText += stockName + " (" + code + " )中签" + winCount + "股\n";
					}
					// 弹框及框内容设置
					shortText += " 详情";
					if (AppConfig.getFlag() == 8635) {
						ConfirmDialog dialog = new ConfirmDialog();
						dialog.setTitle("中签提醒");
						dialog.setContentText(dialogText);
						dialog.setConfirmButton("恩，我知道了", null);
						dialog.setCancelable(false);
						dialog.showIn(getActivity());
					} else if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount) == 1) {
						boolean isPrompt = (Boolean) bondResultRequest.getTag();
						if (isPrompt) {
							// 新股中签提醒
							ConfirmDialog dialog = new ConfirmDialog();
							dialog.setTitle("中签提醒");
							dialog.setContentText(dialogText);
							dialog.setConfirmButton("恩，我知道了", null);
							dialog.setCancelable(false);
							dialog.showIn(getActivity());
							TradeUtils.setWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount, "0");
						} else {
							showRemind(shortText);
						}
					}
				}
			}
		} else if (request == newStockResultRequest) {
			TradePacket resultPacket = TradePacket.parse(((TradeResponse2) response).getTradePack().getPayload());
			if (resultPacket.isSuccess()) {
				int count = resultPacket.getRowCount();
				if (count <= 0) {
					return;
				}
				SpannableStringBuilder dialogStrBuilder = new SpannableStringBuilder("恭喜！您本次新股申购已中签,中签情况如下：\n");
				String dialogText = "恭喜！您本次新股申购已中签,中签情况如下：\n";
				boolean flag = true;
				int lastIndex = 0;
				for (int i = 0; i < count; i++) {
					// 证劵代码
					String code = resultPacket.getString(i, "1036");
					code = Functions.toSafeString(code);
					// 证劵名称
					String stockName = resultPacket.getString(i, "1037");
					stockName = Functions.toSafeString(stockName);
					// 中签量
					String winCount = resultPacket.getString(i, "1060");
					winCount = "" + DataUtils.parseIntSafe(Functions.toSafeString(winCount));
					// 所需资金
					String capital = resultPacket.getString(i, "6134");
					capital = Functions.toSafeString(capital);
					if (Functions.parseFloatSafe(winCount) > 0.f) {
						String text = stockName + "\t" + code + "\n中签" + winCount + "股,所需资金" + capital + "元\n";
						dialogText += text;
						dialogStrBuilder.append(text);
						lastIndex = dialogText.indexOf("资金" + capital, lastIndex);
						flag = false;
						// 所需资金标红
						dialogStrBuilder.setSpan(new ForegroundColorSpan(Color.RED), lastIndex + 2, lastIndex + capital.length() + 2,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						lastIndex += 1;
					}
				}
				dialogStrBuilder.append("请于今日16点前确保您的可用资金。\n");
				if (!flag) {
					if (AppConfig.getFlag() == 8621) {
						dialogStrBuilder.append("温馨提示：请保持您的账号下有足额资金用于缴纳申购款，如果您连续12月内累计出现3次中签未足额缴款的情形，6个月内将不得参与新购申购。\n" + "\t\t\t\t资金不足？让小微融帮你缴款！");
						showWinningNotice(dialogStrBuilder);
					} else {
						showWinningDialog(dialogStrBuilder);
					}

					TradeUtils.setWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount, "0");
				}
			}
		} else if (request == dailyEarningRequest) {
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(pack, getActivity())) {
				TradePacket resultPacket = TradePacket.parse(pack.getPayload());
				if (!resultPacket.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(), resultPacket.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				String notice = resultPacket.getString(0, "1011");
				if (notice.equals("0")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FundOpenFormNew.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("fromGP", true);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (notice.equals("1")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), MyDailyEarning.class);
					startActivity(intent);
				}
			}
		} else if (request == otcRequest) {
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(pack, getActivity())) {
				TradePacket resultPacket = TradePacket.parse(pack.getPayload());
				if (!resultPacket.isSuccess()) {
					showToast(resultPacket.getMessage());
					return;
				}
				String type = otcRequest.getTag().toString();
				if ("6".equals(type)) {
					OtcGlobals.currentOtcCode = resultPacket.getString(0, "1863");
					if (OtcGlobals.currentOtcCode == null) {
						OtcGlobals.currentOtcCode = "0";
					}
					openOtc();
				} else if ("20".equals(type)) {
					String flag = resultPacket.getString(0, "1326");
					flag = Functions.toSafeString(flag);
					String[] mFlag = flag.split("\\|");
					if (mFlag.length == 0) {
						blockTradePermit = "0";
					}
					for (int i = 0; i < mFlag.length; i++) {
						if (!TextUtils.isEmpty(mFlag[i]) && "1".equals(mFlag[i].split(",")[2])) {
							blockTradePermit = "1";
							break;
						} else {
							blockTradePermit = "0";
						}
					}
					openBlockTrade();
				}
			}
		} else if (request == riskRequest) {
			TradePacket resultPacket = TradePacket.parse(((TradeResponse2) response).getTradePack().getPayload());
			if (!resultPacket.isSuccess()) {
				showMessage(resultPacket.getMessage());
				return;
			}
			String xwrStatus = resultPacket.getString(0, "1739");
			if (xwrStatus == null) {
				return;
			}
			XwrSignHelper.applyStatusFlags(getActivity(), xwrStatus.toCharArray());
		} else if (request == appropriatenessRequest) {
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(pack, getActivity())) {
				TradePacket resultPacket = TradePacket.parse(pack.getPayload());
				if (!resultPacket.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(), resultPacket.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				AppropriatenessMenu.appropriatenessKeyA = resultPacket.getString(0, "1393");
				AppropriatenessMenu.riskLevel = resultPacket.getString(0, "1336");
				AppropriatenessMenu.riskType = resultPacket.getString(0, "1322");
				AppropriatenessMenu.riskTestKeyB = resultPacket.getString(0, "1351");
				AppropriatenessMenu.riskExpiryDate = resultPacket.getString(0, "1337");
				TradeUtils.riskLevel = AppropriatenessMenu.riskLevel;
				if (request.getTag() != null && request.getTag() instanceof Boolean && !((boolean) (Boolean) request.getTag())) {
					return;
				}
				if (TextUtils.isEmpty(AppropriatenessMenu.riskLevel) || TextUtils.isEmpty(AppropriatenessMenu.riskType)) {
					showMessage("未查询到您的风险等级");
					return;
				}
				StringBuilder result = new StringBuilder("当前用户风险等级：" + AppropriatenessMenu.riskType + "," + AppropriatenessMenu.riskLevel + "。");
				if (AppropriatenessMenu.riskExpiryDate != null) {
					result.append("\n风险测评到期日为：" + AppropriatenessMenu.riskExpiryDate + ",");
				}
				if (AppropriatenessMenu.riskExpiryDate != null
						&& Functions.parseLongSafe(AppropriatenessMenu.riskExpiryDate) < Functions.parseLongSafe(TradeUtils.getCurrentDate())) {
					result.append("您的风险测评已过期，请再次参加测评。");
				} else if (AppropriatenessMenu.riskExpiryDate != null) {
					result.append("请于此日期前再次参加测评。");
				}
				showMessage(result.toString());
			}
		} else if (request == tradeLoginInfoRequest) {
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(pack, getActivity())) {
				TradePacket resultPacket = TradePacket.parse(pack.getPayload());
				if (resultPacket.isSuccess()) {
					int count = resultPacket.getRowCount();
					if (count <= 0) {
						loginInfoLoaded = true;
						return;
					} else {
						TradeLoginInfoScreen.items = new String[count][2];
						TradeDialogManager.items = new String[count];
					}

					for (int i = 0; i < count; i++) {
						String text = resultPacket.getStringOrDefault(i, "1292", "");
						TradeLoginInfoScreen.items[i][0] = text;
						text = resultPacket.getStringOrDefault(i, "1799", "");
						TradeLoginInfoScreen.items[i][1] = text;
						text = resultPacket.getStringOrDefault(i, "6249", "0");
						TradeDialogManager.items[i] = text;
					}

					loginInfoLoaded = true;
					continueLoginFlow();
				} else {
					loginInfoLoaded = true;
				}
			}
		}
		if (newRobotHelper != null) {
			newRobotHelper.onResponse(request, response);
		}
	}

	private boolean hiddenFlag = false;
	// 处理登录流程
	private void continueLoginFlow() {
		if (!(TradeLoginInfoScreen.hasItems() || !TextUtils.isEmpty(TradeLoginInfoScreen.tipText)) || loginFlow.isDialogPending()
				|| hiddenFlag) {
			if (!loginFlow.isDialogPending()) {
				refreshNewStockStatus();
			}
		} else if (TradeUtils.isLoggedIn() && TradeDialogManager.mStockIndex == -1) {
			TradeDialogManager.mFormulaIndex = TradeLoginInfoScreen.items.length;
			TradeDialogManager.mStockIndex = 0;
			loginFlow.dispatchStep(TradeDialogManager.mStockIndex, getActivity(), this);
		} else if (TradeDialogManager.mStockIndex < TradeDialogManager.mFormulaIndex) {
			String type = TradeLoginInfoScreen.items[TradeDialogManager.mStockIndex][1];
			String rowSplit = String.valueOf('\u0002');
			String[] text = TradeLoginInfoScreen.items[TradeDialogManager.mStockIndex][0].split("\\" + rowSplit, -1);
			if (!type.equals("2") || !TradeLoginInfoScreen.isPrompted) {
				if (type.equals("8") && text.length > 2 && text[2].trim().equals("1")) {
					TradeUtils.logout();
					TradeManager.getInstance().logout();
					TradeUtils.exitTrade(getActivity());
					return;
				}
				if (TradeDialogManager.browserOpened) {
					TradeDialogManager.browserOpened = false;
				} else {
					TradeDialogManager.mStockIndex++;
				}
			}
			loginFlow.dispatchStep(TradeDialogManager.mStockIndex, getActivity(), this);
		} else {
			refreshNewStockStatus();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (normalDetailPopup != null) {
			if (normalDetailPopup.isShowing()) {
				normalDetailPopup.dismiss();
				normalDetailPopup = null;
				showNormalDetail(lastCapitalResponse, true);
			} else {
				normalDetailPopup = null;
			}
		}
	}

	/**
	 * 查询可申购新债
	 */
	private void requestNewStockQuery() {
		newStockQueryRequest = new ParamRequest();
		newStockQueryRequest.setUrl(AppConfig.getKzzsgJson());
		newStockQueryRequest.setListener(this);
		sendRequest(newStockQueryRequest);
	}

	/**
	 * 刷新新股状态
	 */
	private void refreshNewStockStatus() {
		if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0 && AppConfig.getFlag() == 8677) {
			requestNewStockList();
			requestNewStockQuery();
			checkThreeTrade();
		}
	}

	public void checkThreeTrade() {
		// 三板打新判断
		if (AppConfig.isSupportThreeMarketNewStock() && AppConfig.isSupportBjStockExchange()) {
			NewStockRequester requester = new NewStockRequester();
			requester.setListener(new NewStockRequester.StockListListener() {
				@Override
				public void onStockListLoaded(List<ThreeTradeNewStock> stockList) {
					if (stockList == null || stockList.size() <= 0) {
						hasThreeTradeNewStock = false;
						return;
					}

					hasThreeTradeNewStock = true;
					notifyAdapters();
					refreshFunctionList();

					int showTip = DzhDatabase.getInstance().getIntValueOrDefault("newstock_type_threeban_newtip", 1);

					if (getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST) && TradeLogin.creditTradeType == 1
							&& TradeUtils.getNewStockRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount, "1") == 1
							&& showTip == 1) {
						showThreeTradeDialog(stockList);
						TradeUtils.setNewStockRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount, "0", "1");
					}
				}

				@Override
				public void onEmpty() {
					hasThreeTradeNewStock = false;
				}

				@Override
				public void onSend() {
					getLoadingDialog().show();
				}

				@Override
				public void onResponse() {
					getLoadingDialog().dismiss();
				}
			});
			requester.requestNewStockList(4097);
		}
	}

	/**
	 * 切换显示风格
	 */
	@Override
	public void changeDzhTypeFace(ScreenSize size) {
		super.changeDzhTypeFace(size);
		if (AppConfig.getFlag() == 8606) {
			return;
		}
		// 更新adapter
		if (menuAdapter != null) {
			menuAdapter.setScreen(size);
			menuAdapter.notifyDataSetChanged();
		}
		if (sectionAdapters != null) {
			for (int i = 0; i < sectionAdapters.length; i++) {
				sectionAdapters[i].notifyDataSetChanged();
			}
		}

	}

	public void resetDetailPopups() {
		if (mDzhTypeFace == ScreenSize.NORMAL) {
			capitalView.clearValues();
		} else {
			capitalViewLarge.clearValues();
		}
		normalDetailPopup = null;
		OtcGlobals.currentOtcCode = null;
		remindLayout.setVisibility(View.GONE);
		xgsgPayText.setText("");
		blockTradePermit = null;
	}

	@Override
	public void hasLoginOut() {
		if (AppConfig.isSupportMultiAccount() && getParentFragment() != null) {
			((DelegateMainFragment) getParentFragment()).updateHeader();
		}

		updateAccountLayout();
		if (mDzhTypeFace == ScreenSize.NORMAL) {
			if (capitalView != null) {
				capitalView.setVisibility(View.GONE);
			}
		} else {
			if (capitalViewLarge != null) {
				capitalViewLarge.setVisibility(View.GONE);
			}
		}
		if (loginLayout != null) {
			loginLayout.setVisibility(View.VISIBLE);
		}
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}

	}

	/**
	 * 处理网络请求超时
	 */
	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		if (request == capitalRequest) {
			boolean showProgress = (Boolean) request.getTag();
			if (showProgress) {
				// 请求的资金信息超时
				if (mDzhTypeFace == ScreenSize.NORMAL) {
					if (normalDetailPopup == null) {
						showNormalDetail(lastCapitalResponse, true);
					} else {
						normalDetailPopup.showAt(rootView);
					}
				} else {
					if (largeDetailPopup == null) {
						showLargeDetail(lastCapitalResponse, true);
					} else {
						largeDetailPopup.showAt(rootView);
					}
				}
			}

		} else if (request == tradeLoginInfoRequest) {
			loginInfoLoaded = true;
		}
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		super.netException(request, e);
		// 资金信息请求出现异常
		if (request == capitalRequest) {
			boolean showProgress = (Boolean) request.getTag();
			if (showProgress) {
				if (mDzhTypeFace == ScreenSize.NORMAL) {
					if (normalDetailPopup == null) {
						showNormalDetail(lastCapitalResponse, true);
					} else {
						normalDetailPopup.showAt(rootView);
					}
				} else {
					if (largeDetailPopup == null) {
						showLargeDetail(lastCapitalResponse, true);
					} else {
						largeDetailPopup.showAt(rootView);
					}
				}
			}
		} else if (request == tradeLoginInfoRequest) {
			loginInfoLoaded = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			TradeDialogManager.resetSelection();
		} else if (resultCode == 17) {
			refreshCommonMenu();
		} else if (resultCode == 18) {
			refreshFunctionList();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_menu_main_gp_test, container, false);
		bindViews();
		initMenus();
		setListeners();
		resetDetailPopups();
		if (specialAccount) {
			loadDetailTitles();
		}
		updateAccountLayout();
		if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
			loadTradeMenu(false);
		}
		viewCreated = true;
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		hiddenFlag = hidden;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (normalDetailPopup != null && normalDetailPopup.isShowing()) {
			normalDetailPopup.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.isSupportMultiAccount() && getParentFragment() != null) {
			((DelegateMainFragment) getParentFragment()).updateHeader();
		}
		if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
			if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
				if (AppConfig.isSupportMultiAccount() && getParentFragment() != null) {
					((DelegateMainFragment) getParentFragment()).dismissReloginDialog();
					((DelegateMainFragment) getParentFragment()).clearHeaderSelection();
				}
				loginLayout.setVisibility(View.GONE);
				if (mDzhTypeFace == ScreenSize.NORMAL) {
					capitalView.setVisibility(View.VISIBLE);
					capitalViewLarge.setVisibility(View.GONE);
				} else {
					capitalView.setVisibility(View.GONE);
					capitalViewLarge.setVisibility(View.VISIBLE);
				}
			}
			if (!isHidden() && !hiddenFlag && !viewCreated) {
				if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
					loginInfoLoaded = false;
					updateAccountLayout();
					loginLayout.setVisibility(View.GONE);
					loadTradeMenu(false);
				}
			}
			if (TradeLogin.clearAccountFlag && !isHidden() && !hiddenFlag) {
				if (TradeUtils.tradeType == 0) {
					TradeLogin.clearAccountFlag = false;
					tradeDialog = TradeUtils.showAccountTipDialog();
				}
			}
			viewCreated = false;
			// 若登录状态则继续登录流程
			if (TradeUtils.tradeType == 0) {
				if (AppConfig.isSupportLoginMsgSeparate()) {
					if (loginInfoLoaded) {
						// 登录信息已经请求完毕
						continueLoginFlow();
					} else {
						requestTradeLoginInfo();
					}
				} else {
					continueLoginFlow();
				}
			}
			if (!TradeUtils.gotoHandled) {
				readIntentExtras();
			}
			handleGotoFlag();
			showPasswordNotice();
		}
	}

	@Override
	public void show() {
		super.show();
		updateLoginLayout();
		updateAccountLayout();

		if (AppConfig.isSupportMultiAccount() && getParentFragment() != null) {
			((DelegateMainFragment) getParentFragment()).updateHeader();
		}

		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		if (rootView == null || TradeUtils.tradeType != 0) {
			return;
		}
		if (!lastMarkType.equals(TradeConstants.currentAccount)) {
			lastMarkType = TradeConstants.currentAccount;
			resetDetailPopups();
		}
		if (AppConfig.getFlag() == 8635 && TextUtils.isEmpty(TradeUtils.riskLevel)) {
			requestAppropriateness(false);
		}
		loadTradeMenu(false);
	}

	@Override
	public void onTimeout() {
		if (loginFlow != null) {
			loginFlow.dismissDialog();
		}
		if (promptDialog != null) {
			promptDialog.dismiss();
		}
		if (tradeDialog != null) {
			tradeDialog.dismiss();
		}
	}

	public void loadTradeMenu(boolean showProgress) {
		presenter.setLoading(showProgress);
	}

	/**
	 * 请求风险测评信息
	 */
	public void requestAppropriateness(boolean isPrompt) {
		String id = "12282";
		TradePacket requestPacket = TradeUtils.createPacket(id);
		requestPacket.setString("1671", "1");
		CryptoPacket[] requests = { new CryptoPacket(requestPacket.build()) };
		appropriatenessRequest = new TradeRequest(requests);
		registRequestListener(appropriatenessRequest);
		appropriatenessRequest.setTag(Boolean.valueOf(isPrompt));
		sendRequest(appropriatenessRequest, true);
	}

	/**
	 * 请求登录信息
	 */
	private void requestTradeLoginInfo() {
		TradePacket requestPacket = TradeUtils.createPacket("22036");
		requestPacket.setInt("1026", 0);
		CryptoPacket[] requests = { new CryptoPacket(requestPacket.build()) };
		tradeLoginInfoRequest = new TradeRequest(requests);
		tradeLoginInfoRequest.setListener(this);
		sendRequest(tradeLoginInfoRequest);
	}

	// 账户信息显示及处理
	private void updateAccountLayout() {
		if (accountLayout == null) {
			return;
		}
		if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
			accountLayout.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);
			if (AppConfig.getFlag() == 8679) {
				exitButton.setText(getResources().getString(R.string.exitLogin));
			}
			accountLayout.post(new Runnable() {
				@Override
				public void run() {
					accountLayout.setTranslationY(-accountLayout.getHeight());
				}
			});
			if (AppConfig.isSupportMultiAccount()) {
				accountLayout.setData(TradeUtils.tradeType);
			} else {
				accountLayout.reload();
			}
			if (mDzhTypeFace == ScreenSize.NORMAL) {
				capitalView.setTipVisible(false);
			}
		} else {
			exitButton.setVisibility(View.GONE);
			accountLayout.setTranslationY(-accountLayout.getHeight());
			accountLayout.setVisibility(View.GONE);
		}
	}

	private void updateLoginLayout() {
		if (loginLayout == null) {
			return;
		}
		if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
			loginLayout.setVisibility(View.GONE);

			if (mDzhTypeFace == ScreenSize.NORMAL) {
				capitalView.setVisibility(View.VISIBLE);
				capitalViewLarge.setVisibility(View.GONE);
			} else {
				capitalView.setVisibility(View.GONE);
				capitalViewLarge.setVisibility(View.VISIBLE);
			}
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			capitalView.setVisibility(View.GONE);
			capitalViewLarge.setVisibility(View.GONE);
			capitalView.setTipVisible(false);
		}
	}

	/**
	 * 读取首页跳转标记
	 */
	private void readIntentExtras() {
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			gotoFlag = bundle.getString("gotoFlag");
			dynaMenu = bundle.getString("DynaMenu");
		}
	}

	/**
	 * 常用功能菜单，支持编辑时读取保存的菜单并保证带有编辑项
	 */
	private String[] getCommonMenuNames() {
		String[] menuNames = getResources().getStringArray(R.array.TradeMenuCommon);
		if (AppConfig.isSupportTrademainFunctionsEditable()) {
			menuNames = UserSession.tradeFunctionIds;
			if (menuNames == null) {
				menuNames = getResources().getStringArray(R.array.TradeMenuCommonNew);
				UserSession.tradeFunctionIds = menuNames;
				UserSession.getInstance().save(63);
			} else {
				boolean hasEditItem = false;
				for (int i = 0; i < menuNames.length; i++) {
					if (menuNames[i].equals(getResources().getString(R.string.trade_function_id_11))) {
						hasEditItem = true;
					}
				}
				if (!hasEditItem) {
					String[] saved = menuNames.clone();
					int length = saved.length + 1;
					menuNames = new String[length];
					menuNames[length - 1] = getResources().getString(R.string.trade_function_id_11);
					for (int i = 0; i < saved.length; i++) {
						menuNames[i] = saved[i];
					}
				}
			}
		}
		return menuNames;
	}

	/**
	 * 主功能列表，支持编辑时读取保存的列表并保证带有编辑项
	 */
	private String[] loadMainFunctions() {
		String[] functions = getResources().getStringArray(R.array.TradeMenuMainFunctions);
		if (AppConfig.isSupportTrademainFunctionsEditable()) {
			String[] saved = UserSession.mainFunctionIds;
			if (saved == null) {
				UserSession.mainFunctionIds = getResources().getStringArray(R.array.TradeMenuMainFunctions);
				UserSession.getInstance().save(64);
			} else {
				boolean hasEditItem = false;
				for (int i = 0; i < saved.length; i++) {
					if (saved[i].equals(getResources().getString(R.string.trade_function_id_12))) {
						hasEditItem = true;
					}
				}
				if (!hasEditItem) {
					String[] copy = saved.clone();
					int length = copy.length + 1;
					functions = new String[length];
					functions[length - 1] = getResources().getString(R.string.trade_function_id_12);
					for (int i = 0; i < copy.length; i++) {
						functions[i] = copy[i];
					}
				} else {
					functions = saved;
				}
			}
		}
		return functions;
	}

	private void buildFunctionList() {
		mainFunctionIds = loadMainFunctions();
		ArrayList<TradeFunctionCategory> categoryList = new ArrayList<TradeFunctionCategory>();
		for (int i = 0; i < mainFunctionIds.length; i++) {
			TradeFunctionCategory category = new TradeFunctionCategory(mainFunctionIds[i]);
			if (mainFunctionIds[i].equals(getResources().getString(R.string.trade_function_id_80008)) && hasNewBond && hasNewStock) {
				category.setPonitTip(getResources().getString(R.string.newstock_newbond_today));
			} else if (mainFunctionIds[i].equals(getResources().getString(R.string.trade_function_id_80008)) && hasNewStock) {
				category.setPonitTip(getResources().getString(R.string.newstock_today));
			} else if (mainFunctionIds[i].equals(getResources().getString(R.string.trade_function_id_80008)) && hasNewBond) {
				category.setPonitTip(getResources().getString(R.string.newbond_today));
			} else if (mainFunctionIds[i].equals(getResources().getString(R.string.trade_function_id_80016)) && hasThreeTradeNewStock
					&& AppConfig.isSupportBjStockExchange()) {
				category.setPonitTip(getResources().getString(R.string.newstock_today));
			} else if (mainFunctionIds[i].equals(getResources().getString(R.string.trade_function_id_80700)) && hasThreeTradeNewStock
					&& !AppConfig.isSupportBjStockExchange()) {
				category.setPonitTip(getResources().getString(R.string.newstock_today));
			}

			categoryList.add(category);
		}
		if (functionListView == null || functionListAdapter == null) {
			functionListView = new NoScrollListView(getActivity());
			rootView.findViewById(R.id.line1).setVisibility(View.GONE);
			functionListAdapter = new CategoryAdapter(getActivity(), categoryList);
			functionListAdapter.disableLargeMode();
			functionListAdapter.setCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {

				@Override
				public void onCategoryClick(int position, String functionId) {
					if (!(TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0)) {
						TradeUtils.startLogin(getActivity(), 0);
						return;
					}
					openMenuItem(functionId);

				}
			});
			functionListView.setAdapter(functionListAdapter);
			functionListView.setBackgroundColor(Color.WHITE);
			functionListView.setDivider(null);
			functionListParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			listContainer.addView(functionListView, functionListParams);
		} else {
			functionListAdapter.setCategories(categoryList);
			functionListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打开主功能列表中的功能，编辑项打开功能编辑页面
	 */
	private void openMenuItem(String functionId) {
		if (functionId.equals(getResources().getString(R.string.trade_function_id_12))) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), TradeMainListFunctionEditScreen.class);
			startActivityForResult(intent, 18);
		} else {
			TradeUtils.openFunctionById((BaseActivity) getActivity(), functionId);
		}
	}

	/**
	 * 加载展示资金详情名称
	 */
	private void loadDetailTitles() {
		String id = "11105";
		String[][] result = StockRequestFields.lookupCodeLists(id);
		detailNames = result[0];
		detailFieldIds = result[1];
		if (detailNames == null || detailFieldIds == null) {
			detailNames = new String[] { "" };
			detailFieldIds = new String[] { "" };
		}
	}

	/**
	 * 初始化菜单
	 */
	private void initMenus() {
		mDzhTypeFace = com.android.dazhihui.AppConfig.getInstance().getTypeFace();
		presenter = new MyPresenterImpl();
		presenter.setView(this);
		if (AppConfig.getFlag() == 8660) {
			specialAccount = true;
		}
		loginFlow = new TradeDialogManager(loginFlowCallback);
		BackgroundTimer.getInstance(getActivity()).setTimeoutListener(this);
		inflater = LayoutInflater.from(getActivity());
		String[] menuTextArray = getCommonMenuNames();
		if (AppConfig.isSupportTrademainFunctionsEditable()) {
			menuAdapter = new TradeMenuAdapter(getActivity(), menuTextArray);
			menuRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
		} else {
			menuAdapter = new TradeMenuAdapter(getActivity(), menuTextArray, 0);
			menuRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
		}
		if (AppConfig.getFlag() == 8606) {
			menuAdapter.setTextSize(16);
		}
		menuRecyclerView.setAdapter(menuAdapter);
		menuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				if (!(TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0)) {
					TradeUtils.startLogin(getActivity(), 0);
					return;
				}
				if (AppConfig.isSupportLoginMsgSeparate() && !loginInfoLoaded) {
					// 支持登录信息拆分但登录信息未返回时不允许点击
					return;
				}
				if (AppConfig.isSupportTrademainFunctionsEditable()
						&& menuAdapter.getAltItems()[pos].equals(getResources().getString(R.string.trade_function_id_11))) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), TradeMainIconFunctionEditScreen.class);
					startActivityForResult(intent, 17);
				} else {
					if (AppConfig.isSupportTrademainFunctionsEditable()) {
						TradeUtils.openFunctionById((BaseActivity) getActivity(), menuAdapter.getAltItems()[pos]);
					} else {
						TradeUtils.openFunctionByName((BaseActivity) getActivity(), menuAdapter.getItems()[pos]);
					}
				}
			}
		});
		if (AppConfig.isSupportTrademainFunctionsEditable()) {
			buildFunctionList();
		} else {
			String[] tradeMenuMainIds = getResources().getStringArray(R.array.TradeMenuMainIds);
			sectionListViews = new NoScrollListView[tradeMenuMainIds.length];
			sectionItems = new String[tradeMenuMainIds.length][];
			sectionAdapters = new MenuAdapter[tradeMenuMainIds.length];
			sectionParams = new LayoutParams[tradeMenuMainIds.length];
			for (int i = 0; i < tradeMenuMainIds.length; i++) {
				sectionItems[i] = getResources()
						.getStringArray(getResources().getIdentifier(tradeMenuMainIds[i], "array", getActivity().getPackageName()));
				sectionAdapters[i] = new MenuAdapter();
				sectionAdapters[i].setItems(sectionItems[i]);
				sectionListViews[i] = new NoScrollListView(getActivity());
				sectionListViews[i].setAdapter(sectionAdapters[i]);
				sectionListViews[i].setBackgroundColor(Color.WHITE);
				sectionListViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
				sectionListViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
				sectionListViews[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
				sectionParams[i] = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				if (i != 0) {
					sectionParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
				}
				listContainer.addView(sectionListViews[i], sectionParams[i]);
			}
		}
		menuHandler = new MenuHandler(this);
	}

	private void bindViews() {
		accountLayout = (AccountLayout) rootView.findViewById(R.id.layAccountView);
		capitalView = (CapitalView) rootView.findViewById(R.id.capitalView);
		capitalViewLarge = (CapitalViewLarge) rootView.findViewById(R.id.capitalViewLarge);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.layLogin);

		menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.trade_menu_recyclerview);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

		listContainer = (LinearLayout) rootView.findViewById(R.id.ll_listview);

		LinearLayout tip = (LinearLayout) rootView.findViewById(R.id.tip);
		xgsgMsgText = (TextView) rootView.findViewById(R.id.xgsgMsg);
		xgsgPayText = (TextView) rootView.findViewById(R.id.xgsgPay);
		remindLayout = (LinearLayout) rootView.findViewById(R.id.remind);
		closeButton = (ImageView) rootView.findViewById(R.id.close);
		exitButton = (Button) rootView.findViewById(R.id.btnExit);
		scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll);

		updateLoginLayout();
		rootView.findViewById(R.id.btnLogin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TradeUtils.startLogin(getActivity(), 0);
			}
		});

		capitalView.setMode(0);
		capitalViewLarge.setMode(0);
		accountLayout.setMode(0);
		accountLayout.setDelegateMainFragment((DelegateMainFragment) getParentFragment());
	}

	private void setListeners() {
		// 添加监听事件
		capitalView.setCapitalViewClickListener(new CapitalView.CapitalClickListener() {
			@Override
			public void onItemClick(int viewId) {
				if (AppConfig.isSupportLoginMsgSeparate() && !loginInfoLoaded) {
					// 支持登录信息拆分但登录信息未返回时不允许点击
					return;
				}
				if (viewId == R.id.imgYzzz) {
					((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
				} else if (viewId == R.id.tvDetail) {
					loadTradeMenu(true);
				}
			}
		});

		capitalViewLarge.setCapitalViewClickListener(new CapitalViewClickListener() {
			@Override
			public void onCapitalClick(int viewId) {
				if (AppConfig.isSupportLoginMsgSeparate() && !loginInfoLoaded) {
					// 支持登录信息拆分但登录信息未返回时不允许点击
					return;
				}
				if (viewId == R.id.imgYzzz) {
					((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
				} else if (viewId == R.id.tv_Zjxq) {
					loadTradeMenu(true);
				}
			}
		});
		MenuButtonClickListener buttonListener = new MenuButtonClickListener();
		closeButton.setOnClickListener(buttonListener);
		MenuItemClickListener listener = new MenuItemClickListener();
		if (!AppConfig.isSupportTrademainFunctionsEditable()) {
			for (int i = 0; i < sectionListViews.length; i++) {
				sectionListViews[i].setOnItemClickListener(listener);
			}
		} else {
			functionListView.setOnItemClickListener(listener);
		}
		xgsgMsgText.setOnClickListener(buttonListener);
		xgsgPayText.setOnClickListener(buttonListener);

		// 退出按钮
		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppConfig.isSupportLoginMsgSeparate() && !loginInfoLoaded) {
					// 支持登录信息拆分但登录信息未返回时不允许点击
					return;
				}
				showLogoutConfirm();
			}
		});

		accountLayout.setOnAccountChangeListener(new AccountLayout.OnAccountChangeListener() {
			@Override
			public void onCheckChanged(boolean ischecked) {
				if (AppConfig.isSupportLoginMsgSeparate() && !loginInfoLoaded) {
					// 支持登录信息拆分但登录信息未返回时不允许点击
					return;
				}
				capitalView.setTipVisible(!ischecked);
			}
		});
	}

	public void showLogoutConfirm() {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("提示");
		if (AppConfig.getFlag() == 8686) {
			dialog.setContentText("您确定要退出账户吗？");
		} else {
			dialog.setContentText("你确定退出？");
		}
		dialog.setConfirmButton(getString(R.string.confirm), new ConfirmListener() {
			@Override
			public void onListener() {
				loginInfoLoaded = false;
				resetDetailPopups();
				TradeUtils.logout();
				TradeManager.getInstance().logout();
				hasLoginOut();
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showIn(getActivity());
	}

	public void openOtc() {
		String otcState = OtcGlobals.currentOtcCode;
		if (otcState == null) {
			requestOtc("6");
		} else if (otcState.equals("1")) {
			((BaseActivity) getActivity()).startActivity(OtcMenuV2.class);
		} else {
			promptTrade("提示", "您尚未进行OTC开户，是否立即开通OTC业务？", "开户", getString(R.string.cancel), new ConfirmListener() {
						@Override
						public void onListener() {
							Bundle b = new Bundle();
							b.putInt("id_Mark", 12376);
							b.putString("name_Mark", "OTC首次开户");
							b.putString("id_type", "1");
							startScreen(CashBaoQuirys.class, b);
						}
					}, null, null);
		}
	}

	class MenuButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!(TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0)) {
				TradeUtils.startLogin(getActivity(), 0);
				return;
			}
			if (AppConfig.isSupportLoginMsgSeparate() && !loginInfoLoaded) {
				// 支持登录信息拆分但登录信息未返回时不允许点击
				return;
			}
			Bundle bundle = new Bundle();
			int id = v.getId();
			Resources res = getResources();
			if (id == R.id.btn_yzzz2 || id == R.id.btn_yzzz) {
				((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
			} else if (id == R.id.btn_tty) {
				requestTradeMenuInfo(true);
			} else if (id == R.id.img_refresh) {
				loadTradeMenu(false);
			} else if (id == R.id.ll_more) {
				bundle.putInt("type", 0);
				((BaseActivity) getActivity()).startActivity(TradeChecklistMenu.class, bundle);
			} else if (id == R.id.xgsgMsg) {
				TradeUtils.openFunctionByName(getActivity(), res.getString(R.string.NewStockMenu_XGSG));
			} else if (id == R.id.xgsgPay) {
				bundle.putInt("id_Mark", 12024);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", res.getString(R.string.NewStockMenu_ZQCX));
				startScreen(NewStockFragmentActivity.class, bundle);
			} else if (id == R.id.close) {
				remindLayout.setVisibility(View.GONE);
				TradeUtils.setWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentAccount, "0");
			}
		}
	}

	private void requestTradeMenuInfo(boolean showProgress) {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		String id = "12298";
		TradePacket requestPacket = TradeUtils.createPacket(id);
		requestPacket.setString("1552", "");
		CryptoPacket[] requests = { new CryptoPacket(requestPacket.build()) };
		dailyEarningRequest = new TradeRequest(requests);
		registRequestListener(dailyEarningRequest);
		sendRequest(dailyEarningRequest, showProgress);
	}

	class MenuItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			if (!(TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0)) {
				TradeUtils.startLogin(getActivity(), 0);
				return;
			}
			TextView nameText = (mDzhTypeFace == ScreenSize.NORMAL || AppConfig.getFlag() == 8606) ? (TextView) view.findViewById(R.id.tv)
					: (TextView) view.findViewById(R.id.tv_large);
			String name = nameText.getText().toString();
			handleMenuClick(name);
			return;
		}
	}

	class MenuItemViewHolder {
		TextView nameText;
		TextView tagText;
		TextView largeText;
		TextView explainText;
	}

	class MenuAdapter extends BaseAdapter {
		public String[] items; // 菜单名

		public void setItems(String[] items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int i) {
			return items[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			MenuItemViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.margin_main_listitem_layout_test, null);
				holder = new MenuItemViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv);
				holder.tagText = (TextView) convertView.findViewById(R.id.tv1);
				holder.explainText = (TextView) convertView.findViewById(R.id.tvExplain);
				holder.largeText = (TextView) convertView.findViewById(R.id.tv_large);
				convertView.setTag(holder);
			} else {
				holder = (MenuItemViewHolder) convertView.getTag();
			}
			if (mDzhTypeFace == ScreenSize.LARGE && AppConfig.getFlag() != 8606) {
				holder.nameText.setVisibility(View.GONE);
				holder.explainText.setVisibility(View.GONE);
				holder.largeText.setVisibility(View.VISIBLE);
				holder.largeText.setText(items[i]);
			} else {
				holder.nameText.setVisibility(View.VISIBLE);
				holder.explainText.setVisibility(View.VISIBLE);
				holder.largeText.setVisibility(View.GONE);
				holder.nameText.setText(items[i]);
				String extra = TradeUtils.getIntroduction(getActivity(), items[i]);
				if (TextUtils.isEmpty(extra)) {
					holder.explainText.setVisibility(View.GONE);
				} else {
					holder.explainText.setVisibility(View.VISIBLE);
					holder.explainText.setText(extra);
				}
			}
			Resources res = getResources();
			if (items[i].equals(res.getString(R.string.NewStockMenu_XGSG))) { // 新股申购
				if (hasNewStock && hasNewBond && AppConfig.isSupportTradeNewConvertibleBond()) {
					holder.tagText.setVisibility(View.VISIBLE);
					holder.tagText.setText(res.getString(R.string.newstock_newbond_today));
				} else if (hasNewStock) {
					holder.tagText.setVisibility(View.VISIBLE);
					holder.tagText.setText(res.getString(R.string.newstock_today));
				} else if (hasNewBond && AppConfig.isSupportTradeNewConvertibleBond()) {
					holder.tagText.setVisibility(View.VISIBLE);
					holder.tagText.setText(res.getString(R.string.newbond_today));
				} else {
					holder.tagText.setVisibility(View.GONE);
				}
			} else if ((items[i].equals(res.getString(R.string.ConvertibleBondMenu_KZZSG)) // 可转债申购
					|| items[i].equals(res.getString(R.string.TradeMenu_ConvertibleBond))) && hasNewBond) {
				holder.tagText.setVisibility(View.VISIBLE);
				holder.tagText.setText(res.getString(R.string.newbond_today));
			} else if (items[i].equals(res.getString(R.string.TradeMenu_ThreeTrade)) && !AppConfig.isSupportBjStockExchange()
					&& AppConfig.isSupportThreeMarketNewStock() && hasThreeTradeNewStock) {
				holder.tagText.setVisibility(View.VISIBLE);
				holder.tagText.setText(res.getString(R.string.newstock_today));
			} else if ((items[i].equals(res.getString(R.string.TradeMenu_BJS_NewStock))) && hasThreeTradeNewStock) {
				holder.tagText.setVisibility(View.VISIBLE);
				holder.tagText.setText(res.getString(R.string.newstock_today));
			} else {
				holder.tagText.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	public void requestOtc(String type) {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		String id = "12376";
		TradePacket requestPacket = TradeUtils.createPacket(id);
		requestPacket.setString("1026", type);
		CryptoPacket[] requests = { new CryptoPacket(requestPacket.build()) };
		otcRequest = new TradeRequest(requests);
		otcRequest.setTag(type);
		registRequestListener(otcRequest);
		sendRequest(otcRequest, true);
	}

	private void showWinningDialog(SpannableStringBuilder text) {
		promptDialog = new ConfirmDialog();
		promptDialog.setTitle("中签提醒");
		promptDialog.setContentSpan(text);
		promptDialog.setConfirmButton("马上去转账", new ConfirmListener() {
			@Override
			public void onListener() {
				startScreen(TransferMenuNew.class);
			}
		});
		promptDialog.setCancelButton("嗯,我知道了", null);
		promptDialog.setCancelable(false);
		if (isAdded()) {
			promptDialog.setMessageColor(getResources().getColor(R.color.gray));
		}
		promptDialog.showIn(getActivity());
	}

	private void showWinningNotice(SpannableStringBuilder text) {
		promptDialog = new ConfirmDialog();
		promptDialog.setTitle("中签通知");
		promptDialog.setContentSpan(text);

		promptDialog.setConfirmButton("小微融", new ConfirmListener() {
			@Override
			public void onListener() {
				reloadPresenter();
			}
		});
		promptDialog.setCancelButton("取消", null);
		promptDialog.setCancelable(false);
		if (isAdded()) {
			promptDialog.setMessageColor(getResources().getColor(R.color.gray));
		}
		promptDialog.showIn(getActivity());
	}

	private void reloadPresenter() {
		presenter.refresh();
	}

	private void notifyAdapters() {
		if (!AppConfig.isSupportTrademainFunctionsEditable()) {
			for (int i = 0; i < sectionAdapters.length; i++) {
				sectionAdapters[i].notifyDataSetChanged();
			}
		}
	}

	private void refreshCommonMenu() {
		if (AppConfig.isSupportTrademainFunctionsEditable()) {
			menuAdapter.setAltItems(getCommonMenuNames());
			menuAdapter.setShowNewStockBond(hasNewStock || hasNewBond);
			menuAdapter.notifyDataSetChanged();
		}
	}

	private void refreshFunctionList() {
		if (AppConfig.isSupportTrademainFunctionsEditable()) {
			buildFunctionList();
			functionListAdapter.notifyDataSetChanged();
		}
	}

	public void showRemind(String text) {
		remindLayout.setVisibility(View.VISIBLE);
		xgsgPayText.setText(text);
	}

	private void showLargeDetail(TradePacket response, boolean showProgress) {
		if (response != null && response.getRowCount() != 0) {
			if (largeDetailPopup == null) {
				String[][] result = StockRequestFields.lookupCodeLists("11105");
				detailNames = result[0];
				detailFieldIds = result[1];
				detailCount = detailFieldIds.length;
				LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
				TableLayout tableLayout = (TableLayout) linearLayout.findViewById(R.id.auto_table);
				TableRow[] tableRows = new TableRow[detailCount];
				TextView[] keyViews = new TextView[detailCount];
				largeDetailValues = new TextView[detailCount];
				for (int i = 0; i < detailCount; i++) {
					if (AppConfig.getFlag() == 8678 && detailFieldIds[i].equals("1415")) {
						// 过滤默认账号
						continue;
					}
					tableRows[i] = new TableRow(getActivity());
					tableRows[i].setGravity(Gravity.CENTER);
					keyViews[i] = new TextView(getActivity());
					keyViews[i].setTextSize(16f);
					keyViews[i].setTextColor(getResources().getColor(R.color.black));
					keyViews[i].setGravity(Gravity.LEFT);
					keyViews[i].setPadding(10, 5, 10, 5);
					tableRows[i].addView(keyViews[i]);
					keyViews[i].setText(detailNames[i]);
					largeDetailValues[i] = new TextView(getActivity());
					largeDetailValues[i].setTextSize(16f);
					largeDetailValues[i].setTextColor(getResources().getColor(R.color.black));
					largeDetailValues[i].setGravity(Gravity.LEFT);
					largeDetailValues[i].setPadding(70, 5, 10, 5);
					tableRows[i].addView(largeDetailValues[i]);
					largeDetailValues[i].setText("--");
					tableLayout.addView(tableRows[i]);
				}
				largeDetailPopup = new SelfPopwindow(getActivity());
				largeDetailPopup.setContent(linearLayout);
				largeDetailPopup.setTitle("资金详情");
				largeDetailPopup.setTitleTextSize(16f);
			}
			for (int i = 0; i < detailCount; i++) {
				if (AppConfig.getFlag() == 8678 && detailFieldIds[i].equals("1415")) {
					// 过滤默认账号
					continue;
				}
				String value = response.getString(lastSelectedIndex, detailFieldIds[i]);
				value = Functions.toSafeString(value);
				if (detailFieldIds[i].equals("1028")) {
					value = TradeUtils.getCurrencyName(value);
				}
				if (detailFieldIds[i].equals("1064") || detailFieldIds[i].equals("2223") || detailFieldIds[i].equals("6099")) {
					setColorByValue(value, largeDetailValues[i]);
				}
				value = (value.equals("")) ? "--" : value;
				largeDetailValues[i].setText(value);
			}
			if (showProgress) {
				largeDetailPopup.showAt(rootView);
			}

		} else {
			if (showProgress) {
				showMessage("数据异常，请稍候再试...");
			}
		}
	}

	private void showNormalDetail(TradePacket response, boolean showProgress) {
		if (response != null && response.getRowCount() != 0) {
			if (normalDetailPopup == null) {
				String[][] result = StockRequestFields.lookupCodeLists("11105");
				detailNames = result[0];
				detailFieldIds = result[1];
				detailCount = detailFieldIds.length;
				LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
				TableLayout tableLayout = (TableLayout) linearLayout.findViewById(R.id.auto_table);
				TableRow[] tableRows = new TableRow[detailCount];
				TextView[] keyViews = new TextView[detailCount];
				normalDetailValues = new TextView[detailCount];

				for (int i = 0; i < detailCount; i++) {
					if (AppConfig.getFlag() == 8678 && detailFieldIds[i].equals("1415")) {
						// 过滤默认账号
						continue;
					}
					tableRows[i] = new TableRow(getActivity());
					tableRows[i].setGravity(Gravity.CENTER);
					keyViews[i] = new TextView(getActivity());
					keyViews[i].setTextColor(getResources().getColor(R.color.black));
					keyViews[i].setGravity(Gravity.LEFT);
					keyViews[i].setPadding(10, 5, 10, 5);
					tableRows[i].addView(keyViews[i]);
					keyViews[i].setText(detailNames[i]);
					normalDetailValues[i] = new TextView(getActivity());
					normalDetailValues[i].setTextColor(getResources().getColor(R.color.black));
					normalDetailValues[i].setGravity(Gravity.LEFT);
					normalDetailValues[i].setPadding(70, 5, 10, 5);
					tableRows[i].addView(normalDetailValues[i]);
					normalDetailValues[i].setText("--");
					tableLayout.addView(tableRows[i]);
				}
				normalDetailPopup = new SelfPopwindow(getActivity());
				normalDetailPopup.setContent(linearLayout);
				normalDetailPopup.setTitle("资金详情");
			}
			for (int i = 0; i < detailCount; i++) {
				if (AppConfig.getFlag() == 8678 && detailFieldIds[i].equals("1415")) {
					// 过滤默认账号
					continue;
				}
				String value = response.getString(lastSelectedIndex, detailFieldIds[i]);
				value = Functions.toSafeString(value);
				if (detailFieldIds[i].equals("1028")) {
					value = TradeUtils.getCurrencyName(value);
				}
				if (detailFieldIds[i].equals("1064") || detailFieldIds[i].equals("2223") || detailFieldIds[i].equals("6099")) {
					setColorByValue(value, normalDetailValues[i]);
				}
				value = (value.equals("")) ? "--" : value;
				normalDetailValues[i].setText(value);
			}
			if (showProgress) {
				normalDetailPopup.showAt(rootView);
			}
		} else {
			if (showProgress) {
				showMessage("数据异常，请稍候再试...");
			}
		}
	}

	@Override
	public void showBean11104(Bean11104_12132 bean, boolean showProgress) {
		if (bean != null && bean.getCapitalList() != null) {
			int count = bean.getCapitalList().size();
			int defaultPosition = 0;
			if (count > 0) {
				String str1415;
				// 查找默认资金账户
				for (int i = 0; i < count; i++) {
					str1415 = bean.getCapitalList().get(i).getStr1415();
					if (str1415 != null && str1415.equals("1")) {
						defaultPosition = i;
						break;
					}
				}

				if (mDzhTypeFace == ScreenSize.NORMAL) {
					capitalView.setData(bean.getDataHolder(), defaultPosition);
				} else {
					capitalViewLarge.setData(bean.getDataHolder(), defaultPosition);
				}
				lastCapitalResponse = bean.getDataHolder();
				lastSelectedIndex = defaultPosition;
			}
			// 显示资金详情
			if (mDzhTypeFace == ScreenSize.NORMAL) {
				showNormalDetail(lastCapitalResponse, showProgress);
			} else {
				showLargeDetail(lastCapitalResponse, showProgress);
			}
			if (!showProgress && AppConfig.getFlag() != 8677) {
				requestNewStockList();
				requestNewStockQuery();
				checkThreeTrade();
			}
		} else {
			if (showProgress) {
				if (normalDetailPopup == null) {
					if (mDzhTypeFace == ScreenSize.NORMAL) {
						showNormalDetail(lastCapitalResponse, true);
					} else {
						showLargeDetail(lastCapitalResponse, true);
					}
				} else {
					normalDetailPopup.showAt(rootView);
				}
			}
		}
	}

	private void showThreeTradeDialog(List<ThreeTradeNewStock> stockList) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView view = new TextView(getActivity());
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		view.setText(AppConfig.isSupportBjStockExchange() ? "今日北交所新股申购" : "今日新三板新股申购");
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setTextColor(getResources().getColor(R.color.black_color));
		view.setPadding((int) getResources().getDimension(R.dimen.dip15), (int) getResources().getDimension(R.dimen.dip10),
				(int) getResources().getDimension(R.dimen.dip15), (int) getResources().getDimension(R.dimen.dip10));
		layout.addView(view);

		for (int i = 0; i < stockList.size(); i++) {
			LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.newstock_sgtip_item, null);
			TextView nameView = (TextView) itemLayout.findViewById(R.id.tv_name);
			nameView.setText(stockList.get(i).getStockName());
			TextView codeView = (TextView) itemLayout.findViewById(R.id.tv_code);
			codeView.setText(stockList.get(i).getStockCode());
			layout.addView(itemLayout);
		}

		CheckBox checkBox = new CheckBox(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(com.blankj.utilcode.util.ConvertUtils.dp2px(15), com.blankj.utilcode.util.ConvertUtils.dp2px(12),
				com.blankj.utilcode.util.ConvertUtils.dp2px(12), com.blankj.utilcode.util.ConvertUtils.dp2px(15));
		checkBox.setLayoutParams(params);
		checkBox.setButtonDrawable(R.drawable.checkbox_selector_circle);
		checkBox.setPadding(com.blankj.utilcode.util.ConvertUtils.dp2px(10), 0, 0, 0);
		checkBox.setTextColor(Color.parseColor("#898989"));
		checkBox.setTextSize(12);
		checkBox.setText(AppConfig.isSupportBjStockExchange() ? "不再接受北交所打新提醒" : "不再接受新三板打新提醒");
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DzhDatabase.getInstance().saveIntValue("newstock_type_threeban_newtip", isChecked ? 0 : 1);
			}
		});
		layout.addView(checkBox);

		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(AppConfig.isSupportBjStockExchange() ? "北交所打新提醒" : "新三板打新提醒");
		dialog.setCustomView(layout);
		dialog.setConfirmButton("前往打新", new ConfirmListener() {
			@Override
			public void onListener() {
				startScreen(ThreeTradeSharePurchase.class);
			}
		});
		dialog.setCancelButton("取消", null);
		dialog.setCancelable(false);
		dialog.showIn(getActivity());
	}

	@Override
	public void showBean12764(Bean12764 bean) {
		if (!TextUtils.isEmpty(bean.getStr1739())) {
			XwrSignHelper.applyStatusFlags(getActivity(), bean.getStr1739().toCharArray());
		}
	}

	private void setColorByValue(String value, TextView tv) {
		if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 0) {
			tv.setTextColor(Color.RED);
		} else if (!TextUtils.isEmpty(value) && Double.parseDouble(value) < 0) {
			tv.setTextColor(getResources().getColor(R.color.bule_color));
		} else {
			tv.setTextColor(Color.BLACK);
		}
	}

	private boolean viewCreated;
	private SelfPopwindow normalDetailPopup;
	private SelfPopwindow largeDetailPopup;
	private String lastMarkType = "";

	private TradeDialogManager.TradeFlowCallback loginFlowCallback = new TradeDialogManager.TradeFlowCallback() {
		@Override
		public void onDone() {
			refreshNewStockStatus();
		}

		@Override
		public void onCancelled() {
			if (TradeUtils.isLoggedIn() && !hiddenFlag) {
				nextLoginStep();
			}
		}

		@Override
		public void onMessage(String msg) {
			promptTrade("提示", msg, "确定", null, new ConfirmListener() {
				@Override
				public void onListener() {
					nextLoginStep();
				}
			}, null, new ConfirmListener() {
				@Override
				public void onListener() {
					if (TradeUtils.isLoggedIn() && !hiddenFlag) {
						nextLoginStep();
					}
				}
			});
		}
	};

	private static Comparator<String[]> pkSortDescComparator = new Comparator<String[]>() {
		@Override
		public int compare(String[] lhs, String[] rhs) {
			if (lhs == null || lhs.length < 2) {
				return -1;
			}
			if (rhs == null || rhs.length < 2) {
				return 1;
			}
			double p0 = Double.valueOf(rhs[1]);
			double p1 = Double.valueOf(lhs[1]);
			return (int) (p0 - p1);
		}
	};

	private void showPasswordNotice() {
		if (AppConfig.getFlag() == 8617) {
			if (AuthenticationPass.currentStatus != AuthenticationPass.statusIdle) {
				String prompt = " 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ";
				showAuthDialog(prompt);
			}
		}
	}

	private TradeRequest capitalRequest = null;
	private TradeRequest newStockListRequest = null;
	private TradeRequest newStockResultRequest = null;
	private TradeRequest bondResultRequest = null;
	private TradeRequest otcRequest = null;
	private TradeRequest riskRequest = null;
	private TradeRequest appropriatenessRequest = null;

	private void showAuthDialog(String text) {
		promptDialog = new ConfirmDialog();
		promptDialog.setContentText(text);
		promptDialog.setTitle("信息提醒");
		promptDialog.setCancelable(false);
		promptDialog.setConfirmButton("确定", new ConfirmListener() {
			@Override
			public void onListener() {
				Bundle bundle = new Bundle();
				bundle.putBoolean("UPDATE_FORCE", true);
				startScreen(AuthenticationPass.class, bundle);
			}
		});
		promptDialog.showIn(getActivity());
	}

	//===================流程处理相关代码====================//
	private void nextLoginStep() {
		TradeDialogManager.mStockIndex++;
		loginFlow.dispatchStep(TradeDialogManager.mStockIndex, getActivity(), this);
		handleGotoFlag();
	}

	/**
	 * 处理首页跳转标记。标记为空或已处理时不做处理
	 */
	private void handleGotoFlag() {
		if (!TextUtils.isEmpty(gotoFlag) && !TradeUtils.gotoHandled
				&& (TradeDialogManager.mStockIndex > TradeDialogManager.mFormulaIndex || !loginFlow.isDialogPending())) {
			TradeUtils.openByGotoFlag(getActivity(), gotoFlag, dynaMenu);
			gotoFlag = null;
			dynaMenu = "";
			TradeUtils.gotoHandled = true;
		}
	}

	@Override
	public void changeLookFace(LookFace mLookface) {

	}

	@Override
	public void onSelect(CancelQuery.CancelInfo cancelInfo) {
		if (cancelInfo.cancellable) {// 可继续后续操作
			((BaseActivity) getActivity()).startActivity(NewRobotTabActivity.class);
		} else {
			// 需要展示协议
			Bundle bundle = new Bundle();
			bundle.putString("content", cancelInfo.entrustNo);
			((BaseActivity) getActivity()).startActivity(NewRobotRiskAgreementActivity.class, bundle);
		}
	}

	/**
	 * 处理菜单点击事件
	 */
	private void handleMenuClick(String name) {
		Resources res = getResources();
		if (name.equals(res.getString(R.string.Strategy_Trade))) {
			// 查询智能交易签约协议
			requestAgreementTrace();

		} else if (name.equals(res.getString(R.string.TradeMenu_NewRobot))) {
			if (newRobotHelper == null) {
				newRobotHelper = new CancelQuery(this, this);
			}
			newRobotHelper.onRefresh();
		} else if (name.equals(res.getString(R.string.TradeMenu_ThreeTrade))) {
			// 新三板打新
			Bundle bundle = new Bundle();
			bundle.putBoolean("has_new_stock", hasThreeTradeNewStock);
			((BaseActivity) getActivity()).startActivity(ThreeTradeMenu.class, bundle);
		} else if (name.equals(res.getString(R.string.Trade_Margin))) {
			((DelegateMainFragment) getParentFragment()).loginByType(1);
		} else if (name.equals(res.getString(R.string.TradeMenu_XWR))) {
			reloadPresenter();
		} else if (name.equals(res.getString(R.string.TradeAppropriatenessMenu_FXXXCX)) && !AppConfig.isNewAppropriateness()) {
			requestAppropriateness(true);
		} else if (name.equals(res.getString(R.string.TradeMenu_MarginMenu_Edit))) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), TradeMainListFunctionEditScreen.class);
			startActivityForResult(intent, 18);
		} else if (name.equals(getString(R.string.TradeMenu_BlockTrade))) {
			openBlockTrade();
		} else if (name.equals(getString(R.string.TradeMenu_WEIXIN_PALM_HALL))) {
			// 微信营业厅
			Intent intent = new Intent();
			intent.setClass(getActivity(), WechatPalmHallActivity.class);
			startActivity(intent);
		} else if (name.equals(getString(R.string.Resale_Convertible_Shares))) { // 可转债再售
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			startScreen(ReSaleActivity.class, bundle);
		} else {
			// 走统一逻辑
			TradeUtils.openFunctionByName((BaseActivity) getActivity(), name);
		}
	}

	public static String blockTradePermit;

	private void openBlockTrade() {
		if (TextUtils.isEmpty(blockTradePermit)) {
			requestOtc("20");
		} else if ("1".equals(blockTradePermit)) {
			startScreen(BlockTradeActivity.class);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", getString(R.string.BlockTradePermission));
			bundle.putInt("type", 4101);
			bundle.putInt("mark_type", 2);
			startScreen(CDRFragmentActivity.class, bundle);
		}
	}
}
