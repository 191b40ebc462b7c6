/*
 * Sidebar filter panel: loadGroups parses strings into AttrGroup lists shown through
 * AttrGroupAdapter, where the user ticks options. Reset clears every selection. Confirm builds one
 * map per group from a fixed filter id to the comma-joined goods ids of its ticked options, hands
 * the list to the FilterCallback, then closes. The back icon, the confirm button and the back key
 * all call the CloseCallback without a check, so setCloseMenuCallBack must come first; the
 * FilterCallback is optional. The three buttons share one debounced listener.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sidebar;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fundnew.n.AttrGroup;
import com.android.dazhihui.ui.delegate.screen.fundnew.n.AttrValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FilterPopup extends RelativeLayout {
    public interface CloseCallback{
        public void onClose();
    }
    public interface FilterCallback{
        public void onFilterConfirmed(List<HashMap<String, String>> resultMapList);
    }

    private View rootView;
    private CloseCallback closeCallback;
    private FilterCallback filterCallback;
    private ListView listView;
    private TextView resetView;
    private TextView sureView;
    private List<AttrValue> values;
    private AttrValueAdapter valueAdapter;
    private List<AttrGroup> groups;
    private ImageView backView;
    private AttrGroupAdapter groupAdapter;
    /**
     * Dispatches on view id because reset, confirm and back share this one listener.
     */
    private ClickDebounceListener clickListener = new ClickDebounceListener() {
        @Override
        protected void onSafeClick(View v) {
            int id = v.getId();
            if (id == R.id.filter_reset) {
                for (int i = 0; i < groups.size(); i++) {
                    for (int j = 0; j < groups.get(i).getValues().size(); j++) {
                        groups.get(i).getValues().get(j).setSelected(false);
                    }
                }
                // Only the flags change, so notifying the group adapter rebinds each row and its
                // grid from the cleared values.
                groupAdapter.notifyDataSetChanged();
            } else if (id == R.id.select_brand_back_im) {
                FilterPopup.this.closeCallback.onClose();
            } else if (id == R.id.filter_sure) {
                List<HashMap<String,String>> selctedMap = new ArrayList<>();
                for (int i = 0; i < groups.size(); i++) {
                    // Each ticked id gets a trailing comma, e.g. ids A1 and B2 ticked in group
                    // 风险等级 give {"1323": "A1,B2,"}, and a group with no ticks gives an empty
                    // string.
                    String join = "";
                    for (int j = 0; j < groups.get(i).getValues().size(); j++) {
                        if (groups.get(i).getValues().get(j).isSelected()) {
                            join += groups.get(i).getValues().get(j).getGoods() + ",";
                        }
                    }
                    // A map is added for every group, even one with nothing ticked, so the list
                    // size equals the group count.
                    HashMap<String ,String> m = new HashMap<>();
                    m.put(mapFilterId(groups.get(i).getName()),join);
                    selctedMap.add(m);
                }
                if (FilterPopup.this.filterCallback != null){
                    FilterPopup.this.filterCallback.onFilterConfirmed(selctedMap);
                }
                // Closing comes after the callback, so the receiver gets the results before the
                // panel is dismissed.
                FilterPopup.this.closeCallback.onClose();
            }
        }
    };

    public FilterPopup(Context context) {
        super(context);
        rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_goods_details,this);
        listView = (ListView)rootView.findViewById(R.id.selection_list);
        resetView = (TextView)rootView.findViewById(R.id.filter_reset);
        sureView = (TextView)rootView.findViewById(R.id.filter_sure);
        backView = (ImageView) rootView.findViewById(R.id.select_brand_back_im);
        resetView.setOnClickListener(clickListener);
        sureView.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        // Consumes every key event; only back on key-down closes, so the matching key-up does not
        // close a second time.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        FilterPopup.this.closeCallback.onClose();
                    }
                }
                return true;
            }
        });
        values = new ArrayList<>();
        valueAdapter = new AttrValueAdapter(context);
        valueAdapter.setValues(values);
        groups = new ArrayList<>();
        // The adapter holds this same list, so loadGroups refills it in place rather than
        // replacing it.
        groupAdapter = new AttrGroupAdapter(context,groups);
        listView.setAdapter(groupAdapter);
    }
    public void setCloseMenuCallBack(CloseCallback callback){
        this.closeCallback = callback;
    }
    public void setMyCallBack(FilterCallback myCallBack){
        this.filterCallback = myCallBack;
    }
    // each entry has the form "name|remark|id:label,id:label,..."
    public void loadGroups(List<String> groupVos){
        try {
            List<HashMap<String[],List<String>>> valueList=new ArrayList<>();
            for (String groupItem:groupVos){
                // split takes a regex, hence the escaped pipe; with fewer than two fields the name
                // and remark stay null.
                String[] valueArray = groupItem.split("\\|");
                String[] headItems = new String[2];
                if (valueArray.length > 1){
                    headItems[0] = valueArray[0];
                    headItems[1] = valueArray[1];
                }
                List<String> itemValues = new ArrayList<>();
                // Without a third field the group gets no options.
                if (valueArray.length > 2) {
                    String[] values = valueArray[2].split(",");
                    for (int i = 0; i < values.length; i++) {
                        itemValues.add(values[i]);
                    }
                }
                // Each map holds exactly one entry, keyed by the name and remark array itself.
                HashMap<String[],List<String>> itemBean = new HashMap<>();
                itemBean.put(headItems,itemValues);
                valueList.add(itemBean);
            }
            // Old groups are cleared only after every string is split, so a failure while
            // splitting keeps them, while a later failure leaves only the groups built so far.
            groups.clear();
            Iterator it = valueList.iterator();//返回此列表元素的迭代器
            while(it.hasNext()){						//如果仍有元素可以迭代，则返回 true
                HashMap<String[],List<String>> jsonData = (HashMap<String[],List<String>>)it.next();	//返回迭代的下一个元素
                Iterator valueIterator=jsonData.keySet().iterator();
                while(valueIterator.hasNext()){
                    String[] key=(String[]) valueIterator.next();
                    Object value=jsonData.get(key);
                    AttrGroup group = new AttrGroup();
                    group.setName(key[0]);
                    group.setRemark(key[1]);
                    List<AttrValue> vs= new ArrayList<>();
                    for (int j = 0; j < ((List)value).size(); j++) {
                        AttrValue v = new AttrValue();
                        // For example "A1:Stock" gives goods A1 and value Stock; an entry without
                        // ':' throws into the catch, and any text after a second ':' is dropped.
                        v.setGoods(((List)value).get(j).toString().split(":")[0]);
                        v.setValue(((List)value).get(j).toString().split(":")[1]);
                        v.setSelected(false);
                        vs.add(v);
                    }
                    group.setValues(vs);
                    groups.add(group);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // This runs after the catch as well, so the list shows whatever groups exist even when
        // parsing failed.
        groupAdapter.notifyDataSetChanged();
    }
    /**
     * Maps the four known group names to fixed filter ids; any other name, or null from a short
     * entry, gives an empty key.
     */
    private String mapFilterId(String key){
        if (key == null){
            return "";
        }
        if (key.equals("基金类型")){
            return "1260";
        }else if(key.equals("状态选择")){
            return "1395";
        }else if(key.equals("风险等级")){
            return "1323";
        }else if(key.equals("基金净值")){
            return "1094";
        }else {
            return "";
        }
    }
}
