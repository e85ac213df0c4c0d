/*
 * Runs one level of a side-scrolling action game. The hero, the enemy array, the pickup list and
 * three lists of int[] effects sit in fields, many of them static, so other classes reach them
 * through GameScreen. Each frame updateGame moves the actors, the stage tables and the camera.
 * paintScene then draws the stage, hero, HUD, enemies and effects, and finishes with updateCombat,
 * which settles hits on the frame's final positions. onKeyEvent codes load a stage's pickups,
 * enemies and map. checkAchievements and updateScript open dialogue groups in a fixed chain, while
 * stage 80 and the quiz and intro overlays take their own paths.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {

	/**
	 * Canvas that owns this screen, copied from GameCanvas.instance in the constructor; paintFlash
	 * reads its palette and paintIntro reads its lastKeyCode.
	 */
	static GameCanvas context;
	/**
	 * Map and stage tables for the current stage, shared by every method that moves, draws or
	 * tests traps, platforms and the camera.
	 */
	static LevelScene stage;
	/**
	 * One Player per spawn row of the current stage, built by loadEnemies; stays null on stages
	 * that have no spawn table, and every loop over it checks for null first.
	 */
	Player[] enemies;
	/**
	 * Rows of {x, y, kind, direction, 1}, the same layout spawnEnemy builds; loadEnemies fills it,
	 * turns it into enemies and clears it again.
	 */
	short[][] enemySpawnData;
	Player helper;
	/**
	 * Only stage 16 reads this: updateGame draws it every frame there, so it has to be set before
	 * that stage runs.
	 */
	Player ally;
	/**
	 * Attacks aimed at the hero, each an int[9] made by addProjectile; handleItemHits tests them
	 * against the hero, and updateEffectList and stepEffectList animate and move them.
	 */
	static Vector skillHitBoxes;
	/**
	 * Stage pickups as int[10] rows {x, y, kind, extra, ...} from addPickup; kinds 0 to 2 belong
	 * to normal stages and kinds 101 to 109 to stage 80.
	 */
	static Vector pickups;
	/**
	 * Hero skills and short visual effects in the same int[9] layout as skillHitBoxes;
	 * updateEnemyCollisions deals damage to enemies for the skill kinds it lists.
	 */
	static Vector effects;
	/**
	 * Current stage number; it picks the enemy table, the item table, the script triggers and the
	 * exit route, and 80 selects the separate flight path.
	 */
	static byte stageId = 0;
	static byte stageVariant = 0;
	int timeLimit = 999;
	int pendingAction = 0;
	int cameraOffset = -100;
	int resetCounter = 0;
	static Player hero;
	static Hud hud;
	/**
	 * Five portal slots read by checkPortals on stage 0; resetLevelState sets the array to null,
	 * after which checkPortals returns false.
	 */
	static Portal[] portals = new Portal[5];
	boolean paused = false;
	/**
	 * While positive, updateGame freezes enemies, effect movement and traps, and paintScene skips
	 * the drops, the full stage pass and the HUD; updateGame lowers it by one per frame.
	 */
	int cooldown;
	static final byte STAGE_BOSS = 80;
	/**
	 * Each row holds a question, three answers and the 1-based number of the right answer as a
	 * string, which onQuizKey compares with selectedOption + 1.
	 */
	String[][] quizBank = new String[][]{
      {"妈妈喊你回家吃饭这个你是指?", "李宇春", "贾静雯", "贾君鹏", "3" },
      {"可以使人满状态复活的神是?", "宙斯", "雅典娜", "春哥", "3" },
      {"2010年世界杯冠军是?", "西班牙", "荷兰", "德国", "1" },
      {"凤姐的真名叫什么?", "罗小凤", "罗玉凤", "罗大凤", "2" },
      {"以下生物中,哪个才是神兽?", "凤凰", "仙鹤", "草泥马", "3" },
      {"网络上最帅的男人是谁?", "犀利哥", "苍天哥", "曾哥", "1" },
      {"以下那种工具是自杀工具?", "安眠药", "鞋带", "擀面杖", "2" },
      {"哥吃的不是面,是什么?", "麻辣烫", "炒饭", "寂寞", "3" },
      {"游戏的主角叫什么名字?", "玛丽", "卡哇伊", "小萝莉", "1" },
      {"主角哪个技能可以将敌人冻住?", "火弹", "冰块", "炸弹", "2" },
      {"游戏中花有什么作用?", "养殖", "装饰", "跳跃的机关", "3" },
      {"游戏中怪物幽灵的攻击方式是什么？", "暗杀","吓人", "飘过", "2" },
      {"天赐你一双翅膀,你就应该什么？", "珍惜","飞翔", "被红烧", "3" },
      {"人生就像茶几,上面摆满了什么？", "茶杯","茶叶", "悲剧", "3" },
      {"路过的同义词是？", "走过","围观", "经过", "2" },
	  {"以下几个人,谁跑得最快?", "刘翔","范跑跑", "神行太保", "2" },
	  {"嫁人就嫁什么,做人就做懒羊羊?", "奥巴马","贾宝玉", "灰太狼", "3" },
	  {"身材丰满,拥有强攻击性格的成熟女人被称为什么?", "女强人","大龄女青年","御姐", "3" },
	  {"RPWT的意思是什么？", "贸易组织","国际调查科","人品问题", "3" },
    };
    /**
     * While true, onQuizKey ignores every key; startQuizRound clears it.
     */
    boolean quizLocked;
	/**
	 * Questions of the running quiz round in quizBank's row layout; startQuizRound resizes it to
	 * questionCount rows.
	 */
	String[][] currentQuestion = new String[5][5];
    byte[] rawBuffer;
    static int frameCounter = 0;
    /**
     * Countdown of the quiz round; drawQuizPanel draws the bar as timeLeft / timeMax of its full
     * width.
     */
    int timeLeft;
    int timeMax;
    int selectedOption;
    int questionIndex;
    /**
     * Questions per round; a round is won when questionIndex reaches this value.
     */
    int questionCount = 1;
    /**
     * X offset of the scrolling question text, reset to the view width whenever it scrolls off or
     * a new question starts.
     */
    int textX;
    /**
     * Pixels the question text moves per painted frame; negative moves it left.
     */
    int textSpeed = -4;
    /**
     * Frames the right or wrong mark has been shown; paintQuizRound acts once it passes 10.
     */
    int roundTimer;
    /**
     * Amount taken from timeLeft on each frame with no answer showing.
     */
    int timeDecrement = 2;
    /**
     * 0 while waiting for an answer, 1 after a right answer, 2 after a wrong one, as set by
     * onQuizKey.
     */
    int resultState = 0;
    int correctCount = 0;
	/**
	 * onKeyEvent code 2 checks it on stage 1, and paintScene checks it on stage 21.
	 */
	byte subState = 0;
	boolean scriptFlag = false;
	boolean flagT = false;
	boolean running = true;
	/**
	 * The most recently constructed screen.
	 */
	static GameScreen instance;
	/**
	 * Counts refills made by spawnBossEnemies; updateGame stops refilling once it passes 40.
	 */
	byte enemiesDefeated = 0;
	int heroAnimIndex = 0;
	/**
	 * Random {x, y} points made only for stage 80 by initSpawnPoints.
	 */
	short[][] spawnPoints;
	byte coinCount = 0;
	int[] colorTable = {0xffffff, 0xefef67, 0xca67ef, 0x37f451, 0x3452d2};
	byte lastStage;
	byte nextStage;
	int tickCounter = 0;
	byte flagF;
	/**
	 * Shared generator behind chance, nextRandomBelow, randomRange, shuffleIndices and
	 * initSpawnArrays.
	 */
	static Random random = new Random();
	static short tileCount = 0;
	
	/**
	 * Source rectangles {x, y, w, h} in image 144: row 0 is the HUD frame, row 1 a health cell,
	 * row 2 an energy cell, and rows 3 and 4 the key and coin icons that paintHud draws.
	 */
	int[][] hudRects = new int[][]{
			{0,0,172,45},{0,46,13,11},{14,46,12,10},{26,46,16,17},{43,46,18,17}
	}; 
	/**
	 * Size handed to LevelScene; several draw calls also use 360 as a literal for the same view.
	 */
	int viewWidth = 360;
	int viewHeight = 360;
	
	public static final byte ENEMY_KIND_BAT = 101;
	public static final byte ENEMY_KIND_SLIME = 102;
	public static final byte ENEMY_KIND_ZOMBIE = 107;
	public static final byte ENEMY_KIND_SKELETON = 109;
	public static final byte ENEMY_KIND_SPIKE = 108;
	public static final byte ENEMY_KIND_GHOST = 106;
	public static final byte ENEMY_KIND_BEE = 104;
	public static final byte ENEMY_KIND_SNAKE = 105;
	
	public static final byte ACTION_NONE = 0;
    public static final byte STATE_INTRO = 1;
    public static final byte STATE_QUIZ = 2;
    public static final byte STATE_MENU = 1;
    public static final byte STATE_RESULT = 2;
	public static final byte ITEM_KIND_SHIELD = 6;
	public static final byte FX_STAR = 8;
	public static final byte FX_GLOW = (byte) 13;
	public static final byte FX_CRACK = 15;
	public static final byte TILE_HEART = 19;
	public static final byte FX_FADE = 20;
	public static final byte FX_PULSE = 21;
	public static final byte FX_CHIME = 27;
	public static final byte FX_RISE = 22;
	public static final byte FX_BEAM = 23;
	public static final byte FX_SHAKE = 24;
	public static final byte fontLarge = 26;
	public static final byte ACTION_SWIM = 30;
	public static final byte TILE_BOSS_DOOR = 31;
	public static final byte ACTION_IDLE = 32;
	public static final byte ACTION_HURT = 33;
	public static final byte ACTION_FALL = 34;
	public static final byte ACTION_CLIMB = 35;
	public static final byte ACTION_TALK = 36;
	public static final byte ACTION_MOVE = 37;
	public static final byte ACTION_ITEM = 38;
	public static final byte ACTION_DASH = 39;
	public static final byte ACTION_GUARD = 40;
	public static final byte ACTION_SKILL = 42;
	public static final byte ACTION_ATTACK = 43;
	public static final byte ACTION_JUMP = 44;
	

	/**
	 * Screen-level effects as int[] {x, y, frame counter, kind, p1, p2, p3} with an optional value
	 * at index 7; paintFlash draws and ages them.
	 */
	public static Vector screenEffects = new Vector();
	
	public static final byte STATE_PLAY = 1;
    /**
     * Incremented by each enterStage call and reset by resetHeroPosition.
     */
    int attackTotal;
    int attackTotalB;
    
    public static final byte FX_RING = 21;
	public static final byte ITEM_KIND_LANTERN = 22;
	public static final byte FX_TRAIL = 23;
	public static final byte FX_DUST = 24;
	public static final byte FX_SMOKE = 25;
	public static final byte TEXT_ALIGN = 26;
	public static final byte TEXT_FOCUS = 27;
	public static final byte ACTION_STUN = 28;
	public static final byte ACTION_ROLL = 29;
	public static final byte ACTION_BACK = 30;
	static byte flashIndex = 0;
	
	
	/**
	 * Tutorial page selector in steps of ten: page index is introStep / 10, and 120 ends the
	 * tutorial.
	 */
	byte introStep = 0; 	//开场白
	boolean introDone = false;
	String[] introLines = null;//开场白行数据 
	
	int attackProgress = 0;
	
	
	public static final byte FX_SLASH = 3;
	public static final byte FX_HIT = 4;
	public static final byte FX_BURST = 5;
	public static final byte TILE_SPIKE = 6;
	public static final byte TILE_SPRING = 7;
	public static final byte TILE_BRIDGE = 8;
	public static final byte ACTION_BLOCK = 20;
	public static final byte TILE_CHEST = 60;
	public static final byte TILE_LADDER = 9;
	public static final byte TILE_ROCK = 11;
	public static final byte TILE_WATER = 17;
	public static final byte TILE_GRASS = 10;	
	public static final byte ENEMY_SPEED_SLOW = 52;
	public static final byte ENEMY_SPEED_FAST = 53;
	public static final byte ENEMY_TURN = 54;
	public static final byte ENEMY_JUMP = 55;
	public static final byte ENEMY_FLY = 56;
	public static final byte ITEM_KIND_KEY = 57;
	public static final byte ENEMY_CHARGE = 58;
	public static final byte ENEMY_DROP = 59;
	
	
	/**
	 * One flag per falling shard in drawFallingShards, so each shard spawns its landing dust only
	 * once; drawCastFlash clears them before dropping a new group.
	 */
	byte[] enemyHitFlags = new byte[]{0,0,0,0,0};
	/**
	 * Set to 1 by drawDropAttack when its pillar is spawned.
	 */
	public static byte hitPauseFlag = 0;
	int scriptIndex;          // 当前剧情索引
	int scriptStep;           // 剧情步骤计数
	/**
	 * checkAchievements takes the first index still 0 as the next script; finishScript sets the
	 * played index to 1, so the scripts run strictly in index order.
	 */
	byte[] scriptDone = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};  // 各步骤完成标记
	boolean scriptPlaying = false;                       // 剧情是否正在播放
	public static final byte ITEM_KIND_POTION2 = 0;
	public static final byte ITEM_KIND_COIN = 1;
	public static final byte ITEM_KIND_SCROLL = 2;
	public static final byte frameIndex = 3;
	public static final byte ITEM_KIND_BOMB = 4;
	public static final byte ITEM_KIND_SWORD = 5;
	public static final byte ITEM_KIND_ROPE = 6;
	public static final byte ITEM_KIND_CHARM = 7;
	public static final byte DOOR_KIND = 8;
	public static final byte ITEM_KIND_BOOK = 9;
	public static final byte TILE_EXIT = 35;
	 /**
	  * Number of entries initSpawnArrays creates in spawnXY, spawnSpeed and spawnKind.
	  */
	 public static byte spawnTotal = 40;
	 /**
	  * Start positions {x, y} built by initSpawnArrays.
	  */
	 public static int[][] spawnXY;
	 /**
	  * Per-entry {dx, dy} built by initSpawnArrays from spawnDirection.
	  */
	 public static int[][] spawnSpeed;
	 /**
	  * Signed base horizontal speed, 25 or -25 from the hero's facing in initSpawnArrays.
	  */
	 public static byte spawnDirection = 20;
	 /**
	  * Per-entry kind 0 to 2, rebuilt together with spawnXY by initSpawnArrays.
	  */
	 byte[] spawnKind = new byte[spawnTotal];
	 
	int pause;
	/**
	 * When true, updateEnemies skips every enemy update.
	 */
	boolean dead;
    /**
     * Stores itself and the canvas in statics, so only the latest GameScreen is reachable through
     * them. GameCanvas.instance must be set first. The scene is 360 x 360.
     */
    public GameScreen() {
        // instance and context are assigned before the LevelScene, Player and Hud are built with
        // this, so both statics are already in place while those three constructors run.
        GameScreen.instance = this;
        GameScreen.context = GameCanvas.instance;
        GameScreen.stage = new LevelScene(viewWidth, viewHeight, this);
        GameScreen.hero = new Player(this);
        GameScreen.hud = new Hud(this);
    }
    
	/**
	 * Runs count steps of a partial shuffle on pool in place: step i swaps pool[i] with a random
	 * pool[j], j from randomRange(i, pool.length), and records the new pool[i]. Example: pool {5,
	 * 6, 7}, count 1, j = 2 gives result {7} and leaves pool {7, 6, 5}. count must not exceed
	 * pool.length.
	 */
	public static int[] pickShuffled(int count, int[] pool) {
        int[] result = new int[count];
        
        for (int i = 0; i < count; i++) {
            int j = randomRange(i, pool.length);
            result[i] = pool[i];
            pool[i] = pool[j];
            pool[j] = result[i];
            result[i] = pool[i];
        }
        
        return result;
    }
	
	/**
	 * Handles stage setup codes. Whatever the code, the pickup list is rebuilt first: flight
	 * collectibles on stage 80 (which also sets hero.kind to 2), an empty list on boss stages 3, 8
	 * and 14, and the stage item table elsewhere.
	 */
	public void onKeyEvent(final int key) {
		// Any code arriving on stage 1 ends tutorial mode.
		if (stageId == 1 && GameCanvas.tutorialMode) {
            GameCanvas.tutorialMode = false;
		}
		if (stageId == 80) {
			hero.kind = 2;
            loadCollectibles();
		}else if (stageId != 3 && stageId != 8 && stageId != 14) {
            loadStageItems();
		}else{
			pickups =  new Vector();
		}
		switch (key) {
		 // Code 5 only starts three sounds.
		 case 5: {
             Painter.playSound(146);
             Painter.playSound(1);
             Painter.playSound(171);
			 break;
			 }
		 // Code 2 resets per-level state: portals are dropped and the cooldown and attack progress
		 // are zeroed.
		 case 2: {
			 resetLevelState();
			 cooldown = 0;
			 attackProgress = 0;
             // On stage 0 this adds entry 32 to the first free archive slot as found by
             // countFilled.
             if (stageId == 0) {
                 SaveManager.pushEntry(SaveManager.countFilled(SaveManager.archive), SaveManager.archive, (byte) 32, (byte) 0);
             }
             if (stageId == 1 && subState == 0) {
            	 SaveManager.limit = 1000;
             }
			 break;
			 }
		 // Code 4 empties the screen effects, resets Painter, starts new skill and effect lists
		 // and then loads the flight collectibles, replacing the pickup list built above on any
		 // stage.
		 case 4: {
			 paused = false;
			 screenEffects.removeAllElements();
             Painter.reset();
		     skillHitBoxes = new Vector();
		     effects = new Vector();
		     loadCollectibles();
			 break;
			}
		 // Code 6 sets the hero up for the stage before building its enemies.
		 case 6: {
	            hero.setupStage((int) stageId);
	            loadEnemies(stageId);
			 
			 break;
			}
		 // Code 8 zeroes the stage's sway and scroll counters before loading the stage map.
		 case 8: {
			 stage.swayTick = 0;
			 stage.scrollAdjust = 0;
			 stage.loadStage(stageId);
			 noop();
			 break;
			}
		 // Code 7 ends a playing script and clears the hero's dying flag.
		 case 7: {
	            scriptPlaying = false;
	            hero.dying = false;
			 break;
			}
		 // Code 9 clears the held-key flags and saves slot 0, except on stage 0.
		 case 9: {
             GameCanvas.achievementFlags = 0;
             GameCanvas.clearFlag(54);
             GameCanvas.clearFlag(-4);
             GameCanvas.clearFlag(52);
             GameCanvas.clearFlag(-3);
             System.out.println("gameRank:"+stageId);
			 
             if(stageId!=0){
            	 GameCanvas.sceneManager.save(0); 
             }
			 break;
			}
		}
	}

	/**
	 * With portals null, checkPortals returns false until the array is set again.
	 */
	public void resetLevelState() {
        portals = null;
    }
	

	
    /**
     * Starts a round: 1300 time units at timeDecrement 2 last 650 unanswered frames, and textX
     * starts at the view width so the question scrolls in from the right.
     */
    public void startQuizRound(final int count) {
        this.timeLeft = 1300;
        this.timeMax = this.timeLeft;
        this.textX = LevelScene.viewWidth;
        this.selectedOption = 0;
        this.questionIndex = 0;
        this.quizLocked = false;
        this.resultState = 0;

        // One row per question; shuffleIndices picks questionCount distinct rows of quizBank.
        this.currentQuestion = new String[this.questionCount][5];
        final int[] picked = this.shuffleIndices(this.quizBank.length, this.questionCount);
        for (int i = 0; i < picked.length; ++i) {

            for (int j = 0; j < this.quizBank[picked[i]].length; ++j) {
                this.currentQuestion[i][j] = this.quizBank[picked[i]][j];
            }
        }
        this.textSpeed = -4;
    }
    /**
     * Draws the panel image and, over it, the timer bar 194 px wide at full time; with timeLeft
     * 650 of 1300 the bar is 97 px.
     */
    public void drawQuizPanel(final int anchorX, final int anchorY) {
    	Painter.drawImage(9, anchorX, anchorY, 20, (byte) 0, 15);
    	Painter.drawRegion(8, anchorX + 23 + 66, anchorY + 276 + 34, 0, 0, 194 * this.timeLeft / this.timeMax, 6, 20, (byte) 0, 15);
    }
    
    public void paintQuizRound(final Graphics graphics, final int anchorX, final int anchorY) {
        // The panel is drawn 66 px left of and 34 px above the text anchor, so the bar lands at
        // anchorX + 23, anchorY + 276.
        this.drawQuizPanel(anchorX - 66, anchorY - 34);
        Painter.drawText((byte) 7, this.currentQuestion[this.questionIndex][0], anchorX + this.textX, anchorY + 17, anchorX + 38, anchorY + 14, 162, 50, 20, 0xffffff, 20);
        Painter.drawImage(10, anchorX + 38, anchorY + 48 + this.selectedOption * 35, 20, (byte) 0, 20);
        // Marquee: the question moves textSpeed px per frame and wraps to the right edge once its
        // whole width has left on the left.
        this.textX += this.textSpeed;
        final int charWidth = GameCanvas.defaultFont.charWidth('字');
        // Width is estimated as the width of one wide CJK glyph times the character count; 10
        // characters at a glyph width of 12 wrap when textX drops below -120.
        if (this.textX < -(charWidth * this.currentQuestion[this.questionIndex][0].length())) {
            this.textX = LevelScene.viewWidth;
        }
        // The three answers sit 35 px apart, matching the cursor step drawn above.
        for (int n = 0; n < 3; ++n) {
            Painter.drawText((byte) 4, new StringBuffer().append(n + 1).append(".").append(this.currentQuestion[this.questionIndex][n + 1]).toString(), anchorX + 52, anchorY + n * 35 + 60 - 3, 20, 0, 25);
        }
        // Shows the mark beside the chosen answer, using clip x 0 for right and 24 for wrong.
        if (this.resultState > 0) {
            Painter.drawRegion(82, anchorX + 168, anchorY + 53 + this.selectedOption * 35, (this.resultState == 1) ? 0 : 24, 0, 24, 24, 20, (byte) 0, 20);
            // The mark stays for 11 frames. A wrong answer then ends the round as lost; a right
            // one clears the mark and moves to the next question.
            if (++this.roundTimer > 10) {
                if (this.resultState == 2) {
                	System.out.println("isRight == 2");
                    this.applyQuizResult(false);
                    return;
                }
                else {
                    this.roundTimer = 0;
                    this.resultState = 0;
                    this.textX = LevelScene.viewWidth;
                    this.selectedOption = 0;
        			++this.questionIndex;
        			 // The last right answer of the round grants the reward through
        			 // applyQuizResult(true).
        			 if(this.questionIndex==questionCount){
        				  System.out.println("curAnswer == maxanswerNum");
        				  this.applyQuizResult(true);
        			 }
                    
                }
            }
         }
         // Time only runs while no mark is shown; once it hits 0 the round is reported as lost.
         if (this.resultState == 0) {
             if (this.timeLeft > 0) {
                 this.timeLeft -= this.timeDecrement;
             }
             else {
            	 System.out.println("time2 = 0");
                 this.timeLeft = 0;
                 this.applyQuizResult(false);
             }
         }
    }
     
   /**
    * Grants a fifth of max hp and mp, so maxHealth 250 gives 50. The sum is not capped here; paintHud
    * cuts it back.
    */
   public void applyQuizResult(final boolean isRight) {
	   if(isRight){
		   this.hero.health+=this.hero.maxHealth/5;
		   this.hero.energy+=this.hero.maxEnergy/5;
		   GameCanvas.showPopupList(new String[] { "恢复20%的红和蓝！" }, (byte)7);
	   }else{
		   GameCanvas.showPopupList(new String[] { "回答错误！" }, (byte)7);
	   }
   }
   
    /**
     * Reads quiz keys; nothing happens while the quiz is locked or a mark is still shown.
     */
    public void onQuizKey(final int n) {
        if (this.quizLocked) {
            return;
        }
        if (this.resultState != 0) {
            return;
        }
        switch (n) {
            // 53 is the MIDP KEY_NUM5 code; -5 is handled the same way.
            case -5:
            case 53: {
                // The answer column is 1-based, so answer "3" matches selectedOption 2.
                if (this.selectedOption == Integer.parseInt(this.currentQuestion[this.questionIndex][4]) - 1) {
                    this.resultState = 1;
                    ++this.correctCount;
                    break;
                }
                System.out.println("in  aaaaaaa");
                this.resultState = 2;
                break;
            }
            case -2:
            case 56: {
                // 56 and 50 are KEY_NUM8 and KEY_NUM2; the selection is kept within 0 to 2, the
                // three answer rows.
                this.selectedOption = (byte)Math.min(2, this.selectedOption + 1);
                break;
            }
            case -1:
            case 50: {

                this.selectedOption = (byte)Math.max(0, this.selectedOption - 1);
                break;
            }
        }
    }

    /**
     * Shuffles the indices 0 to total - 1 by swapping each position with a random position, then
     * returns the first count of them, so the picks are distinct; count must not exceed total.
     */
    public int[] shuffleIndices(int total, int count) {
        int[] order = new int[total];
        for (int i = 0; i < total; i++) {
            order[i] = i;
        }
        int start = 1;
        // Shifting right by one clears the sign bit, so the modulo result is never negative.
        int firstPick = (random.nextInt() >>> 1) % total;
        for (int i = 0; i < order.length; i++) {
            int swapIndex = (random.nextInt() >>> 1) % order.length;
            int temp = order[i];
            order[i] = order[swapIndex];
            order[swapIndex] = temp;
        }
        int[] picked = new int[count];
        for (int i = 0; i < picked.length; i++) {
            picked[i] = order[i];
        }
        return picked;
    }

    public void noopKey(int i) {
    	switch (i) {
    	 
    	}
    }
    public void noop() {}
	/**
	 * Rebuilds enemies for sceneId from a fixed table; stages with no case leave enemies null and
	 * print a message.
	 */
	public void loadEnemies(int sceneId)
	{
		// Both references are cleared first, so a stage with no table never keeps the previous
		// stage's enemies.
		enemies = null;
		enemySpawnData = null;//敌人数据
		switch (sceneId) {
		 case 0: {
			 enemySpawnData= new short[][] {
			{ 1273 , 863 ,23, 0 , 1 },
			{ 1598 , 839 ,23, 0 , 1 },
			{ 1980 , 647 ,23, 0 , 1 } , 
			{ 1297 , 527 ,23, 0 , 1 }, 
			{ 600 , 431 ,23, 0 , 1 } ,
			{ 376 , 359 ,23, 0 , 1 }};
			break;

		}
		case 1: {
			enemySpawnData= new short[][] {
			{ 745 , 599 ,23, 0 , 1 },
			{ 1137 , 335 ,23, 0 , 1 },
			{ 706 , 359 ,23, 0 , 1 } };
			break;
		}
		// Stages 3, 8 and 14 hold one enemy each, of kinds 17, 18 and 19; the boss scripts and the
		// per-kind hurt boxes in heroAttackReaches depend on these.
		case 3:
         {
             this.enemySpawnData = new short[][] {{ 270 , 527 , 17, 0 , 1 },
            		 };
             break;
         }
		case 4:
         {	
        this.enemySpawnData = new short[][] {{ 1239 , 623 , 23, 0 , 1 }
         };
             break;
         }
		case 2: {
			enemySpawnData= new short[][] {
			 { 730 , 887 ,23, 0 , 1 },
			 { 1086 , 527 ,23, 0 , 1 },
			 { 211 , 479 ,23, 0 , 1 },
			 { 231 , 215 ,23, 0 , 1 },
			 { 974 , 215 ,23, 0 , 1 } };
			break;
		}
		case 5:
         {
             this.enemySpawnData = new short[][] {{ 1040 , 863 , 23, 0 , 1 },
            		 { 160 , 599 , 23, 0 , 1 },
            		 { 1256 , 239 , 23, 0 , 1 },
            		 };
             break;
         }
		case 6: {
			enemySpawnData= new short[][] {
			 { 703 , 863 ,23, 0 , 1 },
			 { 879 , 671 ,23, 0 , 1 },
			 { 230 , 551 ,23, 0 , 1 },
			 { 94 , 551 ,23, 0 , 1 },
			 { 270 , 263 ,23, 0 , 1 },
			 { 945 , 263 ,23, 0 , 1 },
			 { 1133, 335 ,23, 0 , 1 },
			 { 1289, 263 ,23, 0 , 1 }, 
			{ 1229, 551 ,23, 0 , 1 },
			};
			
			break;
		}
		case 10:
         {
			 enemySpawnData= new short[][] {
						{ 346, 1895 ,23, 0 , 1 },
						{ 155, 1895 ,23, 0 , 1 },
						{ 111, 1271 ,23, 0 , 1 },
						{ 123, 1175 ,23, 0 , 1 },
						{ 320, 887 ,23, 0 , 1 }
			 };

             break;
         }
		case 7:
         {
			enemySpawnData= new short[][] {
					{ 570, 911 ,23, 0 , 1 },
					{ 1134, 575 ,23, 0 , 1 },
					{ 608, 575 ,23, 0 , 1 },
					{ 276, 671 ,23, 0 , 1 },
					{ 168, 671 ,23, 0 , 1 },
					{ 74, 383 ,23, 0 , 1 }
		 };
             break;
         }
		case 8:
         {	
             this.enemySpawnData = new short[][] {{ 270 , 527 , 18, 0 , 1 }};
             break;
         }

		case 9:
         {	
             this.enemySpawnData = new short[][] {{ 87 , 791 , 23, 0 , 1 },
            		 { 196 , 263 , 23, 0 , 1 } };
             break;
         }
		case 12: {
			enemySpawnData= new short[][] {
			 { 390 , 623 ,23, 0 , 1 },
			 { 610 , 623 ,23, 0 , 1 },
			 { 758 , 623 ,23, 0 , 1 },
			 { 918 , 623 ,23, 0 , 1 },
			 { 721 , 479 ,23, 0 , 1 },
			 { 1141 , 311 ,23, 0 , 1 },
			 { 1493 , 431 ,23, 0 , 1 },
			 { 1321 , 431 ,23, 0 , 1 },
			 { 2098 , 623 ,23, 0 , 1 } };
			
			break;
		}
		case 13: {
			enemySpawnData= new short[][] {
			 { 318 , 887 , 23, 0 , 1 },
			 { 962 , 863 ,23, 0 , 1 },
			 { 1206 , 863 , 23, 0 , 1 },
			 { 1050 , 719 , 23, 0 , 1 },
			 { 1706 , 863 ,23, 0 , 1 },
			 { 1854 , 863 ,23, 0 , 1 },
			 { 2038 , 863 ,23, 0 , 1 },
			 { 2298 , 671 ,23, 0 , 1 },
			 { 1530 , 503 ,23, 0 , 1 },
			 { 1406 , 503 ,23, 0 , 1 },
			 { 1278 , 503 ,23, 0 , 1 },
			 { 128 , 527 ,23, 0 , 1 },
			 { 480 , 383 ,23, 0 , 1 },
			 { 592 , 383 ,23, 0 , 1 },
			 { 816 , 263 ,23, 0 , 1 }};
			
			break;
		}
		case 14:
         {	
        this.enemySpawnData = new short[][] {{ 270 , 527 , 19, 0 , 1 } };
             break;
         }
		}
		// One Player per row, each loaded from its row by loadFromData.
		if (enemySpawnData != null) {
			enemies = new Player[enemySpawnData.length];
			for (int i = 0; i < enemySpawnData.length; i++) {
				enemies[i] = new Player(this);
				enemies[i].loadFromData(enemySpawnData[i]);
			}
		}else{
			System.out.println("Load Enemy Data Fail");
		}
		// The table is only needed while building, so the reference is dropped.
		enemySpawnData = null;
	}

	/**
	 * Reloads an existing slot with a new row, so the enemies array keeps its length.
	 */
	public void spawnEnemy(byte index, short x, short y, byte dir, byte kind) {
		enemies[index].loadFromData(new short[] {x, y, (short) kind, (short) dir, (short) 1});
	}
	/**
	 * On stage 20, each of the first four slots whose enemy is in state 19 is reloaded at a fixed
	 * spot, kind 23 at the outer slots and kind 21 at the inner ones, and each refill is counted
	 * in enemiesDefeated. The array must hold at least four enemies.
	 */
	public void spawnBossEnemies(){
		if (stageId == 20) {
		if (enemies[0].state == 19) {
			spawnEnemy((byte)0,(short)10, (short)263, (byte)0, (byte)23);
			enemiesDefeated++;
		}
		if (enemies[1].state == 19) {
			spawnEnemy((byte)1,(short)30, (short)263, (byte)0, (byte)21);
			enemiesDefeated++;
		}
		if (enemies[2].state == 19) {
			spawnEnemy((byte)2,(short)450, (short)263, (byte)1, (byte)21);
			enemiesDefeated++;
		}
		if (enemies[3].state == 19) {
			spawnEnemy((byte)3,(short)470, (short)263, (byte)1, (byte)23);
			enemiesDefeated++;
		}
		}
	}
	/**
	 * The switch has no cases, so every stage gets -1.
	 */
	public int getSkillRequest() {
		int skill = -1;
		switch (stageId) {
		}
		return skill;
	}
	
	/**
	 * Player.paint is called here in the update pass; the drawing itself is done by drawSprite in
	 * paintEnemies.
	 */
	public void updateEnemies() {
		if (dead) {
			return;
		}
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].paint();
			}
		}
	}
	/**
	 * Null slots and enemies in state 19 are not drawn.
	 */
	public void paintEnemies(Graphics g) {
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i] != null && enemies[i].state != 19) {
					enemies[i].drawSprite();
				}
			}
		}

	}
	/**
	 * Only stage 80 gets points: 30 of them with x in 50 to 4999 and y in 10 to 279, the half-open
	 * ranges of randomRange.
	 */
	public void initSpawnPoints() {
		if (stageId == 80) {
			spawnPoints = new short[30][2];
			for (int i = 0; i < spawnPoints.length; i++) {
				short x = (short) randomRange(50,5000);
				spawnPoints[i][0] =  x;
				short y = (short) randomRange(10,280);
				spawnPoints[i][1] = y;
			}
		}
	}
	
	public void updateSpawnPoints() {
		if (stageId == 80) {
			for (int i = 0; i < spawnPoints.length; i++) {
			}
		}
	}
	
	/**
	 * Key handling for stage 80 only; every key is ignored while a script plays.
	 */
	public void onGameKey(int key) {
		if (stageId == 80) {
			if (scriptPlaying) {
				return;
			}
            // The key is recorded before the switch, so keys other than -6 and -7 are flagged too.
            GameCanvas.setFlag(key);
			switch (key) {
				// Opens state 3 unless the canvas is in state 43; either way no screen effects are
				// cleared in that case.
				case -6:{
					if (GameCanvas.gameState != 43) {
						GameCanvas.setState((byte) 3);
						screenEffects.removeAllElements();									
					}
					break;
				}

				case -7:{
					screenEffects.removeAllElements();
					GameCanvas.setState((byte)23);	
					break;
				}
			}
		}
	}

	/**
	 * Draws value in decimal from a strip of digit images charW wide, ending its rightmost digit
	 * at x and spacing digits charW + spacing apart. flag is passed as the source y and availW as
	 * the clip height. Returns the number of digits.
	 */
	public static int drawDigits(int imageId, int value, int x, int y, int charW, int spacing, int offset2,
			int anchor, int availW, int flag) {
		int digitX = charW;

		int numDigits = 0;
		int[] digits = new int[10];
		
		// A do-while so that 0 still produces one digit; ten slots hold every non-negative int.
		do  {
			digits[numDigits] = value % 10;
			value /= 10;
			++numDigits;
		} 
		while (value > 0);
		
		// Example: 305 with charW 9 and spacing 1 gives digits {5, 0, 3}, drawn at x - 9, x - 19
		// and x - 29 from source x 45, 0 and 27.
		for (int i = numDigits - 1; i >= 0; i--) {
			Painter.drawRegion(imageId, x - (numDigits - 1 - i) * (digitX + spacing) - digitX, y,
					digits[numDigits - 1 - i] * charW, flag, charW, availW, 36, (byte) 0, anchor);
		}
		return numDigits;
	}

	public void noopUpdate() {
		
	}

	/**
	 * Stage 80 takes its own short path and moves to the next stage as soon as the hero passes
	 * mapWidthPx (4800).
	 */
	public void paintScene(Graphics g, boolean includeHud) {
		// Scripts advance from here before anything is drawn, so a dialogue opened at script step
		// 5 takes effect in this frame.
		updateScript();
		if (stageId == 80) {
			stage.paintLayers(g);
			hero.drawSprite();
			paintEffects(g);
			updateEffects();
			paintFlash(g);
			updateEffectList(effects);
			if (hero.posX > stage.mapWidthPx) {
				checkStageExit(true);
			}
            return;
		}
		// Stage drops are drawn and collected only when there is no cooldown and no screen shake.
		if (cooldown < 1 && LevelScene.shakeTimer < 1) {
			paintDrops(g);
			updateDrops();
		}
		noopUpdate();
		// On stage 21 with subState 1, enemy 0 is refilled to full health each frame and
		// heroAnimIndex counts frames.
		if (subState == 1 && stageId == 21) {
			enemies[0].health = enemies[0].maxHealth;
			heroAnimIndex++;
		}
		frameCounter ++;
		// With cooldown or shake active the full stage pass is skipped; under shake the stage is
		// painted with its last argument false, and clearScreen runs in both of those cases.
		if (cooldown < 1 && LevelScene.shakeTimer < 1) {
			stage.paintAll(g, true, true);
		}else{
			if(LevelScene.shakeTimer > 0){
				stage.paintAll(g, true, false);
			}
			GameCanvas.clearScreen(g, 0);
		}
		if (hero != null) {
			hero.drawSprite();
		}
        // The HUD is drawn at the camera corner and hidden while cooldown is positive.
        if (cooldown < 1) {

            paintHud(g, LevelScene.cameraX, LevelScene.cameraY);
		}
		paintEnemies(g);
		// updateEffectList both draws and ages effects, so it runs here in the paint pass while
		// stepEffectList moves them in updateGame.
		updateEffectList(skillHitBoxes);
		updateEffectList(effects);
		paintEffects(g);
		stage.drawSpikeRow(stage.trapTable);
		// Combat is resolved after every actor and effect has been drawn at this frame's position.
		updateCombat();
		paintFlash(g);
		// Scenery is drawn last in the frame, and only with no cooldown and no shake.
		if (cooldown < 1 && LevelScene.shakeTimer < 1) {
			stage.drawScenery();
		}
	}
	
	
	/**
	 * Ends the stage by setting canvas state 15 and storing lastStage and nextStage. With
	 * alertOutOfRange false, as in the per-frame call from updateGame, it also needs state 7, a
	 * free camera, a non-boss stage and the hero within 10 px in x and 20 px in y of startPoint.
	 * With true, as from scripts and stage 80, those tests are skipped.
	 */
	public void checkStageExit(boolean alertOutOfRange) {
		if(!alertOutOfRange){
		// Boss stages 3, 8 and 14 never exit through the start point; their scripts call this with
		// true instead.
		if (GameCanvas.gameState != 7 || stage.limitedCamera) {
            return;
		} 
    	if (stageId==3 || stageId==8 || stageId==14) {
			return;
		}
        // At the exit without a key (bonusPoint[3] is 0) the hero is pushed 70 px away from his
        // facing side, held in state 9 and told so. The push leaves him more than 10 px off, so
        // the test below returns.
        if (Math.abs(hero.posX - stage.startPoint[0]) <= 10 && Math.abs(hero.posY - stage.startPoint[1]) <= 20 && stage.bonusPoint[3] == 0) {
        	if (hero.facingLeft) {
				hero.posX += 70;
				
			}else{
				hero.posX -= 70;
			}
    		hero.setState((byte) 9);
    		GameCanvas.showPopupList(new String[] {"没有钥匙，不能过关！"}, (byte)7);
        	
        }
        if (Math.abs(hero.posX - stage.startPoint[0]) > 10 || Math.abs(hero.posY - stage.startPoint[1]) > 20) {
            return;
		}
		}
        // Stages 16 and above other than 80 never exit here.
        if (stageId >= 16 && stageId != 80) {
            return;
        }

        // Stages follow a fixed route rather than numeric order: 0 goes to 1 (default case), then
        // 3, 5, 80, 6, 8, 12, 9, 11, 13, 4, 2, 7, 10, 15, 14 and finally 99.
        switch (stageId) {
            case 1: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =3;
                return;
            }
            case 3: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =5;
                return;
            }
            case 2: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =7;
                return;
            }

            case 6: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =8;
				
                return;
            }

            case 9: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =11;
                return;
            }
            case 12: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =9;
                return;
            }
            case 5: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =80;
				return;
            }
            case 7: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =10;
                return;
            }
            case 10: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =15;
                return;
            }
            case 8: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =12;
                return;
            }
            case 80: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =6;
                return;
            }
            case 15: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =14;
				return;
            }
            case 13: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =4;
				return;
            }
            case 4: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =2;
				return;
            }
            case 11: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =13;
				return;
            }
            case 14: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =99;
				return;
            }
            
            // Stages without a case, such as 0, advance to the next number.
            default: {
            	 GameCanvas.setState((byte) 15);
            	 lastStage = stageId;
				nextStage =(byte) (stageId+1);
                return;
            }
        }
    }
	public void noopPaint() {}

	/**
	 * Per-frame logic. The order matters: combat runs in paintScene afterwards, so it sees
	 * positions moved here.
	 */
	public void updateGame() {
		// Script triggers are checked only in canvas state 7.
		if (GameCanvas.gameState == 7) {
			checkAchievements();
		}
		// Stage 80 runs only the flight camera and the hero; no enemies, effects or stage tables
		// move there.
		if (stageId == 80) {
			stage.followFlightCamera(hero.posX, hero.posY, hero.facingLeft);
			hero.paint();
			return;
		}else{
			// Enemies, projectiles and traps freeze while cooldown is positive; the stage tables
			// below keep running.
			if (cooldown < 1) {
				updateEnemies();
				stepEffectList(skillHitBoxes);
				stepEffectList(effects);
				stage.advanceTraps(stage.trapTable);
			}
		}
		// Exactly four enemies, no playing script and at most 40 refills so far allow the stage 20
		// refill.
		if (enemies != null && enemies.length==4 && !scriptPlaying) {
			if (enemiesDefeated <= 40) {
				spawnBossEnemies();
			}
		}
		// On stage 16 the ally is drawn from the update pass and the hero's kindOfSet is forced to
		// 6 each frame.
		if (stageId == 16) {
			ally.drawSprite();
			hero.kindOfSet = 6;
		}
		// Counted down after the freeze test above, so a cooldown of N freezes N frames.
		if (cooldown > 0) {
			cooldown--;
		}
		// These stage tables keep moving even while cooldown is positive.
		stage.updatePlatforms();
		stage.updateOrbiters(stage.chainTable);
		stage.spawnWave(stage.waveTable);
		stage.runLaunchSequence(stage.launcherTable);
		stage.stepFastLeapers(stage.fastLeaperTable);
		stage.animateConveyors(stage.conveyorTable);
		stage.animatePrizeBoxes(stage.prizeBoxTable);
		stage.stepSlowLeapers(stage.slowLeaperTable);

		stage.updateMovers(stage.shuttleTable);
		stage.animateJets(stage.jetTable);		
		stage.animateCrumblers(stage.crumblerTable);
		if (GameCanvas.tutorialStep > 13 && stageId == 0) {
			stage.animateBreath(stage.blowerTable);
		}else{
			stage.animateBreath(stage.blowerTable);
		}
        // The hero does not move in state 10, the dialogue state that enterStage sets.
        if (GameCanvas.gameState != 10) {
        	hero.paint();	
		}

		// On stage 0 the camera holds still until tutorialStep reaches 10.
		if (GameCanvas.tutorialStep >= 10 || stageId != 0) {
		stage.followCamera(hero.posX, hero.posY, hero.facingLeft);
		}
		stage.updateShake();
		stage.noopE(stage.sensorTable);
		// Checked last so that it sees the hero's final position for the frame.
		checkStageExit(false);
	}

	/**
	 * Starts dialogue group scene. It clears the held-key flags, sets scene 10 with dialogIndexCurrent
	 * and resets the dialogue position. It also holds the hero in state 9, except on stage 80 or
	 * for group 3.
	 */
	public void enterStage(int scene) {
        GameCanvas.achievementFlags = 0;
        GameCanvas.clearFlag(54);
        GameCanvas.clearFlag(-4);
        GameCanvas.clearFlag(52);
        GameCanvas.clearFlag(-3);
		if (stageId != 80 && scene !=3) {
            hero.setState((byte) 9);

            hero.state = 9;
			hero.nextState = 9;
		}
        GameCanvas.stateTimer = 0;
        GameCanvas.gameState = 10;
		GameCanvas.dialogIndexCurrent = (byte) scene;
		GameCanvas.dialogLineIndex = 0;
		GameCanvas.textScrollPos = 0;
        // Counting this call moves scriptStep from 5 to 6, so updateScript does not open the same
        // dialogue again on the next step.
        scriptStep++;
        attackTotal++;
    }

	/**
	 * Applies damage from skillHitBoxes to the hero whenever an entry's box {x, y, w = [6], h =
	 * [7]} overlaps his frame hit box. Entries are not removed here, so an entry hits again on
	 * every frame it keeps overlapping.
	 */
	private void handleItemHits() {
		if (hero.state == 51) {
			return;
		}
		// Dead or in any listed state, the hero takes no hits from these entries.
		if (hero.health <= 0 || hero.state == 35 || hero.state == 17 || hero.state == 19 || hero.state == 8 || hero.state == 45 || hero.state == 12 || hero.state == 13 || hero.state == 11 || hero.state == 20) {
			return;
		}
		int[] heroHitRect = null;
		// Hero frames below 30 index role1Mask; frames of 30 and above index role2Mask
		// from 0.
		if (hero.frame < 30) {
			heroHitRect = hero.computeHitBox(AnimationData.role1Mask, hero.frame, false, !hero.facingLeft);
        }else if (hero.frame >= 30) {
			heroHitRect = hero.computeHitBox(AnimationData.role2Mask, hero.frame - 30, false, !hero.facingLeft);		
    	}
		
		// Walks from the last entry down to index 0 and returns there.
		int itemIndex = skillHitBoxes.size() - 1;

		while (true) {
            if (itemIndex < 0) {
                return;
            }

            int itemData[] = (int[]) skillHitBoxes.elementAt(itemIndex);

            if (Collision.overlaps(hero.posX + heroHitRect[0],
                    hero.posY + heroHitRect[1], heroHitRect[2],
                    heroHitRect[3], itemData[0], itemData[1], itemData[6],
                    itemData[7])) {
                // Damage by kind: 30 deals 25, kinds 1 and 6 deal 50, kind 8 deals 20 and any
                // unlisted kind 15, all with 0 as the second argument to applyDamage.
                switch (itemData[2]) {
                case 30:
                    hero.applyDamage(25, 0);
                    break;

                case 1:
                    hero.applyDamage(50, 0);
                    break;

                case 6:
                    hero.applyDamage(50, 0);
                    break;

                // Kinds 22, 23 and 25 to 29 deal nothing here, since their draw routines in
                // updateEffectList already test the hero and apply damage.
                case 22:
                    break;

                case 23:
                    break;

                case 25:
                    break;

                case 26:
                    break;

                case 27:
                    break;

                case 28:
                    break;

                case 29:
                    break;

                case 8:
                    hero.applyDamage(20, 0);
                    break;

                default:
                    hero.applyDamage(15, 0);
                    break;
                }
            }

            --itemIndex;
        }
	}

    /**
     * For each live enemy: body contact, then the enemy's attack box, then the hero's attack on
     * the enemy, which is tested only when the enemy's attack did not reach.
     */
    private void handleEnemyHits() {
        if (enemies == null) {
            return;
        }
        int enemyCount = enemies.length;
        for (int i = 0; i < enemyCount; i++) {
            // Dead enemies and those in states 35, 17, 19, 8 or 45 take no part in combat.
            if (enemies[i].health <= 0 
            	|| enemies[i].state == 35 
				|| enemies[i].state == 17 
				|| enemies[i].state == 19 
				|| enemies[i].state== 8
				|| enemies[i].state == 45) {
                continue;
            }
			// Body contact hurts only for kinds 23 and 20, and not while the hero is in states 11,
			// 12, 13, 20 or 51.
			if (enemyOverlapsHero(enemies[i])
					&& hero.state != 12 && hero.state != 11 
						&& hero.state != 13 && hero.state != 20 && hero.state != 51) {
				 if(enemies[i].kind ==23 || enemies[i].kind ==20 ){
					 hero.applyDamage(enemies[i].power, hero.defense);
					}
			}

			// The enemy's attack box hurts the hero unless he is in states 11, 12, 13 or 20;
			// unlike contact, state 51 gives no cover here.
			if (canEnemyHitHero(enemies[i])
					&& hero.state != 12 && hero.state != 11 
						&& hero.state != 13 && hero.state != 20) {
				
					 hero.applyDamage(enemies[i].power, hero.defense);

			}else{
				// heroAttackReaches accepts only frames 46, 47, 48 and 55 to 58.
				if (heroAttackReaches(enemies[i])) {
						// States 11, 12, 13 and 20, and the attack frames other than 55, count as
						// a strong hit; so a light hit happens only on frame 55 outside those
						// states.
						if ((hero.state == 12 || hero.state == 11 
								|| hero.state == 13 || hero.state == 20)
							
							 || hero.frame == 46 || hero.frame == 47 
								|| hero.frame == 48 	|| hero.frame == 56
								|| hero.frame == 57 || hero.frame == 58) {
							
							// Kind 16 never takes damage here, and while enemies[0] is in state 56
							// or 57 no slot does, since the test reads slot 0.
							if (enemies[i].kind != 16 && enemies[0].state != 57 && enemies[0].state != 56) {	
								enemies[i].stance = hero.state;
								// The enemy's stance copies the hero's state, and state 20 doubles
								// the hero's power: power 30 deals 60.
								enemies[i].takeDamage(true, (hero.state == 20 ? hero.power * 2 : hero.power), enemies[i].kind, 10);
								enemies[i].airborne = true;
							}

						}else{
							// Light hit from frame 55 with the hero's plain power.
							if (enemies[i].kind != 16 && enemies[0].state != 57 && enemies[0].state != 56) {	
								enemies[i].takeDamage(false, hero.power, enemies[i].kind, 10);
								enemies[i].airborne = true;	
							}
						}
				}
			}
        }
    }

    /**
     * Kinds 20 and 23 always give false. Kind 19 in state 7 is tested with its box lowered by
     * footOffset. Otherwise kinds 17 and 19 give false, and other kinds count only in state 10.
     */
    public boolean canHeroHitEnemy(Player enemy) {
        
        short kind =  enemy.kind;
		
		if (kind == 20 ||  kind == 23) {
			// 跳过
        }else if (enemy.kind == 19  && enemy.state == 7) {
		if(Collision.overlaps(hero.posX,
        		hero.posY,
        		hero.width,
        		hero.height,
        		enemy.posX,
        		enemy.posY + enemy.footOffset,
        		enemy.width,
        		enemy.height)){
			return true;
		}else{
			return false;
		}
        }else if (Collision.overlaps(hero.posX,
        		hero.posY,
        		hero.width,
        		hero.height,
        		enemy.posX,
        		enemy.posY,
        		enemy.width,
        		enemy.height)) {
		
			switch (enemy.kind) {
			 case 17:
				 	return false;
			 case 19:
				 	return false;
			}
			if (enemy.state == 10) {
				return true;
			}
        }
		return false;
    }

	/**
	 * Kinds 10, 17, 18, 19 and 21 never hit here. Other kinds count only in states 10 to 13, with
	 * an attack box from the table for kind 16, 12, 23 or 20. computeHitBox is reached through
	 * hero but gets the enemy's frame and facing, and the box is offset from the enemy's
	 * position. Only those four kinds have a table, so no other kind may be in these states when
	 * this runs.
	 */
	public boolean canEnemyHitHero(Player enemy) {	
		int[] attackRect = null;
		
			short excludeKind1 =  enemy.kind;
        	Player hero4 = hero;
        	
			short excludeKind2 =  enemy.kind;
			Player hero5 = hero;
			
			if (excludeKind1 == 21) {
				// 跳过
			}else if (excludeKind2 == 10) {
			// 跳过
	
			}else{
				short excludeKind3 =  enemy.kind;
				Player hero6 = hero;
				
				if (excludeKind3 == 17) {
					 // 跳过
				}else{
					short excludeKind4 =  enemy.kind;
					Player hero7 = hero;
					
					if (excludeKind4 == 18) {
					 // 跳过
					}else{
						short excludeAction5 =  enemy.kind;
						Player hero8 = hero;

						if (excludeAction5 == 19) {

						}else if (enemy.state != 10
								&& enemy.state != 12
								&& enemy.state != 13
								&& enemy.state != 11) {

							return false;
						} else{
							short kindTemp =  enemy.kind;
				        	Player hero9 = hero;

				        	if (kindTemp == 16) {	
				        		 attackRect = hero.computeHitBox(AnimationData.coneMask, enemy.frame, true, enemy.facingLeft);
				        	}else if(enemy.kind == 12){
				        		 attackRect = hero.computeHitBox(AnimationData.ghostMask, enemy.frame, true, enemy.facingLeft);					        	}else if(enemy.kind == 23){
				        		 attackRect = hero.computeHitBox(AnimationData.pinguoMask, enemy.frame, true, enemy.facingLeft);		
				        	}else if(enemy.kind == 20){
				        		 attackRect = hero.computeHitBox(AnimationData.treeyMask, enemy.frame, true, enemy.facingLeft);		
				        	} 
			        		 // attackRect is offset from the enemy's position and tested against
			        		 // the hero's body box.
			        		 if (Collision.overlaps(enemy.posX + attackRect[0], enemy.posY + attackRect[1], attackRect[2], attackRect[3], hero.posX, hero.posY, hero.width,
			                      hero.height)) {
			        			 
			        			 return true;
			        		 }else
								 return false;
							 
			        	} 
			        }
		        }
			}
		return false;
	}
	
	/**
	 * Widens both boxes by their reach before testing. Example: hero at posX 100, width 20,
	 * offsetB 30, offsetA 10, facingLeft: the box spans 70 to 130.
	 */
	public boolean checkSpecialHit(Player enemy) {
		byte[] attackFrames = new byte[] { 27, 28, 31, 32, 33, 34 };
        for (int frameIndex = 0; frameIndex < attackFrames.length; frameIndex++) {
			if (hero.frame == attackFrames[frameIndex]) {
				// The enemy uses offsetA when facing left, the mirror of the hero's rule. Example:
				// enemy posX 200, width 20, offsetA 10, offsetB 30, facing left spans 190 to 250.
				if (Collision.overlaps(
                hero.posX + (hero.facingLeft ?- (hero.offsetB) :- (hero.offsetA) ),
                        hero.posY,
                        hero.width + hero.offsetA + hero.offsetB,
                        hero.height, 
                        enemy.posX + (enemy.facingLeft ? -enemy.offsetA : -enemy.offsetB),
                        enemy.posY,
                        enemy.width + enemy.offsetA + enemy.offsetB,
                        enemy.height)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Plain body boxes on both sides, with no animation mask.
	 */
	public boolean enemyOverlapsHero(Player enemy) {
		if (Collision.overlaps(enemy.posX,
                enemy.posY,
                enemy.width,
                enemy.height, 
                hero.posX,
                hero.posY,
                hero.width,
                hero.height)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tests an arbitrary rectangle against the hero's plain body box.
	 */
	public boolean rectOverlapsHero(int x, int y, int width, int height) {
		if (Collision.overlaps(x,
                y,
                width,
                height, 
                hero.posX,
                hero.posY,
                hero.width,
                hero.height)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when the hero is on an attack frame whose hit box overlaps the enemy's hurt box. Kinds
	 * 17, 18, 19, 21 and 10 use per-frame masks; any other kind uses its body box shifted left by
	 * half its width.
	 */
	public boolean heroAttackReaches(Player enemy) {
		 // 攻击判定帧
        byte[] attackFrames = new byte[] { 46, 47, 48,55, 56, 57,58};
        int[] heroBox = null;
        int[] enemyBox = null;
        for (int frameIndex = 0; frameIndex < attackFrames.length; frameIndex++) {
        	
			// Every listed frame is 46 or above, so these frames are always handled by the
			// role2Mask branch further down.
			if (hero.frame == attackFrames[frameIndex]) {
				if (hero.frame < 30) {
					heroBox = hero.computeHitBox(AnimationData.role1Mask, hero.frame, true, !hero.facingLeft);
		        	if (heroBox[2] == 0 ) {
		        		return false;
		        	}
		        	short excludeKind6 =  enemy.kind;
		        	Player hero17 = hero;
		        	
					if (excludeKind6 ==17) {
						if (enemy.frame < 16) {
							enemyBox = hero.computeHitBox(AnimationData.boss1Mask, enemy.frame, false, enemy.facingLeft);					
						} else {
							enemyBox = hero.computeHitBox(AnimationData.boss1bMask, enemy.frame - 16, false, enemy.facingLeft);					
						}
						if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
								heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
								enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
							return true;
						}
					}else{
						int excludeReach3 =  enemy.kind;
			        	Player hero21 = hero;
						if (excludeReach3 == 18) {
							if (enemy.frame < 13) {
								enemyBox = hero.computeHitBox(AnimationData.boss2Mask, enemy.frame, false, enemy.facingLeft);					
							} else {
								enemyBox = hero.computeHitBox(AnimationData.boss2bMask, enemy.frame - 13, false, enemy.facingLeft);					
							}
							if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
									heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
									enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
								return true;
							}
						}else{
							int excludeReach4 =  enemy.kind;
				        	Player hero9 = hero;
							if (excludeReach4 == 19) {
								if (enemy.frame < 6) {
									enemyBox = hero.computeHitBox(AnimationData.boss3Mask, enemy.frame, false, enemy.facingLeft);					
								} else {
									enemyBox = hero.computeHitBox(AnimationData.boss3bMask, enemy.frame - 6, false, enemy.facingLeft);					
								}
								if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
										heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
										enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
									return true;
								}
							}else{
								int excludeReach5 =  enemy.kind;
					        	Player hero10 = hero;
								if (excludeReach5 == 21) {
									enemyBox = hero.computeHitBox(AnimationData.kind21Mask, enemy.frame, false, enemy.facingLeft);					
									
									if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
											heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
											enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
										return true;
									}
								}else{
									int excludeReach6 =  enemy.kind;
						        	Player hero11 = hero;
									if (excludeReach6 == 10) {
										enemyBox = hero.computeHitBox(AnimationData.kind10Mask, enemy.frame, false, enemy.facingLeft);					
										
										if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
												heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
												enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
											return true;
										}

									}else{
										if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
						                        heroBox[2], heroBox[3], enemy.posX - (enemy.width / 2),
						                        enemy.posY, enemy.width,  enemy.height)) {
						                	return true;
						                }
							
									}
								}
							}	
						}
					
					}
				
				}else if (hero.frame >= 30) {
					 // Hero frames from 30 up index role2Mask from 0, so frame 46 reads row 16.
					 heroBox = hero.computeHitBox(AnimationData.role2Mask, hero.frame - 30, true, !hero.facingLeft);
		            // A zero-width hero box means this frame has no active hit area.
		            if (heroBox[2] == 0) {
		            	return false;
		            }
		            
		            int excludeKind7 =  enemy.kind;
		        	Player hero12 = hero;
					
					// Boss kind 17 splits its frames at 16: frame 20 reads boss1bMask row 4.
					if (excludeKind7 ==17) {
						if (enemy.frame < 16) {
							enemyBox = hero.computeHitBox(AnimationData.boss1Mask, enemy.frame, false, enemy.facingLeft);					
						} else {
							enemyBox = hero.computeHitBox(AnimationData.boss1bMask, enemy.frame - 16, false, enemy.facingLeft);					
						}
						if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
								heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
								enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
							return true;
						}

					
					}else{
						int excludeReach7 =  enemy.kind;
			        	Player hero13 = hero;
						// Kind 18 splits at 13: frame 15 reads boss2bMask row 2.
						if (excludeReach7 == 18) {
							if (enemy.frame < 13) {
								enemyBox = hero.computeHitBox(AnimationData.boss2Mask, enemy.frame, false, enemy.facingLeft);					
							} else {
								enemyBox = hero.computeHitBox(AnimationData.boss2bMask, enemy.frame - 13, false, enemy.facingLeft);					
							}
							if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
									heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
									enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
								return true;
							}

						}else{
							int excludeReach8 =  enemy.kind;
				        	Player hero14 = hero;
							// Kind 19 splits at 6: frame 8 reads boss3bMask row 2.
							if (excludeReach8 == 19) {
								if (enemy.frame < 6) {
									enemyBox = hero.computeHitBox(AnimationData.boss3Mask, enemy.frame, false, enemy.facingLeft);					
								} else {
									enemyBox = hero.computeHitBox(AnimationData.boss3bMask, enemy.frame - 6, false, enemy.facingLeft);					
								}
								if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
										heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
										enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
									return true;
								}

							}else{
								int excludeReach9 =  enemy.kind;
					        	Player hero15 = hero;

								if (excludeReach9 == 21) {
									enemyBox = hero.computeHitBox(AnimationData.kind21Mask, enemy.frame, false, enemy.facingLeft);					
									
									if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
											heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
											enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
										return true;
									}

								}else{
									int excludeReach10 =  enemy.kind;
						        	Player hero16 = hero;

									if (excludeReach10 == 10) {
										enemyBox = hero.computeHitBox(AnimationData.kind10Mask, enemy.frame, false, enemy.facingLeft);					
										
										if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
												heroBox[2], heroBox[3], enemy.posX + enemyBox[0],
												enemy.posY + enemyBox[1], enemyBox[2],  enemyBox[3])) {
											return true;
										}
					
									}else{
										// The fallback box is centred on the enemy's posX.
										if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1],
						                        heroBox[2], heroBox[3], enemy.posX - (enemy.width / 2),
						                        enemy.posY, enemy.width,  enemy.height)) {
						                	return true;
						                }
							
									}
								}
							}	
						}
					}
				}
			}
        }
        return false;
	}

	public boolean noEnemyRange(Player enemy) {
		return false;
	}

	/**
	 * Hit order for one frame: skill projectiles on enemies, enemies on the hero, enemy
	 * projectiles on the hero, then trap and object tables.
	 */
	public void updateCombat() {
		updateEnemyCollisions();
        handleEnemyHits();
        handleItemHits();
		// Stage touch checks use the tables that updateGame stepped earlier in the frame.
		stage.checkTrapTriggers(stage.trapTable);
		stage.updateLaunchers(stage.launcherTable);
		stage.checkFastLeaperTouch(stage.fastLeaperTable);
		stage.checkPrizeBoxHit(stage.prizeBoxTable);
		stage.checkSlowLeaperTouch(stage.slowLeaperTable);
		stage.checkJetTouch(stage.jetTable);
		stage.applyBlowerPush(stage.blowerTable);
		stage.tryCollectGem(stage.bonusPoint);
		stage.checkSensorTouch(stage.sensorTable);
	}


	/**
	 * Skill projectiles in effects damage every overlapping live enemy on each frame they overlap.
	 * Damage is attack * 2 plus a bonus per level of the skill that made the kind: kinds 3 and 55
	 * read levels[0], 53 and 58 read [1], 52 reads [2], and 54 and 59 read [3]. Example:
	 * power 30 with levels[0] at 2 deals 60 + 160 = 220.
	 */
	public void updateEnemyCollisions() {
        // Same states that handleEnemyHits leaves out of combat.
        final int[] statesToSkip = {35, 17, 19, 8, 45};
		if (enemies == null) {
			return;
		}
		int enemyCount = enemies.length;
		enemyLoop:
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].health <= 0) {
				continue;
			}
			short enemyState = enemies[i].state;

			for (int j = 0; j < statesToSkip.length; j++) {
				if (enemyState == statesToSkip[j]) {
					continue enemyLoop;
				}
			}
				// Each enemy is tested against every entry of effects; kinds without a damage
				// branch below are passed over.
				for (int j = 0; j < effects.size(); j++) {
					int[] hit = (int[]) effects.elementAt(j);
					// 命中检测
					if (Collision.overlaps(hit[0], hit[1], hit[6], hit[7], enemies[i].posX, enemies[i].posY, enemies[i].width, enemies[i].height)) {
						// While enemies[0] is in state 56, 57 or 45, no enemy takes skill damage.
						if (enemies[0].state != 57
								&& enemies[0].state != 56
								&& enemies[0].state != 45) {
							if (hit[2] == 3 || hit[2] == 55) {
								enemies[i].takeDamage(true, hero.power * 2 + 80 * GameCanvas.sceneManager.levels[0], enemies[i].kind, hit[2]);
							} else if (hit[2] == 53 || hit[2] == 58) {
								enemies[i].takeDamage(true, hero.power * 2 + 120 * GameCanvas.sceneManager.levels[1], enemies[i].kind, hit[2]);
							} else if (hit[2] == 52) {
								enemies[i].takeDamage(true, hero.power * 2 + 100 * GameCanvas.sceneManager.levels[2], enemies[i].kind, hit[2]);
							} else if (hit[2] == 54 || hit[2] == 59) {
								enemies[i].takeDamage(true, hero.power * 2 + 100 * GameCanvas.sceneManager.levels[3], enemies[i].kind, hit[2]);
							}
		
						}
					}
				}
		}
	}
	
	/**
	 * Collects the last pickup in the list that overlaps the hero's body, its height cut by 2,
	 * against a 20 x 20 item box. Returns true when one was used; false when none overlaps or the
	 * archive is full.
	 */
	public boolean collectPickups() {
		
		int pickupIndex = pickups.size() - 1;
		while (true) {
			if (pickupIndex < 0) {
				return false;
			}
			int[] item = (int[]) pickups.elementAt(pickupIndex);
            int playerX = hero.posX;
            int playerY = hero.posY;
            int playerW = hero.width;
            int playerH = hero.height - 2;
			if (Collision.overlaps(playerX,
                    playerY,
                    playerW, 
                    playerH,
					item[0],
                    item[1], 
                    20, 
                    20)) {

				// Stops on the first overlap found from the end, so at most one item is collected
				// per call.
				break;
			}
			pickupIndex--;
		}
		
		int[] item = (int[]) pickups.elementAt(pickupIndex);
		
		// Kinds -1 and -2 refill health or energy to the maximum.
		if (item[2] == -1) {
			hero.health = hero.maxHealth;
			pickups.removeElementAt(pickupIndex);
			return true;
		}else if (item[2] == -2) {
			hero.energy = hero.maxEnergy;
			pickups.removeElementAt(pickupIndex);
			return true;
		}else if (item[2] == -3) {
			// For cooldown 1 or more the gold is 2 to 2 * cooldown: cooldown 4 draws 1..4 and pays
			// 2..8. cooldown 0 always pays 2.
			int goldAmount = randomRange(1, hero.cooldown + 1) * 2;
			SaveManager.limit += goldAmount;
			addNumberEffect(hero.posX - 20, hero.posY - 20, (byte) 40, goldAmount, 0, 0, 0);
			pickups.removeElementAt(pickupIndex);
			return true;
		}
		// Any other kind goes into the archive at the first free slot.
		byte freeSlot = SaveManager.countFilled(SaveManager.archive);
		// countFilled returns archive.length when every slot is taken.
		if (freeSlot == SaveManager.archive.length) {
			return false;
		}
		// Kind and extra are stored as bytes, and the item leaves the world only after the push.
		SaveManager.pushEntry(freeSlot, SaveManager.archive, (byte) item[2],(byte) item[3]);
		// Queues screen effect 20, whose fx[5] is the item kind used to look up its equipment name
		// and whose fx[6] is the extra used as a palette index.
		addEffect(0, 0, (byte) 20, 0, item[2], item[3]);
		pickups.removeElementAt(pickupIndex);
		return true;
	}

    /**
     * Always returns 15 zero bytes, whatever the arguments.
     */
    public byte[] newItemSlots(byte slotCount, byte value) {
        byte[] itemSlots = new byte[15];
        switch (value) {
            default: {
            }
        }
        return itemSlots;
    }

	public void paintHud(Graphics g, int x, int y) {
		// Health and energy are clamped here, which also caps gains made by quiz rewards and
		// drops.
		if (hero.health >= hero.maxHealth) {
			hero.health = hero.maxHealth;
		}
		if (hero.energy >= hero.maxEnergy) {
			hero.energy = hero.maxEnergy;
		}
		// maxHealth and maxEnergy must be at least 6, because each cell is max / 6 and that value is used
		// as a divisor.
		Painter.drawRegion(144, x, y, 0, 0, 172, 45, 20, (byte) 0, 100);
		// each bar cell stands for a sixth of the maximum; the last cell is drawn partly
		for (int i = 0; i < (hero.health % (hero.maxHealth / 6) == 0 ? hero.health / (hero.maxHealth / 6) : hero.health / (hero.maxHealth / 6) + 1); i++) {
			// Example: maxHealth 120 gives 20 per cell. hp 50 draws ceil(50 / 20) = 3 cells, and the
			// third (index 50 / 20 = 2) is cut to 13 * 10 / 20 = 6 of its 13 px.
			Painter.drawRegion(144, x + 45 + i * 18, y + 9, hudRects[1][0], hudRects[1][1],
					hero.health / (hero.maxHealth / 6) != i ? hudRects[1][2] : hudRects[1][2] * (hero.health % (hero.maxHealth / 6)) / (hero.maxHealth / 6), hudRects[1][3], 20,
					(byte) 0, 100);
		}
		// Energy cells follow the same sixth-of-maximum rule as health, 15 px apart.
		for (int i = 0; i < (hero.energy % (hero.maxEnergy / 6) == 0 ? hero.energy / (hero.maxEnergy / 6) : hero.energy / (hero.maxEnergy / 6) + 1); i++) {
			Painter.drawRegion(144, x + 48 + i * 15, y + 24, hudRects[2][0], hudRects[2][1],
					hero.energy / (hero.maxEnergy / 6) != i ? hudRects[2][2] : hudRects[2][2] * (hero.energy % (hero.maxEnergy / 6)) / (hero.maxEnergy / 6), hudRects[2][3], 20,
					(byte) 0, 100);
		}
		// Key icon and count; boss stages hide the count.
		Painter.draw(144, x + 185, y + 4, hudRects[3], 20, (byte) 0, 100);
		if (stageId != 3 && stageId != 8 && stageId != 14) {
			SaveManager.drawNumberWithOffset(142, stage.bonusPoint[3], x + 205, y + 4, 9, 1, 20, 100, 12, 0, 0, true);
		}
		Painter.draw(144, x + 180, y + 24, hudRects[4], 20, (byte) 0, 100);
		// Coin icon and total, drawn with the same digit strip as the key count.
		SaveManager.drawNumberWithOffset(142, SaveManager.coins, x + 200, y + 26, 9, 1, 20, 100, 12, 0, 0, true);
		// Drawn at y + 360, the bottom edge of the view.
		Painter.drawImage(97, x, y + 360, 36, (byte) 0, 103);
	}

	/**
	 * Stage 80 layout as rows {kind, x, y, extra}. In updateEffects kinds 101 and 102 kill the
	 * hero on touch and 104 to 109 give a pickup flash; kind 103 has no case in paintEffects or
	 * updateEffects.
	 */
	public void loadCollectibles() {
		int[][] objects = {{101, 144, 269, 0}, {101, 864, 269, 0}, {101, 864, 221, 0}, {101, 1248, 245, 0},
				{101, 2064, 245, 0}, {101, 2520, 269, 0}, {101, 2520, 221, 0}, {101, 2880, 269, 0}, {101, 3360, 245, 0},
				{101, 3456, 125, 0}, {101, 1440, 197, 0}, {101, 3888, 269, 0}, {101, 3960, 221, 0}, {101, 4176, 269, 0},
				{101, 439, 93, 0}, {101, 444, 141, 0}, {101, 1116, 101, 0}, {101, 1867, 86, 0}, {101, 1868, 127, 0},
				{101, 2154, 182, 0}, {101, 3016, 172, 0}, {101, 4259, 117, 0}, {101, 4522, 134, 0}, {101, 4442, 111, 0},
				{102, 304, 214, 0}, {102, 731, 104, 0}, {102, 1112, 226, 0}, {102, 1709, 210, 0}, {102, 2348, 104, 0},
				{102, 3193, 220, 0}, {102, 2727, 103, 0}, {102, 3709, 98, 0}, {102, 4082, 92, 0}, {102, 4372, 239, 0},
				{102, 4656, 240, 0}, {103, 1, 178, 0}, {104, 104, 79, 0}, {104, 103, 109, 0}, {104, 668, 91, 0},
				{104, 666, 132, 0}, {104, 963, 242, 0}, {104, 961, 202, 0}, {104, 1233, 82, 0}, {104, 1232, 118, 0},
				{104, 1580, 180, 0}, {104, 1581, 225, 0}, {104, 1982, 202, 0}, {104, 2275, 185, 0}, {104, 2273, 239, 0},
				{104, 2635, 82, 0}, {104, 2635, 125, 0}, {104, 3107, 245, 0}, {104, 3106, 197, 0}, {104, 3528, 217, 0},
				{104, 3526, 181, 0}, {104, 4072, 250, 0}, {104, 4071, 217, 0}, {104, 4528, 239, 0}, {105, 1059, 118, 0},
				{105, 3729, 207, 0}, {106, 4312, 187, 0}, {107, 240, 119, 0}, {107, 3210, 100, 0}, {107, 3837, 92, 0},
				{108, 454, 191, 0}, {108, 455, 233, 0}, {108, 242, 151, 0}, {108, 616, 96, 0}, {108, 1058, 84, 0},
				{108, 1401, 248, 0}, {108, 3841, 122, 0}, {109, 237, 187, 0}, {109, 613, 139, 0}, {109, 1398, 212, 0},
				{109, 1979, 237, 0}, {109, 2792, 251, 0}, {109, 2798, 194, 0}, {109, 3214, 128, 0}, {109, 3724, 245, 0},
				{109, 4202, 139, 0}};
		// A new list, so pickups from the previous stage are dropped.
		pickups = new Vector();
		for (int i = 0; i < objects.length; i++) {
			addPickup(objects[i][1], objects[i][2], objects[i][0], 0);
		}
	}

	/**
	 * Rows are {kind, x, y, extra}. updateDrops gives 20 mp for kind 0, 20 hp for kind 1 and one
	 * star in coins for kind 2. The fourth column is not passed on.
	 */
	public void loadStageItems() {
		int[][] items = null;
		switch (stageId) {
		case 0:
			items = new int[][]{{0, 720, 839, 0}, {0, 2020, 526, 0}, {0, 1492, 502, 0}, {1, 1783, 666, 0},
					{1, 1369, 476, 0}, {2, 413, 814, 0}, {2, 530, 885, 0}, {2, 214, 810, 0}, {2, 918, 837, 0},
					{2, 1781, 643, 0}, {2, 1922, 499, 0}, {2, 1588, 497, 0}, {2, 1181, 524, 0}, {2, 1156, 524, 0},
					{2, 798, 595, 0}, {2, 772, 596, 0}, {2, 531, 329, 0}, {2, 510, 329, 0}, {2, 173, 259, 0},
					{2, 149, 259, 0}};
			break;
		case 1:
			items = new int[][]{{0, 675, 550, 0}, {0, 927, 388, 0}, {0, 889, 191, 0}, {0, 915, 192, 0},
					{0, 1010, 574, 0}, {1, 701, 547, 0}, {1, 907, 386, 0}, {1, 1038, 165, 0}, {1, 1015, 165, 0},
					{1, 1039, 572, 0}, {1, 990, 571, 0}, {2, 415, 547, 0}, {2, 438, 546, 0}, {2, 294, 283, 0},
					{2, 1303, 165, 0}, {2, 1280, 165, 0}, {2, 629, 308, 0}, {2, 653, 308, 0}, {2, 992, 524, 0},
					{2, 1036, 524, 0}, {2, 56, 573, 0}};
			break;
		case 2:
			items = new int[][]{{0, 820, 504, 0}, {0, 1, 503, 0}, {0, 889, 694, 0}, {1, 361, 767, 0}, {1, 798, 501, 0},
					{1, 4, 452, 0}, {1, 4, 212, 0}, {2, 99, 775, 0}, {2, 869, 861, 0}, {2, 747, 453, 0},
					{2, 653, 717, 0}, {2, 5, 477, 0}, {2, 7, 427, 0}, {2, 245, 114, 0}, {2, 438, 332, 0},
					{2, 414, 333, 0}, {2, 943, 126, 0}};
			break;
		case 4:
			items = new int[][]{{0, 510, 598, 0}, {0, 533, 599, 0}, {0, 1179, 479, 0}, {0, 1708, 574, 0},
					{1, 415, 647, 0}, {1, 439, 645, 0}, {1, 1157, 477, 0}, {1, 1732, 573, 0}, {2, 127, 548, 0},
					{2, 148, 548, 0}, {2, 510, 572, 0}, {2, 536, 572, 0}, {2, 1181, 453, 0}, {2, 1181, 429, 0},
					{2, 1634, 330, 0}, {2, 1611, 331, 0}, {2, 918, 619, 0}, {2, 941, 618, 0}};
			break;
		case 5:
			items = new int[][]{{0, 726, 791, 0}, {0, 625, 286, 0}, {0, 558, 551, 0}, {0, 26, 190, 0},
					{0, 339, 862, 0}, {1, 699, 788, 0}, {1, 846, 285, 0}, {1, 822, 285, 0}, {1, 2, 188, 0},
					{1, 318, 859, 0}, {1, 1083, 692, 0}, {2, 870, 858, 0}, {2, 892, 858, 0}, {2, 5, 502, 0},
					{2, 30, 502, 0}, {2, 1300, 187, 0}, {2, 1274, 188, 0}, {2, 628, 260, 0}, {2, 797, 523, 0},
					{2, 512, 811, 0}};
			break;
		case 6:
			items = new int[][]{{0, 98, 789, 0}, {0, 1297, 216, 0}, {0, 793, 815, 0}, {0, 508, 262, 0},
					{1, 77, 786, 0}, {1, 1273, 215, 0}, {1, 4, 427, 0}, {1, 438, 260, 0}, {1, 1302, 355, 0},
					{2, 413, 835, 0}, {2, 390, 835, 0}, {2, 844, 619, 0}, {2, 822, 620, 0}, {2, 27, 428, 0},
					{2, 1083, 501, 1}, {2, 795, 789, 0}, {2, 581, 213, 0}, {2, 1205, 669, 0}, {2, 1155, 427, 0}};
			break;
		case 7:
			items = new int[][]{{0, 25, 310, 0}, {0, 649, 838, 0}, {0, 985, 695, 0}, {0, 861, 884, 0},
					{0, 340, 647, 0}, {0, 697, 359, 0}, {0, 1179, 507, 0}, {1, 4, 309, 0}, {1, 387, 835, 0},
					{1, 316, 645, 0}, {1, 366, 430, 0}, {1, 1062, 331, 0}, {2, 125, 837, 0}, {2, 150, 836, 0},
					{2, 435, 573, 0}, {2, 411, 572, 0}, {2, 1038, 524, 0}, {2, 1038, 499, 0}, {2, 774, 309, 0},
					{2, 294, 356, 0}, {2, 773, 548, 0}, {2, 747, 548, 0}, {2, 1013, 355, 0}, {2, 988, 355, 0},
					{2, 772, 740, 0}, {2, 76, 547, 0}, {2, 486, 861, 0}};
			break;
		case 9:
			items = new int[][]{{0, 507, 214, 0}, {0, 193, 1438, 0}, {0, 102, 1702, 0}, {1, 175, 857, 0},
					{1, 194, 1630, 0}, {1, 31, 1195, 0}, {2, 341, 211, 0}, {2, 76, 597, 0}, {2, 79, 1484, 0},
					{2, 54, 980, 0}, {2, 149, 1124, 0}};
			break;
		case 10:
			items = new int[][]{{0, 433, 1823, 0}, {0, 314, 2470, 0}, {0, 171, 1699, 0}, {0, 410, 790, 0},
					{0, 362, 646, 0}, {1, 219, 1820, 0}, {1, 573, 1837, 0}, {1, 174, 1509, 0}, {1, 122, 1243, 0},
					{1, 342, 955, 0}, {2, 246, 2180, 0}, {2, 51, 1652, 0}, {2, 195, 1339, 0}, {2, 411, 1028, 0},
					{2, 364, 524, 0}};
			break;
		case 11:
			items = new int[][]{{2, 1180, 405, 0}, {2, 1590, 428, 0}, {2, 98, 570, 0}, {2, 748, 499, 0},
					{2, 1228, 536, 0}};
			break;
		case 12:
			items = new int[][]{{0, 1567, 395, 0}, {0, 1131, 477, 0}, {0, 650, 574, 0}, {1, 1542, 395, 0},
					{1, 678, 305, 0}, {1, 319, 572, 0}, {2, 1370, 307, 0}, {2, 1470, 548, 0}, {2, 1446, 549, 0},
					{2, 1757, 595, 0}, {2, 1132, 450, 0}, {2, 512, 259, 0}, {2, 917, 571, 0}, {2, 317, 307, 0},
					{2, 412, 499, 0}, {2, 172, 595, 0}};
			break;
		case 13:
			items = new int[][]{{0, 26, 331, 0}, {0, 676, 814, 0}, {0, 1924, 788, 0}, {0, 385, 501, 0},
					{0, 1344, 213, 0}, {1, 5, 329, 0}, {1, 1132, 815, 0}, {2, 196, 809, 0}, {2, 220, 810, 0},
					{2, 1517, 811, 0}, {2, 1542, 811, 0}, {2, 1922, 546, 0}, {2, 1468, 362, 0}, {2, 1444, 362, 0},
					{2, 1879, 237, 0}, {2, 1897, 237, 0}, {2, 1035, 404, 0}, {2, 892, 211, 0}, {2, 918, 212, 0},
					{2, 245, 284, 0}};
			break;
		case 15:
			items = new int[][]{{0, 1225, 811, 0}, {0, 126, 834, 0}, {0, 823, 475, 0}, {0, 247, 498, 0},
					{0, 4, 403, 0}, {0, 6, 210, 0}, {0, 1829, 405, 0}, {0, 2068, 354, 0}, {0, 2284, 646, 0},
					{0, 1612, 233, 0}, {1, 1250, 811, 0}, {1, 457, 812, 0}, {1, 1107, 526, 0}, {1, 2, 453, 0},
					{1, 2353, 211, 0}, {1, 2257, 501, 0}, {1, 1009, 212, 0}, {2, 268, 812, 0}, {2, 289, 813, 0},
					{2, 965, 497, 0}, {2, 486, 523, 0}, {2, 461, 522, 0}, {2, 6, 380, 0}, {2, 4, 427, 0},
					{2, 5, 234, 0}, {2, 774, 211, 0}, {2, 798, 210, 0}, {2, 1855, 402, 0}, {2, 1419, 236, 0},
					{2, 2094, 354, 0}, {2, 390, 211, 0}};
			break;
		default:
			break;
		}
		pickups = new Vector();
		for (int i = 0; i < items.length; i++) {
			addPickup(items[i][1], items[i][2], items[i][0], 0);
		}
	}

	/**
	 * Packs one pickup into an int[10]; only kind -3 fills slots 4 to 7.
	 */
	public void addPickup(int x, int y, int kind, int extra) {
		int[] item = new int[10];
		item[0] = x;
		item[1] = y;
		item[2] = kind;
		item[3] = extra;
		if (kind == -3) {
			item[4] = y;
			item[5] = 1;
			item[6] = -8;
			item[7] = 0;
		}
		pickups.addElement(item);
	}

	/**
	 * Draws stage 80 pickups. Kind 101 cycles four 24-px frames with drawTick, and kind 102 steps
	 * through three ghost frames every two ticks.
	 */
	public static void paintEffects(Graphics g) {
		for (int i = 0; i < pickups.size(); i++) {
			int[] item = (int[]) pickups.elementAt(i);
			switch (item[2]) {
			case 101:
				Painter.drawRegion(117, item[0], item[1], GameCanvas.drawTick % 4 * 24, 0, 24, 35, 36, (byte) 0, 5);
				break;
			case 102:
				Painter.drawFrame(83, (new byte[]{0, 1, 2})[GameCanvas.drawTick / 2 % 3], item[0], item[1], AnimationData.ghostData, AnimationData.ghostFrames, true, false, 19);
				break;
			case 104:
				Painter.drawImage(184, item[0], item[1], 36, (byte) 0, 5);
				break;
			case 105:
				Painter.drawImage(190, item[0], item[1], 36, (byte) 0, 5);
				break;
			case 106:
				Painter.drawImage(94, item[0], item[1], 36, (byte) 0, 5);
				break;
			case 107:
				Painter.drawImage(183, item[0], item[1], 36, (byte) 0, 5);
				break;
			case 108:
				Painter.drawImage(58, item[0], item[1], 36, (byte) 0, 5);
				break;
			case 109:
				Painter.drawImage(34, item[0], item[1], 36, (byte) 0, 5);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies stage 80 pickups the hero touches and removes each one touched.
	 */
	public void updateEffects() {
		for (int i = 0; i < pickups.size(); i++) {
			int[] item = (int[]) pickups.elementAt(i);
			if (Collision.overlaps(hero.posX, hero.posY, hero.width, hero.height - 2, item[0], item[1], 20, 20)) {
				switch (item[2]) {
				// Kind 101 spawns screen effect 44 and sets health to 0.
				case 101:
					addEffect(item[0] + 12, item[1] - 18, (byte) 44, 0, 0, 0);
					hero.health = 0;
					break;
				case 102:
					hero.health = 0;
					break;
				// Kinds 104 to 109 only add a pickup flash; the flash, kind 57, deals no damage in
				// updateEnemyCollisions.
				case 104:
				case 105:
				case 106:
				case 107:
				case 108:
				case 109:
					addProjectile(hero.posX - 26, hero.posY, 57, hero.facingLeft, 0, 0, 0, 0, 0, effects);
					break;
				default:
					break;
				}
				pickups.removeElementAt(i);
			}
		}
	}

	/**
	 * Draws the drops of kinds 0 to 2; boss stages and stage 80 show none.
	 */
	public static void paintDrops(Graphics g) {
		if (stageId != 3 && stageId != 8 && stageId != 14 && stageId != 80) {
			for (int i = 0; i < pickups.size(); i++) {
				int[] item = (int[]) pickups.elementAt(i);
				switch (item[2]) {
				case 0:
					Painter.drawImage(34, item[0], item[1], 36, (byte) 0, 17);
					break;
				case 1:
					Painter.drawImage(58, item[0], item[1], 36, (byte) 0, 17);
					break;
				case 2:
					Painter.drawImage(184, item[0], item[1], 36, (byte) 0, 17);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Collects touched drops: kind 0 adds 20 energy, kind 1 adds 20 health and kind 2 one coin.
	 * The stat is not capped here; paintHud clamps it when it next draws.
	 */
	public void updateDrops() {
		if (stageId != 3 && stageId != 8 && stageId != 14 && stageId != 80) {
			for (int i = 0; i < pickups.size(); i++) {
				int[] item = (int[]) pickups.elementAt(i);
				if (Collision.overlaps(hero.posX, hero.posY, hero.width, hero.height - 2, item[0], item[1], 20, 20)) {
					switch (item[2]) {
					case 0:
						addProjectile(hero.posX - 26, hero.posY, 57, hero.facingLeft, 0, 0, 0, 0, 0, effects);
						hero.energy += 20;
						break;
					case 1:
						addProjectile(hero.posX - 26, hero.posY, 57, hero.facingLeft, 0, 0, 0, 0, 0, effects);
						hero.health += 20;
						break;
					case 2:
						addProjectile(hero.posX - 26, hero.posY, 57, hero.facingLeft, 0, 0, 0, 0, 0, effects);
						SaveManager.coins++;
						break;
					default:
						break;
					}
					pickups.removeElementAt(i);
				}
			}
		}
	}

	/**
	 * Splits the distance into per-step moves with integer division, which truncates toward zero:
	 * (0, 0) to (35, -8) in 10 steps gives {3, 0}. steps must not be 0.
	 */
	public static int[] computeStep(int fromX, int fromY, int toX, int toY, int steps) {
		int[] step = new int[2];
		step[0] = (toX - fromX) / steps;
		step[1] = (toY - fromY) / steps;
		// When both parts truncate to 0 the step falls back to {10, 10}.
		if (step[0] == 0 && step[1] == 0) {
			step[0] = 10;
			step[1] = 10;
		}
		return step;
	}

	public void noopMove(int x, int y, int kind, boolean flipped) {}

	/**
	 * Draws each screen effect and advances its counter fx[2]; a finished entry is removed and i
	 * stepped back so the entry that moves into its place is not skipped. Kinds with no case here
	 * are neither drawn nor removed.
	 */
	public void paintFlash(Graphics g) {
		for (int i = 0; i < screenEffects.size(); i++) {
			int[] fx = (int[]) screenEffects.elementAt(i);
			switch (fx[3]) {
			// Kind 8 shows two star frames over four counts.
			case 8: {
				byte[] frames = {0, 0, 1, 1};
				drawStarFrame(fx[0], fx[1], frames[fx[2]], false);
				if (++fx[2] == frames.length) {
					screenEffects.removeElementAt(i);
					fx[2] = 0;
					i--;
				}
				break;
			}
			case 13: {
				GameCanvas.sceneManager.drawMessage(0, 0, fx[5], fx[6]);
				// Kind 13 shows a message for 50 counts when fx[5] is 3 and for 15 otherwise.
				if (++fx[2] == (fx[5] == 3 ? 50 : 15)) {
					screenEffects.removeElementAt(i);
					i--;
				}
				break;
			}
			case 15: {
				byte[] frames = {0, 1, 2, 3, 4, 5, 6};
				byte[] offsetY = {0, 0, 1, 1, 1, 2, -15};
				byte[] offsetX = {0, -5, -11, -11, -5, 0, 4};
				drawCrack(fx[0] + offsetX[fx[2]], fx[1] + offsetY[fx[2]], frames[fx[2]], true, 21);
				if (++fx[2] == frames.length) {
					screenEffects.removeElementAt(i);
					fx[2] = 0;
					i--;
				}
				break;
			}
			case 19: {
				// Kinds 19 and 20 show a bar at the bottom of the view for 20 counts, tinted by
				// palette entry fx[6] when fx[5] is below 30.
				SaveManager.drawTitledBox(LevelScene.cameraX, LevelScene.cameraY + 360 - 20, 360, 20, 200, false, "背包已满",
						fx[5] < 30 ? context.palette[fx[6]] : context.palette[0]);
				if (++fx[2] == 20) {
					screenEffects.removeElementAt(i);
					i--;
				}
				break;
			}
			case 20: {
				SaveManager.drawTitledBox(LevelScene.cameraX, LevelScene.cameraY + 360 - 40, 360, 40, 200, false,
						new StringBuffer().append("获得").append(SaveManager.equipmentNames[fx[5]]).toString(),
						fx[5] < 30 ? context.palette[fx[6]] : context.palette[0]);
				if (++fx[2] == 20) {
					screenEffects.removeElementAt(i);
					i--;
				}
				break;
			}
			case 22: {
				byte[] frames = {0, 1, 2, 3, 4, 5, 6};
				drawExplosion(171, fx[0], fx[1], frames[fx[2]], false, 19);
				if (++fx[2] == frames.length) {
					screenEffects.removeElementAt(i);
					fx[2] = 0;
					i--;
				}
				break;
			}
			case 31: {
				// Kind 31 asks hud for its lines, passing true only on the first count, and shows
				// a box 25 px per line for 60 counts.
				Vector vector = hud.buildLines(fx[4], fx[2] == 0);
				String[] lines = new String[vector.size()];
				for (int j = 0; j < vector.size(); j++) {
					lines[j] = (String) vector.elementAt(j);
				}
				int length = lines.length;
				GameCanvas.drawListBox(LevelScene.cameraX, LevelScene.cameraY + 50, 360, 25 * length + 1, lines, 20);
				if (++fx[2] == 60) {
					screenEffects.removeElementAt(i);
					i--;
				}
				break;
			}
			// Kind 32 is removed on the frame it is first seen.
			case 32:
				screenEffects.removeElementAt(i);
				i--;
				break;
			case 35: {
				// fx[4] set to 0 draws these sprites mirrored.
				int mirror = fx[4] == 0 ? 1 : 0;
				byte[] frames = {0, 1, 2, 3};
				short[][] clips = {{0, 0, 13, 15}, {13, 0, 32, 31}, {0, 31, 33, 32}, {33, 31, 38, 32}};
				Painter.draw(13, fx[0], fx[1], clips[frames[fx[2]]], 0x20 | 1, mirror == 0 ? (byte) 0 : (byte) 1, 30);
				if (++fx[2] == frames.length) {
					screenEffects.removeElementAt(i);
					fx[2] = 0;
					i--;
				}
				break;
			}
			case 36: {
				int mirror = fx[4] == 0 ? 1 : 0;
				byte[] frames = {0, 1, 2};
				short[][] clips = {{0, 0, 48, 30}, {48, 0, 109, 85}, {0, 87, 127, 109}};
				Painter.draw(14, fx[0], fx[1], clips[frames[fx[2]]], 0x20 | 1, mirror == 0 ? (byte) 0 : (byte) 1, 30);
				if (++fx[2] == frames.length) {
					screenEffects.removeElementAt(i);
					fx[2] = 0;
					i--;
				}
				break;
			}
			case 37: {
				int mirror = fx[4] == 0 ? 1 : 0;
				byte[] frames = {0, 1, 2};
				short[][] clips = {{0, 0, 48, 30}, {48, 0, 109, 85}, {0, 87, 127, 109}};
				Painter.draw(16, fx[0], fx[1], clips[frames[fx[2]]], 0x20 | 1, mirror == 0 ? (byte) 0 : (byte) 1, 30);
				if (++fx[2] == frames.length) {
					screenEffects.removeElementAt(i);
					fx[2] = 0;
					i--;
				}
				break;
			}
			case 38: {
				int mirror = fx[4] == 0 ? 1 : 0;
				byte[] frames = {0, 1, 0, 1};
				short[][] clips = {{7, 0, 48, 49}, {56, 0, 61, 54}};
				Painter.draw(20, fx[0], fx[1], clips[frames[fx[2]]], 0x20 | 1, mirror == 0 ? (byte) 0 : (byte) 1, 23);
				if (++fx[2] == frames.length) {
					screenEffects.removeElementAt(i);
					fx[2] = 0;
					i--;
				}
				break;
			}
			case 39: {
				int mirror = fx[4] == 0 ? 1 : 0;
				byte[] frames = {0, 1, 2, 0, 1, 2, 0, 1, 2};
				// Kind 39 cycles images 17, 18 and 19 three times, nine counts in all, at a fixed
				// spot under the camera top.
				int imageId = (new int[]{17, 18, 19})[frames[fx[2]]];
				Painter.drawImage(imageId, LevelScene.cameraX, LevelScene.cameraY + 47, 20, mirror == 0 ? (byte) 0 : (byte) 1, 18);
				if (++fx[2] == frames.length) {
					screenEffects.removeElementAt(i);
					fx[2] = 0;
					i--;
				}
				break;
			}
			case 43: {
				short[][] clips = {{0, 0, 86, 46}, {0, 46, 86, 77}};
				byte[] frames = {0, 0, 1, 1};
				Painter.draw(167, fx[0], fx[1], clips[frames[fx[2]]], 20, (byte) 0, 55);
				// This entry ends when its counter reaches 3, so frame index 3 is never drawn.
				if (++fx[2] == frames.length - 1) {
					screenEffects.removeElementAt(i);
					fx[2] = 0;
					i--;
				}
				break;
			}
			case 44: {
				short[][] clips = {{0, 0, 30, 30}, {31, 0, 35, 36}, {67, 0, 46, 42}, {0, 43, 48, 48},
						{49, 43, 51, 41}};
				byte[] frames = {0, 1, 2, 3, 4};
				// Kind 44 plays five clips once.
				Painter.draw(115, fx[0], fx[1], clips[frames[fx[2]]], 3, (byte) 0, 55);
				if (++fx[2] == frames.length) {
					screenEffects.removeElementAt(i);
					i--;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	public void drawCrack(int x, int y, int frame, boolean flipped, int layer) {}

	/**
	 * Draws one explosion frame built from five-byte parts: frames 0 to 3 have three parts and
	 * frames 4 to 6 two. Flipping takes the x offset from column 3 and toggles bit 0 of each
	 * part's transform.
	 */
	public void drawExplosion(int imageId, int x, int y, int frame, boolean flipped, int layer) {
		byte[][] clips = {{0, 0, 30, 24}, {31, 0, 33, 33}, {65, 0, 31, 22}, {97, 0, 33, 56}, {34, 34, 33, 24},
				{0, 26, 29, 39}, {0, 66, 33, 22}, {71, 23, 17, 21}, {34, 59, 33, 24}, {70, 45, 24, 14},
				{73, 62, 17, 13}};
		byte[] parts = null;
		// five bytes per part: clip, x offset, y offset, mirrored x offset, transform
		switch (frame) {
		case 0:
			parts = new byte[]{0, 0, 0, 30, 0, 0, 30, 0, 0, 1, 1, 14, -11, 13, 0};
			break;
		case 1:
			parts = new byte[]{2, 0, 0, 31, 0, 2, 31, 0, 0, 1, 3, 14, -12, 15, 0};
			break;
		case 2:
			parts = new byte[]{4, 0, 0, 33, 0, 4, 33, 0, 0, 1, 5, 18, -40, 19, 0};
			break;
		case 3:
			parts = new byte[]{6, 0, 0, 33, 0, 6, 33, 0, 0, 1, 7, 24, -62, 25, 0};
			break;
		case 4:
			parts = new byte[]{8, 0, 0, 33, 0, 8, 33, 0, 0, 1};
			break;
		case 5:
			parts = new byte[]{9, 0, 0, 26, 0, 9, 26, 0, 0, 1};
			break;
		case 6:
			parts = new byte[]{10, 0, 0, 32, 0, 10, 32, 0, 0, 1};
			break;
		default:
			break;
		}
		// Steps of five bytes; each part's first byte picks its clip from clips.
		for (int i = 0; i < parts.length; i += 5) {
			Painter.draw(imageId, x + parts[i + (!flipped ? 1 : 3)], y + parts[i + 2], clips[parts[i]], 36,
					flipped ? (byte) (parts[i + 4] ^ 1) : parts[i + 4], layer);
		}
	}

	/**
	 * The last argument is y + 18, where most other draws use a fixed value.
	 */
	private void drawStarFrame(int x, int y, int frame, boolean flipped) {
		Painter.draw(68, x, y, (new int[][]{{0, 0, 38, 52}, {39, 0, 32, 52}})[frame], 36, flipped ? (byte) 0 : (byte) 1, y + 18);
	}

	/**
	 * The counter starts at 0 for paintFlash; p1 to p3 land in fx[4] to fx[6].
	 */
	public static void addEffect(int x, int y, byte kind, int param1, int param2, int param3) {
		screenEffects.addElement(new int[]{x, y, 0, kind, param1, param2, param3});
	}

	/**
	 * Same layout plus the value at index 7; paintFlash has no case for kind 40, the kind
	 * collectPickups uses for gold.
	 */
	public static void addNumberEffect(int x, int y, byte kind, int value, int param1, int param2, int param3) {
		screenEffects.addElement(new int[]{x, y, 0, kind, param1, param2, param3, value});
	}

	/**
	 * Layout {x, y, kind, direction, speedX, speedY, width, height, frame}; direction is -1 when
	 * flipped and 1 otherwise, and updateEffectList reads -1 as mirrored.
	 */
	public static void addProjectile(int x, int y, int kind, boolean flipped, int speedX, int speedY, int width, int height, int frame, Vector vector) {
		int[] data = new int[9];
		data[0] = x;
		data[1] = y;
		data[2] = kind;
		data[3] = flipped ? -1 : 1;
		data[4] = speedX;
		data[5] = speedY;
		data[6] = width;
		data[7] = height;
		data[8] = frame;
		vector.addElement(data);
	}

	/**
	 * Draws each entry's current frame, advances fx[8] and removes the entry after its last frame.
	 * Some kinds spawn follow-up entries or damage the hero as they draw.
	 */
	public void updateEffectList(Vector vector) {
		// Runs backward so removals do not shift unvisited entries, and entries appended to
		// effects during the loop wait for the next call.
		for (int i = vector.size() - 1; i >= 0; i--) {
			int[] fx = (int[]) vector.elementAt(i);
			// everything except kinds 23 and 25 is dropped once it leaves the view
			if (fx[2] != 23 && fx[2] != 25) {
				// Culling bounds: 40 px past the right or bottom edge of the 360 view, 100 px past
				// the left and 40 px above the top.
				if (fx[0] > LevelScene.cameraX + 360 + 40) {
					vector.removeElementAt(i);
					continue;
				}
				if (fx[0] < LevelScene.cameraX - 100) {
					vector.removeElementAt(i);
					continue;
				}
				if (fx[1] > LevelScene.cameraY + 360 + 40) {
					vector.removeElementAt(i);
					continue;
				}
				if (fx[1] < LevelScene.cameraY - 40) {
					vector.removeElementAt(i);
					continue;
				}
			}
			// Direction -1 draws the frame mirrored.
			boolean mirrored = fx[3] == -1;
			switch (fx[2]) {
			case 3: {
				byte[] frames = {0, 1, 2, 2, 2, 2};
				drawSlash(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				// When the slash ends it leaves a kind 55 tail 20 px ahead on the hero's current
				// facing side; kind 55 also deals skill damage.
				if (++fx[8] == frames.length) {
					addProjectile(fx[0] + (hero.facingLeft ? -20 : 20), fx[1] - 5, 55, mirrored, 0, 0, 0, 0, 0, effects);
					vector.removeElementAt(i);
				}
				break;
			}
			case 8: {
				// Kind 8 holds frames 2 and 3 for ten counts before its last three frames.
				byte[] frames = {0, 1, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 4, 5, 6};
				drawSparks(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 20: {
				// The stun marks change from 0 to 3 between counts 9 and 17.
				byte[] frames = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 3, 4, 5, 6, 7};
				byte[] marks = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0, 0, 0, 0, 0};
				drawStun(fx[0], fx[1], frames[fx[8]], marks[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 21: {
				byte[] frames = {0, 0, 1, 1, 2, 2, 3};
				drawCastFlash(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 22: {
				byte[] frames = {0, 0, 1, 1, 2, 2, 3, 3, 0, 0, 1, 1, 2, 2, 3, 3};
				drawFallingShards(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 23: {
				// Kind 23 runs 22 counts; its motion comes from stepEffectList, and drawDropAttack
				// spawns a pillar at count 18.
				byte[] frames = {0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9};
				drawDropAttack(fx[0], fx[1], frames[fx[8]], fx[8], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 24: {
				byte[] frames = {0, 0, 1, 1, 2, 2};
				drawDust(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 25: {
				byte[] frames = {0, 0, 1, 1, 2, 2, 3, 3, 4};
				drawPillar(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 26: {
				byte[] frames = {0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 6, 7};
				drawTornado(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 27: {
				byte[] frames = {0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 5, 5};
				drawRing(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 28: {
				byte[] frames = {21, 23, 22, 23, 22, 23, 22, 24, 25, 25, 25, 25, 25, 25, 26, 27, 28, 18, 17, 18,
						17, 19, 20};
				// Frame numbers are 13 higher than the boss2b frame index, so entry 21 draws frame
				// 8.
				Painter.drawFrame(24, frames[fx[8]] - 13, fx[0], fx[1], AnimationData.boss2bData, AnimationData.boss2bFrames, mirrored, false, 20);
				int[] heroBox = null;
				if (hero.frame < 30) {
					heroBox = hero.computeHitBox(AnimationData.role1Mask, hero.frame, false, !hero.facingLeft);
				} else if (hero.frame >= 30) {
					heroBox = hero.computeHitBox(AnimationData.role2Mask, hero.frame - 30, false, !hero.facingLeft);
				}
				// Hurts the hero by 20 on each count its 40 x 30 box, centred on fx[0], overlaps
				// him.
				if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1], heroBox[2], heroBox[3], fx[0] - 20, fx[1], 40, 30)) {
					hero.applyDamage(20, 0);
				}
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 29: {
				byte[] frames = {0, 1, 2, 3, 2, 3, 4, 5};
				drawLaser(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 30: {
				byte[] frames = {0, 1, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 4, 5, 6, 7};
				drawOrb(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 52: {
				byte[] frames = {0, 0, 0, 0, 0, 0, 1, 2, 3};
				drawMeteor(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 53: {
				byte[] frames = {0, 1, 2, 2, 2, 2};
				drawBolt(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					// A finished bolt leaves a kind 58 hit burst, which also deals skill damage.
					addProjectile(fx[0] + (hero.facingLeft ? -20 : 20), fx[1] - 5, 58, mirrored, 0, 0, 0, 0, 0, effects);
					vector.removeElementAt(i);
				}
				break;
			}
			case 54: {
				byte[] frames = {0, 1, 2, 3, 4, 5, 6};
				drawIceShard(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					// A finished ice shard leaves a 40 x 30 kind 59 burst that damages enemies.
					addProjectile(fx[0] + (hero.facingLeft ? 0 : -10), fx[1], 59, mirrored, 0, 0, 40, 30, 0, effects);
					vector.removeElementAt(i);
				}
				break;
			}
			case 55: {
				byte[] frames = {0, 1};
				drawSlashTail(fx[0] + 20, fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 56: {
				byte[] frames = {0, 1, 2, 3, 4, 5};
				drawCharge(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				// The level counter each skill reads matches the one updateEnemyCollisions uses
				// for its damage. Skill 3 reads levels[0] and fires 1, 2 or 3 slashes, and
				// skill 2 reads [1] for 1 to 3 bolts. Skill 1 reads [2] and adds a second meteor
				// above level 1; skill 0 reads [3] and adds a second ice shard above level 1.
				if (++fx[8] == frames.length) {
					// the charge releases the selected skill, more projectiles at higher skill levels
					if (3 == hero.slotIndex) {
						// Example: at levels[0] 1 this fires two slashes, at 10 and 5 px around
						// the body offset; at 2 or more it fires three.
						if (GameCanvas.sceneManager.levels[0] == 0) {
							addProjectile(hero.posX + (hero.facingLeft ? 10 : -40), hero.posY + Player.bodyOffset - 5, 3, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 20, 10, 0, effects);
						} else if (GameCanvas.sceneManager.levels[0] == 1) {
							addProjectile(hero.posX + (hero.facingLeft ? -10 : -20), hero.posY + Player.bodyOffset + 10, 3, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 20, 10, 0, effects);
							addProjectile(hero.posX + (hero.facingLeft ? 10 : -40), hero.posY + Player.bodyOffset - 10, 3, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 20, 10, 0, effects);
						} else if (GameCanvas.sceneManager.levels[0] >= 2) {
							addProjectile(hero.posX + (hero.facingLeft ? -10 : -20), hero.posY + Player.bodyOffset + 10, 3, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 20, 10, 0, effects);
							addProjectile(hero.posX + (hero.facingLeft ? 10 : -40), hero.posY + Player.bodyOffset - 5, 3, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 20, 10, 0, effects);
							addProjectile(hero.posX + (hero.facingLeft ? -5 : -25), hero.posY + Player.bodyOffset - 20, 3, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 20, 10, 0, effects);
						}
					} else if (1 == hero.slotIndex) {
						if (GameCanvas.sceneManager.levels[2] <= 1) {
							addProjectile(hero.posX + (hero.facingLeft ? -100 : 40), hero.posY - 50, 52, hero.facingLeft, 0, 15, 48, 55, 0, effects);
						} else if (GameCanvas.sceneManager.levels[2] > 1) {
							addProjectile(hero.posX + (hero.facingLeft ? -100 : 40), hero.posY - 50, 52, hero.facingLeft, 0, 15, 48, 55, 0, effects);
							addProjectile(hero.posX + (hero.facingLeft ? -170 : 110), hero.posY - 50, 52, hero.facingLeft, 0, 15, 48, 55, 0, effects);
						}
					} else if (2 == hero.slotIndex) {
						if (GameCanvas.sceneManager.levels[1] == 0) {
							addProjectile(hero.posX + (hero.facingLeft ? 10 : -40), hero.posY + Player.bodyOffset - 5, 53, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 33, 17, 0, effects);
						} else if (GameCanvas.sceneManager.levels[1] == 1) {
							addProjectile(hero.posX + (hero.facingLeft ? -10 : -20), hero.posY + Player.bodyOffset + 10, 53, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 33, 17, 0, effects);
							addProjectile(hero.posX + (hero.facingLeft ? 10 : -40), hero.posY + Player.bodyOffset - 10, 53, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 33, 17, 0, effects);
						} else if (GameCanvas.sceneManager.levels[1] >= 2) {
							addProjectile(hero.posX + (hero.facingLeft ? -10 : -20), hero.posY + Player.bodyOffset + 10, 53, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 33, 17, 0, effects);
							addProjectile(hero.posX + (hero.facingLeft ? 10 : -40), hero.posY + Player.bodyOffset - 5, 53, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 33, 17, 0, effects);
							addProjectile(hero.posX + (hero.facingLeft ? -5 : -25), hero.posY + Player.bodyOffset - 20, 53, hero.facingLeft, hero.facingLeft ? -20 : 20, 0, 33, 17, 0, effects);
						}
					} else if (0 == hero.slotIndex) {
						if (GameCanvas.sceneManager.levels[3] <= 1) {
							addProjectile(hero.posX + (hero.facingLeft ? -50 : 10), hero.posY - 60, 54, hero.facingLeft, hero.facingLeft ? -7 : 7, 12, 0, 0, 0,
									effects);
						} else if (GameCanvas.sceneManager.levels[3] > 1) {
							addProjectile(hero.posX + (hero.facingLeft ? -50 : 10), hero.posY - 60, 54, hero.facingLeft, hero.facingLeft ? -7 : 7, 12, 0, 0,
									0, effects);
							addProjectile(hero.posX + (hero.facingLeft ? -100 : 60), hero.posY - 60, 54, hero.facingLeft, hero.facingLeft ? -7 : 7, 12, 0,
									0, 0, effects);
						}
					}
					vector.removeElementAt(i);
				}
				break;
			}
			case 57: {
				byte[] frames = {0, 1, 2};
				// Drawn with 55 as its last argument where the other kinds use 22.
				drawPickupFlash(fx[0] + 20, fx[1], frames[fx[8]], mirrored, 55);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 58: {
				byte[] frames = {0, 1, 2, 3};
				drawBoltHit(fx[0] + 20, fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 59: {
				byte[] frames = {0, 1, 2, 3, 4, 5};
				drawIceBurst(fx[0], fx[1], frames[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			case 60: {
				byte[] frames = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 3, 4, 5, 6, 7};
				byte[] marks = {0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0, 0, 0, 0, 0};
				drawStun(fx[0], fx[1], frames[fx[8]], marks[fx[8]], mirrored, 22);
				if (++fx[8] == frames.length) {
					vector.removeElementAt(i);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Moves entries by their speeds; drawing and frame counting happen in updateEffectList.
	 * updateGame skips this while cooldown is positive.
	 */
	public void stepEffectList(Vector vector) {
		for (int i = vector.size() - 1; i >= 0; i--) {
			int[] fx = (int[]) vector.elementAt(i);
			int mirror = fx[3] == -1 ? 1 : 0;
			switch (fx[2]) {
			case 3:
			case 22:
			case 53:
			case 54:
			case 55:
			case 56:
				// Straight movers add speedX and speedY every step.
				fx[0] += fx[4];
				fx[1] += fx[5];
				break;
			case 4:
				// Kind 4 waits two steps, then moves, and is removed after 20 steps.
				if (fx[8] > 1) {
					fx[0] += fx[4];
					fx[1] += fx[5];
				}
				if (++fx[8] == 20) {
					vector.removeElementAt(i);
				}
				break;
			case 5:
				// A landed kind 5, with speed 0, turns into screen effect 24 and leaves the list.
				if (fx[5] == 0) {
					addEffect(fx[0] + 5, fx[1], (byte) 24, 0, 0, 0);
					vector.removeElementAt(i);
					break;
				}
				fx[1] += fx[5];
				// snap onto the tile row it would fall into
				if (!stage.isPassable(fx[0], fx[1] + fx[5]) && fx[1] > 200) {
					int nextY = fx[1] + fx[5];
					// Example: with tileHeight 24 and nextY 250, row is 10 and groundY is 239, one
					// pixel above that tile row. The speed is then zeroed, so the next call takes
					// the branch above. Only entries below y 200 land this way.
					int row = nextY / LevelScene.tileHeight;
					short groundY = (short) (row * LevelScene.tileHeight - 1);
					fx[1] = groundY + Player.bodyOffset;
					fx[5] = 0;
				}
				break;
			case 6:
				if (fx[8] > 0) {
					fx[0] += fx[4];
					fx[1] += fx[5];
				}
				if (++fx[8] == 20) {
					vector.removeElementAt(i);
				}
				break;
			case 7:
				// Kind 7 takes the hero's x minus 10 on its first step, then falls 15 px a step
				// except on step 1; its counter is not advanced here.
				if (fx[8] == 0) {
					fx[0] = hero.posX - 10;
				}
				if (fx[8] == 1) {
					fx[5] = 0;
				} else {
					fx[5] = 15;
				}
				fx[0] += fx[4];
				fx[1] += fx[5];
				break;
			case 8:
				// Kind 8 moves only through count 11, the spark frames before its burst.
				if (fx[8] <= 11) {
					fx[0] += fx[4];
					fx[1] += fx[5];
				}
				break;
			case 9:
				fx[0] += fx[4];
				// Kind 9 stops falling at y 263.
				if (fx[1] < 263) {
					fx[1] += fx[5];
				}
				break;
			case 10:
				// Kind 10 multiplies its speed by its direction and expires after 20 steps.
				fx[0] += fx[4] * fx[3];
				fx[1] += fx[5];
				if (++fx[8] == 20) {
					vector.removeElementAt(i);
				}
				break;
			case 11:
				fx[0] += fx[4];
				break;
			case 20:
				if (fx[8] <= 8) {
					fx[0] += fx[4];
					fx[1] += fx[5];
				}
				break;
			case 23:
				// Kind 23 from count 6 on adds 3 to its vertical speed, up to 20. Starting at
				// speed 0 it rises 3, 6, 9 and 12 px over counts 6 to 9, 30 px in all, then falls
				// 15, 18 and 20 px a step.
				if (fx[8] > 5) {
					fx[0] += fx[4];
					fx[5] += 3;
					if (fx[5] >= 20) {
						fx[5] = 20;
					}
				}
				if (fx[8] > 5 && fx[8] <= 9) {
					fx[1] -= fx[5];
					break;
				}
				if (fx[8] > 9) {
					fx[1] += fx[5];
				}
				break;
			case 26:
				fx[0] += fx[4];
				fx[1] += fx[5];
				break;
			case 27:
				fx[0] += fx[4];
				fx[1] += fx[5];
				break;
			case 28:
				// Kind 28 moves only on counts 7 to 20, and kind 30 on counts 6 to 12.
				if (fx[8] > 6 && fx[8] <= 20) {
					fx[0] += fx[4];
					fx[1] += fx[5];
				}
				break;
			case 30:
				if (fx[8] > 5 && fx[8] <= 12) {
					fx[0] += fx[4];
					fx[1] += fx[5];
				}
				break;
			case 52:
				// The meteor falls while it shows frame 0, its first six counts, then bursts in
				// place.
				if (fx[8] < 6) {
					fx[1] += fx[5];
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Frames 0, 1 and 5 draw the charge and fade from image 45 and do no harm. Frames 2 to 4 draw
	 * the beam from image 46 and hurt the hero by 20 when his box meets a 50 x 116 area starting
	 * 25 px left of x and 116 px below y.
	 */
	public void drawLaser(int x, int y, int frame, boolean flipped, int layer) {
		short[][] clips = {{4, 0, 34, 35}, {0, 34, 41, 60}, {0, 0, 59, 116}, {59, 0, 63, 116}, {122, 0, 12, 116},
				{41, 0, 12, 89}};
		if (frame != 0 && frame != 1 && frame != 5) {
			int[] heroBox = null;
			if (hero.frame < 30) {
				heroBox = hero.computeHitBox(AnimationData.role1Mask, hero.frame, false, !hero.facingLeft);
			} else if (hero.frame >= 30) {
				heroBox = hero.computeHitBox(AnimationData.role2Mask, hero.frame - 30, false, !hero.facingLeft);
			}
			if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1], heroBox[2], heroBox[3], x - 25, y + 116, 50, 116)) {
				hero.applyDamage(20, 0);
			}
			Painter.draw(46, x + (!flipped ? 3 : -4), y, clips[frame], 17, !flipped ? (byte) 0 : (byte) 1, layer);
		} else {
			Painter.draw(45, x, y, clips[frame], 17, !flipped ? (byte) 0 : (byte) 1, layer);
		}
	}

	public void drawOrb(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(44, x, y,
				(new short[][]{{92, 43, 14, 14}, {0, 0, 36, 30}, {36, 0, 36, 30}, {72, 0, 34, 34}, {0, 30, 34, 31},
				{34, 30, 38, 45}, {72, 59, 32, 16}, {72, 42, 14, 16}})[frame], 3, !flipped ? (byte) 0 : (byte) 1, layer);
	}

	/**
	 * Draws the body clip and a count mark 15 px above it; mark 0 is an empty clip.
	 */
	public void drawStun(int x, int y, int frame, int mark, boolean flipped, int layer) {
		short[][] clips = {{35, 23, 15, 15}, {50, 19, 19, 19}, {69, 22, 17, 16}, {0, 0, 24, 22}, {24, 0, 20, 15},
				{45, 0, 16, 13}, {61, 0, 12, 11}, {73, 0, 10, 9}};
		short[][] markClips = {{0, 0, 0, 0}, {0, 22, 13, 16}, {13, 22, 13, 16}, {26, 22, 9, 16}};
		Painter.draw(84, x, y, clips[frame], 36, flipped ? (byte) 0 : (byte) 1, layer);
		Painter.draw(84, x + (flipped ? 0 : 5), y - 15, markClips[mark], 36, (byte) 0, layer);
	}

	/**
	 * Clip rows are {x, y, w, h} in the source image.
	 */
	public void drawSparks(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(85, x, y,
				(new short[][]{{0, 16, 10, 10}, {16, 0, 12, 12}, {0, 0, 16, 16}, {94, 2, 24, 24}, {78, 0, 16, 16},
				{52, 0, 26, 26}, {28, 0, 24, 24}})[frame], 36, flipped ? (byte) 0 : (byte) 1, layer);
	}

	/**
	 * Frame 3, the last of its cast, clears the shard flags and drops one kind 22 shard group into
	 * skillHitBoxes 200 px above, falling 20 px a step. The group is placed 30 px from the hero on
	 * the cast's facing side and given the opposite flip.
	 */
	public void drawCastFlash(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(38, x + (flipped ? 20 : -30), y - 10,
				(new short[][]{{0, 0, 10, 10}, {10, 0, 16, 16}, {0, 16, 24, 23}, {0, 40, 22, 22}})[frame], 36,
				!flipped ? (byte) 0 : (byte) 1, layer);
		if (frame == 3) {
			enemyHitFlags = new byte[]{0, 0, 0, 0, 0};
			addProjectile(hero.posX + (flipped ? -30 : 30), y - 200, 22, !flipped, 0, 20, 15, 15, 0, skillHitBoxes);
		}
	}

	public void drawFallingShards(int x, int y, int frame, boolean flipped, int layer) {
		short[][] clips = {{0, 0, 13, 16}, {13, 0, 15, 13}, {28, 0, 14, 17}, {42, 0, 16, 17}, {58, 0, 16, 19}};
		// Five shards 15 px apart fan out from x toward the facing side at different heights.
		int[][] shards = {{x + (flipped ? -60 : 60), y - 5, 0}, {x + (flipped ? -45 : 45), y - 30, 1},
				{x + (flipped ? -30 : 30), y - 15, 2}, {x + (flipped ? -15 : 15), y - 35, 3}, {x, y - 20, 4}};
		int[] heroBox = null;
		if (hero.frame < 30) {
			heroBox = hero.computeHitBox(AnimationData.role1Mask, hero.frame, false, !hero.facingLeft);
		} else if (hero.frame >= 30) {
			heroBox = hero.computeHitBox(AnimationData.role2Mask, hero.frame - 30, false, !hero.facingLeft);
		}
		for (int i = 0; i < clips.length; i++) {
			if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1], heroBox[2], heroBox[3], shards[i][0], shards[i][1], 15, 15)) {
				hero.applyDamage(20, 0);
			}
			// A shard that reaches 10 px below enemy 0's y stops being drawn and spawns landing
			// dust once, so enemies[0] must exist.
			if (shards[i][1] >= enemies[0].posY + 10) {
				if (enemyHitFlags[i] == 0) {
					addProjectile(shards[i][0], enemies[0].posY + 10, 24, flipped, 0, 0, 0, 0, 0, effects);
					enemyHitFlags[i] = 1;
				}
			} else {
				Painter.draw(39, shards[i][0], shards[i][1], clips[shards[i][2]], 36, !flipped ? (byte) 0 : (byte) 1, layer);
			}
		}
	}

	public void drawDust(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(40, x, y, (new short[][]{{0, 0, 26, 13}, {0, 13, 25, 7}, {0, 20, 26, 5}})[frame], 36,
				!flipped ? (byte) 0 : (byte) 1, layer);
	}

	/**
	 * Draws the drop attack 60 px to the side and 120 px above its point, hurting the hero by 20
	 * on overlap.
	 */
	public void drawDropAttack(int x, int y, int frame, int step, boolean flipped, int layer) {
		short[][] clips = {{0, 41, 14, 14}, {15, 42, 20, 19}, {43, 29, 39, 31}, {0, 0, 10, 29}, {10, 0, 10, 29},
				{20, 0, 16, 24}, {36, 0, 23, 28}, {59, 0, 28, 24}, {0, 29, 34, 13}, {34, 28, 9, 34}};
		// Below enemies[0].posY + 120 nothing is drawn, and at count 18 a kind 25 pillar goes into
		// skillHitBoxes and hitPauseFlag is set.
		if (y >= enemies[0].posY + 120) {
			if (step == 18) {
				addProjectile(x + (flipped ? 60 : -60), enemies[0].posY + 10, 25, flipped, 0, 0, 0, 0, 0, skillHitBoxes);
				hitPauseFlag = 1;
			}
			return;
		}
		int[] heroBox = null;
		if (hero.frame < 30) {
			heroBox = hero.computeHitBox(AnimationData.role1Mask, hero.frame, false, !hero.facingLeft);
		} else if (hero.frame >= 30) {
			heroBox = hero.computeHitBox(AnimationData.role2Mask, hero.frame - 30, false, !hero.facingLeft);
		}
		if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1], heroBox[2], heroBox[3], x + (flipped ? 60 : -60), y - 120, clips[frame][2], clips[frame][3])) {
			hero.applyDamage(20, 0);
		}
		Painter.draw(41, x + (flipped ? 60 : -60), y - 120, clips[frame], 36, !flipped ? (byte) 0 : (byte) 1, layer);
	}

	/**
	 * Each of the pillar, tornado and ring hurts the hero by 20 wherever its current clip, placed
	 * at x and y, overlaps him.
	 */
	public void drawPillar(int x, int y, int frame, boolean flipped, int layer) {
		short[][] clips = {{0, 0, 30, 63}, {30, 0, 33, 63}, {63, 0, 32, 63}, {95, 0, 28, 63}, {123, 0, 30, 61}};
		int[] heroBox = null;
		if (hero.frame < 30) {
			heroBox = hero.computeHitBox(AnimationData.role1Mask, hero.frame, false, !hero.facingLeft);
		} else if (hero.frame >= 30) {
			heroBox = hero.computeHitBox(AnimationData.role2Mask, hero.frame - 30, false, !hero.facingLeft);
		}
		if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1], heroBox[2], heroBox[3], x, y, clips[frame][2], clips[frame][3])) {
			hero.applyDamage(20, 0);
		}
		Painter.draw(37, x, y, clips[frame], 36, !flipped ? (byte) 0 : (byte) 1, layer);
	}

	public void drawTornado(int x, int y, int frame, boolean flipped, int layer) {
		short[][] clips = {{41, 110, 12, 23}, {14, 92, 27, 46}, {125, 91, 32, 64}, {0, 0, 41, 92}, {41, 0, 55, 110},
				{125, 0, 34, 91}, {96, 0, 20, 115}, {116, 0, 9, 133}};
		Painter.draw(89, x, y, clips[frame], 36, !flipped ? (byte) 0 : (byte) 1, layer);
		int[] heroBox = null;
		if (hero.frame < 30) {
			heroBox = hero.computeHitBox(AnimationData.role1Mask, hero.frame, false, !hero.facingLeft);
		} else if (hero.frame >= 30) {
			heroBox = hero.computeHitBox(AnimationData.role2Mask, hero.frame - 30, false, !hero.facingLeft);
		}
		if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1], heroBox[2], heroBox[3], x, y, clips[frame][2], clips[frame][3])) {
			hero.applyDamage(20, 0);
		}
	}

	public void drawRing(int x, int y, int frame, boolean flipped, int layer) {
		short[][] clips = {{160, 28, 18, 18}, {160, 0, 26, 26}, {122, 0, 38, 38}, {85, 0, 37, 37}, {46, 0, 39, 39},
				{0, 0, 46, 46}};
		Painter.draw(90, x, y, clips[frame], 36, !flipped ? (byte) 0 : (byte) 1, layer);
		int[] heroBox = null;
		if (hero.frame < 30) {
			heroBox = hero.computeHitBox(AnimationData.role1Mask, hero.frame, false, !hero.facingLeft);
		} else if (hero.frame >= 30) {
			heroBox = hero.computeHitBox(AnimationData.role2Mask, hero.frame - 30, false, !hero.facingLeft);
		}
		if (Collision.overlaps(hero.posX + heroBox[0], hero.posY + heroBox[1], heroBox[2], heroBox[3], x, y, clips[frame][2], clips[frame][3])) {
			hero.applyDamage(20, 0);
		}
	}

	public void drawSlashTail(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(161, x, y, (new short[][]{{47, 0, 20, 18}, {67, 0, 26, 28}})[frame], 36, !flipped ? (byte) 0 : (byte) 1, layer);
	}

	public void drawBoltHit(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(62, x, y, (new short[][]{{33, 0, 16, 16}, {49, 0, 23, 23}, {33, 23, 28, 24}, {61, 23, 23, 24}})[frame], 36,
				!flipped ? (byte) 0 : (byte) 1, layer);
	}

	public void drawPickupFlash(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(15, x, y, (new short[][]{{0, 0, 14, 15}, {14, 0, 45, 35}, {0, 35, 58, 52}})[frame], 36,
				!flipped ? (byte) 0 : (byte) 1, layer);
	}

	public void drawCharge(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(25, x, y - 15,
				(new short[][]{{0, 0, 7, 6}, {0, 6, 8, 8}, {8, 0, 16, 16}, {25, 0, 16, 16}, {0, 16, 16, 16},
				{16, 16, 16, 16}})[frame], 36, !flipped ? (byte) 0 : (byte) 1, layer);
	}

	public void drawSlash(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(161, x, y - 15, (new short[][]{{0, 0, 45, 10}, {0, 10, 47, 10}, {0, 20, 45, 10}})[frame], 36,
				!flipped ? (byte) 0 : (byte) 1, layer);
	}

	public void drawMeteor(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(95, x, y - 15, (new short[][]{{0, 0, 48, 55}, {48, 0, 61, 55}, {0, 55, 76, 64}, {76, 55, 67, 68}})[frame],
				36, !flipped ? (byte) 0 : (byte) 1, layer);
	}

	public void drawBolt(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(62, x, y - 15, (new short[][]{{0, 0, 33, 15}, {0, 15, 33, 17}, {0, 32, 33, 17}})[frame], 36,
				!flipped ? (byte) 0 : (byte) 1, layer);
	}

	public void drawIceShard(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(22, x, y - 15,
				(new short[][]{{0, 0, 17, 21}, {17, 0, 17, 21}, {34, 0, 17, 21}, {51, 0, 17, 21}, {0, 21, 20, 21},
				{20, 21, 20, 21}, {40, 21, 20, 21}})[frame], 36, !flipped ? (byte) 0 : (byte) 1, layer);
	}

	public void drawIceBurst(int x, int y, int frame, boolean flipped, int layer) {
		Painter.draw(63, x, y - 15,
				(new short[][]{{0, 0, 8, 7}, {8, 0, 32, 24}, {40, 0, 44, 36}, {0, 36, 37, 32}, {37, 36, 37, 28},
				{0, 68, 26, 22}, {26, 68, 14, 14}})[frame], 36, !flipped ? (byte) 0 : (byte) 1, layer);
	}

	// --------------------剧情
	public void checkAchievements() {
		if (scriptPlaying) {
			return;
		}
		if (GameCanvas.gameState != 7 ) {
			return;
		}
		// If every entry is done, scriptIndex keeps its last value.
		for (int j = 0; j < scriptDone.length; j++) {
			if (scriptDone[j] == 0) {
				scriptIndex = j;
				break;
			}
		}
		
		switch (scriptIndex) {
		case 0: {
			if (stageId == 0) {
				startScript();
			}
			break;
		}
		case 1: {
			if (stageId == 3 && scriptDone[0] == 1) {
				startScript();
			}
			break;
		}
		case 2: {
			// Scripts 2, 6 and 9 also need enemy 0 in state 19, the state that marks a defeated
			// boss elsewhere in this class.
			if (stageId == 3 && scriptDone[1] == 1 && enemies[0].state == 19) {
				startScript();
				
			}
			
			break;
		}
		case 3: {
			if (stageId == 5 && scriptDone[2] == 1) {
				startScript();
			}
			break;
		}
		case 4: {
			if (stageId == 80 && scriptDone[3] == 1) {
				startScript();
				
			}
			
			break;
		}
		case 5: {
			if (stageId == 8 && scriptDone[4] == 1) {
				startScript();
			}
			break;
		}
		case 6: {
			if (stageId == 8 && scriptDone[5] == 1 && enemies[0].state == 19) {
				startScript();
			}
			break;
		}
		case 7: {
			if (stageId == 9 && scriptDone[6] == 1) {
				startScript();
			}
			break;
		}
		case 8: {
			if (stageId == 14 && scriptDone[7] == 1) {
				startScript();
			}
			break;
		}
		case 9: {
			if (stageId == 14 && scriptDone[8] == 1 && enemies[0].state == 19) {
				startScript();
			}
			break;
		}
		
		}
		
		// Steps count only in state 7; while a script plays, this method returns above, so only
		// updateScript counts.
		if (GameCanvas.gameState == 7) {
			scriptStep++;
		}
	}

	/**
	 * Starts counting steps from 0 for updateScript.
	 */
	public void startScript() {
		System.out.println("toScript:"+scriptIndex);
		scriptPlaying = true;
		scriptStep = 0;
	}

	/**
	 * Marks the script done, so the next checkAchievements moves on to the following index.
	 */
	public void finishScript() {
		scriptPlaying = false;
		scriptStep = 0;
		scriptDone[scriptIndex] = 1;
	}

	/**
	 * Each script opens its dialogue group at step 5 and finishes at step 10. Steps count only in
	 * state 7, so time spent in dialogue, state 10, does not count.
	 */
	public void updateScript() {
		if (!scriptPlaying) {
			return;
		}
		switch (scriptIndex) {
		case 0: {
			if (scriptStep == 5) {
				enterStage(0);
			}
			if (scriptStep == 10) {
				finishScript();
			}
			break;
		}
		case 1: {
			if (scriptStep == 5) {
				enterStage(1);

			}
			if (scriptStep == 10) {
				finishScript();
			}
			break;
		}
		case 2: {
			if (scriptStep == 5) {
				enterStage(2);
			}
			if (scriptStep == 10) {
				finishScript();
				// Boss scripts leave the stage at once, bypassing the start-point test.
				checkStageExit(true);
			}
			break;
		}
		case 3: {
			if (scriptStep == 5) {
				enterStage(3);
			}
			if (scriptStep == 10) {
				
				finishScript();
			}
			break;	
		}
		case 4: {
			if (scriptStep == 5) {
				// Script 4 opens dialogue group 9, and scripts 5 to 9 open groups 4 to 8.
				enterStage(9);
			}
			if (scriptStep == 10) {
				finishScript();
			}
			break;
		}
		case 5: {
			if (scriptStep == 5) {
				enterStage(4);
			}
			if (scriptStep == 10) {
				finishScript();
			}
			break;
		}
		case 6: {
			if (scriptStep == 5) {
				enterStage(5);
			}
			if (scriptStep == 10) {
				finishScript();
				checkStageExit(true);
			}
			break;
		}
		case 7: {
			if (scriptStep == 5) {
				enterStage(6);
			}
			if (scriptStep == 10) {
				
				finishScript();
			}
			break;
		}
		case 8: {
			if (scriptStep == 5) {
				enterStage(7);
			}
			if (scriptStep == 10) {
				
				finishScript();
			}
			break;
		}
		case 9: {
			if (scriptStep == 5) {
				enterStage(8);
			}
			if (scriptStep == 10) {
				finishScript();
				checkStageExit(true);
			}
			break;
		}
		}
		// Example: enterStage at step 5 raises it to 6 and sets state 10; after the dialogue,
		// state 7 frames count 7, 8, 9, 10 and the script finishes.
		if (GameCanvas.gameState == 7) {
			scriptStep++;
		}
	}
	
	/**
	 * On stage 0, touching a portal's 20 x 40 area opens the dialogue group for its kind and
	 * returns true; kind 3 returns false, and so does every other stage.
	 */
	public boolean checkPortals() {
		if (portals == null) {
			return false;
		}
		switch (stageId) {

		case 0: {
			for (int i = 0; i < portals.length; i++) {
				if (Collision.heroTouches(hero, portals[i].posX,
						portals[i].posY, 20, 40)) {
					switch (portals[i].kind) {
					case 4: {
						enterStage(3);
						break;
					}
					case 0: {
						enterStage(2);
						break;
					}
					case 1: {
						enterStage(6);
						break;
					}	
					case 2: {
						enterStage(5);
						break;
					}
					case 3: {
						return false;
					}
					}
					return true;
				}
			}
			return false;
		}

		}
		return false;
	}
	
	/**
	 * Percent roll with the chance clamped to 1 to 99: chance(150) is true unless the draw is 99,
	 * and chance(0) only on a draw of 0.
	 */
	public static boolean chance(int _chance) {
		if (_chance > 99) {
			_chance = 99;
		}
		if (_chance < 1) {
			_chance = 1;
		}
		return ((random.nextInt() >>> 1) % 100) < _chance;
	}
	
	/**
	 * Returns 0 to _chance - 1; _chance must be positive.
	 */
	public int nextRandomBelow(int _chance) {
		return (random.nextInt() >>> 1 ) % _chance;
	}

	/**
	 * Half-open range: minVal is included, maxVal is not. Swapped bounds are reordered, so
	 * randomRange(5, 2) returns 2 to 4, and equal bounds return minVal.
	 */
	public static int randomRange(int minVal, int maxVal) {
		if (minVal == maxVal) {
			return minVal;
		}
		if (minVal > maxVal) {
			int tempVal = maxVal;
			maxVal  = minVal;
			minVal = tempVal;
		}
		
		return  (random.nextInt() >>> 1) % (maxVal - minVal) + minVal;
	}
	
	public void clearEnemies() {
		enemies = null;
	}
	
	/**
	 * enemies must not be null; an empty array counts as all dead.
	 */
	public boolean allEnemiesDead() {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].health > 0) {
				return false;
			}
		}
		return true;
	}
	
	public void noopBoss(int kind, int x, int y, boolean flipped, int anchor) {};
	
	/**
	 * Facing decides the side. facingLeft gives speed x 27 and x offsets 1..359 right of cameraX;
	 * otherwise speed x is -23 and offsets run from -360, since randomRange orders its bounds.
	 * Vertical speed is 27 either way.
	 */
	public void initSpawnArrays() {
		spawnXY = new int[spawnTotal][2];
		spawnSpeed = new int[spawnTotal][2];
		spawnKind = new byte[spawnTotal];
		// The sign of tempCount sets the side: with -360, randomRange(1, -360) gives -360 to 0.
		int tempCount =360;
		if (hero.facingLeft) {
      	 	spawnDirection = 25;
        }else{
      	  spawnDirection=-25;
      	  tempCount = -360; 
        }
		for (int i = 0; i < spawnTotal; i++) {
			// Even entries start above the top of the map with a negated y; odd entries start
			// within the view's height.
			if (i % 2 == 0) {
				spawnXY[i][0] =  (short) (LevelScene.cameraX  + randomRange(1,tempCount));
				spawnXY[i][1] =  -(short) (LevelScene.cameraY  + randomRange(1,20));
			}else{			  
				spawnXY[i][0] = (short) (LevelScene.cameraX  + randomRange(20,tempCount));
				spawnXY[i][1] =  (short) (LevelScene.cameraY  + randomRange(1,viewWidth));
			}
			// The byte casts keep 27 and -23 for x, and y is 27 either way.
			spawnSpeed[i][0] = (byte) (2 + spawnDirection);
		    spawnSpeed[i][1] = (byte) (2 + Math.abs(spawnDirection));
		    spawnKind[i] = (byte) (Math.abs(random.nextInt()) % 3);
		}
	}
	
	public void noopSpawn(int kind, int range, int steps) {};

	
	/**
	 * Puts the camera at x 0 and the hero at (-10, 263), and restarts the script index and the
	 * counters.
	 */
	public void resetHeroPosition() {
		LevelScene.cameraX = 0;
		hero.posX = -10;
		hero.posY = 263;
		scriptIndex = 0;
		attackTotal = 0;
		attackTotalB = 0;
	}
	
	public void noopInit() {
	}
	
	/**
	 * Runs the tutorial: each call refills energy, shows the page chosen by introStep and moves on
	 * when the page's key arrives. It runs a full update and paint of the stage under the text.
	 */
	public void paintIntro(Graphics g, boolean isCustom) {
		hero.energy = hero.maxEnergy;
        if(isCustom){
            return;
        }
		String[][] introText = { 
				{ "欢迎来到苍神世界,在", "这个世界里您将控制南",
					"宫诀与蚩尤对抗,首先", "先熟悉下操作:" },
				{ "按4、6键控制主角左", "右移动，8键下蹲，", "1、2、3键分别是左",
						"跳、跳跃和右跳；" },
				{ "当向一个方向行走一段", "时间就会疾跑，这时速", "度会很快哦，当然也可",
						"以在蹲下时按5或8键", "来滑铲；" },
				{ "对话和拾取物品是按5", "键来完成的。" },
				{ "好啦，基本移动操作应", "该已经熟练了，下面是", "攻击方式：" },
				{ "首先是按5键普通攻击，", "连续按5键可以使出", "三连击，疾跑时按5键", "可以滑步攻击；" },
				{ "接着是空中的攻击，在", "跳跃上升时可以按5键", "进行攻击；" },
				{ "最后是消灭敌人的关键", "操作了，那就是使用技", "能：" },
				{ "技能可以通过按右软键",
						"调出菜单在人物技能选", "项中设置快捷键，一共", "有4个技能，可以同时",
						"设置7、9键作为技能", "使用的快捷键，" },
				{ "每种技能的威力、范围、", "效果各不相同，要在适", "当的场合切换使用哦，", "当然技能不是免费了，",
						"使用技能会消耗一定的", "怒气值，如果怒气值不", "够就不能使用了。" },
				{ "在怒气值满的情况下可", "以按0键施放超必杀，", "使用会消耗所有怒气，", "当然威力也是非常惊人",
						"的！" },
				{ "好啦，所有的操作您应", "该都学会了吧，我的地", "盘您做主！拯救苍神一", "触即发！", } };
		
		// Some pages accept any key and others wait for one: 53 or -5 is KEY_NUM5, 55 and 57 are
		// KEY_NUM7 and KEY_NUM9, and 48 is KEY_NUM0.
		switch (introStep) {
		case 0: {
			introLines = introText[0];
			// Any non-zero lastKeyCode turns the page.
			if (context.lastKeyCode != 0) {
				introStep = 10;
			}
			break;
		}
		case 10: {
			introLines = introText[1];
			// Pages 1 and 2 wait for -3 or -4.
			if (context.lastKeyCode == -3 || context.lastKeyCode == -4) {
				introStep = 20;
			}
			break;
		}
		case 20: {
			introLines = introText[2];
			if (context.lastKeyCode == -3 || context.lastKeyCode == -4) {
				introStep = 30;
			}
			break;
		}
		case 30: {
			introLines = introText[3];
			if (context.lastKeyCode == -5 || context.lastKeyCode == 53) {
				introStep = 40;
			}
			break;
		}
		case 40: {
			introLines = introText[4];
			if (context.lastKeyCode != 0) {
				introStep = 50;
			}
			break;
		}
		case 50: {
			introLines = introText[5];
			if (context.lastKeyCode == 53 || context.lastKeyCode == -5) {
				introStep = 60;
			}
			break;
		}
		case 60: {
			introLines = introText[6];
			if (context.lastKeyCode == -5 || context.lastKeyCode == 53) {
				introStep = 70;
			}
			break;
		}
		case 70: {
			introLines = introText[7];
			if (context.lastKeyCode != 0) {
				introStep = 80;
			}
			break;
		}
		case 80: {
			introLines = introText[8];
			if (context.lastKeyCode == 55 || context.lastKeyCode == 57) {
				introStep = 90;
			}
			break;
		}
		case 90: {
			introLines = introText[9];
			if (context.lastKeyCode != 0) {
				introStep = 100;
			}
			break;
		}
		case 100: {
			introLines = introText[10];
			if (context.lastKeyCode == 48) {
				introStep = 110;
			}
			break;
		}
		case 110: {
			introLines = introText[11];
			if (context.lastKeyCode != 0) {
				introStep = 120;
			}
			break;
		}
		// The last step switches the canvas to state 1 and sets stage 0, returning before any
		// drawing.
		case 120: {
			GameCanvas.setState((byte) 1);
			
			stageId = 0; 
			return;
		}
		}
		if (GameCanvas.drawTick % 5 == 0) {

		}
		// The game keeps running under the tutorial text, so the hero can try each move as it is
		// described.
		updateGame();
		paintScene(g, true);
		byte[] actionSequence = new byte[] { 0, 0, 2, 2 };
		// Lines are 25 px apart, starting 50 px below the camera top, at half the 360 width.
		for (int i = 0; i < introLines.length; i++) {
			Painter.drawText((byte) 4, introLines[i], LevelScene.cameraX +180, LevelScene.cameraY + 50 + i * 25, 17, 0, 300);
		}
	}
	
	public boolean noopCheck(int code, int param) {
		return false;
	}

	/**
	 * Every 600 ticks, including tick 0, the aux table is replaced by one row at x and the camera
	 * top; noopD then gets the table and the remaining arguments.
	 */
	public void updateSprites(int x, int y, int width, int height, int parameter) {	
		if (GameCanvas.drawTick % 600 == 0) {
			stage.auxTable = null;
			stage.auxTable = new short[][] { { (short) x, (short) LevelScene.cameraY,0,0,0 } };
		}
		stage.noopD(stage.auxTable, y, width, height, parameter);
	}
}
