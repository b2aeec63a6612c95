/*
 * Checks ExceptionUtils' searches along a cause chain and StackTraces' building of frames from
 * text. The shared chain has three levels: a RuntimeException wraps an UncheckedIOException, which
 * wraps a FileNotFoundException with message "a.txt". Every search must walk getCause to reach
 * that root.
 */
package hu.lorrevan.common.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.lorrevan.common.base.StackTraces;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExceptionUtilsTest {

	private final FileNotFoundException root = new FileNotFoundException("a.txt");
	/**
	 * The top of the chain is neither an IOException nor a FileNotFoundException, so each match
	 * below has to come from a nested cause.
	 */
	private final RuntimeException chain = new RuntimeException("top", new UncheckedIOException(root));

	@Test
	void causesAreFoundByTypeAndMessage() {
		assertTrue(ExceptionUtils.anyCauseMatches(chain, t -> t == root));
		assertFalse(ExceptionUtils.anyCauseMatches(null, t -> true));
		assertSame(root, ExceptionUtils.findFirstCauseWithClass(chain, IOException.class));
		assertNull(ExceptionUtils.findFirstCauseWithClass(chain, IllegalStateException.class));
		assertTrue(ExceptionUtils.containsCause(chain, FileNotFoundException.class));
		// containsCause compares the exact class, so IOException does not match the
		// FileNotFoundException root; containsCauseWithSuperClass on the next line also accepts
		// subclasses.
		assertFalse(ExceptionUtils.containsCause(chain, IOException.class));
		assertTrue(ExceptionUtils.containsCauseWithSuperClass(chain, IOException.class));
		assertTrue(ExceptionUtils.containsCauseWithMessage(chain, FileNotFoundException.class, "a.txt"));
		// The whole message must equal "a.txt". The partial form below matches a fragment of the
		// message, and a null fragment matches nothing.
		assertFalse(ExceptionUtils.containsCauseWithMessage(chain, FileNotFoundException.class, "a"));
		assertTrue(ExceptionUtils.containsCauseWithPartialMessage(chain, FileNotFoundException.class, "a."));
		assertFalse(ExceptionUtils.containsCauseWithPartialMessage(chain, FileNotFoundException.class, null));
		// The printed trace includes a "Caused by" section for the nested cause.
		assertTrue(ExceptionUtils.stackTraceToString(chain).contains("Caused by: java.io.FileNotFoundException: a.txt"));
	}

	@Test
	void stackTracesAreBuiltFromTheirTextForm() {
		// A null list of lines yields an exception whose stack trace is empty.
		Exception empty = ExceptionUtils.createExceptionWithStackTrace("empty", null);
		assertEquals(0, empty.getStackTrace().length);

		// Three kinds of frame text: a file with a line number, a native method and an unknown
		// source; each must print back exactly as given.
		List<String> lines = List.of("a.b.C.run(C.java:42)", "d.E.call(Native Method)", "f.G.go(Unknown Source)");
		Exception filled = new Exception();
		StackTraces.fillStackTrace(filled, lines);
		assertEquals(lines, List.of(filled.getStackTrace()).stream().map(StackTraceElement::toString).toList());
		assertEquals(42, filled.getStackTrace()[0].getLineNumber());
		// The "Native Method" text sets the frame's native flag.
		assertTrue(filled.getStackTrace()[1].isNativeMethod());

		StackTraceElement[] before = filled.getStackTrace();
		// An empty list leaves the existing trace in place rather than clearing it.
		StackTraces.fillStackTrace(filled, List.of());
		assertEquals(List.of(before), List.of(filled.getStackTrace()));
	}
}
