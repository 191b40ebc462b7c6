/*
 * A tabbed trade-query screen that chooses its tab titles from the screen title and builds a
 * GgtOrderScreen for the selected tab. initContentViews fills titles only when none were supplied,
 * using the today-query or history-query menu array. createFragment then maps the selected tab's
 * text to a numeric category and passes it, with the screen title and market type, to the
 * fragment.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class GgtTabFragmentActivity extends TradeBaseNewFragmentActivity{
    /**
     * Stays 0 when no bundle is supplied.
     */
    private int shSzType;
    @Override
    protected void initContentViews() {
        // Titles set earlier are kept; a title matching neither menu string leaves titles null, so
        // createFragment returns null.
        if(titles==null){
            if(title.equals(resources.getString(R.string.TradeQueryMenu_DRCX))){
                titles=resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            }else if(title.equals(resources.getString(R.string.TradeQueryMenu_LSCX))){
                titles=resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        if(bundle!=null){
            shSzType=bundle.getInt("sh_sz_type");
        }
    }

    @Override
    public ScreenFragment createFragment(int position) {
        ScreenFragment fragment=null;
        if(titles!=null&&titles.length!=0){
            fragment=new GgtOrderScreen();
            Bundle bundle=new Bundle();
            // The tab is taken from selectedIndex; for example, a tab reading TradeQueryMenu_DRWT
            // gets category 12658, and a tab matching none of the four strings gets no category
            // key.
            if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {
                bundle.putInt("category",12660);
            } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {
                bundle.putInt("category", 12658);
            } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {
                bundle.putInt("category",12664);
            } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {
                bundle.putInt("category",12662);
            }
            // The screen title goes under "name_Mark", not the "title" key GgtQuiryActivity uses.
            bundle.putString("name_Mark",title);
            bundle.putInt("sh_sz_type",shSzType);
            fragment.setArguments(bundle);
            return fragment;
        }
        return null;
    }
}
