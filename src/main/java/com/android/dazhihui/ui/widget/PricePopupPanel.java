/*
 * Drives an in-app KeyboardView for one EditText with a symbol layout, a letter layout and a key
 * that hands off to the system soft keyboard. Each constructor loads both layouts, shows the
 * symbol one and installs keyListener. They differ only in where keyboard_view is looked up: the
 * activity or a given root view. Key presses go through onKey, which edits the text, moves the
 * cursor, swaps layouts through showSymbols or closes. show, refresh and the hide methods let
 * callers set visibility directly.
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
import com.android.dazhihui.util.Functions;

import java.util.List;

public class PricePopupPanel {
    private Context context;

    private EditText input;
    private KeyboardView keyboardView;
    // 是否显示符号键盘
    public boolean showSymbols = true;
    private Keyboard qwertyKeyboard;
    private Keyboard symbolsKeyboard;

    // 小写
    public boolean uppercase = false;

    /**
     * Set by showSoftInput3 and hideSoftInput each time they fetch the service.
     */
    private android.view.inputmethod.InputMethodManager inputManager;

    /**
     * Parallel to quickKeyTexts by index. The loop is bounded by this array, so quickKeyTexts must
     * be at least as long.
     */
    private int[] quickKeyCodes = { 99003, 99004, 99060, 99000,99300 };// 快捷键的ID
    private String[] quickKeyTexts = { "688", "002", "600", "000" ,"300"};// 快捷键的值

    /**
     * When null, the done key just hides the view itself.
     */
    private CloseListener closeListener;

    public interface CloseListener {
        void close();
    }

    public PricePopupPanel(Activity act, Context ctx, EditText et) {
        context = ctx;
        input = et;

        qwertyKeyboard = new Keyboard(ctx, R.xml.dzh_qwerty);
        symbolsKeyboard = new Keyboard(ctx, R.xml.dzh_symbols);
        // Looks up keyboard_view in the activity's content; the other two constructors search the
        // given root view instead.
        keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(symbolsKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        // keyListener is a field initializer, which Java runs before this body, so the listener
        // passed here is non-null.
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    public PricePopupPanel(View rootView, Context context, EditText input) {
        this.context = context;
        this.input = input;

        qwertyKeyboard = new Keyboard(context, R.xml.dzh_qwerty);
        symbolsKeyboard = new Keyboard(context, R.xml.dzh_symbols);
        keyboardView = (KeyboardView) rootView.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(symbolsKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    public PricePopupPanel(Activity act, Context ctx, EditText et, View rootView) {
        context = ctx;
        input = et;

        qwertyKeyboard = new Keyboard(ctx, R.xml.dzh_qwerty);
        symbolsKeyboard = new Keyboard(ctx, R.xml.dzh_symbols);
        keyboardView = (KeyboardView) rootView.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(symbolsKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = input.getText();
            int start = input.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                // When set, closeListener takes over closing completely, and hideKeyboardView is
                // not called here.
                if (closeListener != null)
                    closeListener.close();
                else
                    hideKeyboardView();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        // Removes only the one character before the selection start; at position 0
                        // nothing happens.
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {

                toggleCase();
                // Setting the layout again redraws the relabeled keys. showSymbols is not updated,
                // so after shift from the symbol layout the first -2 press sets it false and stays
                // on letters.
                keyboardView.setKeyboard(qwertyKeyboard);
            } else if (primaryCode == -2) {
                // -2 is Keyboard.KEYCODE_MODE_CHANGE; each press flips between the two layouts.
                if (showSymbols) {
                    showSymbols = false;
                    keyboardView.setKeyboard(qwertyKeyboard);
                    Functions.recordUserAction("", 1069);
                } else {
                    showSymbols = true;
                    keyboardView.setKeyboard(symbolsKeyboard);
                    Functions.recordUserAction("", 1178);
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
            } else if (primaryCode == 10000) {// 切换系统键盘
                // Hides the in-app view and asks the system keyboard to show for the input.
                showSoftInput3();
            } else {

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
                    // The code is cast to a char, so code 97 inserts "a" at the selection start.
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
     * code by 32: 'z' 122 becomes 'Z' 90, and back again. The case stays after layout switches
     * until the next toggle.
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
     * True when the lowercased label appears inside the alphabet string, so single letters count
     * and digits or symbols do not.
     */
    private boolean isLetter(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        if (wordstr.indexOf(str.toLowerCase()) > -1)
            return true;
        else
            return false;
    }

    private void showSoftInput3() {// 切换系统键盘
        hideKeyboardView(); // 隐藏我们的键盘
        // No focus is requested before the call, and flag 0 asks for a plain, non-forced show.
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(input, 0);
    }

    public void hideKeyboardView() {
        if (keyboardView.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the view's space in the layout, so the content around it does not
            // shift.
            keyboardView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideSoftInput() {
        // 隐藏系统键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS lets a keyboard the user opened explicitly stay up.
        imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 返回键盘是否显示
     */
    public boolean isShowing(){
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the system keyboard first so that the two keyboards are not both up, then shows the
     * view from GONE or INVISIBLE. The current layout is left as it is.
     */
    public void show(){
        hideSoftInput();
        int visibility = keyboardView.getVisibility();
        if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /** 重新显示键盘（如屏幕旋转后），同 KeyboardHelper.refresh */
    public void refresh() {
        // hideKeyboardView leaves the view INVISIBLE, so the check in show passes and the view
        // becomes VISIBLE again while the system keyboard is hidden.
        hideKeyboardView();
        show();
    }
}
