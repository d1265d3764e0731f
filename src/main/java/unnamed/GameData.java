package unnamed;

/**
 * The static state of the whole game between screens, and the labels.
 */
public final class GameData {
    public static String[] labels;
    public static final int teamTotal = 30;

    // The sequence: mode -1 none, 0 friendly, 1 cup, 2 league; step indexes GameScreen2's
    // transitions; challenge -1 none, else 0..3.
    public static int mode = -1;
    public static int step;
    public static int challenge = -1;
    public static int round;
    public static int selectedIndex = -1;
    public static int[] score = new int[2];
    public static boolean resultRecorded;
    public static byte[][] resultDetail = new byte[4][4];

    // Team choice and the cup.
    public static int playerCount = 2;
    public static byte[] playerTeams = new byte[8];
    public static int[] teamOrder = new int[8];
    public static int opponentCount = 3;
    public static boolean[] groupEnabled = new boolean[] {true, true, true, true, true};
    public static byte[] cupBest = new byte[] {-1, -1, -1, -1};
    public static byte[] leagueBest = new byte[] {-1, -1, -1, -1};

    // The league.
    public static int leagueSize = 4;
    public static int leagueRounds = 1;
    public static int leagueLevel = 2;
    public static int teamCount;
    public static int cycles;
    public static int winPoints;
    public static int totalRounds;
    public static int halfTeams;
    public static int[] teamIds = new int[8];
    public static int[][] standings;
    public static byte[][] fixtures;

    // Team tables, loaded only while they are copied.
    public static byte[] teamKits;
    public static byte[] teamGroups;
    public static byte[][][] teamPlayers;
    public static byte[][][] attributeTable;

    // The two sides of a match, 16 squad slots each.
    public static int[] sideTeams = new int[2];
    public static int[] sideTactic = new int[2];
    public static byte[] sideKit = new byte[2];
    public static byte[] sideGroup = new byte[2];
    public static byte[][] playerNumber = new byte[2][16];
    public static byte[][] playerRole = new byte[2][16];
    public static byte[][] playerType = new byte[2][16];
    public static byte[][] playerFlag = new byte[2][16];
    public static byte[][] playerKeeper = new byte[2][16];
    public static byte[][] playerState = new byte[2][16];
    public static byte[][] playerAttribute0 = new byte[2][16];
    public static byte[][] playerAttribute1 = new byte[2][16];
    public static byte[][] playerAttribute2 = new byte[2][16];
    /** Shooting accuracy: Match.adjustedAngle narrows the aim by it. */
    public static byte[][] playerAttribute3 = new byte[2][16];
    public static byte[][] playerAttribute4 = new byte[2][16];
    public static byte[][] playerAttribute5 = new byte[2][16];

    /** Bit n set: entry n of the players' palette takes the team's kit colour n. */
    public static int recordFlags = 0xfffe;

    /** Computer against computer results: the stronger team adds the difference. */
    public static final byte[] strengths = new byte[] {
        5, 5, 4, 4, 3, 3, 5, 4, 4, 3, 3, 2, 4, 4, 3, 3, 2, 2,
        4, 3, 3, 2, 2, 1, 3, 3, 2, 2, 1, 1
    };

    /** Cup challenges: opponent count, your team, the opponents in the order they are met. */
    public static final byte[][] cupLayouts = new byte[][] {
        {3, 24, 18, 12, 6},
        {4, 28, 20, 14, 8, 2},
        {5, 29, 25, 19, 13, 7, 1},
        {5, 5, 4, 3, 2, 1, 0}
    };

    /** League challenges: team count, your team, the others. */
    public static final byte[][] leagueData = new byte[][] {
        {4, 22, 18, 19, 20},
        {6, 16, 12, 13, 14, 15, 17},
        {8, 27, 0, 1, 2, 3, 4, 5, 6},
        {8, 11, 6, 7, 8, 9, 10, 12, 13}
    };

    private GameData() {
    }

    public static final String text(final int id) {
        return labels[id];
    }

    // Moves each team-choice row that repeats an earlier row on to the next team, so the rows
    // start on different teams.
    public static final void advanceRound() {
        for (int i = 1; i < playerCount; ++i) {
            for (int j = 0; j < i; ++j) {
                if (playerTeams[j] == playerTeams[i]) {
                    playerTeams[i] = (byte) ((playerTeams[i] + 1) % teamTotal);
                    j = -1;
                }
            }
        }
    }

    /**
     * Writes the flag and the state a resumed sequence needs; loadState reads it back in the same
     * order, after DataStore.hasData has read the flag.
     */
    public static final void setSaved(final boolean savedInMenus) {
        DataStore.writeBoolean(savedInMenus);
        final int[] values = {mode, step, challenge, round, playerCount, opponentCount,
            leagueSize, leagueRounds, leagueLevel, teamCount, cycles, winPoints, totalRounds,
            halfTeams, score[0], score[1], sideTeams[0], sideTeams[1]};
        for (int i = 0; i < values.length; ++i) {
            DataStore.writeInt(values[i]);
        }
        DataStore.writeBoolean(resultRecorded);
        for (int i = 0; i < 8; ++i) {
            DataStore.writeInt(teamOrder[i]);
            DataStore.writeInt(playerTeams[i]);
            DataStore.writeInt(teamIds[i]);
        }
        for (int i = 0; i < 4; ++i) {
            DataStore.writeInt(cupBest[i]);
            DataStore.writeInt(leagueBest[i]);
        }
        DataStore.writeBoolean(standings != null);
        for (int i = 0; standings != null && i < teamCount; ++i) {
            for (int j = 0; j < 6; ++j) {
                DataStore.writeInt(standings[i][j]);
            }
        }
    }

    public static final void loadState() {
        mode = DataStore.readInt();
        step = DataStore.readInt();
        challenge = DataStore.readInt();
        round = DataStore.readInt();
        playerCount = DataStore.readInt();
        opponentCount = DataStore.readInt();
        leagueSize = DataStore.readInt();
        leagueRounds = DataStore.readInt();
        leagueLevel = DataStore.readInt();
        teamCount = DataStore.readInt();
        cycles = DataStore.readInt();
        winPoints = DataStore.readInt();
        totalRounds = DataStore.readInt();
        halfTeams = DataStore.readInt();
        score[0] = DataStore.readInt();
        score[1] = DataStore.readInt();
        sideTeams[0] = DataStore.readInt();
        sideTeams[1] = DataStore.readInt();
        resultRecorded = DataStore.readBoolean();
        for (int i = 0; i < 8; ++i) {
            teamOrder[i] = DataStore.readInt();
            playerTeams[i] = (byte) DataStore.readInt();
            teamIds[i] = DataStore.readInt();
        }
        for (int i = 0; i < 4; ++i) {
            cupBest[i] = (byte) DataStore.readInt();
            leagueBest[i] = (byte) DataStore.readInt();
        }
        standings = null;
        if (DataStore.readBoolean()) {
            standings = new int[teamCount][6];
            for (int i = 0; i < teamCount; ++i) {
                for (int j = 0; j < 6; ++j) {
                    standings[i][j] = DataStore.readInt();
                }
            }
            LeagueTable.initFixtures();
        }
    }
}
