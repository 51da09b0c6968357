/*
 * A LinearLayout that wraps an inflated EditText and a clear button, configured from the
 * EditTextEx styleable attributes. Focus, touch and key listeners switch both views between a
 * normal and a focused background. The button empties the text and restores the normal look, and
 * getText and setText pass straight through to the inner EditText.
 */
package com.zaltador.square2.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltador.square2.R;

public class EditTextEx extends LinearLayout implements View.OnClickListener {
	public EditText et;
	Button bt;
	String defaultText;
	String imeOptions;
	String Text;
	boolean textArea;

	public EditTextEx(Context context) {
		super(context);
		buildEditTextEx(context, null);

	}

	private void setDefault() {
		et.setBackgroundResource(R.drawable.comm_edittext_bg_n);
		bt.setBackgroundResource(R.drawable.square_comm_eidttext_button_n);
	}

	private void setFocus() {
		et.setBackgroundResource(R.drawable.comm_edittext_bg_s);
		bt.setBackgroundResource(R.drawable.square_comm_eidttext_button_s);
	}

	private void buildEditTextEx(Context context, AttributeSet attrs) {
		// Inflating with attachToRoot true makes the layout's views children of this layout, so
		// findViewById on this finds them.
		LayoutInflater.from(context).inflate(R.layout.square_ex_edittext, this,true);

		et = (EditText) findViewById(R.id.edittextex_edittext);
		bt = (Button) findViewById(R.id.edittext_button);

		// With null attrs every value falls back to its default: null strings and no text area.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.EditTextEx);
		defaultText = a.getString(R.styleable.EditTextEx_defaultText);
		Text = a.getString(R.styleable.EditTextEx_leaveText);
		textArea =a.getBoolean(R.styleable.EditTextEx_textArea,false);
		imeOptions=a.getString(R.styleable.EditTextEx_imeOptions);
		// Only "actionNext" and "actionDone" change the IME action; a missing or different value
		// leaves the EditText's own setting.
		if(imeOptions==null) imeOptions="";
		if(imeOptions.equals("actionNext")) et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		if(imeOptions.equals("actionDone"))	et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// textArea selects multi-line input aligned to the top; otherwise input is forced onto a
		// single line.
		if(textArea)
		{
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			et.setGravity(Gravity.TOP);
			et.setSingleLine(false);	
		}
		else
		{
			et.setInputType(InputType.TYPE_CLASS_TEXT);
			et.setSingleLine(true);	
		}
		et.setHint(defaultText);
		if (Text != null) {
			et.setText(Text);
		}
		setDefault();
		et.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				et.onTouchEvent(event);
				// Every touch shows the focused look, and returning false leaves the touch
				// unconsumed by this listener.
				setFocus();
				return false;
			}

		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setFocus();
				} else {
					setDefault();
				}

			}

		});
		et.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back clears focus, which fires the focus listener and restores the normal
				// backgrounds; returning false lets the key reach other handlers.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					et.clearFocus();
				}
				return false;
			}

		});
		bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setDefault();
				et.setText("");

			}

		});

	}

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildEditTextEx(context, attrs);

	}

	public void onClick(View v) {
	}

	public String getText() {
		return et.getText().toString();
	}

	public void setText(String Text) {
		et.setText(Text);
	}

}
