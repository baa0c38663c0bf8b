package com.fenmeria.modules.utils.properties;

import com.fenmeria.modules.utils.versioning.Version;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This collection of properties is a mutant version of jdk properties. It can
 * hold real Object valued map semantics and offers unified access to the data,
 * typed as you may like to have it. Thread synchronization is added to support
 * parallel Access.
 * 
 */
public class TypedPropertiesAdapter implements TypedProperties {
    /**
     * All reads and writes go to this instance itself, not a copy. Changes made by other holders
     * of the same Properties show up here, and changes made here show up for them.
     */
    private Properties _properties          = null;
    /**
     * One buffer shared by the typed puts and the dump of this adapter; each typed getter converts
     * in a buffer of its own. It serves both as scratch space for converting typed values to text
     * and as the monitor that serialises the typed puts.
     * Each use clears it first, so it holds at most the one key being converted.
     */
    private final ValueProperties     _valueBuffer        = new ValueProperties();
    /**
     * Protected so that subclasses can fire their own events; the event source is always this
     * adapter.
     */
    protected PropertyChangeSupport propertyChangeSupport;

    public TypedPropertiesAdapter (Properties properties) {
        super();
        // Rejected here so that a null map fails at construction rather than with a
        // NullPointerException on some later delegated call.
        if (properties == null) {
            throw new IllegalArgumentException ("Properties must not be null");
        }
        _properties = properties;
        propertyChangeSupport = new PropertyChangeSupport (this);
    }

    /**
     * Utility method to get a Type enabled Properties object from a simple jdk
     * properties instance.
     * 
     * @param properties a simple jdk Properties class instance.
     * @return a complete TypedProperties API object providing type specific
     *         access to the properties.
     */
    public static TypedProperties wrap (Properties properties) {
        TypedProperties result;
        // An object that already offers the typed API is returned as is, without a second wrapper,
        // so changes through the result reach the caller's own object. A null argument is not a
        // TypedProperties and reaches the constructor, which throws IllegalArgumentException.
        if (properties instanceof TypedProperties) {
            result = (TypedProperties) properties;
        } else {
            result = new TypedPropertiesAdapter (properties);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.fenmeria.modules.utils.properties.TypedProperties#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener (final PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener (listener);
    }

    /*
     * (non-Javadoc)
     * @see com.fenmeria.modules.utils.properties.TypedProperties#addPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener (final String property,
            final PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener (property, listener);
    }

    /*
     * (non-Javadoc)
     * @see com.fenmeria.modules.utils.properties.TypedProperties#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener (final PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener (listener);
    }

    /*
     * (non-Javadoc)
     * @see com.fenmeria.modules.utils.properties.TypedProperties#removePropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener (final String property,
            final PropertyChangeListener listener) {
        // A listener added for a key is only reached by this keyed overload; the unkeyed remove
        // leaves it registered.
        propertyChangeSupport.removePropertyChangeListener (property, listener);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#load(java.io.File)
     */
    public void load (final File iniFile) throws IOException {
        InputStream stream = new FileInputStream (iniFile);
        try {
            load (stream);
        } finally {
            stream.close ();
        }
    }

    public void load (final InputStream inputStream) throws IOException {
        // The stream is parsed into a scratch Properties first, so that each key passes through
        // setProperty and fires its own change event. Loading straight into the wrapped map would
        // notify no listener. Existing keys that the stream does not mention keep their values.
        Properties tmp = new Properties ();
        tmp.load (inputStream);
        for (String key : tmp.stringPropertyNames ()) {
            setProperty (key, tmp.getProperty (key));
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#store(java.io.File, java.lang.String)
     */
    public void store (final File iniFile, final String comment) throws IOException {
        OutputStream stream = new FileOutputStream (iniFile);
        try {
            store (stream, comment);
        } finally {
            stream.close ();
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#store(java.io.OutputStream, java.lang.String)
     */
    public void store (final OutputStream outputStream, final String comment)
            throws IOException {
        // Properties.store throws ClassCastException when any key or value is not a String, for
        // example one added through the Object put or merge.
        _properties.store (outputStream, comment);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#list(java.io.PrintStream)
     */
    public void list (final PrintStream outStream) {
        // Properties.list shortens values longer than 40 characters, so this output is suited to
        // inspection only, not to reading back in.
        _properties.list (outStream);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#list(java.io.PrintWriter)
     */
    public void list (final PrintWriter out) {
        _properties.list (out);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#propertyNames()
     */
    public Enumeration propertyNames () {
        return _properties.propertyNames ();
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#setProperty(java.lang.String, java.lang.String)
     */
    public Object setProperty (final String key, final String value) {
        // The event carries the value read back from the map. PropertyChangeSupport fires nothing
        // when the old and new values are equal and non-null, so setting the same text again
        // notifies no one. A null value makes Properties.setProperty throw NullPointerException.
        Object old = _properties.setProperty (key, value);
        propertyChangeSupport.firePropertyChange (key, old,
                _properties.getProperty (key));
        return old;
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String)
     */
    public String getProperty (final String key) {
        return _properties.getProperty (key);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, java.lang.String)
     */
    public String getProperty (final String key, final String defaultValue) {
        return _properties.getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, boolean)
     */
    public boolean getProperty (final String key, final boolean defaultValue) {
        // All typed getters convert through a buffer of their own. When the key is missing, the
        // buffer is left empty before the lookup.
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, int)
     */
    public int getProperty (final String key, final int defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, byte)
     */
    public byte getProperty (final String key, final byte defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, short)
     */
    public short getProperty (final String key, final short defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, long)
     */
    public long getProperty (final String key, final long defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, float)
     */
    public float getProperty (final String key, final float defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, double)
     */
    public double getProperty (final String key, final double defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, char)
     */
    public char getProperty (final String key, final char defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, java.awt.Point)
     */
    public Point getProperty (final String key, final Point defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, java.awt.Dimension)
     */
    public Dimension getProperty (final String key, final Dimension defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, com.fenmeria.modules.utils.versioning.Version)
     */
    public Version getProperty (final String key, final Version defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, java.io.File)
     */
    public File getProperty (final String key, final File defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, java.awt.Color)
     */
    public Color getProperty (final String key, final Color defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, java.lang.String[])
     */
    public String[] getProperty (final String key, final String[] defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, java.lang.String[], char)
     */
    public String[] getProperty (final String key, final String[] defaultValue,
            final char delimiter) {
        return valueFor (key).getProperty (key, defaultValue, delimiter);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, boolean[])
     */
    public boolean[] getProperty (final String key, final boolean[] defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, boolean[], char)
     */
    public boolean[] getProperty (final String key,
            final boolean[] defaultValue, final char delimiter) {
        return valueFor (key).getProperty (key, defaultValue, delimiter);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, int[])
     */
    public int[] getProperty (final String key, final int[] defaultValue) {
        return valueFor (key).getProperty (key, defaultValue);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#getProperty(java.lang.String, int[], char)
     */
    public int[] getProperty (final String key, final int[] defaultValue,
            final char delimiter) {
        return valueFor (key).getProperty (key, defaultValue, delimiter);
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, boolean)
     */
    public void put (final String key, final boolean value) {
        // The buffer converts the value and flushKey then copies it into the map, both under the
        // buffer's lock. That way no other typed call can clear or overwrite the buffer in
        // between. The monitor is reentrant, so flushKey taking it again does not block.
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, int)
     */
    public void put (final String key, final int value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, byte)
     */
    public void put (final String key, final byte value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, short)
     */
    public void put (final String key, final short value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, long)
     */
    public void put (final String key, final long value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, float)
     */
    public void put (final String key, final float value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, double)
     */
    public void put (final String key, final double value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, char)
     */
    public void put (final String key, final char value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, java.awt.Point)
     */
    public void put (final String key, final Point value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, com.fenmeria.modules.utils.versioning.Version)
     */
    public void put (final String key, final Version value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, java.awt.Dimension)
     */
    public void put (final String key, final Dimension value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, java.io.File)
     */
    public void put (final String key, final File value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, java.awt.Color)
     */
    public void put (final String key, final Color value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, java.lang.String[])
     */
    public void put (final String key, final String[] value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, java.lang.String[], char)
     */
    public void put (final String key, final String[] value,
            final char delimiter) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value, delimiter);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, boolean[])
     */
    public void put (final String key, final boolean[] value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, boolean[], char)
     */
    public void put (final String key, final boolean[] value,
            final char delimiter) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value, delimiter);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, int[])
     */
    public void put (final String key, final int[] value) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#put(java.lang.String, int[], char)
     */
    public void put (final String key, final int[] value, final char delimiter) {
        synchronized (_valueBuffer) {
            _valueBuffer.put (key, value, delimiter);
            flushKey (key);
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#merge(java.util.Properties)
     */
    public void merge (final Properties source) {
        // Existing entries win; only keys not yet present are copied.
        merge (source, false);

    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#merge(java.util.Properties, boolean)
     */
    public void merge (final Properties source, final boolean override) {
        // Properties.keys() lists only the source's own entries, not its defaults, so default
        // values of the source are never merged.
        Enumeration keys = source.keys ();
        while (keys.hasMoreElements ()) {
            Object key = keys.nextElement ();
            // With override false, an existing key is kept even if the source holds a different
            // value for it.
            if (!override && containsKey (key)) {
                continue;
            }
            // Static types are Object, so the untyped put runs: values keep their original type
            // and no change event is fired.
            put (key, source.get (key));
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#isCharacter(java.lang.String)
     */
    public boolean isCharacter (final String key) {
        // Counts characters after trimming, so " x " qualifies. A missing key reads as empty and
        // yields false.
        if (getProperty (key, "")
                .trim() //$NON-NLS-1$
                .length () == 1) {
            return true;
        }
        return false;
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#isNumber(java.lang.String)
     */
    public boolean isNumber (final String key) {
        // Any text Double.parseDouble accepts counts as a number, including "NaN", "Infinity" and
        // hexadecimal forms. For a missing key the fallback text never parses, which yields false.
        try {
            // get value
            String read = getProperty (
                    key,
                    "NO_NUMBER")
                    .trim(); //$NON-NLS-1$
            Double.parseDouble (read);
            return true;
        } catch (Exception exe) {
            return false;
        }
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#isBoolean(java.lang.String)
     */
    public boolean isBoolean (final String key) {
        // Decided by the buffer, like the typed getters; a missing key leaves it empty.
        if (!valueFor (key).isBoolean (key)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @see com.fenmeria.modules.utils.collections.ObjectMap#size()
     */
    public int size () {
        return _properties.size ();
    }

    /**
     * @see com.fenmeria.modules.utils.collections.ObjectMap#isEmpty()
     */
    public boolean isEmpty () {
        return _properties.isEmpty ();
    }

    /**
     * @see com.fenmeria.modules.utils.collections.ObjectMap#containsKey(java.lang.Object)
     */
    public boolean containsKey (final Object key) {
        return _properties.containsKey (key);
    }

    /**
     * @see com.fenmeria.modules.utils.collections.ObjectMap#containsValue(java.lang.Object)
     */
    public boolean containsValue (final Object value) {
        return _properties.containsValue (value);
    }

    /**
     * @see com.fenmeria.modules.utils.collections.ObjectMap#get(java.lang.Object)
     */
    public Object get (final Object key) {
        return _properties.get (key);
    }

    /**
     * @see com.fenmeria.modules.utils.collections.ObjectMap#put(java.lang.Object, java.lang.Object)
     */
    public Object put (final Object key, final Object value) {
        // Writes straight to the map, with no conversion and no change event. Non-String values
        // stored here are invisible to getProperty(String) and make store fail.
        return _properties.put (key, value);
    }

    /**
     * @see com.fenmeria.modules.utils.collections.ObjectMap#remove(java.lang.Object)
     */
    public Object remove (final Object key) {
        // Removal fires no change event.
        return _properties.remove (key);
    }

    @SuppressWarnings("unchecked")
	public void putAll (final Map source) {
        // Copies all entries directly, with no conversion and no events.
        _properties.putAll (source);
    }

    /**
     * @see com.fenmeria.modules.utils.collections.ObjectMap#clear()
     */
    public void clear () {
        // Clearing fires no change event, so listeners are not told about the removed keys.
        _properties.clear ();
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#keySet()
     */
    public Set keySet () {
        return _properties.keySet ();
    }

    /**
     * @see com.fenmeria.modules.utils.properties.TypedProperties#entrySet()
     */
    public Set entrySet () {
        return _properties.entrySet ();
    }

    public Collection values () {
        return _properties.values ();
    }

    public Enumeration elements () {
        return _properties.elements ();
    }

    public Enumeration keys () {
        return _properties.keys ();
    }

    public boolean contains (final Object value) {
        return _properties.contains (value);
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone () {
        // Hashtable.clone copies the table but shares the keys and values. The copy is wrapped in
        // a new adapter that starts with no listeners.
        return new TypedPropertiesAdapter ((Properties) _properties.clone ());
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString () {
        return super.toString () + " with " + _properties.toString ();
    }

    /*
     * (non-Javadoc) This implementation is equal whenever the argument is a
     * {@link TypedProperties} subtype the wrapped properties consider equal.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals (final Object obj) {
        if (obj instanceof TypedProperties) {
            if (_properties.equals (obj)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode () {
        return _properties.hashCode ();
    }

    /**
     * Dumps this instance as a list of "name = value" lines to a multi-line
     * string. Each line is prefixed by the given prefix to allow embedding in
     * some surrounding output.
     * 
     * @param prefix to prepend to each line
     * @return a string containing the properties
     */
    public String dumpToString (final String prefix) {
        String result = null;
        synchronized (_valueBuffer) {
            // Cleared first so that a key left over from a typed call does not appear in the dump.
            // The whole map is then copied in so that the buffer's own formatting can be reused,
            // all under the lock because the buffer is shared.
            _valueBuffer.clear ();
            _valueBuffer.putAll (_properties);
            result = _valueBuffer.dumpToString (prefix);
        }
        return result;
    }

    /**
     * Private utility to fill a value buffer.
     * 
     * @param key name of the value to extract.
     * @return the typed access object wrapping the value referenced by key.
     */
    private ValueProperties valueFor (final String key) {
        // A buffer of its own for each call, so that no other call can clear or refill it while
        // the caller still reads it.
        ValueProperties result = new ValueProperties ();
        synchronized (_valueBuffer) {
            // Only an existing key is copied; a missing key leaves the buffer empty.
            if (_properties.containsKey (key)) {
                result.put (key, _properties.get (key));
            }
        }
        return result;
    }

    /**
     * Private utility to synchronize value and properties.
     * 
     * @param key the name of the object referencing value and thus property to
     *            synchronize.
     */
    private void flushKey (final String key) {
        synchronized (_valueBuffer) {
            // The value is copied only when the buffer holds one for the key. Otherwise the map
            // stays unchanged and no event fires.
            if (_valueBuffer.containsKey (key)) {
                Object old = _properties.put (key, _valueBuffer.get (key));
                // The event carries the value as stored in the map; equal non-null old and new
                // values produce no event.
                propertyChangeSupport.firePropertyChange (key, old, _properties
                        .get (key));
            }
            // Cleared afterwards so that the converted value does not stay behind for the next
            // caller.
            _valueBuffer.clear();
        }
    }

}
