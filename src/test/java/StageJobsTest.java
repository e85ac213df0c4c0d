import static org.junit.Assert.*;
import org.junit.Test;

/** Issue 10, jobs 5-7: the flight stage (80), look-down with 0, the boss stages (3, 8, 14) and the ending. */
public class StageJobsTest extends GameTestBase {
   static GameScreen w() { return GameCanvas.gameWorld; }
   static Player hero() { return GameCanvas.gameWorld.hero2; }

   static void until(int state, int max) {
      for (int i = 0; i < max && GameCanvas.gameState != state; i++) frames(1);
      assertEquals(state, GameCanvas.gameState);
   }

   /** A new game whose first `scripts` story scripts were played (a saved game keeps scriptDone), entered at stage n through loading (state 1). */
   static void play(int n, int scripts) {
      if (AnimationData.unusedFramesB == null) {
         GameCanvas.setState((byte) 34);
         frames(12);
      }
      canvas.resetGameData();
      for (int k = 0; k < scripts; k++) w().scriptDone[k] = 1;
      GameCanvas.tutorialMode = false;
      w().stageId = (byte) n;
      GameCanvas.setState((byte) 1);
      until(7, 30);
   }

   /** The stage's forced exit, as the boss scripts and the flight use it, then the transition into the next stage. */
   static void leaveStage() {
      w().checkStageExit(true);
      until(7, 40);
   }

   /** '0' closes an open dialogue (state 10) at once. */
   static void closeDialogue(int group) {
      for (int i = 0; i < 20 && GameCanvas.gameState != 10; i++) frames(1);
      assertEquals(10, GameCanvas.gameState);
      assertEquals(group, GameCanvas.dialogIndexCurrent);
      press(48);
      assertEquals(7, GameCanvas.gameState);
   }

   @Test
   public void flightStageFliesWhileFireIsHeldAndEndsPastTheCourse() {
      play(5, 0);
      leaveStage();
      Player h = hero();
      assertEquals(80, w().stageId);
      assertEquals(53, h.state);
      canvas.keyPressed(53);
      frames(8);
      assertEquals(50, h.posX);
      assertEquals(110, h.posY);
      canvas.keyReleased(53);
      frames(4);
      assertEquals(130, h.posY);
      assertEquals(7, GameCanvas.gameState);
      h.posX = (short) (w().stage.mapWidthPx - 4);
      frames(1);
      assertEquals(15, GameCanvas.gameState);
      assertEquals(6, w().nextStage);
      until(7, 40);
      assertEquals(6, w().stageId);
   }

   @Test
   public void flightEndsInTheRetryScreenWhenTheHeroLeavesTheSky() {
      play(5, 0);
      leaveStage();
      frames(40);
      assertEquals(0, hero().health);
      until(20, 40);
      assertEquals(80, w().stageId);
   }

   @Test
   public void zeroLooksDownWhileHeld() {
      play(1, 0);
      Player h = hero();
      h.posX = 800;
      h.posY = 359;
      frames(20);
      for (int i = 0; i < 20 && h.state != 9; i++) frames(1);
      int top = LevelScene.cameraY;
      canvas.keyPressed(48);
      frames(6);
      assertEquals(23, h.state);
      assertEquals(top + 30, LevelScene.cameraY);
      canvas.keyReleased(48);
      frames(10);
      assertEquals(9, h.state);
      assertEquals(top, LevelScene.cameraY);
   }

   /** Walks to the boss and strikes with 5, the hero kept alive; once boss and hero have both been hurt, the boss is left 30 HP to lose. */
   static void fightBoss(Player boss) {
      Player h = hero();
      for (int i = 0; i < 3000 && boss.state != 19; i++) {
         if (boss.health < boss.maxHealth && h.health < h.maxHealth && boss.health > 30) boss.health = 30;
         h.health = Math.max(h.health, 40);
         if (h.state != 9) frames(1);
         else if (Math.abs(h.posX - boss.posX) > 40) {
            int key = boss.posX < h.posX ? 52 : 54;
            canvas.keyPressed(key);
            frames(1);
            canvas.keyReleased(key);
         } else press(53);
      }
      assertEquals(19, boss.state);
      assertTrue(boss.health <= 0);
   }

   @Test
   public void bossesFightDieAndTheirScriptsLeadOnToTheEnding() {
      // {stage before, scripts played, boss stage, opening dialogue, closing dialogue, next stage}
      int[][] bosses = {{1, 1, 3, 1, 2, 5}, {6, 5, 8, 4, 5, 12}, {15, 8, 14, 7, 8, 99}};
      for (int[] b : bosses) {
         play(b[0], b[1]);
         leaveStage();
         assertEquals(b[2], w().stageId);
         closeDialogue(b[3]);
         if (b[2] == 8) {
            // the flying boss is in reach from the upper step only
            for (int i = 0; i < 4 && hero().posY > 431; i++) {
               press(50);
               frames(25);
            }
         }
         fightBoss(w().enemies[0]);
         closeDialogue(b[4]);
         until(15, 20);
         assertEquals(b[5], w().nextStage);
      }
      until(18, 20);
      until(2, 110);
   }
}
