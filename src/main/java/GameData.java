/*
 * Holds the season being played: the club list, the player's club and side, and the current
 * League. loadLeague fills it from a stored record when the record store has one, else from a
 * bundled resource. read rebuilds the teams and a fresh League from either source. save and load
 * write and read the same layout: the league header, the clubs with their tactics, the player's
 * choices, the round, then every standing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The season in play: the clubs, the player's club and the league. */
public class GameData {
	Team[] teams;
	int teamCount;
	Team myTeam;
	/**
	 * -1 means no club is chosen; chooseTeam sets this and myTeam together.
	 */
	int myTeamIndex = -1;
	/** 0 home, 1 away. */
	int side;
	League competition;

	void reset() {
		myTeam = null;
		myTeamIndex = -1;
		side = 0;
		competition = null;
	}

	void chooseTeam(int i) {
		myTeam = teams[myTeamIndex = i];
	}

	/** Reads the division from the record when there is one, else from the bundled resource. */
	void loadLeague(String resource, String record) throws IOException {
		DataInputStream in = Engine.readRecord(record);
		if (in == null)
			in = new DataInputStream(getClass().getResourceAsStream("/" + resource));
		try {
			read(in, false);
		} finally {
			in.close();
		}
	}

	/** The league header and clubs (with tactics in a saved season); makes a fresh League. */
	private League read(DataInputStream in, boolean saved) throws IOException {
		String title = in.readUTF(), description = in.readUTF();
		teams = new Team[teamCount = in.readByte()];
		for (int i = 0; i < teamCount; i++) {
			teams[i] = new Team(in.readUTF(), in.readInt(), in.readByte(), in.readByte());
			if (saved)
				teams[i].tactic = in.readByte();
		}
		// The League constructor sizes its fixtures and standings from teamCount, so the teams
		// must be read first.
		League league = new League(this, title, description);
		competition = league;
		return league;
	}

	void save(DataOutputStream out) throws IOException {
		League league = competition;
		out.writeUTF(league.title);
		out.writeUTF(league.description);
		out.writeByte(teamCount);
		for (int i = 0; i < teamCount; i++) {
			Team t = teams[i];
			out.writeUTF(t.name);
			out.writeInt(t.id);
			out.writeByte(t.level);
			out.writeByte(t.goal);
			out.writeByte(t.tactic);
		}
		// load reads back in exactly this order: index, side, round, then a position byte and
		// seven shorts for each standing.
		out.writeByte(myTeamIndex);
		out.writeByte(side);
		out.writeByte(league.round);
		for (int i = 0; i < teamCount; i++) {
			Standing s = league.standings[i];
			out.writeByte(s.position);
			int[] v = {s.played, s.won, s.drawn, s.lost, s.goalsFor, s.goalsAgainst, s.points};
			for (int j = 0; j < 7; j++)
				out.writeShort(v[j]);
		}
	}

	void load(DataInputStream in) throws IOException {
		// The fresh League starts with positions in team order and zero totals; the loop below
		// overwrites them.
		League league = read(in, true);
		chooseTeam(in.readByte());
		side = in.readByte();
		league.round = in.readByte();
		for (int i = 0; i < teamCount; i++) {
			Standing s = league.standings[i];
			s.position = in.readByte();
			s.played = in.readShort();
			s.won = in.readShort();
			s.drawn = in.readShort();
			s.lost = in.readShort();
			s.goalsFor = in.readShort();
			s.goalsAgainst = in.readShort();
			s.points = in.readShort();
		}
	}
}
