/*
 * Input connection whose getEditable returns the Editable held in the public field, so the owner
 * supplies the text buffer.
 */
package com.fenvidex.crossword;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class EditableConnection extends BaseInputConnection {

	public Editable editable;

	@Override
	public Editable getEditable() {
		return editable;
	}

	protected EditableConnection(View targetView) {
		super(targetView, false);
	}
}
