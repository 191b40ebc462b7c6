/*
 * Drives an in-app KeyboardView that types into one EditText and switches among a numeric layout,
 * a letter layout and the system soft keyboard. The constructor loads both layouts, shows the
 * numeric one and restores the last mode from shared preferences. Every key press goes through
 * onKey, which edits the text, moves the cursor, or calls setShowType or closeKeyboard.
 * setShowType saves a valid mode, swaps the layout or visibility, and reports the mode to the
 * KeyboardListener. The letter layout's keys are relabeled in place by toggleCase, and uppercase
 * tracks their current case.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.util.Functions;

import java.util.List;

public class KeyboardHelper2 {
    private Context context;

    private EditText input;//输入的文本框
    private MyKeyboardView keyboardView;//键盘
    /**
     * 0 is the numeric layout, 1 the letter layout and 2 the system keyboard, as the branches in
     * setShowType show; it is restored from preferences and defaults to 0.
     */
    public int showType = 0;// 当前显示类型
    private Keyboard qwertyKeyboard;
    private Keyboard symbolsKeyboard;
    public boolean uppercase = false;// 小写
    /**
     * Parallel to quickKeyTexts by index: a press whose code equals quickKeyCodes[i] enters
     * quickKeyTexts[i]. The loop is bounded by this array, so quickKeyTexts must be at least as
     * long.
     */
    private int[] quickKeyCodes = {99600, 99300, 99002, 99000, 99900};//快捷键的ID
    private String[] quickKeyTexts = {"600", "300", "002", "000", "00"};//快捷键的值
    private KeyboardListener listener;

    //10000-切换成系统输入  10001-确定按钮   10002-清空输入框
    public interface KeyboardListener{

        /**
         * Receives showType after every setShowType call, or -1 from closeKeyboard.
         */
        void onShowTypeChanged(int type);//显示状态切换

        /**
         * Called only for key code 10001, and only when a listener is set.
         */
        void onConfirm();
    }

    public KeyboardHelper2(Activity activity, Context ctx, EditText et, View view) {
        context = ctx;
        input = et;

        qwertyKeyboard = new Keyboard(context, R.xml.qwerty_wizard);
        symbolsKeyboard = new Keyboard(ctx, R.xml.symbols_wizard);
        keyboardView = (MyKeyboardView) view.findViewById(R.id.keyboard_view);
        // The view always starts on the numeric layout; the saved showType read below is stored
        // but changes nothing on screen until setShowType runs.
        keyboardView.setKeyboard(symbolsKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        // keyListener is a field initializer, and Java runs those before the constructor body, so
        // it is already non-null here.
        keyboardView.setOnKeyboardActionListener(keyListener);

        showType = SharedPrefsHelper.getInstance().getInt("keyboard_show_type", "keyboard_show_type",0);
    }

    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        public void onKey(int primaryCode, int[] keyCodes) {
            // The selection start serves as the cursor, so with a range selected, delete and
            // insert act at its start and the rest of the range is left alone.
            Editable editable = input.getText();
            int start = input.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                closeKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        // Removes only the one character before the cursor; at position 0 nothing
                        // happens.
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                toggleCase();
                // Setting the layout again makes the view redraw the relabeled keys; it also moves
                // to letters from numeric mode without updating showType.
                keyboardView.setKeyboard(qwertyKeyboard);
            } else if (primaryCode == -2) {
                // -2 is Keyboard.KEYCODE_MODE_CHANGE: from 0 it goes to 1, and from 1 or 2 it goes
                // back to 0.
                if(showType==0){
                    Functions.recordUserAction("", 20365);
                    setShowType(1);
                }else{
                    Functions.recordUserAction("", 20364);
                    setShowType(0);
                }
            } else if (primaryCode == 57419) {
                // Left Arrow
                if (start > 0) {
                    input.setSelection(start - 1);
                }
            } else if (primaryCode == 57421) {
                // Right Arrow
                if (start < input.length()) {
                    input.setSelection(start + 1);
                }

            } else if(primaryCode==10000){
                Functions.recordUserAction("",20366);
                setShowType(2);
            }else if(primaryCode==10002){//清空输入框内容
                if (editable != null && editable.length() > 0) {
                    editable.clear();
                }
            }else if(primaryCode==10001){
                if (listener != null) {
                    listener.onConfirm();
                }
            }
            else {

                // All other codes reach here: quick keys are tried first, and otherwise the code
                // is typed as a character.
                boolean isMatch = false;

                for (int i = 0; i < quickKeyCodes.length; i++) {
                    if (primaryCode == quickKeyCodes[i]) {
                        if (input.getText() == null || input.getText().equals("")) {
                            input.setText(quickKeyTexts[i]);
                        } else {
                            // append adds the text at the end regardless of the cursor, unlike the
                            // single-character insert below.
                            input.append(quickKeyTexts[i]);
                        }
                        isMatch = true;
                        break;
                    }
                }

                if (!isMatch) {
                    // The code is cast to a char, so code 97 inserts "a" at the cursor.
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            }
        }

        public void onPress(int arg0) {

        }

        public void onRelease(int primaryCode) {
        }

        public void onText(CharSequence text) {
        }

        public void swipeLeft() {
        }

        public void swipeRight() {
        }

        public void swipeDown() {
        }

        public void swipeUp() {
        }
    };

    /**
     * Flips uppercase and changes every letter key of qwertyKeyboard in place, moving its first
     * code by 32, the ASCII distance between cases: 'a' 97 becomes 'A' 65, and back again. Because
     * the keys themselves change, the case stays after layout switches until the next toggle.
     */
    private void toggleCase() {
        List<Keyboard.Key> keys = qwertyKeyboard.getKeys();
        if (uppercase) {
            uppercase = false;
            for (Keyboard.Key key : keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                }
            }
        } else {
            uppercase = true;
            for (Keyboard.Key key : keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
    }

    /**
     * True when the lowercased label appears inside the alphabet string, so any single letter
     * counts and digit or symbol labels do not.
     */
    private boolean isLetter(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        if (wordstr.indexOf(str.toLowerCase()) > -1)
            return true;
        else
            return false;
    }


    private void hideKeyboardView() {
        if (keyboardView.getVisibility() == View.VISIBLE) {
            // GONE also removes the view's space from the layout.
            keyboardView.setVisibility(View.GONE);
        }
    }

    private void hideSoftInput() {
        toggleSoftInput(false,input);
    }

    private void showSoftInput() {// 切换系统键盘
        hideKeyboardView(); // 隐藏我们的键盘
        toggleSoftInput(true,input);
    }

    /**
     * 关闭或者开启键盘
     */
    public void toggleSoftInput(Boolean show, View view) {
        // Asking for focus first lets the input method attach to this view before the show
        // request; flag 2 is InputMethodManager.SHOW_FORCED.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            view.requestFocus();
            inputMethodManager.showSoftInput(view, 2);
        } else {
            // Hiding is keyed to the view's window token, with no flags.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 返回键盘是否显示
     */
    public boolean isShowing(){
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Values 0 to 2 are saved and stored. Any other value sets showType to 0 without saving and
     * matches no branch below. For example, setShowType(5) leaves the screen unchanged and the
     * listener receives 0.
     */
    public void setShowType(int type) {
        if(type > -1 && type < 3){
            //保存显示类型
            SharedPrefsHelper.getInstance().putInt2("keyboard_show_type", "keyboard_show_type",type);
            showType = type;
        }else{
            showType = 0;
        }

        if(type==0) {//数字键盘
            hideSoftInput();
            int visibility = keyboardView.getVisibility();
            if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
                keyboardView.setVisibility(View.VISIBLE);
            }
            keyboardView.setKeyboard(symbolsKeyboard);
            Functions.recordUserAction("", 1178);
        } else if(type==1){//字母键盘
            hideSoftInput();
            int visibility = keyboardView.getVisibility();
            if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
                keyboardView.setVisibility(View.VISIBLE);
            }
            keyboardView.setKeyboard(qwertyKeyboard);
            Functions.recordUserAction("", 1069);
        }else if(type==2){//系统键盘
            // Hides the in-app view, then focuses the input and raises the system keyboard.
            showSoftInput();
        }

        // The listener runs after the views have changed and receives the stored value, not the
        // argument.
        if (listener != null) {
            listener.onShowTypeChanged(showType);
        }
    }

    /**
     * 关闭键盘
     */
    public void closeKeyboard() {
        // Reports -1 but leaves showType and the saved preference unchanged, so the next
        // setShowType call decides the mode.
        if (listener != null) {
            listener.onShowTypeChanged(-1);
        }
        hideKeyboardView();
        hideSoftInput();
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
