package com.daltanor.app.therollingdead;

import java.util.HashSet;
import java.util.Set;

/**
 * Numbered on/off flags that switches and zones set and gates, bars and spawners follow.
 */
public class Triggers {
	private static final Set<Integer> on = new HashSet<Integer>();

	static void reset() {
		on.clear();
	}

	static void set(int n) {
		on.add(n);
	}

	static void clear(int n) {
		on.remove(n);
	}

	static boolean check(int n) {
		return on.contains(n);
	}
}
