package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.android.dazhihui.R;

public class KeyboardHelper {

	private Context context;
	private FrameLayout keyboardLayout;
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

	private EditText editText;
	private InputMethodManager inputMethodManager;

	private TradeKeyboardListener listener = null;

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

	public void setTradeType(int wtType) {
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
	public void attachTo(EditText editText) {
		this.editText = editText;
		hideSoftInput();
		int visibility = keyboardLayout.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardLayout.setVisibility(View.VISIBLE);
		}
		Selection.setSelection(editText.getText(), editText.getText().length());
	}

	public void hide() {
		if (keyboardLayout.getVisibility() == View.VISIBLE) {
			keyboardLayout.setVisibility(View.GONE);
		}
		if (listener != null) {
			listener.onHide();
		}
	}

	public void setListener(TradeKeyboardListener listener) {
		this.listener = listener;
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			if (id == R.id.keyboard_left_button_1) {
				if (listener != null) {
					listener.onLeftButton1();
				}
				return;
			} else if (id == R.id.keyboard_left_button_2) {
				if (listener != null) {
					listener.onLeftButton2();
				}
				return;
			} else if (id == R.id.keyboard_left_button_3) {
				if (listener != null) {
					listener.onLeftButton3();
				}
				return;
			} else if (id == R.id.keyboard_left_button_4) {
				if (listener != null) {
					listener.onLeftButton4();
				}
				return;
			} else if (id == R.id.keyboard_left_button_5) {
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
					keyActionListener.onKey(99000, null);
				}
				return;
			} else if (id == R.id.keyboard_middle_button_close) {
				if (keyActionListener != null) {
					keyActionListener.onKey(Keyboard.KEYCODE_CANCEL, null);
				}
				return;
			} else if (id == R.id.keyboard_right_button_1) {
				if (keyActionListener != null) {
					keyActionListener.onKey(Keyboard.KEYCODE_DELETE, null);
				}
				return;
			} else if (id == R.id.keyboard_right_button_2) {
				if (listener != null) {
					listener.onRightButton2();
				}
				return;
			}

		}
	};

	private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			Editable editable = editText.getText();
			int start = editText.getSelectionStart();

			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hide();

			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}

			} else if (primaryCode == 99000) {
				if (editText.getText() != null
						&& !editText.getText().equals("")) {
					editText.append("000");
				} else {
					editText.setText("000");
				}
			} else {
				editable.insert(start,
						Character.toString((char) primaryCode));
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

	public interface TradeKeyboardListener {
		public void onLeftButton1();

		public void onLeftButton2();

		public void onLeftButton3();

		public void onLeftButton4();

		public void onRightButton2();

		public void onHide();
	}

}
