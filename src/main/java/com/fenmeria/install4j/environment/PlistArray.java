/*
 * Ordered plist array node holding String items and nested PlistNode items. It renders itself as
 * indented XML text and is compared by its items in order plus its name.
 */
package com.fenmeria.install4j.environment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

public final class PlistArray extends PlistNode implements Serializable {
    private final List items;

    public PlistArray() {
        this.items = new ArrayList();
    }

    @Override
    public final String toString() {
        // Strings are wrapped in string tags. A nested node is rendered through its own toString
        // and each of its lines gets one more tab of indent. StringTokenizer drops empty lines.
        final StringBuilder sb = new StringBuilder("<array>\n");
        for (int i = 0; i < this.size(); ++i) {
            final Object value;
            if ((value = this.items.get(i)) instanceof String) {
                sb.append("\t<string>").append((String)value).append("</string>\n");
            } else {
                final StringTokenizer stringTokenizer = new StringTokenizer(this.items.get(i).toString(), "\n");
                while (stringTokenizer.hasMoreTokens()) {
                    sb.append("\t").append(stringTokenizer.nextToken()).append("\n");
                }
            }
        }
        sb.append("</array>");
        return sb.toString();
    }

    public final boolean addString(final String value) {
        return this.items.add(value);
    }

    public final boolean addValue(final PlistNode plistNode) {
        return this.items.add(plistNode);
    }

    private int size() {
        return this.items.size();
    }

    public final Iterator getIterator() {
        return this.items.iterator();
    }

    private ListIterator getListIterator() {
        return this.items.listIterator();
    }

    @Override
    public final int hashCode() {
        // Sums the item hashes and the name hash, if any. Arrays that are equal in order and name
        // therefore always share a hash, although reordered items share one as well.
        int hash = 0;
        final Iterator listIterator = this.getListIterator();
        while (listIterator.hasNext()) {
            hash += listIterator.next().hashCode();
        }
        if (this.hasName()) {
            hash += this.getName().hashCode();
        }
        return hash;
    }

    @Override
    public final boolean equals(final Object o) {
        // Requires the same size and hasSameName, as defined in PlistNode, and then compares items
        // pairwise in list order, stopping at the first mismatch.
        boolean b = false;
        if (o instanceof PlistArray) {
            final PlistArray other = (PlistArray)o;
            if (this.size() == other.size() && this.hasSameName(other)) {
                b = true;
                final Iterator listIterator = this.getListIterator();
                final Iterator listIterator2 = other.getListIterator();
                while (listIterator.hasNext()) {
                    if (!listIterator.next().equals(listIterator2.next())) {
                        b = false;
                        break;
                    }
                }
            }
        }
        return b;
    }
}
