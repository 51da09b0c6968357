/*
 * Callback that receives the view whose sequence item is being removed.
 */
package com.zaltador.square2.components.RichEditText;

import android.view.View;

public interface OnSequenceItemRemoveListener {
	void onRemove(View view);
}
