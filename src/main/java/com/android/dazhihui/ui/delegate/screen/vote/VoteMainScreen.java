package com.android.dazhihui.ui.delegate.screen.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Vector;

public class VoteMainScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
   private Button itemSubmitButton;
   private LayoutInflater inflater;
   private String num;
   private String voteCode;
   private String account;
   private Vector<VoteMainScreen.VoteItem> voteItems;
   private ArrayList<Integer> sentIndexes;
   private ChoiceAdapter choiceAdapter;
   private ItemAdapter itemAdapter;
   private LayoutInflater itemInflater;
   private TradeRequest queryRequest;
   private TradeRequest voteRequest;
   private DzhHeader header;
   private Button choiceTab;
   private Button itemTab;
   private LinearLayout choiceView;
   private LinearLayout itemView;
   private ScrollView scrollView;
   private LinearLayout topLayout;
   private ListView choiceListView;
   private Button choiceSubmitButton;
   private LinearLayout agreeButton;
   private ImageView agreeImage;
   private TextView agreeText;
   private LinearLayout disagreeButton;
   private ImageView disagreeImage;
   private TextView disagreeText;
   private LinearLayout waiverButton;
   private ImageView waiverImage;
   private TextView waiverText;
   private ListView itemListView;
   // 2: per-proposal choice voting, 1: cumulative voting
   private int voteMode = 2;
   private int voteCount = 0;
   boolean sending = false;
   private int allChoice = 0;
   private boolean showDetailResult = false;
   Handler handler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         VoteMainScreen.this.handler.post(VoteMainScreen.this.scrollToTop);
      }
   };
   Runnable scrollToTop = new Runnable() {
      @Override
      public void run() {
         VoteMainScreen.this.scrollView.scrollTo(0, 0);
      }
   };

   private void submitChoiceVote() {
      if ((voteCount = countChosenItems()) == 0) {
         if (voteItems == null) {
            return;
         }
         StringBuilder builder = new StringBuilder();
         int size = voteItems.size();
         int missing = 0;
         for (int index = 0; index < size; index++) {
            if (isMainItem(voteItems.get(index).voteNumber) && !isAllSubItemsChosen(voteItems.get(index).voteNumber)
                  || isMainItem(voteItems.get(index).voteNumber) && !hasSubItems(voteItems.get(index).voteNumber)
                  && voteItems.get(index).choice.equals("0")) {
               builder.append("\t议案" + voteItems.get(index).voteNumber + "\n");
               missing = 1;
            }
         }
         if (missing != 0) {
            builder.append("尚未表决，请完成所有议案表决才能提交\n");
         } else {
            builder.append("全部已投票\n");
         }
         ConfirmDialog dialog = new ConfirmDialog();
         dialog.setTitle("提示");
         dialog.setContentText(builder.toString());
         dialog.setConfirmButton("确定", null);
         dialog.showIn(this);
      } else {
         ConfirmDialog dialog = new ConfirmDialog();
         dialog.setTitle("投票确认");
         dialog.setContentText("是否确认投票？");
         dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
               VoteMainScreen.this.sending = true;
               VoteMainScreen.this.showShortToast("\u3000\u3000投票结果正在发送中，请稍后。");
               VoteMainScreen.this.sendVote();
            }
         });
         dialog.setCancelButton("取消", null);
         dialog.showIn(this);
      }
   }

   private void submitCumulativeVote() {
      StringBuilder errorBuilder = new StringBuilder();
      StringBuilder confirmBuilder = new StringBuilder();
      int size = voteItems.size();
      int countIndex = 0;
      int hasError = 0;
      for (int index = 0; index < size; index++) {
         if (isMainItem(voteItems.get(index).voteNumber)) {
            int state = checkCumulativeItem(voteItems.get(index).voteNumber);
            if (state == -1) {
               errorBuilder.append("议案" + voteItems.get(index).voteNumber + "的应选人数为" + voteItems.get(index).requiredCount
                     + ",投票人数不能超过此人数。\n");
               hasError = 1;
            } else if (state == 0) {
               errorBuilder.append("议案" + voteItems.get(index).voteNumber + "未表决。\n");
               hasError = 1;
            } else if (state == 2) {
               errorBuilder.append("议案" + voteItems.get(index).voteNumber + "的可投票数为" + voteItems.get(index).maxVotes
                     + ",投票总数不能超过此票数。\n");
               hasError = 1;
            }
            confirmBuilder.append(voteItems.get(index).title + "\n");
         } else {
            float amount;
            if (!voteItems.get(index).amount.equals("")) {
               amount = Functions.toFloat(voteItems.get(index).amount);
            } else {
               amount = 0.0F;
            }
            if (amount > 0.0F) {
               confirmBuilder.append(voteItems.get(index).title + ":" + amount + "\n");
            }
         }
      }
      if (hasError == 0) {
         int count = 0;
         for (; countIndex < size; countIndex++) {
            if (!isMainItem(voteItems.get(countIndex).voteNumber) && 0.0F != parseAmount(voteItems.get(countIndex).amount)) {
               count++;
            }
         }
         voteCount = count;
         StringBuilder message = confirmBuilder.append("\t是否投票?");
         ConfirmDialog dialog = new ConfirmDialog();
         dialog.setTitle("投票确认");
         dialog.setContentText(message.toString());
         dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
               VoteMainScreen.this.sending = true;
               VoteMainScreen.this.showShortToast("\u3000\u3000投票结果正在发送中，请稍后。");
               VoteMainScreen.this.itemAdapter.notifyDataSetChanged();
               VoteMainScreen.this.sendVote();
            }
         });
         dialog.setCancelButton("取消", null);
         dialog.showIn(this);
      } else {
         ConfirmDialog dialog = new ConfirmDialog();
         dialog.setTitle("提示");
         dialog.setContentText(errorBuilder.toString());
         dialog.setConfirmButton("确定", null);
         dialog.showIn(this);
      }
   }

   private void findViews() {
      header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
      choiceTab = (Button) findViewById(R.id.btn_ljtp_no);
      itemTab = (Button) findViewById(R.id.btn_ljtp);
      choiceView = (LinearLayout) findViewById(R.id.view_ljya_no);
      itemView = (LinearLayout) findViewById(R.id.view_ljya);
      RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl);
      View view = (inflater = LayoutInflater.from(this)).inflate(R.layout.vote_fljtp, null);
      choiceView.addView(view);
      scrollView = (ScrollView) view.findViewById(R.id.sv);
      topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
      choiceListView = (ListView) view.findViewById(R.id.listview);
      choiceSubmitButton = (Button) view.findViewById(R.id.btn_submit);
      agreeButton = (LinearLayout) view.findViewById(R.id.btn_agree);
      agreeImage = (ImageView) view.findViewById(R.id.img_agree);
      agreeText = (TextView) view.findViewById(R.id.tv_agree);
      disagreeButton = (LinearLayout) view.findViewById(R.id.btn_disagree);
      disagreeImage = (ImageView) view.findViewById(R.id.img_disagree);
      disagreeText = (TextView) view.findViewById(R.id.tv_disagree);
      waiverButton = (LinearLayout) view.findViewById(R.id.btn_waiver);
      waiverImage = (ImageView) view.findViewById(R.id.img_waiver);
      waiverText = (TextView) view.findViewById(R.id.tv_waiver);
      View itemPage = inflater.inflate(R.layout.vote_ljtp, null);
      itemView.addView(itemPage);
      itemListView = (ListView) itemView.findViewById(R.id.listview);
      itemSubmitButton = (Button) itemView.findViewById(R.id.btn_submit);
   }

   private void initViews() {
      header.setup(this, this);
      itemInflater = LayoutInflater.from(this);
      setAllChoice(0);
      choiceTab.setTextColor(getResources().getColor(R.color.vote_blue2));
      choiceTab.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
      itemTab.setTextColor(getResources().getColor(R.color.vote_black));
      itemTab.setBackgroundDrawable(null);
      choiceView.setVisibility(View.VISIBLE);
      itemView.setVisibility(View.GONE);
      choiceListView.setDivider(null);
      Bundle extras = getIntent().getExtras();
      num = extras.getString("num");
      voteCode = extras.getString("votecode");
      account = extras.getString("account");
      if (AppConfig.getFlag() == 8617) {
         showDetailResult = true;
      }
   }

   // Number of items to send; 0 when any item without sub-items is still unchosen.
   private int countChosenItems() {
      Vector<VoteMainScreen.VoteItem> vector = voteItems;
      if (vector == null) {
         return 0;
      }
      int size = vector.size();
      int count = 0;
      for (int index = 0; index < size; index++) {
         if (!hasSubItems(voteItems.get(index).voteNumber)) {
            if (voteItems.get(index).choice.equals("0")) {
               return 0;
            }
            count++;
         }
      }
      return count;
   }

   private void setListeners() {
      TabClickListener tabListener = new TabClickListener();
      choiceTab.setOnClickListener(tabListener);
      itemTab.setOnClickListener(tabListener);
      BottomClickListener bottomListener = new BottomClickListener();
      choiceSubmitButton.setOnClickListener(bottomListener);
      agreeButton.setOnClickListener(bottomListener);
      disagreeButton.setOnClickListener(bottomListener);
      waiverButton.setOnClickListener(bottomListener);
      itemSubmitButton.setOnClickListener(bottomListener);
   }

   private void requestVoteList() {
      if (num == null) {
         return;
      }
      if (!TradeUtils.isLoggedIn()) {
         return;
      }
      TradePacket packet = TradeUtils.createPacket("12882");
      packet.putString("6075", num);
      packet.putInt("6077", voteMode);
      packet.putString("1026", "1");
      packet.putString("2315", "0");
      packet.putString("1036", voteCode);
      CryptoPacket[] packets = {new CryptoPacket(packet.toBytes())};
      registRequestListener(queryRequest = new TradeRequest(packets));
      sendRequest(queryRequest, true);
   }

   private void sendVote() {
      if (num != null) {
         Vector<VoteMainScreen.VoteItem> vector = voteItems;
         if (vector != null && vector.size() != 0) {
            if (!TradeUtils.isLoggedIn()) {
               return;
            }
            if (showDetailResult) {
               if (sentIndexes == null) {
                  sentIndexes = new ArrayList<>();
               }
               sentIndexes.clear();
            }
            StringBuffer buffer = new StringBuffer();
            if (voteCount > 0) {
               buffer.append("21000");
               buffer.append("=");
               buffer.append("" + voteCount);
               buffer.append("\u0001");
               int mode = voteMode;
               if (mode == 2) {
                  int sent = 0;
                  for (int index = 0; index < voteItems.size(); index++) {
                     if (!hasSubItems(voteItems.get(index).voteNumber) && (hasSubItems(voteItems.get(index).voteNumber)
                           || !voteItems.get(index).choice.equals("0"))) {
                        buffer.append("21002");
                        buffer.append("=");
                        buffer.append("" + sent);
                        buffer.append("\u0001");
                        buffer.append("1021");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).itemCode);
                        buffer.append("\u0001");
                        buffer.append("1019");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).itemType);
                        buffer.append("\u0001");
                        buffer.append("6075");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).stockCode);
                        buffer.append("\u0001");
                        buffer.append("6076");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).voteNumber);
                        buffer.append("\u0001");
                        buffer.append("6077");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).voteKind);
                        buffer.append("\u0001");
                        buffer.append("1026");
                        buffer.append("=");
                        buffer.append(voteMode == 2 ? voteItems.get(index).choice : "");
                        buffer.append("\u0001");
                        buffer.append("1040");
                        buffer.append("=");
                        buffer.append(voteMode == 1 ? voteItems.get(index).amount : "");
                        buffer.append("\u0001");
                        buffer.append("1036");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).holdingCount);
                        buffer.append("\u0001");
                        buffer.append("1800");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).shareRatio);
                        buffer.append("\u0001");
                        if (showDetailResult) {
                           sentIndexes.add(Integer.valueOf(index));
                        }
                        buffer.append("21003");
                        buffer.append("=");
                        buffer.append("" + sent);
                        buffer.append("\u0001");
                        if (sent == voteCount - 1) {
                           buffer.append("21001");
                           buffer.append("=");
                           buffer.append("" + voteCount);
                           buffer.append("\u0001");
                           break;
                        }
                        sent++;
                     }
                  }
               } else if (mode == 1) {
                  int sent = 0;
                  for (int index = 0; index < voteItems.size(); index++) {
                     if (!isMainItem(voteItems.get(index).voteNumber) && (isMainItem(voteItems.get(index).voteNumber)
                           || !(parseAmount(voteItems.get(index).amount) <= 0.0F))) {
                        buffer.append("21002");
                        buffer.append("=");
                        buffer.append("" + sent);
                        buffer.append("\u0001");
                        buffer.append("1021");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).itemCode);
                        buffer.append("\u0001");
                        buffer.append("1019");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).itemType);
                        buffer.append("\u0001");
                        buffer.append("6075");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).stockCode);
                        buffer.append("\u0001");
                        buffer.append("6076");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).voteNumber);
                        buffer.append("\u0001");
                        buffer.append("6077");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).voteKind);
                        buffer.append("\u0001");
                        buffer.append("1026");
                        buffer.append("=");
                        buffer.append(voteMode == 2 ? voteItems.get(index).choice : "");
                        buffer.append("\u0001");
                        buffer.append("1040");
                        buffer.append("=");
                        buffer.append(voteMode == 1 ? voteItems.get(index).amount : "");
                        buffer.append("\u0001");
                        buffer.append("1036");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).holdingCount);
                        buffer.append("\u0001");
                        buffer.append("1800");
                        buffer.append("=");
                        buffer.append(voteItems.get(index).shareRatio);
                        buffer.append("\u0001");
                        buffer.append("21003");
                        buffer.append("=");
                        buffer.append("" + sent);
                        buffer.append("\u0001");
                        if (showDetailResult) {
                           sentIndexes.add(Integer.valueOf(index));
                        }
                        if (sent == voteCount - 1) {
                           buffer.append("21001");
                           buffer.append("=");
                           buffer.append("" + voteCount);
                           buffer.append("\u0001");
                           break;
                        }
                        sent++;
                     }
                  }
               }
               TradePacket packet = TradeUtils.createPacket("18412");
               if (buffer.toString().length() != 0) {
                  packet.setBody(buffer.toString());
               }
               CryptoPacket[] packets = {new CryptoPacket(packet.toBytes())};
               registRequestListener(voteRequest = new TradeRequest(packets));
               sendRequest(voteRequest, true);
            }
         }
      }
   }

   private void resetData() {
      voteCount = 0;
      sending = false;
      if (voteMode == 2) {
         topLayout.setVisibility(View.GONE);
         setAllChoice(0);
      }
      Vector<VoteMainScreen.VoteItem> vector = voteItems;
      if (vector != null) {
         vector.clear();
      }
      BaseAdapter adapter = choiceAdapter;
      if (adapter != null) {
         adapter.notifyDataSetChanged();
      }
      BaseAdapter adapter1 = itemAdapter;
      if (adapter1 != null) {
         adapter1.notifyDataSetChanged();
      }
   }

   @Override
   public boolean OnChildClick(View view) {
      if (((Integer) view.getTag()).intValue() == 0) {
         finish();
      }
      return false;
   }

   @Override
   protected void changeLookFace(LookFace lookFace) {
      super.changeLookFace(lookFace);
      header.refreshLookFace();
   }

   @Override
   public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
      config.style = 40;
      config.title = "投票表决";
      config.listener = this;
   }

   @Override
   public void getTitle(DzhHeader dzhHeader) {
      this.header = dzhHeader;
   }

   @Override
   public void handleResponse(NetRequest request, NetResponse response) {
      super.handleResponse(request, response);
      if (request == queryRequest) {
         CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
         if (!CryptoPacket.checkConnected(cryptoPacket, this)) {
            Toast toast = Toast.makeText(this, "\u3000\u3000连接失败，请重试!", Toast.LENGTH_SHORT);
            toast.setGravity(17, 0, 0);
            toast.show();
            return;
         }
         TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
         if (packet.toString() == null) {
            return;
         }
         if (!packet.isSuccess()) {
            Toast toast = Toast.makeText(this, packet.getErrorMessage(), Toast.LENGTH_SHORT);
            toast.setGravity(17, 0, 0);
            toast.show();
            return;
         }
         int count = packet.getRecordCount();
         if (count == 0) {
            if (voteMode == 2) {
               scrollView.setBackgroundResource(R.drawable.norecord);
            } else {
               itemListView.setBackgroundResource(R.drawable.norecord);
            }
            return;
         }
         scrollView.setBackgroundColor(getResources().getColor(R.color.vote_bg));
         itemListView.setBackgroundColor(getResources().getColor(R.color.vote_bg));
         Vector<VoteMainScreen.VoteItem> vector = voteItems;
         if (vector != null) {
            vector.clear();
         }
         voteItems = new Vector<>();
         for (int row = 0; row < count; row++) {
            VoteMainScreen.VoteItem item = new VoteMainScreen.VoteItem();
            item.title = packet.getValue(row, "2529") == null ? "" : packet.getValue(row, "2529").trim();
            item.voteKind = packet.getValue(row, "6077") == null ? "" : packet.getValue(row, "6077").trim();
            item.stockCode = packet.getValue(row, "6075") == null ? "" : packet.getValue(row, "6075").trim();
            item.voteNumber = packet.getValue(row, "6076") == null ? "" : packet.getValue(row, "6076").trim();
            item.requiredCount = packet.getValue(row, "2531") == null ? "" : packet.getValue(row, "2531").trim();
            String ratio;
            if (packet.getValue(row, "1946") == null) {
               ratio = "";
            } else {
               ratio = packet.getValue(row, "1946").trim();
            }
            item.ratio = ratio;
            if (Functions.safeString(ratio).length() == 0) {
               item.ratio = "0";
            }
            if (packet.getValue(row, "1739") != null) {
               packet.getValue(row, "1739").trim();
            }
            item.itemCode = packet.getValue(row, "1021") == null ? "" : packet.getValue(row, "1021").trim();
            String itemType;
            if (packet.getValue(row, "1019") == null) {
               itemType = "";
            } else {
               itemType = packet.getValue(row, "1019").trim();
            }
            item.itemType = itemType;
            if (itemType.equals("")) {
               if (!TextUtils.isEmpty(account)) {
                  item.itemType = account;
               } else {
                  for (int index = TradeUtils.accounts.length - 1; index >= 0; index--) {
                     if (TradeUtils.accounts[index][0].equals(item.itemCode)) {
                        String flag = TradeUtils.accounts[index][2];
                        if (flag != null && flag.equals("1")) {
                           item.itemType = TradeUtils.accounts[index][1];
                           break;
                        }
                        item.itemType = TradeUtils.accounts[index][1];
                     }
                  }
               }
            }
            item.holdingCount = packet.getValue(row, "1036") == null ? "" : packet.getValue(row, "1036").trim();
            item.maxVotes = packet.getValue(row, "1462") == null ? "" : packet.getValue(row, "1462").trim();
            item.shareRatio = packet.getValue(row, "1800") == null ? "" : packet.getValue(row, "1800").trim();
            item.choice = "0";
            item.amount = "";
            voteItems.add(item);
         }
         if (voteMode == 2) {
            topLayout.setVisibility(View.VISIBLE);
            BaseAdapter adapter = choiceAdapter;
            if (adapter == null) {
               ChoiceAdapter newAdapter = choiceAdapter = new ChoiceAdapter();
               choiceListView.setAdapter(newAdapter);
            } else {
               adapter.notifyDataSetChanged();
               choiceListView.scrollTo(0, 0);
            }
            handler.postDelayed(scrollToTop, 100L);
         } else {
            BaseAdapter adapter = itemAdapter;
            if (adapter == null) {
               itemListView.setDivider(null);
               ItemAdapter newAdapter = itemAdapter = new ItemAdapter();
               itemListView.setAdapter(newAdapter);
            } else {
               adapter.notifyDataSetChanged();
               itemListView.scrollTo(0, 0);
            }
         }
      } else if (request == voteRequest) {
         CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
         if (CryptoPacket.checkConnected(cryptoPacket, this)) {
            TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
            String content = packet.toString();
            int count = packet.getRecordCount();
            if (content == null) {
               return;
            }
            if (!packet.isSuccess()) {
               promptTrade(packet.getErrorMessage());
            } else if (count > 0) {
               String message = packet.getValue(0, "1273");
               ArrayList<Integer> list;
               if (showDetailResult && (list = sentIndexes) != null && count == list.size()) {
                  showVoteResult(packet);
               } else if (message != null) {
                  promptTrade(message);
               }
            }
            resetData();
            requestVoteList();
         }
      }
   }

   @Override
   public void handleTimeout(NetRequest request) {
      super.handleTimeout(request);
      if (this == AppContext.getInstance().getCurrentScreen()) {
         sending = false;
      }
   }

   @Override
   public void init(Bundle bundle) {
      super.init(bundle);
      setContentView(R.layout.vote_main_screen_layout);
      findViews();
      initViews();
      setListeners();
      requestVoteList();
   }

   @Override
   public void netException(NetRequest request, Exception exception) {
      super.netException(request, exception);
      if (this == AppContext.getInstance().getCurrentScreen()) {
         sending = false;
      }
   }

   private void setSubItemsChoice(String number, String choice) {
      if (voteMode == 2 && isMainItem(number)) {
         int size = voteItems.size();
         for (int index = 0; index < size; index++) {
            if (isSubItemOf(number, voteItems.get(index).voteNumber)) {
               voteItems.get(index).choice = choice;
            }
         }
      }
   }

   // Sub-items carry a fractional number whose integer part is the main item's number.
   private boolean isSubItemOf(String parent, String number) {
      return isMainItem(parent) && !isMainItem(number) && (int) Float.parseFloat(parent) == (int) Float.parseFloat(number);
   }

   private float parseAmount(String amount) {
      if (amount.equals("")) {
         return 0.0F;
      }
      return Functions.toFloat(amount);
   }

   private boolean isAllSubItemsChosen(String number) {
      if (voteMode == 2 && isMainItem(number)) {
         int size = voteItems.size();
         for (int index = 0; index < size; index++) {
            if (isSubItemOf(number, voteItems.get(index).voteNumber) && voteItems.get(index).choice.equals("0")) {
               return false;
            }
         }
         return true;
      }
      return false;
   }

   private boolean hasSubItems(String number) {
      if (!isMainItem(number)) {
         return false;
      }
      int size = voteItems.size();
      for (int index = 0; index < size; index++) {
         if (isSubItemOf(number, voteItems.get(index).voteNumber)) {
            return true;
         }
      }
      return false;
   }

   private boolean isMainItem(String number) {
      float parseFloat = Float.parseFloat(number);
      return (int) parseFloat == parseFloat;
   }

   // 0: none, 1: agree, 2: disagree, 3: waiver
   private void setAllChoice(int choice) {
      allChoice = choice;
      if (choice == 0) {
         agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
      } else if (choice == 1) {
         agreeImage.setImageResource(R.drawable.vote_radiobutton_selected);
         agreeText.setTextColor(getResources().getColor(R.color.vote_orange));
         disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
      } else if (choice == 2) {
         agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         disagreeImage.setImageResource(R.drawable.vote_radiobutton_selected);
         disagreeText.setTextColor(getResources().getColor(R.color.vote_orange));
         waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
      } else if (choice == 3) {
         agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         waiverImage.setImageResource(R.drawable.vote_radiobutton_selected);
         waiverText.setTextColor(getResources().getColor(R.color.vote_orange));
      }
   }

   private void setAllItemsChoice(String choice) {
      if (voteMode != 2) {
         return;
      }
      int size = voteItems.size();
      for (int index = 0; index < size; index++) {
         if (hasSubItems(voteItems.get(index).voteNumber)) {
            setSubItemsChoice(voteItems.get(index).voteNumber, choice);
         } else {
            voteItems.get(index).choice = choice;
         }
      }
   }

   private void showChoice(VoteMainScreen.ChoiceHolder holder, String choice) {
      if (choice.equals("1")) {
         holder.agreeImage.setImageResource(R.drawable.vote_radiobutton_selected);
         holder.agreeText.setTextColor(getResources().getColor(R.color.vote_orange));
         holder.disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         holder.disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         holder.waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         holder.waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
      } else if (choice.equals("2")) {
         holder.agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         holder.agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         holder.disagreeImage.setImageResource(R.drawable.vote_radiobutton_selected);
         holder.disagreeText.setTextColor(getResources().getColor(R.color.vote_orange));
         holder.waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         holder.waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
      } else if (choice.equals("3")) {
         holder.agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         holder.agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         holder.disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         holder.disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         holder.waiverImage.setImageResource(R.drawable.vote_radiobutton_selected);
         holder.waiverText.setTextColor(getResources().getColor(R.color.vote_orange));
      } else {
         holder.agreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         holder.agreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         holder.disagreeImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         holder.disagreeText.setTextColor(getResources().getColor(R.color.vote_gray2));
         holder.waiverImage.setImageResource(R.drawable.vote_radiobutton_unselected);
         holder.waiverText.setTextColor(getResources().getColor(R.color.vote_gray2));
      }
   }

   // Returns 0 when no candidate got votes, -1 when more candidates got votes than required,
   // 2 when the votes exceed the allowed total, otherwise 1.
   private int checkCumulativeItem(String number) {
      int size = voteItems.size();
      float votedCount = 0.0F;
      float requiredCount = 0.0F;
      float votedAmount = 0.0F;
      float maxVotes = 0.0F;
      for (int index = 0; index < size; index++) {
         if (voteItems.get(index).voteNumber.equals(number)) {
            requiredCount = voteItems.get(index).requiredCount.equals("") ? 0.0F : Functions.toFloat(voteItems.get(index).requiredCount);
            if (voteItems.get(index).maxVotes.equals("") || Functions.toFloat(voteItems.get(index).maxVotes) == 1.0F) {
               return 1;
            }
            maxVotes = Functions.toFloat(voteItems.get(index).maxVotes);
         }
         if (isSubItemOf(number, voteItems.get(index).voteNumber) && !voteItems.get(index).amount.equals("")
               && Functions.toFloat(voteItems.get(index).amount) > 0.0F) {
            votedCount += 1.0F;
            votedAmount += Functions.toFloat(voteItems.get(index).amount);
         }
      }
      if (votedCount == 0.0F) {
         return 0;
      }
      if (votedCount > requiredCount) {
         return -1;
      }
      if (votedAmount > maxVotes) {
         return 2;
      }
      return 1;
   }

   private void showVoteResult(TradePacket packet) {
      int count = packet.getRecordCount();
      if (count > 0) {
         ArrayList<Integer> list = sentIndexes;
         if (list != null && list.size() == count) {
            String message = packet.getValue(0, "1273");
            if (message == null) {
               message = "";
            }
            if (AppConfig.getFlag() == 8617) {
               ArrayList<Integer> indexes = sentIndexes;
               if (indexes != null && count == indexes.size()) {
                  SpannableStringBuilder builder = new SpannableStringBuilder(message + "\n");
                  for (int row = 0; row < count; row++) {
                     String state = packet.getValue(row, "6146");
                     String detail = packet.getValue(row, "6147");
                     if (state.equals("0")) {
                        String line = "议案" + voteItems.get(sentIndexes.get(row).intValue()).voteNumber
                              + "投票失败\n原因：" + detail + "\n";
                        builder.append(line);
                        builder.setSpan(new ForegroundColorSpan(-65536), message.length(), message.length() + line.length(),
                              34);
                        message = message + line;
                     } else if (state.equals("1")) {
                        String line = "议案" + voteItems.get(sentIndexes.get(row).intValue()).voteNumber
                              + "投票成功\n备注信息：" + detail + "\n";
                        builder.append(line);
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4691ee")), message.length(),
                              message.length() + line.length(), 34);
                        message = message + line;
                     }
                  }
                  ConfirmDialog dialog = new ConfirmDialog();
                  dialog.setTitle("投票结果");
                  dialog.setContentSpan(builder);
                  dialog.setCancelable(false);
                  dialog.setConfirmButton("确定", null);
                  dialog.showIn(this);
               }
            }
         }
      }
   }

   class ItemTextWatcher implements TextWatcher {
      int position;

      public void setPosition(int position) {
         this.position = position;
      }

      @Override
      public void afterTextChanged(Editable editable) {
         ((VoteMainScreen.VoteItem) VoteMainScreen.this.voteItems.get(position)).amount = editable.toString();
      }

      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) {
      }
   }

   class ChoiceClickListener implements View.OnClickListener {
      int position;
      VoteMainScreen.ChoiceHolder holder;

      public void setPosition(int position) {
         this.position = position;
      }

      @Override
      public void onClick(View view) {
         int id = view.getId();
         VoteMainScreen screen = VoteMainScreen.this;
         if (screen.sending) {
            screen.showShortToast("\u3000\u3000投票结果仍在发送中，请稍后。");
            return;
         }
         if (id == R.id.btn_agree) {
            if (screen.allChoice != 0 && screen.allChoice != 1) {
               screen.setAllChoice(0);
            }
            if (screen.isMainItem(screen.voteItems.get(position).voteNumber)
                  && screen.hasSubItems(screen.voteItems.get(position).voteNumber)) {
               screen.setSubItemsChoice(screen.voteItems.get(position).voteNumber, "1");
            } else {
               screen.voteItems.get(position).choice = "1";
            }
            screen.showChoice(holder, "1");
         } else if (id == R.id.btn_disagree) {
            if (screen.allChoice != 0 && screen.allChoice != 2) {
               screen.setAllChoice(0);
            }
            if (screen.isMainItem(screen.voteItems.get(position).voteNumber)
                  && screen.hasSubItems(screen.voteItems.get(position).voteNumber)) {
               screen.setSubItemsChoice(screen.voteItems.get(position).voteNumber, "2");
            } else {
               screen.voteItems.get(position).choice = "2";
            }
            screen.showChoice(holder, "2");
         } else if (id == R.id.btn_waiver) {
            if (screen.allChoice != 0 && screen.allChoice != 3) {
               screen.setAllChoice(0);
            }
            if (screen.isMainItem(screen.voteItems.get(position).voteNumber)
                  && screen.hasSubItems(screen.voteItems.get(position).voteNumber)) {
               screen.setSubItemsChoice(screen.voteItems.get(position).voteNumber, "3");
            } else {
               screen.voteItems.get(position).choice = "3";
            }
            screen.showChoice(holder, "3");
         }
      }

      public void setHolder(VoteMainScreen.ChoiceHolder holder) {
         this.holder = holder;
      }
   }

   private class ItemHolder {
      LinearLayout titleLayout;
      TextView titleName;
      TextView voteRule;
      LinearLayout itemLayout;
      TextView itemNum;
      TextView itemName;
      EditText voteEdit;
   }

   class ItemAdapter extends BaseAdapter {
      @Override
      public int getCount() {
         return VoteMainScreen.this.voteItems.size();
      }

      @Override
      public Object getItem(int position) {
         return VoteMainScreen.this.voteItems.get(position);
      }

      @Override
      @SuppressLint("NewApi")
      public View getView(int position, View view, ViewGroup group) {
         VoteMainScreen.ItemHolder holder;
         ItemTextWatcher watcher;
         if (view == null) {
            view = VoteMainScreen.this.itemInflater.inflate(R.layout.vote_litp_item, null);
            holder = new VoteMainScreen.ItemHolder();
            holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
            holder.itemNum = (TextView) view.findViewById(R.id.tv_item_num);
            holder.titleName = (TextView) view.findViewById(R.id.tv_title_name);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.itemName = (TextView) view.findViewById(R.id.tv_item_name);
            holder.voteRule = (TextView) view.findViewById(R.id.tv_vote_rule);
            holder.voteEdit = (EditText) view.findViewById(R.id.et_vote);
            watcher = new ItemTextWatcher();
            holder.voteEdit.addTextChangedListener(watcher);
            view.setTag(holder);
            view.setTag(holder.voteEdit.getId(), watcher);
         } else {
            holder = (VoteMainScreen.ItemHolder) view.getTag();
            watcher = (ItemTextWatcher) view.getTag(holder.voteEdit.getId());
         }
         if (VoteMainScreen.this.voteItems != null && VoteMainScreen.this.voteItems.size() > position) {
            VoteMainScreen.VoteItem item = VoteMainScreen.this.voteItems.get(position);
            holder.itemNum.setText(item.voteNumber);
            holder.itemName.setText(item.title);
            watcher.setPosition(position);
            if (VoteMainScreen.this.isMainItem(item.voteNumber)) {
               holder.titleLayout.setVisibility(View.VISIBLE);
               holder.itemLayout.setVisibility(View.GONE);
               holder.titleName.setText(item.voteNumber + " " + item.title);
               ForegroundColorSpan span = new ForegroundColorSpan(VoteMainScreen.this.getResources()
                     .getColor(R.color.vote_blue2));
               SpannableStringBuilder builder;
               if (AppConfig.getFlag() == 8661) {
                  String text = "应选人数" + item.requiredCount + "人(可投票数=持仓*应选数)";
                  builder = new SpannableStringBuilder(text);
                  int indexOf = text.indexOf(item.requiredCount + "人");
                  builder.setSpan(span, indexOf, item.requiredCount.length() + indexOf, 33);
               } else {
                  String text = "应选人数" + item.requiredCount + "人 可投票数" + item.maxVotes + "票";
                  builder = new SpannableStringBuilder(text);
                  int indexOf = text.indexOf(item.requiredCount + "人");
                  int length = item.requiredCount.length();
                  int votesIndex = text.indexOf(item.maxVotes + "票");
                  int votesLength = item.maxVotes.length();
                  ForegroundColorSpan votesSpan = new ForegroundColorSpan(VoteMainScreen.this.getResources()
                        .getColor(R.color.vote_blue3));
                  builder.setSpan(span, indexOf, length + indexOf, 33);
                  builder.setSpan(votesSpan, votesIndex, votesLength + votesIndex, 33);
               }
               holder.voteRule.setText(builder);
            } else {
               holder.titleLayout.setVisibility(View.GONE);
               holder.itemLayout.setVisibility(View.VISIBLE);
               holder.voteEdit.setEnabled(true);
               holder.voteEdit.setText(item.amount);
               if (VoteMainScreen.this.sending) {
                  holder.voteEdit.setEnabled(false);
               }
            }
         }
         return view;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }
   }

   private class ChoiceHolder {
      LinearLayout divider;
      LinearLayout chooseLayout;
      TextView name;
      LinearLayout agreeButton;
      ImageView agreeImage;
      TextView agreeText;
      LinearLayout disagreeButton;
      ImageView disagreeImage;
      TextView disagreeText;
      LinearLayout waiverButton;
      ImageView waiverImage;
      TextView waiverText;
   }

   class ChoiceAdapter extends BaseAdapter {
      @Override
      public int getCount() {
         return VoteMainScreen.this.voteItems.size();
      }

      @Override
      public Object getItem(int position) {
         return VoteMainScreen.this.voteItems.get(position);
      }

      @Override
      @SuppressLint("NewApi")
      public View getView(int position, View view, ViewGroup group) {
         VoteMainScreen.ChoiceHolder holder;
         VoteMainScreen.ChoiceClickListener listener;
         if (view == null) {
            view = VoteMainScreen.this.itemInflater.inflate(R.layout.vote_fljtp_item, null);
            holder = new VoteMainScreen.ChoiceHolder();
            holder.divider = (LinearLayout) view.findViewById(R.id.ll_divier);
            holder.chooseLayout = (LinearLayout) view.findViewById(R.id.ll_choose);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.agreeButton = (LinearLayout) view.findViewById(R.id.btn_agree);
            holder.agreeImage = (ImageView) view.findViewById(R.id.img_agree);
            holder.agreeText = (TextView) view.findViewById(R.id.tv_agree);
            holder.disagreeButton = (LinearLayout) view.findViewById(R.id.btn_disagree);
            holder.disagreeImage = (ImageView) view.findViewById(R.id.img_disagree);
            holder.disagreeText = (TextView) view.findViewById(R.id.tv_disagree);
            holder.waiverButton = (LinearLayout) view.findViewById(R.id.btn_waiver);
            holder.waiverImage = (ImageView) view.findViewById(R.id.img_waiver);
            holder.waiverText = (TextView) view.findViewById(R.id.tv_waiver);
            listener = new VoteMainScreen.ChoiceClickListener();
            holder.agreeButton.setOnClickListener(listener);
            holder.disagreeButton.setOnClickListener(listener);
            holder.waiverButton.setOnClickListener(listener);
            view.setTag(holder);
            view.setTag(holder.agreeButton.getId(), listener);
         } else {
            holder = (VoteMainScreen.ChoiceHolder) view.getTag();
            listener = (VoteMainScreen.ChoiceClickListener) view.getTag(holder.agreeButton.getId());
         }
         if (VoteMainScreen.this.voteItems != null && VoteMainScreen.this.voteItems.size() > position) {
            VoteMainScreen.VoteItem item = VoteMainScreen.this.voteItems.get(position);
            holder.name.setText(item.voteNumber + " " + item.title);
            listener.setPosition(position);
            listener.setHolder(holder);
            if (VoteMainScreen.this.isMainItem(item.voteNumber)) {
               if (VoteMainScreen.this.hasSubItems(item.voteNumber)) {
                  holder.chooseLayout.setVisibility(View.GONE);
                  holder.divider.setVisibility(View.GONE);
                  return view;
               }
            }
            if (VoteMainScreen.this.isMainItem(item.voteNumber)) {
               holder.divider.setVisibility(View.VISIBLE);
            } else {
               holder.divider.setVisibility(View.GONE);
            }
            holder.chooseLayout.setVisibility(View.VISIBLE);
            String choice = item.choice;
            VoteMainScreen.this.showChoice(holder, choice);
         }
         return view;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }
   }

   public class VoteItem {
      String title;
      String voteKind;
      String stockCode;
      String voteNumber;
      String requiredCount;
      String ratio;
      String itemCode;
      String itemType;
      String holdingCount;
      String maxVotes;
      String shareRatio;
      // "0": not chosen, "1": agree, "2": disagree, "3": waiver
      String choice;
      String amount;
   }

   class BottomClickListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         int id = view.getId();
         if (id == R.id.btn_a_key_vote) {
            if (VoteMainScreen.this.voteItems != null && VoteMainScreen.this.voteItems.size() != 0) {
               VoteMainScreen screen = VoteMainScreen.this;
               if (!screen.sending) {
                  return;
               }
               screen.showShortToast("\u3000\u3000投票结果仍在发送中，请稍后。");
            }
            return;
         }
         if (id == R.id.btn_agree) {
            VoteMainScreen.this.setAllItemsChoice("1");
            VoteMainScreen.this.setAllChoice(1);
            VoteMainScreen.this.choiceAdapter.notifyDataSetChanged();
         } else if (id == R.id.btn_disagree) {
            VoteMainScreen.this.setAllItemsChoice("2");
            VoteMainScreen.this.setAllChoice(2);
            VoteMainScreen.this.choiceAdapter.notifyDataSetChanged();
         } else if (id == R.id.btn_waiver) {
            VoteMainScreen.this.setAllItemsChoice("3");
            VoteMainScreen.this.setAllChoice(3);
            VoteMainScreen.this.choiceAdapter.notifyDataSetChanged();
         } else if (id == R.id.btn_submit && VoteMainScreen.this.voteItems != null && VoteMainScreen.this.voteItems.size() != 0) {
            VoteMainScreen screen = VoteMainScreen.this;
            if (screen.sending) {
               screen.showShortToast("\u3000\u3000投票结果仍在发送中，请稍后。");
               return;
            }
            if (screen.voteMode == 2) {
               VoteMainScreen.this.submitChoiceVote();
            } else {
               VoteMainScreen.this.submitCumulativeVote();
            }
         }
      }
   }

   class TabClickListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         int id = view.getId();
         if (id == R.id.btn_ljtp_no) {
            VoteMainScreen.this.voteMode = 2;
            VoteMainScreen.this.choiceTab.setTextColor(VoteMainScreen.this.getResources().getColor(R.color.vote_blue2));
            VoteMainScreen.this.choiceTab.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
            VoteMainScreen.this.itemTab.setTextColor(VoteMainScreen.this.getResources().getColor(R.color.vote_black));
            VoteMainScreen.this.itemTab.setBackgroundDrawable(null);
            VoteMainScreen.this.choiceView.setVisibility(View.VISIBLE);
            VoteMainScreen.this.itemView.setVisibility(View.GONE);
         } else if (id == R.id.btn_ljtp) {
            VoteMainScreen.this.voteMode = 1;
            VoteMainScreen.this.choiceTab.setTextColor(VoteMainScreen.this.getResources().getColor(R.color.vote_black));
            VoteMainScreen.this.choiceTab.setBackgroundDrawable(null);
            VoteMainScreen.this.itemTab.setTextColor(VoteMainScreen.this.getResources().getColor(R.color.vote_blue2));
            VoteMainScreen.this.itemTab.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
            VoteMainScreen.this.choiceView.setVisibility(View.GONE);
            VoteMainScreen.this.itemView.setVisibility(View.VISIBLE);
         }
         VoteMainScreen.this.resetData();
         VoteMainScreen.this.requestVoteList();
      }
   }
}
