/*
 * Shows a confirm dialog holding a vertical list of tappable option rows, each a dot icon plus a
 * label, and tracks which options are ticked. setOptions and setInitialSelection must run before
 * the dialog binds its views, because onExtraViewsBound builds the rows and the parallel state
 * arrays from them. Row clicks then flip entries in those arrays, and joinSelected reads them back
 * as one string.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.config.DateLists;
import com.android.dazhihui.trade.config.TradeConstants;

import java.util.ArrayList;

public class MultiChoiceContent extends ConfirmDialog{
	/**
	 * Filled side by side with optionLabels by setOptions, so index i of both lists refers to the
	 * same option.
	 */
	private ArrayList<String> optionValues=new ArrayList<String>();
	private ArrayList<String> optionLabels=new ArrayList<String>();
	private boolean[] selectedFlags;
	/**
	 * Holds the value of each ticked option, or "-1" for an unticked one; joinSelected skips the
	 * "-1" entries.
	 */
	private String[] selectedValues;
	private String[] initialSelection;
	private ArrayList<ImageView> optionIcons=new ArrayList<ImageView>();
	private LinearLayout checkContainer;
	private int maxLockedIndex=-1;//被锁定checkbox的最大序号值
	private TextView bottomTextView;
	private String bottomContent;
	private TextView investorNameView;
	private boolean showInvestor;
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.basedialog_layout3, null);
	}
	/**
	 * Concatenates ticked values in option order with no separator, e.g. values A, B, C with B and
	 * C ticked give "BC"; nothing ticked gives an empty string. Call only after onExtraViewsBound
	 * has built the rows, since selectedValues is null until then.
	 */
	public String joinSelected(){
		String result="";
		for(int k=0;k<selectedValues.length;k++){
			if(!selectedValues[k].equals("-1")){
				result+=selectedValues[k];
			}
		}
		return result;
	}
	@Override
	public void onExtraViewsBound(View contentView) {
		checkContainer=(LinearLayout)contentView.findViewById(R.id.checkviewLL);
		bottomTextView=(TextView)contentView.findViewById(R.id.bottomContent);
		investorNameView=(TextView)contentView.findViewById(R.id.tvName);
		Activity activity=AppContext.getInstance().getCurrentActivity();
		// With no live activity the method returns before any row is made, so the state arrays
		// stay null.
		if(activity==null||activity.isFinishing()){
			return;
		}
		if(!TextUtils.isEmpty(bottomContent)){
			bottomTextView.setVisibility(View.VISIBLE);
			bottomTextView.setText(bottomContent);
		}
		if(showInvestor){
			investorNameView.setVisibility(View.VISIBLE);
			investorNameView.setText("投资者："+TradeConstants.investorName+"\n"+DateLists.formatToday());
		}
		if(optionValues!=null&&optionValues.size()>0&&optionLabels!=null&&optionLabels.size()>0){
			// Row count follows the labels; optionValues must be at least as long, which
			// setOptions ensures by adding to both.
			int cnt=optionLabels.size();
		    selectedFlags=new boolean[cnt];
		    selectedValues=new String[cnt];
			LinearLayout.LayoutParams lp;
			LinearLayout ll;
			ImageView iv;
			TextView tv;
			for(int i=0;i<cnt;i++){
				selectedFlags[i]=false;
				selectedValues[i]="-1";
				ll = new LinearLayout(activity);
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setLayoutParams(lp);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setPadding(10, 0, 10, 0);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				//创建图片
				iv = new ImageView(activity);
				iv.setScaleX(0.5f);
				iv.setScaleY(0.5f);
				iv.setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
				// Rows 0 through maxLockedIndex get the locked icon; with the default -1 no row is
				// locked.
				if(maxLockedIndex>=0&&i<=maxLockedIndex){
					iv.setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_multi_unshape));
				}
				ll.addView(iv);
				optionIcons.add(iv);
				tv = new TextView(activity);
				tv.setTextAppearance(activity,android.R.style.TextAppearance_Small);
				tv.setText(optionLabels.get(i));
				tv.setTextColor(Color.BLACK);
				tv.setPadding(10, 15, 10, 15);
				ll.addView(tv);
				// The row's id is its index, which the click listener uses to find its flag, value
				// and icon.
				ll.setId(i);
				// Locked rows get no click listener, so taps cannot change them.
				if(maxLockedIndex<0||i>maxLockedIndex){
					ll.setOnClickListener(itemClickListener);
				}
				checkContainer.addView(ll);
			}
			// Initial entries are matched against labels, not values, and are applied only when
			// there are between one and cnt of them; a locked row can still be ticked this way.
			if(initialSelection!=null&&initialSelection.length!=0&&initialSelection.length<=cnt){
				for(int i=0;i<cnt;i++){
					for(int j=0;j<initialSelection.length;j++){
						if(optionLabels.get(i).equals(initialSelection[j])){
							selectedFlags[i]=true;
							selectedValues[i]=optionValues.get(i);
							optionIcons.get(i).setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
						}
					}
				}
			}
		}
	}
	public void setOptions(ArrayList<String> options) {
		for(int i=0;i<options.size();i++){
			// Each entry must be "value,label", e.g. "A,Stocks" yields value A and label Stocks;
			// an entry without a comma throws ArrayIndexOutOfBoundsException. Calls append, so
			// options from earlier calls are kept.
			String[] tmp=options.get(i).split(",");
			optionValues.add(tmp[0]);
			optionLabels.add(tmp[1]);
		}
	}
	public void setInitialSelection(String[] array){
		this.initialSelection=array;
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// 先修改标志位
			int i = view.getId();
			// Toggles the flag, then swaps the icon and records either the option's value or "-1"
			// to match.
			selectedFlags[i] = !selectedFlags[i];
			if (selectedFlags[i]) {
				optionIcons.get(i).setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
				selectedValues[i] = optionValues.get(i);
			}
			else {
				optionIcons.get(i).setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
				selectedValues[i] = "-1";
			}
		}

	};
}
