/*
 * Checks a listener list that runs a callback on each registered listener. The list stops counting
 * or iterating a listener that nothing else references once the garbage collector has run.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class SecureListenerListTest {

	@Test
	void listenersAreAddedCalledAndRemoved() {
		SecureListenerList<Consumer<String>> list = SecureListenerList.create();
		List<String> heard = new ArrayList<>();
		Consumer<String> listener = heard::add;
		list.addListener(listener);
		list.callListeners(l -> l.accept("event"));
		assertEquals(List.of("event"), heard);
		assertEquals(1, list.getListenerNum());

		assertTrue(list.removeListener(listener));
		// A second removal of the same listener finds nothing and returns false.
		assertFalse(list.removeListener(listener));
		list.callListeners(l -> l.accept("unheard"));
		assertEquals(List.of("event"), heard);
	}

	@Test
	void aListenerNobodyElseHoldsIsDropped() throws Exception {
		SecureListenerList<Runnable> list = SecureListenerList.create();
		list.addListener(new Runnable() {
			@Override
			public void run() {
			}
		});
		// System.gc is only a request, so this retries up to 50 times, 20 ms apart, and stops as
		// soon as the count reaches zero.
		for (int i = 0; i < 50 && list.getListenerNum() > 0; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertEquals(0, list.getListenerNum());
		assertFalse(list.iterator().hasNext());
	}
}
