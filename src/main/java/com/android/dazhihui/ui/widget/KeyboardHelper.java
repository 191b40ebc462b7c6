/*
 * Runs two kinds of on-screen numeric keypad that edit an EditText, and each constructor sets up
 * one of them. The three-argument constructor wires a grid of buttons. Digit, dot, triple-zero,
 * delete and close presses go through keyActionListener, which edits the text at the cursor, while
 * the position and confirm buttons call a KeyboardListener; showKeyboard and hideKeyboard toggle
 * this keypad. The four-argument constructor uses a KeyboardView driven by keyListener, plus four
 * quantity buttons that write a value the current QuantityRounder derives from setMaxCount's
 * quantity; show and hide toggle it and shift an anchor view so the field stays visible. Both
 * kinds hide the system soft keyboard before showing, and they share fields, so each method works
 * only with the views its matching constructor looked up.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

public class KeyboardHelper {

	private Context context;
	/**
	 * Typed as ViewGroup because the three-argument constructor casts it to FrameLayout and the
	 * four-argument one to LinearLayout.
	 */
	private ViewGroup keyboardLayout;
	/**
	 * leftButton1 to leftButton4 are found by the same ids in both constructors, but each
	 * constructor attaches its own click listener, so their meaning depends on which constructor
	 * built the helper.
	 */
	private Button leftButton1;
	private Button leftButton2;
	private Button leftButton3;
	private Button leftButton4;
	private Button leftButton5;
	private Button middleButton0;// 0
	private Button middleButton1;// 1
	private Button middleButton2;// 2
	private Button middleButton3;// 3
	private Button middleButton4;// 4
	private Button middleButton5;// 5
	private Button middleButton6;// 6
	private Button middleButton7;// 7
	private Button middleButton8;// 8
	private Button middleButton9;// 9
	private Button middleButton000;// 000
	private ImageButton closeButton;
	private ImageButton rightButton1;
	private Button rightButton2;

	/**
	 * Every edit targets this field. The listeners read it when a key is pressed, so rebinding it
	 * through showKeyboard redirects later keys to the new field.
	 */
	private EditText editText;
	private InputMethodManager inputMethodManager;

	/**
	 * Stays null until setKeyboardListener is called, so every use below is null-checked.
	 */
	private KeyboardListener listener = null;

	/**
	 * Precondition: v must contain every id looked up here, with the matching widget type, or a
	 * cast fails or setOnClickListener is called on null.
	 */
	public KeyboardHelper(final View v, Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
		keyboardLayout = (FrameLayout) v.findViewById(R.id.fl_keyboard);
		leftButton1 = (Button) v.findViewById(R.id.keyboard_left_button_1);
		leftButton2 = (Button) v.findViewById(R.id.keyboard_left_button_2);
		leftButton3 = (Button) v.findViewById(R.id.keyboard_left_button_3);
		leftButton4 = (Button) v.findViewById(R.id.keyboard_left_button_4);
		leftButton5 = (Button) v.findViewById(R.id.keyboard_left_button_5);

		middleButton0 = (Button) v.findViewById(R.id.keyboard_middle_button_0);
		middleButton1 = (Button) v.findViewById(R.id.keyboard_middle_button_1);
		middleButton2 = (Button) v.findViewById(R.id.keyboard_middle_button_2);
		middleButton3 = (Button) v.findViewById(R.id.keyboard_middle_button_3);
		middleButton4 = (Button) v.findViewById(R.id.keyboard_middle_button_4);
		middleButton5 = (Button) v.findViewById(R.id.keyboard_middle_button_5);
		middleButton6 = (Button) v.findViewById(R.id.keyboard_middle_button_6);
		middleButton7 = (Button) v.findViewById(R.id.keyboard_middle_button_7);
		middleButton8 = (Button) v.findViewById(R.id.keyboard_middle_button_8);
		middleButton9 = (Button) v.findViewById(R.id.keyboard_middle_button_9);
		middleButton000 = (Button) v
				.findViewById(R.id.keyboard_middle_button_000);
		closeButton = (ImageButton) v
				.findViewById(R.id.keyboard_middle_button_close);

		rightButton1 = (ImageButton) v
				.findViewById(R.id.keyboard_right_button_1);
		rightButton2 = (Button) v.findViewById(R.id.keyboard_right_button_2);

		// All nineteen buttons share one listener, which tells them apart by view id.
		leftButton1.setOnClickListener(buttonClickListener);
		leftButton2.setOnClickListener(buttonClickListener);
		leftButton3.setOnClickListener(buttonClickListener);
		leftButton4.setOnClickListener(buttonClickListener);
		leftButton5.setOnClickListener(buttonClickListener);

		middleButton0.setOnClickListener(buttonClickListener);
		middleButton1.setOnClickListener(buttonClickListener);
		middleButton2.setOnClickListener(buttonClickListener);
		middleButton3.setOnClickListener(buttonClickListener);
		middleButton4.setOnClickListener(buttonClickListener);
		middleButton5.setOnClickListener(buttonClickListener);
		middleButton6.setOnClickListener(buttonClickListener);
		middleButton7.setOnClickListener(buttonClickListener);
		middleButton8.setOnClickListener(buttonClickListener);
		middleButton9.setOnClickListener(buttonClickListener);
		middleButton000.setOnClickListener(buttonClickListener);
		closeButton.setOnClickListener(buttonClickListener);

		rightButton1.setOnClickListener(buttonClickListener);
		rightButton2.setOnClickListener(buttonClickListener);
	}

	/**
	 * Restyles only the confirm button: 1, 9, 12, 5 and 7 get the buy background and text colour,
	 * 2, 10, 13, 6 and 8 get the sell ones, each group with its own label. Any other value leaves
	 * the button unchanged. Needs the three-argument constructor, because only it assigns
	 * rightButton2.
	 */
	public void setTradeMode(int wtType) {
		if (wtType == 1 || wtType == 9 || wtType == 12) {
			rightButton2.setText("\u4e70\u5165");
			rightButton2
					.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			rightButton2
					.setTextColor(context.getResources().getColorStateList(
							R.color.wt_button_buy_text_color));

		} else if (wtType == 2 || wtType == 10 || wtType == 13) {
			rightButton2.setText("\u5356\u51fa");
			rightButton2
					.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			rightButton2
					.setTextColor(context.getResources().getColorStateList(
							R.color.wt_button_sell_text_color));

		} else if (wtType == 5) {
			rightButton2.setText("\u62c5\u4fdd\u4e70\u5165");
			rightButton2
					.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			rightButton2
					.setTextColor(context.getResources().getColorStateList(
							R.color.wt_button_buy_text_color));

		} else if (wtType == 6) {
			rightButton2.setText("\u62c5\u4fdd\u5356\u51fa");
			rightButton2
					.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			rightButton2
					.setTextColor(context.getResources().getColorStateList(
							R.color.wt_button_sell_text_color));

		} else if (wtType == 7) {
			rightButton2.setText("\u878d\u8d44\u4e70\u5165");
			rightButton2
					.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			rightButton2
					.setTextColor(context.getResources().getColorStateList(
							R.color.wt_button_buy_text_color));

		} else if (wtType == 8) {
			rightButton2.setText("\u878d\u5238\u5356\u51fa");
			rightButton2
					.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			rightButton2
					.setTextColor(context.getResources().getColorStateList(
							R.color.wt_button_sell_text_color));

		}

	}

	/**
	 * Asks the input method service twice to hide the soft keyboard for editText's window, and the
	 * second call also stores the manager in the field. HIDE_NOT_ALWAYS leaves a keyboard that was
	 * shown with SHOW_FORCED in place.
	 */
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

	// Binds the keyboard to the given EditText, shows it and moves the cursor to the end
	public void showKeyboard(EditText editText) {
		this.editText = editText;
		// Runs after the rebinding so the window token comes from the newly bound field.
		hideSoftInput();
		int visibility = keyboardLayout.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardLayout.setVisibility(View.VISIBLE);
		}
		// Putting the cursor at the end makes the next key press add to the end of the existing
		// text.
		Selection.setSelection(editText.getText(), editText.getText().length());
	}

	public void hideKeyboard() {
		if (keyboardLayout.getVisibility() == View.VISIBLE) {
			keyboardLayout.setVisibility(View.GONE);
		}
		// Runs even when the layout was already hidden, so the callback can fire more than once in
		// a row.
		if (listener != null) {
			listener.onKeyboardHidden();
		}
	}

	public void setKeyboardListener(KeyboardListener listener) {
		this.listener = listener;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			// The first four left buttons do no editing at all and only report which position
			// button was pressed.
			if (id == R.id.keyboard_left_button_1) {
				if (listener != null) {
					listener.onFullPositionClick();
				}
				return;
			} else if (id == R.id.keyboard_left_button_2) {
				if (listener != null) {
					listener.onHalfPositionClick();
				}
				return;
			} else if (id == R.id.keyboard_left_button_3) {
				if (listener != null) {
					listener.onThirdPositionClick();
				}
				return;
			} else if (id == R.id.keyboard_left_button_4) {
				if (listener != null) {
					listener.onQuarterPositionClick();
				}
				return;
			} else if (id == R.id.keyboard_left_button_5) {
				// Dot and digit presses pass the character's own code, which the default branch of
				// onKey turns back into that character.
				if (keyActionListener != null) {
					keyActionListener.onKey('.', null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_0) {
				if (keyActionListener != null) {
					keyActionListener.onKey('0', null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_1) {
				if (keyActionListener != null) {
					keyActionListener.onKey('1', null);
				}
				return;
			}

			else if (id == R.id.keyboard_middle_button_2) {
				if (keyActionListener != null) {
					keyActionListener.onKey('2', null);
				}
				return;
			}

			else if (id == R.id.keyboard_middle_button_3) {
				if (keyActionListener != null) {
					keyActionListener.onKey('3', null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_4) {
				if (keyActionListener != null) {
					keyActionListener.onKey('4', null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_5) {
				if (keyActionListener != null) {
					keyActionListener.onKey('5', null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_6) {
				if (keyActionListener != null) {
					keyActionListener.onKey('6', null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_7) {
				if (keyActionListener != null) {
					keyActionListener.onKey('7', null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_8) {
				if (keyActionListener != null) {
					keyActionListener.onKey('8', null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_9) {
				if (keyActionListener != null) {
					keyActionListener.onKey('9', null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_000) {
				if (keyActionListener != null) {
					// 99000 is the code that onKey handles by adding the text "000".
					keyActionListener.onKey(99000, null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_close) {
				if (keyActionListener != null) {
					// KEYCODE_CANCEL makes onKey call hideKeyboard, which also fires
					// onKeyboardHidden.
					keyActionListener.onKey(Keyboard.KEYCODE_CANCEL, null);
				}
				return;
			} else if (id == R.id.keyboard_right_button_1) {
				if (keyActionListener != null) {
					keyActionListener.onKey(Keyboard.KEYCODE_DELETE, null);
				}
				return;
			} else if (id == R.id.keyboard_right_button_2) {
				// The confirm button edits nothing and only reports the press to the
				// KeyboardListener.
				if (listener != null) {
					listener.onEntrustClick();
				}
				return;
			}

		}
	};

	/**
	 * Used only as a plain key handler called from buttonClickListener; it is never attached to a
	 * KeyboardView.
	 */
	private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			Editable editable = editText.getText();
			// Edits are made relative to the selection start, not the end of the text.
			int start = editText.getSelectionStart();

			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();

			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && editable.length() > 0) {
					// Removes the one character before the cursor, so at position 0 nothing
					// changes. A selected range is not deleted as a whole; only the character
					// before its start goes.
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}

			} else if (primaryCode == 99000) {
				// Unlike single keys, "000" is added at the end of the text whatever the cursor
				// position.
				if (editText.getText() != null
						&& !editText.getText().equals("")) {
					editText.append("000");
				} else {
					editText.setText("000");
				}
			} else {
				// The code is cast straight to a char, so '7' (code 55) inserts "7" at the cursor.
				editable.insert(start,
						Character.toString((char) primaryCode));
			}

		}

		// These callbacks exist only to satisfy the listener interface and do nothing.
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

	private KeyboardView keyboardView;//键盘
	private Keyboard keyboard;//键盘
	private ImageView hideButton;//数字键盘隐藏按钮
	/**
	 * The strategy used by the four left buttons. The constructor sets it to the hundred-share
	 * rounder, and the set...Mode methods switch it.
	 */
	private QuantityRounder rounder;//当前使用的量化器
	private QuantityRounder hundredRounder;//默认进行100股交易的量化器
	private QuantityRounder roundThousand;//千股交易的量化器
	private QuantityRounder rounderCap100;//最大100的限定的量化器
	private QuantityRounder rounderCap200;//最大200的限定的量化器
	/**
	 * Pixels that show() moved the anchor view up by. hide() moves it back by the same
	 * amount and resets this to 0.
	 */
	int keyboardOffset = 0;
	/**
	 * Base quantity that the left buttons round or divide. It is set through setMaxCount().
	 */
	private int quantity = 0;
	/**
	 * Set through setListener. Besides being told about picks, it decides whether the quantity
	 * buttons work while quantity is 0 or less.
	 */
	private QuantityListener quantityListener = null;
	private View anchorView;//需要跟着键盘移动的view
	/**
	 * Stays 0 when no anchor view is given, and then hide never reads it.
	 */
	private float originalY = 0.f;
	/**
	 * Attached by the four-argument constructor to the hide button and the four quantity buttons.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no quantityListener set, the quantity buttons do nothing while quantity is 0 or less.
			// The hide button always works.
			if(v.getId() != R.id.keyboard_quantity_hide && quantity <= 0 &&(quantityListener == null)){
				return;
			}

			int id = v.getId();
			if(id == R.id.keyboard_quantity_hide){
				hide();
			}else if(id == R.id.keyboard_left_button_1){
				/* 全部 left*/
				editText.setText(""+ rounder.roundBy100(quantity));
				Selection.setSelection(editText.getText(), editText.getText().length());
				if(quantityListener != null)
					quantityListener.onQuantity1Picked();
			}else if(id == R.id.keyboard_left_button_2){
				/* 1/2 left*/
				editText.setText(""+ rounder.roundBy200(quantity));
				Selection.setSelection(editText.getText(), editText.getText().length());
				if(quantityListener != null)
					quantityListener.onQuantity2Picked();
			}else if(id == R.id.keyboard_left_button_3){
				/* 1/3 left*/
				editText.setText(""+ rounder.roundBy300(quantity));
				Selection.setSelection(editText.getText(), editText.getText().length());
				if(quantityListener != null)
					quantityListener.onQuantity3Picked();
			}else if(id == R.id.keyboard_left_button_4){
				/* 1/4 left*/
				editText.setText(""+ rounder.roundBy400(quantity));
				Selection.setSelection(editText.getText(), editText.getText().length());
				if(quantityListener != null)
					quantityListener.onQuantity4Picked();
			}
		}
	};
	/**
	 * Attached to keyboardView by the four-argument constructor; the key codes it receives come
	 * from the keyboard_quantity XML layout.
	 */
	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			// Calls hide, not hideKeyboard, so no KeyboardListener is told about it.
			if (primaryCode == Keyboard.KEYCODE_DONE) {
				hide();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if(primaryCode == 99000){
				// Like keyActionListener, it adds "000" at the end of the text, not at the cursor.
				if(editText.getText() == null || editText.getText().equals("")){
					editText.setText("000");
				}else{
					editText.append("000");
				}
			} else {
				editable.insert(start, Character.toString((char) primaryCode));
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
	 * Callbacks for the button-grid keypad, fired from buttonClickListener and hideKeyboard.
	 */
	public interface KeyboardListener {
		public void onFullPositionClick();

		public void onHalfPositionClick();

		public void onThirdPositionClick();

		public void onQuarterPositionClick();

		public void onEntrustClick();

		public void onKeyboardHidden();
	}


	/**
	 * Each method fires right after the matching quantity button has written its value into
	 * editText.
	 */
	public interface QuantityListener{
		public void onQuantity1Picked();
		public void onQuantity2Picked();
		public void onQuantity3Picked();
		public void onQuantity4Picked();
	}


	/**
	 * @param anchorView 需要跟着键盘移动的view
	 */
	public KeyboardHelper(View rootView, Context context, EditText edit,View anchorView) {
		// Precondition: rootView must contain the keyboard view, the hide button, keyboard_ll and
		// the four left buttons. The first three keypad buttons of the other layout are not looked
		// up here.
		this.context = context;
		this.editText = edit;
		this.anchorView = anchorView;
		if(anchorView != null){
			// Captured once here. hide() compares the current position against it to
			// decide whether the anchor still needs moving back.
			originalY = anchorView.getY();
		}

		// Builds the key layout from XML; the view shows it only after setKeyboard below.
		keyboard = new Keyboard(context, R.xml.keyboard_quantity);
		keyboardView = ((KeyboardView) rootView.findViewById(R.id.keyboard_quantity_view));

		hideButton = ((ImageView) rootView.findViewById(R.id.keyboard_quantity_hide));
		keyboardLayout = (LinearLayout)rootView.findViewById(R.id.keyboard_ll);

		leftButton1 = (Button) rootView.findViewById(R.id.keyboard_left_button_1);
		leftButton2 = (Button) rootView.findViewById(R.id.keyboard_left_button_2);
		leftButton3 = (Button) rootView.findViewById(R.id.keyboard_left_button_3);
		leftButton4 = (Button) rootView.findViewById(R.id.keyboard_left_button_4);

		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		// Turns off the pop-up preview that KeyboardView would otherwise show above each pressed
		// key.
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyListener);

		hideButton.setOnClickListener(clickListener);
		leftButton1.setOnClickListener(clickListener);
		leftButton2.setOnClickListener(clickListener);
		leftButton3.setOnClickListener(clickListener);
		leftButton4.setOnClickListener(clickListener);

		hundredRounder = new HundredRounder();
		// The hundred-share rounder stays the default until another set...Mode method is
		// called.
		setNormalMode();
	}


	/**
	 * Reuses the single HundredRounder made in the constructor, so a pass-through flag set earlier
	 * through setSellMode is still in effect.
	 */
	public void setNormalMode(){
		rounder = hundredRounder;
	}


	/**
	 * Creates the ThousandRounder on first use and then keeps it, so like the default rounder it
	 * keeps its pass-through flag across mode switches.
	 */
	public void setUnitMode(){
		if(roundThousand == null){
			roundThousand = new ThousandRounder();
		}
		rounder = roundThousand;
	}


	/**
	 * Created lazily and cached like the thousand rounder.
	 */
	public void setCloseMode(){
		if(rounderCap100 == null){
			rounderCap100 = new Capped100Rounder();
		}
		rounder = rounderCap100;
	}


	public void setSpecialMode(){
		if(rounderCap200 == null){
			rounderCap200 = new Capped200Rounder();
		}
		rounder = rounderCap200;
	}


	public QuantityRounder getRounder(){
		return rounder;
	}


	/**
	 * Works in lots of 100, and each result is the quotient times one lot. For 1234: roundBy100
	 * gives 1200, roundBy200 gives 600 (1234/200=6), roundBy300 gives 400 and roundBy400 gives
	 * 300. Any quantity below the divisor gives 0.
	 */
	static class HundredRounder implements QuantityRounder{
		private boolean passThrough;

		public void setPassThrough(boolean passThrough){
			this.passThrough = passThrough;
		}

		@Override
		public int roundBy100(int quantity) {
			// Pass-through changes only the first button: it returns the quantity unrounded, for
			// example 1234 stays 1234, while the other three still round.
			if(passThrough){
				return quantity;
			}else{
				return quantity/100*100;
			}
		}

		@Override
		public int roundBy200(int quantity) {
			return quantity/200*100;
		}

		@Override
		public int roundBy300(int quantity) {
			return quantity/300*100;
		}

		@Override
		public int roundBy400(int quantity) {
			return quantity/400*100;
		}
	}


	/**
	 * Same scheme as HundredRounder in lots of 1000. For 12345: roundBy100 gives 12000, roundBy200
	 * gives 6000, roundBy300 gives 4000 and roundBy400 gives 3000.
	 */
	static class ThousandRounder implements QuantityRounder{
		private boolean passThrough;

		public void setPassThrough(boolean passThrough){
			this.passThrough = passThrough;
		}

		@Override
		public int roundBy100(int quantity) {
			if(passThrough){
				return quantity;
			}else{
				return quantity/1000*1000;
			}
		}

		@Override
		public int roundBy200(int quantity) {
			return quantity/2000*1000;
		}

		@Override
		public int roundBy300(int quantity) {
			return quantity/3000*1000;
		}

		@Override
		public int roundBy400(int quantity) {
			return quantity/4000*1000;
		}
	}


	/**
	 * Does no lot rounding. The first button returns the quantity unchanged, and the others divide
	 * it but never go below 100 unless the quantity itself is 100 or less.
	 */
	static class Capped100Rounder implements QuantityRounder{

		@Override
		public int roundBy100(int quantity) {
			return quantity;
		}

		@Override
		public int roundBy200(int quantity) {
			return capWithDivisor(quantity,2);
		}

		@Override
		public int roundBy300(int quantity) {
			return capWithDivisor(quantity,3);
		}

		@Override
		public int roundBy400(int quantity) {
			return capWithDivisor(quantity,4);
		}

		/**
		 * Worked values: 80 stays 80; 150/2=75 is raised to 100; 1000/3 gives 333, kept as is.
		 * Integer division truncates the quotient.
		 */
		private int capWithDivisor(int quantity,int divisor){
			if(quantity <= 100){
				return quantity;
			}

			int q = quantity / divisor;
			if(q <= 100){
				return 100;
			}else{
				return q;
			}
		}
	}


	/**
	 * Same scheme as Capped100Rounder with a floor of 200.
	 */
	static class Capped200Rounder implements QuantityRounder{

		@Override
		public int roundBy100(int quantity) {
			return quantity;
		}

		@Override
		public int roundBy200(int quantity) {
			return capWithDivisor(quantity,2);
		}

		@Override
		public int roundBy300(int quantity) {
			return capWithDivisor(quantity,3);
		}

		@Override
		public int roundBy400(int quantity) {
			return capWithDivisor(quantity,4);
		}

		/**
		 * Worked values: 180 stays 180; 300/2=150 is raised to 200; 1000/4=250 is kept.
		 */
		private int capWithDivisor(int quantity,int divisor){
			if(quantity <= 200){
				return quantity;
			}

			int q = quantity / divisor;
			if(q <= 200){
				return 200;
			}else{
				return q;
			}
		}
	}


	/**
	 * The four methods map in order to left buttons 1 to 4 in clickListener.
	 */
	public interface QuantityRounder{
		public int roundBy100(int quantity);
		public int roundBy200(int quantity);
		public int roundBy300(int quantity);
		public int roundBy400(int quantity);
	}


	/**
	 * Only reaches the rounder in use right now, so call the set...Mode method first. The
	 * capped rounders have no pass-through and ignore this.
	 */
	public void setSellMode(boolean passThrough){
		// The flag is stored in the rounder instance, so it stays in effect when that mode is
		// selected again later.
		if(rounder instanceof HundredRounder){
			((HundredRounder)rounder).setPassThrough(passThrough);
		}else if(rounder instanceof ThousandRounder){
			((ThousandRounder)rounder).setPassThrough(passThrough);
		}
	}


	/**
	 * Needs the four-argument constructor, because it reads keyboardView and hideButton.
	 */
	public void show(){
		hideSoftInput();
		int visibility = keyboardView.getVisibility();
		// Only a hidden keypad is shown and measured, so calling show while it is visible does not
		// move the anchor a second time.
		if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
			keyboardView.setVisibility(View.VISIBLE);
			hideButton.setVisibility(View.VISIBLE);
			keyboardLayout.setVisibility(View.VISIBLE);

			//检测键盘Y坐标和AnchorViewY坐标运动AnchorView
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs 100 ms after the views become visible, so the positions read here
					// reflect the new layout. new Handler() binds to the calling thread's looper,
					// so show must be called on a thread that has one.
					int[] location1 = new int[2];
					hideButton.getLocationOnScreen(location1);
					int[] location2 = new int[2];
					editText.getLocationOnScreen(location2);
					int height2  = editText.getMeasuredHeight();

					// How far the editText's bottom edge sits below the keyboard's top edge. An editText
					// at y=900 with height 80 and the hide button at y=850 gives 130, so the
					// anchor moves up 130 px. A value of 0 or less means nothing is covered and
					// nothing moves.
					keyboardOffset = location2[1]+height2-location1[1];
					// offsetTopAndBottom moves the view's layout position directly, which is why
					// hide can undo it by the same amount.
					if(keyboardOffset > 0 && anchorView!=null){
						anchorView.offsetTopAndBottom(0-keyboardOffset);
					}
				}
			}, 100);
		}
	}


	public void hide(){
		if(keyboardView.getVisibility() == View.VISIBLE){
			// Uses INVISIBLE, which still reserves layout space; show treats INVISIBLE the same as
			// GONE.
			keyboardView.setVisibility(View.INVISIBLE);
			hideButton.setVisibility(View.INVISIBLE);
			keyboardLayout.setVisibility(View.INVISIBLE);
			//AnchorView回到原点
			if(keyboardOffset>0 && anchorView!=null){
				float y = anchorView.getY();
				// Moves back only if the anchor is no longer at the Y captured in the constructor.
				if(originalY != y){
					anchorView.offsetTopAndBottom(keyboardOffset);
				}
				// Reset so a later hide cannot apply the same shift twice.
				keyboardOffset=0;
			}
		}
	}


	/**
	 * Lays a showing keyboard out again (after a configuration change), so the anchor offset is
	 * measured anew.
	 */
	public void refresh(){
		// If the keypad was hidden, hide does nothing and this simply shows it.
		hide();
		show();
	}


	/**
	 * 返回键盘是否显示
	 */
	public boolean isShowing(){
		// Reads keyboardView, which only the four-argument constructor assigns.
		return keyboardView.getVisibility() == View.VISIBLE;
	}


	/**
	 * Stores the base value for the quantity buttons; nothing is validated or written to the field
	 * until a button is pressed.
	 */
	public void setMaxCount(int quantity){
		this.quantity = quantity;
	}


	/**
	 * Setting a listener also lets the quantity buttons act when quantity is 0 or less; in normal
	 * mode that writes "0".
	 */
	public void setListener(QuantityListener quantityListener) {
		this.quantityListener = quantityListener;
	}
}
