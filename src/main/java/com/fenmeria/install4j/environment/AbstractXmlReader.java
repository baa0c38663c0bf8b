package com.fenmeria.install4j.environment;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A small non-validating XML reader. It reads the document through a
 * ParseBufferWriter and reports it to the SAX 1 handler methods below,
 * which do nothing until a subclass overrides them.
 */
abstract class AbstractXmlReader
	implements DocumentHandler, ErrorHandler
{
	/** Initial size of the input buffer */
	final int bufferSize = 4096;

	/** Growth of the input buffer while pending text fills it */
	final int bufferIncrement = 1024;

	/** Targets pushed on the input buffer */
	final Stack writerStack = new Stack();

	/** Receives the text the input buffer flushes */
	final DocumentHandler documentHandler = this;

	/** Input buffer of the current parse */
	private ParseBufferWriter in = null;

	/** Current line, for parse errors */
	private int line = 1;

	/**
	 * Reads a document. Processing instructions, the DOCTYPE, comments
	 * and CDATA sections are read past; text that is only white space
	 * is not reported.
	 */
	public void parse(Reader reader) throws IOException, SAXException {
		in = new ParseBufferWriter(this, reader);
		line = 1;
		documentHandler.startDocument();
		// open elements
		int depth = 0;
		// true while the pending text is only white space
		boolean blank = true;
		int c;
		while ((c = read()) != -1) {
			if (c == '<') {
				// Text is kept in the buffer (appendChar) up to here, so it is
				// reported in one piece or dropped as a whole.
				if (blank) {
					in.reset();
				}
				else {
					in.flush();
				}
				blank = true;
				depth += markup();
				continue;
			}
			blank = blank && isSpace(c);
			if (c == '&') {
				c = reference();
			}
			if (c > 0xFFFF) {
				// Two chars could overtake the unread input in the buffer, so
				// they are reported directly.
				in.flush();
				documentHandler.characters(Character.toChars(c), 0, 2);
			}
			else {
				in.appendChar((char) c);
			}
		}
		if (depth != 0) {
			throw parseError("End of input with " + depth + " open elements");
		}
		if (!blank) {
			in.flush();
		}
		documentHandler.endDocument();
	}

	/**
	 * Reads the markup after a '&lt;'.
	 * @return 1 after a start tag, -1 after an end tag, else 0.
	 */
	private int markup() throws IOException, SAXException {
		int c = next();
		if (c == '?') {
			skipTo("?>");
			return 0;
		}
		if (c == '!') {
			c = next();
			if (c == '-') {
				skipTo("-->");
			}
			else if (c == '[') {
				skipTo("]]>");
			}
			else {
				// DOCTYPE: '>' inside an internal subset [...] does not end it
				int open = 0;
				while (c != '>' || open > 0) {
					if (c == '[') {
						open++;
					}
					else if (c == ']') {
						open--;
					}
					c = next();
				}
			}
			return 0;
		}
		if (c == '/') {
			c = name(next());
			String name = in.takeString();
			while (c != '>') {
				c = next();
			}
			documentHandler.endElement(name);
			return -1;
		}
		if (!Character.isLetter(c) && c != '_' && c != ':') {
			throw parseError("'<' starts no markup");
		}
		c = name(c);
		String name = in.takeString();
		Vector names = new Vector();
		Vector values = new Vector();
		while (true) {
			while (isSpace(c)) {
				c = next();
			}
			if (c == '>' || c == '/') {
				break;
			}
			c = name(c);
			names.addElement(in.takeString());
			while (isSpace(c)) {
				c = next();
			}
			if (c != '=') {
				throw parseError("'=' expected after attribute " + names.lastElement());
			}
			do {
				c = next();
			} while (isSpace(c));
			if (c != '"' && c != '\'') {
				throw parseError("Quote expected for attribute " + names.lastElement());
			}
			values.addElement(value(c));
			c = next();
		}
		documentHandler.startElement(name, new AttributeListImpl(this, names, values));
		if (c == '/') {
			if (next() != '>') {
				throw parseError("'>' expected after '/'");
			}
			documentHandler.endElement(name);
			return 0;
		}
		return 1;
	}

	/**
	 * Appends a name to the buffer.
	 * @return the char after the name.
	 */
	private int name(int c) throws IOException, SAXException {
		while (!isSpace(c) && c != '>' && c != '/' && c != '=') {
			in.appendChar((char) c);
			c = next();
		}
		return c;
	}

	/**
	 * Reads an attribute value up to the closing quote.
	 */
	private String value(int quote) throws IOException, SAXException {
		StringBuffer value = new StringBuffer();
		int c;
		while ((c = next()) != quote) {
			value.appendCodePoint(c == '&' ? reference() : c);
		}
		return value.toString();
	}

	/**
	 * Reads a reference after '&amp;' up to its ';'.
	 * @return the char it stands for.
	 */
	private int reference() throws IOException, SAXException {
		StringBuffer ref = new StringBuffer();
		int c;
		while ((c = next()) != ';') {
			ref.append((char) c);
		}
		String s = ref.toString();
		if (s.equals("lt")) {
			return '<';
		}
		if (s.equals("gt")) {
			return '>';
		}
		if (s.equals("amp")) {
			return '&';
		}
		if (s.equals("quot")) {
			return '"';
		}
		if (s.equals("apos")) {
			return '\'';
		}
		try {
			int ch = s.startsWith("#x") ? Integer.parseInt(s.substring(2), 16)
					: Integer.parseInt(s.substring(1));
			if (s.startsWith("#") && Character.isValidCodePoint(ch)) {
				return ch;
			}
		}
		catch (NumberFormatException e) {
		}
		throw parseError("Unknown reference &" + s + ";");
	}

	/**
	 * Reads past the markup up to and including <i>end</i>.
	 */
	private void skipTo(String end) throws IOException, SAXException {
		StringBuffer last = new StringBuffer();
		while (!last.toString().equals(end)) {
			last.append((char) next());
			if (last.length() > end.length()) {
				last.deleteCharAt(0);
			}
		}
	}

	/**
	 * Reads a char inside markup, where the end of input is an error.
	 */
	private int next() throws IOException, SAXException {
		int c = read();
		if (c == -1) {
			throw parseError("Unexpected end of input");
		}
		return c;
	}

	/**
	 * Reads a char, or -1 at the end of input.
	 */
	private int read() throws IOException {
		int c = in.readChar();
		if (c == '\n') {
			line++;
		}
		return c;
	}

	private static boolean isSpace(int c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	/**
	 * Reports a fatal error with the current line.
	 * @return the exception, for the caller to throw.
	 */
	private SAXParseException parseError(String message) throws SAXException {
		SAXParseException e = new SAXParseException(message, null, null, line, -1);
		fatalError(e);
		return e;
	}

	//----------------------------------------------------------------------
	// H A N D L E R   D E F A U L T S
	//----------------------------------------------------------------------

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String name, AttributeList atts) throws SAXException {
	}

	@Override
	public void endElement(String name) throws SAXException {
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	@Override
	public void warning(SAXParseException e) throws SAXException {
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
	}
}
