/** One club's row of the league table. */
public class Standing {
	int played, won, drawn, lost, goalsFor, goalsAgainst, points;
	/** 0-based place in the table. */
	byte position;

	void add(int f, int a) {
		played++;
		goalsFor += f;
		goalsAgainst += a;
		if (f > a) {
			won++;
			points += 3;
		} else if (f == a) {
			drawn++;
			points++;
		} else
			lost++;
	}

	/** Table order: points, then goal difference, then goals for. */
	int rank() {
		return (points << 21) + (goalsFor - goalsAgainst + 1024 << 10) + goalsFor;
	}
}
