/*
 * Lets the user type or pick a referrer from a drop-down of "name,id" entries and shows the
 * matching name in a label. After init inflates the layout, setData supplies the entries and
 * attaches the adapter, whose filter narrows filteredItems by substring as the user types. Picking
 * an entry puts the id into the input and the name into the label. allItems and filteredItems are
 * fields of the outer class, read and replaced by both it and the adapter. Once setScrollView
 * names a container, a layout listener scrolls it to keep an anchor view above the soft keyboard
 * while the input has focus.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReferrerSearchLayout extends LinearLayout implements View.OnClickListener, TextWatcher,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener {

    /**
     * Keeps no list of its own; it reads the outer class's filteredItems at each call.
     */
    public class ReferrerAdapter extends BaseAdapter implements Filterable {
        ReferrerFilter filter;

        /**
         * Drops any narrowing so the full list is shown again; does nothing before setData.
         */
        public void resetFilter() {
            if (allItems != null) {
                filteredItems = allItems;
                this.notifyDataSetChanged();
            }
        }

        public int getCount() {
            // Returns 0 both before any data is set and when the filter matched nothing.
            if (filteredItems != null && filteredItems.size() >= 1) {
                return filteredItems.size();
            } else {
                return 0;
            }
        }

        public Filter getFilter() {
            // Created on first request and reused afterwards.
            if (filter == null) {
                filter = new ReferrerFilter();
            }

            return filter;

        }

        public Object getItem(int position) {
            if (filteredItems != null && filteredItems.size() >= 1) {
                return filteredItems.get(position);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int pos, View v, ViewGroup parent) {

            DropdownViewHolder dropView;

            // Rows are recycled: one is inflated only when no old row is passed in, and its child
            // views are cached in the tag to skip repeated lookups.
            if (v == null) {
                LayoutInflater layout = LayoutInflater.from(context);
                v = layout.inflate(R.layout.dropdown_list_item, null);
                dropView = new DropdownViewHolder();
                dropView.text = (TextView) v.findViewById(R.id.text);
                dropView.image = (ImageView) v.findViewById(R.id.image);
                v.setTag(dropView);
            } else {
                dropView = (DropdownViewHolder) v.getTag();
            }

            // An entry "Li,1001" is shown as "Li  1001"; the icon is hidden in every row.
            dropView.text.setText(filteredItems.get(pos).replace(",", "  "));
            dropView.image.setVisibility(View.GONE);
            return v;
        }

        private class ReferrerFilter extends Filter {

            protected FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();
                List<String> temp = new ArrayList<String>();

                // With no data the result is an empty list.
                if (allItems != null) {

                    for (int i = 0; i < allItems.size(); i++) {
                        // Matches the typed text anywhere in the entry, name or id, keeping the
                        // original order; typing "10" keeps both "A,1001" and "B,2100".
                        if (allItems.get(i).contains(prefix)) {
                            temp.add(allItems.get(i));
                        }
                    }
                }

                results.count = temp.size();
                results.values = temp;

                return results;
            }

            protected void publishResults(CharSequence prefix, FilterResults results) {
                // If no values came back, this falls back to all entries, or to a new empty list
                // when there is no data, so filteredItems is not null afterwards.
                filteredItems = (List<String>) results.values;

                if (filteredItems == null) {
                    if (null == allItems) {
                        filteredItems = new ArrayList<String>();
                    } else {
                        filteredItems = allItems;
                    }

                }
                ReferrerAdapter.this.notifyDataSetChanged();
            }

        }

        class DropdownViewHolder {
            TextView text;
            ImageView image;
        }
    }

    private ImageView arrowView;

    private TextView nameView;

    private String defaultName;

    private AutoCompleteTextView searchInput;

    /**
     * Entries in "name,id" form: after splitting on the comma, index 0 is the name and index 1 the
     * id.
     */
    private List<String> allItems;

    private ReferrerAdapter adapter;

    private List<String> filteredItems;

    private View scrollView;

    /**
     * Copied from the input's focus callback; the keyboard listener acts only while it is true.
     */
    private boolean hasFocus;

    private Context context;
    /**
     * 0 while the container is unscrolled, 1 once it has been scrolled for an open keyboard.
     */
    private int scrollStep = 0;

    public ReferrerSearchLayout(final Context context) {
        this(context, null);
    }

    public ReferrerSearchLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReferrerSearchLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void afterTextChanged(Editable arg0) {
        if (allItems != null) {
            for (int i = 0; i < allItems.size(); i++) {
                // Compares the trimmed input with each entry's id and restores the default name
                // whenever an entry's id differs.
                if (!allItems.get(i).split("\\,")[1].equals(searchInput.getText().toString().trim())) {
                    nameView.setText(defaultName);
                }
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Builds "name,id" from the trimmed input and the last entry in filteredItems with that id;
     * with no match the name part is the text "null", because a null String is concatenated. The
     * return inside finally hands back a result even when the lookup throws.
     */
    public String getReferrerInformation() {
        String referrerID = searchInput.getText().toString().trim();
        String referrerName = null;
        try {
            for (int i = 0; i < filteredItems.size(); i++) {
                String[] referrer = filteredItems.get(i).split("\\,");
                if (referrer[1].equals(referrerID)) {
                    referrerName = referrer[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return referrerName + "," + referrerID;
        }
    }

    /**
     * Must run before setData, reset or any listener callback, since they use the views found
     * here.
     */
    public void init() {
        initViews(R.layout.layout_referrer_search);
    }

    private void listenKeyboard(final View v, final View anchorView) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (hasFocus) {
                            Rect r = new Rect();
                            //获取当前界面可视部分  
                            v.getWindowVisibleDisplayFrame(r);
                            int screenHeight = v.getHeight();
                            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                            int heightDifference = screenHeight - r.bottom;

                            // From step 0, a gap over 200 px counts as an open keyboard: the
                            // container scrolls so the anchor's bottom meets the visible bottom.
                            // An anchor at 1500 with height 100 and a visible bottom of 1200
                            // scrolls by 400, and the step becomes 1.
                            if (scrollStep != 1) {
                                if (heightDifference > 200) {
                                    int[] location = new int[2];
                                    anchorView.getLocationInWindow(location);
                                    int height = location[1] + anchorView.getHeight() - r.bottom;
                                    v.scrollTo(0, height);
                                    scrollStep++;
                                } else {
                                    // A smaller gap at step 0 keeps the container unscrolled.
                                    v.scrollTo(0, 0);
                                    scrollStep = 0;
                                }
                            } else {
                                // At step 1 nothing changes until the gap closes; then the
                                // drop-down is hidden and the scroll undone.
                                if (heightDifference <= 0) {
                                    searchInput.dismissDropDown();
                                    v.scrollTo(0, 0);
                                    scrollStep = 0;
                                }
                            }

                        }
                    }
                });
    }

    public void initViews(final int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this layout as root, so the views become its children.
        View v = inflater.inflate(layoutId, this);
        searchInput = (AutoCompleteTextView) v.findViewById(R.id.edt_referrer);
        searchInput.addTextChangedListener(this);
        searchInput.setOnFocusChangeListener(this);
        searchInput.setOnItemClickListener(this);
        nameView = (TextView) v.findViewById(R.id.tv_name);
        // Kept so reset and afterTextChanged can restore the label's initial text.
        defaultName = nameView.getText().toString();
        // The label opens the drop-down only when it has default text.
        if (!TextUtils.isEmpty(defaultName)) {
            nameView.setOnClickListener(this);
        }
        arrowView = (ImageView) v.findViewById(R.id.img_arrow);
        arrowView.setOnClickListener(this);
    }

    public void onClick(View v) {

        searchInput.showDropDown();
        // Both the arrow and the label land here; with text present the filter is cleared so all
        // entries are listed, not only matches.
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            if (adapter != null) {
                adapter.resetFilter();
            }
        }
    }

    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (!hasFocus) {
            // Losing focus undoes the keyboard scroll; this uses scrollView, so setScrollView must
            // be called before the input can lose focus.
            scrollView.scrollTo(0, 0);
            scrollStep = 0;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (filteredItems == null) {
            return;
        }
        // The tapped position indexes filteredItems, the list the adapter shows; entries that do
        // not split into exactly two parts are ignored.
        String[] referrer = filteredItems.get(position).split("\\,");
        if (referrer.length == 2) {
            searchInput.setText(referrer[1]);
            searchInput.setSelection(referrer[1].length());
            nameView.setText(referrer[0]);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void reset() {
        nameView.setText(defaultName);
        // Clearing the input also runs afterTextChanged.
        searchInput.setText("");
    }

    public void resetScroll() {
        scrollView.scrollTo(0, 0);
        scrollStep = 0;
    }

    public void setArrow(Drawable drawable) {
        if (arrowView != null) {
            arrowView.setImageDrawable(drawable);
        }
    }

    public void setData(String[] datas) {
        // Both fields share one fixed-size list backed by the given array, so the drop-down starts
        // unfiltered; the adapter is created and attached only on the first call.
        allItems = filteredItems = Arrays.asList(datas);
        if (adapter == null) {
            adapter = new ReferrerAdapter();
            searchInput.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setScrollView(View scrollView, View anchorView) {
        this.scrollView = scrollView;
        // Each call adds another layout listener, so call once per container.
        listenKeyboard(scrollView, anchorView);
    }

}
