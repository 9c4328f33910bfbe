/*
 * Stores children of one registered class like SettingsGroup, but keys them by an XML attribute
 * instead of by element name. On write, every child element is tagged with typeName and carries
 * its key in the attribute named attributeName, with its content written by the child's
 * writeChildren. On read, each start tag inside this group creates an instance of the class
 * registered under typeName, takes its key from that attribute, and is named after the element
 * tag. Failures are wrapped in SettingsException as in SettingsGroup.
 */
package com.dorrotor.util.settingsserialization;

import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;
import java.util.Enumeration;

public class SettingsNamedGroup extends SettingsGroup {
   // Attribute holding each child's key.
   String attributeName;

   protected SettingsNamedGroup(String name, String typeName, String attributeName) {
      super(name, typeName);
      this.attributeName = attributeName;
   }

   /**
    * Same layout as the parent's write, except that the key moves into an attribute: a child under
    * key k becomes an element named typeName whose attributeName attribute is k.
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
            toggled = !toggled;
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
                  return;
               }
            } else {
               writer.indent(4);
            }

            // Children share the type's element name and carry their key as an attribute.
            Object key = keys.nextElement();
            Object child = this.children.get(key);
            tag = key.toString();
            writer.setTagName(this.typeName);
            writer.addAttribute((String)null, this.attributeName, tag);
            writer.writeTag();
            ((SettingsNode)child).writeChildren(writer);
            writer.setTagName(this.typeName);
            writer.skipStartTag();
            writer.addEndTag();
            writer.writeTag();
            writer.unindent(4);
            state = 1;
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
      }
   }

   /**
    * Same tag loop as SettingsGroup.readChildren: it returns at the end of input or on this
    * group's closing tag, and steps over unrelated end tags.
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
                  // As in SettingsGroup, an unregistered typeName makes this throw, and the error
                  // is reported with the reader's line.
                  SettingsNode child = (SettingsNode)((Class)typeRegistry.get(this.typeName)).newInstance();
                  // Fallback key used when no attribute named attributeName is found; children
                  // without that attribute all share it, so only the last one read is kept.
                  String key = "uniti";
                  int attributeState;
                  if (wasFlipped) {
                     attributeState = 0;
                  } else {
                     attributeState = 1;
                  }

                  // Scan the attributes for the key before reading the child.
                  while (true) {
                     XmlReader attributeReader;
                     if (attributeState != 0) {
                        if (!reader.atAttributesEnd()) {
                           attributeState = 0;
                           continue;
                        }

                        // Stored only after every attribute has been scanned, so if the attribute
                        // repeats, its last value is the key; a key already present is replaced.
                        this.children.put(key, child);
                        reader.next();
                        // The child is named by the element tag, not by its key, so its
                        // readChildren ends at that element's closing tag; the tag itself is not
                        // checked against typeName.
                        child.name = tag;
                        if (!wasFlipped) {
                           child.readChildren(reader);
                           break;
                        }

                        attributeReader = reader;
                     } else {
                        attributeReader = reader;
                        if (!wasFlipped) {
                           if (attributeReader.getAttributeName().equals(this.attributeName)) {
                              key = reader.getAttributeValue();
                           }

                           attributeReader = reader;
                        }
                     }

                     attributeReader.nextAttribute();
                     attributeState = 1;
                  }
               }

               // Steps past the child's closing tag, or past an end tag that does not close this
               // group.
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
