/*
 * Adds a stock holding to an entrust account or edits an existing one, storing cost price and
 * share count through ProfitUtil. readIntent treats an empty stockName extra as the new case and
 * creates an OfflineCapital bound to the entrust name; otherwise it loads the matching record by
 * entrust name and stock code. In the new case a StockSearchFragment is attached to the list
 * container and paired with a PricePopupPanel that stands in for the system keyboard. The fragment
 * reports the picked stock through onStockSelected and the result count through onCountChanged,
 * which resizes the list. Save and delete both finish with RESULT_OK.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapital;
import com.android.dazhihui.ui.widget.PricePopupPanel;
import com.android.dazhihui.ui.widget.WriteableImageView;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;

public class AddEditStockActivity extends BaseActivity implements View.OnClickListener, StockSearchFragment.OnStockSelectListener, StockSearchFragment.OnCountChangedListener {
    private Button deleteButton;
    private ImageView deleteImageView;
    private EditText amountEdit;
    private EditText costEdit;
    private String entrustName;
    private RelativeLayout headerLayout;
    private WriteableImageView leftButton;
    /**
     * True when the intent carried no stock name; it decides between search and fixed-name setup
     * and between insert and update on save.
     */
    private boolean isNewStock;
    private FrameLayout listContainer;
    /**
     * Created only in the new case; onConfigurationChanged and onKeyDown check it for null before
     * use.
     */
    private PricePopupPanel priceController;
    private Button saveButton;
    private RelativeLayout searchInputLayout;
    private EditText searchInputEdit;
    private StockSearchFragment searchStockFragment;
    private LinearLayout selectStockLayout;
    private String stockAmount;
    private String stockCode;
    private String stockCost;
    /**
     * The record that save and delete act on; in the new case onStockSelected fills in its stock
     * name, code and type.
     */
    private OfflineCapital stockHolding;
    private String stockName;
    private TextView stockNameAndCodeView;
    private TextView stockNameInputView;
    private TextView titleView;
    /**
     * Number of result rows last used to size the list, capped at 4 by onCountChanged; the search
     * field's touch handler reads it to reopen the list.
     */
    private int resultCount;

    /**
     * Validates in a fixed order (name, then cost, then amount) and stops at the first failure
     * with a toast, leaving the screen open.
     */
    private void saveStock() {
        if (this.isNewStock) {
            // Only a new stock needs this check, since an edited one already has its name.
            this.stockName = this.stockHolding.getName();
            if (TextUtils.isEmpty(this.stockName)) {
                Toast.makeText(this, "请输入股票名称或代码", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        this.stockCost = this.costEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(this.stockCost)) {
            Toast.makeText(this, "请输入成本价", Toast.LENGTH_SHORT).show();
            return;
        }
        // A cost that does not parse stays 0 and so is rejected by the same check as an explicit
        // 0.
        float cost = 0.0f;
        try {
            cost = Float.parseFloat(this.stockCost);
        } catch (NumberFormatException e) {
        }
        if (cost == 0.0f) {
            Toast.makeText(this, "成本价大于0", Toast.LENGTH_SHORT).show();
            return;
        }
        this.stockAmount = this.amountEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(this.stockAmount)) {
            Toast.makeText(this, "请输入股票数量", Toast.LENGTH_SHORT).show();
            return;
        }
        int amount = 0;
        try {
            amount = Integer.parseInt(this.stockAmount);
        } catch (NumberFormatException e2) {
        }
        this.stockHolding.setCostPrice(this.stockCost);
        this.stockHolding.setAmount(amount);
        // insertCapital is used for a new holding and updateCapital for the record loaded in
        // readIntent.
        if (this.isNewStock) {
            ProfitUtil.insertCapital(this.stockHolding);
        } else {
            ProfitUtil.updateCapital(this.stockHolding);
        }
        setResult(-1);
        finish();
    }

    // Keeps the system soft keyboard from showing when the search field gets focus
    private void configureSoftInput() {
        // On SDK 10 and below, clearing the input type is enough; newer levels set the window's
        // soft input mode and then call setSoftInputShownOnFocus(false) by reflection.
        if (Build.VERSION.SDK_INT <= 10) {
            this.searchInputEdit.setInputType(0);
            return;
        }
        getWindow().setSoftInputMode(3);
        // The method is looked up at run time; if the lookup or the call fails, the exception is
        // printed and the field keeps its default focus behavior.
        try {
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", Boolean.TYPE);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(this.searchInputEdit, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the search UI only for a new stock; an edit instead shows the stored values and
     * locks the name field.
     */
    private void setupContent() {
        if (this.isNewStock) {
            configureSoftInput();
            this.searchStockFragment = new StockSearchFragment();
            this.priceController = new PricePopupPanel(this, this, this.searchInputEdit);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is tagged with its simple class name; commitAllowingStateLoss lets the
            // commit run even after the state was saved, at the cost of the transaction possibly
            // being lost on restore.
            transaction.replace(R.id.fl_stock_list, this.searchStockFragment, this.searchStockFragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
            this.searchStockFragment.bindSearchInput(this.searchInputEdit);
            this.searchStockFragment.setTouchController(this.priceController);
            this.titleView.setText("新建股票");
            // Returning true consumes the touch, so the field's own handling does not run; after
            // any soft input is hidden, the price panel is shown 200 ms later, the list reopens if
            // results exist, and focus returns to the field.
            this.searchInputEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override // android.view.View.OnTouchListener
                public boolean onTouch(View v, MotionEvent event) {
                    AddEditStockActivity.this.priceController.hideSoftInput();
                    AddEditStockActivity.this.searchInputEdit.postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            AddEditStockActivity.this.priceController.show();
                            if (AddEditStockActivity.this.resultCount > 0) {
                                AddEditStockActivity.this.listContainer.setVisibility(View.VISIBLE);
                            }
                            AddEditStockActivity.this.searchInputEdit.requestFocus();
                        }
                    }, 200L);
                    return true;
                }
            });
            this.searchStockFragment.setStockSelectListener((StockSearchFragment.OnStockSelectListener) this);
            this.searchStockFragment.setCountListener((StockSearchFragment.OnCountChangedListener) this);
            // Touching the amount field closes the price keyboard view if it is showing; returning
            // false lets the field then handle the touch normally.
            this.amountEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override // android.view.View.OnTouchListener
                public boolean onTouch(View v, MotionEvent event) {
                    if (AddEditStockActivity.this.priceController.isShowing()) {
                        AddEditStockActivity.this.priceController.hideKeyboardView();
                        return false;
                    }
                    return false;
                }
            });
        } else {
            // Editing shows the values read from the intent extras rather than from the loaded
            // record.
            this.titleView.setText("编辑股票");
            this.deleteButton.setVisibility(View.VISIBLE);
            this.searchInputEdit.setText(this.stockName);
            this.stockNameInputView.setText(this.stockCode);
            this.amountEdit.setText(this.stockAmount);
            this.costEdit.setText(this.stockCost);
            this.searchInputEdit.setEnabled(false);
            this.deleteButton.setVisibility(View.VISIBLE);
        }
        this.leftButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.deleteImageView.setOnClickListener(this);
    }

    /**
     * Deletes at once without confirmation and reports RESULT_OK so the caller can reload.
     */
    private void deleteStock() {
        ProfitUtil.deleteCapital(this.stockHolding);
        setResult(-1);
        finish();
    }

    private void findViews() {
        this.headerLayout = (RelativeLayout) findViewById(R.id.header);
        this.leftButton = (WriteableImageView) findViewById(R.id.head_menu_left);
        this.titleView = (TextView) findViewById(R.id.activity_title);
        RelativeLayout stockNameLayout = (RelativeLayout) findViewById(R.id.ll_stock_name);
        TextView stockNameView = (TextView) findViewById(R.id.tv_stock_name);
        LinearLayout selectLayout = (LinearLayout) findViewById(R.id.input_viewgroup);
        this.searchInputEdit = (EditText) findViewById(R.id.edit);
        this.selectStockLayout = (LinearLayout) findViewById(R.id.ll_stock_input);
        this.stockNameInputView = (TextView) findViewById(R.id.tv_stock_name_input);
        this.stockNameAndCodeView = (TextView) findViewById(R.id.tv_stock_code);
        this.deleteImageView = (ImageView) findViewById(R.id.iv_delete);
        LinearLayout moneyLayout = (LinearLayout) findViewById(R.id.ll_money);
        TextView moneySymbolView = (TextView) findViewById(R.id.tv_money_symbol);
        this.costEdit = (EditText) findViewById(R.id.et_money_amount);
        TextView moneyUnitView = (TextView) findViewById(R.id.tv_money_unit);
        LinearLayout amountLayout = (LinearLayout) findViewById(R.id.ll_amount);
        this.amountEdit = (EditText) findViewById(R.id.et_amount);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
        this.deleteButton = (Button) findViewById(R.id.btn_delete);
        this.saveButton = (Button) findViewById(R.id.btn_save);
        this.listContainer = (FrameLayout) findViewById(R.id.fl_stock_list);
        this.searchInputLayout = (RelativeLayout) findViewById(R.id.searchstock_input);
        KeyboardView priceKeyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
    }

    private void readIntent() {
        Intent intent = getIntent();
        this.stockAmount = intent.getStringExtra("stockAmount");
        this.stockCode = intent.getStringExtra("stockCode");
        this.stockCost = intent.getStringExtra("stockCost");
        this.stockName = intent.getStringExtra("stockName");
        this.entrustName = intent.getStringExtra("entrustName");
        // An empty or missing stockName marks the new case; the edit case relies on entrustName
        // and stockCode to find the record through ProfitUtil.findRecord.
        this.isNewStock = TextUtils.isEmpty(this.stockName);
        if (this.isNewStock) {
            this.stockHolding = new OfflineCapital();
            this.stockHolding.setEntrustName(this.entrustName);
            return;
        }
        this.stockHolding = ProfitUtil.findRecord(this.entrustName, this.stockCode);
    }

    @Override // com.android.dazhihui.ui.screen.BaseActivity
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        if (face != null) {
            switch (face) {
                case WHITE:
                    this.headerLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                    return;
                case BLACK:
                    this.headerLayout.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
                    return;
                default:
                    return;
            }
        }
    }

    @Override // com.android.dazhihui.ui.screen.BaseActivity
    protected void init(Bundle savedInstanceState) {
        // readIntent runs first because setupContent depends on isNewStock and the intent values,
        // and findViews follows setContentView because the views exist only after inflation.
        readIntent();
        setContentView(R.layout.activity_add_stock);
        findViews();
        setupContent();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_menu_left) {
            finish();
            return;
        }
        if (id == R.id.btn_save) {
            saveStock();
            return;
        }
        if (id == R.id.btn_delete) {
            deleteStock();
        } else if (id == R.id.iv_delete) {
            this.selectStockLayout.setVisibility(View.GONE);
            this.searchInputEdit.setText("");
            this.searchInputLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel exists only in the new case; on a configuration change both the soft input and
        // the price keyboard are hidden.
        if (this.priceController != null) {
            this.priceController.hideSoftInput();
            this.priceController.hideKeyboardView();
        }
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A showing price keyboard is closed first, and only a second
        // Back finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.priceController != null && this.priceController.isShowing()) {
                this.priceController.hideSoftInput();
                this.priceController.hideKeyboardView();
                return false;
            }
            finish();
        }
        // Keys other than Back are not handled here, and every path returns false.
        return false;
    }

    @Override // com.android.dazhihui.ui.screen.stock.profit.StockSearchFragment.OnStockSelectListener
    public void onStockSelected(String stockName, String stockCode, int stockType) {
        // The choice goes straight into the holding that saveStock will store; then the search row
        // is swapped for the selection row and both the keyboard view and the list are hidden.
        this.stockHolding.setStockName(stockName);
        this.stockHolding.setStockCode(stockCode);
        this.stockHolding.setStockType(stockType);
        this.searchInputLayout.setVisibility(View.GONE);
        this.selectStockLayout.setVisibility(View.VISIBLE);
        this.stockNameInputView.setText(stockName);
        this.stockNameAndCodeView.setText(stockCode);
        this.priceController.hideKeyboardView();
        this.listContainer.setVisibility(View.GONE);
    }

    @Override // com.android.dazhihui.ui.screen.stock.profit.StockSearchFragment.OnCountChangedListener
    public void onCountChanged(int count) {
        // The list shows at most four rows. For example, a count of 7 after a previous 0 becomes
        // 4, makes the list visible and sets its height to dipToPx(4*35+30+2 = 172) plus 4 minus 1
        // pixels; a count of 0 hides it with height dipToPx(32) minus 1. An unchanged capped count
        // does nothing.
        int stockCount = count;
        if (stockCount > 4) {
            stockCount = 4;
        }
        if (this.resultCount != stockCount) {
            if (stockCount > 0) {
                if (this.listContainer.getVisibility() != View.VISIBLE) {
                    this.listContainer.setVisibility(View.VISIBLE);
                }
            } else if (stockCount == 0) {
                this.listContainer.setVisibility(View.GONE);
            }
            this.resultCount = stockCount;
            ViewGroup.LayoutParams layoutParams = this.listContainer.getLayoutParams();
            layoutParams.height = (Functions.dipToPx(this, (this.resultCount * 35) + 30 + 2) + stockCount) - 1;
            this.listContainer.setLayoutParams(layoutParams);
        }
    }
}
