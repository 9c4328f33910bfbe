package com.dorrotor.janet.janetor;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Class to override the default document model for JTextField
 *
 */
class DefaultModelTextField
    extends JTextField {

  /* (non-Javadoc)
   * @see javax.swing.JTextField#createDefaultModel()
   */
  protected Document createDefaultModel() {
      return new NumericDocument(this);
  }

}
