// Stand-in for the online leaderboard service: it keeps in memory each board's best submitted
// score per player name and answers ranked pages. Nothing goes over the network.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboard {
	/** While true the service cannot be reached. */
	public static boolean offline = false;

	private static final Map<Integer, Map<String, Integer>> boards = new HashMap<Integer, Map<String, Integer>>();

	private static Map<String, Integer> board(int board) throws IOException {
		if (offline) {
			throw new IOException("leaderboard offline");
		}
		if (!boards.containsKey(board)) {
			boards.put(board, new HashMap<String, Integer>());
		}
		return boards.get(board);
	}

	public static synchronized void submit(String name, int board, int score) throws IOException {
		Map<String, Integer> b = board(board);
		Integer old = b.get(name);
		b.put(name, old == null ? score : Math.max(old, score));
	}

	/** Up to count {name, score} rows from rank start + 1, best first. */
	public static synchronized List<String[]> fetch(int board, int start, int count) throws IOException {
		List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(board(board).entrySet());
		ranked.sort((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue() : a.getKey().compareTo(b.getKey()));
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = start; i < ranked.size() && rows.size() < count; i++) {
			rows.add(new String[] { ranked.get(i).getKey(), ranked.get(i).getValue().toString() });
		}
		return rows;
	}
}
