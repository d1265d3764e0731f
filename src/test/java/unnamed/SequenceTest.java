/*
 * Tests the cup, league and challenge sequences by driving the menus through GameHarness, and
 * unit-tests GameData rules directly: cup record keeping, canContinue, league ordering, round
 * simulation and the cup draw. Matches are never played out; play() puts a score into
 * GameData.score and requests screen 97, which goes straight to the result screen, state 8. Many
 * tests set static GameData fields, so the last test restores groupEnabled and clears the resource
 * cache afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SequenceTest {
    /** From the pre-match screen: Play, then the match leaves with this score. */
    private static void play(int mine, int theirs) throws Exception {
        // play must be called on the pre-match menu, whose title code is 44; FIRE there is Play.
        assertEquals(44, GameHarness.menu().titleCode);
        GameHarness.key(Canvas.FIRE);
        GameData.score[0] = mine;
        GameData.score[1] = theirs;
        Scene.requestScreen(0, 97);
        // One tick applies the screen request, taking the forced score to the result screen.
        GameHarness.tick(1);
        assertEquals(8, GameHarness.state());
        // The result table holds the user's goals at [0][2] and the opponent's at [2][2]; paint
        // also exercises drawing it.
        assertEquals(mine, GameHarness.menu().cells[0][2]);
        assertEquals(theirs, GameHarness.menu().cells[2][2]);
        GameHarness.paint();
    }

    @Test
    public void cupIsWonRoundByRoundWithAReplay() throws Exception {
        GameHarness.mainMenu();
        GameHarness.pick(1);
        assertEquals(13, GameHarness.state());
        GameHarness.key(Canvas.LEFT);
        GameHarness.key(Canvas.FIRE);
        assertEquals(9, GameHarness.state());
        assertEquals(85, GameHarness.menu().titleCode);
        // The first opponent is teamOrder[1], shown on the pre-match table as its index plus 125,
        // so team 3 shows as 128.
        int opponent = GameData.teamOrder[1];
        assertEquals(opponent + 125, GameHarness.menu().cells[4][1]);
        GameHarness.key(Canvas.FIRE);
        play(1, 1);
        // After the 1-1 draw the result screen's right code is 91, and the next pre-match screen
        // keeps the same opponent in sideTeams[1].
        assertEquals(91, GameHarness.menu().rightCode);
        GameHarness.key(Canvas.FIRE);
        assertEquals(9, GameHarness.state());
        assertEquals(opponent, GameData.sideTeams[1]);
        GameHarness.key(Canvas.FIRE);
        play(2, 0);
        GameHarness.key(Canvas.FIRE);
        assertEquals(86, GameHarness.menu().titleCode);
        GameHarness.key(Canvas.FIRE);
        play(3, 1);
        GameHarness.key(Canvas.FIRE);
        // After the third win the sequence ends at state 11 with an overlay set on the current
        // scene.
        assertEquals(11, GameHarness.state());
        assertNotNull(GameHarness.get(Scene.current, "overlay"));
        assertEquals(89, GameHarness.menu().cells[0][1]);
        GameHarness.paint();
        GameHarness.key(Canvas.FIRE);
        assertEquals(0, GameHarness.state());
    }

    @Test
    public void leagueSeasonIsPlayedToTheFinalTable() throws Exception {
        GameHarness.mainMenu();
        GameHarness.pick(2);
        assertEquals(14, GameHarness.state());
        GameHarness.key(Canvas.FIRE);
        assertEquals(5, GameHarness.state());
        assertEquals(4, GameHarness.menu().rowCount);
        GameHarness.key(Canvas.FIRE);
        // Each round the user wins 4-0 and the other fixture is simulated, so the first three
        // standing columns summed over all four teams grow by 4 per round: 4, 8, then 12.
        for (int round = 0; round < 3; ++round) {
            assertEquals(10, GameHarness.state());
            GameHarness.paint();
            GameHarness.key(Canvas.FIRE);
            play(4, 0);
            int played = 0;
            for (int team = 0; team < 4; ++team) {
                played += GameData.standings[team][0] + GameData.standings[team][1]
                        + GameData.standings[team][2];
            }
            assertEquals(4 * (round + 1), played);
            GameHarness.key(Canvas.FIRE);
        }
        assertEquals(12, GameHarness.state());
        assertEquals(113, GameHarness.menu().titleCode);
        // Three wins give the user's row 9 in column 5, three points a win.
        assertEquals(9, GameData.standings[0][5]);
        GameHarness.paint();
        GameHarness.key(Canvas.FIRE);
        assertEquals(26, GameHarness.state());
        GameHarness.key(Canvas.FIRE);
        assertEquals(0, GameHarness.state());
    }

    @Test
    public void challengesStartAtTheirFirstScreenAndKeepTheirBest() throws Exception {
        GameHarness.mainMenu();
        GameHarness.pick(3);
        assertEquals(17, GameHarness.state());
        GameHarness.pick(0);
        assertEquals(9, GameHarness.state());
        // Challenge 0 takes its opponent from cupLayouts[0][2] instead of the random draw.
        assertEquals(GameData.cupLayouts[0][2], GameData.sideTeams[1]);
        GameHarness.key(Canvas.FIRE);
        play(0, 1);
        GameHarness.key(Canvas.FIRE);
        assertEquals(11, GameHarness.state());
        // Losing 0-1 stores 3 as the cup challenge's best.
        assertEquals(3, GameData.cupBest[0]);
        GameHarness.key(Canvas.FIRE);
        GameHarness.pick(3);
        GameHarness.pick(4);
        assertEquals(10, GameHarness.state());
        assertEquals(GameData.leagueData[0][1], GameData.teamIds[0]);
        // the cup challenge set another team; the league's highlighted row plays
        GameHarness.key(Canvas.FIRE);
        assertEquals(GameData.teamIds[0], GameData.sideTeams[0]);
        play(1, 0);
        // One 1-0 win gives 3 points.
        assertEquals(3, GameData.standings[0][5]);
    }

    @Test
    public void recordsShowEachChallengesBest() throws Exception {
        GameData.cupBest[1] = 0;
        GameData.leagueBest[2] = 1;
        GameHarness.mainMenu();
        GameHarness.pick(4);
        assertEquals(15, GameHarness.state());
        assertEquals(89, GameHarness.menu().cells[3][2]);
        assertEquals(108, GameHarness.menu().cells[5][2]);
        GameHarness.key(Canvas.FIRE);
        assertEquals(16, GameHarness.state());
        assertEquals(100, GameHarness.menu().cells[5][2]);
        GameHarness.key(Keys.softLeftKey);
        assertEquals(0, GameHarness.state());
    }

    @Test
    public void sequenceMenuContinuesOrLeaves() throws Exception {
        GameHarness.mainMenu();
        GameHarness.pick(1);
        GameHarness.key(Canvas.FIRE);
        GameHarness.key(Canvas.FIRE);
        play(0, 0);
        Table result = GameHarness.menu();
        GameHarness.key(Keys.softLeftKey);
        assertEquals(19, GameHarness.state());
        GameHarness.key(Canvas.FIRE);
        assertEquals(8, GameHarness.state());
        assertTrue(result == GameHarness.menu());
        GameHarness.key(Keys.softLeftKey);
        GameHarness.pick(2);
        assertEquals(0, GameHarness.state());
        assertEquals(-1, GameData.mode);
    }

    @Test
    public void cupRecordIsKeptOnlyWhenBetter() throws Exception {
        GameScreen2 menus = GameHarness.mainMenu();
        GameData.challenge = 3;
        GameData.cupBest[3] = -1;
        GameData.opponentCount = 4;
        GameData.score[0] = 0;
        GameData.score[1] = 1;
        GameData.round = 2;
        menus.setState(11);
        // With 4 opponents, a loss in round 2 stores 2; a loss in round 1 would give 3 and is not
        // kept, and a 2-1 in round 4 stores 0, so a lower value counts as better and each case
        // matches 4 minus the round.
        assertEquals(2, GameData.cupBest[3]);
        GameData.round = 1;
        menus.setState(11);
        assertEquals(2, GameData.cupBest[3]);
        GameData.round = 4;
        GameData.score[0] = 2;
        menus.setState(11);
        assertEquals(0, GameData.cupBest[3]);
        GameData.challenge = -1;
    }

    @Test
    public void cupContinuesUntilLostOrAllPlayed() {
        GameScreen2 menus = new GameScreen2();
        GameData.opponentCount = 3;
        GameData.round = 1;
        GameData.score[0] = 1;
        GameData.score[1] = 1;
        // With 3 opponents, a 1-1 in round 1 returns false, 0-1 in round 1 returns true, and 2-1
        // in round 3 returns true.
        assertFalse(menus.canContinue());
        GameData.score[0] = 0;
        assertTrue(menus.canContinue());
        GameData.score[0] = 2;
        GameData.round = 3;
        assertTrue(menus.canContinue());
    }

    @Test
    public void standingsOrderByPointsGoalDifferenceThenGoals() {
        GameData.teamCount = 4;
        GameData.teamIds = new int[] {3, 2, 1, 0, 0, 0, 0, 0};
        GameData.standings = new int[][] {{1, 0, 1, 2, 2, 3}, {1, 0, 1, 4, 2, 3},
            {0, 3, 0, 2, 2, 3}, {1, 0, 1, 5, 3, 3}};
        // Columns 3 to 5 are goals for, goals against and points, with all rows on 3 points. Rows
        // 3 and 1 both have a difference of 2, and 3 leads with 5 goals to 4. Rows 0 and 2 tie on
        // all three, and 2 comes first.
        int[] order = LeagueTable.order();
        assertEquals(3, order[0]);
        assertEquals(1, order[1]);
        assertEquals(2, order[2]);
        assertEquals(0, order[3]);
        // getMyPosition is row 0's zero-based place in that order.
        assertEquals(3, LeagueTable.getMyPosition());
    }

    @Test
    public void roundIsSimulatedForEveryFixture() throws Exception {
        GameHarness.start();
        GameData.teamCount = 6;
        GameData.cycles = 2;
        GameData.winPoints = 3;
        GameData.teamIds = new int[] {0, 1, 2, 3, 4, 5, 0, 0};
        LeagueTable.initStandings();
        // Six teams over 2 cycles give 5 rounds each, 10 in total.
        assertEquals(10, GameData.totalRounds);
        // The user's match ends 2-2, so team 0 gets one point, and resultDetail[0] records 0 and 2
        // at indexes 0 and 2.
        LeagueTable.simulateRound(2, 2, GameData.resultDetail);
        assertEquals(1, GameData.round);
        assertEquals(1, GameData.standings[0][5]);
        int goals = 0;
        for (int team = 0; team < 6; ++team) {
            assertEquals(1, GameData.standings[team][0] + GameData.standings[team][1]
                    + GameData.standings[team][2]);
            goals += GameData.standings[team][3] - GameData.standings[team][4];
        }
        // Each team played once and the goal differences cancel out, so every fixture was
        // simulated.
        assertEquals(0, goals);
        assertEquals(0, GameData.resultDetail[0][0]);
        assertEquals(2, GameData.resultDetail[0][2]);
    }

    @Test
    public void cupDrawTakesDistinctTeamsOfTheTickedGroupsInGroupOrder() throws Exception {
        GameHarness.start();
        GameData.opponentCount = 5;
        // Team 13 is the user's in slot 0, and the draw must leave it out of slots 1 to 5.
        GameData.teamOrder[0] = 13;
        GameData.groupEnabled = new boolean[] {false, true, true, false, false};
        GameScreen2.loadResources();
        new GameScreen2().buildDeck();
        for (int i = 1; i <= 5; ++i) {
            int group = GameData.teamGroups[GameData.teamOrder[i]];
            // Every drawn team comes from an enabled group, and groups do not decrease from slot
            // to slot.
            assertTrue(group == 1 || group == 2);
            assertTrue(GameData.teamOrder[i] != 13);
            assertTrue(group >= GameData.teamGroups[GameData.teamOrder[i - 1]] || i == 1);
            for (int j = 1; j < i; ++j) {
                assertTrue(GameData.teamOrder[i] != GameData.teamOrder[j]);
            }
        }
        // Cache and groupEnabled are static, so they are reset for later tests.
        GameScreen2.clearCache();
        GameData.groupEnabled = new boolean[] {true, true, true, true, true};
    }
}
