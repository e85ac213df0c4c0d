import static org.junit.Assert.*;
import org.junit.Test;

/** The flight stage (80), look-down with 0, the boss stages (3, 8, 14) and the ending. */
public class StageTest extends GameTestBase {
   /** The stage's forced exit, as the boss scripts and the flight use it, then the transition into the next stage. */
   static void leaveStage() {
      w().checkStageExit(true);
      runTo(7, 40);
   }

   /** The script's dialogue (state 10) opens; 5 on its one line closes it. */
   static void closeDialogue(int group) {
      runTo(10, 20);
      assertEquals(group, GameCanvas.dialogIndexCurrent);
      press(53);
      assertEquals(7, GameCanvas.gameState);
   }

   @Test
   public void flightStageFliesWhileFireIsHeldAndEndsPastTheCourse() {
      enter(5);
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
      runTo(7, 40);
      assertEquals(6, w().stageId);
   }

   /** After the loading screen the stage shows its name banner, then clears the flag; stage 80 has no title. */
   @Test
   public void aStageOpensWithItsNameBannerAndTheFlightStageWithout() {
      enter(5);
      java.util.Arrays.fill(Painter.texts, null);
      frames(13);
      assertTrue(java.util.Arrays.asList(Painter.texts).contains(GameCanvas.storyTexts[5]));
      frames(12);
      assertFalse(canvas.pendingTipActive);
      leaveStage();
      assertEquals(80, w().stageId);
      frames(10);
      assertEquals(7, GameCanvas.gameState);
   }

   @Test
   public void flightEndsInTheRetryScreenWhenTheHeroLeavesTheSky() {
      enter(5);
      leaveStage();
      frames(40);
      assertEquals(0, hero().health);
      runTo(20, 40);
      assertEquals(80, w().stageId);
   }

   @Test
   public void zeroLooksDownWhileHeld() {
      enter(1);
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
      // the stage's background row tiles the view from its parallax offset
      Painter.queueSize = 0;
      LevelScene.drawRepeatRow(28, LevelScene.cameraY, 70, 1, true);
      assertTrue(Painter.slots[0][1] <= 0);
      assertEquals(Painter.slots[0][1] + 360, Painter.slots[1][1]);
      Painter.queueSize = 0;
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
         enter(b[0], b[1]);
         leaveStage();
         assertEquals(b[2], w().stageId);
         closeDialogue(b[3]);
         if (b[2] == 8) {
            // a strike (hero frame 46) counts on the boss's hurt box (boss2 table), not its wider body
            Player h = hero(), boss = w().enemies[0];
            int x = h.posX, y = h.posY;
            h.frame = 46;
            h.facingLeft = false;
            h.posY = boss.posY;
            h.posX = boss.posX + 20;
            assertFalse(w().heroAttackReaches(boss));
            h.posX = boss.posX - 20;
            assertTrue(w().heroAttackReaches(boss));
            h.posX = x;
            h.posY = y;
            // the flying boss is in reach from the upper step only
            for (int i = 0; i < 4 && hero().posY > 431; i++) {
               press(51);
               frames(25);
            }
         }
         fightBoss(w().enemies[0]);
         assertEquals("the opening script is done", 1, w().scriptDone[b[1]]);
         closeDialogue(b[4]);
         runTo(15, 20);
         assertEquals(b[5], w().nextStage);
      }
      runTo(18, 20);
      runTo(2, 110);
   }
}
