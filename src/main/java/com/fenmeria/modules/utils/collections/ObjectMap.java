package com.fenmeria.modules.utils.collections;

/**
 * Simple implementation of a map.
 * <br>Equals is tested with <code>o1.equals(o2)</code> if o1 not null
 * otherwise with <code>o1==o2</code>.
 */
public interface ObjectMap {

   /**
    * Returns the number of key/value mappings in this map.
    * If the map contains more than <code>Integer.MAX_VALUE</code>
    * elements, returns <code>Integer.MAX_VALUE</code>.
    * @return The number of key/value mappings.
    */
   int size();

   /**
    * Returns whether this map is empty. This will be the case if the map
    * does not contain any mappings.
    * @return Whether this map is empty.
    */
   boolean isEmpty();

   /**
    * Returns whether this map contains the given key.
    * @param key The key to check for.
    * @return Whether the key is in this map.
    */
   boolean containsKey(Object key);

   /**
    * Returns whether this map contains the given value.
    * @param value The value to check for.
    * @return Whether the value is in this map.
    */
   boolean containsValue(Object value);

   /**
    * Returns the value which is mapped with the given key or <code>null</code>
    * if the key is not associated int this map.<br>
    * <b>Note</b>: No checks are done if <code>key</code> is in the map. If
    * <code>null</code> is returned it is not clear whether <code>null</code>
    * is mapped with the given key or the key is not in this map.
    * @param key The key to look for.
    * @return The value associated with the given key or <code>null</code> if
    * the key is not associated with this map.
    */
   Object get(Object key);

   /**
    * Adds a mapping between a key and a value. If the key already exists in
    * the map, it will be replaced.
    * @param key The key to be added.
    * @param value The value mapped to the key.
    * @return The previous value associated with the key or <code>null</code>
    * the key was not associated with this map or had a mapping to
    * <code>null</code>.
    */
   Object put(Object key, Object value);

   /**
    * Removes a key/value mapping. Returns its value or <code>null</code> if
    * there was none.
    * @param key The key to be removed.
    * @return The value previously mapped to the key.
    */
   Object remove(Object key);

   /**
    * Removes all mappings from this map.
    */
   void clear();

   /**
    * Checks if two maps are equal. They have to be of the same size and have
    * equal set of entries.
    * @param obj The other map.
    * @return Whether obj is equal to this map.
    */
   @Override
   boolean equals(Object obj);

   /**
    * Returns a hash code for this map. The hash code is the sum of all of
    * the entries' hash codes.
    * @return A hash code.
    */
   @Override
   int hashCode();

   /**
    * A key/value entry of an <code>ObjectMap</code>.
    */
   interface Entry {

      /**
       * Returns the key of this entry.
       * @return The key.
       */
      Object getKey();

      /**
       * Returns the value of this entry.
       * @return The value.
       */
      Object getValue();

      /**
       * Sets a new value for this entry, overriding the old one.
       * @param value The new value to be set.
       * @return The previous value of this entry.
       */
      Object setValue(Object value);

      /**
       * Checks if two entries are equal. These objects are only equal if both
       * keys are equal.
       * @param obj The other map entry.
       * @return Whether both keys are equal.
       */
      @Override
      boolean equals(Object obj);

      /**
       * Returns a hash code for this enty. The hash code is just the hash code
       * of the key.
       * @return A hash code.
       */
      @Override
      int hashCode();

   }
   
}
