package com.fenmeria.modules.utils;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Tokenizer that, unlike its superclass, yields an empty string between two adjacent delimiters,
 * before a leading delimiter and after a trailing one. With delimiter "," the text "a,,b" gives
 * "a", "", "b".
 */
public class SimpleStringTokenizer extends StringTokenizer {

	private String remaining;
	private String lastToken;
	private String delimiters;

	private String nextTokenInternal(String delim, boolean useDelim) {
		String token=null;
		while (token==null)	{
			if (super.hasMoreTokens()) {
				if (useDelim)
					token = super.nextToken(delim);
				else
					token = super.nextToken();
				// The unconsumed text is tracked by length alone; the guard keeps substring from
				// running past its end.
				if (token.length() >= remaining.length())
					remaining = "";
				else
					remaining = remaining.substring(token.length(), remaining.length());
				if (isDelimiter(token)) {
					// A single delimiter after a real token is swallowed (null keeps looping); a
					// delimiter right after another delimiter yields "".
					token = isDelimiter(lastToken)? "": null;
					// Any delimiter character serves as the marker for "last token was a
					// delimiter".
					lastToken = delimiters.substring(0,1);
				} else
					lastToken = token;
			} else {
				// Input ended on a delimiter: emit one final "" and clear the marker so
				// hasMoreTokens turns false. Otherwise all tokens are used up.
				if (isDelimiter(lastToken)) {
					token = "";
					lastToken = "";
				} else
					throw new NoSuchElementException();
			}
		}
		return token;
	}

	/**
	 * Returns the next token
	 * @return the next token from the underlying string
	 */
	public String nextToken() {
		return nextTokenInternal("",false);
	}

	private boolean isDelimiter(String s) {
		// The empty string is excluded because indexOf("") always finds a match.
		return ((delimiters.indexOf(s) >= 0) && !(s.equals("")))? true : false;
	}

	private int countDelimiters() {
		// Text used up right after a delimiter still owes the trailing empty token.
		if (remaining.equals("")) return isDelimiter(lastToken)? -1: 0;
		int n=0;
		// A delimiter right after a real token read before is counted like one inside the text.
		boolean lastCharacterWasDelimiter = isDelimiter(lastToken);
		for (int i=0;i<remaining.length();i++) {
			if (!lastCharacterWasDelimiter)
				if (isDelimiter(remaining.substring(i,i+1)))
					n++;
			lastCharacterWasDelimiter = isDelimiter(remaining.substring(i,i+1));
		}
		// if last is a delimiter, remove it from count
		if (isDelimiter(remaining.substring(remaining.length()-1,remaining.length())))
			n--;
		return n;
	}

	/**
	 * Constructor for a SimpleStringTokenizer
	 * @param str The string to be parsed.
	 * @param delim The delimiters in one string.
	 */
	public SimpleStringTokenizer(String str, String delim) {
		super(str,delim,true);
		remaining = str;
		delimiters = delim;
		// Starting as if after a delimiter makes a leading delimiter produce an empty first token.
		// delim must not be empty. Empty text gets no marker, so it has no tokens at all.
		lastToken = str.length() == 0 ? "" : delimiters.substring(0,1);
	}

	/**
	 * Constructor for a SimpleStringTokenizer using standard delimiters.
	 * (blank, tab, linefeed, carriage return)
	 * @param str The string to be parsed.
	 */
	public SimpleStringTokenizer(String str) {
		this(str," \t\n\r");
	}

	/**
	 * Returns the next token using new delimiters
	 * @param delim New delimiters
	 * @return the next token from the underlying string using
	 * new delimiters.  The new delimiters remain for the rest
	 * of parsing.
	 */
	public String nextToken(String delim) {
		// The new set also drives isDelimiter for all later calls.
		delimiters = delim;
		return nextTokenInternal(delim,true);
	}

	/**
	 * Returns if there are more tokens available
	 * @return true if nextToken() will return a value
	 */
	public boolean hasMoreTokens() {
		// Text used up right after a delimiter still owes the trailing empty token.
		if (remaining.equals(""))
			return isDelimiter(lastToken);
		return ((!isDelimiter(lastToken)) && (!super.hasMoreTokens()))? false: true ;
	}

	/**
	 * Returns the number of tokens remaining
	 * @return the number of tokens that can be provided by nextToken()
	 */
	public int countTokens() {
		// The superclass counts delimiters as tokens. "a,b,c" gives 5 there, minus 2 inner
		// delimiters, so 3.
		return super.countTokens()-countDelimiters();
	}

}
