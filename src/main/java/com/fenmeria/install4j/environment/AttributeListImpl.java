/*
 * Presents two parallel vectors, attribute names and their values at matching indexes, through the
 * SAX AttributeList interface, reporting every type as CDATA.
 */
package com.fenmeria.install4j.environment;

import java.util.Vector;

import org.xml.sax.AttributeList;

final class AttributeListImpl implements AttributeList {

	/** The names */
	private Vector names;

	/** The values */
	private Vector values;

	/**
	 * Both vectors are kept by reference, so later changes to them show through this list.
	 */
	AttributeListImpl(AbstractXmlReader xmlReader, Vector names, Vector values) {
		this.names = names;
		this.values = values;
	}

	@Override
	public final int getLength() {
		return names.size();
	}
    
	@Override
	public final String getName(int i) {
		return (String) names.elementAt(i);
	}
    
	@Override
	public final String getType(int i) {
		return "CDATA";
	}
    
	@Override
	public final String getValue(int i) {
		return (String) values.elementAt(i);
	}
    
	@Override
	public final String getType(String name) {
		return "CDATA";
	}
    
	@Override
	public final String getValue(String name) {
		// Lookup uses equals, so it is case-sensitive, and with a duplicated name the first
		// occurrence's value is returned.
		int i = names.indexOf(name);
		if (i == -1) {
			return null;
		}
		return (String) values.elementAt(i);
	}
}
