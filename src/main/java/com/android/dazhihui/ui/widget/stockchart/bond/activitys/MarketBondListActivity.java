/*
 * Hosts one of three bond list fragments in a single container. Each static start method writes
 * the launch type to a static field and to the Intent extras. It adds NEW_TASK when the caller is
 * not an Activity. init then chooses the fragment from the Intent value. The extras bundle goes
 * unchanged to the more-list fragment, which gets bond type, market type and title, and to the
 * new-price fragment, which gets only a title. The filter fragment gets no arguments.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.stockchart.bond.fragments.MarketBondFilterListFragment;
import com.android.dazhihui.ui.widget.stockchart.bond.fragments.MarketBondMoreListFragment;
import com.android.dazhihui.ui.widget.stockchart.bond.fragments.MarketBondNewPriceListFragment;

public class MarketBondListActivity extends BaseActivity {

    /**
     * Chooses which fragment init() shows; each start call also puts it in its own Intent, so a
     * launch keeps its type even if a later start call runs before it reaches init().
     */
    private static final int FROM_BOND_MORE = 1;

    private static final int FROM_FILTER = 2;

    private static final int FROM_NEW_PRICE = 3;

    /**
     * Static state survives only while the process lives; init() reads the type from the Intent,
     * which is kept when the process is recreated.
     */
    private static int fromType = FROM_BOND_MORE;

    /**
     * 从行情筛选列表跳转
     */
    public static void startFromChooseFilter(Context context) {
        fromType = FROM_FILTER;
        Intent intent = new Intent(context, MarketBondListActivity.class);
        intent.putExtra("FROM_TYPE_KEY", FROM_FILTER);
        // Starting an activity from a non-Activity context such as an application or service needs
        // FLAG_ACTIVITY_NEW_TASK, because there is no caller task for it to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Only a title is added here, so the new-price fragment gets a bundle without the bond type or
     * market type keys.
     */
    public static void startFromNewPrice(Context context, String title) {
        fromType = FROM_NEW_PRICE;
        Intent intent = new Intent(context, MarketBondListActivity.class);
        intent.putExtra("FROM_TYPE_KEY", FROM_NEW_PRICE);
        intent.putExtra("TITLE_KEY", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 跳转到债券更多列表
     */
    public static void startScreen(Context context, int bondType, int marketType, String title) {
        // bondType and marketType only go into the extras. The activity never reads them and
        // passes the whole bundle to MarketBondMoreListFragment.
        fromType = FROM_BOND_MORE;
        Intent intent = new Intent(context, MarketBondListActivity.class);
        intent.putExtra("FROM_TYPE_KEY", FROM_BOND_MORE);
        intent.putExtra("BOND_TYPE_KEY", bondType);
        intent.putExtra("MARKET_TYPE_KEY", marketType);
        intent.putExtra("TITLE_KEY", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.market_bond_list_content);

        // getExtras returns null when the Intent carries no extras, and that null is passed on as
        // it is.
        Bundle bundle = getIntent().getExtras();

        // The static value is used only as the fallback when the Intent has no FROM_TYPE_KEY.
        fromType = getIntent().getIntExtra("FROM_TYPE_KEY", fromType);
        // After recreation the fragment manager has already restored the earlier fragment into the
        // container. Adding another would stack a duplicate, so returning keeps the restored one.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }

        // A type matching no branch leaves the container empty.
        if (fromType == FROM_BOND_MORE) {

            MarketBondMoreListFragment bondMoreListFragment = MarketBondMoreListFragment.newInstance(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, bondMoreListFragment, "MarketBondMoreListFragment");
            // commitAllowingStateLoss does not throw if state was already saved, but then this add
            // is lost if the activity is later restored from that saved state.
            transaction.commitAllowingStateLoss();
        } else if (fromType == FROM_FILTER) {
            MarketBondFilterListFragment bondFilterListFragment = MarketBondFilterListFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, bondFilterListFragment, "MarketBondFilterListFragment");
            transaction.commitAllowingStateLoss();
        } else if (fromType == FROM_NEW_PRICE) {
            MarketBondNewPriceListFragment bondNewPriceListFragment = MarketBondNewPriceListFragment.newInstance(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, bondNewPriceListFragment, "NewPriceListFragment");
            transaction.commitAllowingStateLoss();
        }
    }

}
