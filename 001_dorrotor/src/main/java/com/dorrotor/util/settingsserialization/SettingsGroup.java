/*
 * Holds a map of child nodes that all share one registered node class, and converts it to and from
 * XML through the same XmlWriter and XmlReader calls SettingsNode uses. On write, each child is
 * wrapped in an element named by its map key and filled by the child's writeChildren, so the
 * child's own name is never written. On read, every start tag up to this group's closing tag
 * creates a new instance of the class registered under typeName, stored under that tag and named
 * after it. Errors other than SettingsException are wrapped with the tag being handled, and reads
 * also add the reader's line.
 */
package com.dorrotor.util.settingsserialization;

import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;
import java.util.Enumeration;

public class SettingsGroup extends SettingsNode {
   // Registered element name of the class used for every child.
   String typeName;
   /**
    * Read into a local at the start of each traversal method; the paths described in these
    * comments are those taken while it is false, the default for a static field.
    */
   public static boolean flipped;

   protected SettingsGroup(String name, String typeName) {
      super(name);
      this.typeName = typeName;
   }

   protected SettingsNode getChild(String key) {
      return (SettingsNode)this.children.get(key);
   }

   protected void setChild(String key, SettingsNode child) {
      this.children.put(key, child);
   }

   public void removeChild(String key) {
      this.children.remove(key);
   }

   /**
    * Copies the keys into an array sized to the map, in the Hashtable's enumeration order, which
    * need not match insertion order; an empty group gives an empty array.
    */
   public String[] getChildNames() {
      boolean wasFlipped = flipped;
      String[] names = new String[this.children.size()];
      int index = 0;
      Enumeration keys = this.children.keys();
      int state;
      if (wasFlipped) {
         state = 0;
      } else {
         state = 1;
      }

      while (true) {
         String[] result;
         if (state != 0) {
            if (keys.hasMoreElements()) {
               state = 0;
               continue;
            }

            result = names;
            if (!wasFlipped) {
               return result;
            }
         } else {
            result = names;
         }

         result[index] = (String)keys.nextElement();
         ++index;
         state = 1;
      }
   }

   /**
    * Writes this group's start tag, then each child between indent(4) and unindent(4), then the
    * closing tag, built as setTagName, addEndTag and skipStartTag before writeTag.
    */
   protected void writeElement(XmlWriter writer) throws SettingsException {
      boolean wasFlipped = flipped;
      String tag = null;

      try {
         tag = this.name;
         writer.setTagName(tag);
         writer.writeTag();
         Enumeration keys = this.children.keys();
         int state;
         if (wasFlipped) {
            state = 0;
         } else {
            state = 1;
         }

         while (true) {
            if (state != 0) {
               if (keys.hasMoreElements()) {
                  state = 0;
                  continue;
               }

               tag = this.name;
               writer.setTagName(tag);
               writer.addEndTag();
               writer.skipStartTag();
               writer.writeTag();
               if (!wasFlipped) {
                  break;
               }
            } else {
               writer.indent(4);
            }

            // Each child is wrapped in an element named by its key.
            Object key = keys.nextElement();
            Object child = this.children.get(key);
            tag = key.toString();
            writer.setTagName(tag);
            writer.writeTag();
            ((SettingsNode)child).writeChildren(writer);
            writer.setTagName(tag);
            writer.skipStartTag();
            writer.addEndTag();
            writer.writeTag();
            writer.unindent(4);
            state = 1;
         }
      } catch (Exception e) {
         // A SettingsException from a nested write passes through unchanged; anything else is
         // wrapped with the last tag set, so a writer failure on a child wrapper reports that
         // child's key.
         Exception error = e;
         if (!wasFlipped) {
            if (!(error instanceof SettingsException)) {
               throw new SettingsException(e.toString() + " writing tag " + tag);
            }

            error = e;
         }

         throw (SettingsException)error;
      }

      if (toggled) {
         flipped = !wasFlipped;
      }
   }

   /**
    * Returns at the end of input or when the reader sits on this group's closing tag; every other
    * start tag becomes a child, and unrelated end tags are only stepped over.
    */
   protected void readChildren(XmlReader reader) throws SettingsException {
      boolean wasFlipped = flipped;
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

               if (!test) {
                  // A typeName with no registry entry gives a null Class, so this throws
                  // NullPointerException, which the catch turns into a SettingsException carrying
                  // the line number.
                  SettingsNode child = (SettingsNode)((Class)typeRegistry.get(this.typeName)).newInstance();
                  this.children.put(tag, child);
                  reader.next();
                  // Set before readChildren because the child stops at the closing tag matching
                  // its own name; a repeated tag replaces the earlier child under the same key.
                  child.name = tag;
                  child.readChildren(reader);
               }

               // Steps past the child's closing tag, where child.readChildren returned, or past
               // the end tag just tested.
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
}
