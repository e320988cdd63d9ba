/*
 * Checks that UpdateTask splits a server task line into its three fields and that toString gives a
 * line that parses back to the same task. It also checks that a line ending in the delimiter,
 * leaving the last field empty, is not valid.
 */
package com.velronia.syncrify.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The task line "urlSuffix|fileName|installPath", as the server lists it and as toString writes it.
 *
 */
final class UpdateTaskTest {

	@Test
	void taskLineNeedsThreeFieldsAndATrailingDelimiterAddsNone() {
		UpdateTask task = new UpdateTask("/app?file=a|a.jar|$INSTALL_DIR/lib/");
		assertTrue(task.isValid());
		assertEquals("/app?file=a", task.getUrlSuffix());
		assertEquals("a.jar", task.getFileName());
		assertEquals("$INSTALL_DIR/lib/", task.getInstallPath());
		assertEquals(task.toString(), new UpdateTask(task.toString()).toString());
		assertFalse(new UpdateTask("/app?file=a|a.jar|").isValid());
	}

}
