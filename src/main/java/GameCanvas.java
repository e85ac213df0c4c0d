/*
 * Runs the game's front end on one 176x208 Canvas as a state machine keyed by the byte gameState.
 * paint draws the screen for the current state and keyPressed interprets keys for it. Timed
 * screens count frames in stateTimer and hand over through setState, which zeroes stateTimer and
 * menuIndex and usually records the state being left in lastGameState so back keys can return to
 * it. Gameplay states delegate to the shared GameScreen (gameWorld) and SaveManager
 * (sceneManager), which other classes reach through these static fields. paint ends by sorting
 * Painter's queued commands by depth and drawing them, so they cover anything drawn directly on
 * the Graphics earlier in the same paint. The start-up chain runs the music question (33), a
 * loading screen (34) that reads tables and dialog data, the story scroll (22) and the logo (17)
 * before reaching the main menu (2).
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores the single instance in the static field instance, and the game's static
 * fields point at the world and save objects it creates.
 */
public final class GameCanvas extends Canvas {
   public static byte frameCounter = 0;
   /**
    * Most layout code in this class writes 176 and 208 as literals instead of using these
    * constants, so changing the constants alone does not move anything.
    */
   public static final int SCREEN_WIDTH = 176;
   public static final int SCREEN_HEIGHT = 208;
   /**
    * The arguments are the MIDP values for the system face, plain style and small size.
    */
   protected static final Font defaultFont = Font.getFont(0, 0, 8);
   /**
    * Negative codes are the device's direction, fire and soft keys as keyPressed receives them;
    * the soft keys are -6 (left) and -7 (right).
    */
   public static final int KEY_UP = -1;
   public static final int KEY_DOWN = -2;
   public static final int KEY_LEFT = -3;
   public static final int KEY_RIGHT = -4;
   public static final int KEY_SOFT_LEFT = -6;
   public static final int KEY_SOFT_RIGHT = -7;
   public static final int KEY_FIRE = -5;
   /**
    * Digit, star and pound keys arrive as their character codes, so 48..57 are '0'..'9', 42 is '*'
    * and 35 is '#'.
    */
   public static final byte KEY_0 = 48;
   public static final byte KEY_1 = 49;
   public static final byte KEY_2 = 50;
   public static final byte KEY_3 = 51;
   public static final byte KEY_4 = 52;
   public static final byte KEY_5 = 53;
   public static final byte KEY_6 = 54;
   public static final byte KEY_7 = 55;
   public static final byte KEY_8 = 56;
   public static final byte KEY_9 = 57;
   public static final byte KEY_STAR = 42;
   public static final byte KEY_POUND = 35;
   /**
    * paint, keyPressed and the setState callers all use the numeric values as literals rather than
    * these names, so to find the code for a screen, search the switches for its number.
    */
   protected static final byte STATE_ENDING_SHORT = -3;
   protected static final byte STATE_LOAD_FAILED = -2;
   protected static final byte STATE_NONE = -1;
   protected static final byte STATE_INIT = 0;
   protected static final byte STATE_SCREEN_1 = 1;
   protected static final byte STATE_ACTION_A = 2;
   protected static final byte STATE_SCREEN_3 = 3;
   protected static final byte STATE_SCREEN_4 = 4;
   protected static final byte STATE_MENU_ROOT = 5;
   protected static final byte STATE_SCREEN_6 = 6;
   protected static final byte STATE_HELP = 7;
   protected static final byte STATE_SCREEN_8 = 8;
   protected static final byte STATE_SCREEN_9 = 9;
   protected static final byte STATE_SCREEN_10 = 10;
   protected static final byte STATE_SCREEN_11 = 11;
   protected static final byte STATE_SCREEN_12 = 12;
   protected static final byte STATE_SCREEN_14 = 14;
   protected static final byte STATE_SCREEN_15 = 15;
   protected static final byte STATE_SCREEN_16 = 16;
   protected static final byte STATE_SCREEN_17 = 17;
   protected static final byte STATE_SCREEN_18 = 18;
   protected static final byte STATE_SCREEN_19 = 19;
   protected static final byte STATE_SCREEN_20 = 20;
   protected static final byte STATE_SCREEN_21 = 21;
   protected static final byte STATE_SCREEN_22 = 22;
   protected static final byte STATE_SCREEN_80 = 80;
   protected static final byte STATE_SCREEN_81 = 81;
   protected static final byte STATE_SCREEN_23 = 23;
   protected static final byte STATE_SCREEN_24 = 24;
   protected static final byte STATE_SCREEN_25 = 25;
   protected static final byte STATE_SCREEN_26 = 26;
   protected static final byte STATE_SCREEN_27 = 27;
   protected static final byte STATE_SCREEN_28 = 28;
   protected static final byte STATE_SCREEN_29 = 29;
   protected static final byte STATE_SCREEN_46_A = 46;
   protected static final byte STATE_SCREEN_47_A = 47;
   protected static final byte STATE_SCREEN_48_A = 48;
   protected static final byte STATE_SCREEN_49_A = 49;
   protected static final byte STATE_SCREEN_51_A = 51;
   protected static final byte STATE_SCREEN_52_A = 52;
   protected static final byte STATE_SCREEN_30_A = 30;
   protected static final byte STATE_SCREEN_31_A = 31;
   protected static final byte STATE_SCREEN_32_A = 32;
   protected static final byte STATE_SCREEN_33_A = 33;
   protected static final byte STATE_SCREEN_34_A = 34;
   protected static final byte STATE_SCREEN_35_A = 35;
   protected static final byte STATE_SCREEN_36_A = 36;
   protected static final byte STATE_SCREEN_37_A = 37;
   protected static final byte STATE_SCREEN_38_A = 38;
   protected static final byte STATE_SCREEN_39_A = 39;
   protected static final byte STATE_SCREEN_40_A = 40;
   protected static final byte STATE_WORLD_MAP = 41;
   protected static final byte STATE_SCREEN_42_A = 42;
   protected static final byte STATE_SCREEN_43_A = 43;
   protected static final byte STATE_SCREEN_44_A = 44;
   protected static final byte STATE_PAUSED = 45;
   protected static final byte STATE_SCREEN_60_A = 60;
   protected static final byte STATE_SCREEN_61_A = 61;
   protected static final byte STATE_SCREEN_62 = 62;
   protected static final byte STATE_DIALOG = 70;
   protected static final byte STATE_SCREEN_71 = 71;
   protected static final byte STATE_SCREEN_73 = 73;
   String[] equipMenuItems;
   String[] itemMenuItems;
   String[] shortMenuItems;
   /**
    * Starts at -3, which paint draws as the splash screen and keyPressed hands to
    * MenuScreens.splashKeyPressed.
    */
   static byte gameState = -3;
   /**
    * Target of the back keys in several states; setState leaves it unchanged when leaving 27, 29
    * or 38, and paint forces it to 2, 3 or 7 while those screens are shown.
    */
   static byte lastGameState = -3;
   /**
    * Counts paints in timed screens, and in menu-like screens (5, 8, 20, 36, 60) holds the current
    * page or choice instead; setState zeroes it on every change.
    */
   static int stateTimer = 0;
   static int menuIndex = 0;
   static boolean introRunning = true;
   /**
    * Increases once per paint; drawDebugOverlay uses it to blink.
    */
   public static int drawTick = 0;
   /**
    * Set by keyPressed in state 2 and consumed by the next drawMainMenu, so the action for a menu
    * item runs inside paint.
    */
   public static boolean pendingSelect = false;
   public static boolean gameActive = false;
   static GameScreen gameWorld;
   static GameCanvas instance;
   boolean isNotEmulator;
   static SaveManager sceneManager;
   String[] mainMenuItems;
   /**
    * While set, setState turns every request for play state 7 into the tutorial play state 43.
    */
   static boolean tutorialMode = false;
   /**
    * Alternates 0 and 1 on each menu draw to pick one of two arrow frames.
    */
   byte menuAnimFrame;
   short cursorX;
   short cursorY;
   String[] pauseMenuItems;
   int menuOffsetY;
   /**
    * Frame counter for state 62; it is zeroed when it reaches 10.
    */
   byte endingTimer;
   protected static final byte STATE_HIDDEN = 50;
   /**
    * Recomputed at the start of each paint as the camera position shifted 50 px down, and passed
    * to many screens as their top-left.
    */
   int screenOriginX;
   int screenOriginY;
   String[] dialogLines;
   int dialogIndex;
   boolean dialogFinished;
   /**
    * Picked by setState on entry to state 1 and used as an index into tipTexts.
    */
   static int tipIndex = 0;
   static String[] tipTexts = new String[]{"打开右软件可以升级技能哟", "7、9、*、#可以释放技能耶", "回答问题正确可以回复血和魔法哟", "多多注意，躲避机关", "拿到钥匙才可以打开传送门哟", "飞行关要不停的按5键才可以飞行哟", "注意贪吃蛇的运行轨迹就可以巧妙的过关哟"};
   /**
    * Filled by loadDialogData as [dialog][line]; each speaker byte indexes characterNames, and the
    * matching dialogTexts entry holds the line's text.
    */
   byte[][] dialogSpeakers;
   String[][] dialogTexts;
   public static final String[] characterNames = new String[]{"玛丽", "爷爷", "蛋糕老人", "鬼妖蝶", "巫婆"};
   static final int TIP_COUNT = 9;
   static final int MAX_DIALOG_COUNT = 2;
   /**
    * First visible row of the current line in the dialog box, counted in rows of 9 characters.
    */
   static int textScrollPos;
   /**
    * Together these pick the line being shown, as
    * dialogSpeakers[dialogIndexCurrent][dialogLineIndex].
    */
   static byte dialogIndexCurrent;
   static byte dialogLineIndex;
   /**
    * Set by a key in state 10 to run one scroll step of the dialog box; drawDialogBox clears it
    * after 4 frames or when it moves to the next line.
    */
   boolean typewriterActive;
   static final byte PREV_STATE = 1;
   int cameraOffset;
   int lineOffsetD;
   int lineOffsetC;
   int lineOffsetB;
   int lineOffsetA;
   /**
    * Parallel arrays built by parseColoredText: one visible character per entry and its colour tag
    * at the same index.
    */
   static String[] textLines;
   static char[] textColors;
   static boolean popupActive;
   static boolean pendingMenuAction;
   /**
    * These fields describe a grid of cells over the screen; the constructor derives columnCount,
    * visibleRows and scrollRange from cellSize and scrollStep.
    */
   byte cellSize;
   byte scrollStep;
   byte scrollDelay;
   int columnCount;
   int visibleRows;
   int[] rowTimers;
   int scrollRange;
   /**
    * Shown line by line in state 6 by drawHelpPage.
    */
   private static final String[] aboutTexts = new String[]{"关 于", "客服电话", "000-00000000", "客服邮箱", "cs@studio.", "example", "示例游戏", "开发工作室"};
   /**
    * Computed by drawHelpScreen and read by keyPressed in state 5 to wrap the page index.
    */
   private int helpPageCount;
   /**
    * Paged four entries at a time by drawHelpScreen; the 15 entries give four pages, the last
    * holding three.
    */
   static final String[] helpTexts = new String[]{"1 左上斜跳", "2 正上跳", "3 右上斜跳", "4 左移动", "5 攻击", "6 右移动", "7 技能冰箭", "9 技能火箭", "* 技能召唤冰块", "# 技能召唤炸弹", "左软键：游戏菜单", "右软键：技能升级", "5键在特殊关卡", "中持续飞行", "0键查看下方地图"};
   int scrollStartIndex;
   boolean isPaused;
   /**
    * Set by the answer in state 33 and flipped in state 4; checked by playMusicIfEnabled and
    * stopMusic.
    */
   static boolean soundToggle;
   /**
    * State to restore when a key is pressed on the hide screen (state 50); written only on the
    * first hideNotify of a hide.
    */
   byte savedStateBeforeHide;
   boolean keyUpLatch;
   boolean keyRightLatch;
   int lastKeyCode;
   /**
    * -1 when no key is held; in state 44 it holds 0, 1, 2 or 3 for left, right, up or down, and
    * keyReleased sets it back to -1.
    */
   byte pressedKeyState;
   /**
    * Guards savedStateBeforeHide so a second hideNotify before resuming does not overwrite it with
    * 50.
    */
   boolean hidden;
   public static final byte STATE_SCREEN_0 = 0;
   public static final byte STATE_SCREEN_1_B = 1;
   public static final byte STATE_SCREEN_2 = 2;
   public static final byte STATE_CREDITS = 3;
   int[] palette;
   public static final byte STATE_SCREEN_0_ALT = 0;
   public static final byte STATE_SCREEN_1_ALT = 1;
   public static final byte STATE_SCREEN_2_ALT = 2;
   public static final byte STATE_SCREEN_30_ALT = 30;
   public static final byte ARROW_BASE = 30;
   public static final byte STATE_SCREEN_31 = 31;
   public static final byte STATE_SCREEN_32 = 32;
   public static final byte STATE_SCREEN_33 = 33;
   public static final byte STATE_SCREEN_34 = 34;
   public static final byte STATE_SCREEN_35 = 35;
   public static final byte STATE_SCREEN_36 = 36;
   public static final byte STATE_SCREEN_37 = 37;
   public static final byte STATE_WIN = 38;
   public static final byte STATE_SCREEN_39 = 39;
   public static final byte STATE_SCREEN_40 = 40;
   public static final byte STATE_SCREEN_41 = 41;
   public static final byte STATE_SCREEN_42 = 42;
   public static final byte STATE_SCREEN_43 = 43;
   public static final byte STATE_OPTIONS = 44;
   public static final byte STATE_SCREEN_45 = 45;
   public static final byte STATE_SCREEN_46 = 46;
   public static final byte STATE_SCREEN_47 = 47;
   public static final byte STATE_SCREEN_48 = 48;
   public static final byte STATE_SCREEN_49 = 49;
   public static final byte STATE_SCREEN_50 = 50;
   public static final byte STATE_SCREEN_51 = 51;
   public static final byte STATE_SCREEN_52 = 52;
   public static final byte STATE_SCREEN_53 = 53;
   public static final byte STATE_TIMEOUT = 54;
   public static final byte STATE_SCREEN_55 = 55;
   public static final byte STATE_SCREEN_56 = 56;
   public static final byte STATE_SCREEN_57 = 57;
   public static final byte STATE_SCREEN_58 = 58;
   public static final byte STATE_SCREEN_59 = 59;
   public static final byte STATE_SCREEN_60 = 60;
   public static final byte STATE_SCREEN_61 = 61;
   boolean soundEnabled;
   /**
    * Set by showPopupList; drawPopupMenu shows dialogPopupLines and then moves to
    * dialogPopupNextState.
    */
   static byte dialogPopupNextState;
   static String[] dialogPopupLines;
   /**
    * Passed to sceneManager.drawSelectedEntry in state 28.
    */
   int inputTick;
   int flashCounter;
   byte[] auxBytes;
   /**
    * Stage banner titles indexed by gameWorld.stageId; paint only draws a banner when stageId is
    * below the array length.
    */
   static String[] storyTexts = new String[]{"教学关", "魔法小径前", "魔法小径后", "小径深处", "魔法海洋前", "魔法海洋后", "魔法森林前", "魔法森林后", "魔法之境", "魔法熔岩前", "魔法熔岩中", "魔法熔岩后", "女巫城堡前", "女巫城堡中", "女巫宫殿", "女巫宫殿后"};
   /**
    * Set when the loading screen ends, so drawStoryLine plays the stage banner for the first
    * frames of play.
    */
   boolean pendingTipActive;
   int spareIndex;
   short[][] tileMapA;
   short[][] tileMapB;
   /**
    * One bit per key, from flagBitFor; keyReleased clears the released key's bit and hideNotify
    * clears every bit.
    */
   static int achievementFlags = 0;
   int stepCounter;
   /**
    * Tutorial progress: -2 and -1 run the intro script, 0..9 are on-screen lessons and 10..19 are
    * proximity triggers that index tutorialTriggers at tutorialStep - 10.
    */
   static int tutorialStep = 0;
   /**
    * Lesson texts for steps 1..7, read at index tutorialStep - 1.
    */
   String[] tutorialHints;
   /**
    * Built by startTutorial; each row is {x, y, status} with status 0 not shown yet, 1 showing its
    * popup and 2 acknowledged, and row 7 adds a second point at columns 3 and 4.
    */
   short[][] tutorialTriggers;

   public GameCanvas() {
      this.equipMenuItems = new String[]{"属性", "装备", "物品", "任务", "存档"};
      this.itemMenuItems = new String[]{"查看", "使用", "分解", "丢弃", "取消"};
      this.shortMenuItems = new String[]{"查看", "丢弃", "取消"};
      this.mainMenuItems = new String[]{"新游戏", "继续游戏", "更多游戏", "帮助", "关于", "退出"};
      this.menuAnimFrame = 0;
      this.cursorX = 0;
      this.cursorY = 0;
      this.pauseMenuItems = new String[]{"返回游戏", "游戏帮助", "返回菜单"};
      this.menuOffsetY = 10;
      this.endingTimer = 0;
      // The same offset paint applies on every frame, so the first frame starts from the same
      // origin as later frames.
      this.screenOriginX = 0 + LevelScene.cameraX;
      this.screenOriginY = 50 + LevelScene.cameraY;
      this.dialogLines = null;
      this.dialogIndex = 0;
      this.cameraOffset = -100;
      this.lineOffsetD = 340;
      this.lineOffsetC = 340;
      this.lineOffsetB = 340;
      this.lineOffsetA = 340;
      this.cellSize = 8;
      this.scrollStep = 1;
      this.scrollDelay = 3;
      // Worked values: columnCount = 176 / 8 = 22, visibleRows = 208 / 22 + 1 = 10, so rowTimers
      // has 10 entries, and scrollRange = 10 * 1 + 22 / 2 + 2 = 23.
      this.columnCount = 176 / this.cellSize;
      this.visibleRows = 208 / this.columnCount + 1;
      this.rowTimers = new int[this.visibleRows];
      this.scrollRange = this.visibleRows * this.scrollStep + this.columnCount / 2 + 2;
      this.scrollStartIndex = 0;
      this.lastKeyCode = 0;
      this.pressedKeyState = -1;
      // Four packed 0xRRGGBB colours.
      this.palette = new int[]{0, 5998060, 33126, 10944521};
      this.soundEnabled = true;
      this.tileMapA = (short[][])null;
      this.tileMapB = (short[][])null;
      this.tutorialHints = new String[]{"按4,6键左右移动", "按2键跳跃", "跳起后按5键攻击", "按7键释放冰箭技能", "按9键释放火箭技能", "按*键释放冰块技能", "按#键释放炸弹技能"};
      this.setFullScreenMode(true);
      // instance is assigned before the world is built, and SaveManager takes the world in its
      // constructor, so gameWorld has to exist before sceneManager is created.
      instance = this;
      gameWorld = new GameScreen();
      sceneManager = new SaveManager(gameWorld);
      this.isNotEmulator = false;
      if (System.getProperty("platform") == "null") {
         this.isNotEmulator = true;
      }

      readTextResource("num.txt");
      // MenuScreens is set up last, after the world and save manager exist.
      MenuScreens.init();
   }

   /**
    * Every normal state change goes through here: the new screen always starts with stateTimer and
    * menuIndex at 0.
    */
   public static void setState(byte state) {
      stateTimer = 0;
      menuIndex = 0;
      // Leaving 27, 29 or 38 does not update lastGameState, so a back key pressed later returns to
      // the screen that came before them.
      if (gameState != 27 && gameState != 29 && gameState != 38) {
         lastGameState = gameState;
      }

      // Entering the loading screen chooses a tip; the index comes from
      // gameWorld.nextRandomBelow(tipTexts.length) and drawTipScreen uses it directly as an array
      // index.
      if (state == 1) {
         tipIndex = gameWorld.nextRandomBelow(tipTexts.length);
      }

      // Callers such as advanceDialog and drawTipScreen can request state 7 without checking
      // tutorialMode; the redirect happens here.
      if (tutorialMode && state == 7) {
         state = 43;
      }

      gameState = state;
      // Entering 23, 2 or 7 clears every SaveManager.selection slot except slot 8. The clear is
      // skipped when the state just left was 62, which lets the upgrade panel (23) keep the row
      // chosen in state 62.
      if (state == 23 || state == 2 || state == 7) {
         if (lastGameState != 62) {
            for (int slot = 0; slot < SaveManager.selection.length; ++slot) {
               if (slot != 8) {
                  SaveManager.selection[slot] = 0;
               }
            }
         }
      }

   }

   private void drawBackdrop() {
      Painter.drawImage(34, LevelScene.cameraX, LevelScene.cameraY, 20, (byte)0, 0);
   }

   /**
    * Draws the main menu and, when keyPressed has set pendingMenuAction, performs the chosen item
    * during this paint.
    */
   public void drawMainMenu(Graphics g) {
      this.dialogFinished = false;
      clearScreen(g, 0);
      byte[] frames = new byte[]{0, 1, 2, 3, 4, 5};
      this.drawBackdrop();
      // The frames array maps each index to itself, so the spinner receives menuIndex unchanged;
      // 88 and 193 place the carousel near the bottom centre of the screen.
      this.drawSpinner(88, 160 + 33, frames[menuIndex], 10);
      if (pendingMenuAction) {
         // Items follow mainMenuItems order: 0 starts the tutorial after a reset, 1 resets and
         // then loads save 0 through the loading screen, 2 quits in launch mode 1, 3 opens help
         // (5), 4 opens about (6) and 5 opens the exit confirmation (70).
         switch(menuIndex) {
         case 0:
            this.resetGameData();
            this.startTutorial();
            break;
         case 1:
            this.resetGameData();
            sceneManager.load(0, true);
            setState((byte)1);
            break;
         case 2:
            GameMIDlet.setLaunchMode(1);
            GameMIDlet.quit();
            break;
         case 3:
            setState((byte)5);
            break;
         case 4:
            setState((byte)6);
            break;
         case 5:
            setState((byte)70);
         }

         // Runs for every item, including 2, which does not go through setState.
         menuIndex = 0;
         pendingMenuAction = false;
      }

   }

   /**
    * Draws a three-slot carousel: the centre slot, raised 30 px, shows the selected item, and the
    * left and right slots 60 px to each side show its neighbours, wrapping between 0 and 5 for the
    * six main menu items.
    */
   public void drawSpinner(int x, int y, int selected, int layer) {
      ++this.menuAnimFrame;
      if (this.menuAnimFrame > 1) {
         this.menuAnimFrame = 0;
      }

      short[][] arrowClips = new short[][]{{0, 0, 15, 15}, {16, 0, 17, 16}};
      short[][] offsets = new short[][]{{0, -30}, {-60, 0}, {60, 0}};
      // The blinking arrow sits above the centre slot; with x 88 and y 193 it lands at (96, 23).
      Painter.draw(89, x + offsets[0][0] + 8, y + offsets[0][1] - 140, arrowClips[this.menuAnimFrame], 40, (byte)0, 20);

      for(int slot = 0; slot < 3; ++slot) {
         // The centre slot takes a wider 37 px frame from source x 30; the side slots take the 30
         // px frame from source x 0.
         if (slot == 0) {
            Painter.drawRegion(61, x + offsets[slot][0], y + offsets[slot][1], 30, 0, 37, 146, 33, (byte)0, layer - 1);
         } else {
            Painter.drawRegion(61, x + offsets[slot][0], y + offsets[slot][1], 0, 0, 30, 146, 33, (byte)0, layer - 1);
         }
      }

      // Labels are 24 px columns in image 48, selected by index times 24. The centre label comes
      // from source row 86, the side labels from row 0, and the labels draw at one depth above the
      // frames.
      Painter.drawRegion(48, x + offsets[0][0] + 1, y + offsets[0][1] - 30, selected * 24, 86, 24, 93, 33, (byte)0, layer);
      // Example: with selected 0 the left slot shows item 5 and the right slot item 1; with
      // selected 5 the right slot wraps to 0.
      Painter.drawRegion(48, x + offsets[1][0] + 1, y + offsets[1][1] - 30, (selected == 0 ? 5 : selected - 1) * 24, 0, 24, 86, 33, (byte)0, layer);
      Painter.drawRegion(48, x + offsets[2][0] + 1, y + offsets[2][1] - 30, (selected == 5 ? 0 : selected + 1) * 24, 0, 24, 86, 33, (byte)0, layer);
   }

   /**
    * Draws the three-item pause menu for state 3, with rows 52 px apart starting at y +
    * menuOffsetY.
    */
   private void drawOptionsMenu(Graphics g, int x, int y) {
      this.drawBackdrop();
      Painter.drawImage(33, x - 45, y - 10, 20, (byte)0, 5);

      for(int item = 0; item < this.pauseMenuItems.length; ++item) {
         // The selected row uses a 34 px high strip from source y 30 instead of the 30 px strip at
         // y 0, and a label from source x 89 instead of 0.
         if (menuIndex == item) {
            Painter.drawRegion(62, x + 44, y + 0 + 52 * item + this.menuOffsetY, 0, 30, 125, 34, 17, (byte)0, 10);
         } else {
            Painter.drawRegion(62, x + 44, y + 0 + 52 * item + this.menuOffsetY, 0, 0, 125, 30, 17, (byte)0, 10);
         }

         if (menuIndex == item) {
            Painter.drawRegion(50, x + 44, y + 5 + 52 * item + this.menuOffsetY, 89, item * 22, 94, 22, 17, (byte)0, 11);
         } else {
            Painter.drawRegion(50, x + 44, y + 5 + 52 * item + this.menuOffsetY, 0, item * 22, 89, 22, 17, (byte)0, 11);
         }
      }

      ++this.menuAnimFrame;
      if (this.menuAnimFrame > 1) {
         this.menuAnimFrame = 0;
      }

      short[][] arrowClips = new short[][]{{0, 0, 15, 15}, {16, 0, 17, 16}};
      // The arrow follows the selection; for menuIndex 2 it is drawn at y + 10 + 104 +
      // menuOffsetY.
      Painter.draw(89, x - 26, y + 10 + menuIndex * 52 + this.menuOffsetY, arrowClips[this.menuAnimFrame], 17, (byte)0, 12);
   }

   /**
    * Draws straight onto the Graphics in screen coordinates, without the camera offset, so
    * anything still queued in Painter for this paint appears on top of it.
    */
   public static void clearScreen(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, 176, 208);
   }

   /**
    * State 18: the closing text scrolls up 5 px per frame from the bottom edge and goes back to
    * the main menu after 100 frames.
    */
   private void drawEndingScroll() {
      ++stateTimer;
      int top = 208 - stateTimer * 5;
      // The clamp stops the scroll: by frame 46 the computed top would be -22, so the block stays
      // at -20 and its last line rests at y 200.
      if (top < -20) {
         top = -20;
      }

      if (stateTimer <= 100) {
         String[] lines = new String[]{"玛丽最终打败", "了邪恶的巫婆", "破碎了她统治", "世界的阴谋", "世界重现光明", "她发誓要以生命", "守护世界的", "和平和光明……", "     ", "     ", "     ", "恭喜通关"};

         for(int line = 0; line < lines.length; ++line) {
            Painter.drawText((byte)4, lines[line], 88, top + line * 20, 33, 16777215, 0);
         }

      } else {
         setState((byte)2);
      }
   }

   private void drawPlaceholder(Graphics g, int state) {
   }

   /**
    * State 62: draws a panel with a cursor on one of four rows chosen by SaveManager.selection[0],
    * and moves to the upgrade panel (23) after 10 frames.
    */
   public void drawGameScene(Graphics g) {
      Painter.drawImage(83, LevelScene.cameraX, LevelScene.cameraY + 90, 20, (byte)0, 50);
      Painter.drawImage(84, LevelScene.cameraX + 4, LevelScene.cameraY + 85, 20, (byte)0, 52);
      // The effect is added on exactly one frame, the third of the screen, because endingTimer
      // passes through 2 only once before it resets.
      if (this.endingTimer == 2) {
         GameScreen.addEffect(LevelScene.cameraX + 24, LevelScene.cameraY + 130, (byte)43, 0, 0, 0);
      }

      short[][] cursorPositions = new short[][]{{63, 49}, {63, 79}, {63, 110}, {63, 141}};
      // selection[0] must be 0..3 to index the four cursor positions.
      Painter.drawRegion(79, LevelScene.cameraX + cursorPositions[SaveManager.selection[0]][0], LevelScene.cameraY + cursorPositions[SaveManager.selection[0]][1], 0, 0, 66, 15, 20, (byte)0, 0);
      gameWorld.paintFlash(g);
      ++this.endingTimer;
      if (this.endingTimer >= 10) {
         this.endingTimer = 0;
         // Leaving 62 this way keeps the selection, because setState skips the selection clear
         // when the previous state was 62.
         setState((byte)23);
      }

   }

   /**
    * Draws one frame for gameState, then draws Painter's queue sorted by depth, and in state 10
    * draws the dialog box on top.
    */
   protected void paint(Graphics g) {
      ++drawTick;
      g.setFont(defaultFont);
      this.screenOriginX = 0 + LevelScene.cameraX;
      this.screenOriginY = 50 + LevelScene.cameraY;
      switch(gameState) {
      case -3:
         MenuScreens.drawSplash(g);
         break;
      case -2:
         this.drawPlaceholder(g, -2);
         break;
      case -1:
         this.drawPlaceholder(g, -1);
         break;
      case 0:
         this.drawPlaceholder(g, 0);
         break;
      case 1:
         this.drawTipScreen(g);
         break;
      case 2:
         LevelScene.setCamera(0, 0);
         // Pinning lastGameState to 2 makes help and about return to the main menu with their back
         // keys.
         lastGameState = 2;
         clearScreen(g, 0);
         this.drawMainMenu(g);
         introRunning = true;
         this.dialogIndex = 0;
         break;
      case 3:
         // Keeps the pause menu as the return target for the help page opened from it.
         lastGameState = 3;
         this.drawOptionsMenu(g, LevelScene.cameraX + 88 - 44, this.screenOriginY);
         break;
      case 4:
         clearScreen(g, 0);
         Painter.drawImage(34, LevelScene.cameraX, LevelScene.cameraY, 20, (byte)0, 0);
         this.drawSettings(g, this.screenOriginX, this.screenOriginY);
         break;
      case 5:
         clearScreen(g, 0);
         Painter.drawImage(34, LevelScene.cameraX, LevelScene.cameraY, 20, (byte)0, 0);
         this.drawHelpScreen(g, this.screenOriginX, this.screenOriginY);
         break;
      case 6:
         clearScreen(g, 0);
         Painter.drawImage(34, LevelScene.cameraX, LevelScene.cameraY, 20, (byte)0, 0);
         this.drawHelpPage(g, this.screenOriginX, this.screenOriginY);
         break;
      case 7:
         // Help and settings opened during play return here through lastGameState.
         lastGameState = 7;
         if (gameWorld.stageId < storyTexts.length) {
            this.drawStoryLine(LevelScene.cameraX, LevelScene.cameraY, gameWorld.stageId);
         }

         // The world advances once per paint, so the frame rate also sets the game speed in every
         // state that calls updateGame.
         gameWorld.updateGame();
         gameWorld.paintScene(g, true);
         break;
      case 10:
         // While a dialog is open (state 10) the world is painted but not updated, so play is
         // frozen; the character is painted separately except on stage 80.
         if (gameWorld.stageId != 80) {
            gameWorld.hero.paint();
         }

         gameWorld.paintScene(g, true);
         break;
      case 11:
         gameWorld.paintScene(g, false);
         break;
      case 12:
         gameWorld.updateGame();
         gameWorld.paintScene(g, true);
         break;
      // The opening circle of state 14 is drawn over the running game.
      case 14:
         gameWorld.updateGame();
         gameWorld.paintScene(g, true);
         this.drawCircleWipe(g);
         break;
      case 15:
         this.drawStartAnimation(g);
         break;
      case 16:
         this.drawIntroAnimation(g);
         break;
      case 17:
         this.drawLogo(g);
         break;
      case 18:
         clearScreen(g, 0);
         this.drawEndingScroll();
         break;
      case 19:
         gameWorld.updateGame();
         gameWorld.paintScene(g, true);
         this.updateTutorial();
         break;
      case 20:
         clearScreen(g, 0);
         Painter.drawImage(34, LevelScene.cameraX, LevelScene.cameraY, 20, (byte)0, 0);
         this.drawSaveSlots(g);
         break;
      case 21:
         clearScreen(g, 0);
         this.drawThanks(g);
         break;
      case 22:
         this.drawStoryScreen(g);
         break;
      case 23:
         clearScreen(g, 0);
         // The upgrade panel is placed 73 px right of the camera and 30 px below screenOriginY.
         sceneManager.drawUpgradePanel(LevelScene.cameraX + 58 + 15, this.screenOriginY + 30);
         this.drawSoftKeys("升级", "返回");
         break;
      case 24:
         clearScreen(g, 0);
         this.drawSoftKeys("", "返回");
         break;
      case 25:
         clearScreen(g, 0);
         this.drawSoftKeys("装备", "返回");
         break;
      case 26:
         clearScreen(g, 0);
         this.drawSoftKeys("", "返回");
         break;
      case 28:
         sceneManager.drawSelectedEntry(this.screenOriginX, this.screenOriginY, this.inputTick);
         break;
      // States 30 and 31 share the same page; only the left soft-key label differs, and keyPressed
      // hands both to sceneManager.handleArchiveKey.
      case 30:
      case 31:
         clearScreen(g, 0);
         sceneManager.drawArchivePage(this.screenOriginX, this.screenOriginY, 100);
         this.drawSoftKeys(gameState == 30 ? "存档" : "读档", "返回");
         break;
      case 33:
         this.drawMusicQuestion(g);
         break;
      case 34:
         this.drawCharacterIntro(g);
         break;
      case 39:
         sceneManager.drawSettingsScreen(this.screenOriginX, this.screenOriginY);
         this.drawBlackBorders(this.screenOriginX, this.screenOriginY, 176, 204);
         this.drawSoftKeys("", "返回");
         break;
      case 40:
         this.drawPopupMenu(this.screenOriginX, this.screenOriginY + 50);
         break;
      case 42:
         this.drawSpinTransition(g);
         break;
      case 43:
         this.drawTutorialScene(g);
         break;
      case 45:
         clearScreen(g, 0);
         break;
      case 47:
         this.drawSoftKeys("", "返回");
         break;
      case 48:
         this.drawSoftKeys("", "返回");
         break;
      case 49:
         this.drawSoftKeys("", "返回");
         break;
      case 50:
         clearScreen(g, 0);
         // Pause screen shown after hideNotify; the anchor 1 | 16 is HCENTER | TOP.
         Painter.drawText((byte)4, "暂   停", LevelScene.cameraX + 88, LevelScene.cameraY + 104 - 10, 1 | 16, 16777215, 1);
         Painter.drawText((byte)4, "按任意键继续", LevelScene.cameraX + 88, LevelScene.cameraY + 104 + 20, 1 | 16, 16777215, 1);
         break;
      case 51:
         this.drawSoftKeys("", "返回");
         break;
      case 60:
         this.drawLoadSlots(g);
         break;
      case 61:
         gameWorld.paintQuizRound(g, LevelScene.cameraX, LevelScene.cameraY);
         break;
      case 62:
         this.drawGameScene(g);
         break;
      case 70:
         MenuScreens.drawExitConfirm(g);
         break;
      case 71:
         MenuScreens.drawMoreGames(g);
         break;
      case 73:
         MenuScreens.drawPrompt(g);
         break;
      case 80:
         clearScreen(g, 0);
         this.drawSoftKeys("", "返回");
         break;
      case 81:
         clearScreen(g, 0);
         this.drawSoftKeys("", "返回");
      }

      // Queued commands go out after the state's own direct drawing, and the queue is emptied for
      // the next frame.
      this.flushDrawQueue(g);
      // The dialog box draws directly on the Graphics after the queue, which keeps it above the
      // scene.
      if (gameState == 10) {
         this.drawDialogBox(g, 0, 0);
      }

   }

   /**
    * State 20 screen with two buttons; stateTimer picks which one is highlighted. Choice 0
    * restarts the stage and choice 1 returns to the main menu, as handled in keyPressed.
    */
   public void drawSaveSlots(Graphics g) {
      Painter.drawImage(32, LevelScene.cameraX + 10, LevelScene.cameraY + 50, 20, (byte)0, 0);
      Painter.drawRegion(49, LevelScene.cameraX + 10 + 23, LevelScene.cameraY + 50 + 23, 0, 0, 130, 63, 20, (byte)0, 0);
      // The two buttons swap between source rows 25 and 0: with stateTimer 0 the left button takes
      // row 25 and the right row 0, and with 1 the reverse.
      if (stateTimer == 0) {
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 8, LevelScene.cameraY + 50 + 96, 0, 25, 51, 25, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 26, LevelScene.cameraY + 50 + 103, 68, 28, 14, 15, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 121 - 17, LevelScene.cameraY + 50 + 96, 0, 0, 51, 25, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 140 - 17, LevelScene.cameraY + 50 + 103, 52, 28, 14, 15, 20, (byte)0, 0);
      } else {
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 8, LevelScene.cameraY + 50 + 96, 0, 0, 51, 25, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 26, LevelScene.cameraY + 50 + 103, 68, 28, 14, 15, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 121 - 17, LevelScene.cameraY + 50 + 96, 0, 25, 51, 25, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 140 - 17, LevelScene.cameraY + 50 + 103, 52, 28, 14, 15, 20, (byte)0, 0);
      }

   }

   /**
    * State 60 uses the same two-button layout under a different header (source y 63, 47 px high):
    * choice 0 returns to the main menu and choice 1 to the pause menu.
    */
   public void drawLoadSlots(Graphics g) {
      Painter.drawImage(32, LevelScene.cameraX + 10, LevelScene.cameraY + 50, 20, (byte)0, 0);
      Painter.drawRegion(49, LevelScene.cameraX + 10 + 23, LevelScene.cameraY + 50 + 23, 0, 63, 130, 47, 20, (byte)0, 0);
      if (stateTimer == 0) {
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 8, LevelScene.cameraY + 50 + 96, 0, 25, 51, 25, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 26, LevelScene.cameraY + 50 + 103, 68, 28, 14, 15, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 121 - 17, LevelScene.cameraY + 50 + 96, 0, 0, 51, 25, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 140 - 17, LevelScene.cameraY + 50 + 103, 52, 28, 14, 15, 20, (byte)0, 0);
      } else {
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 8, LevelScene.cameraY + 50 + 96, 0, 0, 51, 25, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 26, LevelScene.cameraY + 50 + 103, 68, 28, 14, 15, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 121 - 17, LevelScene.cameraY + 50 + 96, 0, 25, 51, 25, 20, (byte)0, 0);
         Painter.drawRegion(31, LevelScene.cameraX + 10 + 140 - 17, LevelScene.cameraY + 50 + 103, 52, 28, 14, 15, 20, (byte)0, 0);
      }

   }

   public void drawEmpty(Graphics g) {
   }

   /**
    * State 19: while the character is in state 21 or 9 it is turned to face right and kept in 21;
    * after 20 frames the start animation (15) runs.
    */
   public void updateTutorial() {
      if (gameWorld.hero.state == 21 || gameWorld.hero.state == 9) {
         gameWorld.hero.facingLeft = false;
         gameWorld.hero.setState((byte)21);
      }

      ++stateTimer;
      if (stateTimer == 20) {
         System.out.println("pass");
         setState((byte)15);
      }

   }

   /**
    * State 16 moves straight to play; setState turns that into 43 in tutorial mode.
    */
   private void drawIntroAnimation(Graphics g) {
      setState((byte)7);
   }

   /**
    * State 22: the story text is cut into 9-character lines and scrolls up 4 px per frame from y
    * 198; after 100 frames the logo (17) follows.
    */
   public void drawStoryScreen(Graphics g) {
      clearScreen(g, 0);
      g.setColor(16771679);
      String story;
      // When dialogFinished is set the text is empty, so the screen stays black until the timer
      // runs out.
      if (this.dialogFinished) {
         story = "";
      } else {
         story = "邪恶的巫婆控制了整个魔法地域，想借此研究更邪恶的魔法统治这个世界。原本善良的蛋糕老人也被她施了魔法，替她掌管着魔法小径的入口。爷爷的生日就要来临，可是巫婆的控制还没有摆脱，玛丽踏上了征途……";
      }

      Vector lines = wrapText(story, 9);
      int top = 198 - stateTimer * 4;

      for(int line = 0; line < lines.size(); ++line) {
         // The anchor 1 | 16 is HCENTER | TOP, so each line is centred on x 88.
         g.drawString((String)lines.elementAt(line), 88, top + line * 20, 1 | 16);
      }

      ++stateTimer;
      if (stateTimer > 100) {
         setState((byte)17);
      }

      // The black strip is drawn after the text, so lines disappear as they scroll into the bottom
      // 30 px.
      g.setColor(0);
      g.fillRect(0, 178, 176, 30);
   }

   /**
    * Soft-key labels sit 1 px above the bottom edge; the anchors 36 and 40 equal the MIDP values
    * BOTTOM | LEFT and BOTTOM | RIGHT. Callers pass the literal "" to leave a side blank.
    */
   public void drawSoftKeys(String left, String right) {
      if (left != "") {
         Painter.drawText((byte)4, left, LevelScene.cameraX + 5, LevelScene.cameraY + 208 - 1, 36, 16771679, 50);
      }

      if (right != "") {
         Painter.drawText((byte)4, right, LevelScene.cameraX + 176 - 5, LevelScene.cameraY + 208 - 1, 40, 16771679, 50);
      }

   }

   /**
    * This is state 1, the loading screen. Each paint passes the current stateTimer to
    * gameWorld.onKeyEvent, which spreads loading over the frames up to 10. When stateTimer reaches
    * 11, play starts, and pendingTipActive makes drawStoryLine show the stage banner.
    */
   public void drawTipScreen(Graphics g) {
      clearScreen(g, 0);
      gameWorld.onKeyEvent(stateTimer);
      // Tips wrap at 10 characters and are spaced 25 px apart from y 30.
      Vector lines = wrapText(tipTexts[tipIndex], 10);

      for(int line = 0; line < lines.size(); ++line) {
         Painter.drawText((byte)4, (String)lines.elementAt(line), 88 + LevelScene.cameraX, LevelScene.cameraY + line * 25 + 30, 1 | 16, 12596935, 200);
      }

      Painter.drawImage(66, LevelScene.cameraX, LevelScene.cameraY, 20, (byte)0, 0);
      int offset = 50;
      // The bar grows 15.3 px per frame: at stateTimer 5 it is 76 px wide and the runner is at x
      // 90; at 10 it reaches its full 153 px with the runner at x 167.
      int runnerX = LevelScene.cameraX + 14 + stateTimer * 153 / 10;
      // The runner cycles through three 32 px frames, one per paint.
      Painter.drawRegion(68, runnerX, 150 + LevelScene.cameraY, stateTimer % 3 * 32, 0, 32, 30, 33, (byte)0, 20);
      Painter.drawRegion(67, LevelScene.cameraX + 15, 189 + LevelScene.cameraY, 0, 0, stateTimer * 153 / 10, 6, 20, (byte)0, 20);
      ++stateTimer;
      if (stateTimer >= 11) {
         this.pendingTipActive = true;
         if (tutorialMode) {
            setState((byte)43);
         } else {
            setState((byte)7);
         }

         playMusicIfEnabled();
      }

   }

   public void drawTitleIcon(Graphics g, int x, int y) {
      Painter.drawImage(29, x, y, 36, (byte)0, 50);
   }

   public void noopQuad(int x, int y, int width, int height) {
   }

   /**
    * Reads /dat/dialog.dat: a short dialog count, then for each dialog an unsigned byte line count
    * and, for each line, a speaker byte, a short byte length and that many UTF-8 bytes.
    */
   public void loadDialogData() {
      InputStream input = this.getClass().getResourceAsStream("/dat/dialog.dat");
      DataInputStream stream = new DataInputStream(input);
      // The arrays are dropped before reading, so an exception on the count leaves both null, and
      // a later exception leaves them filled only up to the failure point.
      this.dialogSpeakers = (byte[][])null;
      this.dialogTexts = (String[][])null;

      try {
         short dialogCount = stream.readShort();
         this.dialogSpeakers = new byte[dialogCount][];
         this.dialogTexts = new String[dialogCount][];

         for(int dialog = 0; dialog < dialogCount; ++dialog) {
            int lineCount = Painter.toUnsigned(stream.readByte());
            this.dialogSpeakers[dialog] = new byte[lineCount];
            this.dialogTexts[dialog] = new String[lineCount];

            for(int line = 0; line < lineCount; ++line) {
               this.dialogSpeakers[dialog][line] = stream.readByte();
               byte[] bytes = new byte[stream.readShort()];
               stream.readFully(bytes);
               this.dialogTexts[dialog][line] = new String(bytes, "UTF-8");
            }
         }

         stream.close();
      } catch (Exception e) {
         System.out.println("readDialog");
         e.printStackTrace();
      }

   }

   /**
    * Cuts text into pieces of exactly width characters with no word breaking; a 20-character text
    * with width 9 gives pieces of 9, 9 and 2. An empty text gives an empty Vector, and width must
    * be positive for the loop to make progress.
    */
   public static Vector wrapText(String text, int width) {
      Vector lines = new Vector();

      while(!text.equals("")) {
         if (text.length() > width) {
            lines.addElement(text.substring(0, width));
            text = text.substring(width);
            continue;
         }

         lines.addElement(text);
         text = "";
      }

      return lines;
   }

   public void drawSpriteRow(Graphics g, int x, int y, int speaker) {
      if (speaker == 0) {
         return;
      }

      int[][] portraits = new int[][]{{0, 8, 59, 69}, {68, 6, 57, 71}, {128, 0, 75, 77}, {0, 79, 57, 75}, {61, 87, 71, 67}, {137, 92, 76, 62}};
      switch(speaker) {
      default:
         return;
      }
   }

   /**
    * Draws a bar that opens from the screen centre: the middle piece is 176 * step / 8 px wide,
    * and two 6 px end caps sit at 176 * step / 16 on each side. At step 4 the middle is 88 px and
    * the caps are 44 px from the centre.
    */
   public void drawTransition(Graphics g, int step, int x, int y) {
      Painter.drawRegion(g, 29, x + 88, y, 6, 0, 176 * step / 8, 54, 33, 0);
      Painter.drawRegion(g, 29, x + 88 - 176 * step / 16, y, 0, 0, 6, 54, 40, 0);
      Painter.drawRegion(g, 29, x + 88 + 176 * step / 16, y, 170, 0, 6, 54, 36, 0);
   }

   /**
    * Shows the current dialog line as the speaker's name, a colon and the text, split into rows of
    * 9 characters. When idle it shows 2 rows starting at textScrollPos. A key in state 10 starts a
    * scroll that moves the rows up 5 px per frame for 4 frames, then advances one row, the next
    * line or, after the last line, ends the dialog.
    */
   public void drawDialogBox(Graphics g, int x, int y) {
      this.drawSpriteRow(g, x, y + 208 - 59, this.dialogSpeakers[dialogIndexCurrent][dialogLineIndex]);
      g.drawImage(Painter.imageOf(29), x, y + 208, 36);
      g.setColor(16771679);
      g.setFont(defaultFont);
      // The speaker byte indexes both characterNames and, when drawn, the portrait; parsing
      // refills textLines and textColors on every frame.
      this.setDialogTitle(characterNames[this.dialogSpeakers[dialogIndexCurrent][dialogLineIndex]] + ":" + this.dialogTexts[dialogIndexCurrent][dialogLineIndex]);
      // Row count uses integer division plus one: 20 characters give 3 rows, and an exact 18 gives
      // 3 as well, the last row empty.
      int lineCount = textLines.length / 9 + 1;
      int charWidth = defaultFont.charWidth('字');
      int lineHeight = defaultFont.getHeight() + 2;
      if (this.typewriterActive) {
         // During the scroll, three rows are drawn under a 40 px clip so the incoming row slides
         // in from below.
         g.setClip(x, y + 208 - 47 - 3, 176, 40);

         for(int line = textScrollPos; line < textScrollPos + 2 + 1; ++line) {
            if (line <= lineCount - 1) {
               for(int ch = line * 9; ch < (line + 1) * 9; ++ch) {
                  if (ch <= textLines.length - 1) {
                     g.setColor(colorForTag(textColors[ch]));
                     g.drawString(textLines[ch], x + 20 + ch % 9 * charWidth, y + 208 - 3 - 46 + (line - textScrollPos) * lineHeight - stateTimer * 5, 20);
                  }
               }
            }
         }

         // These checks run before the 4-frame scroll: on the dialog's last line with no row below
         // the current one the dialog ends at once, and on an earlier line with no row below it
         // the next line starts at row 0.
         if (dialogLineIndex >= this.dialogTexts[dialogIndexCurrent].length - 1) {
            if (textScrollPos + 1 > lineCount - 1) {
               this.advanceDialog();
               this.typewriterActive = false;
               return;
            }
         } else if (textScrollPos + 1 >= lineCount) {
            ++dialogLineIndex;
            textScrollPos = 0;
            stateTimer = 0;
            this.typewriterActive = false;
            return;
         }

         ++stateTimer;
         // After 4 frames at 5 px the text has moved 20 px, one row, and textScrollPos moves
         // forward by one.
         if (stateTimer >= 4) {
            this.typewriterActive = false;
            if (dialogLineIndex >= this.dialogTexts[dialogIndexCurrent].length - 1) {
               if (textScrollPos + 1 > lineCount - 1) {
                  this.advanceDialog();
                  this.typewriterActive = false;
                  stateTimer = 0;
                  return;
               }

               ++textScrollPos;
            } else {
               if (textScrollPos + 1 >= lineCount) {
                  ++dialogLineIndex;
                  textScrollPos = 0;
                  stateTimer = 0;
                  this.typewriterActive = false;
                  return;
               }

               ++textScrollPos;
            }

            this.typewriterActive = false;
         }

         return;
      }

      // Idle view: two rows without clipping; the method returns as soon as it passes the last
      // character.
      for(int line = textScrollPos; line < textScrollPos + 2; ++line) {
         if (line <= lineCount - 1) {
            for(int ch = line * 9; ch < (line + 1) * 9; ++ch) {
               if (ch > textLines.length - 1) {
                  return;
               }

               g.setColor(colorForTag(textColors[ch]));
               g.drawString(textLines[ch], x + 20 + ch % 9 * charWidth, y + 208 - 3 - 46 + (line - textScrollPos) * lineHeight, 20);
            }
         }
      }

   }

   public void setDialogTitle(String text) {
      parseColoredText(text);
   }

   /**
    * Draws the parsed characters 8 to a row starting at (10, 20), unlike the 9-character rows of
    * the dialog box.
    */
   public void drawTextLines(Graphics g) {
      int charWidth = defaultFont.charWidth('字');
      int lineHeight = defaultFont.getHeight() + 2;

      for(int ch = 0; ch < textLines.length; ++ch) {
         g.setColor(colorForTag(textColors[ch]));
         g.drawString(textLines[ch], 10 + ch % 8 * charWidth, 20 + ch / 8 * lineHeight, 20);
      }

   }

   /**
    * Tag 'A' and any unknown tag give the default pale yellow 0xFFEA5F; 'B' gives blue, 'G' green
    * and 'R' red.
    */
   public static int colorForTag(char tag) {
      switch(tag) {
      case 'A':
         return 16771679;
      case 'B':
         return 255;
      case 'G':
         return 65280;
      case 'R':
         return 16711680;
      default:
         return 16771679;
      }
   }

   // Splits text into single characters; "#X" switches the colour tag for the following characters.
   public static void parseColoredText(String text) {
      int length = text.length();
      int visible = length;

      // The first pass sizes the arrays: each '#' removes itself and the tag after it, so "#Rab"
      // gives 2 visible characters, both tagged 'R'.
      for(int pos = 0; pos < length; ++pos) {
         if (text.charAt(pos) == '#') {
            visible -= 2;
         }
      }

      textLines = new String[visible];
      textColors = new char[visible];
      int out = 0;
      // The colour restarts at 'A' for every text, and each '#' must be followed by a tag
      // character or charAt throws.
      char color = 'A';

      for(int pos = 0; pos < length; ++pos) {
         char ch = text.charAt(pos);
         if (ch == '#') {
            ++pos;
            color = text.charAt(pos);
         } else {
            textLines[out] = ch + "";
            textColors[out] = color;
            ++out;
         }
      }

   }

   /**
    * Every dialog returns to play: state 7, or 43 in tutorial mode. Dialog 4 also clears the
    * character's paused, and dialog 8 unpauses the map. If gameWorld.dead is set
    * afterwards, state 12 replaces 7.
    */
   public void advanceDialog() {
      switch(dialogIndexCurrent) {
      case 4:
         gameWorld.hero.paused = false;
         setState((byte)7);
         break;
      case 8:
         setState((byte)7);
         gameWorld.stage.paused = false;
         break;
      case 11:
         setState((byte)7);
         break;
      case 13:
         setState((byte)7);
         break;
      case 17:
         setState((byte)7);
         break;
      default:
         setState((byte)7);
      }

      // The popup flag is cleared for every dialog, whatever state was chosen above.
      popupActive = false;
      if (gameWorld.dead) {
         setState((byte)12);
      }

   }

   /**
    * This is state 15. The closing circle runs for frames 0..10 with GameMIDlet.sleepTime set to
    * 80, and then the outcome is chosen. A dead character outside subState 1 goes to retry screen 20.
    * nextStage 99 or -1 goes to ending scroll 18. Anything else loads nextStage through state 1.
    */
   private void drawStartAnimation(Graphics g) {
      GameMIDlet.sleepTime = 80;
      int steps = 10;
      if (stateTimer <= steps) {
         // opening false makes the circle close, covering more of the screen each frame.
         this.drawCircleTransition(stateTimer, steps, LevelScene.cameraX - 200 + 88, LevelScene.cameraY - 200 + 104, false);
      } else {
         LevelScene.setCamera(0, 0);
         gameWorld.hero.facingLeft = false;
         // A dead character is checked first, so a pending stage change does not take effect after
         // dying.
         if (gameWorld.hero.health <= 0 && gameWorld.subState != 1) {
            Painter.reset();
            System.out.println("in");
            setState((byte)20);
            return;
         }

         if (gameWorld.nextStage == 99) {
            setState((byte)18);
         } else if (gameWorld.nextStage == -1) {
            Painter.reset();
            setState((byte)18);
         } else {
            // On stage 21, checkStageExit(true) runs before the stage number changes.
            if (gameWorld.stageId == 21) {
               gameWorld.checkStageExit(true);
            }

            // The loading screen is entered before stageId takes the new value; the assignment
            // still happens in this paint, so loading in the next frame uses the new stage.
            setState((byte)1);
            gameWorld.stageId = gameWorld.nextStage;
         }
      }

      ++stateTimer;
      // The row timers start one after another: row 0 counts every frame, and each later row
      // starts counting once the row before it passes scrollStep. After frame 3 the values are 3,
      // 2 and 1 for rows 0 to 2.
      ++this.rowTimers[0];

      for(int row = 0; row < this.rowTimers.length - 1; ++row) {
         if (this.rowTimers[row] > this.scrollStep) {
            ++this.rowTimers[row + 1];
         }
      }

   }

   /**
    * State 14: the circle opens over the running game for frames 0..10, then play resumes and
    * introRunning is cleared.
    */
   private void drawCircleWipe(Graphics g) {
      int steps = 10;
      if (stateTimer <= steps) {
         this.drawCircleTransition(stateTimer, steps, LevelScene.cameraX - 200 + 88, LevelScene.cameraY - 200 + 104, true);
      } else {
         setState((byte)7);
         introRunning = false;
      }

      ++stateTimer;
   }

   /**
    * With steps 10 each step is 36 degrees. Opening draws a filled 400x400 shape centred on the
    * screen, starting at 90 degrees, whose sweep shrinks from 360 to 0; closing inverts step so
    * the sweep grows from 0 to 360. Example: opening at step 3 gives 252 degrees.
    */
   public void drawCircleTransition(int step, int steps, int x, int y, boolean opening) {
      if (!opening) {
         step = steps - step;
      }

      Painter.drawShape((byte)2, LevelScene.cameraX - 200 + 88, LevelScene.cameraY - 200 + 104, 400, 400, 90, (steps - step) * (360 / steps), true, 20, 0, 3000);
   }

   /**
    * This is state 42. Four arcs start 90 degrees apart and each sweeps stateTimer*9 degrees, so
    * at frame 10 each covers 90 and the screen is full. Frame 11 returns to play and resets the
    * world's script fields.
    */
   public void drawSpinTransition(Graphics g) {
      if (stateTimer < 11) {
         for(int quarter = 0; quarter < 4; ++quarter) {
            Painter.drawShape((byte)2, LevelScene.cameraX - 200 + 88, LevelScene.cameraY - 200 + 104, 400, 400, 90 * quarter, stateTimer * 9, true, 20, 0, 3000);
         }
      } else {
         setState((byte)7);
         gameWorld.scriptPlaying = true;
         gameWorld.scriptIndex = 2;
         gameWorld.scriptStep = 0;
      }

      ++stateTimer;
   }

   /**
    * State 6: the about lines are spaced 20 px apart, starting 10 px above y, which is
    * screenOriginY.
    */
   private void drawHelpPage(Graphics g, int x, int y) {
      clearScreen(g, 0);
      g.setFont(defaultFont);

      for(int line = 0; line < aboutTexts.length; ++line) {
         Painter.drawText((byte)4, aboutTexts[line], x + 88, y - 10 + line * 20, 1 | 16, 12596935, 1);
      }

      this.drawSoftKeys("", "返回");
   }

   /**
    * Reads /dat/<name> in 2048-byte chunks, decodes it as UTF-8 and returns it; a missing resource
    * returns the empty string.
    */
   static String readTextResource(String name) {
      String result = "";
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);
      byte[] chunk = new byte[2048];

      try {
         InputStream input = GameCanvas.class.getResourceAsStream("/dat/" + name);
         if (input != null) {
            int read;
            while((read = input.read(chunk)) > 0) {
               output.write(chunk, 0, read);
            }

            byte[] bytes = buffer.toByteArray();
            result = new String(bytes, "UTF-8");
            // The substring prints need at least 4 characters. A shorter file throws inside the
            // try, which is caught and logged, and the result decoded before the prints is still
            // returned.
            System.out.println("strReturn:" + result + "  " + result.length());
            System.out.println("bbb:" + result.substring(0, 1));
            System.out.println("bbb:" + result.substring(1, 2));
            System.out.println("bbb:" + result.substring(1, 4));
            input.close();
         } else {
            System.out.println("null");
         }

         output.close();
         buffer.close();
      } catch (Exception e) {
         System.out.println("txt load error:" + name);
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Splits text on separator, dropping a '\r' before each separator, trimming each piece and
    * skipping empty ones; for "xa\nb\r\n\nc" with "\n" the result is a, b, c.
    */
   public static String[] splitLines(String text, String separator) {
      Vector parts = new Vector();
      // Scanning starts at index 1, so the first character of text never appears in any piece.
      int start = 1;
      boolean done = false;

      while(!done) {
         int end = text.indexOf(separator, start);
         if (end == -1) {
            end = text.length();
            done = true;
         }

         int cut = end;
         if (end > 0 && text.charAt(end - 1) == '\r') {
            cut = end - 1;
         }

         String part = text.substring(start, cut).trim();
         if (!part.equals("")) {
            parts.addElement(part);
         }

         // The scan resumes one character past the match, so the separator is expected to be a
         // single character.
         start = end + 1;
      }

      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   private void drawHelpScreen(Graphics g, int x, int y) {
      int perPage = 4;
      // With 15 entries and 4 per page this gives (14 / 4) + 1 = 4 pages.
      this.helpPageCount = (helpTexts.length - 1) / 4 + 1;
      // stateTimer is the page index here; -1 wraps to 3 and 4 wraps to 0, but the formula only
      // covers values down to minus the page count.
      if (stateTimer >= this.helpPageCount || stateTimer < 0) {
         stateTimer = (stateTimer + this.helpPageCount) % this.helpPageCount;
      }

      int first = stateTimer * 4;
      clearScreen(g, 0);
      Painter.drawText((byte)4, "游戏帮助", 89 + LevelScene.cameraX, 45 + LevelScene.cameraY, 17, 12596935, 111);

      for(int line = 0; line < 4 && first + line < helpTexts.length; ++line) {
         Painter.drawText((byte)4, helpTexts[first + line], LevelScene.cameraX + 88, 70 + line * 24 + LevelScene.cameraY, 17, 12596935, 111);
      }

      // The arrows are hidden on the first and last pages.
      if (stateTimer != 0) {
         Painter.drawText((byte)4, "<<", 87 + LevelScene.cameraX, 173 + LevelScene.cameraY, 40, 12596935, 111);
      }

      if (stateTimer != this.helpPageCount - 1) {
         Painter.drawText((byte)4, ">>", 89 + LevelScene.cameraX, 173 + LevelScene.cameraY, 36, 12596935, 111);
      }

      this.drawSoftKeys("", "返回");
   }

   /**
    * State 21: shows a thank-you line for about 30 frames, then quits.
    */
   private void drawThanks(Graphics g) {
      LevelScene.setCamera(0, 0);
      String[] lines = new String[]{"感谢使用"};
      g.setFont(defaultFont);

      for(int line = 0; line < lines.length; ++line) {
         Painter.drawText((byte)4, lines[line], 88, 40 + line * 20, 1 | 16, 16777215, 1);
      }

      ++stateTimer;
      if (stateTimer > 30) {
         GameMIDlet.quit();
      }

   }

   /**
    * State 4: shows the sound setting; keyPressed flips soundToggle with the left soft key, fire
    * or 5.
    */
   private void drawSettings(Graphics g, int x, int y) {
      clearScreen(g, 0);
      Painter.drawText((byte)4, "游戏设置", 89 + x, 30 + y, 17, 12596935, 1);
      Painter.drawText((byte)4, "声音  " + (soundToggle ? "开" : "关"), 88 + x, 90 + y, 1 | 16, 12596935, 1);
      this.drawSoftKeys("设置", "返回");
   }

   /**
    * Wraps a step past either end: wrapIndex(-1, 6) is 5 and wrapIndex(6, 6) is 0. In-range values
    * pass through a byte cast, so they are expected to stay below 128.
    */
   public int wrapIndex(int index, int count) {
      int result = (byte)index;
      if (index < 0) {
         result = count - 1;
      }

      if (index > count - 1) {
         result = 0;
      }

      return result;
   }

   public static void playMusicIfEnabled() {
      if (!soundToggle) {
         return;
      }
   }

   public void stopMusic() {
      if (soundToggle) {
         return;
      }
   }

   /**
    * Every key goes to gameWorld.onGameKey before the state switch, whatever the state; state 44
    * passes it a second time. Negative codes are the device's non-character keys; digits, '*' and
    * '#' arrive as their character codes.
    */
   public void keyPressed(int keyCode) {
      // Recorded before dispatch; keyReleased zeroes it in the play states.
      this.lastKeyCode = keyCode;
      gameWorld.onGameKey(keyCode);
      switch(gameState) {
      case -3:
         MenuScreens.splashKeyPressed(keyCode);
         break;
      case -2:
         setState((byte)-1);
         break;
      case -1:
         setState((byte)34);
         break;
      case 0:
         setState((byte)2);
         break;
      case 2:
         // Selection keys only raise pendingMenuAction, and drawMainMenu acts on it in the next
         // paint. Down, right, 6 and 8 move forward and up, left, 2 and 4 move back, wrapping over
         // the six items.
         switch(keyCode) {
         case -6:
         case -5:
         case 53:
            if (!pendingMenuAction) {
               pendingMenuAction = true;
            }
            break;
         case -4:
         case -2:
         case 54:
         case 56:
            this.keyRightLatch = true;
            if (menuIndex < this.mainMenuItems.length - 1) {
               ++menuIndex;
            } else {
               menuIndex = 0;
            }
            break;
         case -3:
         case -1:
         case 50:
         case 52:
            this.keyUpLatch = true;
            if (menuIndex > 0) {
               --menuIndex;
            } else {
               menuIndex = this.mainMenuItems.length - 1;
            }
         }
         break;
      case 3:
         // In the pause menu the right soft key resumes play; confirming runs the highlighted
         // item: 0 resume, 1 help, 2 the quit prompt (60).
         switch(keyCode) {
         case -7:
            setState((byte)7);
            break;
         case -6:
         case -5:
         case 53:
            switch(menuIndex) {
            case 0:
               setState((byte)7);
               break;
            case 1:
               setState((byte)5);
               break;
            case 2:
               setState((byte)60);
            }

            menuIndex = 0;
            break;
         case -2:
         case 56:
            if (menuIndex < this.pauseMenuItems.length - 1) {
               ++menuIndex;
            } else {
               menuIndex = 0;
            }
            break;
         case -1:
         case 50:
            if (menuIndex > 0) {
               --menuIndex;
            } else {
               menuIndex = this.pauseMenuItems.length - 1;
            }
         }
         break;
      case 4:
         switch(keyCode) {
         case -7:
            // The right soft key returns to whichever screen opened the settings.
            setState(lastGameState);
            break;
         case -6:
         case -5:
         case 53:
            soundToggle = !soundToggle;
            if (soundToggle) {
               playMusicIfEnabled();
            } else {
               this.stopMusic();
            }
         }
         break;
      case 5:
         // Either soft key leaves help; left and right turn pages, wrapping at both ends.
         switch(keyCode) {
         case -7:
         case -6:
            stateTimer = 0;
            setState(lastGameState);
            break;
         case -4:
         case 54:
            if (stateTimer < this.helpPageCount - 1) {
               ++stateTimer;
            } else {
               stateTimer = 0;
            }
            break;
         case -3:
         case 52:
            if (stateTimer > 0) {
               --stateTimer;
            } else {
               stateTimer = this.helpPageCount - 1;
            }
         }
         break;
      case 6:
         switch(keyCode) {
         case -7:
         case -6:
            setState(lastGameState);
         }
         break;
      case 7:
      case 43:
         this.handleTutorialKey(keyCode);
         // The key reaches the character only when no trigger popup is showing (status 1), so
         // while a popup is up the player can only acknowledge it. The check needs tutorialStep in
         // 10..20 to stay inside the 11 trigger rows.
         if (tutorialStep >= 10 && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            break;
         }

         gameWorld.hero.onKeyPressed(keyCode);
         break;
      case 8:
         switch(keyCode) {
         case -6:
         case -5:
            // stateTimer holds the choice 0..2 here: 0 goes to loading, 1 to the main menu, 2 to
            // the thank-you screen; down and up wrap over the three.
            switch(stateTimer) {
            case 0:
               setState((byte)1);
               break;
            case 1:
               setState((byte)2);
               break;
            case 2:
               setState((byte)21);
            }
            break;
         case -2:
            stateTimer = stateTimer + 1 >= 3 ? 0 : stateTimer + 1;
            break;
         case -1:
            stateTimer = stateTimer - 1 <= -1 ? 2 : stateTimer - 1;
         }
         break;
      case 9:
         switch(keyCode) {
         case -6:
            setState((byte)7);
         }
         break;
      case 10:
         switch(keyCode) {
         case -5:
         case -2:
         case 53:
         case 56:
            // A scroll step starts only when none is running, so holding or repeating the key
            // cannot restart it halfway.
            if (!this.typewriterActive) {
               this.typewriterActive = true;
               stateTimer = 0;
            }
            break;
         // Key 0 skips the rest of the dialog.
         case 48:
            this.advanceDialog();
            this.typewriterActive = false;
            stateTimer = 0;
         }
         break;
      case 17:
         // Keys are accepted only once stateTimer has reached 84; acceptance reloads the tables
         // and dialog data before the main menu.
         if (stateTimer >= 84) {
            Painter.reset();
            sceneManager.initTables();
            this.loadDialogData();
            setState((byte)2);
         }
         break;
      case 20:
         switch(keyCode) {
         case -7:
            setState((byte)2);
            break;
         case -6:
         case -5:
         case 53:
            Painter.reset();
            // Choice 0 refills health and energy and replays the stage through the loading screen;
            // choice 1 goes to the main menu.
            switch(stateTimer) {
            case 0:
               setState((byte)1);
               gameWorld.hero.health = gameWorld.hero.maxHealth;
               gameWorld.hero.energy = gameWorld.hero.maxEnergy;
               break;
            case 1:
               setState((byte)2);
            }

            stateTimer = 0;
            break;
         case -4:
         case -2:
         case 54:
         case 56:
            if (stateTimer < 1) {
               ++stateTimer;
            } else {
               stateTimer = 0;
            }
            break;
         case -3:
         case -1:
         case 50:
         case 52:
            if (stateTimer > 0) {
               --stateTimer;
            } else {
               stateTimer = 1;
            }
         }
         break;
      case 22:
         switch(keyCode) {
         case -6:
         case -5:
         case 53:
            // The story can be skipped only after 30 frames; with dialogFinished set it leads to
            // the ending scroll instead of the logo.
            if (stateTimer > 30) {
               if (this.dialogFinished) {
                  setState((byte)18);
                  this.dialogLines = null;
               } else {
                  this.dialogLines = null;
                  setState((byte)17);
               }
            }
         }
         break;
      case 23:
         sceneManager.handleUpgradeKey(keyCode);
         break;
      case 28:
         switch(keyCode) {
         case -7:
            setState(lastGameState);
         }
         break;
      case 30:
      case 31:
         sceneManager.handleArchiveKey(keyCode);
         break;
      case 33:
         switch(keyCode) {
         case -7:
            soundToggle = false;
            setState((byte)34);
            break;
         case -6:
         case -5:
         case 53:
            soundToggle = true;
            setState((byte)34);
         }
         break;
      case 35:
         switch(keyCode) {
         case -7:
            setState((byte)23);
            break;
         case -6:
         case -5:
         case 53:
            setState((byte)36);
         }
         break;
      case 36:
         switch(keyCode) {
         case -7:
            setState(lastGameState);
            break;
         case -4:
         case -3:
         case 52:
         case 54:
            // The XOR flips stateTimer between 0 and 1 for a two-way choice.
            stateTimer ^= 1;
         }
         break;
      case 44:
         // The world has already received this key once at the top of keyPressed.
         gameWorld.onGameKey(keyCode);
         switch(keyCode) {
         case -4:
         case 54:
            this.pressedKeyState = 1;
            break;
         case -3:
         case 52:
            this.pressedKeyState = 0;
            break;
         case -2:
         case 56:
            this.pressedKeyState = 3;
            break;
         case -1:
         case 50:
            this.pressedKeyState = 2;
         }
         break;
      case 45:
         setState((byte)7);
         break;
      case 50:
         // any key resumes the state saved in hideNotify
         playMusicIfEnabled();
         // Resuming assigns gameState directly instead of calling setState, so stateTimer,
         // menuIndex and lastGameState keep their values from before the hide.
         gameState = this.savedStateBeforeHide;
         this.hidden = false;
         break;
      case 60:
         switch(keyCode) {
         case -7:
            setState((byte)3);
            break;
         case -6:
         case -5:
         case 53:
            // stateTimer 0 leaves to the main menu, resetting Painter; 1 goes back to the pause
            // menu.
            switch(stateTimer) {
            case 0:
               setState((byte)2);
               Painter.reset();
               break;
            case 1:
               setState((byte)3);
            }

            stateTimer = 0;
            break;
         case -4:
         case -2:
         case 54:
         case 56:
            if (stateTimer < 1) {
               ++stateTimer;
            } else {
               stateTimer = 0;
            }
            break;
         case -3:
         case -1:
         case 50:
         case 52:
            if (stateTimer > 0) {
               --stateTimer;
            } else {
               stateTimer = 1;
            }
         }
         break;
      case 61:
         gameWorld.onQuizKey(keyCode);
         break;
      case 70:
         switch(keyCode) {
         // In the exit prompt the right soft key moves to state 71; confirming returns to the
         // screen that opened the prompt.
         case -7:
            setState((byte)71);
            break;
         case -6:
         case -5:
         case 53:
            setState(lastGameState);
         }
         break;
      case 71:
         switch(keyCode) {
         // Both keys quit; confirming first sets launch mode 1.
         case -7:
            GameMIDlet.quit();
            break;
         case -6:
         case -5:
         case 53:
            GameMIDlet.setLaunchMode(1);
            GameMIDlet.quit();
         }
         break;
      case 73:
         switch(keyCode) {
         // The right soft key returns to the main menu; the left sets launch mode 0 and quits.
         case -7:
            setState((byte)2);
            break;
         case -6:
            GameMIDlet.setLaunchMode(0);
            GameMIDlet.quit();
         }
      }

   }

   /**
    * Releasing any key clears the direction held for state 44 and the key's flag bit; only the two
    * play states pass the release to the character.
    */
   public void keyReleased(int keyCode) {
      this.pressedKeyState = -1;
      if (gameState == 7 || gameState == 43) {
         gameWorld.hero.onKeyReleased(keyCode);
         this.lastKeyCode = 0;
      }

      clearFlag(keyCode);
   }

   public void drawTopBanner(Graphics g, int x, int y, int width, int height) {
      Painter.drawRegion(29, x, y, 0, 0, 177, 47, 20, (byte)0, 100);
   }

   /**
    * Commands with a higher depth are drawn later, so they appear on top; queueSize is zeroed
    * afterwards, so each frame has to queue everything again.
    */
   private void flushDrawQueue(Graphics g) {
      this.sortDrawQueue();

      for(int entry = 0; entry < Painter.queueSize; ++entry) {
         Painter.drawQueued(g, Painter.queueOrder[entry]);
      }

      Painter.queueSize = 0;
   }

   // insertion sort of the queued draw commands by depth
   private void sortDrawQueue() {
      for(int entry = 1; entry < Painter.queueSize; ++entry) {
         // The comparison is strict, so commands with equal depth keep their queue order. Depths
         // 5, 1 and 3 in queue order give a draw order of 1, 2, 0.
         if (Painter.queueDepth[Painter.queueOrder[entry]] < Painter.queueDepth[Painter.queueOrder[entry - 1]]) {
            int moving = Painter.queueOrder[entry];
            int pos = entry - 1;

            do {
               Painter.queueOrder[pos + 1] = Painter.queueOrder[pos];
            } while(--pos >= 0 && Painter.queueDepth[moving] < Painter.queueDepth[Painter.queueOrder[pos]]);

            Painter.queueOrder[pos + 1] = moving;
         }
      }

   }

   public void showNotify() {
   }

   /**
    * Called when the canvas leaves the screen: the state is saved once and replaced with the pause
    * screen 50, and all key bits are dropped because their releases may never arrive.
    */
   public void hideNotify() {
      if (!this.hidden) {
         this.savedStateBeforeHide = gameState;
      }

      this.hidden = true;
      gameState = 50;
      achievementFlags = 0;
   }

   public void noopInts(int x, int y) {
   }

   /**
    * Draws nested rounded rectangles: an optional dark outline 2 px outside the box, a border, a
    * lighter inner border 1 px in, and a fill inset 2 px on each side. A width of 61 gives a fill
    * 57 px wide.
    */
   public static void drawFrame(int x, int y, int width, int height, int layer, boolean outlined) {
      if (outlined) {
         Painter.fillRect((byte)1, x - 2, y - 2, width + 4, height + 4, true, 20, 0, layer);
         Painter.drawShape((byte)0, x - 1, y - 1, width + 2, height + 2, 4, 4, true, 20, 5765631, layer);
      }

      Painter.drawShape((byte)0, x, y, width, height, 4, 4, true, 20, 10820132, layer);
      Painter.drawShape((byte)0, x + 1, y + 1, width - 2, height - 2, 4, 4, true, 20, 16772191, layer);
      Painter.fillRect((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 16744448, layer);
   }

   public void noopUpdate(int x, int y, int value) {
   }

   public void drawItemSlot(int x, int y, boolean selected, String label) {
      String[] labels = new String[]{"属性", "背包", "装备", "任务", "技能", "菜单", "合成"};
      int found = 0;

      for(int index = 0; index < labels.length; ++index) {
         if (label == labels[index]) {
            found = index;
            break;
         }
      }

      int width = 61;
      // The 61 px frame is centred across the screen at x + 57.
      drawFrame(x + (176 - width) / 2, y, width, 21, 10, false);
   }

   /**
    * Entering state 40 records the current state as lastGameState, which drawPopupMenu checks when
    * the popup ends.
    */
   public static void showPopupList(String[] lines, byte nextState) {
      dialogPopupNextState = nextState;
      dialogPopupLines = lines;
      setState((byte)40);
   }

   /**
    * The popup stays up while stateTimer counts to 11, then moves on; a popup opened from state 46
    * always leads to 80 instead of the requested state.
    */
   public void drawPopupMenu(int x, int y) {
      drawListBox(x - 0, y, 176, 25 * dialogPopupLines.length + 1, dialogPopupLines, 20);
      ++stateTimer;
      if (stateTimer > 10) {
         if (lastGameState == 46) {
            setState((byte)80);
         } else {
            setState(dialogPopupNextState);
         }
      }

   }

   /**
    * Nothing is drawn while gameWorld.cooldown is positive. The box height comes from the line
    * count, 25 px per line plus 1, so four lines give 101; the height argument is not used.
    */
   public static void drawListBox(int x, int y, int width, int height, String[] lines, int layer) {
      if (gameWorld.cooldown > 0) {
         return;
      }

      int boxHeight = 25 * lines.length + 1;
      Painter.fillRect((byte)1, x, y, width, boxHeight, true, 20, 6371384, layer);
      Painter.fillRect((byte)1, x, y + 5, width, boxHeight - 2, true, 20, 6371384, layer);
      Painter.fillRect((byte)1, x, y + 2, width, boxHeight - 4, true, 20, 5743319, layer);

      for(int line = 0; line < lines.length; ++line) {
         // Each line is drawn twice, a grey copy 1 px down and right, then the white text over it.
         Painter.drawText((byte)4, lines[line], x + width / 2 + 1, y + 3 + 25 * line + 1, 17, 11711407, layer);
         Painter.drawText((byte)4, lines[line], x + width / 2, y + 3 + 25 * line, 17, 16777215, layer);
      }

   }

   public static final String intToString(int value) {
      return new Integer(value).toString();
   }

   public void drawLabel(int layer, boolean pressed, int x, int y, String text, int color) {
      Painter.drawText((byte)4, text, x, pressed ? y + 1 : y, 20, color, layer + 1);
   }

   public void noopAt(int x, int y, int value) {
   }

   /**
    * Digits are collected least significant first and drawn most significant first, each one step
    * of digitWidth + spacing to the right; 305 draws 3, 0, 5 and returns 3. Zero draws a single 0,
    * and value must not be negative.
    */
   public static int drawNumber(int image, int value, int x, int y, int digitWidth, int spacing, int anchor, int layer, int digitHeight, int srcY) {
      int width = digitWidth;
      int count = 0;
      // Ten slots hold every digit of the largest int.
      int[] digits = new int[10];

      do {
         digits[count] = value % 10;
         value /= 10;
         ++count;
      } while(value > 0);

      for(int digit = 0; digit < count; ++digit) {
         Painter.drawRegion(image, x + digit * (width + spacing), y, digits[count - 1 - digit] * digitWidth, srcY, digitWidth, digitHeight, anchor, (byte)0, layer);
      }

      return count;
   }

   /**
    * Plays the stage banner during the first frames after loading: nothing for stateTimer 0..3,
    * then drawBanner steps 0..20, and at 25 the banner stops and stateTimer returns to 0.
    */
   public void drawStoryLine(int x, int y, int stage) {
      if (this.pendingTipActive) {
         if (stateTimer > 3) {
            this.drawBanner(x, y, stateTimer - 4, storyTexts[stage]);
         }

         ++stateTimer;
         if (stateTimer == 25) {
            this.pendingTipActive = false;
            stateTimer = 0;
         }
      }

   }

   /**
    * Steps 0..4 draw a 1 px line growing from the centre, 1 + 44 * step px wide, so step 4 spans
    * 177 px. Steps 5..7 open a band vertically, 7 px high at step 5 and 22 px at step 7. From step
    * 8 on, the full 30 px band is drawn from y 89 with the title.
    */
   public void drawBanner(int x, int y, int step, String title) {
      int bandHeight = 30;
      int centerX = 88;
      int centerY = 104;
      if (step <= 4) {
         Painter.fillRect((byte)1, x + centerX - 176 * step / 8, y + centerY, 1 + 176 * step / 4, 1, true, 20, 470404, 100);
      } else if (step < 8) {
         Painter.fillRect((byte)1, x, y + centerY - (step - 4) * bandHeight / 8, 176, (step - 4) * bandHeight / 4, true, 20, 470404, 100);
      } else {
         Painter.fillRect((byte)1, x, y + centerY - bandHeight / 2, 176, bandHeight, true, 20, 470404, 100);
         Painter.drawText((byte)4, title, x + 88, y + centerY - bandHeight / 2 + 3, 17, 15724416, 100);
      }

   }

   /**
    * State 33: the left soft key (yes) turns sound on and the right soft key turns it off; both
    * continue to the loading screen 34.
    */
   public void drawMusicQuestion(Graphics g) {
      clearScreen(g, 0);
      Painter.drawImage(71, LevelScene.cameraX + 88 - 15, 104 + LevelScene.cameraY - 10, 36, (byte)0, 20);
      Painter.drawText((byte)4, "是否开启音乐", 88, 104, 17, 16771679, 50);
      this.drawSoftKeys("是", "否");
   }

   /**
    * This is state 34. It shows the same progress bar as the loading screen while data loads one
    * piece per frame: SaveManager.initTables at 3, dialog.dat at 4 and the role2.dat animations at
    * 6. At 11 the story screen (22) starts.
    */
   public void drawCharacterIntro(Graphics g) {
      clearScreen(g, 0);
      Painter.drawImage(66, LevelScene.cameraX, LevelScene.cameraY, 20, (byte)0, 0);
      int offset = 50;
      int runnerX = LevelScene.cameraX + 14 + stateTimer * 153 / 10;
      Painter.drawRegion(68, runnerX, 150 + LevelScene.cameraY, stateTimer % 3 * 32, 0, 32, 30, 33, (byte)0, 20);
      Painter.drawRegion(67, LevelScene.cameraX + 15, LevelScene.cameraY + 189, 0, 0, stateTimer * 153 / 10, 6, 20, (byte)0, 20);
      ++stateTimer;
      switch(stateTimer) {
      case 3:
         sceneManager.initTables();
         break;
      case 4:
         this.loadDialogData();
         break;
      case 6:
         Object[] data = AnimationData.loadPackedFile("role2.dat");
         AnimationData.role2Data = (short[])data[0];
         AnimationData.role2Frames = (short[][])data[1];
         AnimationData.role2Mask = (byte[])data[2];
         AnimationData.loadAllData();
         break;
      case 11:
         setState((byte)22);
         if (soundToggle) {
            playMusicIfEnabled();
         }
      }

   }

   /**
    * This restores new-game values before the tutorial or a load. scriptDone is zeroed first, so
    * the search at the end always picks index 0 when scriptDone is not empty.
    */
   public void resetGameData() {
      System.out.println("in");
      gameWorld.subState = 0;
      gameWorld.scriptFlag = false;
      gameWorld.flagT = false;
      gameWorld.running = true;
      gameWorld.enemiesDefeated = 0;
      gameWorld.heroAnimIndex = 0;
      SaveManager.limit = 50;
      gameWorld.hero.xp = 0;
      SaveManager.mode = 1;
      SaveManager.bonus = new int[]{0, 0};
      SaveManager.flags = new byte[]{0, 1};

      int index;
      for(index = 0; index < gameWorld.scriptDone.length; ++index) {
         gameWorld.scriptDone[index] = 0;
      }

      for(index = 0; index < SaveManager.archive.length; ++index) {
         SaveManager.archive = new byte[40][15];
      }

      for(index = 0; index < SaveManager.deck.length; ++index) {
         SaveManager.deck = new byte[5][15];
      }

      SaveManager.coins = 20;
      // Progress and levels get new zeroed arrays, and the stage goes back to 0 before item
      // effects are recomputed below.
      sceneManager.progress = new short[]{0, 0, 0, 0};
      sceneManager.levels = new short[]{0, 0, 0, 0};
      gameWorld.stageId = 0;
      gameWorld.hero.rank = 1;
      gameWorld.enemies = null;
      gameWorld.hero.attackTimer = 0;
      // Runs after the archive and deck arrays have been replaced with new zeroed ones, so item
      // effects are computed from the reset data.
      sceneManager.applyItemEffects();

      for(index = 0; index < gameWorld.scriptDone.length; ++index) {
         if (gameWorld.scriptDone[index] == 0) {
            gameWorld.scriptIndex = index;
            break;
         }
      }

   }

   /**
    * State 17: the logo shows for 21 frames, then the main menu.
    */
   public void drawLogo(Graphics g) {
      clearScreen(g, 0);
      Painter.drawImage(82, LevelScene.cameraX, LevelScene.cameraY, 20, (byte)0, 3);
      ++stateTimer;
      if (stateTimer > 20) {
         setState((byte)2);
      }

   }

   /**
    * Gives each key a distinct bit: the soft, direction and fire keys take 1..64 and the digits
    * '0'..'9' take 128 up to 65536, doubling each time; '5' (53) maps to 4096. Any other key, '*'
    * and '#' included, maps to 0, so setting, clearing or testing it has no effect.
    */
   public static int flagBitFor(int keyCode) {
      switch(keyCode) {
      case -7:
         return 32;
      case -6:
         return 16;
      case -5:
         return 64;
      case -4:
         return 8;
      case -3:
         return 4;
      case -2:
         return 2;
      case -1:
         return 1;
      case 48:
         return 128;
      case 49:
         return 256;
      case 50:
         return 512;
      case 51:
         return 1024;
      case 52:
         return 2048;
      case 53:
         return 4096;
      case 54:
         return 8192;
      case 55:
         return 16384;
      case 56:
         return 32768;
      case 57:
         return 65536;
      default:
         return 0;
      }
   }

   public static boolean isFlagSet(int keyCode) {
      return (achievementFlags & flagBitFor(keyCode)) != 0;
   }

   public static void setFlag(int keyCode) {
      achievementFlags |= flagBitFor(keyCode);
   }

   public static void clearFlag(int keyCode) {
      achievementFlags &= ~flagBitFor(keyCode);
   }

   /**
    * Masks everything outside the window (x, y, width, height) with black at depth 100, measuring
    * from the camera. The window for state 39 starts at screenOriginY, so its top strip is 50 px
    * high.
    */
   public void drawBlackBorders(int x, int y, int width, int height) {
      Painter.fillRect((byte)1, LevelScene.cameraX, LevelScene.cameraY, 176, y - LevelScene.cameraY, true, 20, 0, 100);
      Painter.fillRect((byte)1, LevelScene.cameraX, height + y, 176, 208 - (y - LevelScene.cameraY + height), true, 20, 0, 100);
      Painter.fillRect((byte)1, LevelScene.cameraX, LevelScene.cameraY, x - LevelScene.cameraX, 208, true, 20, 0, 100);
      Painter.fillRect((byte)1, x + width, LevelScene.cameraY, 176 - (x - LevelScene.cameraX + width), 208, true, 20, 0, 100);
   }

   /**
    * Step -2 makes the first tutorial paint start and then finish the intro script. The trigger
    * rows list a point and a status for steps 10..20, and the loading screen leads to state 43
    * because tutorialMode is set.
    */
   public void startTutorial() {
      tutorialStep = -2;
      tutorialMode = true;
      gameWorld.stageId = 0;
      this.tutorialTriggers = new short[][]{{220, 863, 0}, {733, 863, 0}, {1640, 839, 0}, {1713, 839, 0}, {1900, 647, 0}, {2045, 647, 0}, {2570, 647, 0}, {1706, 527, 0, 2560, 479}, {1090, 623, 0}, {156, 287, 0}, {-100, -100, 0}};
      setState((byte)1);
   }

   public void drawTutorialScene(Graphics g) {
      // energy is refilled on every paint so skills can always be tried.
      gameWorld.hero.energy = gameWorld.hero.maxEnergy;
      // While the current trigger's popup is showing (status 1) the world is not updated, so play
      // is frozen until the key acknowledges it.
      if (tutorialStep >= 10) {
         if (this.tutorialTriggers[tutorialStep - 10][2] != 1) {
            gameWorld.updateGame();
         }
      } else {
         gameWorld.updateGame();
      }

      gameWorld.paintScene(g, true);
      // Both script steps run in the same paint: startScript moves the step to -1, then
      // finishScript at once moves it on to 0.
      if (tutorialStep == -2) {
         gameWorld.startScript();
         tutorialStep = -1;
      }

      if (tutorialStep == -1) {
         gameWorld.finishScript();
         tutorialStep = 0;
      }

      // Reaching this point without the key (bonusPoint[3] == 0) moves the character 70 px, in a
      // direction set by facingLeft, and shows a popup. With the key, the start animation leads to
      // stage 1 and tutorial mode ends.
      if (Math.abs(gameWorld.hero.posX - gameWorld.stage.startPoint[0]) <= 10 && Math.abs(gameWorld.hero.posY - gameWorld.stage.startPoint[1]) <= 20) {
         if (gameWorld.stage.bonusPoint[3] == 0) {
            if (gameWorld.hero.facingLeft) {
               gameWorld.hero.posX += 70;
            } else {
               gameWorld.hero.posX -= 70;
            }

            gameWorld.hero.setState((byte)9);
            showPopupList(new String[]{"没有钥匙，不能过关！"}, (byte)7);
         } else {
            setState((byte)15);
            gameWorld.lastStage = gameWorld.stageId;
            gameWorld.nextStage = 1;
            tutorialMode = false;
         }
      }

      // Until the trigger lessons begin, the character cannot go past x 160.
      if (gameWorld.hero.posX >= 160 && tutorialStep < 10) {
         gameWorld.hero.posX = 160;
      }

      // Hints appear only when the character is in none of states 11-14 or 20, and both
      // gameWorld.pause and cooldown are zero or less.
      if (gameWorld.hero.state != 12 && gameWorld.hero.state != 13 && gameWorld.hero.state != 11 && gameWorld.hero.state != 20 && gameWorld.hero.state != 14 && gameWorld.pause <= 0 && gameWorld.cooldown <= 0) {
         if (tutorialStep == 0) {
            drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"欢迎来到魔法世界", "让我们先熟悉下游戏的操作", "请按照提示操作", "按5键继续"}, 200);
         }

         // Lessons 1..7 show their tutorialHints entry only while cooldown is below 2.
         if (tutorialStep > 0 && tutorialStep < 8 && gameWorld.cooldown < 2) {
            drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{this.tutorialHints[tutorialStep - 1]}, 200);
         }

         if (tutorialStep == 8) {
            drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"按右软键进入升级", "界面然后点击", "中间键升级技能"}, 200);
         }

         if (tutorialStep == 9) {
            drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"地图上有很多好吃的哟", "草莓可以恢复生命值", "菠萝可以恢复能量值", "星星用来升级技能", "按5键继续"}, 200);
         }

         if (tutorialStep >= 10) {
            // Step 17 has two trigger points: the first with 15 px horizontal tolerance, the
            // second (columns 3 and 4) with 30 px. Either sets status 1 and returns, which skips
            // the key overlays and the repaint at the end.
            if (tutorialStep == 17) {
               if (Math.abs(gameWorld.hero.posX - this.tutorialTriggers[tutorialStep - 10][0]) <= 15 && Math.abs(gameWorld.hero.posY - this.tutorialTriggers[tutorialStep - 10][1]) <= 60 && this.tutorialTriggers[tutorialStep - 10][2] != 2) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"快看，魔毯来了", "跳上去让它带你", "走向对面吧！"}, 200);
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
                  return;
               }

               if (Math.abs(gameWorld.hero.posX - this.tutorialTriggers[tutorialStep - 10][3]) <= 30 && Math.abs(gameWorld.hero.posY - this.tutorialTriggers[tutorialStep - 10][4]) <= 60 && this.tutorialTriggers[tutorialStep - 10][2] != 2) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"快看，魔毯来了", "跳上去让它带你", "走向对面吧！"}, 200);
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
                  return;
               }
            }

            // Step 18 reaches up to 120 px vertically, more than the 80 px used by the other
            // triggers below.
            if (tutorialStep == 18 && Math.abs(gameWorld.hero.posX - this.tutorialTriggers[tutorialStep - 10][0]) <= 15 && Math.abs(gameWorld.hero.posY - this.tutorialTriggers[tutorialStep - 10][1]) <= 120 && this.tutorialTriggers[tutorialStep - 10][2] != 2) {
               drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"咦，一个牌子", "上前按5号键", "上面记载着许多问题", "答对有惊喜喽！"}, 200);
               this.tutorialTriggers[tutorialStep - 10][2] = 1;
               return;
            }

            // Shared check for the remaining triggers: within 15 px horizontally and 80 px
            // vertically of the row's point, and not yet acknowledged.
            if (Math.abs(gameWorld.hero.posX - this.tutorialTriggers[tutorialStep - 10][0]) <= 15 && Math.abs(gameWorld.hero.posY - this.tutorialTriggers[tutorialStep - 10][1]) <= 80 && this.tutorialTriggers[tutorialStep - 10][2] != 2) {
               if (tutorialStep == 10) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"地面上冒出的长长", "尖刺回刺伤你的", "身体哟，当然要躲开喽"}, 200);
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
               }

               if (tutorialStep == 11) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"传送带是左右移动的", "站在上面会被带着走动", "一定要分清楚左右再走呦"}, 200);
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
               }

               if (tutorialStep == 12) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"哇，一个弹簧草耶", "可以将你带到高高的", "地方喽！"}, 200);
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
               }

               if (tutorialStep == 13) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"大家注意，电风扇", "吹起来了小心被吹飞呀"}, 200);
                  // The fan lesson snaps the character onto the trigger point and sets
                  // blowerTable[0][2] to 0.
                  gameWorld.hero.posX = this.tutorialTriggers[tutorialStep - 10][0];
                  gameWorld.stage.blowerTable[0][2] = 0;
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
               }

               if (tutorialStep == 14) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"看那个眨巴眨巴着", "眼睛的云，就知道它", "不干好事，站上去", "要赶紧跳走哟！"}, 200);
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
               }

               if (tutorialStep == 15) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"贪吃蛇要运动了", "放心，它不会咬人", "跳上去让它带着你前进吧"}, 200);
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
               }

               if (tutorialStep == 16) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"每关都要拿到钥匙", "才可以过关哦！"}, 200);
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
               }

               if (tutorialStep == 19) {
                  drawListBox(LevelScene.cameraX, LevelScene.cameraY + 45, 176, 26, new String[]{"快来，地图的尽头", "拿着钥匙走向传送门", "勇敢的前进吧！"}, 200);
                  this.tutorialTriggers[tutorialStep - 10][2] = 1;
               }
            }
         }

         // Lessons 1..7 draw blinking key prompts beside the character; in lesson 3 the prompt
         // switches to key 5 while the character is in state 6 or 7.
         switch(tutorialStep) {
         case 1:
            this.drawDebugOverlay(gameWorld.hero.posX - 28, gameWorld.hero.posY, 4);
            this.drawDebugOverlay(gameWorld.hero.posX + 22, gameWorld.hero.posY, 6);
            break;
         case 2:
            this.drawDebugOverlay(gameWorld.hero.posX + 1, gameWorld.hero.posY - 30, 2);
            break;
         case 3:
            if (gameWorld.hero.state != 6 && gameWorld.hero.state != 7) {
               this.drawDebugOverlay(gameWorld.hero.posX + 1, gameWorld.hero.posY - 30, 2);
            } else {
               this.drawDebugOverlay(gameWorld.hero.posX + 1, gameWorld.hero.posY + 20, 5);
            }

            // Lesson 3 is the one step advanced here rather than in handleTutorialKey: it ends
            // when the character reaches state 25.
            if (gameWorld.hero.state == 25) {
               tutorialStep = 4;
            }
            break;
         case 4:
            this.drawDebugOverlay(gameWorld.hero.posX + 1, gameWorld.hero.posY - 30, 7);
            break;
         case 5:
            this.drawDebugOverlay(gameWorld.hero.posX + 1, gameWorld.hero.posY - 30, 9);
            break;
         case 6:
            this.drawDebugOverlay(gameWorld.hero.posX + 1, gameWorld.hero.posY - 30, 13);
            break;
         case 7:
            this.drawDebugOverlay(gameWorld.hero.posX + 1, gameWorld.hero.posY - 30, 12);
         }

         return;
      }

      // Reached only when the hint conditions fail; the scene was already painted above, so it is
      // painted a second time in this frame.
      gameWorld.paintScene(g, true);
   }

   /**
    * Advances tutorialStep on the key each lesson asks for. Steps 0 and 9 take 5 or fire, 1 a left
    * or right key, 2 the up key or 2, and 4..7 the skill keys 7, 9, * and # only while the
    * character is in state 9. Steps 10..19 move on only after their popup has shown (status 1),
    * marking it 2. Step 19 stays at 19, and the result is always false.
    */
   public boolean handleTutorialKey(int keyCode) {
      switch(tutorialStep) {
      case 0:
         if (keyCode == 53 || keyCode == -5) {
            tutorialStep = 1;
         }
         break;
      case 1:
         if (keyCode == 52 || keyCode == 54 || keyCode == -3 || keyCode == -4) {
            tutorialStep = 2;
         }
         break;
      case 2:
         if (keyCode == 50 || keyCode == -1) {
            tutorialStep = 3;
         }
         break;
      case 3:
      case 8:
      default:
         break;
      case 4:
         if (keyCode == 55 && gameWorld.hero.state == 9) {
            tutorialStep = 5;
         }
         break;
      case 5:
         if (keyCode == 57 && gameWorld.hero.state == 9) {
            tutorialStep = 6;
         }
         break;
      case 6:
         if (keyCode == 42 && gameWorld.hero.state == 9) {
            tutorialStep = 7;
         }
         break;
      case 7:
         if (keyCode == 35 && gameWorld.hero.state == 9) {
            tutorialStep = 8;
         }
         break;
      case 9:
         if (keyCode == 53 || keyCode == -5) {
            tutorialStep = 10;
         }
         break;
      case 10:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 11;
         }
         break;
      case 11:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 12;
         }
         break;
      case 12:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 13;
         }
         break;
      case 13:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 14;
         }
         break;
      case 14:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 15;
         }
         break;
      case 15:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 16;
         }
         break;
      case 16:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 17;
         }
         break;
      case 17:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 18;
         }
         break;
      case 18:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 19;
         }
         break;
      case 19:
         if ((keyCode == 53 || keyCode == -5) && this.tutorialTriggers[tutorialStep - 10][2] == 1) {
            this.tutorialTriggers[tutorialStep - 10][2] = 2;
            tutorialStep = 19;
         }
      }

      return false;
   }

   public void drawDebugOverlay(int x, int y, int key) {
      // Blinks the overlay: it is skipped for two paints and shown for two, following drawTick.
      if (drawTick / 2 % 2 == 0) {
         return;
      }

      int found = 0;
      byte[] keys = new byte[]{2, 4, 6, 8, 5, 7, 9, 0, 12, 13};

      for(int index = 0; index < keys.length; ++index) {
         if (keys[index] == key) {
            found = index;
            break;
         }
      }

   }
}
