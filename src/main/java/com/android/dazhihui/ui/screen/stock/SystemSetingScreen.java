/*
 * Lists system setting entries from a string array and acts on the tapped entry by comparing its
 * text with string resources. Two entries open other screens. The look entry and the font entry
 * each toggle their value in AppConfig and store it in DzhDatabase. Only the look branch reapplies
 * the theme here, through setLookFace, and changeLookFace then refreshes the header. Entries are
 * matched by text, so the array and the resource strings must match.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 系统设置：默认首页、换肤、大字体、推送设置（R.array.SystemSettingMenu）。换肤与字号和侧滑菜单
 * 一样存进 DzhDatabase（"dzh_look_face" 0 黑 1 白，"dzh_type_face" 1 大字 0 标准）。
 */
public class SystemSetingScreen extends BaseActivity implements DzhHeader.ChildClickListener {

    /** 界面风格被切换。 */
    public interface LookFaceChangeListener {
        void onLookFaceChanged();
    }

    /** 字号被切换。 */
    public interface TypeFaceChangeListener {
        void onTypeFaceChanged();
    }

    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.system_setting_screen);
        header = (DzhHeader) findViewById(R.id.customHeader);
        header.setup(this, this);
        // Kept final so the click listener can map a position to its text.
        final String[] items = getResources().getStringArray(R.array.SystemSettingMenu);
        ListView list = (ListView) findViewById(R.id.listview_func);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItem(items[position]);
            }
        });
    }

    /**
     * Any text that matches none of the four resource strings falls through and does nothing.
     */
    private void onItem(String text) {
        if (text.equals(getString(R.string.SystemSettingMenu_DefaultScreen))) {
            startActivity(new Intent(this, SettingDefaultScreen.class));
        } else if (text.equals(getString(R.string.DrawerSettingMenu_ChangeLook))) {
            // BLACK switches to WHITE, and any other face switches to BLACK.
            LookFace face = AppConfig.getInstance().getLookFace() == LookFace.BLACK ? LookFace.WHITE : LookFace.BLACK;
            AppConfig.getInstance().setLookFace(face);
            DzhDatabase database = DzhDatabase.getInstance();
            // Stores WHITE as 1 and anything else as 0, with the key used for the look face.
            database.saveIntValue("dzh_look_face", face == LookFace.WHITE ? 1 : 0);
            // Resources are released after each save, in both toggle branches.
            database.releaseResources();
            // Reapplies the theme on this screen. The font branch makes no such call here.
            setLookFace();
        } else if (text.equals(getString(R.string.DrawerSettingMenu_LargeSwitch))) {
            // LARGE switches to NORMAL, and any other size switches to LARGE; LARGE is stored as
            // 1.
            ScreenSize size = AppConfig.getInstance().getTypeFace() == ScreenSize.LARGE ? ScreenSize.NORMAL : ScreenSize.LARGE;
            AppConfig.getInstance().setTypeFace(size);
            DzhDatabase database = DzhDatabase.getInstance();
            database.saveIntValue("dzh_type_face", size == ScreenSize.LARGE ? 1 : 0);
            database.releaseResources();
        } else if (text.equals(getString(R.string.push_setting))) {
            startActivity(new Intent(this, MessageSettingScreen.class));
        }
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (header != null) {
            header.refreshLookFace();
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 16680;
        config.title = getString(R.string.DrawerSettingMenu_SystemSetting);
        config.listener = new DzhHeader.TitleListener() {
            @Override
            public boolean OnChildClick(View v) {
                // Only a header click tagged 0 closes the screen. Every click is reported as
                // handled.
                if (v.getTag() instanceof Integer && (Integer) v.getTag() == 0) {
                    finish();
                }
                return true;
            }
        };
    }

    @Override
    public void getTitle(DzhHeader header) {
    }
}
