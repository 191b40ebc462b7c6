/*
 * Combines a text box with suggestions and an arrow button into a picker for entries in the form
 * "code,name", and can keep that text box above the on-screen keyboard. inflateLayout or
 * inflateDefaultLayout must run before the other methods and before the view is sized, since they
 * all use the text box it looks up. setData supplies the entries; SearchAdapter shows whatever
 * filteredData holds, and filtering, the arrow and setData all replace that list. bindScrollView
 * adds a layout listener that scrolls the bound view only while the text box has focus, and
 * onFocusChange also resets that scroll.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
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

public class DealerSearchLayout extends LinearLayout
        implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener {

    private AutoCompleteTextView edtReferrer;
    private ImageView imgArrow;
    private View scrollView;
    /**
     * Keyboard scroll phase, only ever 0 or 1: it goes to 1 once the bound view has scrolled the
     * child above the keyboard, and back to 0 when the keyboard closes or focus is lost.
     */
    private int scrollState = 0;
    private Context context;
    private SearchAdapter adapter;
    /**
     * The list the dropdown, item clicks and getReferrerInformation all read; it is allData itself
     * or the latest filter result.
     */
    private List<String> filteredData;
    private List<String> allData;
    private OnSelectItemListener selectListener;
    /**
     * Mirrors the text box focus so the global layout listener does nothing while the text box is
     * unfocused.
     */
    private boolean focused;

    public DealerSearchLayout(Context context) {
        this(context, null);
    }

    public AutoCompleteTextView getEdtReferrer() {
        return edtReferrer;
    }

    public DealerSearchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DealerSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Looks up the code for the typed name by splitting each entry of filteredData at its first
     * comma and comparing the second part to the trimmed text; the last match wins. For entries
     * "001,North" and text "North" the result is "001,North"; with no match the code part becomes
     * the string "null".
     */
    public String getReferrerInformation() {
        String traderName = edtReferrer.getText().toString().trim();
        String traderCode = null;

        // An entry without a comma throws ArrayIndexOutOfBoundsException, and a null filteredData
        // throws NullPointerException; both are caught here, keeping any code found so far.
        try {
            for (int i = 0; i < filteredData.size(); i++) {
                String[] arr = filteredData.get(i).split("\\,");
                if (arr[1].equals(traderName)) {
                    traderCode = arr[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally means the method always returns this string and never throws
            // from inside the try.
            return traderCode + "," + traderName;
        }
    }

    public String getText() {
        return edtReferrer.getText().toString();
    }

    public void inflateDefaultLayout() {
        inflateLayout(R.layout.layout_dealer_search);
    }

    /**
     * Inflates the layout into this view, so it needs the ids edt_referrer and img_arrow; both
     * views get their listeners here.
     */
    public void inflateLayout(int layout) {
        View view = LayoutInflater.from(context).inflate(layout, this);

        edtReferrer = (AutoCompleteTextView) view.findViewById(R.id.edt_referrer);
        edtReferrer.setOnFocusChangeListener(this);
        edtReferrer.setOnItemClickListener(this);

        imgArrow = (ImageView) view.findViewById(R.id.img_arrow);
        imgArrow.setOnClickListener(this);
    }

    /**
     * The arrow toggles the dropdown; when opening with text present it also restores the full
     * list, since typing leaves filteredData as the filter's result.
     */
    @Override
    public void onClick(View view) {
        if (edtReferrer.isPopupShowing())
            edtReferrer.dismissDropDown();
        else {
            edtReferrer.showDropDown();
            if (!TextUtils.isEmpty(edtReferrer.getText().toString())) {
                if (adapter != null) adapter.restoreAllData();
            }
        }
    }

    /**
     * Shares the caller's list with no copy; the adapter is made once and later calls only notify
     * it, so setAdapter runs a single time.
     */
    public void setData(List<String> data) {
        allData = data;
        filteredData = allData;
        if (adapter == null) {
            adapter = new SearchAdapter();
            edtReferrer.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setArrow(Drawable drawable) {
        if (imgArrow != null)
            imgArrow.setImageDrawable(drawable);
    }

    /**
     * Same as the List overload, using a fixed-size list backed by the array.
     */
    public void setData(String[] data) {
        List<String> list = Arrays.asList(data);
        this.allData = list;
        filteredData = allData;
        if (adapter == null) {
            adapter = new SearchAdapter();
            edtReferrer.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Losing focus resets the bound scroll view to the top. Without bindScrollView, scrollView is
     * null and only the scroll state is reset.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (!hasFocus) {
            if (scrollView != null) scrollView.scrollTo(0, 0);
            scrollState = 0;
        }
    }

    /**
     * The keyboard listener is added to scrollView itself, so scrollView is both what is measured
     * and what scrolls; each call adds another listener.
     */
    public void bindScrollView(View scrollView, View scrviewChild) {
        this.scrollView = scrollView;
        listenKeyboardLayout(scrollView, scrviewChild);
    }

    /**
     * position indexes filteredData, the list the adapter showed, so a chosen row maps to the same
     * entry. A listener may rewrite the text that goes into the box; either way the cursor is
     * moved to the end.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (filteredData == null) return;

        String item = (String) filteredData.get(position);
        if (selectListener != null) {
            String returnValue = selectListener.formatSelected(item);
            edtReferrer.setText(returnValue);
            Editable editable = edtReferrer.getText();
            Selection.setSelection(editable, editable.length());
        } else {
            edtReferrer.setText(item);
            Editable editable = edtReferrer.getText();
            Selection.setSelection(editable, editable.length());
        }
    }

    public void setOnSelectItemListener(OnSelectItemListener selectItemListener) {
        this.selectListener = selectItemListener;
    }

    public interface OnSelectItemListener {
        String formatSelected(String selected);
    }

    /**
     * Moves rootView so scrviewChild sits just above the keyboard on the first layout where the
     * keyboard is open, then waits in state 1 until it closes.
     */
    private void listenKeyboardLayout(final View rootView, final View scrviewChild) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!focused) return;

                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        // Keyboard height estimated as the part of rootView below the visible
                        // window frame; about 0 with no keyboard.
                        int softHeight = rootView.getHeight() - r.bottom;

                        if (scrollState != 1) {
                            // A gap over 200 pixels counts as an open keyboard; smaller gaps
                            // scroll back to the top and reset the state.
                            if (softHeight > 200) {
                                int[] location = new int[2];
                                scrviewChild.getLocationInWindow(location);//具体要滑到的控件

                                // Scroll amount that puts the child's bottom edge on the visible
                                // frame bottom: a child at window y 1100 with height 300 and a
                                // frame bottom of 1200 gives a scroll of 200.
                                int y = location[1] + scrviewChild.getHeight() - r.bottom;
                                rootView.scrollTo(0, y); // 输入框滑动到键盘上方
                                scrollState++;
                            } else {
                                rootView.scrollTo(0, 0);
                                scrollState = 0;
                            }
                        } else { // 键盘收起
                            // In state 1, only a gap of zero or less counts as the keyboard
                            // closing, which closes the dropdown and resets the scroll.
                            if (softHeight <= 0) {
                                edtReferrer.dismissDropDown();
                                rootView.scrollTo(0, 0); // 滑动到最上方
                                scrollState = 0;
                            }
                        }
                    }
                });
    }

    /**
     * Keeps the dropdown as wide as this whole layout, arrow included, rather than only the text
     * box.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        edtReferrer.setDropDownWidth(w);
    }

    public class SearchAdapter extends BaseAdapter implements Filterable {
        SearchFilter filter;

        /**
         * Puts the full list back, so the next dropdown shows all entries; does nothing before
         * setData.
         */
        public void restoreAllData() {
            if (allData == null) return;
            filteredData = allData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (filteredData == null || filteredData.size() < 1) return 0;

            return filteredData.size();
        }

        @Override
        public Filter getFilter() {
            if (filter == null) filter = new SearchFilter();
            return filter;
        }

        @Override
        public Object getItem(int position) {
            if (filteredData == null || filteredData.size() < 1) return null;

            return filteredData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through the holder tag; each row shows the raw "code,name" entry with
         * the image hidden.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dropdown_list_item, null);

                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                // A size with no unit is taken as scaled pixels (sp).
                holder.textView.setTextSize(14);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(filteredData.get(position));
            holder.imageView.setVisibility(GONE);
            return convertView;

        }

        /**
         * 数据过滤
         */
        private class SearchFilter extends Filter {

            /**
             * Returns an empty list for any constraint, so every filtering pass leaves the
             * dropdown empty until restoreAllData or setData runs.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                ArrayList<String> filterers = new ArrayList<String>();
                results.values = filterers;
                results.count = filterers.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null result falls back to allData, or to an empty list when no data is set, so
                // filteredData is non-null after publishing.
                filteredData = (List<String>) results.values;
                if (filteredData == null) {
                    if (allData == null) {
                        filteredData = new ArrayList<String>();
                    } else {
                        filteredData = allData;
                    }
                }
                notifyDataSetChanged();
            }

        }

        class ViewHolder {
            TextView textView;
            ImageView imageView;
        }
    }

}
