package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the league standings for the user's team (index 0) and the other teams, and simulates the
 * computer-vs-computer results of each round.
 */
public final class LeagueTable extends Table {
	private static byte[] noiseTable; //to spice up computer vs computer game results
	private static int myPosition;

	public LeagueTable(int titleCode, int flags, int leftCode, int rightCode) { 
		super(titleCode, flags, leftCode, rightCode); 
	}
	public final void drawRows(Graphics g, Font ft1, Font ft2) {
		drawStandings(g, order());
	}
	/**
	 * The team indexes, best first, and myPosition, the user's place in that order.
	 */
	public static final int[] order() {
		int i;
		
		//Create array with order of team numbers
		int[] forder = new int[GameData.teamCount];
		for (i = 0; i < GameData.teamCount; i++) {
			forder[i] = i;
		}
		//Sort team numbers moving better teams to front of array
		do {
			boolean cnt = true;
			for (i = 0; i < (GameData.teamCount - 1); i++) {
				int t1 = forder[i];
				int t2 = forder[i + 1];
				boolean swap = false;
				if (GameData.standings[t1][5] < GameData.standings[t2][5]) {
					swap = true;
				} else if (GameData.standings[t1][5] == GameData.standings[t2][5]) {
					if ((GameData.standings[t1][3] - GameData.standings[t1][4]) < (GameData.standings[t2][3] - GameData.standings[t2][4])) {
						swap = true;
					} else if ((GameData.standings[t1][3] - GameData.standings[t1][4]) == (GameData.standings[t2][3] - GameData.standings[t2][4])) {
						if (GameData.standings[t1][3] < GameData.standings[t2][3]) {
							swap = true;
						} else if (GameData.standings[t1][3] == GameData.standings[t2][3]) {
							if (GameData.teamIds[t1] > GameData.teamIds[t2]) swap = true;
						}
					}
				}
				if (swap) {
					int tmp = forder[i];
					forder[i] = forder[i + 1];
					forder[i + 1] = tmp;
					cnt = false;
				}
			}
			if (cnt) break;
		} while (true);
		//Find my team's position
		for (i = 0; i < GameData.teamCount; i++) {
			// Team index 0 is the user's team, and myPosition is zero-based.
			if (forder[i] == 0) {
				myPosition = i;
				break;
			}
		}
		return forder;
	}
	private final void drawStandings(Graphics g, int[] forder) {
		int i, j;
		//Draw it
		int padding = 0;
		int c;
		Font fStats = AssetLoader.getTextRenderer();
		//Get x co-ordinate for stats panel
		fStats.bold = false;
		c = width - fStats.stringWidth(" W D L F A  PT");
		//Draw table
		fStats.bold = true;
		g.setColor(0x408040);
		g.fillRect(0, 13, width, 10 * fStats.lineHeight); //always 10 rows high
		for (i = 0; i < GameData.teamCount; i++) {
			j = forder[i];
			if (j == 0) {
				g.setColor(0x804000);
				g.fillRect(1, (33 + i * fStats.lineHeight), (c - 5), fStats.lineHeight);
			}
			fStats.drawString(g, 1 + padding, (33 + i * fStats.lineHeight), GameData.text(125 + GameData.teamIds[j]));
		}
		int k;
		String t;
		//Draw stats panel
		g.setColor(0x408040);
		g.fillRect(c - 2, 13, (width - c), 10 * fStats.lineHeight);
		g.setColor(0x206020);
		fStats.bold = false;
		int w2 = fStats.stringWidth(" ");
		g.fillRect(c + (2 * w2), 33, w2*2, (10 * fStats.lineHeight) - 20);
		g.fillRect(c + (6 * w2), 33, w2*2, (10 * fStats.lineHeight) - 20);
		//Display stats legends
		fStats.drawString(g, c, 13, " W D L F A  PT");
		//Draw border
		fStats.bold = true;
		g.setColor(0xffffff);
		g.drawLine(0, 12, GameScreen.screenWidth, 12); //h line above text	
		g.drawLine(0, 28, GameScreen.screenWidth, 28); //h line below title
		g.drawLine(0, 13 + (10 * fStats.lineHeight), GameScreen.screenWidth, 13 + (10 * fStats.lineHeight));
		g.drawLine(c - 5, 12, c - 5, 13 + (10 * fStats.lineHeight));
		g.drawLine(width - 3 * w2, 12, width - 3 * w2, 13 + (10 * fStats.lineHeight));
		//Draw stats row for each team
		fStats.bold = true;
		for (i = 0; i < GameData.teamCount; i++) {
			k = forder[i];
			for (j = 1; j < 7; j++) {
				// The j == 0 branch cannot run because j starts at 1. Standings columns are W, D,
				// L, F, A, PT.
				if (j == 0) {t = padNumber(GameData.round);} else {t = padNumber(GameData.standings[k][j - 1]);}
				int offset = 0;
				int x;
				// The first five stats are right-aligned in two-space cells, and points are
				// right-aligned to the panel edge.
				if (j < 6) {
					x = c + ((j - 1) * 2 * w2);
					offset = ((2 * w2) - fStats.stringWidth(t));
				} else {
					x = width - fStats.stringWidth(t);
				}
				fStats.drawString(g, x + offset, 33 + i * fStats.lineHeight, t);
			}
		}		
	}
	public static final void simulateRound(int myScore, int theirScore, byte[][] rResult) {		
		//Get fixtures for this round
		int o = GameData.round % (GameData.teamCount - 1);
		for (int i = 0, res = 0; i < GameData.halfTeams; i++) {
			//Get a fixture of this round
			byte t1 = GameData.fixtures[o][(2 * i)];
			byte t2 = GameData.fixtures[o][(2 * i + 1)];
			//If user's team is playing, take result
			int r1, r2;			
			// Fixture 0 of each row is treated as the user's match, so the result passed in is
			// used.
			if (i == 0) {
				r1 = myScore;
				r2 = theirScore;
			} else {
				//Get ability of teams
				byte a1 = GameData.strengths[GameData.teamIds[t1]];
				byte a2 = GameData.strengths[GameData.teamIds[t2]];
				//Computer vs computer, combine ability and random bonus
				int lo, temps = AssetLoader.randomInt(100);
				if (temps < 50) { //50% 0
					lo = 0;						
				} else if (temps < 80) { //30% 1
					lo = 1;
				} else if (temps < 95) { //15% 2
					lo = 2;
				} else if (temps < 99) { //4% 3
					lo = 3;
				} else { //1% 4
					lo = 4;
				}
				// The stronger side gets the shared base plus the strength gap plus noise. With
				// a1=5, a2=3, lo=1 and a noise entry of 0, the score is 3-1.
				if (a1 >= a2) {
					r1 = lo + a1 - a2 + noiseTable[AssetLoader.randomInt(50)];
					r2 = lo;
				} else {
					r1 = lo;
					r2 = lo + a2 - a1 + noiseTable[AssetLoader.randomInt(50)];
				}
			}
			// Noise can pull a score below zero, so scores are clamped to 0 before recording.
			if (r1 < 0) r1 = 0; if (r2 < 0) r2 = 0;
			//Record team scores
			recordResult(t1, r1, r2);
			recordResult(t2, r2, r1);
			rResult[res][0] = (byte)GameData.teamIds[t1];
			rResult[res][1] = (byte)GameData.teamIds[t2];
			rResult[res][2] = (byte)r1;
			rResult[res][3] = (byte)r2;
			res++;
		}
		//Increment round
		GameData.round++;
		order();
	}
	/**
	 * teamCount must be set first, because shuffleTeams and initStandings both read it.
	 */
	public static final void loadLeague(int league) {
		GameData.teamCount = GameData.leagueData[league][0];
		GameData.cycles = 1;
		GameData.winPoints = 3; 
		for (int i = 0; i < GameData.teamCount; i++) {
			GameData.teamIds[i] = GameData.leagueData[league][i + 1];
		}
		// The match takes the user's side from teamOrder[0]; in a challenge it is the first team.
		GameData.teamOrder[0] = GameData.teamIds[0];
		shuffleTeams();
		initStandings();
	}
	/**
	 * After the league form: its team count and rounds. Its level acts in the league's matches,
	 * where the computer team reads GameData.leagueLevel.
	 */
	public static final void setup() {
		GameData.teamCount = GameData.leagueSize;
		GameData.cycles = GameData.leagueRounds;
		GameData.winPoints = 3;
	}
	/**
	 * The teams chosen on the team screen make up the league, the user's first.
	 */
	public static final void applyTeams() {
		for (int i = 0; i < GameData.teamCount; i++) {
			GameData.teamIds[i] = GameData.teamOrder[i];
		}
		initStandings();
	}
	public static final void initStandings() {
		GameData.standings = new int[GameData.teamCount][6];
		GameData.round = 0;
		// For example, 10 teams give 9 rounds per cycle.
		GameData.totalRounds = (GameData.teamCount - 1) * GameData.cycles;
		// Each round pairs every team, which assumes an even team count.
		GameData.halfTeams = GameData.teamCount >> 1;
		myPosition = 0;
		initFixtures();
	}
	public static final void clearData() {
		GameData.standings = null;
		GameData.fixtures = null;
		noiseTable = null;
	}
	private final String padNumber(int n) {
		// Pads single digits to two characters so columns stay aligned.
		if (n < 10) {
			return " " + String.valueOf(n);
		} else {
			return String.valueOf(n);
		}
	}
	public static final int getMyPosition() {
		return myPosition;
	}
	public static final int getCurrentTeam() {
		int f = GameData.round % (GameData.teamCount - 1); //Get row of fixture array
		return GameData.teamIds[GameData.fixtures[f][1]];
	}
	public static final boolean isSeasonOver() {
		if (GameData.round == GameData.totalRounds) {
			return true;
		} else {
			return false;
		}
	}
	public static final void recordResult(int teamNum, int scored, int conced) {
		GameData.standings[teamNum][3] += scored;
		GameData.standings[teamNum][4] += conced;
		if (scored == conced) {
			GameData.standings[teamNum][1]++;
			GameData.standings[teamNum][5]++;
		} else if (scored > conced) {
			GameData.standings[teamNum][0]++;
			GameData.standings[teamNum][5] += GameData.winPoints;
		} else {
			GameData.standings[teamNum][2]++;
		}
	}
	public static final void initFixtures() {
		// The fixture table chosen depends on league size, so teamCount must already be set.
		GameData.fixtures = AssetLoader.readBytes2D(46 + (GameData.teamCount >> 1) - 1);
		noiseTable = AssetLoader.readBytes(50);
	}
	public static final void shuffleTeams() {
		int tmp, r;
		// Starts at 1 and offsets r by one so the user's team stays at index 0.
		for (int i = 1; i < GameData.teamCount; i++) {
			r = AssetLoader.randomInt(GameData.teamCount - 1) + 1;
			tmp = GameData.teamIds[i];
			GameData.teamIds[i] = GameData.teamIds[r];
			GameData.teamIds[r] = tmp;
		}
	}
}
