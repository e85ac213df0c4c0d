/*
 * Holds one tile-based level with a scrolling camera. loadStage resets the object lists, fills
 * them from per-stage tables in loadLevelData, reads the tile grid and per-tile flags from
 * "/mapdat/m<stage>.dat" in loadMap, and then places the camera. The camera offset, tile size, map
 * size and view size are static, so the drawing helpers, tile queries and camera-follow methods
 * all read the same values, and a second instance would overwrite them. Most object lists are
 * short[][] arrays whose rows also hold live state: paint draws them and advances some counters,
 * while the animate, move, check and hitTest methods change their columns in place. Tile queries
 * turn pixels into a grid index and test the tile's flag byte through matchesKind.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   static final int ZERO_INDEX = 0;
   /**
    * View size in pixels, set by the constructor. Camera clamps subtract it from the map's pixel
    * size so the view stops at the map's right and bottom edges.
    */
   static int viewWidth;
   static int viewHeight;
   /**
    * Tile size in pixels, read from the map header by loadMap. Every pixel-to-grid conversion
    * divides by these, so a map must be loaded before any tile query or camera clamp.
    */
   static byte tileWidth;
   static byte tileHeight;
   /**
    * Map size in tiles: [0] is the column count and [1] the row count. A tile's index is row * [0]
    * + column.
    */
   static int[] mapSize = new int[2];
   short[] tileTypes;
   String[] labels;
   /**
    * Top-left corner of the camera in map pixels, shared by every draw helper. The clamp steps
    * cast it to short.
    */
   static int scrollX;
   static int scrollY;
   /**
    * Landing y set by checkBounceTrigger and several hitTest methods: the touched row's y minus a
    * fixed 10 to 50 px.
    */
   int targetY;
   int lastMapX;
   short unusedShortA;
   short unusedShortB;
   byte unusedByteA;
   /**
    * Tile grid in row-major order. The low 8 bits hold the tile value, bits 0x100 and 0x200 hold
    * its draw transform, and -1 marks an empty cell.
    */
   short[] tiles;
   byte stage;
   short[][] sceneRows;
   GameScreen owner;
   short[][] pickups;
   short[][] flyers;
   short[][] springs;
   short[][] coins;
   short[][] walkers;
   short[][] platforms;
   short[][] blocks;
   short[][] doors;
   short[][] bricks;
   short[][] goals;
   short[][] extraList;
   short[] startPos;
   short[] endPos;
   short[] checkpoint;
   short[][] spawns;
   /**
    * Group of actors that updateLevel releases one at a time; only stages 0 and 11 create it.
    */
   Actor2[] actors;
   /**
    * While true, updateLevel keeps advancing frameIndex and releasing actors.
    */
   boolean loading = false;
   /**
    * Tick count of the release phase. Actor frameIndex / frameDivisor is released each time the
    * count is a multiple of frameDivisor.
    */
   short frameIndex = 0;
   byte frameDivisor = 8;
   byte frameGroup = 2;
   int hitY;
   int hitX;
   boolean autoSpawn = true;
   short[][] rotators;
   /**
    * Two-frame toggle for drawBars. It steps once per drawn piece, not once per call.
    */
   short rotationPhase = 0;
   /**
    * Spawn point of the actor group; loadLevelData and updateLevel overwrite it for each stage.
    */
   int groupX = 50;
   int groupY = 300;
   public static byte defaultCellSize = 20;
   public static final byte KIND_ZERO = 0;
   public static final byte KIND_ONE = 1;
   public static final byte KIND_TWO = 2;
   public static final byte KIND_THREE = 3;
   public static final byte KIND_FOUR = 4;
   public static final byte KIND_FIVE = 5;
   /**
    * Bob offset for drawSign, which cycles it through 5, 10 and 0.
    */
   byte shiftCounter = 0;
   /**
    * One vertical speed shared by moveEnemiesVertical, moveBouncers and every row they move. Each
    * phase change resets it to 6.
    */
   byte unusedByteF = 6;
   byte knockbackMax = 6;
   /**
    * Copy of column 6 of the row last hit by hitTestSlots or hitTestRing.
    */
   short pickedValue = 0;
   short[][] movers;
   /**
    * Per-tick displacement of the mover row the player stands on, so a caller can move the player
    * with it. hitTestHandle zeroes it when no mover is hit.
    */
   int moverDx = 0;
   int moverDy = 0;
   /**
    * Row index of the mover last hit by hitTestHandle; updateMovers reports motion only for this
    * row.
    */
   byte moverIndex = 0;
   short[][] buttons;
   boolean[] unusedFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false};
   short[][] statics;
   boolean dirtyFlag = false;
   short[][] decor2;
   short[][] decor;
   /**
    * Row index found by hitTestCatch. slotIndex and hookIndex play the same role for
    * hitTestEnemy/hitTestTarget and for hitTestHook.
    */
   int hitIndex;
   int slotIndex = 0;
   int hookIndex = 0;
   /**
    * Horizontal drift of drawParallax, kept above minus one image width by wrapping.
    */
   static int bgOffset = 0;
   int[][] slotRects = new int[][]{{0, 0, 18, 59}, {20, 0, 18, 59}, {39, 0, 18, 59}, {60, 0, 18, 59}};
   int[][] barRects = new int[][]{{0, 0, 21, 139}, {22, 0, 21, 139}, {43, 0, 21, 139}, {66, 0, 21, 139}};
   /**
    * Rows loaded by loadSingleData. paint passes them to tickCounters, which only checks them for
    * null.
    */
   short[][] singleData = (short[][])null;
   byte animFrame = 0;
   byte animPhase = 0;
   /**
    * Per-index counters for nextCounter; while this is null, nextCounter returns 0.
    */
   int[] frameCounters = null;
   /**
    * One counter shared by every cycleFrame call, so frames from different callers advance
    * together.
    */
   int tickCount = 0;
   /**
    * Ticks of camera shake left; updateVerticalScroll counts it down.
    */
   static byte shakeTimer = 0;
   /**
    * Position of the target inside the view for setScroll. The camera is placed so the target sits
    * 88 px from the left and 158 px from the top, before clamping.
    */
   int playerStartX = 88;
   int playerStartY = 158;
   public static final byte DEFAULT_SPAN = 20;
   /**
    * When true, camera-follow clamps scrollX between minScrollX and maxScrollX - 176 instead of
    * only at 0. loadStage resets it to false.
    */
   boolean bounded;
   boolean reloadPending;
   short[][] ropes;
   /**
    * Level width in pixels. It is 4800 for stage 80, followCameraX sets it to 4800 on every call,
    * and paintLayers uses it for stage 80's strips.
    */
   int levelWidth;
   int minScrollX;
   int maxScrollX;
   int playerWidthUnused;
   /**
    * Bottom limit for followCameraX, which keeps scrollY at or below cameraMaxY - viewHeight.
    */
   int cameraMaxY;
   boolean enabled = true;
   /**
    * One flag byte per tile, indexed like tiles. matchesKind maps each byte to -1, 0, 1, 2 or 3.
    */
   byte[] tileFlagBytes;
   /**
    * Header values that loadMap reads and stores as they are.
    */
   int mapVersion;
   int mapFlags;
   /**
    * Each tile value that occurs in the map, in order of first appearance. A value's position is
    * its image slot, drawn as image 300 + position.
    */
   int[] distinctTiles;
   public static final byte KIND_NONE = -1;
   public static final byte KIND_ZERO_A = 0;
   public static final byte KIND_ONE_A = 1;
   public static final byte KIND_TWO_A = 2;
   public static final byte KIND_THREE_A = 3;

   public void clearCaches() {
      // Drops only the lists that loadStage rebuilds. startPos, endPos, checkpoint, platforms,
      // rotators and actors are left as they are here; loadLevelData clears those. System.gc is
      // only a request to the collector.
      this.pickups = (short[][])null;
      this.springs = (short[][])null;
      this.coins = (short[][])null;
      this.walkers = (short[][])null;
      this.flyers = (short[][])null;
      this.coins = (short[][])null;
      this.blocks = (short[][])null;
      this.doors = (short[][])null;
      this.bricks = (short[][])null;
      this.goals = (short[][])null;
      this.extraList = (short[][])null;
      this.spawns = (short[][])null;
      this.decor = (short[][])null;
      this.movers = (short[][])null;
      this.statics = (short[][])null;
      this.buttons = (short[][])null;
      System.gc();
   }

   public TileMap(int width, int height, GameScreen owner) {
      // These are static fields, so building another TileMap changes the view size seen by all
      // code.
      this.viewWidth = width;
      this.viewHeight = height;
      setOffsets(0, 0);
      this.owner = owner;
   }

   public static void setOffsets(int x, int y) {
      scrollX = x;
      scrollY = y;
   }

   public void loadStage(int index) {
      // The stage byte selects the tables in loadLevelData, the map file name and the background
      // in paintLayers. The stage-80 checks below read owner.stage instead.
      this.stage = (byte)index;
      this.clearCaches();
      this.bounded = false;
      this.reloadPending = false;
      // Stage 80 loads no tile map and no object tables. It only sets the 4800-px width that
      // paintLayers uses to lay out its background strips.
      if (this.owner.stage == 80) {
         this.sceneRows = (short[][])null;
      }

      if (this.owner.stage == 80) {
         this.levelWidth = 4800;
      } else {
         // Object tables are filled first, then the map. The clamps that follow need mapSize and
         // the tile size from loadMap.
         this.loadLevelData();
         this.loadMap("m" + this.stage + ".dat");
         // The clamp applies max first and then min, so a map narrower than the view gives a
         // negative upper bound, and that bound wins. Example: 100 columns of 24 px and a 176-px
         // view allow 0..2224, and a player at x 500 gives 412.
         scrollX = this.owner.player.posX - this.playerStartX;
         scrollX = (short)Math.max(scrollX, 0);
         scrollX = (short)Math.min(scrollX, mapSize[0] * tileWidth - viewWidth);
         // setScroll recomputes both axes from the player's position, with the same offset and
         // clamps.
         this.setScroll(this.owner.player.posX, this.owner.player.posY, this.owner.player.flipped);
         PrintStream out = System.out;
         StringBuffer message = (new StringBuffer()).append("setOffX=").append(scrollX).append("   ");
         out.println(message.append(this.owner.player.posX).toString());
      }
   }

   public void setScroll(int targetX, int targetY, boolean facingLeft) {
      // Example: targetX 50 gives 50 - 88 = -38, which is clamped to 0. The vertical axis repeats
      // the same steps with playerStartY and mapSize[1].
      scrollX = (short)(targetX - this.playerStartX);
      scrollX = (short)Math.max(scrollX, 0);
      scrollX = (short)Math.min(scrollX, mapSize[0] * tileWidth - viewWidth);
      scrollY = (short)(targetY - this.playerStartY);
      scrollY = (short)Math.max(scrollY, 0);
      scrollY = (short)Math.min(scrollY, mapSize[1] * tileHeight - viewHeight);
   }

   // Walks along a circle of the given size, starting near the target, until the point lies at least radius away from it.
   public short[] computeOrbitPoint(int baseX, int baseY, int size, int targetX, int targetY, boolean clockwise, int radius) {
      short[] result = new short[]{(short)-1, (short)-1};
      // Coordinates are taken relative to the circle's centre, base + size/2. size*size/4 below is
      // the squared radius, so a point on the circle has x = ±isqrt(size²/4 - y²), and y likewise.
      int relTargetX = targetX - baseX - size / 2;
      int relTargetY = targetY - baseY - size / 2;
      int curY = relTargetY;
      int curX = relTargetX;
      boolean leftSide;
      int root1;
      // When the start lies within 7/20 of size of the centre line vertically (15 px for size 44),
      // the walk steps y and solves for x. Otherwise, near the top and bottom, the else branch
      // steps x and solves for y. Each branch steps along the coordinate in which the circle is
      // steeper, so both coordinates change by small amounts per step.
      if (curY > -size * 7 / 20 && curY < size * 7 / 20) {
         // leftSide gives the sign of the solved x: negative when the start lies left of the
         // centre.
         leftSide = curX < 0;
         root1 = isqrt(size * size / 4 - curY * curY);

         // The walk stops once the squared distance from the starting target reaches radius², so
         // each call moves the point about radius pixels along the arc.
         for(curX = leftSide ? -root1 : root1; (curY - relTargetY) * (curY - relTargetY) + (curX - relTargetX) * (curX - relTargetX) < radius * radius; curX = leftSide ? -root1 : root1) {
            // When y reaches size/2, the walk switches to the left half and pins y there. With the
            // direction rule below, this reverses the y step and carries the point round the end
            // of the circle.
            if (curY >= size / 2) {
               leftSide = true;
               curY = size / 2;
            }

            if (curY <= -size / 2) {
               leftSide = false;
               int lowerEdge = -size / 2;
            }

            // If leftSide equals clockwise, y decreases; otherwise it increases. Switching sides
            // therefore flips the direction of travel in y.
            if (leftSide == clockwise) {
               --curY;
            } else {
               ++curY;
            }

            root1 = isqrt(size * size / 4 - curY * curY);
         }
      } else {
         // Here the start lies near the top or bottom. leftSide now selects positive y, and x is
         // pinned when it reaches the right edge.
         leftSide = curY > 0;
         if (curX >= size / 2) {
            leftSide = true;
            curX = size / 2;
         }

         if (curX <= -size / 2) {
            leftSide = false;
            int lowerEdge = -size / 2;
         }

         root1 = isqrt(size * size / 4 - curX * curX);

         for(curY = leftSide ? root1 : -root1; (curX - relTargetX) * (curX - relTargetX) + (curY - relTargetY) * (curY - relTargetY) < radius * radius; curY = leftSide ? root1 : -root1) {
            if (curX >= size / 2) {
               leftSide = true;
               curX = size / 2;
            }

            if (curX <= -size / 2) {
               leftSide = false;
               int lowerEdge = -size / 2;
            }

            if (leftSide == clockwise) {
               --curX;
            } else {
               ++curX;
            }

            root1 = isqrt(size * size / 4 - curX * curX);
         }
      }

      // Converts back to absolute coordinates. updateRotations stores these as the next starting
      // target, so repeated calls walk the point round the circle.
      result[0] = (short)(curX + baseX + size / 2);
      result[1] = (short)(curY + baseY + size / 2);
      return result;
   }

   // Integer square root: Newton iteration on value * 10000, scaled back by 100.
   public static final int isqrt(int value) {
      // Zero and negative inputs give 0. computeOrbitPoint relies on this when a coordinate lies
      // just outside the circle.
      if (value <= 0) {
         return 0;
      } else {
         // Working on value*10000 keeps two decimal digits, which the final /100 truncates.
         // value*10000 fits in an int only for values up to 214748.
         int scaled = value * 10000;
         int guess = 10000;

         int previous;
         do {
            previous = guess;
            // >> binds more loosely than +, so this computes (scaled/guess + guess) / 2. Example,
            // value 25: scaled is 250000 and the guesses are 5012, 2530, 1314, 752, 542, 501, 500,
            // 500. The loop stops when the guess no longer drops and returns 500/100 = 5.
            guess = scaled / guess + guess >> 1;
         } while(guess < previous);

         return previous / 100;
      }
   }

   public void loadLevelData() {
      this.pickups = (short[][])null;
      this.springs = (short[][])null;
      this.coins = (short[][])null;
      this.walkers = (short[][])null;
      this.flyers = (short[][])null;
      this.coins = (short[][])null;
      this.blocks = (short[][])null;
      this.doors = (short[][])null;
      this.bricks = (short[][])null;
      this.goals = (short[][])null;
      this.extraList = (short[][])null;
      this.spawns = (short[][])null;
      this.startPos = null;
      this.endPos = null;
      this.platforms = (short[][])null;
      this.rotators = (short[][])null;
      this.checkpoint = null;
      this.decor = (short[][])null;
      this.movers = (short[][])null;
      this.statics = (short[][])null;
      this.buttons = (short[][])null;
      // Stages other than 0, 1, 2, 4, 5, 6, 7, 9, 10 and 11 have no case and leave every list
      // null, so paint draws no objects for them.
      switch (this.stage) {
         case 0:
            // startPos is {x, y, frame counter}. drawCoinSpin draws it and uses [2] as its
            // animation counter.
            this.startPos = new short[]{28, 297, 0};
            // endPos marks where drawSign draws its sign.
            this.endPos = new short[]{1022, 626, 0};
            // checkpoint is {x, y, frame counter, triggered}. drawBlinkingBlock animates it until
            // triggerBlock sets [3] to 1 on first contact; after that it is no longer drawn.
            this.checkpoint = new short[]{2613, 581, 0, 0};
            this.groupX = 2136;
            this.groupY = 672;
            this.loading = true;
            this.frameIndex = 0;
            this.autoSpawn = true;
            // Stage 0 uses a group of 15 actors of 16×16, all starting at (groupX, groupY).
            // updateLevel releases them in turn.
            this.actors = new Actor2[15];

            for(int i = 0; i < this.actors.length; ++i) {
               this.actors[i] = new Actor2(this.groupX, this.groupY, this.frameGroup, 16, 16, 0, false, this.frameDivisor, this.owner);
            }

            this.spawns = new short[][]{{2, 6}, {3, 4}, {2, 9}, {4, 3}, {2, 6}};

            // Pre-rolls 23 ticks so the group starts spread out. If the last actor stays inactive,
            // each updateLevel call adds 1 to frameIndex and releases an actor at 8 and at 16, so
            // actors 0, 1 and 2 are out when the loop ends.
            for(int i = 0; i < 23; ++i) {
               this.actors[this.frameIndex / this.frameDivisor].setActive(true);
               this.updateLevel(this.spawns);
            }

            this.loading = false;
            // Rotator rows are {enabled, base x, base y, size, orbit x, orbit y, clockwise, step}.
            // updateRotations moves the orbit point, and drawBars draws and deals damage along it.
            this.rotators = new short[][]{{(short)1, (short)888, (short)599, (short)44, (short)150, (short)500, (short)0, (short)7}};
            // Columns 3 to 5 are state, timer and frame for animateCoins. A row that starts in
            // state 2 with timer 10 reaches state 3 on its first tick, so it runs out of step with
            // rows that start at 0.
            this.pickups = new short[][]{{(short)261, (short)876, (short)0, (short)0, (short)10, (short)0}};
            // Columns 3 and 5 are state and frame. State -1 is the resting state that
            // checkLaunchCamera and checkBounceTrigger look for, and runCutscene plays states 0 to
            // 3.
            this.springs = new short[][]{{(short)1771, (short)854, (short)0, (short)-1, (short)0, (short)1}, {(short)746, (short)634, (short)0, (short)-1, (short)0, (short)1}, {(short)2524, (short)659, (short)0, (short)-1, (short)0, (short)1}};
            this.walkers = new short[][]{{(short)1133, (short)599, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)1363, (short)863, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)802, (short)887, (short)0, (short)0, (short)0, (short)2, (short)-3}};
            // Column 2 is a started flag and column 3 a state. checkSwitches starts a row once
            // (state -1 to 0), runBossAnim plays it, and column 5 is drawSpring's frame.
            this.flyers = new short[][]{{(short)2551, (short)662, (short)0, (short)-1, (short)0, (short)0}, {(short)1672, (short)541, (short)0, (short)-1, (short)0, (short)0}};
            // Columns 3 to 7 are wait timer, phase, frame, base y and rise height for
            // moveBouncers. This row rises up to 120 px above y 950.
            this.platforms = new short[][]{{(short)678, (short)958, (short)0, (short)0, (short)0, (short)2, (short)950, (short)120}};
            // Column 2 marks that the player is riding the row. Columns 3 to 6 are animation
            // state, timer, frame and direction, and columns 7 and 8 give the left bound and span
            // for updatePlatformMovers.
            this.doors = new short[][]{{(short)1393, (short)560, (short)0, (short)0, (short)0, (short)0, (short)0, (short)1393, (short)144}, {(short)2207, (short)494, (short)0, (short)0, (short)0, (short)0, (short)0, (short)2207, (short)284}};
            // Columns 2 to 4 are state, timer and frame for updateDust. A frame of 6 or more hides
            // the row in drawCrates.
            this.bricks = new short[][]{{(short)1870, (short)585, (short)0, (short)0, (short)0, (short)0}, {(short)1797, (short)558, (short)0, (short)0, (short)0, (short)0}, {(short)225, (short)332, (short)0, (short)0, (short)0, (short)0}};
            // Columns 2, 3 and 5 are state, timer and frame for updateGhosts. Column 6 is the push
            // direction and column 7 the push per tick for pushPlayer.
            this.goals = new short[][]{{(short)1816, (short)844, (short)0, (short)0, (short)0, (short)0, (short)0, (short)7}};
            break;
         case 1:
            this.startPos = new short[]{27, 226, 0};
            this.checkpoint = new short[]{1012, 527, 0, 0};
            this.endPos = new short[]{655, 603, 0};
            this.pickups = new short[][]{{(short)906, (short)446, (short)0, (short)2, (short)10, (short)0}, {(short)1129, (short)615, (short)0, (short)2, (short)10, (short)0}, {(short)1160, (short)227, (short)0, (short)2, (short)10, (short)0}};
            this.springs = new short[][]{{(short)770, (short)614, (short)0, (short)-1, (short)0, (short)1}, {(short)1039, (short)614, (short)0, (short)-1, (short)0, (short)1}};
            this.walkers = new short[][]{{(short)326, (short)603, (short)0, (short)0, (short)0, (short)2, (short)-3}};
            this.flyers = new short[][]{{(short)1245, (short)233, (short)0, (short)-1, (short)0, (short)0}, {(short)483, (short)639, (short)0, (short)-1, (short)0, (short)0}, {(short)241, (short)329, (short)0, (short)-1, (short)0, (short)0}, {(short)1219, (short)614, (short)0, (short)-1, (short)0, (short)0}};
            this.doors = new short[][]{{(short)695, (short)257, (short)0, (short)0, (short)0, (short)0, (short)0, (short)695, (short)240}};
            this.bricks = new short[][]{{(short)980, (short)307, (short)0, (short)0, (short)0, (short)0}, {(short)978, (short)407, (short)0, (short)0, (short)0, (short)0}};
            this.goals = new short[][]{{(short)124, (short)217, (short)0, (short)0, (short)0, (short)0, (short)1, (short)7}};
            break;
         case 2:
            this.startPos = new short[]{1096, 222, 0};
            this.checkpoint = new short[]{1166, 479, 0, 0};
            this.endPos = new short[]{1007, 531, 0};
            this.pickups = new short[][]{{(short)211, (short)686, (short)0, (short)0, (short)10, (short)0}, {(short)131, (short)684, (short)0, (short)0, (short)10, (short)0}, {(short)249, (short)685, (short)0, (short)2, (short)10, (short)0}, {(short)172, (short)687, (short)0, (short)2, (short)10, (short)0}, {(short)579, (short)902, (short)0, (short)2, (short)10, (short)0}};
            this.springs = new short[][]{{(short)22, (short)685, (short)0, (short)-1, (short)0, (short)1}};
            this.walkers = new short[][]{{(short)402, (short)624, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)733, (short)840, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)182, (short)640, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)377, (short)216, (short)0, (short)0, (short)0, (short)2, (short)-3}};
            this.flyers = new short[][]{{(short)612, (short)785, (short)0, (short)-1, (short)0, (short)0}, {(short)1088, (short)546, (short)0, (short)-1, (short)0, (short)0}, {(short)160, (short)497, (short)0, (short)-1, (short)0, (short)0}};
            this.doors = new short[][]{{(short)673, (short)572, (short)0, (short)0, (short)0, (short)0, (short)0, (short)673, (short)96}};
            // A timer of 20 starts this row 20 ticks into its 51-tick rest.
            this.goals = new short[][]{{(short)928, (short)891, (short)0, (short)20, (short)0, (short)0, (short)0, (short)7}};
            this.bricks = new short[][]{{(short)357, (short)854, (short)0, (short)0, (short)0, (short)0}};
            break;
         case 4:
            this.startPos = new short[]{1846, 390, 0};
            this.checkpoint = new short[]{1152, 449, 0, 0};
            this.endPos = new short[]{1183, 627, 0};
            this.pickups = new short[][]{{(short)1482, (short)637, (short)0, (short)0, (short)10, (short)0}, {(short)1404, (short)637, (short)0, (short)0, (short)10, (short)0}, {(short)1521, (short)637, (short)0, (short)2, (short)10, (short)0}, {(short)1444, (short)637, (short)0, (short)2, (short)10, (short)0}};
            this.springs = new short[][]{{(short)1649, (short)634, (short)0, (short)-1, (short)0, (short)1}};
            this.walkers = new short[][]{{(short)1459, (short)577, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)175, (short)600, (short)0, (short)0, (short)0, (short)2, (short)-3}};
            this.flyers = new short[][]{{(short)1694, (short)636, (short)0, (short)-1, (short)0, (short)0}, {(short)1218, (short)518, (short)0, (short)-1, (short)0, (short)0}};
            this.bricks = new short[][]{{(short)1315, (short)591, (short)0, (short)0, (short)0, (short)0}, {(short)1377, (short)552, (short)0, (short)0, (short)0, (short)0}};
            break;
         case 5:
            this.startPos = new short[]{1235, 464, 0};
            this.checkpoint = new short[]{1291, 172, 0, 0};
            this.endPos = new short[]{404, 603, 0};
            this.pickups = new short[][]{{(short)124, (short)226, (short)0, (short)0, (short)10, (short)0}, {(short)495, (short)876, (short)0, (short)2, (short)10, (short)0}, {(short)86, (short)226, (short)0, (short)2, (short)10, (short)0}};
            this.springs = new short[][]{{(short)100, (short)612, (short)0, (short)-1, (short)0, (short)1}};
            this.walkers = new short[][]{{(short)272, (short)266, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)1015, (short)349, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)976, (short)828, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)223, (short)452, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)826, (short)887, (short)0, (short)0, (short)0, (short)2, (short)-3}};
            this.platforms = new short[][]{{(short)256, (short)960, (short)0, (short)0, (short)0, (short)0, (short)950, (short)100}, {(short)608, (short)959, (short)0, (short)0, (short)0, (short)2, (short)950, (short)100}};
            this.doors = new short[][]{{(short)503, (short)344, (short)0, (short)0, (short)0, (short)0, (short)0, (short)503, (short)288}};
            this.bricks = new short[][]{{(short)1052, (short)771, (short)0, (short)0, (short)0, (short)0}, {(short)980, (short)721, (short)0, (short)0, (short)0, (short)0}, {(short)904, (short)671, (short)0, (short)0, (short)0, (short)0}, {(short)141, (short)416, (short)0, (short)0, (short)0, (short)0}, {(short)192, (short)370, (short)0, (short)0, (short)0, (short)0}, {(short)265, (short)345, (short)0, (short)0, (short)0, (short)0}};
            this.goals = new short[][]{{(short)4, (short)410, (short)0, (short)0, (short)0, (short)0, (short)1, (short)7}};
            break;
         case 6:
            this.startPos = new short[]{1235, 871, 0};
            this.checkpoint = new short[]{268, 210, 0, 0};
            this.endPos = new short[]{464, 578, 0};
            this.rotators = new short[][]{{(short)1, (short)217, (short)526, (short)44, (short)150, (short)500, (short)0, (short)7}};
            this.pickups = new short[][]{{(short)1009, (short)346, (short)0, (short)0, (short)10, (short)0}, {(short)302, (short)898, (short)0, (short)2, (short)10, (short)0}, {(short)975, (short)347, (short)0, (short)2, (short)10, (short)0}};
            this.springs = new short[][]{{(short)1163, (short)874, (short)0, (short)-1, (short)0, (short)1}, {(short)691, (short)874, (short)0, (short)-1, (short)0, (short)1}};
            this.walkers = new short[][]{{(short)1000, (short)625, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)446, (short)865, (short)0, (short)0, (short)0, (short)2, (short)3}};
            this.flyers = new short[][]{{(short)124, (short)853, (short)0, (short)-1, (short)0, (short)0}, {(short)323, (short)638, (short)0, (short)-1, (short)0, (short)0}, {(short)1106, (short)878, (short)0, (short)-1, (short)0, (short)0}};
            this.doors = new short[][]{{(short)384, (short)308, (short)0, (short)0, (short)0, (short)0, (short)0, (short)384, (short)360}};
            this.bricks = new short[][]{{(short)143, (short)470, (short)0, (short)0, (short)0, (short)0}, {(short)217, (short)416, (short)0, (short)0, (short)0, (short)0}, {(short)600, (short)632, (short)0, (short)0, (short)0, (short)0}, {(short)674, (short)662, (short)0, (short)0, (short)0, (short)0}};
            this.goals = new short[][]{{(short)1, (short)338, (short)0, (short)0, (short)0, (short)0, (short)1, (short)7}};
            break;
         case 7:
            this.startPos = new short[]{1112, 391, 0};
            this.checkpoint = new short[]{(short)1, (short)288, (short)0, (short)0};
            this.endPos = new short[]{913, 578, 0};
            this.rotators = new short[][]{{(short)1, (short)241, (short)647, (short)44, (short)150, (short)500, (short)0, (short)7}};
            this.pickups = new short[][]{{(short)817, (short)874, (short)0, (short)0, (short)10, (short)0}, {(short)890, (short)875, (short)0, (short)0, (short)10, (short)0}, {(short)783, (short)875, (short)0, (short)2, (short)10, (short)0}, {(short)854, (short)875, (short)0, (short)2, (short)10, (short)0}};
            this.springs = new short[][]{{(short)1014, (short)756, (short)0, (short)-1, (short)0, (short)1}};
            this.flyers = new short[][]{{(short)1049, (short)880, (short)0, (short)-1, (short)0, (short)0}, {(short)111, (short)685, (short)0, (short)-1, (short)0, (short)0}, {(short)520, (short)423, (short)0, (short)-1, (short)0, (short)0}};
            this.walkers = new short[][]{{(short)360, (short)911, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)454, (short)647, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)186, (short)434, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)810, (short)384, (short)0, (short)0, (short)0, (short)2, (short)-3}};
            this.doors = new short[][]{{(short)720, (short)619, (short)0, (short)0, (short)0, (short)0, (short)0, (short)720, (short)72}};
            this.bricks = new short[][]{{(short)792, (short)834, (short)0, (short)0, (short)0, (short)0}, {(short)116, (short)586, (short)0, (short)0, (short)0, (short)0}, {(short)188, (short)537, (short)0, (short)0, (short)0, (short)0}, {(short)876, (short)805, (short)0, (short)0, (short)0, (short)0}};
            this.goals = new short[][]{{(short)2, (short)601, (short)0, (short)0, (short)0, (short)0, (short)1, (short)7}};
            break;
         case 9:
            this.startPos = new short[]{140, 276, 0};
            this.checkpoint = new short[]{25, 217, 0, 0};
            this.pickups = new short[][]{{(short)56, (short)1717, (short)0, (short)2, (short)10, (short)0}, {(short)22, (short)1717, (short)0, (short)2, (short)10, (short)0}, {(short)145, (short)1287, (short)0, (short)2, (short)10, (short)0}, {(short)177, (short)1286, (short)0, (short)2, (short)10, (short)0}, {(short)143, (short)541, (short)0, (short)2, (short)10, (short)0}, {(short)178, (short)540, (short)0, (short)2, (short)10, (short)0}};
            this.walkers = new short[][]{{(short)112, (short)1606, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)35, (short)867, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)105, (short)1367, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)37, (short)571, (short)0, (short)0, (short)0, (short)2, (short)-3}};
            // Columns 3 and 5 are timer and frame for animateBlocks. A starting timer of 20 makes
            // that row's tall-frame burst come 20 ticks earlier than for a row that starts at 0.
            this.blocks = new short[][]{{(short)146, (short)1508, (short)0, (short)0, (short)0, (short)0}, {(short)45, (short)1316, (short)0, (short)20, (short)0, (short)0}};
            this.bricks = new short[][]{{(short)119, (short)1771, (short)0, (short)0, (short)0, (short)0}, {(short)33, (short)1558, (short)0, (short)0, (short)0, (short)0}, {(short)95, (short)1461, (short)0, (short)0, (short)0, (short)0}, {(short)120, (short)693, (short)0, (short)0, (short)0, (short)0}, {(short)127, (short)443, (short)0, (short)0, (short)0, (short)0}, {(short)139, (short)1197, (short)0, (short)0, (short)0, (short)0}, {(short)32, (short)956, (short)0, (short)0, (short)0, (short)0}, {(short)128, (short)357, (short)0, (short)0, (short)0, (short)0}};
            this.flyers = new short[][]{{(short)145, (short)615, (short)0, (short)-1, (short)0, (short)0}, {(short)41, (short)807, (short)0, (short)-1, (short)0, (short)0}, {(short)39, (short)1647, (short)0, (short)-1, (short)0, (short)0}, {(short)36, (short)1142, (short)0, (short)-1, (short)0, (short)0}};
            break;
         case 10:
            this.startPos = new short[]{306, 297, 0};
            this.checkpoint = new short[]{219, 1193, 0, 0};
            this.rotators = new short[][]{{(short)1, (short)217, (short)1858, (short)44, (short)150, (short)500, (short)0, (short)7}};
            this.pickups = new short[][]{{(short)240, (short)493, (short)0, (short)0, (short)10, (short)0}, {(short)272, (short)493, (short)0, (short)0, (short)10, (short)0}, {(short)192, (short)1283, (short)0, (short)2, (short)10, (short)0}, {(short)225, (short)1283, (short)0, (short)0, (short)10, (short)0}, {(short)259, (short)1283, (short)0, (short)0, (short)10, (short)0}, {(short)259, (short)1283, (short)0, (short)2, (short)10, (short)0}, {(short)292, (short)1283, (short)0, (short)0, (short)10, (short)0}, {(short)146, (short)1452, (short)0, (short)0, (short)10, (short)0}, {(short)177, (short)1452, (short)0, (short)2, (short)10, (short)0}, {(short)247, (short)2509, (short)0, (short)2, (short)10, (short)0}};
            this.walkers = new short[][]{{(short)336, (short)504, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)61, (short)1449, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)343, (short)2352, (short)0, (short)0, (short)0, (short)2, (short)3}, {(short)352, (short)850, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)229, (short)1151, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)30, (short)1705, (short)0, (short)0, (short)0, (short)2, (short)-3}, {(short)269, (short)2151, (short)0, (short)0, (short)0, (short)2, (short)-3}};
            this.doors = new short[][]{{(short)145, (short)1855, (short)0, (short)0, (short)0, (short)0, (short)0, (short)145, (short)144}};
            this.blocks = new short[][]{{(short)265, (short)356, (short)0, (short)0, (short)0, (short)0}, {(short)288, (short)548, (short)0, (short)20, (short)0, (short)0}, {(short)49, (short)1508, (short)0, (short)20, (short)0, (short)0}, {(short)310, (short)2300, (short)0, (short)20, (short)0, (short)0}, {(short)387, (short)1989, (short)0, (short)20, (short)0, (short)0}};
            this.bricks = new short[][]{{(short)358, (short)2516, (short)0, (short)0, (short)0, (short)0}, {(short)335, (short)404, (short)0, (short)0, (short)0, (short)0}, {(short)324, (short)693, (short)0, (short)0, (short)0, (short)0}, {(short)343, (short)1004, (short)0, (short)0, (short)0, (short)0}, {(short)310, (short)1196, (short)0, (short)0, (short)0, (short)0}, {(short)120, (short)1749, (short)0, (short)0, (short)0, (short)0}, {(short)362, (short)2089, (short)0, (short)0, (short)0, (short)0}, {(short)193, (short)1244, (short)0, (short)0, (short)0, (short)0}};
            this.flyers = new short[][]{{(short)389, (short)2198, (short)0, (short)-1, (short)0, (short)0}, {(short)44, (short)1863, (short)0, (short)-1, (short)0, (short)0}, {(short)268, (short)781, (short)0, (short)-1, (short)0, (short)0}, {(short)391, (short)590, (short)0, (short)-1, (short)0, (short)0}};
            break;
         case 11:
            this.startPos = new short[]{1811, 537, 0};
            this.checkpoint = new short[]{1250, 518, 0, 0};
            this.groupX = 144;
            this.groupY = 624;
            this.loading = true;
            this.frameIndex = 0;
            this.autoSpawn = true;
            // Stage 11 uses a larger group: 21 actors of 14×14 with a longer spawns table.
            this.actors = new Actor2[21];

            for(int i = 0; i < this.actors.length; ++i) {
               this.actors[i] = new Actor2(this.groupX, this.groupY, this.frameGroup, 14, 14, 0, false, this.frameDivisor, this.owner);
            }

            this.spawns = new short[][]{{2, 3}, {4, 6}, {2, 3}, {3, 15}, {2, 12}, {4, 4}, {1, 7}, {4, 8}, {2, 9}, {3, 3}, {2, 6}, {3, 3}, {2, 6}};

            for(int i = 0; i < 23; ++i) {
               this.actors[this.frameIndex / this.frameDivisor].setActive(true);
               this.updateLevel(this.spawns);
            }

            this.loading = false;
            this.walkers = new short[][]{{(short)1081, (short)515, (short)0, (short)0, (short)0, (short)2, (short)-3}};
            this.doors = new short[][]{{(short)1295, (short)487, (short)0, (short)0, (short)0, (short)0, (short)0, (short)1295, (short)168}};
      }

   }

   public void drawSign(short[] entry) {
      if (entry != null) {
         // Draws image 1 at the point and image 2 above it with a bob. shiftCounter goes 5, 10 and
         // then resets to 0, so the upper image sits 70, 75 and 65 px above the point in turn.
         Painter.draw(1, entry[0], entry[1], 33, (byte)0, 17);
         byte shift = 0;
         if (this.shiftCounter > 5) {
            shift = 0;
            this.shiftCounter = 0;
         } else {
            this.shiftCounter += 5;
            shift = this.shiftCounter;
         }

         Painter.draw(2, entry[0], entry[1] - 65 - shift, 33, (byte)0, 17);
      }
   }

   public boolean handleKey(short[] entry, int key) {
      if (entry == null) {
         return false;
      } else {
         switch(key) {
            // 53 is Canvas.KEY_NUM5; -5 is handled the same way.
            case -5:
            case 53:
               for(int i = 0; i < entry.length; ++i) {
                  // The position test uses owner.mapView.endPos. The body returns on its first
                  // pass, so it runs at most once, and an empty entry array gives false. Within 15
                  // px horizontally and 20 px vertically, flag 61 is set and the owner enters
                  // state 10.
                  if (Math.abs(this.owner.player.posX - this.owner.mapView.endPos[0]) <= 15 && Math.abs(this.owner.player.posY - this.owner.mapView.endPos[1]) <= 20) {
                     GameCanvas.flagBitFor((byte)61);
                     this.owner.enterState(10);
                     return true;
                  }
               }
            // When the player is out of range, the key cases fall through to here and also return
            // false.
            default:
               return false;
         }
      }
   }

   public void drawCoinSpin(short[] entry) {
      if (entry != null) {
         int[][] frames = new int[][]{{0, 0, 35, 44}, {35, 0, 36, 44}, {71, 0, 36, 44}, {107, 0, 35, 44}};
         Painter.draw(43, entry[0], entry[1], 33, (byte)0, 17);
         short frame = 0;
         // entry[2] counts from 0 to 4. At 4 it resets and shows frame 0, and the next call shows
         // frame 0 again, so each 5-call cycle reads 0, 1, 2, 3, 0.
         if (entry[2] > 3) {
            frame = 0;
            entry[2] = 0;
         } else {
            frame = entry[2];
            ++entry[2];
         }

         Painter.draw(44, entry[0], entry[1] - 20, frames[frame], 33, (byte)0, 17);
      }
   }

   public void drawBlinkingBlock(short[] entry) {
      if (entry != null) {
         int[][] frames = new int[][]{{0, 0, 26, 25}, {26, 0, 24, 25}, {50, 0, 23, 25}, {73, 0, 24, 25}, {0, 25, 26, 26}, {26, 26, 24, 25}, {50, 27, 23, 24}, {73, 27, 25, 24}};
         // Drawn only until triggerBlock sets entry[3]. The 8-frame loop uses entry[2] the same
         // way drawCoinSpin does, resetting after frame 7.
         if (entry[3] == 0) {
            short frame = 0;
            if (entry[2] > 7) {
               frame = 0;
               entry[2] = 0;
            } else {
               frame = entry[2];
               ++entry[2];
            }

            Painter.draw(60, entry[0], entry[1], frames[frame], 36, (byte)0, 17);
         }

      }
   }

   public void triggerBlock(short[] entry) {
      if (entry != null) {
         // The player's box is trimmed by 2 px in height. On first overlap with the 20×20 block,
         // an effect is spawned 26 px left of the player, and entry[3] = 1 stops it from firing
         // again.
         if (Collision.overlaps(this.owner.player.posX, this.owner.player.posY, this.owner.player.width, this.owner.player.height - 2, entry[0], entry[1], 20, 20) && entry[3] == 0) {
            this.owner.spawnEffect(this.owner.player.posX - 26, this.owner.player.posY, 57, this.owner.player.flipped, 0, 0, 0, 0, 0, this.owner.floaters);
            entry[3] = 1;
         }

      }
   }

   public void drawBars(short[][] rows) {
      if (rows != null) {
         int[][] frames = new int[][]{{0, 0, 22, 22}, {22, 0, 20, 22}};

         for(int i = 0; i < rows.length; ++i) {
            for(int a = 0; a < 4; ++a) {
            }

            // (dx, dy) is the vector from the circle's centre to the orbit point. The three pieces
            // below are placed at multiples of it.
            int dx = -(rows[i][1] + rows[i][3] / 2 - rows[i][4]);
            int dy = -(rows[i][2] + rows[i][3] / 2 - rows[i][5]);
            // One piece is fixed near the base's lower-right corner, at (base + size - 1, base +
            // size + 1). Its hit box is shifted 11 px left and down.
            int endX = rows[i][1] + rows[i][3] - 1;
            int endY = rows[i][2] + rows[i][3] + 1;
            short fg = 0;
            // rotationPhase flips between frames 0 and 1 but steps once per piece. With four
            // pieces per row, the frames across calls run 0, 1, 0, 0, 1, 0, and so on.
            if (this.rotationPhase > 1) {
               fg = 0;
               this.rotationPhase = 0;
            } else {
               fg = this.rotationPhase;
               ++this.rotationPhase;
            }

            Painter.draw(36, endX, endY, frames[fg], 3, (byte)0, 17);
            if (Collision.overlapsActor(this.owner.player, rows[i][1] + rows[i][3] - 1 - 11, rows[i][2] + rows[i][3] + 1 + 11, 20, 20)) {
               // Each overlapping piece calls applyDamage(20, 0), so one row can apply it up to
               // four times per frame.
               this.owner.player.applyDamage(20, 0);
            }

            for(int a = 0; a < 3; ++a) {
               // a = 0 puts the first piece at the orbit point shifted by size/2. a = 1 and a = 2
               // step further out along (dx, dy).
               int x = rows[i][4] + rows[i][3] / 2 + dx * a;
               int y = rows[i][5] + rows[i][3] / 2 + dy * a;
               short fg2 = 0;
               if (this.rotationPhase > 1) {
                  fg2 = 0;
                  this.rotationPhase = 0;
               } else {
                  fg2 = this.rotationPhase;
                  ++this.rotationPhase;
               }

               Painter.draw(36, x, y, frames[fg2], 3, (byte)0, 17);
               if (Collision.overlapsActor(this.owner.player, rows[i][4] + rows[i][3] / 2 + dx * a - 11, rows[i][5] + rows[i][3] / 2 + dy * a + 11, 20, 20)) {
                  this.owner.player.applyDamage(20, 0);
               }
            }
         }

      }
   }

   public void updateRotations(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // A row with column 0 == 0 stays frozen. The result goes to this.rotators, not to
            // rows, so rows must be rotators itself for the next call to start from the new point.
            if (rows[i][0] != 0) {
               short[] point = this.computeOrbitPoint(rows[i][1], rows[i][2], rows[i][3], rows[i][4], rows[i][5], rows[i][6] != 0, rows[i][7]);
               this.rotators[i][4] = point[0];
               this.rotators[i][5] = point[1];
            }
         }

      }
   }

   public void updateAllActors(short[][] rows) {
      if (rows != null) {
         // rows only gates the call. Every actor is updated, last to first, so actors must be
         // non-null whenever rows is.
         for(int i = this.actors.length - 1; i >= 0; --i) {
            this.actors[i].update();
         }
      }
   }

   public boolean noActorNear() {
      for(int i = this.actors.length - 1; i >= 0; --i) {
         // Checks a fixed 176 × 208 px window at the camera offset. An empty actors array also
         // gives true.
         if (this.actors[i].posX >= scrollX && this.actors[i].posX <= scrollX + 176 && this.actors[i].posY >= scrollY && this.actors[i].posY <= scrollY + 208) {
            return false;
         }
      }

      return true;
   }

   public void updateLevel(short[][] rows) {
      if (rows != null) {
         // Once the first actor reports that it is finished, releasing stops.
         if (this.actors[0].isFinished()) {
            this.loading = false;
         }

         int i;
         // When the first actor is finished and none is on screen, stages 0 and 11 rebuild their
         // group and pre-roll it the same way loadLevelData does; other stages do nothing here.
         // The pre-roll calls updateLevel recursively while loading is true.
         if (this.noActorNear() && this.actors[0].isFinished()) {
            if (this.owner.stage == 0) {
               this.groupX = 2136;
               this.groupY = 672;
               this.loading = true;
               this.frameIndex = 0;
               this.autoSpawn = true;
               this.actors = new Actor2[15];

               for(i = 0; i < this.actors.length; ++i) {
                  this.actors[i] = new Actor2(this.groupX, this.groupY, this.frameGroup, 16, 16, 0, false, this.frameDivisor, this.owner);
               }

               this.spawns = new short[][]{{2, 6}, {3, 4}, {2, 9}, {4, 3}, {2, 6}};

               for(i = 0; i < 23; ++i) {
                  this.actors[this.frameIndex / this.frameDivisor].setActive(true);
                  this.updateLevel(this.spawns);
               }

               this.loading = false;
            } else if (this.owner.stage == 11) {
               this.groupX = 144;
               this.groupY = 624;
               this.loading = true;
               this.frameIndex = 0;
               this.autoSpawn = true;
               this.actors = new Actor2[21];

               for(i = 0; i < this.actors.length; ++i) {
                  this.actors[i] = new Actor2(this.groupX, this.groupY, this.frameGroup, 14, 14, 0, false, this.frameDivisor, this.owner);
               }

               this.spawns = new short[][]{{2, 3}, {4, 6}, {2, 3}, {3, 15}, {2, 12}, {4, 4}, {1, 7}, {4, 8}, {2, 9}, {3, 3}, {2, 6}, {3, 3}, {2, 6}};

               for(i = 0; i < 23; ++i) {
                  this.actors[this.frameIndex / this.frameDivisor].setActive(true);
                  this.updateLevel(this.spawns);
               }

               this.loading = false;
            }
         }

         if (this.loading) {
            // Counting stops once the last actor is active, which also keeps frameIndex /
            // frameDivisor inside the array. With 15 actors, the last one is released at
            // frameIndex 112.
            if (!this.actors[this.actors.length - 1].isActive()) {
               ++this.frameIndex;
            }

            if (this.frameIndex % this.frameDivisor == 0 && this.frameIndex % this.frameDivisor <= this.actors.length && !this.actors[this.actors.length - 1].isActive()) {
               if (!this.actors[0].isActive()) {
                  this.actors[0].setActive(true);
               }

               // Actor 0 is re-activated if it has gone inactive, and then the actor for this
               // multiple of frameDivisor is released.
               this.actors[this.frameIndex / this.frameDivisor].setActive(true);
            }

            // While loading, every actor steps each tick, released or not, and rows is passed
            // through to Actor2.step.
            for(i = 0; i < this.actors.length; ++i) {
               this.actors[i].step(rows);
            }

         }
      }
   }

   public boolean hitTestActors(int x, int y, short[][] catchRows) {
      if (catchRows == null) {
         return false;
      } else {
         for(int i = 0; i < this.actors.length; ++i) {
            // Tests a 5×5 box at (x, y) against each 14×14 actor. The first hit restarts the
            // release phase and stores a point 15 px above that actor in hitX and hitY. catchRows
            // only needs to be non-null.
            if (Collision.overlapsBoxes(x, y, 5, 5, this.actors[i].posX, this.actors[i].posY, 14, 14)) {
               if (!this.loading) {
                  this.loading = true;
               }

               this.hitX = this.actors[i].posX;
               this.hitY = this.actors[i].posY - 15;
               return true;
            }
         }

         return false;
      }
   }

   public void drawTraps(short[][] rows) {
      if (rows != null) {
         int[][] frames = new int[][]{{0, 0, 39, 9}, {39, 0, 39, 15}, {39, 15, 39, 21}, {0, 9, 39, 27}};

         for(int i = 0; i < rows.length; ++i) {
            // Column 5 selects one of four frames, so it must stay in 0-3, the range animateCoins
            // writes.
            Painter.draw(41, rows[i][0], rows[i][1], frames[rows[i][5]], 36, (byte)0, 17);
         }

      }
   }

   public void animateCoins(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Each row cycles as follows: state 0 shows frame 0 for 30 ticks, then frames 1, 2 and
            // 3 show for 2, 3 and 20 ticks, then frame 1 for 2 ticks, and it returns to state 0.
            // The full cycle is 57 ticks.
            switch (rows[i][3]) {
               case 0:
                  rows[i][5] = 0;
                  ++rows[i][4];
                  if (rows[i][4] >= 30) {
                     rows[i][4] = 0;
                     rows[i][3] = 1;
                  }
                  break;
               case 1:
                  rows[i][5] = 1;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 2;
                  }
                  break;
               case 2:
                  rows[i][5] = 2;
                  ++rows[i][4];
                  if (rows[i][4] >= 3) {
                     rows[i][4] = 0;
                     rows[i][3] = 3;
                  }
                  break;
               case 3:
                  rows[i][5] = 3;
                  ++rows[i][4];
                  if (rows[i][4] >= 20) {
                     rows[i][4] = 0;
                     rows[i][3] = 4;
                  }
                  break;
               case 4:
                  rows[i][5] = 1;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 0;
                  }
            }
         }

      }
   }

   public void checkCoinPickup(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Only state 3, the 20-tick frame-3 phase, does harm: an overlap with the 45×19 box
            // calls applyDamage(20, 0).
            if (rows[i][3] == 3 && Collision.overlapsActor(this.owner.player, rows[i][0], rows[i][1], 45, 19)) {
               this.owner.player.applyDamage(20, 0);
            }
         }

      }
   }

   public void drawBoxes(short[][] rows) {
      if (rows != null) {
         // The three frames are 39, 54 and 72 px tall and share a bottom line in the source image.
         // runCutscene sets column 5 to pick one.
         int[][] frames = new int[][]{{0, 33, 39, 39}, {39, 18, 39, 54}, {78, 0, 39, 72}};

         for(int i = 0; i < rows.length; ++i) {
            Painter.draw(47, rows[i][0], rows[i][1], frames[rows[i][5]], 36, (byte)0, 17);
         }

      }
   }

   public void runCutscene(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Plays a launch. States 0, 1 and 2 last 2, 4 and 2 ticks, hold the player 56, 41 and
            // 74 px above the row's y, and set frames 1, 0 and 2. State 3 then releases the player
            // and moves it 45 px up per tick for 10 ticks, 450 px in all. The row then rests in
            // state -1, which no case handles.
            switch (rows[i][3]) {
               case 0:
                  // Every tick of state 0 clears achievementFlags and the same four flags that
                  // checkLaunchCamera clears.
                  GameCanvas.achievementFlags = 0;
                  GameCanvas.clearFlag(54);
                  GameCanvas.clearFlag(-4);
                  GameCanvas.clearFlag(52);
                  GameCanvas.clearFlag(-3);
                  this.owner.player.dead = true;
                  this.owner.player.posY = rows[i][1] - 56;
                  rows[i][5] = 1;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 1;
                  }
                  break;
               case 1:
                  this.owner.player.posY = rows[i][1] - 41;
                  rows[i][5] = 0;
                  ++rows[i][4];
                  if (rows[i][4] >= 4) {
                     rows[i][4] = 0;
                     rows[i][3] = 2;
                  }
                  break;
               case 2:
                  this.owner.player.posY = rows[i][1] - 74;
                  rows[i][5] = 2;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 3;
                  }
                  break;
               case 3:
                  this.owner.player.dead = false;
                  this.owner.player.moveAndCollide(0, -45);
                  ++rows[i][4];
                  if (rows[i][4] >= 10) {
                     rows[i][5] = 1;
                     rows[i][4] = 0;
                     rows[i][3] = -1;
                  }
            }
         }

      }
   }

   public void checkLaunchCamera(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Arms a resting row (state -1) when the player is in state 7 and the top 10 px of its
            // box meet the 30×18 box 53 px above the row. State 0 hands the row to runCutscene.
            // canMove is left false here, and runCutscene does not change it.
            if (rows[i][3] == -1 && this.owner.player.state == 7 && Collision.overlapsBoxes(this.owner.player.posX, this.owner.player.posY, this.owner.player.width, 10, rows[i][0] + 5, rows[i][1] - 53, 30, 18)) {
               rows[i][3] = 0;
               this.owner.player.posY = rows[i][1] - 70;
               GameCanvas.achievementFlags = 0;
               GameCanvas.clearFlag(54);
               GameCanvas.clearFlag(-4);
               GameCanvas.clearFlag(52);
               GameCanvas.clearFlag(-3);
               this.owner.player.canMove = false;
               this.owner.player.dead = true;
            }
         }

      }
   }

   public boolean checkBounceTrigger(short[][] rows) {
      if (rows == null) {
         return false;
      } else {
         for(int i = 0; i < rows.length; ++i) {
            // Same arming test, with the player's box lifted 30 px and a 10-px-tall target.
            // Instead of moving the player, it stores a landing y 50 px above the row and returns
            // at the first hit.
            if (rows[i][3] == -1 && this.owner.player.state == 7 && Collision.overlapsBoxes(this.owner.player.posX, this.owner.player.posY - 30, this.owner.player.width, 10, rows[i][0] + 5, rows[i][1] - 53, 30, 10)) {
               rows[i][3] = 0;
               this.targetY = rows[i][1] - 50;
               this.owner.player.canMove = false;
               return true;
            }
         }

         return false;
      }
   }

   public void drawBullets(short[][] rows) {
      if (rows != null) {
         int[][] frames = new int[][]{{0, 0, 20, 34}, {20, 0, 20, 31}, {0, 35, 20, 37}, {20, 39, 20, 39}};

         for(int i = 0; i < rows.length; ++i) {
            // Column 4 is the phase from moveEnemiesVertical. Rows resting in phase 0 are not
            // drawn, and phases 1 and 2 use transforms 0 and 3.
            if (rows[i][4] > 0) {
               Painter.draw(45, rows[i][0], rows[i][1] + Actor.hitOffsetY, frames[rows[i][5]], 36, rows[i][4] % 2 == 0 ? (byte)3 : (byte)0, 17);
            }
         }

      }
   }

   public void moveEnemiesVertical(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Column 5 cycles through frames 0-3 every tick, whatever the phase.
            ++rows[i][5];
            if (rows[i][5] > 3) {
               rows[i][5] = 0;
            }

            ++rows[i][3];
            // Phase 0 waits at or below the base y (column 6) for 30 ticks, phase 1 rises until it
            // is at least column 7 px above the base, and phase 2 falls back to the base. The
            // tests run before the move, so each change takes effect on the next tick.
            if (rows[i][1] >= rows[i][6] && 0 == rows[i][4] && rows[i][3] >= 30) {
               rows[i][3] = 0;
               rows[i][4] = 1;
               this.unusedByteF = 6;
            }

            if (rows[i][1] <= rows[i][6] - rows[i][7] && 1 == rows[i][4]) {
               rows[i][3] = 0;
               rows[i][4] = 2;
               this.unusedByteF = 6;
            }

            if (rows[i][1] >= rows[i][6] && 2 == rows[i][4]) {
               rows[i][3] = 0;
               rows[i][4] = 0;
               this.unusedByteF = 6;
            }

            if (this.unusedByteF >= 30) {
               this.unusedByteF = 30;
            }

            if (this.unusedByteF <= 0) {
               this.unusedByteF = 0;
            }

            // Speed starts at 6 and grows by 2 per moving tick, up to 30. Example: rising 120 px
            // takes 9 ticks, since 6 + 8 + ... + 22 = 126, so the row overshoots by 6 px.
            if (1 == rows[i][4]) {
               rows[i][1] -= this.unusedByteF;
               this.unusedByteF += 2;
            }

            if (2 == rows[i][4]) {
               rows[i][1] += this.unusedByteF;
               this.unusedByteF += 2;
            }
         }

      }
   }

   public void checkHazards(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Only moving rows (phase 1 or 2) do harm, using a 17×26 box.
            if (rows[i][4] > 0 && Collision.overlapsActor(this.owner.player, rows[i][0], rows[i][1], 17, 26)) {
               this.owner.player.applyDamage(20, 0);
            }
         }

      }
   }

   public void drawFlames(short[][] rows) {
      if (rows != null) {
         int[][] frames = new int[][]{{0, 0, 18, 25}, {18, 0, 20, 24}, {38, 0, 25, 25}, {63, 0, 38, 25}, {101, 0, 15, 25}};

         for(int i = 0; i < rows.length; ++i) {
            // Same phase rule as drawBullets. The five frames cover the 0-4 range that
            // moveBouncers keeps in column 5.
            if (rows[i][4] > 0) {
               Painter.draw(46, rows[i][0], rows[i][1], frames[rows[i][5]], 36, rows[i][4] % 2 == 0 ? (byte)3 : (byte)0, 17);
            }
         }

      }
   }

   public void moveBouncers(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            ++rows[i][5];
            if (rows[i][5] > 4) {
               rows[i][5] = 0;
            }

            ++rows[i][3];
            // Same three phases as moveEnemiesVertical, but with a 40-tick rest, frames 0-4, a
            // speed cap of 20 and growth of 1 per tick. Example: rising 100 px takes 10 ticks,
            // since 6 + 7 + ... + 15 = 105.
            if (rows[i][1] >= rows[i][6] && 0 == rows[i][4] && rows[i][3] >= 40) {
               rows[i][3] = 0;
               rows[i][4] = 1;
               this.unusedByteF = 6;
            }

            if (rows[i][1] <= rows[i][6] - rows[i][7] && 1 == rows[i][4]) {
               rows[i][3] = 0;
               rows[i][4] = 2;
               this.unusedByteF = 6;
            }

            if (rows[i][1] >= rows[i][6] && 2 == rows[i][4]) {
               rows[i][3] = 0;
               rows[i][4] = 0;
               this.unusedByteF = 6;
            }

            if (this.unusedByteF >= 20) {
               this.unusedByteF = 20;
            }

            if (this.unusedByteF <= 0) {
               this.unusedByteF = 0;
            }

            if (1 == rows[i][4]) {
               rows[i][1] -= this.unusedByteF;
               this.unusedByteF = (byte)(this.unusedByteF + 1);
            }

            if (2 == rows[i][4]) {
               rows[i][1] += this.unusedByteF;
               this.unusedByteF = (byte)(this.unusedByteF + 1);
            }
         }

      }
   }

   public void checkHazardHit(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Uses a 22×26 box, with the same moving-only rule.
            if (rows[i][4] > 0 && Collision.overlapsActor(this.owner.player, rows[i][0], rows[i][1], 22, 26)) {
               this.owner.player.applyDamage(20, 0);
            }
         }

      }
   }

   public void drawPlatforms(short[][] rows) {
      if (rows != null) {
         // Frames 0-2 are 12 px tall and frames 3-5 are 84 px tall, matching the two stages of
         // animateBlocks.
         int[][] frames = new int[][]{{0, 0, 22, 12}, {22, 0, 22, 12}, {44, 0, 22, 12}, {0, 12, 22, 84}, {22, 12, 22, 84}, {44, 12, 22, 84}};

         for(int i = 0; i < rows.length; ++i) {
            Painter.draw(53, rows[i][0], rows[i][1] + Actor.hitOffsetY, frames[rows[i][5]], 20, (byte)0, 17);
         }

      }
   }

   public void animateBlocks(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            ++rows[i][3];
            // For 40 ticks, column 5 loops through 0, 1, 2. After that it keeps counting up
            // through the tall frames 3, 4 and 5, then wraps to 0 and resets the timer. Example
            // from timer 0 and frame 0: tick 40 ends on frame 1 (40 mod 3), ticks 41-44 give 2, 3,
            // 4 and 5, and tick 45 gives 0.
            if (rows[i][3] <= 40) {
               ++rows[i][5];
               if (rows[i][5] > 2) {
                  rows[i][5] = 0;
               }
            } else {
               ++rows[i][5];
               if (rows[i][5] > 5) {
                  rows[i][5] = 0;
                  rows[i][3] = 0;
               }
            }
         }

      }
   }

   public void checkLaunchers(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Does harm only while a tall frame shows (column 5 above 2), using a 22×80 box 80 px
            // below the row's y.
            if (rows[i][5] > 2 && Collision.overlapsActor(this.owner.player, rows[i][0], rows[i][1] + 80, 22, 80)) {
               this.owner.player.applyDamage(20, 0);
            }
         }

      }
   }

   public void drawClouds(short[][] rows) {
      if (rows != null) {
         int[][] frames = new int[][]{{161, 0, 53, 72}, {108, 0, 53, 72}, {54, 0, 54, 72}, {0, 0, 54, 72}};

         for(int i = 0; i < rows.length; ++i) {
            // Column 6 selects transform 0 or 1; pushPlayer reads the same column as the push
            // direction.
            Painter.draw(76, rows[i][0], rows[i][1] + Actor.hitOffsetY, frames[rows[i][5]], 36, 0 == rows[i][6] ? (byte)0 : (byte)1, 17);
         }

      }
   }

   public void updateGhosts(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // State 0 holds frame 0 for 51 ticks. State 1 cycles frames 1, 2 and 3 for 40 ticks
            // and then returns to state 0. Column 2 is also the state that pushPlayer checks.
            switch (rows[i][2]) {
               case 0:
                  rows[i][5] = 0;
                  ++rows[i][3];
                  if (rows[i][3] > 50) {
                     rows[i][3] = 0;
                     rows[i][2] = 1;
                  }
                  break;
               case 1:
                  ++rows[i][5];
                  if (rows[i][5] > 3) {
                     rows[i][5] = 1;
                  }

                  ++rows[i][3];
                  if (rows[i][3] >= 40) {
                     rows[i][3] = 0;
                     rows[i][2] = 0;
                  }
            }
         }

      }
   }

   public void pushPlayer(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // While a row is in state 1 and the player is within 30 px vertically and 200 px
            // horizontally, it pushes the player. Direction 0 pushes a player on its left further
            // left, and direction 1 pushes a player on its right further right, by column 7 px per
            // tick (7 in the stage tables).
            if (1 == rows[i][2] && Math.abs(this.owner.player.posY - rows[i][1]) <= 30 && Math.abs(this.owner.player.posX - rows[i][0]) <= 200) {
               if (0 == rows[i][6] && this.owner.player.posX <= rows[i][0]) {
                  this.owner.player.posX -= rows[i][7];
               }

               if (1 == rows[i][6] && this.owner.player.posX >= rows[i][0]) {
                  this.owner.player.posX += rows[i][7];
               }
            }
         }

      }
   }

   public void drawLava(short[][] rows) {
      if (rows != null) {
         int[][] frames = new int[][]{{0, 0, 80, 24}, {0, 24, 80, 25}};

         for(int i = 0; i < rows.length; ++i) {
            // Drawn 5 px below the hit offset. Column 5 selects one of two frames, so it must be 0
            // or 1.
            Painter.draw(54, rows[i][0], rows[i][1] + Actor.hitOffsetY + 5, frames[rows[i][5]], 36, (byte)0, 17);
         }

      }
   }

   public void animateFlowers(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Two states alternate every 2 ticks, writing frames 0 and 1 into column 5.
            switch (rows[i][3]) {
               case 0:
                  rows[i][5] = 0;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 1;
                  }
                  break;
               case 1:
                  rows[i][5] = 1;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 0;
                  }
            }
         }

      }
   }

   public final boolean hitTestSlots(int x, int y, short[][] rows) {
      if (rows == null) {
         return false;
      } else {
         for(int i = 0; i < rows.length; ++i) {
            // Tests a 10×10 box at the player's position, lowered by Actor.hitOffsetY, against an
            // 80×10 strip. On a hit, the row stores its own index in column 2, targetY is set 18
            // px above the strip, and pickedValue takes column 6.
            if (Collision.overlapsBoxes(this.owner.player.posX, this.owner.player.posY + Actor.hitOffsetY, 10, 10, rows[i][0], rows[i][1], 80, 10)) {
               rows[i][2] = (short)i;
               this.targetY = rows[i][1] - 18;
               this.pickedValue = rows[i][6];
               return true;
            }
         }

         return false;
      }
   }

   public void drawLadders(short[][] rows) {
      if (rows != null) {
         int[][] frames = new int[][]{{0, 0, 62, 31}, {0, 31, 62, 31}};

         for(int i = 0; i < rows.length; ++i) {
            // Column 5 selects one of two frames, which updatePlatformMovers alternates.
            Painter.draw(70, rows[i][0], rows[i][1] + Actor.hitOffsetY + 5, frames[rows[i][5]], 36, (byte)0, 17);
         }

      }
   }

   public void updatePlatformMovers(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Direction flips at the ends of the range from the left bound to the left bound plus
            // the span. The row moves 5 px per tick and carries the player by the same 5 px while
            // column 2 is 1. Example: bound 1393 and span 144 give a sweep from 1393 to 1538,
            // since 29 steps of 5 are needed to reach 1537.
            if (rows[i][0] <= rows[i][7]) {
               rows[i][6] = 1;
            }

            if (rows[i][0] >= rows[i][7] + rows[i][8]) {
               rows[i][6] = 0;
            }

            if (0 == rows[i][6]) {
               rows[i][0] -= 5;
               if (1 == rows[i][2]) {
                  this.owner.player.posX -= 5;
               }
            }

            if (1 == rows[i][6]) {
               rows[i][0] += 5;
               if (1 == rows[i][2]) {
                  this.owner.player.posX += 5;
               }
            }

            // Column 5 alternates between frames 0 and 1 every 2 ticks.
            switch (rows[i][3]) {
               case 0:
                  rows[i][5] = 0;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 1;
                  }
                  break;
               case 1:
                  rows[i][5] = 1;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 0;
                  }
            }
         }

      }
   }

   public final boolean hitTestRing(int x, int y, short[][] rows) {
      if (rows == null) {
         return false;
      } else {
         for(int i = 0; i < rows.length; ++i) {
            // A hit sets column 2 to 1, so updatePlatformMovers carries the player, and sets
            // targetY 10 px above the row. The loop returns at the first hit, so only the rows
            // checked before it are reset to 0 on that call.
            if (Collision.overlapsBoxes(this.owner.player.posX, this.owner.player.posY + Actor.hitOffsetY, 10, 10, rows[i][0] + 5, rows[i][1], 52, 10)) {
               rows[i][2] = 1;
               this.targetY = rows[i][1] - 10;
               this.pickedValue = rows[i][6];
               return true;
            }

            rows[i][2] = 0;
         }

         return false;
      }
   }

   public void drawCrates(short[][] rows) {
      if (rows != null) {
         int[][] frames = new int[][]{{0, 0, 54, 33}, {54, 0, 57, 33}, {0, 33, 54, 33}, {54, 33, 57, 35}, {54, 68, 57, 39}, {0, 66, 54, 41}, {0, 0, 0, 0}};

         for(int i = 0; i < rows.length; ++i) {
            // Column 4 is the frame. At 6 and above, which updateDust holds after crumbling,
            // nothing is drawn.
            if (rows[i][4] < 6) {
               Painter.draw(37, rows[i][0], rows[i][1] + Actor.hitOffsetY + 5, frames[rows[i][4]], 36, (byte)0, 17);
            }
         }

      }
   }

   public void updateDust(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // State 0 keeps the frame at 1 and shows frame 0 for a single tick every 10. State 1
            // advances the frame to 3 over 10 ticks. State 2 advances it to 6, which hides the
            // row, for 30 ticks and then returns to state 0, where the frame drops back to 1 and
            // the row is drawn again.
            switch (rows[i][2]) {
               case 0:
                  ++rows[i][4];
                  if (rows[i][4] > 1) {
                     ++rows[i][3];
                     if (rows[i][3] >= 10) {
                        rows[i][3] = 0;
                        rows[i][4] = 0;
                        break;
                     }
                  }

                  rows[i][4] = 1;
                  break;
               case 1:
                  ++rows[i][4];
                  if (rows[i][4] > 3) {
                     rows[i][4] = 3;
                  }

                  ++rows[i][3];
                  if (rows[i][3] >= 10) {
                     rows[i][3] = 0;
                     rows[i][2] = 2;
                  }
                  break;
               case 2:
                  ++rows[i][4];
                  if (rows[i][4] > 5) {
                     rows[i][4] = 6;
                  }

                  ++rows[i][3];
                  if (rows[i][3] >= 30) {
                     rows[i][3] = 0;
                     rows[i][2] = 0;
                  }
            }
         }

      }
   }

   public final boolean hitTestBubbles(int x, int y, short[][] rows) {
      if (rows == null) {
         return false;
      } else {
         for(int i = 0; i < rows.length; ++i) {
            // Only visible rows (frame below 6) can be hit. The first touch moves an idle row to
            // state 1 and restarts its timer, and every hit sets targetY 18 px above the row.
            if (rows[i][4] < 6 && Collision.overlapsBoxes(this.owner.player.posX, this.owner.player.posY + Actor.hitOffsetY, 10, 10, rows[i][0] + 5, rows[i][1], 52, 10)) {
               if (0 == rows[i][2]) {
                  rows[i][2] = 1;
                  rows[i][3] = 0;
               }

               this.targetY = rows[i][1] - 18;
               return true;
            }
         }

         return false;
      }
   }

   public void drawSpring(short[][] rows) {
      if (rows != null) {
         // Frame 3 has zero width and height.
         int[][] frames = new int[][]{{0, 0, 39, 47}, {39, 0, 44, 47}, {83, 0, 59, 47}, {0, 0, 0, 0}};

         for(int i = 0; i < rows.length; ++i) {
            Painter.draw(30, rows[i][0], rows[i][1], frames[rows[i][5]], 36, (byte)0, 17);
         }

      }
   }

   public void runBossAnim(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Once checkSwitches starts it, a row shows frames 0 and 1 for 2 ticks each, then
            // alternates frames 2 and 3 one tick each through state 9, 12 ticks in all.
            switch (rows[i][3]) {
               case 0:
                  rows[i][5] = 0;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 1;
                  }
                  break;
               case 1:
                  rows[i][5] = 1;
                  ++rows[i][4];
                  if (rows[i][4] >= 2) {
                     rows[i][4] = 0;
                     rows[i][3] = 2;
                  }
                  break;
               case 2:
                  rows[i][5] = 2;
                  ++rows[i][4];
                  if (rows[i][4] >= 1) {
                     rows[i][4] = 0;
                     rows[i][3] = 3;
                  }
                  break;
               case 3:
                  rows[i][5] = 3;
                  ++rows[i][4];
                  if (rows[i][4] >= 1) {
                     rows[i][4] = 0;
                     rows[i][3] = 4;
                  }
                  break;
               case 4:
                  rows[i][5] = 2;
                  ++rows[i][4];
                  if (rows[i][4] >= 1) {
                     rows[i][4] = 0;
                     rows[i][3] = 5;
                  }
                  break;
               case 5:
                  rows[i][5] = 3;
                  ++rows[i][4];
                  if (rows[i][4] >= 1) {
                     rows[i][4] = 0;
                     rows[i][3] = 6;
                  }
                  break;
               case 6:
                  rows[i][5] = 2;
                  ++rows[i][4];
                  if (rows[i][4] >= 1) {
                     rows[i][4] = 0;
                     rows[i][3] = 7;
                  }
                  break;
               case 7:
                  rows[i][5] = 3;
                  ++rows[i][4];
                  if (rows[i][4] >= 1) {
                     rows[i][4] = 0;
                     rows[i][3] = 8;
                  }
                  break;
               case 8:
                  rows[i][5] = 2;
                  ++rows[i][4];
                  if (rows[i][4] >= 1) {
                     rows[i][4] = 0;
                     rows[i][3] = 9;
                  }
                  break;
               case 9:
                  rows[i][5] = 3;
                  ++rows[i][4];
                  if (rows[i][4] >= 1) {
                     // On the last tick the player may drop an item, and a roll from
                     // nextRandom(80) picks one of four effects in bands of 20 (0-19, 20-39,
                     // 40-59, 60-79). A roll outside 0-79 spawns nothing. The row then rests in
                     // state -1, and because checkSwitches already set column 2 to 1, it cannot
                     // start again.
                     this.owner.player.maybeDropItem();
                     int roll = this.owner.nextRandom(80);
                     if (roll < 20) {
                        this.owner.spawnEffect(rows[i][0] + 16, rows[i][1], 1, 0);
                     } else if (roll >= 20 && roll < 40) {
                        this.owner.spawnEffect(rows[i][0] + 16, rows[i][1], 0, 0);
                     } else if (roll >= 40 && roll < 60) {
                        this.owner.spawnEffect(rows[i][0] + 16, rows[i][1], 2, 0);
                     } else if (roll >= 60 && roll < 80) {
                        this.owner.spawnEffect(rows[i][0] + 16, rows[i][1], 20, true, 0, 0, 10, 10, 0, this.owner.effects);
                     }

                     rows[i][4] = 0;
                     rows[i][3] = -1;
                  }
            }
         }

      }
   }

   public void checkSwitches(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Starts a resting row only once. Column 2 must still be 0 and the player must be in
            // state 10 and overlapping the 55×47 box.
            if (0 == rows[i][2] && -1 == rows[i][3] && this.owner.player.state == 10 && Collision.overlapsActor(this.owner.player, rows[i][0], rows[i][1], 55, 47)) {
               rows[i][3] = 0;
               rows[i][2] = 1;
            }
         }

      }
   }

   public void updateEmptyJ(short[][] rows) {
      if (rows != null) {
         ;
      }
   }

   public void updateEmptyNull(short[][] rows) {
      if (rows != null) {
         ;
      }
   }

   public void updateEmptyA(short[][] rows) {
      if (rows != null) {
         ;
      }
   }

   public void updateEmptyB(short[][] rows, int a, int b, int c, int d) {
      if (rows != null) {
         ;
      }
   }

   public void updateMovers() {
      if (this.movers != null) {
         for(int i = 0; i < this.movers.length; ++i) {
            // Rows are {x, y, step count, direction, dx, dy, steps per leg}. Direction 0 adds (dx,
            // dy) each tick, direction 1 subtracts it, and the direction switches after column 6
            // ticks. Example: dx 2, dy 0 and 30 steps move the row 60 px right and then back.
            switch (this.movers[i][3]) {
               case 0:
                  this.movers[i][0] += this.movers[i][4];
                  this.movers[i][1] += this.movers[i][5];
                  // Only the row the player stands on reports its motion, so the caller can shift
                  // the player by moverDx and moverDy.
                  if (this.moverIndex == i) {
                     this.moverDx = this.movers[i][4];
                     this.moverDy = this.movers[i][5];
                  }

                  if (++this.movers[i][2] == this.movers[i][6]) {
                     this.movers[i][2] = 0;
                     this.movers[i][3] = 1;
                  }
                  break;
               case 1:
                  this.movers[i][0] -= this.movers[i][4];
                  this.movers[i][1] -= this.movers[i][5];
                  if (++this.movers[i][2] == this.movers[i][6]) {
                     this.movers[i][2] = 0;
                     this.movers[i][3] = 0;
                  }

                  if (this.moverIndex == i) {
                     this.moverDx = -this.movers[i][4];
                     this.moverDy = -this.movers[i][5];
                  }
            }
         }

      }
   }

   public boolean hitTestHandle(int x, int y) {
      if (this.movers == null) {
         return false;
      } else {
         for(byte i = 0; i < this.movers.length; ++i) {
            // Tests a box of the player's width and half its height at (x, y) against a 90×21 top.
            // A hit sets the shared Actor.hitOffsetY to 5; a miss sets it to 10 and stops
            // reporting mover motion. The draw methods here that add hitOffsetY shift with it.
            if (Collision.overlaps(x, y, this.owner.player.width, this.owner.player.height / 2, this.movers[i][0], this.movers[i][1], 90, 21)) {
               this.targetY = (short)(this.movers[i][1] - 14);
               this.moverIndex = i;
               Actor.hitOffsetY = 5;
               return true;
            }
         }

         Actor.hitOffsetY = 10;
         this.moverDx = 0;
         this.moverDy = 0;
         return false;
      }
   }

   public void updateEmptyByte(short[][] rows) {
      if (rows != null) {
         ;
      }
   }

   public void updateKeyItems(short[][] rows) {
      if (rows != null) {
         for(int i = 0; i < rows.length; ++i) {
            // Position comes from columns 2 and 3, and column 4 marks a taken row. In player state
            // 21, 31 or 9, an overlap with the 22×13 box sets state 9 and clears achievementFlags,
            // once per row.
            if (rows[i][4] == 0 && (this.owner.player.state == 21 || this.owner.player.state == 31 || this.owner.player.state == 9) && Collision.overlapsActor(this.owner.player, rows[i][2], rows[i][3], 22, 13)) {
               this.owner.player.setState((byte)9);
               GameCanvas.achievementFlags = 0;
               rows[i][4] = 1;
            }
         }

      }
   }

   public boolean hitTestCatch(int x, int y, short[][] rows) {
      if (rows == null) {
         return false;
      } else {
         for(int i = 0; i < rows.length; ++i) {
            // Uses a tall 20×109 box. Only rows with column 4 = 0 count, and the first hit's index
            // goes to hitIndex.
            if (rows[i][4] == 0 && Collision.overlaps(x, y, this.owner.player.width, 10, rows[i][0], rows[i][1], 20, 109)) {
               this.hitIndex = i;
               return true;
            }
         }

         return false;
      }
   }

   public boolean hitTestEnemy(int x, int y, short[][] rows) {
      if (rows == null) {
         return false;
      } else {
         for(int i = 0; i < rows.length; ++i) {
            // The target box is 48 px wide. It is 72 px tall while the player is in state 21 or 31
            // and 112 px otherwise, and the player's box is only 3 px tall.
            if (rows[i][2] == 0 && Collision.overlaps(x, y, this.owner.player.width, 3, rows[i][0], rows[i][1], 48, 72 + (this.owner.player.state != 21 && this.owner.player.state != 31 ? 40 : 0))) {
               this.slotIndex = i;
               return true;
            }
         }

         return false;
      }
   }

   public boolean hitTestTarget(int x, int y, short[][] rows) {
      if (rows == null) {
         return false;
      } else {
         for(int i = 0; i < rows.length; ++i) {
            // Uses a 48×40 box with a 10-px-tall player box. It shares slotIndex with
            // hitTestEnemy, so whichever succeeds last sets it.
            if (rows[i][2] == 0 && Collision.overlaps(x, y, this.owner.player.width, 10, rows[i][0], rows[i][1], 48, 40)) {
               this.slotIndex = i;
               return true;
            }
         }

         return false;
      }
   }

   public boolean hitTestHook(int x, int y, short[][] rows) {
      if (rows == null) {
         return false;
      } else {
         for(int i = 0; i < rows.length; ++i) {
            // Uses a 72×24 box, and a hit sets targetY 20 px above the row.
            if (rows[i][2] == 0 && Collision.overlaps(x, y, this.owner.player.width, 10, rows[i][0], rows[i][1], 72, 24)) {
               this.hookIndex = i;
               this.targetY = rows[i][1] - 20;
               return true;
            }
         }

         return false;
      }
   }

   public boolean emptyCheck(short[][] rows) {
      if (rows == null) {
         return false;
      } else {
         for(int i = 0; i < rows.length; ++i) {
            ;
         }

         return false;
      }
   }

   public static void drawParallax(int image, int y, int step, int layer) {
      Image img = Collision.loadTileImage(image);
      int width = img.getWidth();
      int height = img.getHeight();
      // bgOffset moves left by step each call and wraps by one image width. The five copies start
      // at bgOffset + scrollX, so they follow the camera while drifting. Example: width 100 and
      // step 2 give -2, -4, ..., -98, and then -100 wraps to 0.
      bgOffset -= step;
      if (bgOffset <= -width) {
         bgOffset += width;
      }

      for(int j = 0; j < 5; ++j) {
         Painter.draw(image, bgOffset + j * width + scrollX, y, 20, (byte)0, layer);
      }

   }

   public void drawTileMap() {
      // Index of the tile under the camera's top-left corner. Example: with 24-px tiles, 80
      // columns and the camera at (100, 50), that is row 2, column 4, index 164.
      int startIndex = scrollY / tileHeight * mapSize[0] + scrollX / tileWidth;
      // Two extra columns and rows cover the tiles cut at both edges. Example: a 176-px view with
      // 24-px tiles draws 9 columns.
      int tileCols = viewWidth / tileWidth + 2;
      int tileRows = viewHeight / tileHeight + 2;

      for(int row = 0; row < tileRows; ++row) {
         int rowStart = startIndex + row * mapSize[0];

         // mapIndex can run past the end of a map row. dx and dy are recomputed from the index, so
         // such a tile is drawn at its true place on the next row, not at the screen edge.
         for(int mapIndex = rowStart; mapIndex < rowStart + tileCols; ++mapIndex) {
            if (mapIndex < this.tiles.length && mapIndex >= 0 && this.tiles[mapIndex] != -1) {
               int dy = mapIndex / mapSize[0] * tileHeight;
               int dx = mapIndex % mapSize[0] * tileWidth;
               byte transform = this.tileKind(mapIndex);
               int index = this.indexOfTile(this.tileValue(mapIndex));
               // A value missing from distinctTiles is skipped with a console message. Otherwise
               // image 300 + its position is drawn from a 24×24 source area, with the transform
               // from tileKind.
               if (index == -1) {
                  System.out.println("in");
               } else {
                  Painter.draw(300 + this.indexOfTile(this.tileValue(mapIndex)), dx, dy, 0, 0, 24, 24, 20, transform, 11);
               }
            }
         }
      }

   }

   int indexOfTile(int tileValue) {
      for(int i = 0; i < this.distinctTiles.length; ++i) {
         if (this.distinctTiles[i] == tileValue) {
            return i;
         }
      }

      return -1;
   }

   public void drawGrid(int offsetX, int offsetY, int width) {
      for(int i = 0; i < this.tiles.length; ++i) {
         // Draws a square of side width for each tile whose tileTypes entry lacks flag 14, placed
         // by the tile's column and row from the given offset.
         if (!Collision.hasTileFlag(this.tileTypes[i], (byte)14)) {
            Painter.draw((byte)1, offsetX + i % mapSize[0] * width, offsetY + i / mapSize[0] * width, width, width, true, 20, 16776960, 500);
         }
      }

   }

   public void paint(Graphics g, boolean drawTiles, boolean drawOverlay) {
      // Some of these calls change state as well as drawing. drawSign, drawCoinSpin,
      // drawBlinkingBlock and drawBars step their counters, updateAllActors updates the actors and
      // tickCounters steps its phases, so every extra paint call advances them again.
      if (drawTiles && this.tiles != null) {
         this.drawTileMap();
      }

      if (drawOverlay) {
         this.paintLayers(g);
      }

      this.drawSign(this.endPos);
      this.drawCoinSpin(this.startPos);
      this.drawBlinkingBlock(this.checkpoint);
      this.drawBars(this.rotators);
      this.updateAllActors(this.spawns);
      this.drawTraps(this.pickups);
      this.drawBoxes(this.springs);
      this.drawBullets(this.coins);
      this.drawLava(this.walkers);
      this.drawSpring(this.flyers);
      this.drawFlames(this.platforms);
      this.drawLadders(this.doors);
      this.drawPlatforms(this.blocks);
      this.drawCrates(this.bricks);
      this.drawClouds(this.goals);
      this.tickCounters(this.singleData);
      this.updateEmptyJ(this.movers);
      this.updateEmptyA(this.statics);
      this.updateEmptyNull(this.buttons);
   }

   public static void drawVerticalBg(int image, int x, int step, int layer, boolean scroller) {
      int height = Collision.loadTileImage(image).getHeight();
      int tiles = viewHeight / height * 2 + 4;
      // As drawTick advances, glide steps through 0, step, 2*step and so on below viewHeight, so
      // the column scrolls down and repeats. step must be between 1 and viewHeight, or the
      // division by viewHeight / step throws.
      int glide = GameCanvas.drawTick % (viewHeight / step) * step;
      if (glide >= viewHeight) {
         glide = scrollY;
      }

      // Copies are stacked upward from one view height below the camera, twice as many as fit plus
      // four, so the gap that glide opens is covered.
      for(int j = 0; j < tiles; ++j) {
         Painter.draw(image, x, scrollY + glide - j * height + viewHeight, 20, (byte)0, layer);
      }

   }

   public void drawHorizontalBg(int image, int y, int speed, int layer) {
      int width = Collision.loadTileImage(image).getWidth();
      int tiles = viewWidth / width + 2;
      int base = scrollX * speed * 10 / 800;

      while(scrollX - base >= width) {
         base += width;
      }

      for(int k = 0; k < tiles; ++k) {
         this.cycleFrame(0, 4, 2);
      }

   }

   public void paintLayers(Graphics g) {
      if (!this.bounded && !this.owner.scripted && GameCanvas.gameState == 7) {
         ;
      }

      // Each stage from 0 to 12 picks background image 14, 12 or 13, which drawRow draws at
      // scrollY with speed 70. Stage 80 lays image 65 in 176-px strips across levelWidth: 28
      // strips for 4800 px.
      switch (this.stage) {
         case 0:
         case 4:
         case 5:
            drawRow(14, scrollY, 70, 1, true);
            break;
         case 1:
         case 2:
         case 3:
            drawRow(12, scrollY, 70, 1, true);
            break;
         case 6:
         case 7:
         case 8:
            drawRow(12, scrollY, 70, 1, true);
            break;
         case 9:
         case 10:
         case 11:
         case 12:
            drawRow(13, scrollY, 70, 1, true);
            this.drawHorizontalBg(13, scrollY, 70, 1);
            break;
         case 80:
            for(int i = 0; i < this.levelWidth / 176 + 1; ++i) {
               Painter.draw(65, i * 176, 0, 20, (byte)0, 1);
            }
      }

   }

   public void loadSingleData() {
      // The path is built from the stage number; for example, stage 5 reads
      // /singleData/singleData5.dat.
      this.singleData = AnimationData.load("/singleData/singleData" + this.stage + ".dat");
   }

   int nextCounter(int index, int limit, int modulo, int interval) {
      if (this.frameCounters != null) {
         // Each call advances counter index and maps it to limit + (counter / interval) % modulo.
         // Example: counter 42, interval 4, modulo 3 and limit 10 give 10 + 10 % 3 = 11. The
         // counter wraps from 1001 to 0, which can cut a cycle short.
         ++this.frameCounters[index];
         if (this.frameCounters[index] > 1000) {
            this.frameCounters[index] = 0;
         }

         return limit + this.frameCounters[index] / interval % modulo;
      } else {
         return 0;
      }
   }

   int cycleFrame(int startFrame, int frames, int ticksPerFrame) {
      // Same mapping with the shared tickCount: startFrame + (tickCount / ticksPerFrame) % frames.
      ++this.tickCount;
      if (this.tickCount > 1000) {
         this.tickCount = 0;
      }

      return startFrame + this.tickCount / ticksPerFrame % frames;
   }

   public void tickCounters(short[][] rows) {
      if (rows != null) {
         // While rows is non-null, each call steps animPhase through 0, 1 and animFrame through 0,
         // 1, 2.
         ++this.animPhase;
         if (this.animPhase >= 2) {
            this.animPhase = 0;
         }

         ++this.animFrame;
         if (this.animFrame >= 3) {
            this.animFrame = 0;
         }

      }
   }

   public void updateVerticalScroll() {
      if (shakeTimer > 0) {
         --shakeTimer;
         // While shakeTimer runs, the camera moves 2 px down or up depending on whether
         // owner.remainingTime is even. The clamp below still keeps it inside the map.
         if (this.owner.remainingTime % 2 == 0) {
            scrollY = (short)(scrollY + 2);
         } else {
            scrollY = (short)(scrollY - 2);
         }
      }

      scrollY = (short)Math.max(scrollY, 0);
      scrollY = (short)Math.min(scrollY, mapSize[1] * tileHeight - viewHeight);
   }

   public void resetOffY() {
      // Places the camera at the map's bottom using a fixed 24-px tile height and a 208-px view.
      // Example: 40 rows give 960 - 208 = 752.
      scrollY = mapSize[1] * 24 - 208;
      System.out.println((new StringBuffer()).append("setOffY=").append(scrollY).toString());
   }

   public void followCameraX(int targetX, int targetY, boolean flipped) {
      // The followed point is kept 30 px from the left edge, or from the right edge when flipped.
      // Within 20 px the camera snaps to it; otherwise it moves 20 px per call. Example, facing
      // right with target 500 and scrollX 400: 420, 440, 460, then the gap is 10 and it snaps to
      // 470.
      int anchorX = 30;
      int anchorY = 104;
      if (!this.owner.blocked) {
         if (flipped) {
            if (Math.abs(targetX - (scrollX + viewWidth - anchorX)) <= 20) {
               scrollX = targetX - (viewWidth - anchorX);
            } else {
               if (targetX - scrollX < viewWidth - anchorX) {
                  scrollX -= 20;
               }

               if (targetX - scrollX > viewWidth - anchorX) {
                  scrollX += 20;
               }
            }
         } else if (Math.abs(targetX - (scrollX + anchorX)) <= 20) {
            scrollX = targetX - anchorX;
         } else {
            if (targetX - scrollX > anchorX) {
               scrollX += 20;
            }

            if (targetX - scrollX < anchorX) {
               scrollX -= 20;
            }
         }

         if (this.bounded) {
            scrollX = (short)Math.max(scrollX, this.minScrollX);
            scrollX = (short)Math.min(scrollX, this.maxScrollX - 176);
         } else {
            scrollX = (short)Math.max(scrollX, 0);
         }

         // The right limit uses a fixed 4800-px level and a 176-px view, so scrollX is at most
         // 4624.
         this.levelWidth = 4800;
         scrollX = (short)Math.min(scrollX, this.levelWidth - 176);
         switch (this.owner.stage) {
            default:
               // Vertically the point is kept 104 px below the top by the same snap-or-step rule,
               // and the camera is capped so scrollY is at most 320 - viewHeight.
               if (Math.abs(targetY - scrollY - anchorY) > 20) {
                  if (targetY - scrollY - anchorY >= 20) {
                     scrollY += 20;
                  } else {
                     scrollY -= 20;
                  }
               } else {
                  scrollY = (short)(targetY - anchorY);
               }

               this.cameraMaxY = 320;
               scrollY = (short)Math.max(scrollY, 0);
               scrollY = (short)Math.min(scrollY, this.cameraMaxY - viewHeight);
         }
      }
   }

   public void followCamera(int targetX, int targetY, boolean flipped) {
      int anchorX = 58;
      int anchorY = 158;
      if (!this.owner.blocked) {
         // Follows only when the owner is not blocked and Actor.firstRun is true. While scripted,
         // it follows only in stages 1, 16 and 20 or when the player is in state 21.
         if (!this.owner.scripted || this.owner.stage == 1 || this.owner.stage == 16 || this.owner.stage == 20 || this.owner.player.state == 21) {
            if (Actor.firstRun) {
               if (flipped) {
                  // Same snap-or-step rule as followCameraX, with anchors 58 and 158, but limited
                  // by the map's pixel size instead of fixed numbers.
                  if (Math.abs(targetX - (scrollX + viewWidth - anchorX)) <= 20) {
                     scrollX = targetX - (viewWidth - anchorX);
                  } else {
                     if (targetX - scrollX < viewWidth - anchorX) {
                        scrollX -= 20;
                     }

                     if (targetX - scrollX > viewWidth - anchorX) {
                        scrollX += 20;
                     }
                  }
               } else if (Math.abs(targetX - (scrollX + anchorX)) <= 20) {
                  scrollX = targetX - anchorX;
               } else {
                  if (targetX - scrollX > anchorX) {
                     scrollX += 20;
                  }

                  if (targetX - scrollX < anchorX) {
                     scrollX -= 20;
                  }
               }

               if (this.bounded) {
                  scrollX = (short)Math.max(scrollX, this.minScrollX);
                  scrollX = (short)Math.min(scrollX, this.maxScrollX - 176);
               } else {
                  scrollX = (short)Math.max(scrollX, 0);
               }

               scrollX = (short)Math.min(scrollX, mapSize[0] * tileWidth - viewWidth);
               switch (this.owner.stage) {
                  default:
                     if (Math.abs(targetY - scrollY - anchorY) > 20) {
                        if (targetY - scrollY - anchorY >= 20) {
                           scrollY += 20;
                        } else {
                           scrollY -= 20;
                        }
                     } else {
                        scrollY = (short)(targetY - anchorY);
                     }

                     scrollY = (short)Math.max(scrollY, 0);
                     scrollY = (short)Math.min(scrollY, mapSize[1] * tileHeight - viewHeight);
               }
            }
         }
      }
   }

   int tileIndexAt(int someX, int someY) {
      // Has no range check; callers test tileAt first, which returns -1 outside the map.
      int offX = someX / tileWidth;
      return someY / tileHeight * mapSize[0] + offX;
   }

   public boolean isTypeOneAt(int x, int y) {
      if (this.tiles != null && this.tileAt(x, y) != -1) {
         // True for a present tile whose flag is 2 and whose transform bits are 0x200 alone
         // (tileKind 1).
         return !this.matchesKind(this.tileIndexAt(x, y), 2) ? false : this.tileKind(this.tileIndexAt(x, y)) == 1;
      } else {
         return false;
      }
   }

   public boolean isTypeZeroAt(int x, int y) {
      if (this.tiles != null && this.tileAt(x, y) != -1) {
         // True for a present tile whose flag is 2 and that has no transform bits.
         return !this.matchesKind(this.tileIndexAt(x, y), 2) ? false : this.tileKind(this.tileIndexAt(x, y)) == 0;
      } else {
         return false;
      }
   }

   public final boolean isSolidAt(int x, int y) {
      if (this.tiles == null) {
         return false;
      } else if (this.tileAt(x, y) == -1) {
         return false;
      } else {
         // Only flag 3 counts; empty cells and points outside the map are not solid.
         return !this.matchesKind(this.tileIndexAt(x, y), 3) ? false : true;
      }
   }

   public boolean isBlockedAt(int x, int y) {
      // False only for a present tile with flag 0. Empty cells, points outside the map and flags
      // -1, 1, 2 and 3 all give true. It reads tileFlagBytes, so a map must be loaded.
      if (this.tileAt(x, y) != -1 && !this.matchesKind(this.tileIndexAt(x, y), 3) && !this.matchesKind(this.tileIndexAt(x, y), 2) && !this.matchesKind(this.tileIndexAt(x, y), 1) && !this.matchesKind(this.tileIndexAt(x, y), -1)) {
         return false;
      } else {
         return true;
      }
   }

   public final boolean isFreeAt(int x, int y) {
      if (this.tiles == null) {
         return true;
      } else if (this.tileAt(x, y) != -1 && !this.matchesKind(this.tileIndexAt(x, y), 2) && !this.matchesKind(this.tileIndexAt(x, y), -1)) {
         return false;
      } else {
         return true;
      }
   }

   public boolean isPassable(int x, int y) {
      if (this.tiles == null) {
         return true;
      } else if (this.tileAt(x, y) != -1 && !this.matchesKind(this.tileIndexAt(x, y), 3) && !this.matchesKind(this.tileIndexAt(x, y), 2) && !this.matchesKind(this.tileIndexAt(x, y), 1) && !this.matchesKind(this.tileIndexAt(x, y), -1)) {
         return false;
      } else {
         return true;
      }
   }

   public short tileAt(int x, int y) {
      // Integer division truncates toward zero, so an x or y from -(tile size - 1) to -1 still
      // maps to column or row 0. Example: x = -5 with 24-px tiles gives column 0.
      int tx = x / tileWidth;
      int ty = y / tileHeight;
      if (tx >= 0 && tx < mapSize[0] && ty >= 0 && ty < mapSize[1]) {
         int index = ty * mapSize[0] + tx;
         short t = 0;

         try {
            t = this.tiles[index];
            // Only the tile value is returned. Transform bits above 255 are dropped, and -1
            // (empty) passes through unchanged.
            if (t > 255) {
               t = (short)(t & 255);
            }
         } catch (Exception ex) {
            System.out.println("inMapData");
         }

         return t;
      } else {
         return -1;
      }
   }

   public static int bitAt(int value) {
      // Shifting left 1 and then right 7 moves bit 6 of value into bit 0. Example: 64 gives 1 and
      // 63 gives 0.
      return value << 1 >> 7 & 1;
   }

   public static int low6(int value) {
      // Keeps bits 0-5, giving 0 to 63.
      return value & 63;
   }

   static int unsignedByte(byte value) {
      // Maps -128..-1 to 128..255; for example, -1 gives 255.
      int result = value;
      if (value < 0) {
         result += 256;
      }

      return result;
   }

   public static void drawRow(int image, int y, int speed, int layer, boolean scroll) {
      int width = Collision.loadTileImage(image).getWidth();
      int tiles = viewWidth / width + 2;
      // With speed 70 the layer moves at 7/8 of the camera's speed (scrollX * 700 / 800). The loop
      // then adds whole image widths until the first copy starts less than one width left of the
      // camera, and width/viewWidth + 2 copies fill the view. Example: scrollX 1000 and width 176
      // give base 875, drawn 125 px left of the screen edge.
      int base = scrollX * speed * 10 / 800;

      while(scrollX - base >= width) {
         base += width;
      }

      for(int k = 0; k < tiles; ++k) {
         Painter.draw(image, base + k * width, y, 20, scroll ? (byte)0 : (byte)1, layer);
      }

   }

   public void noopDraw(int a, int b, boolean c) {
   }

   public void loadMap(String mapName) {
      // Cleared first, so tiles stays null if reading fails before the grid is allocated. paint
      // and most tile queries check for null.
      this.tiles = null;
      // The file is read from /mapdat/ as a class-path resource.
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/mapdat/" + mapName));

      try {
         // File layout, all big-endian: short version, short flags, byte tile height, byte tile
         // width, short rows, short columns, then rows × columns shorts of tiles and as many flag
         // bytes. Height and rows come before width and columns.
         this.mapVersion = in.readShort();
         this.mapFlags = in.readShort();
         tileHeight = in.readByte();
         tileWidth = in.readByte();
         mapSize[1] = in.readShort();
         mapSize[0] = in.readShort();
         int total = mapSize[0] * mapSize[1];
         this.tiles = new short[total];
         this.tileFlagBytes = new byte[total];

         for(int i = 0; i < this.tiles.length; ++i) {
            this.tiles[i] = in.readShort();
         }

         for(int i = 0; i < this.tileFlagBytes.length; ++i) {
            this.tileFlagBytes[i] = in.readByte();
         }

         Vector distinct = new Vector();

         // Collects each distinct tile value (low 8 bits) in first-seen order. indexOfValue
         // returns -1 for a value already collected, so -1 itself, the empty marker, is never
         // added.
         for(int i = 0; i < this.tiles.length; ++i) {
            int value = this.indexOfValue(distinct, this.tileValue(i));
            if (value != -1) {
               distinct.addElement(new Integer(value));
            }
         }

         this.distinctTiles = new int[distinct.size()];

         for(int i = 0; i < this.distinctTiles.length; ++i) {
            this.distinctTiles[i] = ((Integer)distinct.elementAt(i)).intValue();
         }

         // Passes the distinct values and the stage to Collision.loadTiles. Their positions are
         // the ones drawTileMap turns into image 300 + position.
         Collision.loadTiles(this.distinctTiles, this.stage);
         in.close();
      } catch (IOException ex) {
         System.out.println("load map error");
      }

   }

   int indexOfValue(Vector values, int value) {
      // Inverted lookup: it returns -1 when value is already present and the value itself when it
      // is absent.
      for(int i = 0; i < values.size(); ++i) {
         if (((Integer)values.elementAt(i)).intValue() == value) {
            return -1;
         }
      }

      return value;
   }

   short tileValue(int index) {
      // Same masking as tileAt, but by index.
      short t = this.tiles[index];
      if (t > 255) {
         t = (short)(t & 255);
      }

      return t;
   }

   // Bits 0x100 and 0x200 of a tile select its drawing transform.
   byte tileKind(int index) {
      int t = -1;
      // Both bits are tested first; otherwise a tile with 0x300 would match the 0x100 test. The
      // results are 0x300 → 3, 0x100 → 2, 0x200 → 1 and no bits → 0.
      if ((this.tiles[index] & 768) == 768) {
         t = 3;
      } else if ((this.tiles[index] & 256) == 256) {
         t = 2;
      } else if ((this.tiles[index] & 512) == 512) {
         t = 1;
      } else {
         t = 0;
      }

      return (byte)t;
   }

   boolean matchesKind(int index, int t) {
      int b = -1;
      // Flag bytes outside -1..3 are treated as -1, so matchesKind(i, -1) is also true for them.
      switch (this.tileFlagBytes[index]) {
         case -1:
            b = -1;
            break;
         case 0:
            b = 0;
            break;
         case 1:
            b = 1;
            break;
         case 2:
            b = 2;
            break;
         case 3:
            b = 3;
            break;
         default:
            b = -1;
      }

      return b == t;
   }
}
