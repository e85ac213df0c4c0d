/*
 * Plays stages through number keys and frames: 5 attacks and confirms, 4 and 6 walk, 1, 2 and 3
 * jump, and 7, 9, * and # cast skills. Each test enters its stage, seeds GameScreen.random, and
 * moves the hero or enemies by hand to reach a situation quickly.
 */
import static org.junit.Assert.*;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;

/** New game and tutorial, playing a stage, skills, death. */
public class PlayTest extends GameTestBase {
   @Before
   public void seed() {
      loaded();
      // A fixed seed makes the game's random rolls come out the same way on every run.
      GameScreen.random = new Random(1);
   }

   /** Frames until the hero stands (state 9) and no skill effect is alive. */
   static void idle() {
      // Stops after 80 frames without failing, so a test that needs the hero standing must assert
      // it itself.
      for (int i = 0; i < 80 && !(hero().state == 9 && GameScreen.effects.isEmpty()); i++) frames(1);
   }

   /**
    * The key stays down for n frames, so the move repeats each frame. idle afterwards makes the
    * next step start from standing.
    */
   static void hold(int key, int n) {
      canvas.keyPressed(key);
      frames(n);
      canvas.keyReleased(key);
      idle();
   }

   /** A live enemy that melee can hurt (kind 16 ignores it), put on the hero's ground 25 px ahead. */
   static Player enemyAhead() {
      for (Player e : w().enemies) {
         if (e.kind != 16 && e.health > 0) {
            hero().facingLeft = false;
            e.posX = hero().posX + 25;
            e.posY = hero().posY;
            return e;
         }
      }
      throw new AssertionError("no enemy");
   }

   @Test
   public void newGameTutorialHintsLeadToStageOne() {
      menuAt(0);
      // Fire on item 0 starts a new game: the tutorial on stage 0, through loading (1), then the
      // hint state 43 at step 0.
      press(53);
      assertEquals(1, GameCanvas.gameState);
      assertTrue(GameCanvas.tutorialMode);
      assertEquals(0, w().stageId);
      runTo(43, 12);
      frames(1);
      assertEquals(43, GameCanvas.gameState);
      assertEquals(0, GameCanvas.tutorialStep);
      int[][] steps = {{53, 1}, {54, 2}, {50, 3}};
      for (int[] s : steps) {
         idle();
         press(s[0]);
         assertEquals(s[1], GameCanvas.tutorialStep);
      }
      frames(1);
      press(53); // attack in the air
      frames(2);
      assertEquals(4, GameCanvas.tutorialStep);
      int[] skills = {55, 57, 42, 35};
      for (int i = 0; i < skills.length; i++) {
         idle();
         press(skills[i]);
         assertEquals(5 + i, GameCanvas.tutorialStep);
      }
      idle();
      // -7 opens state 23 at step 9, and pressing it again returns to the hint state 43.
      press(-7);
      assertEquals(23, GameCanvas.gameState);
      assertEquals(9, GameCanvas.tutorialStep);
      press(-7);
      assertEquals(43, GameCanvas.gameState);
      press(53);
      assertEquals(10, GameCanvas.tutorialStep);
      idle();
      canvas.keyPressed(54);
      // 6 is held until the first tutorial trigger's third entry becomes 1, for at most 60 frames.
      for (int i = 0; i < 60 && canvas.tutorialTriggers[0][2] != 1; i++) frames(1);
      canvas.keyReleased(54);
      assertEquals(1, canvas.tutorialTriggers[0][2]);
      int x = hero().posX;
      press(54); // held: the hint takes the key
      assertEquals(x, hero().posX);
      press(53);
      assertEquals(11, GameCanvas.tutorialStep);
      LevelScene stage = w().stage;
      // Standing on the bonus point marks it taken in bonusPoint[3]. After that the start point
      // acts as the exit, and play (7) resumes on stage 1 with the tutorial off.
      hero().posX = stage.bonusPoint[0];
      hero().posY = stage.bonusPoint[1];
      frames(2);
      assertEquals(1, stage.bonusPoint[3]);
      hero().posX = stage.startPoint[0];
      hero().posY = stage.startPoint[1];
      runTo(7, 40);
      assertEquals(1, w().stageId);
      assertFalse(GameCanvas.tutorialMode);
   }

   /**
    * 6 and 4 walk right and left; 2 jumps straight up, 3 up and right, 1 up and left; 5 attacks
    * (state 10).
    */
   @Test
   public void walkJumpAttack() {
      enter(1);
      int x = hero().posX, y = hero().posY;
      hold(54, 10);
      assertTrue(hero().posX > x);
      x = hero().posX;
      hold(52, 5);
      assertTrue(hero().posX < x);
      x = hero().posX;
      press(50);
      frames(2);
      assertTrue(hero().posY < y);
      assertEquals("2 jumps straight up", x, hero().posX);
      idle();
      x = hero().posX;
      y = hero().posY;
      press(51);
      frames(3);
      assertTrue(hero().posY < y && hero().posX > x);
      idle();
      x = hero().posX;
      y = hero().posY;
      press(49);
      frames(3);
      assertTrue(hero().posY < y && hero().posX < x);
      idle();
      press(53);
      frames(1);
      assertEquals(10, hero().state);
   }

   @Test
   public void enemiesHurtAndDie() {
      enter(1);
      assertEquals(3, w().enemies.length);
      Player e = enemyAhead();
      int hp = hero().health;
      for (int i = 0; i < 60 && hero().health == hp; i++) frames(1);
      assertTrue(hero().health < hp);
      int drops = GameScreen.pickups.size();
      for (int i = 0; i < 30 && e.health > 0; i++) {
         idle();
         // The enemy is put back in reach and the hero healed before each swing, so the hero
         // outlives up to 30 swings.
         e.posX = hero().posX + 25;
         e.posY = hero().posY;
         hero().health = hero().maxHealth;
         press(53);
         frames(3);
      }
      assertTrue(e.health <= 0);
      for (int i = 0; i < 60 && e.state != 19; i++) frames(1);
      assertEquals(19, e.state); // gone
   }

   /** Stage items: walking onto a strawberry (kind 1) gives 20 HP, a pineapple (0) 20 MP; the HUD caps both at the maximum. */
   @Test
   public void dropsPickedUpAndBarCapped() {
      enter(1);
      int[] kinds = {1, 0};
      for (int kind : kinds) {
         GameScreen.pickups.removeAllElements();
         // The pickup starts 60 px ahead, out of reach for one frame, and then the hero is moved
         // onto it. For example, kind 1 takes health from 100 to 120.
         w().addPickup(hero().posX + 60, hero().posY, kind, 0);
         hero().health = 100;
         hero().energy = hero().maxEnergy - 5;
         frames(1);
         assertEquals(1, GameScreen.pickups.size()); // not touched yet
         hero().posX += 60;
         frames(1);
         assertEquals(0, GameScreen.pickups.size());
         assertEquals(kind == 1 ? 120 : 100, hero().health);
         assertEquals(hero().maxEnergy - (kind == 0 ? 0 : 5), hero().energy); // 235 + 20 capped
      }
   }

   @Test
   public void keyOpensExitToNextStage() {
      enter(1);
      LevelScene stage = w().stage;
      hero().facingLeft = true;
      hero().posX = stage.startPoint[0];
      hero().posY = stage.startPoint[1];
      frames(1);
      // Before the bonus point is taken, the start point pushes a hero facing left 70 px to the
      // right, and the stage stays 1.
      assertEquals(stage.startPoint[0] + 70, hero().posX);
      assertEquals(1, w().stageId);
      GameCanvas.setState((byte) 7);
      hero().posX = stage.bonusPoint[0];
      hero().posY = stage.bonusPoint[1];
      frames(1);
      assertEquals(1, stage.bonusPoint[3]);
      // Once the bonus is taken, the start point begins the stage change (15), which ends in play
      // on stage 3.
      hero().posX = stage.startPoint[0];
      hero().posY = stage.startPoint[1];
      frames(1);
      assertEquals(15, GameCanvas.gameState);
      runTo(7, 40);
      assertEquals(3, w().stageId);
   }

   @Test
   public void skillsCastCostMpHurtAndNeedMp() {
      enter(1);
      int[] keys = {55, 57, 42, 35};
      // Keys 7, 9, * and # give hero states 12, 13, 11 and 20, each for 30 MP.
      int[] states = {12, 13, 11, 20};
      for (int k = 0; k < keys.length; k++) {
         idle();
         Player e = enemyAhead();
         for (int i = 0; i < 30 && (e.state == 56 || e.state == 57); i++) frames(1); // hit reaction: no damage
         e.posX += 40;
         e.health = e.maxHealth;
         int mp = hero().energy;
         press(keys[k]);
         assertEquals(states[k], hero().state);
         assertEquals(mp - 30, hero().energy);
         // The enemy is held 65 px ahead each frame so that the skill's effect meets it, for at
         // most 25 frames.
         for (int i = 0; i < 25 && e.health == e.maxHealth; i++) {
            e.posX = hero().posX + 65;
            e.posY = hero().posY;
            frames(1);
         }
         assertTrue("skill key " + keys[k], e.health < e.maxHealth);
         hero().energy = 240;
      }
      idle();
      hero().energy = 29;
      for (int key : keys) {
         press(key);
         assertEquals(9, hero().state);
         assertEquals(29, hero().energy);
      }
   }

   @Test
   public void deathOffersRetryOrMenu() {
      enter(1);
      // Cleared so no item heals the hero. With 1 HP, the enemy ahead kills it, and state 20
      // offers a retry.
      GameScreen.pickups.removeAllElements();
      hero().health = 1;
      enemyAhead();
      runTo(20, 200);
      assertTrue(hero().health <= 0);
      press(53); // retry: the same stage again, full HP
      runTo(7, 30);
      assertEquals(1, w().stageId);
      assertEquals(hero().maxHealth, hero().health);
   }

   // Rules that play rests on.

   @Test
   public void tilesHoldTheHero() {
      enter(1);
      int ground = hero().posY;
      hold(52, 20); // walks into the map's left edge
      assertTrue(hero().posX >= 0);
      assertEquals(ground, hero().posY);
      press(50);
      for (int i = 0; i < 40; i++) frames(1);
      assertEquals(9, hero().state); // landed on a tile: open above the feet, solid below
      int x = hero().posX + hero().width / 2;
      // At the hero's horizontal centre, the pixel above the feet is empty (-1) and the one below
      // is solid.
      assertEquals(-1, w().stage.tileValueAt(x, hero().posY - 1));
      assertTrue(w().stage.tileValueAt(x, hero().posY + 1) != -1);
   }

   @Test
   public void heroDamageFloorAndInvulnerability() {
      enter(1);
      Player h = hero();
      h.health = 100;
      // From 100 HP, damage arguments 50 and 10 take 40. The second hit falls inside invulnTimer
      // and changes nothing. With the timer cleared, 5 and 10 still take the minimum of 1.
      h.applyDamage(50, 10);
      assertEquals(60, h.health);
      h.applyDamage(50, 10); // still invulnerable
      assertEquals(60, h.health);
      h.invulnTimer = 0;
      h.applyDamage(5, 10); // at least 1
      assertEquals(59, h.health);
      // a spike trap's cycle steps once a frame and holds while cooldown freezes the stage
      short[] trap = GameScreen.stage.trapTable[0];
      trap[3] = 0;
      trap[4] = 0;
      frames(1);
      assertEquals(1, trap[4]);
      w().cooldown = 5;
      frames(1);
      assertEquals(1, trap[4]);
   }

   @Test
   public void skillRefusedWhileEffectsAlive() {
      enter(1);
      idle();
      // Skill 9 takes MP from 240 to 210. Once its effect is alive, skill 7 is refused even with
      // the hero standing, so MP stays at 210.
      press(57);
      assertEquals(210, hero().energy);
      for (int i = 0; i < 20 && GameScreen.effects.isEmpty(); i++) frames(1);
      assertFalse(GameScreen.effects.isEmpty());
      for (int i = 0; i < 20 && hero().state != 9; i++) frames(1);
      press(55);
      assertEquals(210, hero().energy);
   }

   @Test
   public void stageOrder() {
      enter(1);
      // checkStageExit(true) sets nextStage from stageId and records stageId in lastStage. The
      // chain is the whole order, with stage 80 after 5 and 99 after 14.
      int[] chain = {0, 1, 3, 5, 80, 6, 8, 12, 9, 11, 13, 4, 2, 7, 10, 15, 14, 99};
      for (int i = 0; i + 1 < chain.length; i++) {
         w().stageId = (byte) chain[i];
         w().checkStageExit(true);
         assertEquals("after " + chain[i], chain[i + 1], w().nextStage);
         assertEquals(chain[i], w().lastStage);
      }
   }
}
