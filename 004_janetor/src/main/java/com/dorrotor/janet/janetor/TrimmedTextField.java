package com.dorrotor.janet.janetor;

import javax.swing.JTextField;

/**
 * Text field whose text is returned without surrounding whitespace
 * 
 */
class TrimmedTextField extends JTextField {

	/**
	 * @see javax.swing.text.JTextComponent#getText()
	 */
	public String getText() {
		return super.getText().trim();
	}

}
