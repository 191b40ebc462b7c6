/*
 * Shows an options account summary as five label/value pairs plus the base class's table.
 * initColumns inflates the panel and wires the transfer button. initTitleStruct2 then loads the
 * labels and field codes, and initRowName writes the labels. queryHolding sends a one-off query
 * when logged in. handleResponse picks one row of that reply and writes up to five formatted
 * values, colouring the value for code 1064 by its sign. The base class's own table is loaded
 * through onVisible and addRequestParams, and onRowClick shows one table row in a dialog. The
 * labels and fieldCodes2 arrays are shared by initRowName and handleResponse.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

/**
 * 持仓查询（期权）。
 */
public class HoldPositionScreen extends TableListScreen
{
  /** 列名。 */
  private String labels[];


  /** 查持仓请求 */
  private TradeRequest holdRequest = null;

  /** 字段代码列表。 */
  private String fieldCodes2[];

  /**
   * Label views tv_1 to tv_5; initRowName fills them from labels[0] to labels[4].
   */
  private TextView first;
  private TextView second;
  private TextView third;
  private TextView fourthTxtViewTv_4;
  private TextView fifth;
  /**
   * Value views tv_11 to tv_55; handleResponse fills them from the value of fieldCodes2[0] to
   * fieldCodes2[4] in the chosen reply row.
   */
  private TextView firstTxtView;
  private TextView secondTxtView;
  private TextView thirdTxtView;
  private TextView fourthTxtView;
  private TextView fifthTxtView;

  /**
   * Opens TransferMenuNew when tapped; replaceTitle sets up the listener.
   */
  private Button transferButton;


  @Override
  public void initColumns()
  {
    // Every view below is looked up in this inflated panel, so it must be added and bound before
    // any method here touches the fields.
    LinearLayout buyOrSaleLayout = (LinearLayout) layoutInflater
        .inflate(R.layout.stockoptions_holdpos, null);
    this.addContentView(buyOrSaleLayout);
    first = (TextView) buyOrSaleLayout.findViewById(R.id.tv_1);
    firstTxtView = (TextView) buyOrSaleLayout.findViewById(R.id.tv_11);
    second = (TextView) buyOrSaleLayout.findViewById(R.id.tv_2);
    secondTxtView = (TextView) buyOrSaleLayout.findViewById(R.id.tv_22);
    third = (TextView) buyOrSaleLayout.findViewById(R.id.tv_3);
    thirdTxtView = (TextView) buyOrSaleLayout.findViewById(R.id.tv_33);
    fourthTxtViewTv_4 = (TextView) buyOrSaleLayout.findViewById(R.id.tv_4);
    fourthTxtView = (TextView) buyOrSaleLayout.findViewById(R.id.tv_44);
    fifth = (TextView) buyOrSaleLayout.findViewById(R.id.tv_5);
    fifthTxtView = (TextView) buyOrSaleLayout.findViewById(R.id.tv_55);
    transferButton = (Button) buyOrSaleLayout.findViewById(R.id.btn_yzzz);
    // Order matters: initTitleStruct2 must fill labels and fieldCodes2 before initRowName reads
    // them, and queryHolding sends the request whose reply is written into the views bound
    // above.
    this.replaceTitle();
    this.initTitleStruct2();
    this.initRowName();
    this.queryHolding();
  }

  @Override
  public void onVisible()
  {
    // Loads the base class's table only; the summary panel is queried once, from initColumns.
    requestData(false);// 默认请求数据
  }

  @Override
  public void onSetupData()
  {
    this.useSecondaryCode = true;
  }

  public void queryHolding()
  {
    // When not logged in no query goes out, so the value views stay as the layout left them.
    if (!TradeUtils.isLoggedIn())
    {
      return;
    }
    TradePacket sendPacket = TradeUtils.createPacket("12578");
    sendPacket.setField("1028", "0");
    CryptoPacket pack = new CryptoPacket(sendPacket.getBytes());
    CryptoPacket tradePacks[] = { pack };
    // The request is kept so handleResponse can tell this reply apart from the table's replies by
    // identity.
    holdRequest = new TradeRequest(tradePacks);
    this.registRequestListener(holdRequest);
    this.sendRequest(holdRequest, true);
  }

  @Override
  public TradePacket addRequestParams(TradePacket sendPacket)
  {
    // Every table request the base class builds carries these two fields, both empty.
    sendPacket.setField("2285", "");
    sendPacket.setField("2286", "");
    return sendPacket;
  }

  @Override
  public void handleResponse(NetRequest request, NetResponse response)
  {
    // The base class handles its own table replies first; everything below acts only on the
    // holding reply.
    super.handleResponse(request, response);
    if (request == holdRequest)
    {
      CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
      // A failed connection check returns without touching the views.
      if (!CryptoPacket.checkConnected(cryptoPacket, this.getActivity()))
      {
        return;
      }
      TradePacket recvPacket = TradePacket.parse(cryptoPacket.getPayload());
      // A failure shows the server's message as a short centred toast and leaves the views
      // unchanged.
      if (!recvPacket.isSuccess())
      {
        Toast toast;
        toast = Toast.makeText(this.getActivity(), recvPacket.getMessage(),
            Toast.LENGTH_SHORT);
        
        toast.setGravity(Gravity.CENTER, 0, 0);
        
        toast.show();
        
        return;
      }
      if (recvPacket.getRowCount() > 0)
      {
        // 可能有多条记录，优先取1415为"1"的一条，否则取第一条
        int firstIndex = 0;
        // Scans every row and stops at the first whose 1415 value is "1", skipping null values.
        // For example, the values "0", "1", "1" pick index 1. If no row matches, row 0 is used.
        for (int index = 0, length = recvPacket.getRowCount(); index < length; index++)
        {
          String currencyField = recvPacket.getString(index, "1415");
          if (currencyField != null)
          {
            if (currencyField.equals("1"))
            {
              firstIndex = index;
              break;
            }
          }
        }
        // Every field code is read and formatted, but only indexes 0 to 4 have a value view, so
        // codes past the fifth are not shown.
        for (int j = 0; j < fieldCodes2.length; j++)
        {
          String value = recvPacket.getString(firstIndex, fieldCodes2[j]);
          String result = TradeUtils
              .formatValue(fieldCodes2[j], value);

          // A null formatted value is shown as empty text.
          if (j == 0)
          {
            firstTxtView.setText(result == null ? "" : result);
          }
          if (j == 1)
          {
            secondTxtView.setText(result == null ? "" : result);
          }
          if (j == 2)
          {
            thirdTxtView.setText(result == null ? "" : result);
          }
          if (j == 3)
          {
            fourthTxtView.setText(result == null ? "" : result);
          }
          if (j == 4)
          {
            fifthTxtView.setText(result == null ? "" : result);
          }

          // Only the value for code 1064 is coloured: above zero it is red, below zero it is
          // bule_color, and zero or empty is black. For example, "12.5" shows red, "-3" blue and
          // "0" black.
          if (fieldCodes2[j].equals("1064"))
          {

            if (!result.equals("") && Double.parseDouble(result) > 0) {
              if (j == 0)
              {
                firstTxtView.setTextColor(Color.RED);
              }
              else if (j == 1)
              {
                secondTxtView.setTextColor(Color.RED);
              }
              else if (j == 2)
              {
                thirdTxtView.setTextColor(Color.RED);
              }
              else if (j == 3)
              {
                fourthTxtView.setTextColor(Color.RED);
              }
              else if (j == 4)
              {
                fifthTxtView.setTextColor(Color.RED);
              }
            }
            else if (!result.equals("") && Double.parseDouble(result) < 0) {
              if (j == 0)
              {
                firstTxtView.setTextColor(getResources().getColor(R.color.bule_color));
              }
              else if (j == 1)
              {
                secondTxtView.setTextColor(getResources().getColor(R.color.bule_color));
              }
              else if (j == 2)
              {
                thirdTxtView.setTextColor(getResources().getColor(R.color.bule_color));
              }
              else if (j == 3)
              {
                fourthTxtView.setTextColor(getResources().getColor(R.color.bule_color));
              }
              else if (j == 4)
              {
                fifthTxtView.setTextColor(getResources().getColor(R.color.bule_color));
              }
            } else {
              if (j == 0)
              {
                firstTxtView.setTextColor(Color.BLACK);
              }
              else if (j == 1)
              {
                secondTxtView.setTextColor(Color.BLACK);
              }
              else if (j == 2)
              {
                thirdTxtView.setTextColor(Color.BLACK);
              }
              else if (j == 3)
              {
                fourthTxtView.setTextColor(Color.BLACK);
              }
              else if (j == 4)
              {
                fifthTxtView.setTextColor(Color.BLACK);
              }

            }


          }
        }
      }
    }
  }
  /**
   * 初始化标题字段。
   */
  private void initTitleStruct2()
  {
    // The lookup returns two parallel arrays: row 0 holds the labels and row 1 the field codes, so
    // index j in both describes the same pair.
    String labelCodes[][] = StockRequestFields.lookupCodeLists("12579");
    labels = labelCodes[0];
    fieldCodes2 = labelCodes[1];
  }

  private void initRowName()
  {
    // If either array is missing, both become one-element arrays holding "". handleResponse then
    // loops once with an empty code, and the label views keep their layout text.
    if (labels != null && fieldCodes2 != null)
    {
      if (this.labels.length > 0)
      {
        // Each guard stops short arrays from overflowing; labels beyond the fifth are ignored.
        this.first.setText(this.labels[0]);
      }
      if (this.labels.length > 1)
      {
        this.second.setText(this.labels[1]);
      }
      if (this.labels.length > 2)
      {
        this.third.setText(this.labels[2]);
      }
      if (this.labels.length > 3)
      {
        this.fourthTxtViewTv_4.setText(this.labels[3]);
      }
      if (this.labels.length > 4)
      {
        this.fifth.setText(this.labels[4]);
      }
    }
    else
    {
      labels = new String[] { "" };
      fieldCodes2 = new String[] { "" };
    }
  }


  @Override
  public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int row, String columnNames[],
      String result[])
  {
    // The row's data holds one value per column, and a null value is shown as "-". columnNames is
    // indexed with the same index.
    String values[] = tableRow.data;
    DialogModel dlg = DialogModel.create();
    for (int index = 0; index < values.length; index++)
    {
      String sValue = values[index];
      if (sValue == null)
      {
        sValue = "-";
      }
      dlg.add(columnNames[index] + ":", sValue);
    }
    ConfirmDialog ssdialog = new ConfirmDialog();
    ssdialog.setTitle("详细信息");
    ssdialog.setListData(dlg.getTableList());
    ssdialog.setConfirmButton("确定", null);
    ssdialog.showIn(this.getActivity());
  }

  private void replaceTitle()
  {
    // transferButton is read here, so this must run after the views are bound in initColumns.
    transferButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        ((BaseActivity) getActivity()).startScreen(TransferMenuNew.class);
      }
    });
  }

}
