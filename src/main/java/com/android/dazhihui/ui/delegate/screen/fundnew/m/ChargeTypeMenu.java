/*
 * A DialogFragment that shows a list of items in a title-less sheet along the bottom edge of the
 * screen. The list is built once in onCreateView from whatever setItems stored, and closeMenu
 * dismisses the dialog.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.m;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的选项菜单，每项一行；点中一项时 MenuItemClickListener 先关掉菜单再处理该项。
 */
public class ChargeTypeMenu extends DialogFragment {
    private List<MenuItem> items = new ArrayList<MenuItem>();

    public void setItems(List<MenuItem> items) {
        // Only affects a menu whose view has not been built yet, since the adapter takes the list
        // in onCreateView.
        this.items = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it runs here while the view is being built.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.charge_type_menu, container, false);
        ListView listView = (ListView) view.findViewById(R.id.menu_list);
        listView.setAdapter(new MenuAdapter(getActivity(), items));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, once the dialog window exists, so full width and bottom
        // gravity replace the default centered size.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void closeMenu() {
        dismiss();
    }
}
