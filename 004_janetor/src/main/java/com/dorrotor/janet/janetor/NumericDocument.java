/*
 * Text document that keeps only the digit characters of each insertion, so typing or pasting
 * "a1b2" inserts "12" at the offset.
 */
package com.dorrotor.janet.janetor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumericDocument extends PlainDocument 
{
	private final DefaultModelTextField model;
	
	protected NumericDocument(DefaultModelTextField model)
	{
		this.model = model;
	}

	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
	{
		boolean flag = ConfigPanelBase.sharedFlag;
		char[] s = str.toCharArray();
		
		// Sized to the whole input because every character may be a digit, while j counts the
		// digits kept. Character.isDigit also accepts non-ASCII Unicode digits.
		char[] chars = new char[s.length];
		int j = 0, i = 0;
		// keep only the digits of the inserted text
		while (i < chars.length)
		{
			if (!flag)
			{
				if (Character.isDigit(s[i]))
					chars[j++] = s[i];
			}
			else
				s[i] = s[i];
	
			i++;
			if (flag)
				break;
		}
		
		super.insertString(offset, new String(chars, 0, j), a);
	}
}
