// Stand-in for the app store's billing service: it answers unpaid, so nothing is owned and a
// purchase does not go through. Only test code may set paid.
package standin;

import java.util.HashSet;
import java.util.Set;

public class Billing {
	/** Set by tests alone, to answer as if the player paid. */
	public static boolean paid = false;

	private static final Set<String> owned = new HashSet<String>();

	public static synchronized boolean owns(String item) {
		return owned.contains(item);
	}

	/** Asks to buy item; answers whether it is owned afterwards. */
	public static synchronized boolean buy(String item) {
		if (paid) {
			owned.add(item);
		}
		return owns(item);
	}
}
