import static org.junit.Assert.*;
import java.util.Calendar;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The game menu (left soft key in a stage), items, save and continue. */
public class SaveMenuTest extends GameTestBase {
   static int records() throws Exception {
      RecordStore rs = RecordStore.openRecordStore("kbz", true);
      int n = rs.getNumRecords();
      rs.closeRecordStore();
      return n;
   }

   static void deleteStore() {
      try { RecordStore.deleteRecordStore("kbz"); } catch (Exception e) { }
   }

   /** Job 3: left soft key in a stage opens the pause menu: back to game, help (and back), back to main menu. */
   @Test
   public void pauseMenu() {
      enter(1);
      press(-6);
      assertEquals(3, GameCanvas.gameState);
      int tick = GameScreen.frameCounter;
      frames(5);
      assertEquals("the world stands still", tick, GameScreen.frameCounter);
      press(-2);
      press(-5);
      assertEquals("item 1 is help", 5, GameCanvas.gameState);
      press(-7);
      assertEquals("help goes back to the pause menu", 3, GameCanvas.gameState);
      press(-5);
      assertEquals("item 0 goes back to the game", 7, GameCanvas.gameState);
      press(-6);
      press(-1);
      assertEquals("up from the first item wraps to the last", 2, GameCanvas.menuIndex);
      press(-2);
      assertEquals("and down from the last to the first", 0, GameCanvas.menuIndex);
      press(-1);
      press(-5);
      assertEquals("item 2 asks first", 60, GameCanvas.gameState);
      press(-5);
      assertEquals("main menu", 2, GameCanvas.gameState);
   }

   /** Job 4: a stage start saves to slot 0 with date and level; leave, continue, and everything comes back. */
   @Test
   public void saveAndContinue() throws Exception {
      deleteStore();
      SaveManager sm = GameCanvas.sceneManager;
      enter(1);
      hero().rank = 4;
      sm.levels[2] = 2;
      sm.progress[1] = 3;
      SaveManager.coins = 77;
      SaveManager.bonus[0] = 9;
      SaveManager.mode = 5;
      w().scriptDone[0] = 1;
      SaveManager.archive[0][0] = 30;
      SaveManager.archive[0][2] = 2;
      SaveManager.deck[0][0] = 12;
      SaveManager.deck[0][2] = 1;
      // The stage exit (state 15) loads stage 2 keeping the game, and autosaves.
      w().nextStage = 2;
      GameCanvas.setState((byte) 15);
      runTo(7, 60);
      assertEquals("slot 0 and three copies", 4, records());
      Calendar now = Calendar.getInstance();
      assertEquals(now.get(Calendar.YEAR) % 100, SaveManager.slotInfo[0][0]);
      assertEquals(now.get(Calendar.MONTH) + 1, SaveManager.slotInfo[0][1]);
      assertEquals(now.get(Calendar.DAY_OF_MONTH), SaveManager.slotInfo[0][2]);
      assertEquals("the slot shows the level", 4, SaveManager.slotInfo[0][6]);
      press(-6); press(-1); press(-5); press(-5);
      assertEquals(2, GameCanvas.gameState);
      GameCanvas.tutorialMode = true;
      chooseMenu(1);
      assertEquals(1, GameCanvas.gameState);
      assertEquals(2, GameScreen.stageId);
      assertEquals(4, hero().rank);
      assertArrayEquals(new short[]{0, 0, 2, 0}, sm.levels);
      assertEquals(3, sm.progress[1]);
      assertEquals(77, SaveManager.coins);
      assertEquals(9, SaveManager.bonus[0]);
      assertEquals(5, SaveManager.mode);
      assertEquals(1, w().scriptDone[0]);
      assertEquals("script progress: first script not done", 1, w().scriptIndex);
      assertEquals(30, SaveManager.archive[0][0]);
      assertEquals(2, SaveManager.archive[0][2]);
      assertEquals(12, SaveManager.deck[0][0]);
      assertFalse(GameCanvas.tutorialMode);
      runTo(7, 20);
      assertEquals(2, GameScreen.stageId);
   }

   /** Continue with no saved game: the code starts a new game in the tutorial on stage 0, and writes nothing. */
   @Test
   public void continueWithoutSave() throws Exception {
      enter(1);
      deleteStore();
      SaveManager.coins = 99;
      chooseMenu(1);
      assertEquals(1, GameCanvas.gameState);
      assertTrue(GameCanvas.tutorialMode);
      assertEquals(0, GameScreen.stageId);
      assertEquals("game data reset", 20, SaveManager.coins);
      assertEquals(0, records());
      GameCanvas.tutorialMode = false;
   }

   /** Items: fire while standing on an item puts it in the bag's first free row; a full bag leaves it lying. */
   @Test
   public void pickUpItemsIntoBag() {
      enter(1);
      frames(3);
      for (int i = 0; i < 40 && hero().state != Player.CROUCH; i++) frames(1);
      SaveManager.archive = new byte[40][15];
      SaveManager.archive[0][0] = 32;
      SaveManager.archive[0][2] = 1;
      w().addPickup(hero().posX, hero().posY, 11, 2);
      int lying = GameScreen.pickups.size();
      press(53);
      assertEquals(lying - 1, GameScreen.pickups.size());
      assertEquals(11, SaveManager.archive[1][0]);
      assertEquals(1, SaveManager.archive[1][2]);
      assertEquals("bonus id", 2, SaveManager.archive[1][10]);
      assertEquals(2, SaveManager.countFilled(SaveManager.archive));
      for (int r = 0; r < 40; r++) SaveManager.archive[r][2] = 1;
      frames(5);
      w().addPickup(hero().posX, hero().posY, 13, 0);
      canvas.keyPressed(53);
      canvas.keyReleased(53);
      assertEquals("full bag: the item stays", lying, GameScreen.pickups.size());
      assertEquals(11, SaveManager.archive[1][0]);
      assertEquals(40, SaveManager.countFilled(SaveManager.archive));
      // an equipped deck row dropped back into the bag stacks on its match, else takes a new row
      SaveManager.archive = new byte[40][15];
      SaveManager.archive[0][0] = 11;
      SaveManager.archive[0][2] = 1;
      SaveManager.deck[0][0] = 11;
      SaveManager.deck[0][2] = 1;
      GameCanvas.sceneManager.recordDrop();
      assertEquals(2, SaveManager.archive[0][2]);
      assertEquals("unequipped", 0, SaveManager.deck[0][2]);
      SaveManager.deck[0][0] = 21;
      SaveManager.deck[0][2] = 1;
      GameCanvas.sceneManager.recordDrop();
      assertEquals(21, SaveManager.archive[1][0]);
      assertEquals(1, SaveManager.archive[1][2]);
      // the bag entry's page shows it, and back leaves it
      SaveManager.selection[3] = 1;
      GameCanvas.setState((byte) 28);
      frames(1);
      press(-7);
      assertEquals(7, GameCanvas.gameState);
      SaveManager.selection[3] = 0;
   }
}
