/*
 * Lists the titles of the documents passed in the intent and opens the tapped one in
 * BrowserActivity. initViews sets up the header, then loadDocuments fills documentNames from the
 * "document" parcelable list, and DocumentAdapter shows those names. DocumentItemListener reads
 * the same index from documents, so names and documents stay in step. With no extras or no list,
 * the name array is empty and the list shows no rows.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.List;

/**
 * 相关文档列表，点击打开文档链接
 */
public class OfferRepurchaseDocumentMenu extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private LayoutInflater inflater;
	private String[] documentNames;
	/**
	 * May stay null, but it is only read on an item click, and rows exist only when it was loaded.
	 */
	private List<OfferRepurchaseQueryMenu.SignDocument> documents;

	/**
	 * 初始化控件
	 */
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		inflater = LayoutInflater.from(this);
		loadDocuments();
		ListView table = (ListView) findViewById(R.id.list);
		table.setAdapter(new DocumentAdapter(this.documentNames));
		table.setOnItemClickListener(new DocumentItemListener());
	}

	private void loadDocuments() {
		// Starting with an empty array means the adapter always gets a non-null array, even
		// without extras.
		documentNames = new String[0];
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			documents = bundle.getParcelableArrayList("document");
			if (documents != null) {
				documentNames = new String[documents.size()];
				for (int i = 0; i < documents.size(); i++) {
					// Name i is the title of document i, so a row's position indexes both arrays.
					documentNames[i] = documents.get(i).title;
				}
			}
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Only tag 0, the back button, is handled; every tap returns false.
		int id = (Integer) v.getTag();
		if (id == 0) { // 返回
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.title = getResources().getString(
				R.string.OfferRepurchaseMenu_HYCX);
		titleConfig.style = 40;
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader mheader) {
		this.header = mheader;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_query_layout);
		initViews();
	}

	class DocumentViewHolder {
		TextView label;
	}

	class DocumentAdapter extends BaseAdapter {

		private String[] names;

		public DocumentAdapter(String[] names) {
			this.names = names;
		}

		@Override
		public int getCount() {
			// The count comes from the name array that was passed in, so it matches the number of
			// documents loaded.
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DocumentViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.ui_expandable_child4, null);
				holder = new DocumentViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.child_tv);
				convertView.setTag(holder);
			} else {
				holder = (DocumentViewHolder) convertView
						.getTag();
			}
			// Visibility is set on every bind, because the item layout is shared and may start
			// hidden.
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText(names[position]);
			return convertView;
		}
	}

	class DocumentItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			OfferRepurchaseQueryMenu.SignDocument document = documents.get(position);
			// A document with empty content opens nothing. Otherwise its title is passed as
			// "names" and its content as "nexturl" to BrowserActivity.
			if (!TextUtils.isEmpty(document.content)) {
				Intent intent = new Intent(OfferRepurchaseDocumentMenu.this,
						BrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("names", document.title);
				bundle.putString("nexturl", document.content);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

}
