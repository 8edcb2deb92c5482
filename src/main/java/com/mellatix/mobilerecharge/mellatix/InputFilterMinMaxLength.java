/*
 * Keeps an editable text's length within min to max characters by refusing, as a whole, any edit
 * that would leave it outside that range.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit whose resulting text would be shorter than min or longer
 * than max characters.
 */
public class InputFilterMinMaxLength implements InputFilter {
	private int min, max;

	public InputFilterMinMaxLength(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Length after the edit is the current length, minus the replaced span, plus the inserted
		// span. Appending one character to "9999" with max 4 gives 4 - 0 + 1 = 5, so the edit is
		// refused. Returning null accepts the source unchanged.
		int length = dest.length() - (dend - dstart) + (end - start);
		if (length < min || length > max) {
			// keep what the edit would have replaced
			return dest.subSequence(dstart, dend);
		}
		return null;
	}
}
