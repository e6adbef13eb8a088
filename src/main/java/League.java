/** A double round robin season: fixtures, results and the table. */
public class League {
	GameData data;
	String title, description;
	int round, roundCount, matchesPerRound, matchIndex, opponent;
	/** [round][match][0 home, 1 away] team indices. */
	byte[][][] fixtures;
	/** Indexed by team index. */
	Standing[] standings;

	League(GameData data, String title, String description) {
		this.data = data;
		this.title = title;
		this.description = description;
		int n = data.teamCount, h = n - 1;
		matchesPerRound = n / 2;
		roundCount = 2 * h;
		fixtures = new byte[roundCount][matchesPerRound][2];
		standings = new Standing[n];
		// circle method: team n-1 stays put, the others turn; the second half swaps home and away
		for (int r = 0; r < h; r++)
			for (int m = 0; m < matchesPerRound; m++) {
				int a = m == 0 ? h : (r + m) % h, b = (r + h - m) % h;
				if ((m == 0 ? r : m) % 2 == 0) {
					int t = a;
					a = b;
					b = t;
				}
				fixtures[r][m][0] = fixtures[r + h][m][1] = (byte) a;
				fixtures[r][m][1] = fixtures[r + h][m][0] = (byte) b;
			}
		for (int i = 0; i < n; i++)
			(standings[i] = new Standing()).position = (byte) i;
	}

	/** The player's match gets this score; the round's other matches are played at random. */
	void recordResult(ConfigScreen screen, int homeGoals, int awayGoals) {
		for (int i = 0; i < matchesPerRound; i++) {
			int h = fixtures[round][i][0], a = fixtures[round][i][1];
			boolean mine = i == matchIndex;
			int f = mine ? homeGoals : goals(h, a, 2), g = mine ? awayGoals : goals(a, h, 0);
			standings[h].add(f, g);
			standings[a].add(g, f);
		}
		int n = standings.length;
		int[] o = new int[n];
		for (int i = 0; i < n; i++)
			o[standings[i].position] = i;
		// insertion sort keeps the previous order among equal clubs
		for (int i = 1; i < n; i++)
			for (int j = i; j > 0 && standings[o[j]].rank() > standings[o[j - 1]].rank(); j--) {
				int t = o[j];
				o[j] = o[j - 1];
				o[j - 1] = t;
			}
		for (int i = 0; i < n; i++)
			standings[o[i]].position = (byte) i;
	}

	/** Goals of team t against o: six chances, better with level and at home. */
	private int goals(int t, int o, int home) {
		int p = Math.max(1, 2 + 2 * data.teams[t].level + home - data.teams[o].level), g = 0;
		for (int i = 0; i < 6; i++)
			if (Engine.random.nextInt(30) < p)
				g++;
		return g;
	}

	/** One line per place: place, name, points. */
	String[] standingsText() {
		String[] s = new String[standings.length];
		for (int i = 0; i < s.length; i++) {
			Standing t = standings[i];
			s[t.position] = (t.position + 1) + " " + data.teams[i].name + " " + t.points;
		}
		return s;
	}
}
