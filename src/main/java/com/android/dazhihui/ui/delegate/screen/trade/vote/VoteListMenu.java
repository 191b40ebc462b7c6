/*
 * Builds the vote business menu: names from a string array are shown as "1.Name", "2.Name" and so
 * on in a list. A click reads the label of the tapped row, strips the number prefix and compares
 * the rest with two string resources. A match with the shareholder meeting entry opens the meeting
 * choice screen. A match with the result entry opens TradeQueryActivity with a query bundle. Any
 * other entry does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.trade.vote;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 投票业务菜单页
 * 
 */
public class VoteListMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{
	
	
	private DzhHeader titleHeader;
	private MenuAdapter menuAdapter;


	

	@Override
	public boolean OnChildClick(View view) {

		// Header child tagged 0 finishes the activity; false is returned for every tag.
		int child = ((Integer) view.getTag()).intValue();
		if (child == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		titleHeader.refresh();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		// The title uses the same resource string that the click handler compares for the meeting
		// entry.
		String theMenuName = getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
		titleConfig.style = 40;
		titleConfig.title = theMenuName;
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		titleHeader = title;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trademenu_layout);

		ListView  listView  = (ListView) findViewById(R.id.TradeMenu_ListView);
		// The header comes from the layout and is set up here; getTitle may later replace this
		// reference.
		titleHeader = (DzhHeader) findViewById(R.id.addTitle);
		titleHeader.setup(this,this);
		String[] menuNames = getResources().getStringArray(R.array.TradeVoteMenu);
		// Rewrites the array in place with 1-based numbers, so ["A", "B"] becomes ["1.A", "2.B"].
		for(int i = 0;i<menuNames.length;i++){
			int j = i+1;
			menuNames[i] = j + "." + menuNames[i];
		}
		menuAdapter = new MenuAdapter(this,menuNames);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// The choice is made from the text of the tapped row rather than from position, so the
			// comparisons depend on the row labels matching the resource strings.
			TextView textView = (TextView) view.findViewById(R.id.child_tv);
			String menuTitle = textView.getText().toString();
			// Cuts at the first dot, which belongs to the number prefix, so "2.Result" gives
			// "Result" and any dots inside a name are kept.
			String theTitle = menuTitle.substring((menuTitle.indexOf(".") + 1));
			Resources resources = getResources();
			if (theTitle.equals(resources.getString(R.string.TradeMenu_VoteShareholderMeeting))){
				startActivity(com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen.class);
			}else if (theTitle.equals(resources.getString(R.string.TradeMenu_VoteShareholderMeeting_Result))){
				Bundle bundle = new Bundle();
				// These bundle entries are read by TradeQueryActivity; name_Mark carries the
				// stripped menu title.
				bundle.putInt("id_Mark",12886);
				bundle.putInt("mark_type",1);
				bundle.putString("name_Mark",theTitle);
				startScreen(TradeQueryActivity.class,bundle);
			}
		}
	}

	/**
	 * Holds the numbered array as given and returns it by position; item ids are just the
	 * positions.
	 */
	class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] items;

		public MenuAdapter(Context context,String[] items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItemHolder holer;
			// Inflates only when there is no recycled view; otherwise it reuses the holder stored
			// in the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_expandable_child3, null);
				holer = new MenuItemHolder();

				holer.label = (TextView) convertView.findViewById(R.id.child_tv);
				ImageView iv = (ImageView)convertView.findViewById(R.id.iv);
				convertView.setTag(holer);
			} else {
				holer = (MenuItemHolder) convertView.getTag();
			}
			
			holer.label.setText(items[position]);
			return convertView;
		}

		class MenuItemHolder {
			TextView label;
		}
	}
}
