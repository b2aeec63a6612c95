/*
 * Moves the real mouse with java.awt.Robot and checks that a left-button drag on the loading
 * window moves the window by the same distance. The test needs a display.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.junit.jupiter.api.Test;

class LoadingWindowTest {

	@Test
	void aLeftButtonDragMovesTheWindow() throws Exception {
		LoadingWindow window = LocalUpdateServer.loadingWindow();
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		robot.waitForIdle();
		Point start = window.getLocationOnScreen();

		robot.mouseMove(start.x + 100, start.y + 100);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(start.x + 130, start.y + 120);
		robot.mouseMove(start.x + 160, start.y + 140);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();

		// The press is at +100,+100 and the release at +160,+140, so the window must move by
		// 60,40.
		assertEquals(new Point(start.x + 60, start.y + 40), window.getLocationOnScreen());
	}
}
