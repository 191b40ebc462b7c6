/*
 * Implements a compound view that shows one selected string in a text view beside a dropdown
 * button; the button opens a popup list of strings below the view and dims what lies behind it.
 * setData stores the list, the selected index and the text. The inner adapter reads the same
 * dataList and colours the selected row. A row click writes the chosen string back, closes the
 * popup and reports a changed index to the ItemChangeListener. Each constructor runs initView
 * first, because the other methods use the views, adapter and list it creates.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;

public class DropDownEditTextView  extends RelativeLayout{
    private Context context;
    private ColorStateList textColors;
    private ImageView selectButton;
    private ListView listView;
    /**
     * Built on the first open and then reused, so its width stays the width this view had at that
     * moment.
     */
    private PopupWindow popupWindow = null;
    private View popupView;
    private DropDownAdapter adapter;
    DropDownEditTextView.ItemChangeListener onItemChangeListener;
    DropDownEditTextView.ListImageClickListener onListItemImageClickListener;

    /**
     * 列表的当前选定Item
     */
    private int selectedItemPosition=-1;
    /**
     * 对应的列表的Item数据集
     */
    private ArrayList<String> dataList=null;
    /**
     * Read by the adapter when it binds rows, so a change shows the next time the list opens,
     * because showDropDown refreshes the adapter before showing.
     */
    boolean canDelItem=false;   //设置下拉框中元素是否可以被删除

    private CustomTextView textView;

    public DropDownEditTextView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public DropDownEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public DropDownEditTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context=context;
        initView();
    }

    /**
     * initialSelectedItem must be a valid index when the list is non-empty, since list.get would
     * throw otherwise. With notifyItemChanged true the listener fires even if the index equals the
     * current one.
     */
    public void setData(ArrayList<String> list, int initialSelectedItem, boolean notifyItemChanged) {
        this.dataList =list;
        if(list==null||list.size()==0){
            // 没有列表，清空文本
            this.textView.setText("");
            this.selectedItemPosition =-1;
        }else{
            // Shows the dropdown button again, which setText may have hidden.
            this.setCanDropDown(true);
            this.selectedItemPosition =initialSelectedItem;
            adapter.setSelectedPosition(initialSelectedItem);

            String initialSelectedItemContent=list.get(initialSelectedItem);
            this.textView.setText(initialSelectedItemContent);

            if(this.onItemChangeListener!=null&&notifyItemChanged){
                this.onItemChangeListener.onItemChange(list.get(initialSelectedItem), initialSelectedItem);
            }
        }

        // Closes an open popup so it does not keep showing rows from the old list.
        if(popupWindow!=null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }

        }

    }

    //设置文本内容，并隐藏下拉按钮

    public void setText(String text){
        // The button is hidden but dataList is left as it was; only setData with a non-empty list
        // shows the button again.
        this.setCanDropDown(false);
        this.textView.setText(text);
    }

    //获取当前TextView的字符串
    public String getCurrentItem(){
        return textView.getText().toString();
    }

    private void setCanDropDown(boolean canDropDown) {
        if(canDropDown){
            selectButton.setVisibility(View.VISIBLE);
        }else{
            selectButton.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps the outer index and the adapter's highlight in step, but leaves the displayed text
     * unchanged.
     */
    public void setCurrentPositon(int position) {
        this.selectedItemPosition =position ;
        adapter.setSelectedPosition(position);
    }

    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.trade_edit_selecter3, this);

        RelativeLayout relativeLayout=(RelativeLayout) this.findViewById(R.id.rl);

        textView=(CustomTextView) this.findViewById(R.id.textView);
        // Saved so that setEditable can switch between the full colour state list and its default
        // colour.
        textColors = this.textView.getTextColors();

        selectButton=(ImageView) this.findViewById(R.id.btn_select);
        selectButton.setImageResource(R.drawable.trade_dropdown);
        selectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With no rows, tapping the button does nothing; otherwise each tap toggles the
                // popup.
                if(adapter.getCount()>0){
                    if(popupWindow!=null&&popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }else{
                        showDropDown();
                    }
                }
            }
        });
        adapter=new DropDownEditTextView.DropDownAdapter();
        // Inflated once with no parent; the same view becomes the popup's content on every open.
        popupView= LayoutInflater.from(this.getContext()).inflate(R.layout.dropdown_edittext_popup, null);
        listView=(ListView) popupView.findViewById(R.id.dropdown_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                String selectedContent=dataList.get(arg2);
                textView.setText(selectedContent);
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                // The listener fires only when the index changes: if row 2 is already selected and
                // row 2 is tapped again, the text is set and the popup closes, but no callback is
                // made.
                if(onItemChangeListener!=null && arg2 !=selectedItemPosition){
                    onItemChangeListener.onItemChange(selectedContent, arg2);
                }
                // Updated after the comparison above, which needs the old index.
                selectedItemPosition =arg2;
                adapter.setSelectedPosition(arg2);
            }
        });
    }

    private void showDropDown(){
        if(popupWindow==null){
            // The final argument makes the popup focusable, and setOutsideTouchable below lets a
            // touch outside it close it.
            popupWindow = new PopupWindow(popupView,this.getWidth() , LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // A fully transparent background, so only the list layout is visible.
            ColorDrawable dw = new ColorDrawable(0x00);
            popupWindow.setBackgroundDrawable(dw);
        }
        if(adapter.getCount()!=0){
            // Rebinds the rows so that the latest highlight and canDelItem value appear.
            adapter.notifyDataSetChanged();
            popupWindow.showAsDropDown(this);
            // Must run after showAsDropDown, because the content view has a parent only once the
            // popup is shown.
            dimBackground(popupWindow,0.35f);
        }

    }

    /** 使弹出窗口后面的背景变暗
     * @param popupWindow 弹出窗口
     * @param bgdAlpha 背景变暗程度
     */
    private void dimBackground(PopupWindow popupWindow,float bgdAlpha) {
        View popupView = popupWindow.getContentView();
        final ViewParent parent;
        // From API 23 the code climbs two levels from the content view instead of one to reach the
        // view that carries the window layout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { /*Android M 解决方法*/
            parent = popupView.getParent().getParent();
        } else {
            parent = popupView.getParent();
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (parent instanceof View) {
            final View p = (View) parent;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) p.getLayoutParams();
            // With FLAG_DIM_BEHIND set, dimAmount 0.35 darkens whatever lies behind the popup
            // window by 35 percent; 0 would leave it unchanged and 1 would make it fully dark.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = bgdAlpha;
            wm.updateViewLayout(p, lp);
        } else {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popupWindow.getContentView().getLayoutParams();
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = bgdAlpha;
            wm.updateViewLayout(popupWindow.getContentView(), lp);
        }
    }

    public class DropDownAdapter extends BaseAdapter{

        /**
         * Starts at 0 while the outer index starts at -1; the two match only after setData,
         * setCurrentPositon or a row click.
         */
        private int selectedPosition =0;
        private int selectedColor=context.getResources().getColor(R.color.bule_color);
        private int normalColor=context.getResources().getColor(R.color.black);

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows, which also stops the dropdown button from
            // opening the popup.
            if(dataList==null||dataList.size()<1){
                return 0;
            }else{
                return dataList.size();
            }

        }

        @Override
        public Object getItem(int arg0) {
            if(dataList==null||dataList.size()<1){
                return null;
            }else{
                return dataList.get(arg0);
            }
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder=null;
            // Reuses recycled row views: the holder is stored in the tag so the child views are
            // looked up once per inflated row.
            if(convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.dropdown_list_item, null);
                holder=new ViewHolder();
                holder.textView=(TextView) convertView.findViewById(R.id.text);
                holder.imageView=(ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            holder.textView.setText(dataList.get(position));

            // Exactly one row gets the selected colour; every other row is set back to normal,
            // because a recycled view may still carry the highlight from another position.
            if(this.selectedPosition ==position){
                holder.textView.setTextColor(selectedColor);
            }else{
                holder.textView.setTextColor(normalColor);
            }

            if(canDelItem){
                holder.imageView.setVisibility(View.VISIBLE);
            }else{
                holder.imageView.setVisibility(View.GONE);
            }

            // The listener is set again on each bind because it captures position, and a recycled
            // view may now show a different row.
            holder.imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if(onListItemImageClickListener!=null){
                        onListItemImageClickListener.onImageClick(dataList.get(position));
                    }
                    // Closes the popup after reporting the item; the list itself is not changed
                    // here.
                    if(popupWindow!=null&&popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                }
            });
            return convertView;
        }


        class ViewHolder{
            TextView textView;
            ImageView imageView;
        }
    }

    public interface ItemChangeListener{
        public void onItemChange(String selectedItem, int selectedItemPosition);
    }

    public void setOnItemChangeListener(ItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    public void setAddTextChangedListener(TextChangedListener onTextChangedListener) {
    }


    /**
     * 返回数据集合
     */
    public ArrayList<String> getDataList() {
        return dataList;
    }

    /***
     *获取当前的ItemChangeListener
     */
    public ItemChangeListener getOnItemChangeListener() {
        return onItemChangeListener;
    }


    /**
     * 设置editableTextView是否可以编辑
     * @param editable
     */
    public void setEditable(boolean editable){
        if(editable){
            // When editable, the whole colour state list is restored so the text follows its state
            // colours; when not, only the default colour is applied, so disabling does not switch
            // the text to the disabled colour.
            this.textView.setTextColor( this.textColors);
        }else{
            this.textView.setTextColor(this.textColors.getDefaultColor());
        }
        this.textView.setEnabled(editable);
    }

    public void styleTextView() {
        // Requires the text view to sit directly in a RelativeLayout, since its layout params are
        // cast to RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams= (LayoutParams) this.textView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.textView.setLayoutParams(layoutParams);
        this.textView.setGravity(Gravity.CENTER);
        // The float overload of setTextSize uses scaled pixels, so this is 20sp.
        this.textView.setTextSize(20);
    }


    /***
     * 获取当前Item的索引
     */
    public int getSelectedItemPosition(){
        return this.selectedItemPosition;
    }


    public interface  TextChangedListener{
    }


    public interface ListImageClickListener{
        /**
         * 下拉文本图标点击事件侦听器
         * @param selectedItem
         */
        public void onImageClick(String selectedItem);
    }


    /**
     * 设置密文回调
     */
    public void setTransformationMethod(TransformationMethod method) {
        // Guarded in case this runs before initView has assigned textView.
        if (textView != null) {
            textView.setTransformationMethod(method);
        }
    }

    /**
     * 设置下拉框下拉列表是否可以删除
     *
     */
    public void setCanDelItem(boolean b) {
        canDelItem=b;
    }


    public void setOnListItemImageClickListener(ListImageClickListener onListItemImageClickListener){
        this.onListItemImageClickListener=onListItemImageClickListener;
    }
}
