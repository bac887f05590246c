/*
 * Filters edits so a text field takes only digits and never grows past max characters.
 * insertString goes through replace, so typing and pasting meet the same check.
 */
package com.tcs.pdfsigner.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets only digits into a text field, up to a number of characters.
 */
public class DigitsDocumentFilter extends DocumentFilter {

	private int max;

	public DigitsDocumentFilter(int max) {
		this.max = max;
	}

	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
			throws BadLocationException {
		replace(fb, offset, 0, text, attr);
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		// A null text only deletes the range. The length test counts the text as it would be after
		// the edit: with max 4, four digits held and one selected, 4 - 1 + 1 = 4 passes.
		if (text == null || (text.matches("[0-9]*")
				&& fb.getDocument().getLength() - length + text.length() <= max)) {
			super.replace(fb, offset, length, text, attrs);
		}
	}
}
