/*
 * A RelativeLayout tile, inflated from ui_check_image at construction, that shows an image, a
 * check/remove icon and a "new" badge. select, setIsAdded and setCanCheck switch the icon between
 * the not-selected, selected and remove drawables. select and setCanCheck(false) grey the icon
 * with a zero-saturation filter, while the other switches clear the filter. The checked, isAdded
 * and selfSelect flags are only stored and read back. canCheck false makes setIsAdded show the
 * remove icon instead of changing isAdded.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;

public class CheckImageView extends RelativeLayout {

	private View contentView;

	private ImageView imageView;
	private ImageView checkBox;
	private ImageView newBadge;

	/**
	 * Set only by select and deselect; deselect changes no icon, so the last drawable stays on
	 * screen.
	 */
	private boolean checked;
	
	/**
	 * 是否可以勾选
	 */
	private boolean canCheck = true ;
	
	/**
	 * Changed only by setIsAdded, and only while canCheck is true.
	 */
	private boolean isAdded = false ;
	
	/**
	 * 自行选中比如默认选择
	 */
	private boolean selfSelect = false ;
	

	public CheckImageView(Context context) {
		// 两参构造中已调用initViews
		this(context, null);
	}

	public CheckImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// Inflated with no parent and then added as the only child, so the layout's root layout_*
		// attributes are not applied.
		contentView = LayoutInflater.from(getContext().getApplicationContext()).inflate(
				R.layout.ui_check_image, null);
		this.addView(contentView);

		imageView = (ImageView) contentView.findViewById(R.id.ui_image);
		checkBox = (ImageView) contentView.findViewById(R.id.ui_checkbox);
		// Each tile starts with the not-selected icon and no filter.
		checkBox.setImageResource(R.drawable.fun_not_select) ;
		checkBox.setColorFilter(null);
		
		newBadge = (ImageView) contentView.findViewById(R.id.ui_new);
		ImageView num = (ImageView)contentView.findViewById(R.id.ui_num);
		
	}

	public boolean isChecked() {
		return checked;
	}

	public void setImage(Bitmap image) {
		imageView.setImageBitmap(image);
	}

	public void setImage(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	/**
	 * 选择功能
	 */
	public void select() {
		checked = true;
		checkBox.setImageResource(R.drawable.fun_selected) ;
		// Saturation 0 shows the selected icon in grey-scale.
		ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
        checkBox.setColorFilter(colorMatrixColorFilter);
	}
	
	public void deselect() {
		checked = false;
	}

	/**
	 * 显示移除图标
	 */
	public void showRemoveIcon() {
		// Unlike setCanCheck(false), this shows the remove icon in its own colors and leaves
		// canCheck unchanged.
		checkBox.setImageResource(R.drawable.removefunc) ;
		checkBox.setColorFilter(null);
	}

	public boolean getCanCheck() {
		return canCheck;
	}

	public ImageView getCheckBtn() {
		return checkBox;
	}

	public ImageView getImageView() {
		return imageView ;
	}

	public boolean getIsAdded() {
		return isAdded;
	}
	
	public boolean getSelfSelect() {
		return selfSelect;
	}
	
	/**
	 * 设置移除图标
	 * @param flag 移除为false
	 */
	public void setCanCheck(boolean flag) {
		this.canCheck = flag;
		// Passing true only stores the flag and leaves the icon as it was.
		if(!flag) {
			checkBox.setImageResource(R.drawable.removefunc) ;
			ColorMatrix cm = new ColorMatrix();
	        cm.setSaturation(0);
	        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
	        checkBox.setColorFilter(colorMatrixColorFilter);
		}
	}
	
	/**
	 * 直接控制checkBox按钮是否显示
	 */
	public void setCheckImageVisibility(int visible) {
		this.checkBox.setVisibility(visible);
	}
	
	public void setIsAdded(boolean flag) {
		// When the tile cannot be checked, the flag is ignored and the greyed remove icon is
		// applied again.
		if(this.canCheck) {
			this.isAdded = flag ;
			// true shows the not-selected drawable and false the selected one, both without a
			// filter.
			if(flag) {
				checkBox.setImageResource(R.drawable.fun_not_select) ;
				checkBox.setColorFilter(null);
			}else {
				checkBox.setImageResource(R.drawable.fun_selected) ;
				checkBox.setColorFilter(null);
			}
		}else {
			setCanCheck(false);
		}
	}

	public void setSelfSelect(boolean selfSelect) {
		this.selfSelect = selfSelect;
	}

    /**
     * @param visible
     *            设置New图标的可见性
     */
    public void setNewVisible(boolean visible)
    {
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        if (visible)
            newBadge.setVisibility(View.VISIBLE);
        else
            newBadge.setVisibility(View.INVISIBLE);
    }
}
