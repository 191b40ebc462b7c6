/*
 * Drives an on-screen keyboard bound to an EditText, switching between a letter layout and a
 * symbol layout loaded from XML. Key presses reach keyActionListener, which edits the text at the
 * cursor, flips letter case, swaps layouts or hands off to the system input method. show() and
 * hide() share scrollOffset: show() measures, after a delay, how far the EditText's bottom edge
 * falls below the keyboard's top and moves the scroll view up by that much, and hide() moves it
 * back. When shuffling is on, letter and digit keys trade labels and codes at random. The first
 * shuffle takes a snapshot of the layout so that restoreLabels can later put the original keys
 * back.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SoftKeyboard {

	private Context context;

	private Keyboard letterKeyboard;// 全键盘
	private Keyboard symbolKeyboard;// 符号键盘

	private KeyboardView keyboardView;
	private EditText editText;
	private InputMethodManager inputMethodManager;
	/**
	 * Layout that was active when attachTo() was last called. setCursorFromX() switches back to
	 * it.
	 */
	private boolean savedMode = true;

	/**
	 * True while the symbol layout is the one on screen. The layout-switch key flips it.
	 */
	public boolean symbolMode = true;
	public boolean shifted = false;
	private CustomKeyboardListener dismissListener = null;
	/**
	 * Snapshot of the original code and label of each letter or digit key, in key order. It is
	 * filled once, by the first shuffle, and stays null until then.
	 */
	private ArrayList<KeyItem> letterItems;
	private ArrayList<KeyItem> digitItems;
	private View scrollView;
	/**
	 * Pixels that show() moved the scroll view up by. hide() moves the view back by the same
	 * amount and resets this to 0.
	 */
	int scrollOffset = 0;

	boolean shuffleEnabled = false;// 是否随机排列

	public SoftKeyboard(Activity activity, Context context, EditText editText,
			ScrollView scrollView) {
		this.context = context;
		this.editText = editText;
		this.scrollView = scrollView;
		letterKeyboard = new Keyboard(context, R.xml.dzh_qwerty);// 初始化键盘
		symbolKeyboard = new Keyboard(context, R.xml.symbols2);

		this.keyboardView = (KeyboardView) activity
				.findViewById(R.id.keyboard_view);
		ImageView imageView=(ImageView) activity.findViewById(R.id.keyboard_login_hide);
		// The symbol layout is the starting layout, which matches symbolMode starting as true.
		keyboardView.setKeyboard(symbolKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyActionListener);
	}

	private void toggleCase() {
		List<Keyboard.Key> keys = letterKeyboard.getKeys();
		if (shifted) {
			shifted = false;
			for (Keyboard.Key key : keys) {
				if (key.label != null && isLetter(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					// Lower and upper case ASCII letters are 32 apart, so the primary code follows
					// the label. For example, 'A' (65) becomes 'a' (97).
					key.codes[0] = key.codes[0] + 32;
				}
			}
		} else {
			shifted = true;
			for (Keyboard.Key key : keys) {
				if (key.label != null && isLetter(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}
			}
		}
	}

	/**
	 * 构建键值对列表
	 */
	private void buildKeyItems() {
		// Runs only once. Because shuffleKeys calls this before it changes any key, the snapshot
		// holds the unshuffled layout.
		if (letterItems == null && digitItems == null) {
			// 处理字母
			List<Keyboard.Key> keys = letterKeyboard.getKeys();
			letterItems = new ArrayList<SoftKeyboard.KeyItem>();
			int size = keys.size();
			for (int i = 0; i < size; i++) {
				Keyboard.Key key = keys.get(i);
				if (key.label != null
						&& (isLetter(key.label.toString()) || isDigit(key.label
								.toString()))) {
					letterItems.add(new KeyItem(keys.get(i).codes[0],
							keys.get(i).label.toString()));
				}
			}
			// 处理数字
			keys = symbolKeyboard.getKeys();
			digitItems = new ArrayList<SoftKeyboard.KeyItem>();
			int size2 = keys.size();
			for (int i = 0; i < size2; i++) {
				Keyboard.Key key = keys.get(i);
				if (key.label != null
						&& (isLetter(key.label.toString()) || isDigit(key.label
								.toString()))) {
					digitItems.add(new KeyItem(keys.get(i).codes[0],
							keys.get(i).label.toString()));
				}
			}

		}
	}

	private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			// -4 is Keyboard.KEYCODE_DONE. A registered dismissListener takes over the hide() call
			// that would otherwise happen here.
			if (primaryCode == -4) {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				} else {
					hide();
				}
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hide();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == -1) {
				toggleCase();
				keyboardView.setKeyboard(letterKeyboard);
			} else if (primaryCode == -2) {
				if (symbolMode) {
					symbolMode = false;
					keyboardView.setKeyboard(letterKeyboard);
					if (shuffleEnabled) {
						shuffleKeys(letterKeyboard);
					}
					Functions.sendStatisticsEvent("", 1069);
				} else {
					symbolMode = true;
					keyboardView.setKeyboard(symbolKeyboard);
					if (shuffleEnabled) {
						shuffleKeys(symbolKeyboard);
					}
					Functions.sendStatisticsEvent("", 1178);
				}
			} else if (primaryCode == 10000) {
				showSoftInput2();
			} else if (primaryCode == 57421) {// 右
				// Moves the cursor one place right. At the end of the text it stays put.
				if (start < editText.length()) {
					editText.setSelection(start + 1);
				}

			} else {
				// Any other code is taken as a character and inserted at the cursor.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		public void onPress(int arg0) {
		}

		public void onRelease(int primaryCode) {
		}

		public void onText(CharSequence text) {
		}

		public void swipeDown() {
		}

		public void swipeLeft() {
		}

		public void swipeRight() {
		}

		public void swipeUp() {
		}
	};

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		this.inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.inputMethodManager.hideSoftInputFromWindow(
				editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public boolean isVisible() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	public void show() {
		// hide() first restores any earlier scroll offset, so offsets never add up. It also means
		// the visibility read below is never VISIBLE, so the keyboard is always shown again and
		// the offset is always measured anew.
		hide();
		hideSoftInput();
		int visibility = keyboardView.getVisibility();
		if (shuffleEnabled) {
			shuffleKeys(keyboardView.getKeyboard());
		} else {
			// Once a snapshot exists, the unshuffled layout is put back. restoreLabels resets both
			// layouts, not only the current one.
			if (letterItems != null && letterItems != null) {
				restoreLabels(keyboardView.getKeyboard());
			}
		}
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {

				// Runs 100 ms later, after the keyboard has been laid out, so its on-screen
				// position is current. The EditText's bottom gets a 6 px margin. For example, an
				// EditText at y=700 with height 60 gives 766, and with the keyboard top at 720 the
				// scroll view moves up 46 px.
				public void run() {
					int[] keyboardPos = new int[2];
					keyboardView.getLocationOnScreen(keyboardPos);
					int[] editTextPos = new int[2];
					editText.getLocationOnScreen(editTextPos);
					int editextBottomY = editTextPos[1]
							+ editText.getMeasuredHeight() + 6;
					scrollOffset = editextBottomY - keyboardPos[1];// 总位移
					if (scrollOffset > 0 && scrollView != null) {
						// 确定偏移量
						scrollView.offsetTopAndBottom(-scrollOffset);
					}
				}
			}, 100);
		}
	}

	public void showSoftInput2() {
		// Hides this keyboard, which restores the scroll view, before the system input method is
		// asked to show for the EditText.
		hide();
		this.inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.inputMethodManager.showSoftInput(editText, 0);
	}

	public void attachTo(EditText editText) {
		// Remembers the current layout, then always starts the new field on the symbol layout.
		savedMode = symbolMode;
		symbolMode = true;
		this.editText = editText;
		keyboardView.setKeyboard(symbolKeyboard);
		keyboardView.setOnKeyboardActionListener(keyActionListener);
	}

	// 判断是否为字母
	private boolean isLetter(String str) {
		// A label counts as a letter when its lowercase form occurs in this run. A single letter
		// such as "Q" matches.
		String c = "abcdefghijklmnopqrstuvwxyz";
		int index = c.indexOf(str.toLowerCase());
		if (index > -1) {
			return true;
		}
		return false;
	}

	public void setShuffleEnabled(boolean enabled) {
		shuffleEnabled = enabled;
	}

	private void restoreLabels(Keyboard keyboard) {
		if (keyboard == null) {
			return;
		}
		// restore letter keys
		List<Keyboard.Key> keys = letterKeyboard.getKeys();
		List<Keyboard.Key> keys2 = new ArrayList<Keyboard.Key>();
		int size = keys.size();
		for (int i = 0; i < size; i++) {
			Keyboard.Key key = keys.get(i);
			if (key.label != null
					&& (isLetter(key.label.toString()) || isDigit(key.label
							.toString()))) {
				keys2.add(key);
			}
		}

		int size2 = keys2.size();
		for (int i = 0; i < size2; i++) {
			Keyboard.Key key = keys2.get(i);
			KeyItem item = letterItems.get(i);
			key.label = item.getLabel();
			key.codes[0] = item.getCode();
		}
		// restore digit keys
		keys = symbolKeyboard.getKeys();
		keys2 = new ArrayList<Keyboard.Key>();
		int size3 = keys.size();
		for (int i = 0; i < size3; i++) {
			Keyboard.Key key = keys.get(i);
			if (key.label != null
					&& (isLetter(key.label.toString()) || isDigit(key.label
							.toString()))) {
				keys2.add(key);
			}
		}
		int size4 = keys2.size();
		for (int i = 0; i < size4; i++) {
			Keyboard.Key key = keys2.get(i);
			KeyItem item = digitItems.get(i);
			key.label = item.getLabel();
			key.codes[0] = item.getCode();
		}
	}

	public void setCursorFromX(float therex) {
		if (editText.getText() != null
				&& !editText.getText().toString().equals("")) {
			int eachLetterWidth = DrawUtils.getTextWidthFloat(
					editText.getText().toString(), editText.getTextSize());
			// The cursor index is proportional to the tap's x across the text width. With x=110,
			// left padding 10, width 200 and 8 characters, (100/200)*8 gives index 4. The index is
			// capped at the text length, and a negative index leaves the selection unchanged.
			int corsorIndex = (int) ((therex - editText.getPaddingLeft())
					/ eachLetterWidth * editText.getText().toString()
					.length());
			if (corsorIndex > editText.getText().toString().length()) {
				corsorIndex = editText.getText().toString().length();
			}
			if (corsorIndex >= 0) {
				editText.setSelection(corsorIndex);
			}
			// Brings back the layout saved by attachTo(). This whole step is skipped when the
			// field is empty.
			if (savedMode) {
				symbolMode = true;
				keyboardView.setKeyboard(symbolKeyboard);
				Functions.sendStatisticsEvent("", 1178);
			} else {
				symbolMode = false;
				keyboardView.setKeyboard(letterKeyboard);
				Functions.sendStatisticsEvent("", 1069);
			}
		}
	}

	public void setDismissListener(CustomKeyboardListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void hide() {
		int visibility = keyboardView.getVisibility();
		// The offset is undone even when the keyboard is already hidden. It is reset so that a
		// second hide() does not move the view again.
		if (scrollOffset > 0 && scrollView != null) {
			scrollView.offsetTopAndBottom(scrollOffset);// 总位移
			scrollOffset = 0;
		}
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isDigit(String currentKey) {
		// Unlike isLetter, this accepts only one-character labels.
		if (currentKey != null && currentKey.length() == 1) {
			String c = "0123456789";
			if (c.indexOf(currentKey) > -1) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * A key's primary code and label, used both for the snapshot and for the shuffle.
	 */
	class KeyItem {
		private Integer code;
		private String label;

		public KeyItem(Integer code, String label) {
			this.code = code;
			this.label = label;
		}

		public Integer getCode() {
			return code;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * 打乱所有字母和数字键
	 */
	private void shuffleKeys(Keyboard keyboard) {
		if (keyboard == null) {
			return;
		}
		buildKeyItems();
		List<Keyboard.Key> keys = keyboard.getKeys();
		List<Keyboard.Key> keys2 = new ArrayList<Keyboard.Key>();
		int size = keys.size();
		for (int i = 0; i < size; i++) {
			Keyboard.Key key = keys.get(i);
			if (key.label != null
					&& (isLetter(key.label.toString()) || isDigit(key.label
							.toString()))) {
				keys2.add(key);
			}
		}

		// Keys keep their positions. Only their labels and primary codes are dealt out again among
		// the letter and digit keys of this layout.
		int length = keys2.size();
		// 随机排序
		List<KeyItem> dlist = new ArrayList<SoftKeyboard.KeyItem>();
		LinkedList<KeyItem> temp = new LinkedList<SoftKeyboard.KeyItem>();
		for (int i = 0; i < length; i++) {
			temp.add(new KeyItem(keys2.get(i).codes[0], keys2.get(i).label
					.toString()));
		}

		SecureRandom random = new SecureRandom();
		// Each pass picks at random from the items still left and removes the pick, so every item
		// is used exactly once. With 3 keys the draws are from 3, then 2, then 1.
		for (int i = 0; i < length; i++) {
			int index = random.nextInt(length - i);
			KeyItem element = temp.get(index);
			dlist.add(new KeyItem(element.getCode(), element.getLabel()));
			temp.remove(index);
		}
		int size_keys2 = keys2.size();
		for (int i = 0; i < size_keys2; i++) {
			Keyboard.Key key = keys2.get(i);
			KeyItem item = dlist.get(i);
			key.label = item.getLabel();
			key.codes[0] = item.getCode();

		}
	}

	/**
	 * When set, its onDismiss() is called in place of hide() for the KEYCODE_DONE key.
	 */
	public interface CustomKeyboardListener {
		public void onDismiss();
	}
}
