/*
 * Shows a drop-down popup of radio buttons for picking a DynamicType, reporting the choice and
 * each dismissal to a TypeSwitchListener. Each show builds a fresh PopupWindow, replacing one
 * already on screen, and checking a radio button both reports the type and closes the popup, which
 * in turn fires onDismiss.
 */
package com.zaltador.square2.activity.dynamic;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltador.square2.R;

public class TypeSwitchWindows implements PopupWindow.OnDismissListener
{
	private PopupWindow popWin = null;
	private TypeSwitchListener switchListener;

	private void beforeShow(View parentView)
	{
		if (popWin != null && popWin.isShowing())
		{
			popWin.dismiss();
			popWin = null;
		}
		popWin = createPopupWindow(parentView);
		popWin.setTouchable(true);
		popWin.setFocusable(true);
		popWin.setOutsideTouchable(true);
		// A background drawable is set because PopupWindow needs one to close on outside touches
		// on older Android versions.
		popWin.setBackgroundDrawable(new BitmapDrawable());
		popWin.setOnDismissListener(this);
	}

	@Override
	public void onDismiss()
	{
		if (switchListener != null)
		{
			switchListener.onDismiss();
		}
	}

	public void show(View parentView)
	{
		beforeShow(parentView);
		// Shifts the popup left by a third of the anchor's width; for a 300px anchor it starts
		// 100px to the left.
		popWin.showAsDropDown(parentView, -parentView.getWidth() / 3, 0);
	}

	public void dismiss()
	{
		if (popWin != null)
		{
			popWin.dismiss();
			popWin = null;
		}
	}

	public void update(int w, int h)
	{
		if (popWin != null && popWin.isShowing())
		{
			popWin.update(w, h);
		}
	}

	private PopupWindow createPopupWindow(View parentView)
	{
		View entryView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.square_dynamic_type_switch_view, null);
		initEntryView(parentView, entryView);

		// The popup takes the layout background's minimum size, so it matches the background image
		// rather than the measured content.
		int width = entryView.getBackground().getMinimumWidth();
		int height = entryView.getBackground().getMinimumHeight();
		return new PopupWindow(entryView, width, height);
	}

	private void initEntryView(View parentView, View view)
	{
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				DynamicType type = null;
				switch (checkedId)
				{
				case R.id.radio_whole:
					type = DynamicType.Whole;
					break;
				case R.id.radio_city:
					type = DynamicType.City;
					break;
				case R.id.radio_follow:
					type = DynamicType.Follow;
					break;
				}
				if (type != null && switchListener != null)
				{
					RadioButton rb = (RadioButton) group.findViewById(checkedId);
					switchListener.onTypeSwitch(type, rb.getText());
				}
				// This runs even when no known id matched, so any check closes the popup.
				popWin.dismiss();
			}
		});
	}

	protected interface TypeSwitchListener
	{
		void onTypeSwitch(DynamicType type, CharSequence label);

		void onDismiss();
	}

	public void setSwitchListener(TypeSwitchListener switchListener)
	{
		this.switchListener = switchListener;
	}
}
