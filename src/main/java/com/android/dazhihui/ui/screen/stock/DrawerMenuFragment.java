/*
 * Runs the app's side drawer menu. It builds a list from a string-array resource, gives each row
 * an icon for the current skin, and on a tap compares the row's text with known menu strings to
 * open web pages, screens, trading or permission prompts, or to flip the skin, font size or
 * short-thread setting. The adapter and the click handler share the fragment's mLookFace and
 * mDzhTypeFace fields, save each change to DzhDatabase and notify the listeners that were set. The
 * hotline number is fetched through a ParamRequest, cached in servicePhone after handleResponse
 * parses it, and then dialled. A report code armed by setPendingCode is sent at most once, by the
 * first show, resume, pause or hide event that finds the fragment visible and resumed.
 */
package com.android.dazhihui.ui.screen.stock;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.LoginStateListener;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSettings;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.ui.model.stock.UserDataStorageManager;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.MessageListScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.StatusBarUtil;
import com.android.dazhihui.util.StockNavigator;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 左下滑菜单栏界面
 *
 */
public class DrawerMenuFragment extends ScreenFragment implements
        View.OnClickListener,
        ResponseListener,
        AppContext.PushListener,
        LoginStateListener {

    /**
     * Root of the inflated home_menu layout; changeLookFace repaints its background.
     */
    private View rootView;
    private ImageView menuImage;
    private ListView funcListView;
    private TextView versionText;
    private TextView phoneText;
    /**
     * These alternate header views belong to titleLayoutAlt, which is shown only when the app flag
     * equals 8624. The version label is written to both headers, but the phone label goes to one
     * or the other.
     */
    private TextView versionTextAlt;
    private TextView phoneTextAlt;
    private View dividerTop;
    private View dividerBottom;
    /**
     * initMenu keeps exactly one of titleLayout and titleLayoutAlt visible, picked by the app
     * flag.
     */
    private LinearLayout titleLayout;
    private LinearLayout titleLayoutAlt;
    private MenuAdapter menuAdapter;
    /**
     * Cached titles from the DrawerSettingMenu array, loaded on first use. A row's position
     * indexes both this array and menuIcons.
     */
    private String[] menuTitles;
    /**
     * Saved in onCreateView so that MenuAdapter.getView can inflate rows. The adapter therefore
     * cannot bind rows before the view has been created.
     */
    private LayoutInflater inflater;
    /**
     * Drawable ids per menu position, built lazily by getMenuIcon for the skin in effect at that
     * moment. changeLookFace sets it back to null so the next bind rebuilds it for the new skin.
     */
    private int[] menuIcons;

    /**
     * The most recent hotline request. handleResponse compares by identity, so any other response
     * routed to this fragment is ignored.
     */
    ParamRequest mRequest;
    /**
     * Stays null until a hotline response is parsed. While it is null, tapping the hotline row
     * fetches the number instead of dialling.
     */
    private String servicePhone = null;

    /**
     * Callback fired after the short-thread checkbox in a menu row fires its change event.
     */
    public interface ShortWizardListener {
        void onShortWizardChanged();
    }

    /**
     * Pending report code. A value of -1 means nothing is armed. Any non-negative value makes the
     * next qualifying visibility event report once. initMenu also resets it to -1.
     */
    private int mCode = -1;

    /**
     * Each of these listeners may be null and is checked before it is called. They are invoked
     * after a skin, font or short-thread change made from this menu.
     */
    private SystemSetingScreen.LookFaceChangeListener lookFaceListener;
    private SystemSetingScreen.TypeFaceChangeListener typeFaceListener;
    private ShortWizardListener menuListener;

    public DrawerMenuFragment() {
        // Only obtains the AppConfig singleton; the returned instance is not stored.
        AppConfig.getInstance();
    }

    /**
     * Notified after a skin change, whether it came from the skin row's checkbox or from a tap on
     * the row itself.
     */
    public void setLookFaceListener(SystemSetingScreen.LookFaceChangeListener lookFaceListener) {
        this.lookFaceListener = lookFaceListener;
    }

    /**
     * Notified after a font-size change, from the large-font checkbox or from a tap on its row.
     */
    public void setTypeFaceListener(SystemSetingScreen.TypeFaceChangeListener typeFaceListener) {
        this.typeFaceListener = typeFaceListener;
    }

    /**
     * Notified by the short-thread checkbox listener in MenuAdapter after its change handling.
     */
    public void setMenuListener(final ShortWizardListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * 设置待上报标记，值非负时下次可见性变化会上报一次
     */
    public void setPendingCode(int code) {
        mCode = code;
    }

    /**
     * Reports only when the fragment is user-visible, resumed and holding a non-negative code. For
     * example, setPendingCode(5) followed by onResume while visible sends notifyRouterPair(1001,
     * 1) and resets the code. The onPause that follows then sees -1 and sends nothing. Callers
     * pass 1 on show or resume and 2 on hide or pause.
     */
    public void sendVisibilityEvent(int visibility) {
        if (getUserVisibleHint() == true &&
                this.isResumed() == true &&
                mCode >= 0) {
            // Clearing the code before notifying is what limits each armed code to a single
            // report.
            mCode = -1;
            DzhApplication.getInstance().notifyRouterPair(1001, visibility);
        }
    }

    @Override
    public void refresh() {
        // Only under app flag 8646 does the fragment register for login changes and fill in the
        // masked phone number. onStateChanged relies on this registration. refresh is also called
        // at the end of onCreateView.
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8646) {
            UserManager.getInstance().addLoginListener(this);
            updatePhoneNumber();
        }
    }

    @Override
    public void show() {
        super.show();
        // Visibility events run after the superclass handling, so the getUserVisibleHint and
        // isResumed checks see the updated state.
        sendVisibilityEvent(1);
    }

    @Override
    public void beforeHidden() {
        super.beforeHidden();
        // Reports 2, meaning hidden, through the same one-shot rule as onPause.
        sendVisibilityEvent(2);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void onPause() {
        super.onPause();
        // Pausing reports 2 through the same one-shot rule as beforeHidden.
        sendVisibilityEvent(2);
    }

    public void onResume() {
        super.onResume();
        // Resuming reports 1, the same value show uses.
        sendVisibilityEvent(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater must be saved and every view looked up before initMenu and refresh run.
        // initMenu sets up the headers and the adapter, and refresh may write to the phone views.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.home_menu, null);
        menuImage = (ImageView) rootView.findViewById(R.id.imgText);
        versionText = (TextView) rootView.findViewById(R.id.tv_version);
        versionTextAlt = (TextView) rootView.findViewById(R.id.tv_version1);
        funcListView = (ListView) rootView.findViewById(R.id.listview_func);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        phoneTextAlt = (TextView) rootView.findViewById(R.id.tv_phone1);
        dividerTop = rootView.findViewById(R.id.deliver1);
        dividerBottom = rootView.findViewById(R.id.deliver2);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.layTitle);
        titleLayoutAlt = (LinearLayout) rootView.findViewById(R.id.layTitle1);
        initMenu();
        refresh();
        return rootView;
    }

    /**
     * 打开营业网点
     */
    private void openBusinessOutlets() {
        // Under app flags 8661 and 8635 the outlets page opens directly as a web page, with no
        // permission check. Every other flag first asks for coarse and fine location. On grant it
        // redirects with code 5002; on denial it shows a rationale dialog.
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8661 ||
                com.android.dazhihui.util.AppConfig.getFlag() == 8635) {
            StockNavigator.openWebPage(getActivity(), getResources().getString(R.string.BusinessOutletsUrl),
                    getActivity().getString(R.string.DrawerSettingMenu_BusinessOutlets));
        } else {
            //判断定位权限
            permissionUtil = new PermissionRequester(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(List<String> denyList) {
                            // The callback reads the permissionUtil field, not a local copy, so it
                            // acts on whichever requester was assigned last.
                            permissionUtil.createRationaleDialog(denyList, true);
                        }

                        @Override
                        public void onGranted(boolean neverAskAgain, int total) {
                            RedirectUtil.resolveIntent(new RedirectServiceData(getActivity(), 5002));
                        }
                    });
            // The request is started only after the requester and its callbacks have been built.
            permissionUtil.requestPermissions();
        }
    }


    /**
     * Loads the titles on first call and caches them. It needs the fragment to be attached,
     * because it reads resources.
     */
    private String[] getMenuTitles() {
        if (menuTitles == null) {
            menuTitles = getResources().getStringArray(R.array.DrawerSettingMenu);
        }
        return menuTitles;
    }

    /**
     * Each row is one title string, and the row id is simply its position.
     */
    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getMenuTitles().length;
        }

        @Override
        public Object getItem(int position) {
            return getMenuTitles()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a MenuViewHolder kept in the view's tag. Each bind resets
         * text, icon, colours, checkbox visibility, checked state and listener, because a recycled
         * view may last have shown a different row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.homemenu_func_layout, null);
                holder = new MenuViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv);
                holder.leftIcon = (ImageView) convertView.findViewById(R.id.img);
                holder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.divider = convertView.findViewById(R.id.deliver3);
                convertView.setTag(holder);
            } else {
                holder = ( MenuViewHolder ) convertView.getTag();
            }
            holder.title.setText(getMenuTitles()[position]);
            holder.leftIcon.setImageResource(getMenuIcon(position));
            // The arrow image is hidden on every row.
            holder.arrow.setVisibility(View.GONE);
            // Only BLACK and WHITE are handled. Any other skin value leaves a recycled row's
            // previous colours and background as they were.
            switch (mLookFace) {
                case BLACK:
                    holder.divider.setBackgroundColor(0xFF243348);
                    holder.title.setTextColor(0xFF989798);
                    convertView.setBackgroundResource(R.drawable.left_selector_black);
                    break;
                case WHITE:
                    holder.divider.setBackgroundColor(0xFF345580);
                    holder.title.setTextColor(0xFF333333);
                    convertView.setBackgroundResource(R.drawable.bg_white);
                    break;
            }
            // Toggle rows are found by comparing the title with string resources, not by position,
            // so the menu array can be reordered.
            if (getMenuTitles()[position].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Checked means the black skin is active; any other value leaves the box
                // unchecked.
                if (AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                // The listener is replaced on every bind, so it always refers to the current row's
                // toggle.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        DzhDatabase database = DzhDatabase.getInstance();
                        // isPressed tells a user's touch apart from the setChecked calls made
                        // during binding, and only a touch saves a change. A change is also saved
                        // only when the new state differs from the current skin, so repeated
                        // events do not rewrite the database.
                        if (compoundButton.isPressed()) {
                            if (b && mLookFace == LookFace.WHITE) {// 黑色
                                AppConfig.getInstance().setLookFace(LookFace.BLACK);
                                // The stored "dzh_look_face" value is 0 for black and 1 for white.
                                // The database is released right after each write.
                                database.saveIntValue("dzh_look_face", 0);
                                database.releaseResources();
                                mLookFace = LookFace.BLACK;
                            } else if (b == false && mLookFace == LookFace.BLACK) {
                                // 白色
                                AppConfig.getInstance().setLookFace(LookFace.WHITE);
                                database.saveIntValue("dzh_look_face", 1);
                                database.releaseResources();
                                mLookFace = LookFace.WHITE;
                            }
                        }
                        // These steps run on every change event, pressed or not. The listener is
                        // notified, changeLookFace rebuilds the icons and rebinds the rows, and
                        // the status bar takes the header colour of the resulting skin.
                        setLookFace();
                        if (lookFaceListener != null) {
                            lookFaceListener.onLookFaceChanged();
                        }
                        changeLookFace(mLookFace);
                        if (mLookFace == LookFace.BLACK) {
                            StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.theme_black_head_bg_color), 0);
                        } else {
                            StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.theme_white_head_bg_color), 0);
                        }
                    }
                });
            } else if (getMenuTitles()[position].equals(getResources().getString(R.string.DrawerSettingMenu_LargeSwitch))) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Any type face other than NORMAL shows as checked.
                if (AppConfig.getInstance().getTypeFace() == ScreenSize.NORMAL) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        DzhDatabase database = DzhDatabase.getInstance();
                        if (compoundButton.isPressed()) {
                            // The stored "dzh_type_face" value is 1 for large and 0 for normal,
                            // which is the opposite pattern from the skin key. As with the skin,
                            // only a pressed change that differs from mDzhTypeFace is saved.
                            if (b && mDzhTypeFace == ScreenSize.NORMAL) {// 大字体
                                AppConfig.getInstance().setTypeFace(ScreenSize.LARGE);
                                database.saveIntValue("dzh_type_face", 1);
                                database.releaseResources();
                                mDzhTypeFace = ScreenSize.LARGE;
                            } else if (b == false && mDzhTypeFace == ScreenSize.LARGE) {
                                // 标准字体
                                AppConfig.getInstance().setTypeFace(ScreenSize.NORMAL);
                                database.saveIntValue("dzh_type_face", 0);
                                database.releaseResources();
                                mDzhTypeFace = ScreenSize.NORMAL;
                            }
                        }
                        // These calls run after every change event, pressed or not, so the
                        // listener and changeDzhTypeFace always see the current mDzhTypeFace.
                        setDzhTypeFace();
                        if (typeFaceListener != null) {
                            typeFaceListener.onTypeFaceChanged();
                        }
                        changeDzhTypeFace(mDzhTypeFace);
                    }
                });
            } else if (getMenuTitles()[position].equals(getResources().getString(R.string.DrawerSettingMenu_ShortWizard))) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The checked state mirrors the saved short-thread setting, not a field of this
                // fragment.
                if (ShortThreadSettings.getInstance().isEnabled()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (compoundButton.isPressed()) {
                            // The current state is read back from ShortThreadSettings, so the
                            // toggle compares against the saved value.
                            boolean flag = ShortThreadSettings.getInstance().isEnabled() ? true : false;
                            if (b && flag == false) {// 开启短线精灵
                                ShortThreadSettings.getInstance().setEnabled(true);
                            } else if (b == false && flag) {//关闭
                                ShortThreadSettings.getInstance().setEnabled(false);
                            }
                            // User data is pushed after every pressed event, even when the state
                            // did not actually change.
                            UserDataStorageManager.getInstance().dataStoragePush();
                        }
                        // The listener fires even for non-pressed events, such as those caused by
                        // setChecked during a rebind.
                        if (menuListener != null) {
                            menuListener.onShortWizardChanged();
                        }
                    }
                });
            } else {
                // Hiding the checkbox here matters because a recycled view may come from a toggle
                // row where it was visible.
                holder.checkBox.setVisibility(View.GONE);
            }
            return convertView;
        }
    }


    /**
     * Child views of one row, looked up once and stored as the row's tag.
     */
    class MenuViewHolder {
        TextView title;
        ImageView leftIcon;
        ImageView arrow;
        CheckBox checkBox;
        View divider;
    }


    /**
     * 初始化Menu
     */
    private void initMenu() {
        // Under app flag 8624 the alternate header is shown and the main one hidden; under any
        // other flag it is the reverse.
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8624){
            titleLayout.setVisibility(View.GONE);
            titleLayoutAlt.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleLayoutAlt.setVisibility(View.GONE);
        }
        // Starting with no armed report code means a fresh view never reports until setPendingCode
        // is called.
        mCode = -1;
        // Both headers get the same "V"-prefixed version name, whichever one is visible.
        versionText.setText("V" + AppConfig.getInstance().getVersionName());
        versionTextAlt.setText("V" + AppConfig.getInstance().getVersionName());
        menuAdapter = new MenuAdapter();
        funcListView.setDivider(null);
        funcListView.setSelector(R.drawable.main_left_item_bg_white);
        funcListView.setAdapter(menuAdapter);
        // Taps are dispatched on the text of the row's R.id.tv label, not on its position. A title
        // must therefore match a menu string resource exactly to have an effect. A title with no
        // matching branch does nothing here, though the page switch at the end still happens.
        funcListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = ( ( TextView ) view.findViewById(R.id.tv) ).getText().toString();
                Resources resources = getResources();
                if (text.equals(resources.getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {//客服热线
                    // The first tap only starts the fetch; handleResponse then dials once the
                    // number arrives. Later taps reuse the cached number.
                    if (servicePhone == null) {
                        String url = com.android.dazhihui.util.AppConfig.getFunctionalKfrxUrl();
                        requestCustomerPhone(url);
                    } else {
                        // Under app flags 8647, 8680 and 8627 a confirm dialog appears, and
                        // confirming calls callPhone, which places the call directly after
                        // CALL_PHONE is granted. Other flags open the dialer with ACTION_DIAL,
                        // which needs no permission.
                        if (com.android.dazhihui.util.AppConfig.getFlag() == 8647 ||
                                com.android.dazhihui.util.AppConfig.getFlag() == 8680 ||
                                com.android.dazhihui.util.AppConfig.getFlag() == 8627) {
                            ConfirmDialog dialog = new ConfirmDialog();
                            dialog.setTitle(resources.getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
                            dialog.setContentText("欢迎拨打" + com.android.dazhihui.util.AppConfig.getBrokerName() + "客服热线" + " 电话:" + servicePhone);
                            dialog.setConfirmButton("拨打电话", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    callPhone(servicePhone);
                                }
                            });
                            dialog.setCancelButton("取消", null);
                            dialog.showIn(getActivity());
                        } else {
                            Intent call = new Intent(android.content.
                                    Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + servicePhone));
                            startActivity(call);
                        }
                    }
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) {//预警设置
                    // Both message rows open MessageListScreen, told apart by the "type" byte: 1
                    // for early-warning settings and 2 for my messages.
                    Intent intent = new Intent(getActivity(), MessageListScreen.class);
                    Bundle bundle = new Bundle();
                    bundle.putByte("type", (byte) 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_OpenAccount))) {//在线开户
                    // Account opening goes through RedirectUtil with service code 5000.
                    RedirectUtil.resolveIntent(new RedirectServiceData(getActivity(), 5000));
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_MyMessage))) {//我的消息
                    Intent intent = new Intent(getActivity(), MessageListScreen.class);
                    Bundle bundle = new Bundle();
                    bundle.putByte("type", (byte) 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_BusinessOutlets))) {//营业网点
                    openBusinessOutlets();
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_ChangeLook))) {//换肤
                    DzhDatabase database = DzhDatabase.getInstance();
                    // A row tap flips the skin. BLACK becomes WHITE, and any other value becomes
                    // BLACK, saved as 1 or 0 the same way the checkbox path does.
                    if (mLookFace == LookFace.BLACK) {// 黑色
                        AppConfig.getInstance().setLookFace(LookFace.WHITE);
                        database.saveIntValue("dzh_look_face", 1);
                        database.releaseResources();
                        mLookFace = LookFace.WHITE;
                    } else {
                        // 白色
                        AppConfig.getInstance().setLookFace(LookFace.BLACK);
                        database.saveIntValue("dzh_look_face", 0);
                        database.releaseResources();
                        mLookFace = LookFace.BLACK;
                    }
                    // After the flip, the follow-up runs in the same order as in the checkbox
                    // handler: the listener, changeLookFace (which also rebinds the checkbox),
                    // then the status bar colour.
                    setLookFace();
                    if (lookFaceListener != null) {
                        lookFaceListener.onLookFaceChanged();
                    }
                    changeLookFace(mLookFace);
                    if (mLookFace == LookFace.BLACK) {
                        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.theme_black_head_bg_color), 0);
                    } else {
                        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.theme_white_head_bg_color), 0);
                    }

                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_SystemSetting))) {//系统设置
                    Intent intent = new Intent(getActivity(), SystemSetingScreen.class);
                    startActivity(intent);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_CompanyProfile))) {//公司简介
                    String url = resources.getString(R.string.CompanyProfileUrl);
                    StockNavigator.openWebPage(getActivity(),url,text);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_ImportantNotice))) {
                    String url = resources.getString(R.string.ImportantNoticeUrl);
                    StockNavigator.openWebPage(getActivity(),url,text);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_CommonProblem))) {//常见问题
                    String url = resources.getString(R.string.CommonProblemUrl);
                    StockNavigator.openWebPage(getActivity(),url,text);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_RiskWarning))) {//风险提示
                    // Under app flag 8646 the risk-warning row opens a web page. Otherwise it
                    // opens SettingThirdScreen with screenType 3, the same screen the disclaimer
                    // row opens.
                    if (com.android.dazhihui.util.AppConfig.getFlag() == 8646) {
                        String url = resources.getString(R.string.RiskWarningUrl);
                        StockNavigator.openWebPage(getActivity(), url, text);
                    } else {
                        Intent intent = new Intent(getActivity(), SettingThirdScreen.class);
                        intent.putExtra("screenType", 3);
                        startActivity(intent);
                    }
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_OnlineService))) {//在线客服
                    String url = resources.getString(R.string.OnlineServiceUrl);
                    StockNavigator.openWebPage(getActivity(),url,text);
                }else if (text.equals(resources.getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {//附近营业网点
                    openBusinessOutlets();
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_Disclaimer))) {//免责声明
                    Intent intent = new Intent(getActivity(), SettingThirdScreen.class);
                    intent.putExtra("screenType", 3);
                    startActivity(intent);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) {//在线营业厅
                    // The online business hall row hands off to TradeUtils.openTrade with fixed
                    // arguments.
                    TradeUtils.openTrade(getActivity(), 1, null, null, 33);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_AccountManagement))) {//帐号管理
                    // Account management goes through RedirectUtil with service code 5005.
                    RedirectUtil.resolveIntent(new RedirectServiceData(getActivity(), 5005));
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_Shopping_Mall))) {//商城
                    // The shopping mall row opens a fixed web address with page type 1 and an
                    // empty title.
                    StockNavigator.openWebPageWithType(getActivity(), "https://mstock.broker.example:18412/mpay-trader/jsp/pay/product/index.jsp", "", 1);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_SuggesttionFeedback))) {
                    // The feedback address comes from DispatchManager. If it is null or empty,
                    // nothing opens.
                    String feedbackUrl = DispatchManager.getInstance().getFeedbackUrl();
                    if (!TextUtils.isEmpty(feedbackUrl)) {
                        StockNavigator.openWebPageWithType(getActivity(), feedbackUrl, "", 1);
                    }
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_LargeSwitch))) {//大字体
                    // The large-font row flips between NORMAL and LARGE. It saves 1 for large and
                    // 0 for normal, then notifies the listener and applies the font in the same
                    // order as the checkbox path.
                    DzhDatabase database = DzhDatabase.getInstance();
                    if (mDzhTypeFace == ScreenSize.NORMAL) {// 大字体
                        AppConfig.getInstance().setTypeFace(ScreenSize.LARGE);
                        database.saveIntValue("dzh_type_face", 1);
                        database.releaseResources();
                        mDzhTypeFace = ScreenSize.LARGE;
                    } else {
                        // 标准字体
                        AppConfig.getInstance().setTypeFace(ScreenSize.NORMAL);
                        database.saveIntValue("dzh_type_face", 0);
                        database.releaseResources();
                        mDzhTypeFace = ScreenSize.NORMAL;
                    }
                    setDzhTypeFace();
                    if (typeFaceListener != null) {
                        typeFaceListener.onTypeFaceChanged();
                    }
                    changeDzhTypeFace(mDzhTypeFace);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_ShortWizard))) {
                    // Records a user action before flipping: code 20378 when turning the setting
                    // on and 20374 when turning it off. The settings are then inverted and pushed.
                    // No ShortWizardListener is notified on this path.
                    boolean flag = ShortThreadSettings.getInstance().isEnabled() ? true : false;
                    if (flag == false) {// 开启短线精灵
                        Functions.reportUserAction("", 20378);
                    } else {//关闭
                        Functions.reportUserAction("", 20374);

                    }
                    ShortThreadSettings.getInstance().setEnabled(!flag);
                    UserDataStorageManager.getInstance().dataStoragePush();
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_CostPrice))) {
                    // The cost price row opens a page only under app flag 8635; under any other
                    // flag the tap has no effect here.
                    if ( com.android.dazhihui.util.AppConfig.getFlag() == 8635 ) {
                        String url = "http://files.vendor.example/news/20200323/19.shtml";
                        StockNavigator.openWebPage(getActivity(), url, text);
                    }
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_ContactUs))) {//联系我们
                    // The contact page address ends with the app flag followed by ".html". For
                    // example, flag 8646 produces a page named "8646.html".
                    String url = "https://mnews.vendor.example/wap/news/intro/qsxx/lxwm/" + com.android.dazhihui.util.AppConfig.getFlag() + ".html";
                    StockNavigator.openWebPage(getActivity(), url, text);
                } else if (text.equals(resources.getString(R.string.DrawerSettingMenu_MoreEntrustWay))) {//更多委托方式
                    String url = getResources().getString(R.string.SystemSettingMenu_MoreEntrustWays_Url);
                    StockNavigator.openWebPage(getActivity(), url, text);
                }
                // For every row except the skin row, and only when hosted by MainScreen, the host
                // is switched to page 1 after the action.
                if(getActivity() instanceof MainScreen && !text.equals(resources.getString(R.string.DrawerSettingMenu_ChangeLook))) {
                    ((MainScreen) getActivity()).showPage(1);
                }
            }
        });
    }


    /**
     * 获取菜单项图标
     */
    private int getMenuIcon(final int position) {
        // Builds the icon table once per skin. The white skin uses the "_white" drawables, and any
        // other skin, or a null skin, uses the dark set. A title that matches no branch keeps id
        // 0.
        if (menuIcons == null) {
            // Called for its loading side effect, because the loops below read the menuTitles
            // field directly.
            getMenuTitles();
            menuIcons = new int[menuTitles.length];
            if (mLookFace != null && mLookFace == LookFace.WHITE) {
                for (int i = 0; i < menuTitles.length; i++) {
                    if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
                        menuIcons[i] = R.drawable.kfrx_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) {
                        menuIcons[i] = R.drawable.yjsz_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage))) {
                        menuIcons[i] = R.drawable.wdxx_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets))) {
                        menuIcons[i] = R.drawable.yywd_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting))) {
                        menuIcons[i] = R.drawable.xtsz_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
                        menuIcons[i] = R.drawable.hf_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) {
                        menuIcons[i] = R.drawable.open_account_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineService))) {
                        menuIcons[i] = R.drawable.zxkf_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) {
                        menuIcons[i] = R.drawable.ow_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {
                        menuIcons[i] = R.drawable.fjyyb_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) {
                        menuIcons[i] = R.drawable.zygg_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CommonProblem))) {
                        menuIcons[i] = R.drawable.cjwt_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_RiskWarning))) {
                        menuIcons[i] = R.drawable.fxts_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_Disclaimer))) {
                        menuIcons[i] = R.drawable.mzsm_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) {
                        menuIcons[i] = R.drawable.wt_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_AccountManagement))) {
                        menuIcons[i] = R.drawable.am_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall))) {
                        menuIcons[i] = R.drawable.sc_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_SuggesttionFeedback))) {
                        menuIcons[i] = R.drawable.yjfk_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_LargeSwitch))) {
                        menuIcons[i] = R.drawable.dazi_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ShortWizard))) {
                        menuIcons[i] = R.drawable.dxjl_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CostPrice))) {
                        menuIcons[i] = R.drawable.costprice_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ContactUs))) {
                        menuIcons[i] = R.drawable.contact_us_white;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_MoreEntrustWay))) {
                        menuIcons[i] = R.drawable.more_wt_way_white;
                    }
                }
            } else {
                for (int i = 0; i < menuTitles.length; i++) {
                    if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
                        menuIcons[i] = R.drawable.kfrx;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) {
                        menuIcons[i] = R.drawable.yjsz;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage))) {
                        menuIcons[i] = R.drawable.wdxx;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets))) {
                        menuIcons[i] = R.drawable.yywd;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting))) {
                        menuIcons[i] = R.drawable.xtsz;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
                        menuIcons[i] = R.drawable.hf;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) {
                        menuIcons[i] = R.drawable.open_account;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineService))) {
                        menuIcons[i] = R.drawable.zxkf;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) {
                        menuIcons[i] = R.drawable.ow_black;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {
                        menuIcons[i] = R.drawable.fjyyb;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) {
                        menuIcons[i] = R.drawable.zygg;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CommonProblem))) {
                        menuIcons[i] = R.drawable.cjwt;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_RiskWarning))) {
                        menuIcons[i] = R.drawable.fxts;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_Disclaimer))) {
                        menuIcons[i] = R.drawable.mzsm;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) {
                        menuIcons[i] = R.drawable.wt;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_AccountManagement))) {
                        menuIcons[i] = R.drawable.am;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall))) {
                        menuIcons[i] = R.drawable.sc;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_SuggesttionFeedback))) {
                        menuIcons[i] = R.drawable.yjfk_black;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_LargeSwitch))) {
                        menuIcons[i] = R.drawable.dazi_black;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ShortWizard))) {
                        menuIcons[i] = R.drawable.dxjl_black;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CostPrice))) {
                        menuIcons[i] = R.drawable.costprice_black;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ContactUs))) {
                        menuIcons[i] = R.drawable.contact_us;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_MoreEntrustWay))) {
                        menuIcons[i] = R.drawable.more_wt_way;
                    }
                }
            }
        }
        // A position outside the table falls back to R.drawable.icon instead of throwing.
        return position >= 0 && position < menuIcons.length ? menuIcons[position] : R.drawable.icon;
    }

    private void requestCustomerPhone(String url)
    {
        // A new request replaces mRequest, so only the response to the latest request is acted on.
        // This fragment is registered as its listener before sending, and the reply arrives in
        // handleResponse.
        mRequest = new ParamRequest();
        mRequest.setUrl(url);
        registRequestListener(mRequest);
        sendRequest(mRequest);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response)
    {
        // The response must be a RawResponse whose bytes are UTF-8 JSON. The number is taken from
        // the first element of the "phone" array in the first object. For example,
        // [{"phone":["12345","67890"]}] gives "12345". If decoding or parsing throws before the
        // assignment, the exception is logged and servicePhone stays as it was.
        if(request == mRequest)
        {
            byte[] array;
            String messageContent;
            RawResponse rawResponse = ( RawResponse)(response);
            if (rawResponse == null){
                return;
            }
            try
            {
                array = rawResponse.getData();
                messageContent = new String(array, "UTF-8");
                JSONArray jsonArray = new JSONArray(messageContent);
                servicePhone = jsonArray.getJSONObject(0).getJSONArray("phone").getString(0);
                // The number is used right away with the same flag rule as the row tap: a confirm
                // dialog under 8647, 8680 and 8627, otherwise the ACTION_DIAL dialer.
                if ( com.android.dazhihui.util.AppConfig.getFlag() == 8647 ||
                        com.android.dazhihui.util.AppConfig.getFlag() == 8680 ||
                        com.android.dazhihui.util.AppConfig.getFlag() == 8627) {
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
                    dialog.setContentText("欢迎拨打" + com.android.dazhihui.util.AppConfig.getBrokerName() + "客服热线" + " 电话:" + servicePhone);
                    dialog.setConfirmButton("拨打电话", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            callPhone(servicePhone);
                        }
                    });
                    dialog.setCancelButton("取消", null);
                    dialog.showIn(getActivity());
                } else {
                    Intent call = new Intent(android.content.
                            Intent.ACTION_DIAL, Uri
                            .parse("tel:"+servicePhone));
                    startActivity(call);
                }
            } catch (UnsupportedEncodingException e) {
                Functions.logException(e);
            } catch (JSONException e) {
                Functions.logException(e);
            }
        }
    }

    /**
     * On a timeout nothing is done, so servicePhone stays null and the next tap on the hotline row
     * sends a new request.
     */
    @Override
    public void handleTimeout(NetRequest request) {
    }

    @Override
    public void netException(NetRequest request, Exception e) {

    }

    /**
     * Both push callbacks are required by AppContext.PushListener, and neither does anything here.
     */
    @Override
    public void onPushAdded(byte event) {

    }

    @Override
    public void onPushCleared(byte signal) {

    }

    @Override
    public void onClick(View v) {
        // Sends an empty message with a 300 ms delay to a new Handler on the calling thread's
        // looper. When it is handled, the host MainScreen is switched to page 1.
        Message message = Message.obtain();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ((MainScreen)getActivity()).showPage(1);
            }
        };
        handler.sendMessageDelayed(message, 300);
    }

    private void updatePhoneNumber() {
        // Masks the number as its first three characters, four asterisks and its last four. For
        // example, "12345678901" is shown as "123****8901". Under app flag 8624 the number comes
        // from UserSession.userInfo[0] and is written to the alternate label; otherwise, once
        // logged in, it comes from the "PHONE_NUMBER" key in DzhDatabase.
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8624) {
            if (phoneTextAlt != null) {
                if (UserSession.userInfo != null &&
                        UserSession.userInfo.length > 0 &&
                        !TextUtils.isEmpty(UserSession.userInfo[0])) {
                    String phone = UserSession.userInfo[0];
                    String tempPhone = phone.substring(0, 3) +
                            "****" + phone.substring(phone.length() - 4, phone.length());
                    phoneTextAlt.setText("手机号  " + tempPhone);
                    phoneTextAlt.setVisibility(View.VISIBLE);
                    // Returning here skips the hiding step below, which runs only when no usable
                    // number was found.
                    return;
                }
            }
            phoneTextAlt.setVisibility(View.INVISIBLE);
        } else {
            if (phoneText != null && UserManager.getInstance().isLogin()) {
                DzhDatabase database = DzhDatabase.getInstance();
                String phone = database.getStringValue("PHONE_NUMBER");
                database.releaseResources();
                // If the stored number is empty while logged in, the label's visibility is left as
                // it was.
                if (!TextUtils.isEmpty(phone)) {
                    String tempPhone = phone.substring(0, 3) +
                            "****" + phone.substring(phone.length() - 4, phone.length());
                    phoneText.setText("手机号  " + tempPhone);
                    phoneText.setVisibility(View.VISIBLE);
                }
            } else {
                // When not logged in, the label is hidden.
                phoneText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void callPhone(final String phone) {
        // The requester is scoped to this fragment. ACTION_CALL starts only after CALL_PHONE is
        // granted; a denial shows the rationale dialog.
        permissionUtil = new PermissionRequester(this, new String[]{Manifest.permission.CALL_PHONE},
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onDenied(List<String> denyList) {
                        permissionUtil.createRationaleDialog(denyList, true);
                    }

                    @Override
                    public void onGranted(boolean neverAskAgain, int total) {
                        // 申请了电话权限，开始打电话
                        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(call);
                    }
                });
        permissionUtil.requestPermissions();
    }

    @Override
    public void onStateChanged(LoginState state) {
        // Only the END_LOGIN state refreshes the masked number; any other login state is ignored.
        if (state == LoginState.END_LOGIN) {
            updatePhoneNumber();
        }
    }

    @Override
    public void changeLookFace(final LookFace lookFace) {
        // Repaints the header, background, menu image, dividers and version text for the given
        // skin. The menu selector drawable is the same for both skins. A skin other than BLACK or
        // WHITE changes nothing.
        switch (lookFace) {
            case BLACK:
                titleLayout.setBackgroundResource(R.drawable.menu_bg_black);
                titleLayoutAlt.setBackgroundResource(R.drawable.menu_bg_black);
                rootView.setBackgroundColor(0xFF1A2430);
                menuImage.setImageResource(R.drawable.left_menu_black);
                funcListView.setSelector(R.drawable.main_left_item_bg_white);
                dividerTop.setBackgroundResource(R.color.theme_black_main_screen_left_deliver1);
                dividerBottom.setBackgroundResource(R.color.theme_black_main_screen_left_deliver2);
                versionText.setTextColor(Color.parseColor("#a4a4a4"));
                versionTextAlt.setTextColor(Color.parseColor("#a4a4a4"));
                // Clearing the icon cache before notifyDataSetChanged makes the rebind call
                // getMenuIcon, which rebuilds the icons for the new skin. Without it, rows would
                // keep the previous skin's icons.
                menuIcons = null;
                menuAdapter.notifyDataSetChanged();
                break;
            case WHITE:
                titleLayout.setBackgroundResource(R.drawable.menu_bg);
                titleLayoutAlt.setBackgroundResource(R.drawable.menu_bg);
                rootView.setBackgroundColor(getResources().getColor(R.color.white));
                menuImage.setImageResource(R.drawable.left_menu_white);
                funcListView.setSelector(R.drawable.main_left_item_bg_white);
                dividerTop.setBackgroundResource(R.color.theme_white_main_screen_left_deliver1);
                dividerBottom.setBackgroundResource(R.color.theme_white_main_screen_left_deliver2);
                versionText.setTextColor(Color.parseColor("#f9f9f9"));
                versionTextAlt.setTextColor(Color.parseColor("#f9f9f9"));
                menuIcons = null;
                menuAdapter.notifyDataSetChanged();
                break;

        }
    }
}
