package com.fenmeria.install4j.environment;

/**
 * A node in a plist with an optional name.
 */
public abstract class PlistNode
{
    /**
     * Set the name of the node.
     *
     * @param name the name of the node.
     */
    public final void setName(String name) {
	// A null name means the node has no name. hasSameName treats two unnamed nodes as matching,
	// and an unnamed node never matches a named one.
	this.name = name; 
    }

    /**
     * Return the name of the node.  May return <i>null</i>.
     *
     * @return the name of the node.
     */
    public final String getName() { return name; }

    /**
     * Returns <i>true</i> if and only if the node has a name.
     *
     * @return <i>true</i> if and only if the node has a name.
     */
    public final boolean hasName() { return (name != null); }

    /**
     * Returns <i>true</i> if and only if the name of <i>this</i> node
     * equals the name of the other node.
     * This method also returns <i>true</i> if neither node has a name. 
     *
     * @param other the node to compare names with.
     * @return <i>true</i> if and only if the name of <i>this</i> node
     *      equals the name of the other node.
     */
    protected final boolean hasSameName(PlistNode other) {
	// If Names are identical we have a match.
	// If not, there is a match only if both valid and same value
	return (name == other.name) 
		|| (name != null && other.name != null
			    && name.equals(other.name));
    }

    //------------------------------------------------------------------------

    private String name = null;

}
