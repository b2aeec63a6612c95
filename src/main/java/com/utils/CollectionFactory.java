package com.utils;

import java.util.Collection;

/**
 * This interface defines a factory for all <code>Collection</code> classes.
 */
public interface CollectionFactory<E, T extends Collection<E>> {
    /**
     * Returns an empty new collection having the given class.
     *
     * @return  an empty new collection
     */
    public T getCollection();
}
