package unnamed;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ScratchTest {
    @Test
    public void run() throws Exception {
        GameHarness.mainMenu();
        GameHarness.key(Canvas.FIRE);
        GameHarness.key(Canvas.FIRE);
        GameHarness.key(Canvas.FIRE);
        System.out.println("scene " + Scene.current);
        int lastPhase = -1, lastMsg = -1, lastHolderSide = -2;
        for (int t = 0; t < 4000 && Scene.current instanceof Match; t++) {
            if (!Match.levelRunning && !Match.boardActive && Match.activeSide == 0 && Match.isIdle()) {
                GameHarness.key(Canvas.FIRE);
            } else if (t % 37 == 0 && Match.levelRunning) {
                GameHarness.key(new int[] {Canvas.UP, Canvas.FIRE, Canvas.LEFT, Canvas.FIRE, Canvas.RIGHT}[t / 37 % 5]);
            } else {
                GameHarness.tick(1);
            }
            if (t % 5 == 0) GameHarness.paint();
            if (!(Scene.current instanceof Match)) break;
            if (Match.phase != lastPhase || Match.messageId != lastMsg) {
                System.out.println("t=" + t + " clock=" + Match.elapsedTicks + " phase=" + Match.phase + " msg=" + Match.messageId
                    + " active=" + Match.activeSide + " score=" + GameData.score[0] + "-" + GameData.score[1]
                    + " ball=" + (Ball.posX >> 8) + "," + (Ball.posY >> 8) + " focusSide=" + Match.focusSide + " ind=" + Match.indicatorMode);
                lastPhase = Match.phase; lastMsg = Match.messageId;
            }
            if (t % 100 == 0) System.out.println("  t=" + t + " clock=" + Match.elapsedTicks + " run=" + Match.levelRunning + " active=" + Match.boardActive
                + " ball=" + (Ball.posX >> 8) + "," + (Ball.posY >> 8) + " spd=" + Ball.speed + " L0=" + (Match.leftBoard.sprites[5].fieldX>>8) + "," + (Match.leftBoard.sprites[5].fieldY>>8)
                + " arrivedL=" + Match.leftBoard.arrived + " arrivedR=" + Match.rightBoard.arrived + " aimReady=" + Match.aimReady);
        }
        System.out.println("end scene " + Scene.current + " score " + GameData.score[0] + "-" + GameData.score[1]);
    }
}
