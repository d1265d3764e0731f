/*
 * Runs the menu screens before and after matches, for three game modes: 0, 1 (a series of
 * opponents listed in teamOrder) and 2 (driven by LeagueTable). setKey stores a key in a static
 * slot. update hands that key to the current table, and the returned code acts as confirm (999),
 * back (998) or the number of the next state. setState builds the table for a state. While
 * GameData.mode is not -1 it ignores its argument and takes the next state from that mode's
 * transitions row, advancing GameData.step. paint draws the table with a title bar and soft key
 * bars, and tick times the splash images of state -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends Scene {
   /**
    * Row templates for the tables, filled by loadFrames. setState passes one of them per state,
    * and case 14 writes into frames[4] in place.
    */
   public short[][][] frames;
   // -123456 marks "no key pending"
   private static int pendingKey = -123456;
   /**
    * Trophy image from resource 267, set in states 11 and 26 and dropped when they are confirmed.
    * It is null when loading fails, which moves the cells written around it.
    */
   private Image overlay;
   /**
    * State whose table is on screen, or -1 whenever menu is null, which includes the splash phase.
    */
   private int state;
   private Table menu = null;
   /**
    * These fields, with savedStep, savedMenu and savedMode, hold a snapshot taken when back opens
    * the pause menu (state 19), so that resuming restores mode, step, table and state unchanged.
    */
   private int savedState;
   private int savedStep;
   private Table savedMenu;
   private int savedMode;
   /**
    * Indexed by the low six bits of a player's flags and by team parity, for slots 0 and 11 in
    * initData. It has only five rows, so those slots need flag values below 5.
    */
   private static final byte[][] pairTable = new byte[][]{{0, 0}, {1, 2}, {3, 4}, {5, 6}, {7, 7}};
   /**
    * Set to 1 when a stored game is chosen but holds no data. It is passed to requestScreen in
    * state 100 and then cleared.
    */
   private int pendingFlag = 0;
   /**
    * One row per GameData.mode lists its states in order, and GameData.step indexes it. An entry
    * of 300 or more is a jump. In mode 1, 301 sends step back to 1 (state 9, the next opponent)
    * while canContinue is false; otherwise the flow goes on to 11. In mode 2, 302 returns to state
    * 10 until the season is over.
    */
   private final short[][] transitions = new short[][]{
           {5, 4, 7, 100, 8, 0},
           {13, 9, 4, 7, 100, 8, 301, 11, 0},
           {14, 5, 10, 4, 7, 100, 8, 302, 12, 26, 0}
   };
   /**
    * Added to resource id 262 to pick the splash image. It also counts images that failed to load.
    */
   private int splashCount;
   private int timer;
   private Image splash;

   /**
    * Starts in splash state -1 with the timer at zero, so tick does nothing until a setState(-1)
    * sets the timer.
    */
   public GameScreen2() {
      this.state = -1;
      this.timer = 0;
      this.splashCount = 0;
      this.pendingFlag = 0;
   }

   /**
    * Reads the pending key and clears the slot before using it, so each key is handled once. A
    * handleKey result of -1 is ignored, 998 is handled as back, 999 as confirm, and any other
    * value is taken as the next state.
    */
   public final void update() {
      int input = pendingKey;
      pendingKey = -123456;
      if (input != -123456) {
         if (this.menu != null) {
            int savedValue = 0;
            int sel = -1;
            int level;
            // Ticked rows are counted before handleKey applies the key, so the saved value is the
            // one shown before this press.
            if (this.state == 13) {
               // Value 78 marks a ticked row and 77 an unticked one, as setState case 13 writes
               // them.
               int checked = 0;
               for (level = 3; level < 8; ++level) {
                  if (this.menu.cells[level][2] == 78) {
                     ++checked;
                  }
               }

               // For example, with only row 5 ticked and selected, row 5 is restored to 78 after
               // the key.
               if ((level = this.menu.selected) >= 3 && level < 8 && checked == 1 && this.menu.cells[level][2] == 78) {
                  sel = level;
                  savedValue = this.menu.cells[sel][2];
               }
            }

            // level is reused here to hold the result of handleKey.
            level = this.menu.handleKey(input);
            // the only ticked entry of rows 3-7 cannot be unticked
            if (sel != -1) {
               this.menu.cells[sel][2] = savedValue;
            }

            if (level != -1) {
               switch (level) {
                  // Back: states 27 to 34 return to state 1, state 3 returns to the main menu, and
                  // state 18 deletes the stored game before going to the main menu.
                  case 998:
                     if ((this.state >= 28 && this.state <= 34 || this.state == 27) ||
                             this.state == 3 || this.state == 18) {
                        if (this.state >= 28 && this.state <= 34 || this.state == 27) {
                           this.setState(1);
                           return;
                        }

                        if (this.state == 3) {
                           this.setState(0);
                           return;
                        }

                        DataStore.delete("SSSt");
                        this.setState(0);
                        return;
                     }

                     // A left soft key of 5 makes back open the pause menu. Mode is set to -1
                     // first, so setState(19) uses its argument instead of the transitions row.
                     if (this.menu.leftCode == 5) {
                        this.savedMode = GameData.mode;
                        this.savedStep = GameData.step;
                        this.savedMenu = this.menu;
                        this.savedState = this.state;
                        GameData.mode = -1;
                        this.setState(19);
                        return;
                     }

                     if (GameData.mode == -1) {
                        this.setState(0);
                        return;
                     }

                     // step already points past the shown entry, so subtracting 2 makes setState
                     // take the entry before it. On the first entry of a row step is 1, so back
                     // gives -1 and leaves the mode for the main menu.
                     GameData.step -= 2;
                     if (GameData.step < 0) {
                        GameData.mode = -1;
                        this.setState(0);
                        return;
                     }

                     // 97 matches no case. With a mode set, setState ignores it and takes the next
                     // transitions entry, so 97 serves as "continue" throughout.
                     this.setState(97);
                     return;
                  case 999:
                     int v;
                     switch (this.state) {
                        case 5:
                           for (v = 0; v < GameData.playerCount; ++v) {
                              // Each row holds team number + 125, as setState case 5 built it.
                              GameData.playerTeams[v] = (byte) (this.menu.cells[v][2] - 125);
                              GameData.teamOrder[v] = this.menu.cells[v][2] - 125;
                           }

                           if (GameData.mode == 2) {
                              LeagueTable.applyTeams();
                           }

                           this.setState(97);
                           return;
                        case 6:
                           this.setState(0);
                           return;
                        case 8:
                           // Cleared so that the next entry into state 8 records the new result.
                           GameData.resultRecorded = false;
                           this.setState(97);
                           return;
                        case 11:
                        case 26:
                           this.overlay = null;
                           this.setState(97);
                           return;
                        case 12:
                           // Position 0 continues the sequence (26 follows 12 in the mode 2 row).
                           // Any other position ends the mode.
                           if (LeagueTable.getMyPosition() == 0) {
                              this.setState(97);
                              return;
                           }

                           GameData.mode = -1;
                           this.setState(0);
                           return;
                        case 13:
                           GameData.opponentCount = this.menu.cells[0][2];
                           GameData.teamOrder[0] = this.menu.cells[1][2] - 125;

                           for (v = 0; v < 5; ++v) {
                              // Rows 3 to 7 map to groups 4 down to 0, the reverse of the order
                              // case 13 used to fill them.
                              GameData.groupEnabled[v] = this.menu.cells[7 - v][2] == 78;
                           }

                           // buildDeck reads teamGroups, so the team tables are loaded before it
                           // and freed after it.
                           loadResources();
                           this.buildDeck();
                           clearCache();
                           this.setState(97);
                           return;
                        case 14:
                           GameData.leagueSize = this.menu.cells[0][2];
                           GameData.leagueRounds = this.menu.cells[1][2];
                           GameData.leagueLevel = this.menu.cells[2][2];
                           GameData.playerCount = GameData.leagueSize;
                           LeagueTable.setup();
                           this.setState(97);
                           return;
                        case 15:
                           this.setState(16);
                           return;
                        case 17:
                           // Choices 0 to 3 pick a cup layout and 4 to 7 a league. The low two
                           // bits give the challenge, so choice 6 is league challenge 2.
                           level = this.menu.selected;
                           GameData.challenge = level & 3;
                           if (level < 4) {
                              this.loadLayout(GameData.challenge);
                              this.setState(24);
                              return;
                           }

                           LeagueTable.loadLeague(GameData.challenge);
                           this.setState(25);
                           return;
                        case 18:
                           // A stored game is loaded once and then deleted. If the store holds no
                           // data, state 100 follows with pendingFlag set to 1.
                           DataStore.open("SSSt");
                           if (DataStore.hasData()) {
                              GameData.loadState();
                              DataStore.endWrite();
                              DataStore.delete("SSSt");
                              this.setState(97);
                           } else {
                              DataStore.endWrite();
                              this.pendingFlag = 1;
                              this.setState(100);
                           }

                           return;
                        case 19:
                           switch (this.menu.selected) {
                              case 0:
                                 // Resume puts the table and state back directly, without
                                 // setState, so the table keeps its selection and no transitions
                                 // entry is consumed.
                                 GameData.mode = this.savedMode;
                                 GameData.step = this.savedStep;
                                 this.menu = this.savedMenu;
                                 this.savedMenu = null;
                                 this.state = this.savedState;
                                 return;
                              case 1:
                                 GameData.mode = this.savedMode;
                                 // step - 1 points back at the shown entry, so the saved step
                                 // names that state again. pause writes only while the mode is not
                                 // -1, which holds here because savedMode was just restored.
                                 GameData.step = this.savedStep - 1;
                                 this.pause();
                                 disposeCurrent();
                                 return;
                              case 2:
                                 // This case falls through to the default return.
                                 GameData.resultRecorded = false;
                                 this.setState(0);
                              default:
                                 return;
                           }
                        case 100:
                           GameData.score[0] = this.menu.cells[0][2];
                           GameData.score[1] = this.menu.cells[1][2];
                           this.setState(97);
                           return;
                        default:
                           this.setState(97);
                           return;
                     }
                  default:
                     // Leaving state 8 by any other code also clears the flag, so the next result
                     // is recorded.
                     if (this.state == 8) {
                        GameData.resultRecorded = false;
                     }

                     this.setState(level);
               }
            }

         }
      }
   }

   /**
    * Only a win moves on to the next opponent. A draw or a loss keeps round, and canContinue then
    * decides the flow.
    */
   public final void advanceIfWon() {
      if (GameData.score[0] > GameData.score[1]) {
         ++GameData.round;
      }

   }

   /**
    * Table 0 and table 1 come from resources 281 and 282, and tables 2 to 13 come from resources
    * 34 to 45.
    */
   public final void loadFrames() {
      this.frames = new short[14][][];
      this.frames[0] = AssetLoader.readShorts2D(281);
      this.frames[1] = AssetLoader.readShorts2D(282);

      for (int i = 2; i < 14; ++i) {
         this.frames[i] = AssetLoader.readShorts2D(34 + i - 2);
      }

   }

   /**
    * Fills teamOrder[1..opponentCount] with distinct random teams whose group is enabled, never
    * repeating teamOrder[0]. It then bubble-sorts those slots by group in ascending order and
    * leaves slot 0 alone. It needs loadResources first, for teamGroups.
    */
   public final void buildDeck() {
      int picked = 0;

      // pick distinct opponents from the enabled groups
      while (picked < GameData.opponentCount) {
         int candidate = -1;

         while (candidate == -1) {
            candidate = AssetLoader.randomInt(GameData.teamTotal);

            int idx;
            // idx runs from 0 to picked, covering the player's team and every opponent chosen so
            // far.
            for (idx = 0; idx < picked + 1; ++idx) {
               if (candidate == GameData.teamOrder[idx]) {
                  candidate = -1;
                  break;
               }
            }

            if (candidate != -1) {
               idx = GameData.teamGroups[candidate];
               if (!GameData.groupEnabled[idx]) {
                  candidate = -1;
               }
            }
         }

         GameData.teamOrder[picked + 1] = candidate;
         ++picked;
      }

      // sort the opponents by group
      int sorted = 0;

      while (sorted == 0) {
         sorted = 1;

         // Compares the neighbours pos and pos + 1 within slots 1..opponentCount, and repeats
         // whole passes until one makes no swap.
         for (int pos = 1; pos <= GameData.opponentCount - 1; ++pos) {
            if (GameData.teamGroups[GameData.teamOrder[pos]] > GameData.teamGroups[GameData.teamOrder[pos + 1]]) {
               int tmp = GameData.teamOrder[pos];
               GameData.teamOrder[pos] = GameData.teamOrder[pos + 1];
               GameData.teamOrder[pos + 1] = tmp;
               sorted = 0;
            }
         }
      }

      GameData.round = 0;
   }

   /**
    * round counts from 0 and slot 0 holds the player's team, so round r faces teamOrder[r + 1].
    */
   public final int getNextTarget() {
      return GameData.teamOrder[GameData.round + 1];
   }

   /**
    * Title code for the end-of-cup table: 9 without a challenge, otherwise 92 to 95 for challenges
    * 0 to 3.
    */
   private final int frameCode() {
      return GameData.challenge == -1 ? 9 : 92 + GameData.challenge;
   }

   /**
    * 113 once the season is over, otherwise 10 without a challenge or 96 + challenge.
    */
   private final int menuCode() {
      return LeagueTable.isSeasonOver() ? 113 : (GameData.challenge == -1 ? 10 : 96 + GameData.challenge);
   }

   /**
    * Opponents not yet beaten. It is stored in cupBest when the cup ends, so 0 means every round
    * was won.
    */
   public final int remaining() {
      return GameData.opponentCount - GameData.round;
   }

   /**
    * Maps a league best position 0 to 7 to a text code. Any other value, such as a negative "not
    * set" value, gives 108.
    */
   public final int codeForIndex(int index) {
      int[] codes = new int[]{89, 100, 101, 102, 103, 104, 105, 106};
      return index >= 0 && index <= 7 ? codes[index] : 108;
   }

   /**
    * Maps a cupBest value (opponents left) to the code of the round reached. 0 gives 89, the code
    * state 11 shows for a won cup; 1 gives 86, the last-round title of state 9; 2 gives 85; 3
    * gives 84. With 5 opponents, 4 gives 80, matching round 1's title 79 + 1. The index must be
    * below 6.
    */
   public final int indexToCode(int index) {
      int[] codes = new int[]{89, 86, 85, 84, 80, 79};
      return index < 0 ? 108 : codes[index];
   }

   /**
    * Builds both sides' squads from the team tables: kit, group, tactic 3 and 16 players per side.
    * It frees the team tables and attribute table at the end, so later users must call
    * loadResources again.
    */
   public static final void initData() {
      AssetLoader.readBytes(4);
      GameData.attributeTable = AssetLoader.readBytes3D(5);
      Panel.formations = AssetLoader.readBytes3D(6);
      AssetLoader.readBytes2D(7);
      loadResources();

      for (int i = 0; i <= 1; ++i) {
         // sideTeams is set by setState case 4 before this is called.
         int team = GameData.sideTeams[i];
         GameData.sideTactic[i] = 3;
         GameData.sideKit[i] = GameData.teamKits[team];
         GameData.sideGroup[i] = GameData.teamGroups[team];

         for (int ii = 0; ii < 16; ++ii) {
            byte type = GameData.teamPlayers[team][ii][2];
            GameData.playerNumber[i][ii] = GameData.teamPlayers[team][ii][0];
            GameData.playerRole[i][ii] = GameData.teamPlayers[team][ii][1];
            GameData.playerType[i][ii] = type;
            byte flags = GameData.teamPlayers[team][ii][3];
            // Bit 64 of the flags becomes playerFlag, and the low six bits select the attribute
            // row or the pairTable row.
            GameData.playerFlag[i][ii] = (byte) ((flags & 64) != 0 ? 1 : 0);
            // slots 0 and 11 take a pairTable value instead of attributes
            if (ii != 0 && ii != 11) {
               byte[] attrs = GameData.attributeTable[type][flags & 63];
               GameData.playerAttribute2[i][ii] = attrs[2];
               GameData.playerAttribute5[i][ii] = attrs[5];
               GameData.playerAttribute1[i][ii] = attrs[1];
               GameData.playerAttribute3[i][ii] = attrs[3];
               GameData.playerAttribute4[i][ii] = attrs[4];
               GameData.playerAttribute0[i][ii] = attrs[0];
               GameData.playerKeeper[i][ii] = 0;
            } else {
               // team & 1 picks the column, so even- and odd-numbered teams get different values.
               byte pair = pairTable[flags & 63][team & 1];
               GameData.playerKeeper[i][ii] = pair;
               GameData.playerAttribute2[i][ii] = 0;
               GameData.playerAttribute5[i][ii] = 0;
               GameData.playerAttribute1[i][ii] = 0;
               GameData.playerAttribute3[i][ii] = 0;
               GameData.playerAttribute4[i][ii] = 0;
               GameData.playerAttribute0[i][ii] = 0;
            }

            GameData.playerState[i][ii] = 0;
         }
      }

      clearCache();
      GameData.attributeTable = null;
   }

   /**
    * After this, any use of teamKits, teamGroups or teamPlayers needs loadResources first.
    */
   public static final void clearCache() {
      GameData.teamKits = null;
      GameData.teamGroups = null;
      GameData.teamPlayers = null;
   }

   public static final void loadResources() {
      GameData.teamKits = AssetLoader.readBytes(286);
      GameData.teamGroups = AssetLoader.readBytes(287);
      GameData.teamPlayers = AssetLoader.readBytes3D(288);
   }

   /**
    * Entry 0 of the layout row is the opponent count n, and entries 1..n+1 go to teamOrder[0..n],
    * so the layout also fixes the player's team in slot 0.
    */
   public final void loadLayout(int layoutIndex) {
      int idx = 0;
      GameData.opponentCount = GameData.cupLayouts[layoutIndex][idx];

      for (idx = 0; idx < GameData.opponentCount + 1; ++idx) {
         GameData.teamOrder[idx] = GameData.cupLayouts[layoutIndex][idx + 1];
      }

      GameData.round = 0;
   }

   public final void paintFrame(Graphics g) {
      GameScreen.setFullClip(g);
      g.setColor(40960);
      GameScreen.clearBackground(g);
   }

   /**
    * Drops every image and table so the scene holds no large objects once it is disposed.
    */
   public final void release() {
      this.frames = null;
      this.savedMenu = null;
      this.overlay = null;
      this.menu = null;
      this.splash = null;
   }

   public final void setKey(int key) {
      pendingKey = key;
   }

   /**
    * The splash and the table are drawn independently. Anchor 3 is HCENTER | VCENTER, so images
    * are centred on the screen.
    */
   public final void paint(Graphics g) {
      if (this.splash != null) {
         GameScreen.setFullClip(g);
         g.setColor(0);
         GameScreen.clearBackground(g);
         g.drawImage(this.splash, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
      }

      if (this.menu != null) {
         this.paintFrame(g);
         GameScreen.setFullClip(g);
         // The trophy lies between the frame and the rows, which leave room for it.
         if (this.overlay != null) {
            g.drawImage(this.overlay, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
         }
         Font font = AssetLoader.getTextRenderer();
         Table.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         this.menu.paint(g, AssetLoader.getTextRenderer(), font);
         g.setColor(32768);
         // Each bar is one text line plus a pixel above and below, and a white line closes it off.
         int barHeight = AssetLoader.getTextRenderer().lineHeight + 2;
         g.fillRect(0, 0, GameScreen.screenWidth, barHeight);
         g.setColor(16777215);
         g.drawLine(0, barHeight, GameScreen.screenWidth, barHeight);
         String title = GameData.text(this.menu.titleCode);
         // Centres the title by subtracting half its width from the middle of the screen.
         AssetLoader.getTextRenderer().drawString(g, GameScreen.screenWidth / 2 - AssetLoader.getTextRenderer().stringWidth(title) / 2, 1, title);
         g.setColor(32768);
         barHeight = AssetLoader.getTextRenderer().lineHeight + 2;
         g.fillRect(0, GameScreen.screenHeight - barHeight, GameScreen.screenWidth, barHeight);
         g.setColor(16777215);
         g.drawLine(0, GameScreen.screenHeight - barHeight, GameScreen.screenWidth, GameScreen.screenHeight - barHeight);
         int code = this.menu.leftCode;
         // A negative code hides the label, which is how states pass -1 for a missing left or
         // right key.
         if (code >= 0) {
            String label = GameData.text(code);
            AssetLoader.getTextRenderer().drawString(g, 1, GameScreen.screenHeight - AssetLoader.getTextRenderer().lineHeight - 1, label);
         }

         code = this.menu.rightCode;
         if (code >= 0) {
            String label = GameData.text(code);
            // Right-aligned, with a two-pixel margin.
            AssetLoader.getTextRenderer().drawString(g, GameScreen.screenWidth - AssetLoader.getTextRenderer().stringWidth(label) - 2, GameScreen.screenHeight - AssetLoader.getTextRenderer().lineHeight - 1, label);
         }
      }
   }

   /**
    * Writes the game into the store SSSt only while a mode runs. tick and state 18 look for that
    * store.
    */
   public final void pause() {
      if (GameData.mode != -1) {
         DataStore.beginWrite(2700);
         GameData.setSaved(true);
         DataStore.saveRecord("SSSt");
         DataStore.endWrite();
      }
   }

   public final void tick() {
      // Splash state. Each splash stays 15 ticks. splashCount counts splashes, including missing
      // ones. After the fourth, go to state 18 if a stored game opens, otherwise to the main menu.
      if (this.state == -1 && this.timer > 0) {
         --this.timer;
         if (this.timer == 0) {
            ++this.splashCount;
            if (this.splashCount >= 4) {
               if (DataStore.open("SSSt")) {
                  this.setState(18);
               } else {
                  this.setState(0);
               }

               return;
            }

            // setState(-1) loads the next splash and restarts the timer.
            this.setState(-1);
         }
      }

   }

   /**
    * True once every opponent has been played or the last match was lost. False after a win or a
    * draw with rounds left, which is when the mode 1 jump loops back. For example, opponentCount
    * 3, round 1 and a 2-2 score give false.
    */
   public final boolean canContinue() {
      return GameData.round != GameData.opponentCount && GameData.score[0] >= GameData.score[1] ? false : true;
   }

   public final void setState(int state) {
      this.splash = null;
      int idx;
      int next;
      int title;
      int left;
      int right;
      // States 21 to 25 only set mode and step, and the lookup below then picks the real state.
      // For example, 24 (mode 1, step 1) opens state 9, and 25 (mode 2, step 2) opens state 10.
      switch (state) {
         case 21:
            GameData.playerCount = 2;
            GameData.mode = 0;
            GameData.step = 0;
            break;
         case 22:
            GameData.mode = 1;
            GameData.step = 0;
            break;
         case 23:
            GameData.mode = 2;
            GameData.step = 0;
            break;
         case 24:
            GameData.mode = 1;
            GameData.step = 1;
            break;
         case 25:
            GameData.mode = 2;
            GameData.step = 2;
      }

      next = state;
      // in a game mode the next state comes from transitions; values of 300 and up jump back
      if (GameData.mode != -1) {
         if ((next = this.transitions[GameData.mode][GameData.step++]) >= 300) {
            if (GameData.mode == 2 && !LeagueTable.isSeasonOver() || GameData.mode == 1 && !this.canContinue()) {
               // If the condition fails, step already points past the marker, so the flow goes on
               // with the entry after it.
               GameData.step = next - 300;
            }

            next = this.transitions[GameData.mode][GameData.step++];
         }
      }

      switch (next) {
         case -1:
            // Each image that fails to load moves on to the next resource id, and the loop stops
            // at the first one that loads.
            do {
               this.splash = null;
               System.gc();
               this.splash = ImageLoader.fromBytes(AssetLoader.readBytes(262 + this.splashCount));
               if (this.splash == null) {
                  ++this.splashCount;
               }
            } while (this.splash == null);

            this.timer = 15;
            break;
         case 0:
            GameData.mode = -1;
            GameData.challenge = -1;
            LeagueTable.clearData();
            this.menu = new ResultTable(3, this.frames[0], 1024, -1, 14);
            break;
         case 1:
            this.menu = new ResultTable(6, this.frames[1], 0, 15, 14);
            break;
         case 4:
            // Side 1 is teamOrder[1] in mode 0, the league's current team in mode 2, and the
            // current opponent in mode 1.
            GameData.sideTeams[0] = GameData.teamOrder[0];
            if (GameData.mode == 0) {
               GameData.sideTeams[1] = GameData.teamOrder[1];
            } else if (GameData.mode == 2) {
               GameData.sideTeams[1] = LeagueTable.getCurrentTeam();
            } else if (GameData.mode == 1) {
               GameData.sideTeams[1] = this.getNextTarget();
            }

            // initData needs sideTeams. The recursive setState(97) then builds the next state's
            // table.
            initData();
            this.setState(97);
            break;
         case 5:
            GameData.advanceRound();
            short[][] rows = new short[GameData.playerCount][6];

            for (idx = 0; idx < GameData.playerCount; ++idx) {
               // Column 2 holds team + 125. Columns 3 and 4 hold 125 and 125 + teamTotal - 1, the
               // same values case 13 writes for its team row.
               rows[idx][0] = 3;
               rows[idx][1] = (short) ('@' + idx);
               rows[idx][2] = (short) (GameData.playerTeams[idx] + '}');
               rows[idx][3] = 125;
               rows[idx][4] = (short) (125 + GameData.teamTotal - 1);
               rows[idx][5] = 1;
            }

            this.menu = new ResultTable(43, rows, 512, 15, 57);
            break;
         case 7:
         case 9:
            GameData.score[0] = 0;
            GameData.score[1] = 0;
            if (next == 9) {
               GameData.sideTeams[0] = GameData.teamOrder[0];
               GameData.sideTeams[1] = this.getNextTarget();
            }

            title = 44;
            if (next == 9) {
               // For example, with 5 opponents, round 4 gets 86, round 3 gets 85, round 2 gets 84,
               // and rounds 0 and 1 get 79 and 80.
               if (GameData.round == GameData.opponentCount - 1) {
                  title = 86;
               } else if (GameData.round == GameData.opponentCount - 2) {
                  title = 85;
               } else if (GameData.round == GameData.opponentCount - 3) {
                  title = 84;
               } else {
                  title = 79 + GameData.round;
               }
            }

            right = next == 9 ? 57 : 4;
            this.menu = new ResultTable(title, this.frames[7], 3136, 5, right);
            this.menu.cells[0][1] = GameData.sideTeams[0] + 125;
            this.menu.cells[4][1] = GameData.sideTeams[1] + 125;
            break;
         case 8:
            // resultRecorded stops a result being applied twice if state 8 is entered again before
            // the flag is cleared.
            if (!GameData.resultRecorded) {
               if (GameData.mode == 1) {
                  this.advanceIfWon();
               } else if (GameData.mode == 2) {
                  loadResources();
                  LeagueTable.simulateRound(GameData.score[0], GameData.score[1], GameData.resultDetail);
                  clearCache();
               }
            }

            GameData.resultRecorded = true;
            left = 5;
            right = 57;
            if (GameData.mode == 0) {
               left = -1;
            }

            // A draw with rounds left replays the same opponent, and the right key then shows code
            // 91 instead of 57.
            if (GameData.mode == 1 && !this.canContinue() && GameData.score[0] == GameData.score[1]) {
               right = 91;
            }

            this.menu = new ResultTable(45, this.frames[8], 3136, left, right);
            this.menu.cells[0][1] = GameData.sideTeams[0] + 125;
            this.menu.cells[0][2] = GameData.score[0];
            this.menu.cells[2][1] = GameData.sideTeams[1] + 125;
            this.menu.cells[2][2] = GameData.score[1];
            break;
         case 10:
            this.menu = new LeagueTable(this.menuCode(), 0, 5, 57);
            break;
         case 11:
            if (GameData.score[0] > GameData.score[1]) {
               this.overlay = ImageLoader.fromBytes(AssetLoader.readBytes(267));
               this.menu = new ResultTable(this.frameCode(), this.frames[10], 7232, -1, 3);
               // Without the trophy the cells move: rows 3 and 6 are used instead of 0 and 9.
               this.menu.cells[this.overlay == null ? 3 : 0][1] = 89;
               this.menu.cells[this.overlay == null ? 6 : 9][1] = GameData.sideTeams[0] + 125;
            } else {
               this.menu = new ResultTable(this.frameCode(), this.frames[9], 3136, -1, 3);
               this.menu.cells[0][1] = GameData.sideTeams[0] + 125;
               this.menu.cells[2][1] = 90;
            }

            if (GameData.challenge >= 0) {
               int rest = this.remaining();
               int best = GameData.cupBest[GameData.challenge];
               // Keeps the fewest opponents left per challenge, and a negative value means nothing
               // stored yet. For example, a stored 2 and a rest of 1 store 1.
               if (best < 0 || rest < best) {
                  GameData.cupBest[GameData.challenge] = (byte) rest;
               }
            }
            break;
         case 12:
            this.menu = new LeagueTable(this.menuCode(), 0, -1, 57);
            if (GameData.challenge >= 0) {
               int position = LeagueTable.getMyPosition();
               int best = GameData.leagueBest[GameData.challenge];
               // A lower position replaces the stored one, and a negative stored value is always
               // replaced.
               if (best < 0 || position < best) {
                  GameData.leagueBest[GameData.challenge] = (byte) position;
               }
            }
            break;
         case 13:
            this.menu = new ResultTable(51, this.frames[3], 0, 15, 57);
            this.menu.cells[0][2] = GameData.opponentCount;
            this.menu.cells[1][2] = 125 + GameData.playerTeams[0];
            this.menu.cells[1][3] = 125;
            this.menu.cells[1][4] = 125 + GameData.teamTotal - 1;

            for (idx = 0; idx < 5; ++idx) {
               // Row 3 shows group 4 and row 7 shows group 0.
               this.menu.cells[3 + idx][2] = GameData.groupEnabled[4 - idx] ? 78 : 77;
            }
            break;
         case 14:
            // The current league settings go into the template so the table opens with them.
            this.frames[4][0][2] = (short) GameData.leagueSize;
            this.frames[4][1][2] = (short) GameData.leagueRounds;
            this.frames[4][2][2] = (short) GameData.leagueLevel;
            this.menu = new ResultTable(52, this.frames[4], 0, 15, 57);
            break;
         case 15:
            this.menu = new ResultTable(12, this.frames[12], 10304, 15, 107);

            for (idx = 0; idx < 4; ++idx) {
               // Rows 1, 3, 5 and 7 hold the four challenges' results.
               this.menu.cells[2 * idx + 1][2] = this.indexToCode(GameData.cupBest[idx]);
            }
            break;
         case 16:
            this.menu = new ResultTable(12, this.frames[13], 10304, 3, -1);

            for (idx = 0; idx < 4; ++idx) {
               this.menu.cells[2 * idx + 1][2] = this.codeForIndex(GameData.leagueBest[idx]);
            }
            break;
         case 17:
            this.menu = new ResultTable(11, this.frames[11], 0, 15, 14);
            break;
         case 18:
            this.menu = new ResultTable(110, this.frames[6], 1024, -1, 14);
            break;
         case 19:
            this.menu = new ResultTable(5, this.frames[5], 0, -1, 14);
            break;
         case 26:
            this.overlay = ImageLoader.fromBytes(AssetLoader.readBytes(267));
            this.menu = new ResultTable(this.menuCode(), this.frames[10], 7232, -1, 3);
            this.menu.cells[this.overlay == null ? 3 : 0][1] = 89;
            this.menu.cells[this.overlay == null ? 6 : 9][1] = GameData.sideTeams[0] + 125;
            break;
         case 27:
            this.menu = new Dialog(115, AssetLoader.readBytes(280), 0, 15, -1);
            break;
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
            int variant = next - 28;
            // The title skips 120: variants 0 and 1 give 118 and 119, and variant 2 gives 121, up
            // to 125 for variant 6. Resources start at 273.
            this.menu = new Dialog(118 + variant + (variant >= 2 ? 1 : 0), AssetLoader.readBytes(273 + variant), 0, 15, -1);
            break;
         case 100:
            requestScreen(1, this.pendingFlag);
            GameScreen.messageVisible = true;
            // Forces the message to be drawn now, before the screen switch happens on the next
            // updateCurrent.
            AssetLoader.canvas.repaint();
            AssetLoader.canvas.serviceRepaints();
            this.pendingFlag = 0;
            this.menu = null;
            break;
         case 200:
            disposeCurrent();
            this.menu = null;
      }

      // Whenever no table exists the state becomes -1, which lets tick run the splash timer.
      if (this.menu != null) {
         this.state = next;
      } else {
         this.state = -1;
      }

   }
}
