/*
 * Picks a category icon for an app id given as a decimal string. Ids 3, 4, 10, 11 and 12 each map
 * to their own drawable, and every other number gets the shop icon.
 */
package com.zaltador.square2.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.zaltador.square2.R;

public class ExtraDataManager {
	public static Drawable getExtraIcon(Context ctx, String appId) {
		Drawable drawable = null;
		Resources res = ctx.getResources();
		// parseInt throws NumberFormatException for a null or non-numeric id, so callers must pass
		// digits; an id like "03" still parses to 3.
		int id = Integer.parseInt(appId);
		switch (id) {
		case 3:
			drawable = res.getDrawable(R.drawable.ic_hotel);
			break;
		case 4:
			drawable = res.getDrawable(R.drawable.ic_takeaway);
			break;
		case 10:
			drawable = res.getDrawable(R.drawable.ic_bus);
			break;
		case 11:
			drawable = res.getDrawable(R.drawable.ic_metro);
			break;
		case 12:
			drawable = res.getDrawable(R.drawable.ic_train);
			break;
		default:
			drawable = res.getDrawable(R.drawable.ic_shop);
			break;
		}
		return drawable;
	}
}
