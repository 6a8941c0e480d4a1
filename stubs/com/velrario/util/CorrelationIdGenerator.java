/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): the correlation id source.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.util;

import java.util.concurrent.atomic.AtomicInteger;

public class CorrelationIdGenerator {
	private static final AtomicInteger ID = new AtomicInteger(65535);

	public static int generateId() {
		return ID.incrementAndGet();
	}
}
