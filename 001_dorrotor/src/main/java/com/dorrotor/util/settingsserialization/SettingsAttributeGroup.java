/*
 * Converts a group of keyed child settings nodes to and from XML, with each child's key held in an
 * attribute named by attributeName. write opens the group element, emits one className element per
 * child carrying its key, lets the child write its own body through writeChildren, then closes
 * both. readChildren walks the reader, creates a registered class instance for each non-empty
 * element, takes its key from the matching attribute, and recurses into it. Exceptions other than
 * SettingsException are wrapped with the key being processed.
 */
package com.dorrotor.util.settingsserialization;

import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;
import java.util.Enumeration;

/**
* A Group of Nodes stored in an Attribute.
*/
public class SettingsAttributeGroup extends SettingsGroup
{
	String attributeName;
	/**
	 * attributeName is the XML attribute whose value becomes each child's key.
	 */
	protected  SettingsAttributeGroup(String name, String className, String attributeName)
	{
		  super(name, className);
		  this.attributeName = attributeName;
	}
	protected void write(XmlWriter root) throws SettingsException
	{
		String key = null;

		try
		{
			  key = name;
			  // The group element is opened before the loop so that every child element nests
			  // inside it.
			  root.setPrefix(key);
			  root.endElement();
			  Enumeration iter = children.keys();
			  while (iter.hasMoreElements())
			  {
					Object iterKey = iter.nextElement();
					Object obj = children.get(iterKey);
					// key is updated before each child is written so that a wrapped error names
					// the child that failed.
					key = iterKey.toString();
					root.setPrefix(className);
					root.writeAttribute(null, attributeName, key);
					root.endElement();
					(((SettingsNode)obj)).writeChildren(root);
					root.setPrefix(className);
					root.disableIndent();
					root.setHasContent();
					root.endElement();
			  }
			  key = name;
			  root.setPrefix(key);
			  root.setHasContent();
			  root.disableIndent();
			  root.endElement();
		}
		catch (Exception e)
		{
			  throw (e instanceof SettingsException) ? (SettingsException) e :
				    new SettingsException(e.toString() + xorString("") + key);
		}
		// toggles the shared flag whenever the counter is set
		if (count != 0)
		{
			  flag = !flag;
		}
	}


	/**
	* Reads in children of node.
	*/
	protected void readChildren(XmlReader root) throws SettingsException
	{
		String key = null;
		try
		{
			  key = root.getName();
			  while (true)
			  {
					  if (root.atEnd())
						return;
					  // an empty element carrying this group's own name ends the group
					  if (name.equals(key) && root.isEmpty())
						return;
					  if (!root.isEmpty())
					  {
							// An unregistered className makes the cast yield null, so newInstance
							// throws NullPointerException, which the catch below wraps.
							SettingsNode node = ((SettingsNode) (((Class) classRegistry.get(className)).newInstance()));
							String childKey = xorString("");
							String attribKey;
							// the child is stored under the value of the configured attribute
							while (true)
							{
									if (!root.hasAttribute())
									{
										  children.put(childKey, node);
										  root.advance();
										  // The node takes the element name before it reads its
										  // own children.
										  node.name = key;
										  node.readChildren(root);
										  break;
									}
									attribKey = root.getAttributeName();
									if (attribKey.equals(attributeName))
									  childKey = root.getAttributeValue();
									root.next();
							}
					  }
					  root.advance();
					  key = root.getName();
			  }
		}
		catch (Exception e)
		{
			  throw (e instanceof SettingsException) ? (SettingsException) e :
				    new SettingsException(e.toString() + xorString("") + key + xorString("") + root.getLineNumber(), root.getLineNumber(), root.getLineText());
		}
	}
	
    /**
    * Decodes a string masked with a five-character XOR key.
    */
    private static String xorString(String s) {
        char[] __cha = s.toCharArray();
        for (int __i = 0; __i < __cha.length; __i++) {
            // The key character is picked by position modulo five, so index 7 uses the third key
            // character; since XOR undoes itself, the same call both masks and unmasks.
            switch(__i%5) {
                case 0:
                   __cha[__i] = (char) (__cha[__i] ^ '[');
                    break;
                case 1:
                   __cha[__i] = (char) (__cha[__i] ^ 'd');
                    break;
                case 2:
                   __cha[__i] = (char) (__cha[__i] ^ '4');
                    break;
                case 3:
                   __cha[__i] = (char) (__cha[__i] ^ '6');
                    break;
                default:
                   __cha[__i] = (char) (__cha[__i] ^ 'N');
                    break;
            }
        }
        return new String(__cha);
    }

}
