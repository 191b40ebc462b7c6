/*
 * Shows the counterpart-reply screen, which switches between a buy list and a sell list (business
 * type 0 and 1) and passes search input and sort order to the visible list. The category comes
 * from the arguments and decides the button labels, the tip text, whether the number field shows
 * and whether the sort toggle can change. Each side's list is a BondConsultFragment child tagged
 * with business type plus category, so switching back reuses the existing one. Nothing is created
 * until updateTips runs, which happens from the radio group or from onFragmentChanged when this
 * fragment becomes visible. Each switch and search first calls setEntrustInfo on the list and then
 * applySort.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.PercentSorter;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;

/**
 * 交易回复首页
 */
public class DealReplyFragment extends DelegateFragment {

    /**
     * The search code, the number field and the sort toggle feed every child list through
     * setEntrustInfo and setDisplayMode.
     */
    private View rootView;

    private RadioGroup businessGroup;
    private RadioButton buyRadio;
    private RadioButton sellRadio;
    private EditText searchEdit;
    private EditText numEdit;
    private Button searchButton;
    private TextView tipsView;
    private TextView sortView;

    private FragmentManager childFragmentManager;
    /**
     * The child list now shown; submitSearch and the sort methods cast it to BondConsultFragment.
     */
    private ScreenFragment currentFragment;

    // 0 买入，1 卖出
    private int tradeType = 0;
    /**
     * Read from arguments; categories 22184, 22186, 22188 and 22190 get special labels or tips.
     */
    private int category;

    private void hideSortView() {
        // For 22184 and 22188 the sort toggle's visibility is never changed here, so it keeps
        // whatever the layout gives it.
        if (category != 22184 && category != 22188) {
            sortView.setVisibility(View.GONE);
        }

    }

    private void updateButtonLabels() {
        // Categories other than the three named keep the labels from the layout; only 22184 also
        // gets 18 dp by 4 dp padding.
        if (category == 22184) {
            buyRadio.setText("买入");
            sellRadio.setText("卖出");
            buyRadio.setPadding(SizeUtils.dp2px(18.0f), SizeUtils.dp2px(4.0f), SizeUtils.dp2px(18.0f), SizeUtils.dp2px(4.0f));
            sellRadio.setPadding(SizeUtils.dp2px(18.0f), SizeUtils.dp2px(4.0f), SizeUtils.dp2px(18.0f), SizeUtils.dp2px(4.0f));
        } else if (category == 22186 || category == 22190) {
            buyRadio.setText("买入报价");
            sellRadio.setText("卖出报价");
        }
    }

    private void bindListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes the keyboard search action only when the search went
                // through.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    return submitSearch();
                }
                return false;
            }
        });
        // The number field reacts to the keyboard search action the same way as the code field.
        numEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    return submitSearch();
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The button ignores submitSearch's result; a short code still shows its toast.
                submitSearch();
            }
        });
        businessGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override // android.widget.RadioGroup.OnCheckedChangeListener
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Selecting a side switches the list and rewrites the tip; the list is never
                // switched from anywhere else after the view is shown.
                if (i == R.id.rb_buy) {
                    updateTips(0);
                } else if (i == R.id.rb_sell) {
                    updateTips(1);
                }
            }
        });
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                cycleSort(DealReplyFragment.this.currentFragment, true);
            }
        });
    }

    private boolean submitSearch() {
        // A code of one to five characters is rejected, e.g. "60000" shows the toast and returns
        // false; the length check uses the untrimmed text, but the code passed on is trimmed.
        if (searchEdit.getText().toString().length() > 0 && searchEdit.getText().toString().length() < 6) {
            ToastUtils.showShort("请输入完整的六位代码");
            return false;
        } else if (numEdit.getText().length() == 0 && searchEdit.getText().length() == 0) {
            // With both fields empty the sort toggle is hidden before applySort, so the list falls
            // back to NORMAL order.
            hideSortView();
            applySort(currentFragment, false);
            ((BondConsultFragment) currentFragment).setEntrustInfo(searchEdit.getText().toString().trim(), numEdit.getText().toString(), true);
            return true;
        } else {
            ((BondConsultFragment) currentFragment).setEntrustInfo(searchEdit.getText().toString().trim(), numEdit.getText().toString(), true);
            // With any input the query is set first, then the toggle is shown so applySort keeps
            // or picks a directional order.
            showSortView();
            applySort(currentFragment, false);
            return true;
        }
    }

    private void showSortView() {
        if (category != 22184 && category != 22188) {
            sortView.setVisibility(View.VISIBLE);
        }

    }

    private ScreenFragment createFragment(int businessType) {
        BondConsultFragment fragment = new BondConsultFragment();
        Bundle bundle = new Bundle();
        // Only types 0 and 1 get arguments; any other value yields a list with an empty bundle.
        if (businessType != 0) {
            if (businessType == 1) {
                bundle.putInt("business_type", 1);
                bundle.putInt("category", category);
            }
        } else {
            bundle.putInt("business_type", 0);
            bundle.putInt("category", category);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private void switchFragment(int businessType) {
        ScreenFragment previousFragment = currentFragment;
        FragmentManager fragmentManager = childFragmentManager;
        // Before onCreateView there is no child manager, so nothing is switched and tradeType
        // stays unchanged.
        if (fragmentManager == null) {
            return;
        }

        ScreenFragment targetFragment = findOrCreateFragment(fragmentManager, businessType);
        tradeType = businessType;
        currentFragment = targetFragment;
        ((BondConsultFragment) targetFragment).setEntrustInfo(searchEdit.getText().toString().trim(), numEdit.getText().toString(), false);
        applySort(currentFragment, false);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (previousFragment != null) {
            // The outgoing list is told first, then hidden rather than removed, so its state is
            // kept for later.
            previousFragment.beforeHidden();
            transaction.hide(previousFragment);
        }

        if (!targetFragment.isAdded()) {
            // The tag matches the lookup in findOrCreateFragment, so each side of each category
            // has at most one list.
            transaction.add(R.id.main_content, targetFragment, businessType + String.valueOf(category));
        } else {
            transaction.show(targetFragment);
        }

        if (currentFragment != null) {
            currentFragment.show();
        }
        // Commits even after the host state is saved, so this transaction can be lost on restore
        // instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override // com.android.dazhihui.ui.delegate.screen.DelegateFragment
    public void readArguments() {
        super.readArguments();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives 22170; with no arguments at all the category stays 0 and no tip
            // is written.
            category = bundle.getInt("category", 22170);
        }
    }

    /**
     * businessType is 0 for buy and 1 for sell. It switches the child list first, then
     * rewrites the tip text for the four known categories.
     */
    public void updateTips(int businessType) {
        switchFragment(businessType);
        if (category == 22184) {
            SpanUtils spanUtils = SpanUtils.with(tipsView);
            // SpanUtils colours only the span just appended, so only the side-specific words get a
            // colour; 22184 and 22186 produce identical text.
            spanUtils.append("该页为对手方");
            spanUtils.append(businessType != 0 ? "卖出报价" : "买入报价");
            spanUtils.setForegroundColor(-65536);
            spanUtils.append("信息，您可以进行");
            spanUtils.append(businessType != 0 ? "买入成交回复" : "卖出成交回复");
            spanUtils.setForegroundColor(-16777216);
            spanUtils.create();
        } else if (category == 22186) {
            SpanUtils spanUtils2 = SpanUtils.with(tipsView);
            spanUtils2.append("该页为对手方");
            spanUtils2.append(businessType != 0 ? "卖出报价" : "买入报价");
            spanUtils2.setForegroundColor(-65536);
            spanUtils2.append("信息，您可以进行");
            spanUtils2.append(businessType != 0 ? "买入成交回复" : "卖出成交回复");
            spanUtils2.setForegroundColor(-16777216);
            spanUtils2.create();
        } else if (category == 22188) {
            SpanUtils spanUtils3 = SpanUtils.with(tipsView);
            spanUtils3.append("该页面为");
            // Unlike the other categories, 22188 tests businessType == 0, but the mapping is the same: 0
            // gives the buy wording.
            spanUtils3.append(businessType == 0 ? "买入询价" : "卖出询价");
            spanUtils3.setForegroundColor(-65536);
            spanUtils3.append("信息，您可以进行");
            spanUtils3.append(businessType == 0 ? "卖出报价" : "买入报价");
            spanUtils3.setForegroundColor(-16777216);
            spanUtils3.create();
        } else if (category == 22190) {
            SpanUtils spanUtils4 = SpanUtils.with(tipsView);
            // Differs from 22184 only in the opening words.
            spanUtils4.append("该页为");
            spanUtils4.append(businessType != 0 ? "卖出报价" : "买入报价");
            spanUtils4.setForegroundColor(-65536);
            spanUtils4.append("信息，您可以进行");
            spanUtils4.append(businessType != 0 ? "买入成交回复" : "卖出成交回复");
            spanUtils4.setForegroundColor(-16777216);
            spanUtils4.create();
        }
    }

    @Override // 父类 Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_reply, container, false);
        childFragmentManager = getChildFragmentManager();

        businessGroup = (RadioGroup) rootView.findViewById(R.id.rg_business);
        buyRadio = (RadioButton) rootView.findViewById(R.id.rb_buy);
        sellRadio = (RadioButton) rootView.findViewById(R.id.rb_sell);
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        searchButton = (Button) rootView.findViewById(R.id.btn_search);
        numEdit = (EditText) rootView.findViewById(R.id.et_num);
        tipsView = (TextView) rootView.findViewById(R.id.tv_tips);
        sortView = (TextView) rootView.findViewById(R.id.tv_sort);

        // The number field shows only for 22184, and with this flag value that category also hides
        // the code field.
        if (category == 22184) {
            numEdit.setVisibility(View.VISIBLE);
            if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
                searchEdit.setVisibility(View.GONE);
            }
        } else {
            numEdit.setVisibility(View.GONE);
        }

        bindListeners();
        updateButtonLabels();
        return rootView;
    }

    @Override
    public void onFragmentChanged(boolean hidden) {
        // Showing this fragment rebuilds the list and tip for the side last used; on first show
        // that is buy (0).
        if (!hidden) {
            updateTips(tradeType);
        }
    }

    private void applySort(ScreenFragment screenFragment, boolean isRefresh) {
        // A hidden toggle forces NORMAL order and leaves the icon as it is.
        if (sortView.getVisibility() == View.GONE) {
            ((BondConsultFragment) screenFragment).setDisplayMode(PercentSorter.SortOrder.NORMAL, isRefresh);
            return;
        }
        BondConsultFragment consultFragment = (BondConsultFragment) screenFragment;
        PercentSorter.SortOrder sortOrder = consultFragment.getDisplayMode();
        // A list with no direction gets a default by side: buy uses DOWN and sell uses UP, and an
        // existing direction is kept.
        if (sortOrder == PercentSorter.SortOrder.NORMAL) {
            sortOrder = tradeType == 0 ? PercentSorter.SortOrder.DOWN : PercentSorter.SortOrder.UP;
        }
        consultFragment.setDisplayMode(sortOrder, isRefresh);
        updateSortIcon(sortOrder);
    }

    // 切换排序方式
    private void cycleSort(ScreenFragment screenFragment, boolean isRefresh) {
        PercentSorter.SortOrder sortOrder;
        BondConsultFragment consultFragment = (BondConsultFragment) screenFragment;
        PercentSorter.SortOrder sortOrder2 = consultFragment.getDisplayMode();
        // Buy: NORMAL and UP go to DOWN, and DOWN goes to UP. Sell: NORMAL and UP go to DOWN...
        // except that NORMAL goes to UP. After the first tap both sides simply alternate UP and
        // DOWN, and any other value gives null.
        if (tradeType == 0) {
            if (sortOrder2 == PercentSorter.SortOrder.NORMAL) {
                sortOrder = PercentSorter.SortOrder.DOWN;
            } else if (sortOrder2 == PercentSorter.SortOrder.UP) {
                sortOrder = PercentSorter.SortOrder.DOWN;
            } else if (sortOrder2 == PercentSorter.SortOrder.DOWN) {
                sortOrder = PercentSorter.SortOrder.UP;
            } else {
                sortOrder = null;
            }
        } else if (sortOrder2 == PercentSorter.SortOrder.NORMAL) {
            sortOrder = PercentSorter.SortOrder.UP;
        } else if (sortOrder2 == PercentSorter.SortOrder.UP) {
            sortOrder = PercentSorter.SortOrder.DOWN;
        } else if (sortOrder2 == PercentSorter.SortOrder.DOWN) {
            sortOrder = PercentSorter.SortOrder.UP;
        } else {
            sortOrder = null;
        }

        consultFragment.setDisplayMode(sortOrder, isRefresh);
        updateSortIcon(sortOrder);
    }

    /**
     * Reuses the child registered under type plus category, e.g. "022184", and builds a new one
     * only when none is added.
     */
    private ScreenFragment findOrCreateFragment(FragmentManager fragmentManager, int businessType) {
        ScreenFragment fragment = (ScreenFragment) fragmentManager.findFragmentByTag(businessType + String.valueOf(category));
        if (fragment == null) {
            return createFragment(businessType);
        }
        return fragment;
    }

    private void updateSortIcon(PercentSorter.SortOrder sortOrder) {
        // The toggle is selected only for DOWN, so NORMAL, UP and null all show it unselected.
        sortView.setSelected(sortOrder == PercentSorter.SortOrder.DOWN);
    }
}
