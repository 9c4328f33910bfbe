/*
 * Represents one element of a settings tree whose children map holds either String text values or
 * nested SettingsNode objects, and reads and writes that tree as XML. Constructing a node records
 * its class in the shared typeRegistry under its name, and reading uses that registry to decide
 * whether a tag becomes a nested node or plain text. Writing runs writeElement, then
 * writeChildren, then each nested node's writeElement, while reading recurses through
 * readChildren, with each level consuming tags up to its own closing tag. Errors that are not
 * already SettingsException are wrapped with the current tag.
 */
package com.dorrotor.util.settingsserialization;

import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class SettingsNode {
   protected static final int INDENT = 4;
   /**
    * Values are either String or SettingsNode; getValue and getChildOr cast to one of these types,
    * so asking for a key that holds the other kind throws ClassCastException.
    */
   protected Hashtable children = new Hashtable();
   protected String name;
   // Element names mapped to the node class registered under them.
   protected static Hashtable typeRegistry = new Hashtable();
   public static boolean toggled;
   public static int count;
   public static int counter;
   public static boolean toggle;
   public static boolean guard;

   public SettingsNode(String name) {
      this.name = name;
      // Replaces any class registered earlier under the same name; readChildren relies on this
      // entry to rebuild such nodes from their tags.
      typeRegistry.put(name, this.getClass());
   }

   /**
    * Nested nodes go through their own writeElement, so they appear under their own name rather
    * than their map key; each text value becomes one element with start tag, text and end tag, and
    * the finally restores the indent even when a write fails.
    */
   protected void writeChildren(XmlWriter writer) throws SettingsException {
      boolean wasFlipped = SettingsGroup.flipped;
      String tag = null;
      writer.indent(4);

      try {
         Enumeration keys = this.children.keys();

         while (true) {
            if (!keys.hasMoreElements()) {
               if (!wasFlipped) {
                  return;
               }
            } else {
               Object key = keys.nextElement();
               Object value = this.children.get(key);
               Object item = value;
               if (!wasFlipped) {
                  if (item instanceof SettingsNode) {
                     ((SettingsNode)value).writeElement(writer);
                     if (!wasFlipped) {
                        continue;
                     }
                  }

                  item = key;
               }

               // Plain values are written as a single element holding their text.
               tag = item.toString();
               writer.setTagName(tag);
               writer.setText(value.toString());
               writer.addEndTag();
               writer.writeTag();
            }
         }
      } catch (Exception e) {
         Exception error = e;
         if (!wasFlipped) {
            if (!(error instanceof SettingsException)) {
               throw new SettingsException(e.toString() + " writing tag " + tag);
            }

            error = e;
         }

         throw (SettingsException)error;
      } finally {
         writer.unindent(4);
      }
   }

   /**
    * The closing tag uses addEndTag together with skipStartTag, whereas writeChildren uses
    * addEndTag alone for a text element that has both tags.
    */
   protected void writeElement(XmlWriter writer) throws SettingsException {
      String tag = null;

      try {
         tag = this.name;
         writer.setTagName(tag);
         writer.writeTag();
         this.writeChildren(writer);
         writer.setTagName(tag);
         writer.addEndTag();
         writer.skipStartTag();
         writer.writeTag();
      } catch (Exception e) {
         Exception error = e;
         if (!SettingsGroup.flipped) {
            if (!(error instanceof SettingsException)) {
               throw new SettingsException(e.toString() + " writing tag " + tag);
            }

            error = e;
         }

         throw (SettingsException)error;
      }
   }

   /**
    * Expects the reader on the first tag inside this node, where the caller's reader.next() leaves
    * it, and returns on this node's closing tag or at the end of input.
    */
   protected void readChildren(XmlReader reader) throws SettingsException {
      boolean wasFlipped = SettingsGroup.flipped;
      String tag = null;

      try {
         tag = reader.getTagName();
         int state;
         if (wasFlipped) {
            state = 0;
         } else {
            state = 1;
         }

         while (true) {
            XmlReader current;
            nextTag: {
               boolean test;
               if (state != 0) {
                  if (reader.isAtEnd()) {
                     return;
                  }

                  test = this.name.equals(tag);
                  if (!wasFlipped) {
                     if (!test) {
                        state = 0;
                        continue;
                     }

                     test = reader.isEndTag();
                  }

                  if (!wasFlipped) {
                     // The closing tag of this node ends the read.
                     if (test) {
                        return;
                     }

                     state = 0;
                     continue;
                  }
               } else {
                  current = reader;
                  if (wasFlipped) {
                     break nextTag;
                  }

                  test = current.isEndTag();
               }

               storeChild: {
                  if (!test) {
                     // A tag registered by an earlier node constructor becomes a new instance of
                     // that class; any other tag stores reader.getText() as its value.
                     Class type = (Class)typeRegistry.get(tag);
                     Object created = type;
                     if (!wasFlipped) {
                        // Unregistered tags are stored as plain text values.
                        if (created == null) {
                           // The value's end tag is stepped over later by the end-tag branch; if
                           // the tag equals this node's name, that end tag ends this read instead.
                           String text = reader.getText();
                           this.children.put(tag, text);
                           if (!wasFlipped) {
                              break storeChild;
                           }
                        }

                        // Unlike SettingsGroup, no name is set on the new node, so the name it
                        // gets when constructed must equal the tag for its read to stop at the
                        // right closing tag.
                        created = type.newInstance();
                     }

                     SettingsNode child = (SettingsNode)created;
                     this.children.put(tag, child);
                     reader.next();
                     child.readChildren(reader);
                  }
               }

               reader.next();
               current = reader;
            }

            tag = current.getTagName();
            state = 1;
         }
      } catch (Exception e) {
         Exception error = e;
         if (!wasFlipped) {
            if (!(error instanceof SettingsException)) {
               throw new SettingsException(e.toString() + " reading tag " + tag + " at line " + reader.getLineNumber(), reader.getLineNumber(), reader.getLineText());
            }

            error = e;
         }

         throw (SettingsException)error;
      }
   }

   /**
    * Returns the stored text, or defaultValue when the key is absent; for example, getValue("a",
    * "1") on an empty map gives "1".
    */
   protected String getValue(String key, String defaultValue) {
      String stored = (String)this.children.get(key);
      String result = stored;
      if (!SettingsGroup.flipped) {
         result = stored;
         if (stored == null) {
            result = defaultValue;
         }
      }

      return result;
   }

   /**
    * Replaces whatever is stored under the key, including a nested node, with plain text.
    */
   protected void setValue(String key, String value) {
      this.children.put(key, value);
   }

   /**
    * Returns the nested node under the key, or defaultChild when nothing is stored there.
    */
   protected SettingsNode getChildOr(String key, SettingsNode defaultChild) {
      SettingsNode stored = (SettingsNode)this.children.get(key);
      SettingsNode result = stored;
      if (!SettingsGroup.flipped) {
         result = stored;
         if (stored == null) {
            result = defaultChild;
         }
      }

      return result;
   }
}
