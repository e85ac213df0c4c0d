import static org.junit.Assert.*;
import org.junit.Test;

/** The quiz, skill upgrades and dialogues, driven by keys and frames. */
public class QuizUpgradeTest extends GameTestBase {
   /** Stage 1, hero at the sign with 100 HP and 10 MP, fire: the quiz (state 61) starts. */
   static void startQuiz() {
      enter(1);
      hero().posX = w().stage.exitPoint[0];
      hero().posY = w().stage.exitPoint[1];
      hero().health = 100;
      hero().energy = 10;
      press(53);
      assertEquals(61, GameCanvas.gameState);
   }

   static int answer() { return Integer.parseInt(w().currentQuestion[0][4]) - 1; }

   /** Picks option n with the 8 key and answers with 5, then plays until the game is back in play. */
   static void choose(int n) {
      for (int k = 0; k < n; k++) press(56);
      assertEquals(n, w().selectedOption);
      press(53);
      runTo(7, 40);
   }

   @Test
   public void quizRightAnswerRestoresHpAndMp() {
      startQuiz();
      assertNotNull(w().currentQuestion[0][1]);
      assertNotNull(w().currentQuestion[0][3]);
      choose(answer());
      assertEquals(100 + hero().maxHealth / 5, hero().health);
      assertEquals(10 + hero().maxEnergy / 5, hero().energy);
   }

   /** Quiz scoring: a wrong answer and a timeout give nothing; a reward past the maximum is cut back to it. */
   @Test
   public void quizWrongAnswerOrTimeoutRestoresNothingAndRewardIsCapped() {
      startQuiz();
      choose((answer() + 1) % 3);
      assertEquals(100, hero().health);
      assertEquals(10, hero().energy);

      startQuiz();
      press(50);
      assertEquals(0, w().selectedOption);
      for (int i = 0; i < 700 && GameCanvas.gameState == 61; i++) frames(1);
      frames(12);
      assertEquals(7, GameCanvas.gameState);
      assertEquals(100, hero().health);
      assertEquals(10, hero().energy);

      startQuiz();
      hero().health = hero().maxHealth - 1;
      hero().energy = hero().maxEnergy - 1;
      choose(answer());
      frames(1);
      assertEquals(hero().maxHealth, hero().health);
      assertEquals(hero().maxEnergy, hero().energy);
   }

   /** Counts the hero's projectiles of one kind in play (slot 2 of an effects row). */
   static int shots(int kind) {
      int n = 0;
      for (int j = 0; j < w().effects.size(); j++) if (((int[]) w().effects.elementAt(j))[2] == kind) n++;
      return n;
   }

   /** Fires the skill on key until it goes off (a failed roll fires nothing) and returns the most projectiles seen. */
   static int fire(int key, int kind) {
      for (int t = 0; t < 10; t++) {
         frames(30);
         hero().energy = 200;
         press(key);
         int most = 0;
         for (int i = 0; i < 25; i++) { frames(1); most = Math.max(most, shots(kind)); }
         if (most > 0) return most;
      }
      return 0;
   }

   @Test
   public void upgradeSpendsStarsAndChangesTheSkill() {
      enter(1);
      assertEquals(1, fire(57, 53));
      SaveManager.coins = 7;
      press(-7);
      assertEquals(23, GameCanvas.gameState);
      press(56);
      press(53);
      assertEquals(2, SaveManager.coins);
      assertArrayEquals(new short[]{0, 1, 0, 0}, GameCanvas.sceneManager.levels);
      frames(12);
      assertEquals(23, GameCanvas.gameState);
      press(-7);
      assertEquals(7, GameCanvas.gameState);
      assertEquals(2, fire(57, 53));
   }

   @Test
   public void upgradeThresholdsFiveTenFifteenThenMax() {
      enter(1);
      SaveManager.coins = 4;
      press(-7);
      press(53);
      assertEquals(4, SaveManager.coins);
      assertEquals(0, GameCanvas.sceneManager.levels[0]);
      SaveManager.coins = 100;
      int[] after = {1, 1, 2, 2, 2, 3, 3};
      for (int i = 0; i < after.length; i++) {
         press(53);
         frames(12);
         assertEquals(23, GameCanvas.gameState);
         assertEquals("purchase " + (i + 1), after[i], GameCanvas.sceneManager.levels[0]);
      }
      assertEquals(70, SaveManager.coins);
      press(-7);
   }

   @Test
   public void dialogueKeysAdvanceRowsAndLinesAndZeroSkipsAll() {
      enter(1);
      String[] texts = canvas.dialogTexts[1];
      byte[] speakers = canvas.dialogSpeakers[1];
      canvas.dialogTexts[1] = new String[]{"一二三四五六七八九十一二三四五六七八九十", "一二三", "一二三"};
      canvas.dialogSpeakers[1] = new byte[]{1, 2, 0};
      try {
         frames(2);
         w().enterStage(1);
         // "爷爷:" and 20 characters make three rows of 9; each press slides one row up.
         for (int row = 1; row <= 2; row++) {
            press(53);
            frames(4);
            assertEquals(10, GameCanvas.gameState);
            assertEquals(0, GameCanvas.dialogLineIndex);
            assertEquals(row, GameCanvas.textScrollPos);
         }
         press(53);
         assertEquals(1, GameCanvas.dialogLineIndex);
         assertEquals(0, GameCanvas.textScrollPos);
         press(48);
         assertEquals(7, GameCanvas.gameState);
      } finally {
         canvas.dialogTexts[1] = texts;
         canvas.dialogSpeakers[1] = speakers;
      }
   }
}
