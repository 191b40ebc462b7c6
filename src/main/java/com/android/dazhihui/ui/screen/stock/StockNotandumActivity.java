/*
 * Shows and edits a text note tied to one stock, passed in as a StockVo intent extra. initData
 * derives the stock code, deletes any stored note for a stock outside the self-selected list,
 * loads the note through NoteStorage, and chooses read-only mode only when stored content exists.
 * updateMode then fills the views, either from the stored snapshot or from the current time and
 * live StockVo values. The save/edit button flips between the modes: in edit mode it copies the
 * screen into noteInfo and persists it. The readOnly flag and the button label both track the
 * mode, and confirmExit decides from the label.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 备注界面（编辑模式/查看模式）
 */
public class StockNotandumActivity extends BaseActivity implements View.OnClickListener {

    private TextView createDate, createTime;
    private TextView nameView ,priceView, changeRateView ,sizeHint;
    private EditText contentEdit;
    private Button saveOrEditButton;
    private RelativeLayout header;
    private View headMenuLeft ;
    
    
   
    /**
     * Set only from the intent extras; when it is null, stockCode stays null and initData stops
     * before loading or drawing anything.
     */
    private StockVo stockVo = null;
    private String stockCode = null;
    private String stockName = null;
    /**
     * Mirrors the current mode; onClick flips it and updateMode is only called once from initData.
     */
    private boolean readOnly = false;
    /**
     * Starts empty and is replaced by loadNote; onClick overwrites its fields from the views
     * before saving.
     */
    private NoteInfo noteInfo = new NoteInfo();
    /**
     * 通过编辑态更新/取消视图
     * @param readOnly
     */
    private void updateMode(boolean readOnly) {
    	// Read-only shows the stored snapshot, so price and change rate are the values captured at
    	// save time, not live quotes.
    	if (readOnly) {
            createDate.setText(noteInfo.createDate);
            createTime.setText(noteInfo.createTime);
            nameView.setText(noteInfo.stockName);
            priceView.setText(noteInfo.price);
            changeRateView.setText(noteInfo.changeRate);
            if (noteInfo.changeRate.contains("-")) {
                priceView.setTextColor(0xFF4FAA2D);
                changeRateView.setTextColor(0xFF4FAA2D);
            }
            contentEdit.setText(noteInfo.content);
            saveOrEditButton.setText("编辑");
            saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_edit);

            contentEdit.setFocusable(false);
            toggleKeyboard(false,contentEdit);
            sizeHint.setVisibility(View.GONE);
        } else {

            // Edit mode stamps the current date and time; if formatting throws, both labels are
            // set to empty strings.
            String curDate = "";
            String curTime = "";
            try {
                SimpleDateFormat formatdate = new SimpleDateFormat("yyyy年MM月dd" +
                        "",	Locale.getDefault());
                SimpleDateFormat formattime = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
                long curTimeStamp = System.currentTimeMillis();
                Date date = new Date(curTimeStamp);

                curDate = formatdate.format(date);
                curTime = formattime.format(date);

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            createDate.setText(curDate);
            createTime.setText(curTime);

            // Without a StockVo the name, price and change rate labels keep their layout defaults.
            if( stockVo != null ){
                nameView.setText(stockVo.getName());
                priceView.setText(stockVo.getCurrentValue());
                changeRateView.setText(stockVo.getZf());
                if (stockVo.getZf() != null && stockVo.getZf().contains("-")) {
                    priceView.setTextColor(0xFF4FAA2D);
                    changeRateView.setTextColor(0xFF4FAA2D);
                }
            }

            saveOrEditButton.setText("保存");
            saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_save);
            // Edit mode is entered from initData only when no content is stored, so the counter
            // starts at the full 140.
            sizeHint.setText(Html.fromHtml("还可以输入<font color='#3f3f3f'>" + 140 + "</font>字"));

            contentEdit.setFocusable(true);
            contentEdit.setFocusableInTouchMode(true);
            contentEdit.requestFocus();
            contentEdit.findFocus();

            toggleKeyboard(true,contentEdit);
            sizeHint.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.stock_notandum_activity);
        header = (RelativeLayout) findViewById(R.id.header);
        headMenuLeft = findViewById(R.id.head_menu_left);
        headMenuLeft.setOnClickListener(this);
        createDate = (TextView) findViewById(R.id.create_date);
        createTime = (TextView) findViewById(R.id.create_time);
        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.pice_value);
        changeRateView = (TextView) findViewById(R.id.zdf_value);
        contentEdit = (EditText) findViewById(R.id.et_value);
        sizeHint = (TextView) findViewById(R.id.size);
        saveOrEditButton = (Button) findViewById(R.id.save_or_edit);
        saveOrEditButton.setOnClickListener(this);
        // Recomputes the remaining count on every edit, e.g. 25 characters typed gives 140 - 25 =
        // 115.
        contentEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			} 

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
                sizeHint.setText(Html.fromHtml("还可以输入<font color='#3f3f3f'>"
                + (140 - s.length()) + "</font>字"));
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
        });
        // Must run after the views are looked up, because updateMode writes into them.
        initData();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
    }



    /******************************
     * 界面View回调方法
     *******************************/
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.head_menu_left){
            // Hides the keyboard before confirmExit may show a dialog or finish.
            toggleKeyboard(false,contentEdit);
            confirmExit();
        }else if(view.getId() == R.id.save_or_edit){
            // Switching to edit keeps the displayed date, time and price, so a re-edited note
            // keeps its original snapshot; the caret moves to the end of the existing text.
            if(readOnly){
                saveOrEditButton.setText("保存");
                saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_save);
                sizeHint.setVisibility(View.VISIBLE);
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                contentEdit.findFocus();
                contentEdit.setSelection(contentEdit.getText().length());

                readOnly = false;
                toggleKeyboard(true,contentEdit);

            }else{
                // Saves what is on screen: for a new note that is the time and quote shown when
                // edit mode began; when re-editing a loaded note it is the earlier stored values.
                // Content is trimmed, so whitespace-only text counts as empty and deletes the
                // note.
                noteInfo.createDate = createDate.getText().toString();
                noteInfo.createTime = createTime.getText().toString();
                noteInfo.stockName = nameView.getText().toString();
                noteInfo.price = priceView.getText().toString();
                noteInfo.changeRate = changeRateView.getText().toString();
                noteInfo.content = contentEdit.getText().toString().trim();

                sizeHint.setVisibility(View.GONE);
                saveNoteInfo(noteInfo);
                contentEdit.setFocusable(false);

                readOnly = true;
                saveOrEditButton.setText("编辑");
                saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_edit);
                toggleKeyboard(false,contentEdit);
            }
        }
    }

    @Override
    public void onBackPressed() { //系统返回键回调
        confirmExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void confirmExit(){
        // The label reads "保存" exactly while editing, so this asks for confirmation only when
        // unsaved edits are possible; the negative button just closes the dialog.
        if (saveOrEditButton.getText().equals("保存")) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("编辑备注");
            dialog.setMessage("你还未保存，确定退出？");
            dialog.setPositiveButton("退出",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            finish();
                        }
                    });
            dialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    });
            dialog.show();
        } else {
            finish();
        }
    }

    /******************************
     * 备注信息存储
     *******************************/
    static class NoteInfo {
        String createDate;
        String createTime;
        String stockName;
        String price;
        String changeRate;
        String content;
    };

    public static class NoteStorage {
        /**
         * Stored under "mNoteInfoKey_" plus the code as a string array in fixed order: date, time,
         * name, price, change rate, content. Each operation gets the database instance and
         * releases it right after.
         */
        public static void saveNote(String stockCode, NoteInfo noteInfo) {
            String keyStr = "mNoteInfoKey_"+stockCode;
            String[] stringArray = new String[] {noteInfo.createDate,
                    noteInfo.createTime,
                    noteInfo.stockName,
                    noteInfo.price,
                    noteInfo.changeRate,
                    noteInfo.content};

            DzhDatabase dzhdatabase = DzhDatabase.getInstance();
            dzhdatabase.saveStringArray(keyStr, stringArray);
            dzhdatabase.releaseResources();
        }


        public static void deleteNote(String stockCode) {
            String keyStr = "mNoteInfoKey_" + stockCode;
            DzhDatabase dzhdatabase = DzhDatabase.getInstance();
            dzhdatabase.deleteDzhValue(keyStr);
            dzhdatabase.releaseResources();
        }

        public static NoteInfo loadNote(String stockCode) {
            String keyStr = "mNoteInfoKey_" + stockCode;
            DzhDatabase dzhdatabase = DzhDatabase.getInstance();
            String[] inArray = dzhdatabase.getStringArray(keyStr);
            dzhdatabase.releaseResources();
            // A missing array or one with fewer than six entries yields null; loadNote then
            // substitutes an empty NoteInfo.
            if (inArray != null && inArray.length >= 6) {
                NoteInfo noteInfo = new NoteInfo();
                noteInfo.createDate = inArray[0];
                noteInfo.createTime = inArray[1];
                noteInfo.stockName = inArray[2];
                noteInfo.price = inArray[3];
                noteInfo.changeRate = inArray[4];
                noteInfo.content = inArray[5];
				return noteInfo;
			}
            return null;
        }
    }
    /**
     * Public entry that ignores a null or empty code before touching storage.
     */
    public static void deleteNote(String stockCode) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        NoteStorage.deleteNote(stockCode);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace == null)
            return;

        // Only the header background follows the theme; other LookFace values leave it unchanged.
        switch (lookFace) {
            case BLACK:
                header.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
                break;
            case WHITE:
                header.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                break;
        }

    }

    public void loadNote() {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        // An empty NoteInfo has null content, which makes initData choose edit mode.
        noteInfo = NoteStorage.loadNote(stockCode);
        if( noteInfo == null ){
            noteInfo = new NoteInfo();
         }
    }
    public void initData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stockVo = bundle.getParcelable("stockVo");
            if( stockVo != null ){
                stockCode = stockVo.getCode();
                stockName = stockVo.getName();
            }
        }
        // Without a stock code, noteInfo is never loaded and updateMode is never called, so the
        // screen keeps its blank layout and later clicks on the save button only fill the empty
        // noteInfo without storing it.
        if( stockCode == null ){
            Toast.makeText(this, "股票代码未拿到，请重新打开此页面", Toast.LENGTH_SHORT).show();
            return;
        }

        // Notes survive only for self-selected stocks, so a removed stock reopens with no note and
        // in edit mode.
        if (!SelfSelectedStockManager.getInstance().isSelfStock(stockCode)) {
            //非自选股
            StockNotandumActivity.deleteNote(stockCode);
        }
        loadNote();
        // Only content decides the mode; an empty but non-null stored string would still open
        // read-only.
        if(noteInfo == null || noteInfo.content == null){
            readOnly = false;
        }else{
            readOnly = true;
        }
        updateMode(readOnly);
    }



    /**
     * Empty content deletes the stored note instead of saving one. Otherwise the stock is added to
     * the self-selected list first, so initData will not delete the note on the next open.
     */
    public void saveNoteInfo(NoteInfo noteInfo){
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        if (TextUtils.isEmpty(noteInfo.content)) {
            deleteNote(stockCode);
            return;
        }
        if (!SelfSelectedStockManager.getInstance().isSelfStock(stockCode)) {
            SelfSelectedStockManager.getInstance().addSelfStock(stockCode, stockName);
        }
        NoteStorage.saveNote(stockCode, noteInfo);
    }
    /*****键盘******/
    public void toggleKeyboard(Boolean b,View edit){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(b){
            edit.requestFocus();
            imm.showSoftInput(edit, 2);

        }else{
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }
}
