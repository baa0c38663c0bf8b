package com.fenmeria.install4j.environment;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses an Info.plist document. Handles <array>, <dict>, <key> and
 * <string> elements.
 */
final class InfoPlistParser
	extends AbstractXmlReader
{
	// DEBUG UTILITIES ------------------------------------------------------

	/** Message to standard output */
	private boolean verbose = false;

	// PLIST PARSING STATE --------------------------------------------------
    
 
	/** True while a key name is being read */
	private boolean inKey = false;

	/** True while a string value is being read */
	private boolean inString = false;

	/** Last key name */
	private StringBuffer keyBuffer = null;

	/** Last string content */
	private StringBuffer stringBuffer = new StringBuffer();

	/** The parsed root object */
	private PlistDict rootObject = null;

	/** Container stack for plist nodes */
	private final Stack containerStack = new Stack();
    
	/** True after a complete read */
	private boolean parsed = false;

	/** Parser context name stack */
	private final Stack elementNames = new Stack();

	/** Reader used for line numbers in parse errors */
	private Reader reader = null;

	public InfoPlistParser()
	{
	}


	//----------------------------------------------------------------------
	// O V E R R I D E S
	//----------------------------------------------------------------------

	@Override
	public final void parse(Reader reader) {
		// Kept so that throwParseError can report line numbers when the reader is a
		// LineNumberReader.
		this.reader = reader;
		// Cleared before each parse, so that a failed reparse of this instance is not reported as
		// a success.
		parsed = false;
		try {
			// Every failure below is printed and swallowed, not rethrown; the parsed flag stays
			// false and is the only signal the caller gets.
			super.parse(reader);
			
			// set the parsed state only if no errors
			parsed = true;
		}
		catch (IOException io) {
			System.err.println("InfoPlistParser: IOException: "+io);
		}
		catch (SAXParseException pe) {
			System.err.println("InfoPlistParser: Parse error at "
							+ "line: "+pe.getLineNumber()
							+ ": "+pe.getMessage());
		}
		catch (SAXException se) {
			// A SAXException that wraps another exception prints the wrapped one's trace, which
			// points at the real failure.
			Exception e = se;
			if (se.getException() != null) {
				e = se.getException();
			}
			e.printStackTrace(System.err);
		}
		catch (Throwable impl) {
			System.err.println("InfoPlistParser: Other Exception: "+impl);
			impl.printStackTrace(System.err);
		}
	}

	@Override
	public final void startDocument() {
		if (verbose) {
			System.out.println("InfoPlistParser starts");
		}
	}

	@Override
	public final void endDocument() {
		if (verbose) {
			System.out.println("InfoPlistParser finish after reading "
					+ rootObject.size());
		}
	}
	    

	/** Handles the element tags.
	 *
	 *  Note that an array always
	 * closes with '/array' and a dict always closes with '/dict'.
	 * @see AbstractXmlReader
	 */
	@Override
	public final void startElement(String name, AttributeList atts) {
		if (verbose) {
			System.out.println("startElement \""+name+"\"");
	    
			// Attributes
			if (atts.getLength() > 0) {
				System.out.println("\tAttribute List...");
				for (int i=0; i<atts.getLength(); i++) {
					System.out.println("\t\t"+i
							+" name "+atts.getName(i)
							+" value "+atts.getValue(i)
							+" type "+atts.getType(i));
				}
			}
		}
	    
		// A fresh buffer for each key, so text from an earlier key is never carried over.
		if (name.equals("key")) {
			inKey = true;
			keyBuffer = new StringBuffer();
		}
		else if (name.equals("string")) {
			inString = true;
			stringBuffer = new StringBuffer();
		}
		else if (name.equals("array")) {
			PlistArray node = new PlistArray();
			// A pending key names the container, and the key is consumed so the container's first
			// child does not reuse it.
			if (inKey) {
				node.setName(keyBuffer.toString()); // keyname stored
				inKey = false;
			}
			containerStack.push(node);
		}
		else if (name.equals("dict")) {
			PlistDict node = new PlistDict();
			if (inKey) {
				node.setName(keyBuffer.toString()); // keyname stored
				inKey = false;
			}
			containerStack.push(node);
		}
	    
		// push name onto stack to expect on matching endElement 
		elementNames.push(name);
	}
    
	/**
	 * Pops/pushes container nodes and depending on context assigns
	 * just-closed nodes to parent containers, including closing top-level.
	 * @see AbstractXmlReader
	 */
	@Override
	public final void endElement(String name) throws SAXParseException {
		try {
			// An end tag with no open element empties the stack; the EmptyStackException is turned
			// into a parse error below.
			String expected = (String) elementNames.pop();
			if (verbose) {
				System.out.println("End of \""+name
						+ "\", expect \""+expected+"\"");
			}	    
	    
			// A mismatched end tag becomes a SAXParseException that carries the current line.
			if (!name.equals(expected)) {
			    throwParseError("endElement expects \""
					    + expected+"\", got \""+name);
	    	}
			else if (name.equals("array") || name.equals("dict")) {
				if (containerStack.size() == 0) {
					throw new IllegalStateException(
						"InfoPlistParser: ERR - array or dict end element "
									+ "with empty stack");
				}
				 
				// When this pop empties the stack, the outermost container has closed. The cast
				// requires the root to be a dict; any other root fails the parse through the
				// Throwable handler.
				PlistNode top = (PlistNode) containerStack.pop();

				// Close parent containers by attaching top to parent
				if (containerStack.size() == 0) {
					// all done with this document
					rootObject = (PlistDict) top;
					wrapVMOptions(rootObject);
				}
				else {
					// attach top (just-ended) node to the parent
					PlistNode parent = (PlistNode) containerStack.peek();
					// Only arrays and dicts are ever pushed, so any parent that is not an array is
					// a dict.
					if (parent instanceof PlistArray) {
						((PlistArray) parent).addValue(top);
					}
					else {
						// include if keyed
						((PlistDict) parent).putKeyed(top); 
					}
				}
				// A key left pending inside the closed container must not name the next sibling.
				inKey = false;
			}
			else if (name.equals("key")) {
				// A key outside every container is rejected. inKey stays true after the key
				// closes, until a string, array or dict consumes it.
				if (containerStack.size() == 0) {
					throw new IllegalStateException(
							"InfoPlistParser: "
							+ "string with containing structure");
				}
			}
			else if (name.equals("string")) {
				// terminate a string: This instance only handles
				// array-of-string or dict with keyed string
				inString = false;
				if (containerStack.size() == 0) {
					throw new IllegalStateException(
							"InfoPlistParser: "
							+ "string with no containing structure");
				}
				PlistNode parent = (PlistNode) containerStack.peek();
				if (parent instanceof PlistArray) {
					((PlistArray) parent).addString(stringBuffer.toString());
				}
				else {
					// Inside a dict a string needs a pending key, and that key is consumed here.
					if (inKey) {
						((PlistDict) parent).putString(
								keyBuffer.toString(), stringBuffer.toString());
						inKey = false;
					}
					else {
						// This IllegalStateException is caught by parse as a Throwable, so
						// readPlist then fails with an IOException.
						throw new IllegalStateException(
								"InfoPlistParser: dict with unkeyed string");
					}
				}
			}
		}
		catch (EmptyStackException pop) {
			// This could occur if the plist is malformed:
			throwParseError("Element stack underflow");
		}
	}	    

	/**
	 * Capture element characters (strings) as we parse.
	 */
	@Override
	public final void characters(char[] buf, int ofs, int len) {
		if (verbose) {
			System.out.println("Characters: \""
					+ (new String(buf, ofs, len))+"\"");
		}
		// String is tested before key because inKey is still true while the value after a key is
		// read.
		if (inString) {
			stringBuffer.append(buf, ofs, len);
		}	    
		else if (inKey) {
			keyBuffer.append(buf, ofs, len);
		}
		else {
			System.err.println(
					"InfoPlistParser: characters "
					+ "- when not a key name or string value");
		}
	}


	//----------------------------------------------------------------------
	// O T H E R   M E T H O D S
	//----------------------------------------------------------------------

	/**
	 * Throws a parse error carrying the current line number, if known.
	 */
	private void throwParseError(String message) throws SAXParseException {
		
		// 0 means the line is unknown. The column is always reported as 0.
		int line = 0;
		if (reader instanceof LineNumberReader) {
			line = ((LineNumberReader) reader).getLineNumber();
		}

		if (verbose) {
			System.out.println("Parse Error: \""+message+"\"");
		}
		
		throw new SAXParseException(message, /*PublicId*/null, 
				/*SystemId*/null, /*line*/line, /*column, unsupported*/ 0);
	}

	/**
	 * Reports a fatal error, then throws the exception.
	 * The <i>parse</i> method will catch and report the message
	 * as it breaks out of parsing.
	 */
	@Override
	public final void fatalError(SAXParseException e) throws SAXParseException {
		System.out.println("Fatal parse error: "+e);
		// The rethrow aborts the parse; parse catches it as a SAXParseException and prints the
		// line.
		throw e;
	}

	/**
	 * Reads a plist from its XML form.
	 * @param reader -- takes XML document from this Reader.
	 * @return the root Plist Dict of the structure.
	 * @throws IOException if the document could not be parsed.
	 */
	public static PlistDict readPlist(Reader reader) throws IOException {
		// Wrapping the reader is what gives parse errors a line number.
		LineNumberReader lineReader = new LineNumberReader(reader);

		InfoPlistParser parser = new InfoPlistParser();
		parser.parse(lineReader);

		if (!parser.parsed) {
			throw new IOException("InfoPlistParser: read failed");
		}
		// This is null if the document closed no array or dict.
		return parser.rootObject;
	}  
    
	/**
	 * If <i>root</i> &quot;Java&quot;/&quot;VMOptions&quot; is a String,
	 * wrap it in an array.
	 */
	private static void wrapVMOptions(PlistDict root) {
		if (root != null) {
			// The cast requires the Java entry to be a dict.
			PlistDict java = (PlistDict) root.get("Java");
			if (java != null) {
				Object vmOptions = java.get("VMOptions");
				// A single string becomes a one-element array, so that consumers always see
				// VMOptions as an array; for example "-Xmx512m" becomes ["-Xmx512m"].
				if (vmOptions instanceof String) {
					PlistArray array = new PlistArray();
					array.addString((String) vmOptions);
					java.putValue("VMOptions", array);
				}
			}
		}
	}
}
