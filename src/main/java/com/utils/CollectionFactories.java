/*
 * Hands out factories for ArrayList, LinkedList, HashSet and TreeSet, each of which builds a new,
 * empty collection on every getCollection call. Each getter creates a new factory object. The
 * AsList getters return the same implementations as their concrete counterparts but type the
 * result only as some List, so callers see no concrete class. The factories hold no state and are
 * Serializable.
 */
package com.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * Utility class containing factories for creating different collection classes.
 */
@Deprecated
public class CollectionFactories {
    /**
     * Private constructor, this class can't be instantiated.
     */
    private CollectionFactories() {
        // can't be instantiated
    }

    /**
     * Returns the same factory class as getArrayListCollectionFactory; only the wildcard result
     * type differs.
     */
    public static <E> CollectionFactory<E, ? extends List<E>> getArrayListAsListCollectionFactory() {
        return new ArrayListCollectionFactory<E>();
    }

    public static <E> CollectionFactory<E, ArrayList<E>> getArrayListCollectionFactory() {
        return new ArrayListCollectionFactory<E>();
    }

    private static class ArrayListCollectionFactory<E>
    implements CollectionFactory<E,ArrayList<E>>, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * @see com.utils.CollectionFactory#getCollection()
         */
        @Override
		public ArrayList<E> getCollection() {
            return new ArrayList<E>();
        }
    }

    /**
     * Returns the same factory class as getLinkedListCollectionFactory, with its result typed only
     * as some List.
     */
    public static <E> CollectionFactory<E, ? extends List<E>> getLinkedListAsListCollectionFactory() {
        return new LinkedListCollectionFactory<E>();
    }

    public static <E> CollectionFactory<E, LinkedList<E>> getLinkedListCollectionFactory() {
        return new LinkedListCollectionFactory<E>();
    }

    private static class LinkedListCollectionFactory<E>
    implements CollectionFactory<E,LinkedList<E>>, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * @see com.utils.CollectionFactory#getCollection()
         */
        @Override
		public LinkedList<E> getCollection() {
            return new LinkedList<E>();
        }
    }

    public static <E> CollectionFactory<E, HashSet<E>> getHashSetCollectionFactory() {
        return new HashSetCollectionFactory<E>();
    }

    private static class HashSetCollectionFactory<E>
    implements CollectionFactory<E,HashSet<E>>, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * @see com.utils.CollectionFactory#getCollection()
         */
        @Override
		public HashSet<E> getCollection() {
            // The set relies on the elements' equals and hashCode to drop duplicates.
            return new HashSet<E>();
        }
    }

    public static <E> CollectionFactory<E, TreeSet<E>> getTreeSetCollectionFactory() {
        return new TreeSetCollectionFactory<E>();
    }

    private static class TreeSetCollectionFactory<E>
    implements CollectionFactory<E,TreeSet<E>>, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * @see com.utils.CollectionFactory#getCollection()
         */
        @Override
		public TreeSet<E> getCollection() {
            // No comparator is given, so elements must be mutually Comparable; adding one that is
            // not throws ClassCastException.
            return new TreeSet<E>();
        }
    }
}
