package com.dorrotor.util.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Pull reader over an XML document. Each start tag, end tag and empty element is one item; the
 * constructor leaves the reader on the root start tag. Attributes of the current item are read
 * through a cursor: advance tells whether the cursor is past the last one, finishAttributes moves
 * it on.
 */
public class XmlReader
{
	private BufferedReader source;
	private int lineNumber = 1;
	private StringBuffer line = new StringBuffer();
	/**
	 * -2 means nothing is peeked. -1 is the end of input as the reader returns it.
	 */
	private int peeked = -2;

	// The current item and the one read ahead after a start tag.
	private Item current;
	private Item lookahead;

	// The text between the current start tag and its own end tag, or null.
	private String text;
	private int attributeIndex;
	private Stack namespaces = new Stack();

	private static class Item
	{
		String name;
		boolean end;
		boolean empty;
		Vector attributes = new Vector();
		int lineNumber;
		String lineText;
	}

	public XmlReader(BufferedReader source) throws XmlException
	{
		this.source = source;
		// Skips any declarations, comments and DOCTYPE, so the first item is the root start tag.
		this.next();
	}

	/**
	 * Steps past the root start tag.
	 */
	public void readHeader() throws XmlException
	{
		this.next();
	}

	public void parse() throws XmlException
	{
		this.readHeader();
	}

	/**
	 * Moves to the next start tag, end tag or empty element.
	 */
	public void next() throws XmlException
	{
		// The scope of an end tag's start tag, or of an empty element, is popped only now, so
		// names on that item still resolve while it is current.
		if (this.current != null && (this.current.end || this.current.empty) && !this.namespaces.isEmpty())
		{
			this.namespaces.pop();
		}
		this.text = null;
		this.attributeIndex = 0;
		// Cleared first, so that after a parse error the position is the reader's own.
		this.current = null;
		Item item = this.lookahead;
		this.lookahead = null;
		if (item == null)
		{
			this.readText();
			item = this.readItem();
		}
		// A start tag reads ahead to learn whether its content is plain text. Text before a child
		// element is dropped, and getText stays null.
		if (item != null && !item.end && !item.empty)
		{
			String content = this.readText();
			this.lookahead = this.readItem();
			if (this.lookahead != null && this.lookahead.end && this.lookahead.name.equals(item.name))
			{
				this.text = decode(content);
			}
		}
		this.current = item;
		// End tags push nothing, so every push has exactly one pop.
		if (item != null && !item.end)
		{
			this.pushNamespaces();
		}
	}

	public boolean isAtEnd()
	{
		return this.current == null;
	}

	public boolean isEof()
	{
		return this.isAtEnd();
	}

	/**
	 * True on an end tag or an empty element.
	 */
	public boolean isEndTag()
	{
		return this.current != null && (this.current.end || this.current.empty);
	}

	public boolean isComplete()
	{
		return this.isEndTag();
	}

	public boolean isEmptyElement()
	{
		return this.current != null && this.current.empty;
	}

	public String getText()
	{
		return this.text;
	}

	public String getTagName()
	{
		return this.current == null ? null : this.current.name;
	}

	public String getLocalName()
	{
		return this.resolveLocalName(this.getTagName());
	}

	public String getNamespace()
	{
		return this.resolveNamespace(this.getTagName());
	}

	/**
	 * The namespace bound to the prefix of a qualified name, or the default namespace for an
	 * unprefixed one.
	 */
	public String resolveNamespace(String qualifiedName)
	{
		if (qualifiedName == null)
		{
			return null;
		}
		int colon = qualifiedName.indexOf(':');
		String prefix = colon < 0 ? "" : qualifiedName.substring(0, colon);
		// Innermost scope first, so an inner declaration hides an outer one of the same prefix.
		for (int i = this.namespaces.size() - 1; i >= 0; i--)
		{
			String uri = (String)((Hashtable)this.namespaces.elementAt(i)).get(prefix);
			if (uri != null)
			{
				return uri;
			}
		}
		return null;
	}

	public String resolveLocalName(String qualifiedName)
	{
		if (qualifiedName == null)
		{
			return null;
		}
		// Without a colon indexOf gives -1, so the whole name is kept. "a:b" gives "b".
		return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
	}

	/**
	 * True when no attribute is left at the cursor.
	 */
	public boolean advance()
	{
		// The name is inverted: true means no attribute is left, and also holds when there is no
		// current item.
		return this.current == null || this.attributeIndex >= this.current.attributes.size();
	}

	public boolean atAttributesEnd()
	{
		return this.advance();
	}

	public void finishAttributes()
	{
		this.attributeIndex++;
	}

	public void nextAttribute()
	{
		this.finishAttributes();
	}

	private String[] attribute()
	{
		return this.advance() ? null : (String[])this.current.attributes.elementAt(this.attributeIndex);
	}

	public String getAttributeName()
	{
		String[] attribute = this.attribute();
		return attribute == null ? "" : this.resolveLocalName(attribute[0]);
	}

	public String getAttributeValue()
	{
		String[] attribute = this.attribute();
		return attribute == null ? null : attribute[1];
	}

	/**
	 * Null for an unprefixed attribute, "xmlns" for a namespace declaration.
	 */
	public String getAttributeNamespace()
	{
		String[] attribute = this.attribute();
		if (attribute == null || attribute[0].indexOf(':') < 0)
		{
			// Unprefixed attributes take no default namespace. Only a bare xmlns declaration gets
			// a namespace.
			return attribute != null && attribute[0].equals(XmlNamespaces.xmlnsPrefix) ? XmlNamespaces.xmlnsPrefix : null;
		}
		if (attribute[0].startsWith(XmlNamespaces.xmlnsPrefix + ":"))
		{
			return XmlNamespaces.xmlnsPrefix;
		}
		return this.resolveNamespace(attribute[0]);
	}

	public int getLineNumber()
	{
		return this.current == null ? this.lineNumber : this.current.lineNumber;
	}

	public String getSource()
	{
		return this.current == null ? this.line.toString() : this.current.lineText;
	}

	public String getLineText()
	{
		return this.getSource();
	}

	public String getLocation()
	{
		return "line " + this.getLineNumber() + ": " + this.getSource();
	}

	public void close() throws IOException
	{
		this.source.close();
	}

	private void pushNamespaces()
	{
		Hashtable declared = new Hashtable();
		for (int i = 0; i < this.current.attributes.size(); i++)
		{
			String[] attribute = (String[])this.current.attributes.elementAt(i);
			if (attribute[0].equals(XmlNamespaces.xmlnsPrefix))
			{
				declared.put("", attribute[1]);
			}
			else if (attribute[0].startsWith(XmlNamespaces.xmlnsPrefix + ":"))
			{
				// 6 drops "xmlns:", so this holds only while xmlnsPrefix is that five-letter
				// prefix.
				declared.put(attribute[0].substring(6), attribute[1]);
			}
		}
		this.namespaces.push(declared);
	}

	private int peek() throws XmlException
	{
		if (this.peeked == -2)
		{
			try
			{
				this.peeked = this.source.read();
			}
			catch (IOException e)
			{
				throw this.error(e.toString());
			}
		}
		return this.peeked;
	}

	private int read() throws XmlException
	{
		int c = this.peek();
		this.peeked = -2;
		// '\r' is returned but kept out of the line text. The line text restarts after each '\n'.
		if (c == '\n')
		{
			this.lineNumber++;
			this.line.setLength(0);
		}
		else if (c != '\r' && c >= 0)
		{
			this.line.append((char)c);
		}
		return c;
	}

	private XmlException error(String message)
	{
		// Uses the reader's position, not that of the current item.
		return new XmlException(message + " at line " + this.lineNumber, this.lineNumber, this.line.toString());
	}

	// Reads character data up to the next '<' or the end of input.
	private String readText() throws XmlException
	{
		StringBuffer buffer = new StringBuffer();
		while (this.peek() >= 0 && this.peek() != '<')
		{
			buffer.append((char)this.read());
		}
		return buffer.toString();
	}

	// Reads the next tag, skipping declarations, comments, DOCTYPE and text; null at the end of input.
	private Item readItem() throws XmlException
	{
		while (true)
		{
			this.readText();
			// The character consumed here is the '<'.
			if (this.read() < 0)
			{
				return null;
			}
			int c = this.peek();
			if (c == '?' || c == '!')
			{
				this.read();
				// After "<!" a following '-' means a comment that ends at "-->". Anything else
				// ends at the first '>'.
				String end = c == '?' ? "?>" : this.peek() == '-' ? "-->" : ">";
				StringBuffer skipped = new StringBuffer();
				while (skipped.length() < end.length() || !skipped.toString().endsWith(end))
				{
					int d = this.read();
					if (d < 0)
					{
						throw this.error("Unterminated markup");
					}
					skipped.append((char)d);
				}
				continue;
			}
			Item item = new Item();
			// The line where the tag starts. lineText below is taken once the tag is read.
			item.lineNumber = this.lineNumber;
			if (c == '/')
			{
				this.read();
				item.end = true;
			}
			item.name = this.readName();
			while (true)
			{
				this.skipSpace();
				c = this.read();
				if (c == '>')
				{
					break;
				}
				// If the character after '/' is not '>' it has been consumed, and c is still '/',
				// so the check below reports the tag as malformed.
				if (c == '/' && this.read() == '>')
				{
					item.empty = true;
					break;
				}
				// Attributes on an end tag are an error.
				if (c < 0 || c == '/' || item.end)
				{
					throw this.error("Malformed tag <" + item.name);
				}
				// The first character of the name was read as c above.
				String name = (char)c + this.readName();
				this.skipSpace();
				if (this.read() != '=')
				{
					throw this.error("Expected = after attribute " + name);
				}
				this.skipSpace();
				int quote = this.read();
				if (quote != '"' && quote != '\'')
				{
					throw this.error("Expected quoted value for attribute " + name);
				}
				StringBuffer value = new StringBuffer();
				for (int d = this.read(); d != quote; d = this.read())
				{
					if (d < 0)
					{
						throw this.error("Unterminated value of attribute " + name);
					}
					value.append((char)d);
				}
				item.attributes.addElement(new String[] {name, decode(value.toString())});
			}
			// Checked after the attributes, so "<>" and "</>" fail here.
			if (item.name.length() == 0)
			{
				throw this.error("Missing tag name");
			}
			item.lineText = this.line.toString();
			return item;
		}
	}

	// A name runs up to white space, '=', '>' or a '/' just before '>'.
	private String readName() throws XmlException
	{
		StringBuffer name = new StringBuffer();
		while (true)
		{
			int c = this.peek();
			if (c < 0 || c == '>' || c == '=' || Character.isWhitespace((char)c))
			{
				return name.toString();
			}
			// peekSecond reads directly from the source. This works because peek has already moved
			// the first character into peeked.
			if (c == '/' && this.peekSecond() == '>')
			{
				return name.toString();
			}
			this.read();
			name.append((char)c);
		}
	}

	// The character after the peeked one, left unread.
	private int peekSecond() throws XmlException
	{
		try
		{
			// BufferedReader supports mark, so the character is left unread.
			this.source.mark(1);
			int c = this.source.read();
			this.source.reset();
			return c;
		}
		catch (IOException e)
		{
			throw this.error(e.toString());
		}
	}

	private void skipSpace() throws XmlException
	{
		while (this.peek() >= 0 && Character.isWhitespace((char)this.peek()))
		{
			this.read();
		}
	}

	/**
	 * Replaces the predefined entities and character references.
	 */
	private String decode(String value) throws XmlException
	{
		if (value.indexOf('&') < 0)
		{
			return value;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			int semicolon = value.indexOf(';', i);
			// An '&' with no ';' after it is kept as is.
			if (c != '&' || semicolon < 0)
			{
				result.append(c);
				continue;
			}
			String entity = value.substring(i + 1, semicolon);
			if (entity.equals("amp")) result.append('&');
			else if (entity.equals("lt")) result.append('<');
			else if (entity.equals("gt")) result.append('>');
			else if (entity.equals("quot")) result.append('"');
			else if (entity.equals("apos")) result.append('\'');
			else
			{
				try
				{
					// "&#65;" and "&#x41;" both give 'A'. An empty or non-numeric reference throws
					// and is reported as unknown.
					result.append((char)(entity.startsWith("#x") ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1))));
				}
				catch (RuntimeException e)
				{
					throw this.error("Unknown entity &" + entity + ";");
				}
			}
			// The loop's increment then steps past the ';'.
			i = semicolon;
		}
		return result.toString();
	}
}
