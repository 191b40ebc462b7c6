/*
 * Adapter for an editable grid of function entries, backed by the caller's list, which it reorders
 * and shrinks in place. Two position markers, with -100 meaning none, shape each cell: the
 * selected cell gets a highlighted background and a visible delete button, and the hidden cell
 * stays in the layout but is drawn invisible. Delete clicks and cell clicks clear the selection
 * and report to the DragGridListener, and removeItem also ends editing half a second after the
 * removal.
 */
package com.android.dazhihui.ui.widget.draggrid;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.ui.widget.dragexpandgrid.view.DragGridListener;

import java.util.ArrayList;
import java.util.Collections;

public class DragGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so moveItem and removeItem also change the caller's list.
     */
    private ArrayList<FunctionItemInfo> items;
    private DragGridListener callback;
    /**
     * -100 matches no valid position, so no cell is hidden until a real position is set.
     */
    private int hidePosition = -100;
    private int selectedPosition = -100;
    /**
     * Bound to the Looper of the thread that constructs the adapter; it runs the delayed cancel in
     * removeItem.
     */
    private Handler handler = new Handler();

    public DragGridAdapter(Context context, ArrayList<FunctionItemInfo> items, DragGridListener callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    /**
     * Refreshes at once so the matching cell turns invisible; passing -100 shows every cell again.
     */
    public void setHidePosition(int hidePosition) {
        this.hidePosition = hidePosition;
        notifyDataSetChanged();
    }

    /**
     * Unlike setHidePosition this does not refresh; the highlight and delete button appear on the
     * next getView pass.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.gridview_behind_itemview, null);
            holder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_ll);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.deleteView = (ImageButton) convertView.findViewById(R.id.delet_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FunctionItemInfo info = items.get(position);
        // The "more" entry shows a fixed add icon; other entries get the default icon first,
        // replacing any recycled image, and then the image loaded from their URL.
        if (info.isMore()) {
            holder.iconView.setImageResource(R.drawable.add_func);
        } else {
            holder.iconView.setImageResource(R.drawable.icon); //默认图标
            ImageLoader.getInstance(context).display(info.getImgurl(), holder.iconView);
        }

        holder.nameView.setText(info.getFunname());

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before the callback means any refresh the callback triggers draws no
                // cell as selected.
                selectedPosition = -100;
                callback.onDeleteClick(position, info);
            }
        });

        // Only the WHITE and BLACK looks set a highlight color; under any other look the
        // background is left as it was.
        if (selectedPosition==position) {
            if (AppConfig.getInstance().getLookFace() == LookFace.WHITE){
                holder.editLayout.setBackgroundColor(context.getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
            } else if(AppConfig.getInstance().getLookFace() == LookFace.BLACK){
                holder.editLayout.setBackgroundColor(context.getResources().getColor(R.color.function_icon_selected));
            }
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.editLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.deleteView.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = -100;
                callback.onCancelEdit();
            }
        });

        // INVISIBLE rather than GONE keeps the cell's slot in the grid, so its neighbours do not
        // shift.
        if (position == hidePosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Bubbles the item one step at a time by swapping neighbours, shifting every item between the
     * two positions by one. For example, moving [A,B,C,D] from 1 to 3: swap(1,2) gives [A,C,B,D]
     * and swap(2,3) gives [A,C,D,B]. The selection follows the moved item. No refresh is made, so
     * the caller must call notifyDataSetChanged. Both positions must be valid indices.
     */
    public void moveItem(int oldPosition, int newPosition) {
        FunctionItemInfo item = items.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // After the swaps the item already sits at newPosition, so this only writes the same item
        // again.
        items.set(newPosition, item);
        selectedPosition = newPosition;
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
        // Ends editing 500 ms after the removal, on the handler's thread, which gives the grid
        // time to redraw without the item.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onCancelEdit();
            }
        },500);
    }

    /**
     * Caches the four child views of a cell; deleteView is typed ImageView but holds the
     * ImageButton found in the layout.
     */
    class ViewHolder {
        public LinearLayout editLayout;
        public ImageView iconView;
        public ImageView deleteView;
        public TextView nameView;
    }

    /**
     * Does not refresh; call notifyDataSetChanged to remove the highlight from the screen.
     */
    public void clearSelection(){
        selectedPosition = -100;
    }
}
