/*
 * Keeps listeners as keys of a WeakHashMap, so a listener nothing else references drops out
 * without being removed. The Reference type given to the constructor fixes the map value: for
 * WeakReference it is null, and for another subclass its Object constructor wraps the listener and
 * that reference decides how long the listener stays reachable. All map access locks the map,
 * while iteration and callListeners use a snapshot list.
 */
package com.utils;

import com.google.common.base.Preconditions;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * A helper class for managing listeners.
 * It holds the listeners weakly so nobody needs to bother when unregistering listeners.
 */
public class SecureListenerList<E> implements Iterable<E>{

	public static interface ConstructorCallback{
		
		void constructed(SecureListenerList<?> sl);
		
	}
	
	private final WeakHashMap<E, Reference<E> > listeners = new WeakHashMap<>();
	private final Constructor<? extends Reference<E>> constructor;
	
	private static ConstructorCallback constCB;
	
	@SuppressWarnings("unchecked")
	protected SecureListenerList(Class<? extends Reference> type){
		if(!Reference.class.isAssignableFrom(type)){
			throw new IllegalArgumentException();
		}
		try{
			// WeakReference needs no wrapper because the key is already weak; other types must
			// offer a public one-argument constructor, which takes Object after erasure.
			if(type!=WeakReference.class){
				constructor = (Constructor<? extends Reference<E>>)type.getConstructor(Object.class);
			}else{
				constructor = null;
			}
			// Inside the try, so an exception from the callback is wrapped in the same
			// RuntimeException.
			if(constCB!=null)constCB.constructed(this);
		}catch(Exception e){
			throw new RuntimeException("Unknown subclass of Reference or API changed.",e);
		}
	}
	
	public static <E> SecureListenerList<E> create(){
		return new SecureListenerList<>(WeakReference.class);
	}
	
	public void addListener(E listener){
		Preconditions.checkNotNull(listener,"listener cannot be null");
		try{
			Reference<E> ref = null;
			if(constructor!=null){
				// Built outside the lock; adding a listener twice replaces its entry and keeps
				// one.
				ref = constructor.newInstance(listener);
			}
			synchronized (listeners) {
				listeners.put(listener,ref);
			}
		}catch(Exception e){
			throw new RuntimeException("Unknown subclass of Reference or API changed.",e);
		}
	}
	
	public boolean removeListener(E listener){
		synchronized (listeners) {
			// The value is null for WeakReference lists, so presence is read from the keys.
			boolean present = listeners.containsKey(listener);
			listeners.remove(listener);
			return present;
		}
	}
	
	public static void setConstructorCallback(ConstructorCallback constCallback){
		SecureListenerList.constCB = constCallback;
	}
	
	
	@Override
	public Iterator<E> iterator() {
		return getListeners().iterator();
	}
	
	public Collection<E> getListeners(){
		synchronized (listeners) {
			return listeners.keySet().stream().filter(Objects::nonNull).collect(Collectors.toList());			
		}
	}
	
	public int getListenerNum(){
		synchronized (listeners) {
			return listeners.size();
		}
	}
	
	public void clear(){
		synchronized (listeners) {
			listeners.clear();
		}
	}
	
	/**
	 * The snapshot is taken before the loop and no lock is held, so a listener may add or remove
	 * listeners, which affects later calls only.
	 */
	public void callListeners(Consumer<E> call){
		for(E listener:getListeners()){
			call.accept(listener);
		}
	}
	
}
