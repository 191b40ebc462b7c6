/*
 * A stock-connect query screen that reads a market type and a mark type from its launch bundle,
 * sets up the header and builds one content fragment. The fields readArguments sets feed both
 * createTitleObj and createFragment, so those only reflect the bundle once it has run. When
 * markType is 1, or is 2 with the newer-version flag on, the header gets a right image that
 * switches between list and card view. A click on that image flips the stored view mode and passes
 * it to the fragment on show.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.GgtRecordFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 港股通查询界面
 */
public class GgtQuiryActivity extends TradeBaseFragmentActivity {
    /**
     * Read from "sh_sz_type" and copied unchanged into the bundle of each fragment this activity
     * builds.
     */
    private int shSzType;
    /**
     * Decides whether the header offers the view-mode switch; only the values 1 and 2 are checked.
     */
    private int markType;
    @Override
    public boolean OnChildClick(View view) {
        // The tag must be an Integer: tag 0 closes the screen, tag 3 toggles the view mode, and
        // any other tag does nothing.
        int id=(int) view.getTag();
        if(id==0){
            finish();
        } else if(id == 3){
            // 在列表与卡片两种显示模式之间切换
            com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - viewMode.getValue());
            // Re-reading from the config keeps the field equal to the value just stored.
            viewMode=com.android.dazhihui.AppConfig.getInstance().getViewMode();
            // Same image rule as createTitleObj: ORIGINAL shows the card image, any other mode
            // shows the list image.
            if(viewMode==ViewMode.ORIGINAL){
                header.setRightImage(getResources().getDrawable(R.drawable.card));
            }else{
                header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
            // Only TableListScreen and GgtRecordFragment are told of the change; other fragment
            // types keep their layout.
            if(fragment!=null&&(fragment instanceof TableListScreen)){
                ((TableListScreen)fragment).onScreenSelected(viewMode);
            } else if(fragment!=null&&(fragment instanceof GgtRecordFragment)){
                ((GgtRecordFragment)fragment).changeViewMode(viewMode);
            }
        }
        return false;
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so an absent mark_type leaves the header
        // without the switch.
        shSzType=bundle.getInt("sh_sz_type");
        markType=bundle.getInt("mark_type");
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // For example, markType 2 with the newer-version flag off falls to the else branch and
        // gets style 40 with no right image.
        if(markType==1||(markType==2&& AppConfig.isSupportGgtVersionNew())){
            if(AppConfig.isSupportListSwitch()){
                config.style = 8232;
            }else{
                config.style = 40;
            }

            // Loading the mode here gives OnChildClick a current value to toggle from.
            viewMode=com.android.dazhihui.AppConfig.getInstance().getViewMode();
            if(viewMode==ViewMode.ORIGINAL){

                config.rightImage = getResources().getDrawable(R.drawable.card);
            }else{
                config.rightImage = getResources().getDrawable(R.drawable.list);
            }
        }else{
            config.style = 40;
        }
        config.title=this.title;
        config.listener=this;
    }

    @Override
    public ScreenFragment createFragment(int position) {
        DelegateFragment fragment=null;
        // Only positions 1 and 2 create a fragment; any other position returns null.
        switch (position){
            case 2:
                // The newer-version flag picks GgtRecordFragment, which the view-mode toggle can
                // update; this bundle carries no title.
                if(AppConfig.isSupportGgtVersionNew()){
                    fragment=new GgtRecordFragment();
                }else{
                    fragment=new GgtFragment();
                }
                Bundle bundle=new Bundle();
                bundle.putInt("category",category);
                bundle.putInt("sh_sz_type",shSzType);
                fragment.setArguments(bundle);
                break;
            case 1:
                // Whether or not the title matches one of these vote or behavior strings, the
                // result is a GgtOrderScreen with category, title and sh_sz_type.
                if(title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY))
                        ||title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE))
                        ||title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY_HISTORY))
                        ||title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE_HISTORY))
                        ||title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_RESULT))
                        ||title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_RESULT_HISTORY))
                        ||title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL))){
                    fragment=new GgtOrderScreen();
                    // Reuses the bundle variable declared under case 2, which is legal because
                    // both cases share one switch block.
                    bundle=new Bundle();
                    bundle.putInt("category",category);
                    bundle.putString("title",title);
                    bundle.putInt("sh_sz_type",shSzType);
                    fragment.setArguments(bundle);
                }else{
                    fragment=new GgtOrderScreen();
                    bundle=new Bundle();
                    bundle.putInt("category",category);
                    bundle.putString("title",title);
                    bundle.putInt("sh_sz_type",shSzType);
                    fragment.setArguments(bundle);
                }
        }
        return fragment;
    }
}
