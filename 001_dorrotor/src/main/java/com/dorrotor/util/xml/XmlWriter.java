package com.dorrotor.util.xml;

import com.dorrotor.util.logging.Log;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The XML writer contains code to write XML and generate namespace declarations
 * in XML documents.
 */
public class XmlWriter
{
	/**
	 * The location in the document where additional elements can be inserted. These
	 * elements include additional namespace declarations.
	 */
	private int insertPosition;

	/**
	 * The next prefix to use when generating new namespaces.
	 */
	private int nextPrefixId;

	/**
	 * The indentation level for the current XML element being written.
	 */
	private int indentLevel;

	/**
	 * Additional attributes that will be added as part of writing this element.
	 */
	private StringBuffer extraAttributes;

	/**
	 * Hashtable of known namespaces. The keys are the namespaces and the values are
	 * the prefixes. The writer adds a mapping for the known xsi and xsd namespaces.
	 */
	private Hashtable namespacePrefixes;

	/**
	 * Hashtable that contains generated namespace prefixes. This information is used
	 * when writing the namespace declaration at the insertion location.
	 */
	private Hashtable generatedPrefixes;

	/**
	 * The XML document that was generated. It is used when generating namespace
	 * declarations.
	 */
	private StringBuffer output;

	/**
	 * The local name of the element.
	 */
	private String elementLocalName;

	/**
	 * The namespace associated with the element.
	 */
	private String elementNamespace;

	/**
	 * The value of the element.
	 */
	private String elementValue;

	/**
	 * The flag indicating that the element is finished by the current tag.
	 */
	private boolean hasChildren;

	/**
	 * The flag indicating that the element has no content, so it can be written
	 * as a self-closing tag.
	 */
	private boolean selfClosing;

	/**
	 * The flag indicates if namespace declarations have been inserted into the
	 * document. This value is used to prevent duplication of the namespace
	 * declarations.
	 */
	private boolean namespacesWritten;

	/**
	 * Creates a writer that tracks the namespaces it encounters and inserts the
	 * necessary namespace declarations.
	 *
	 * @param namespacePrefixes The set of known namespaces and prefixes.
	 */
	public XmlWriter(Hashtable namespacePrefixes)
	{
		boolean toggle = XmlException.toggleState;

		// Generated prefixes count up from here: ns1000, ns1001, ns1002 and so on.
		this.nextPrefixId = 1000;
		this.indentLevel = 0;
		this.output = new StringBuffer();
		// An element stays self-closing until markContentStarted is called; closeStartTag restores
		// this default for the next element.
		this.selfClosing = true;

		// Save the known prefixes
		this.namespacePrefixes = namespacePrefixes;
		// This changes the caller's table: the 2001 xsd and xsi namespaces always map to "xsd" and
		// "xsi", replacing any prefix the caller gave them.
		this.namespacePrefixes.put(XmlNamespaces.xsdNamespace2001, XmlNamespaces.xsdPrefix);
		this.namespacePrefixes.put(XmlNamespaces.xsiNamespace2001, XmlNamespaces.xsiPrefix);

		// Initialize the generated prefixes list
		this.generatedPrefixes = new Hashtable();

		if (SettingsNode.toggled)
		{
			XmlException.toggleState = !toggle;
		}
	}

	/**
	 * Sets the xmlLocalName.
	 * @param xmlLocalName The xmlLocalName to set
	 */
	public void setElementLocalName(String xmlLocalName)
	{
		this.elementLocalName = xmlLocalName;
	}

	/**
	 * Sets the xmlNamespace.
	 * @param xmlNamespace The xmlNamespace to set
	 */
	public void setElementNamespace(String xmlNamespace)
	{
		this.elementNamespace = xmlNamespace;
	}

	/**
	 * Sets the xmlValue.
	 * @param xmlValue The xmlValue to set
	 */
	public void setElementValue(String xmlValue)
	{
		this.elementValue = xmlValue;
	}

	/**
	 * Sets the flag indicating that the next tag written finishes this element:
	 * a value is followed by the end tag, an element without content is
	 * self-closed and an element with content gets an end tag.
	 */
	public void markHasChildren()
	{
		this.hasChildren = true;
	}

	/**
	 * Sets the flag indicating that this XML element has content. This means
	 * that the closing tag must be written.
	 */
	public void markContentStarted()
	{
		this.selfClosing = false;
	}

	/**
	 * Increases the length of indentation used in the XML for the current element.
	 *
	 * @param increaseLevel The number of levels to increase the indentation by.
	 */
	public void increaseIndent(int increaseLevel)
	{
		this.indentLevel += increaseLevel;
	}

	/**
	 * Decreases the length of indentation used in the XML for the current element.
	 *
	 * @param decreaseLevel The number of levels to decrease the indentation by.
	 */
	public void decreaseIndent(int decreaseLevel)
	{
		// No lower bound is enforced; a negative level simply writes no indentation.
		this.indentLevel -= decreaseLevel;
	}

	/**
	 * Writes the attributes that will be added as part of the current element.
	 *
	 * @param namespace The namespace of the attribute
	 * @param localName The local name of the attribute
	 * @param value The value of the attribute
	 */
	public void writeAttribute(String namespace, String localName, String value)
	{
		boolean toggle = XmlException.toggleState;

		// If the extra attributes have not been initialized, do so
		if(!toggle)
		{
			// The first attribute starts the buffer without a leading space and later ones are
			// separated by one space; closeStartTag adds the space before the whole list.
			if (this.extraAttributes == null)
			{
				this.extraAttributes = new StringBuffer();
				if (toggle)
					this.extraAttributes.append(' ');
			}
			else
			{
				this.extraAttributes.append(' ');
			}

			if(toggle == false)
			{
				// An attribute with a null namespace is written unprefixed.
				if (namespace != null)
				{
					String prefix = null;

					if(!toggle)
					{
						// A caller-known prefix takes precedence; otherwise a generated prefix is
						// created once per namespace and shared by elements and attributes.
						prefix = (String)this.namespacePrefixes.get(namespace);
					}

					if (prefix != null || toggle)
					{
						this.extraAttributes.append(prefix);
					}
					else
					{
						if(!toggle)
						{
							prefix = (String)this.generatedPrefixes.get(namespace);
						}
						if(!toggle)
						{
							if (prefix == null)
							{
								prefix = generatePrefix();
								this.generatedPrefixes.put(namespace, prefix);
							}
						}
						this.extraAttributes.append(prefix);
					}

					this.extraAttributes.append(":");
				}
			}
			this.extraAttributes.append(localName);
			this.extraAttributes.append("=\"");
			// The value is appended verbatim, so it must already be valid attribute text.
			this.extraAttributes.append(value);
			this.extraAttributes.append("\"");
		}
		else
		{
			this.extraAttributes.append(":");
			this.extraAttributes.append(localName);
			this.extraAttributes.append("=\"");
			this.extraAttributes.append(value);
			this.extraAttributes.append("\"");
		}
	}

	/**
	 * Does nothing.
	 *
	 * @param value The value to write
	 */
	public void writeTextNode(String value)
	{
	}

	/**
	 * Generates the the next prefix to use. Prefixes are formatted in the form of
	 * nsXXX, where XXX is an incresing integer.
	 *
	 * @return A string containing the new prefix.
	 */
	public String generatePrefix()
	{
		// Post-increment returns the current id and then advances it, so the first call gives
		// "ns1000".
		return "ns" + this.nextPrefixId++;
	}

	/**
	 * Writes the tag of the current element and resets the element fields.
	 */
	public void closeStartTag()
	{
		boolean toggle = XmlException.toggleState;

		if (toggle)
		{
			SettingsNode.toggled = !SettingsNode.toggled;
		}

		// Indent the line
		for (int i = 0; i < this.indentLevel; i++)
		{
			this.output.append(' ');
		}

		// Open the tag
		this.output.append('<');

		// A finished element with content and no value gets an end tag
		if(!toggle)
		{
			// With children finished, content started and no value, this tag becomes an end tag
			// such as "</ns1000:Body>". Because selfClosing resets after every tag,
			// markContentStarted must be called again before closing.
			if (this.hasChildren && !this.selfClosing && this.elementValue == null)
			{
				this.output.append('/');
			}
		}

		// Write the element prefix if the element has a namespace
		String prefix = null;

		if(!toggle)
		{
			if (this.elementNamespace != null)
			{
				prefix = (String)this.namespacePrefixes.get(this.elementNamespace);
				if (prefix != null)
				{
					this.output.append(prefix);
				}
				else
				{
					// The prefix is kept in a local so the end tag written with a value uses the
					// same prefix.
					prefix = (String)this.generatedPrefixes.get(this.elementNamespace);

					if (prefix == null)
					{
						prefix = generatePrefix();
						this.generatedPrefixes.put(this.elementNamespace, prefix);
					}
					this.output.append(prefix);
				}
				this.output.append(":");
			}
		}

		// Write the element name
		this.output.append(this.elementLocalName);

		if(!toggle)
		{
			if (this.insertPosition == 0)
			{
				// Set once, to the last character of the first tag's name. For "<ns1000:Envelope"
				// the length is 16, so declarations are later inserted at index 16.
				this.insertPosition = this.output.length()-1;
			}
		}

		if(!toggle)
		{
			if (this.extraAttributes != null)
			{
				this.output.append(' ');
				this.output.append(this.extraAttributes.toString());
			}
		}

		if(!toggle)
		{
			// A value without hasChildren leaves the element open after its text, with no end tag
			// and no line break.
			if (this.elementValue != null)
			{
				this.output.append('>');
				this.output.append(this.elementValue);

				if (this.hasChildren)
				{
					this.output.append("</");
					if (prefix != null)
					{
						this.output.append(prefix);
						this.output.append(":");
					}
					this.output.append(this.elementLocalName);
					this.output.append(">\r\n");
				}
			}
			else if (this.hasChildren && this.selfClosing)
			{
				this.output.append("/>\r\n");
			}
			else
			{
				// The start tag is left open for child elements; if a '/' was written above, this
				// completes the end tag.
				this.output.append(">\r\n");
			}
		}

		// Reset all element fields
		this.elementLocalName = null;
		this.elementNamespace = null;
		this.elementValue = null;
		this.extraAttributes = null;
		this.hasChildren = false;
		this.selfClosing = true;
	}

	/**
	 * Ouputs a new line to the current output buffer.
	 */
	public void newLine()
	{
		this.output.append("\r\n");
	}

	/**
	 * Writes the XML document to the stream. When logging is enabled, each line
	 * is logged first.
	 *
	 * @param dos The stream to write to.
	 */
	public void writeTo(DataOutputStream dos) throws IOException
	{
		boolean toggle = XmlException.toggleState;
		// The same level and mask are passed to isEnabled and to log, so logging happens only when
		// that category is enabled.
		boolean logEnabled = Log.isEnabled(Log.VERBOSE, Log.INTERNAL);

		if(!toggle)
		{
			if (logEnabled == false)
			{
				// writeBytes keeps only the low eight bits of each char: setText writes other
				// characters as references.
				dos.writeBytes(this.output.toString());
				return;
			}
		}

		// Log the lines
		int startPos = 0;
		// Each CRLF-terminated line is logged without its CRLF; text after the last CRLF is
		// written but not logged.
		int newLine = this.output.toString().indexOf("\r\n");

		while (newLine >= 0)
		{
			Log.log(Log.VERBOSE, Log.INTERNAL, this.output.toString().substring(startPos, newLine));
			startPos = newLine+2;

			newLine = this.output.toString().indexOf("\r\n", startPos);
		}

		dos.writeBytes(this.output.toString());
	}

	/**
	 * Retrieves the XML generated by the writer.
	 *
	 * @return The XML document currently stored in the XML writer.
	 */
	public String getXml()
	{
		return this.output.toString();
	}

	/**
	 * Inserts the required namespace declarations into the XML document at the
	 * insert location. This method should only be called when the XML document is
	 * complete.
	 */
	public void insertNamespaceDeclarations()
	{
		// Write the namespace declarations if they have not yet been written
		if (this.namespacesWritten == false)
		{
			// Create a StringBuffer to hold the namespace declarations
			StringBuffer buffer = new StringBuffer();

			// Write the known namespaces
			Enumeration namespaceKeys = this.namespacePrefixes.keys();

			while (namespaceKeys.hasMoreElements())
			{
				String thisNamespace = (String)namespaceKeys.nextElement();
				String thisPrefix = (String)this.namespacePrefixes.get(thisNamespace);

				buffer.append(' ');
				buffer.append(XmlNamespaces.xmlnsPrefix);
				buffer.append(':');
				buffer.append(thisPrefix);
				buffer.append('=');
				buffer.append('\"');
				buffer.append(thisNamespace);
				buffer.append('\"');
			}

			// Write the generated namespaces
			namespaceKeys = this.generatedPrefixes.keys();

			while (namespaceKeys.hasMoreElements())
			{
				String thisNamespace = (String)namespaceKeys.nextElement();
				String thisPrefix = (String)this.generatedPrefixes.get(thisNamespace);

				buffer.append(' ');
				buffer.append(XmlNamespaces.xmlnsPrefix);
				buffer.append(':');
				buffer.append(thisPrefix);
				buffer.append('=');
				buffer.append('\"');
				buffer.append(thisNamespace);
				buffer.append('\"');
			}

			// Insert the namespace declarations into the XML document
			this.output.insert(this.insertPosition + 1, buffer);

			// Indicate that namepsace declarations have been inserted
			this.namespacesWritten = true;
		}
	}

	/**
	 * Retrieves the current length of the XML document.
	 *
	 * @return The current length of the XML document.
	 */
	public int getLength()
	{
		// Includes the inserted namespace declarations once insertNamespaceDeclarations has run.
		return this.output.length();
	}

	// The names the settings classes and the class description writer call.

	public void setTagName(String name) { this.setElementLocalName(name); }

	public void name(String name) { this.setElementLocalName(name); }

	/**
	 * Sets a settings value, escaping markup characters and writing every character outside
	 * printable ASCII as a character reference, so writeTo keeps it intact.
	 */
	public void setText(String value)
	{
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '&') escaped.append("&amp;");
			else if (c == '<') escaped.append("&lt;");
			else if (c == '>') escaped.append("&gt;");
			else if (c == '"') escaped.append("&quot;");
			else if (c > 126 || (c < 32 && c != '\t' && c != '\n' && c != '\r')) escaped.append("&#").append((int)c).append(';');
			else escaped.append(c);
		}
		this.setElementValue(escaped.toString());
	}

	public void value(String value) { this.setText(value); }

	public void addEndTag() { this.markHasChildren(); }

	public void closeElement() { this.markHasChildren(); }

	public void skipStartTag() { this.markContentStarted(); }

	public void endTag() { this.markContentStarted(); }

	public void writeTag() { this.closeStartTag(); }

	public void commit() { this.closeStartTag(); }

	public void complete() { this.insertNamespaceDeclarations(); }

	public void indent(int levels) { this.increaseIndent(levels); }

	public void unindent(int levels) { this.decreaseIndent(levels); }

	public void addAttribute(String namespace, String localName, String value) { this.writeAttribute(namespace, localName, value); }

	public void write(DataOutputStream dos) throws IOException { this.writeTo(dos); }
}
