/*
 * Runs the world of one level: view size and camera in static fields, per-level object tables and
 * scenery rows, a tile map read from a resource, drawing all of it, and stepping each object's
 * small state machine. For most stages loadStage sets the order: clearTables, scenery chosen by
 * game.stageId, buildLevel for the object tables, loadMap for the tiles, then camera placement
 * from the hero. Object kinds other than the actors are short[][] tables whose rows hold position,
 * phase, timer and frame together; animate and step methods change rows in place, draw methods
 * read them, and check methods test them against game.hero. Successful landing and grab checks
 * leave their results in shared fields such as targetY, conveyorPush, hitBlockIndex and grabIndex
 * for the caller to read. Tile queries and camera clamps divide or multiply by tileWidth and
 * tileHeight, so they need loadMap to have run first.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图管理类
 * 负责地图和摄像机管理 滚屏及更新
 */

public final class LevelScene {
    /**
     * Always 0. It serves both as index 0 (the x column of every row, the column count in
     * mapCells) and as the zero written into table rows, so it must stay 0 for any table literal
     * to mean what the methods expect.
     */
    static final int baseIndex = 0;
    /**
     * 地图和摄像机坐标
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * cameraX and cameraY are the world position of the view's top-left corner. Many methods write
     * them: setCamera, clampCamera, both follow methods, updateShake, resetCameraY, and the ghost
     * rows in drawScenery, which move cameraY directly.
     */
    static int cameraX;
    static int cameraY;


    /**
     * Read from the map header by loadMap and 0 before it; every tile query and camera clamp
     * divides or multiplies by them. As bytes they can hold at most 127 px.
     */
    static byte tileWidth;
    static byte tileHeight;
    /**
     * mapCells[0] is the map's column count and mapCells[1] its row count. Static like the tile
     * size, so the last map loaded serves every instance.
     */
    static int mapCells[] = new int[2];
    /**
     * 地图数据
     */
    short tileFlags[];
    String mapNames[];

    GameScreen game;

    /**
     * Height for the hero to settle at, left by whichever landing or grab check last succeeded.
     * Each check takes its row's y minus its own gap: 50 for checkSnapArm, 18 for conveyors and
     * crumblers, 10 for shuttles, 14 for platforms, 20 for crates.
     */
    int targetY;
    int spareValue;
    short rangeStart;
    short rangeEnd;
    byte mode;
    /**
     * One short per cell, row-major, filled by loadMap. The low 8 bits pick the tile image and
     * bits 8 and 9 give its type through tileTypeAt; a stored −1 is skipped by drawTileMap and
     * reported by tileValueAt exactly like an off-map point.
     */
    short mapTiles[];
    /**
     * Set from loadStage's argument as a byte. It selects buildLevel's case, the map file name,
     * paintLayers's background and the bundle file; scenery is chosen by game.stageId instead.
     */
    byte levelIndex;
    /**
     * animFrames must have one entry per row of this table; loadPhaseSprites sizes it whenever it
     * builds a new table.
     */
    short sceneryTable[][];
    /**
     * Rows {x, y, column not read by the trap methods, state, timer, frame}. advanceTraps moves
     * state and frame, drawSpikeRow draws the frame, checkTrapTriggers hurts in state 3.
     */
    short trapTable[][];
    /**
     * Rows {x, y, opened, state, timer, frame}. State −1 is idle; checkPrizeBoxHit starts state 0
     * and marks the row opened, and animatePrizeBoxes runs states 0 to 9 and pays out.
     */
    short prizeBoxTable[][];
    /**
     * Rows {x, y, column not read here, state, timer, frame}. State −1 is armed; updateLaunchers
     * or checkSnapArm set 0, and runLaunchSequence walks states 0 to 3 and back to −1.
     */
    short launcherTable[][];
    /**
     * Rows {x, y, column not read, timer, phase, frame, rest y, height}; phase 0 rests, 1 rises
     * and 2 falls, as stepFastLeapers moves them.
     */
    short fastLeaperTable[][];
    /**
     * Rows {x, y, landing index, phase, timer, frame, push}. animateConveyors flips the frame, and
     * checkConveyorLanding copies the push column, 3 or −3 in every level here, into conveyorPush.
     */
    short conveyorTable[][];
    /**
     * Same column layout as fastLeaperTable, stepped by stepSlowLeapers with its own timings.
     */
    short slowLeaperTable[][];
    /**
     * Rows {x, y, column not read, counter, column not read, frame}; animateJets drives counter
     * and frame, and checkJetTouch hurts only while the frame is above 2.
     */
    short jetTable[][];
    /**
     * Rows {x, y, ridden, phase, timer, frame, direction, left x, range}. updateMovers slides
     * column 0 between the left x and left x plus range, carrying the hero while ridden is 1.
     */
    short shuttleTable[][];
    /**
     * Rows {x, y, phase, timer, frame, column not read}; frame 6 means gone, which both
     * drawCrumblers and checkCrumblerLanding respect.
     */
    short crumblerTable[][];
    /**
     * Rows {x, y, phase, timer, column not read, frame, side, push}. Phase 1 of animateBreath is
     * when applyBlowerPush moves the hero; side picks both the push direction and the mirroring in
     * drawBlowers.
     */
    short blowerTable[][];
    /**
     * Rows whose columns 2 and 3 give the sensor box position and column 4 is a once-only flag for
     * checkSensorTouch.
     */
    short sensorTable[][];
    /**
     * {x, y, frame counter}; drawSpinner advances the counter in place each time it draws.
     */
    short startPoint[];
    /**
     * {x, y, third value}; drawExitMarker draws at it and checkExitQuizKey measures the hero
     * against it.
     */
    short exitPoint[];
    /**
     * {x, y, frame counter, collected}; tryCollectGem sets collected to 1 once and drawFlicker
     * only draws while it is 0.
     */
    short bonusPoint[];
    /**
     * Pairs handed unchanged to every Actor2.advance call as segments; the table also gates
     * drawActors and spawnWave.
     */
    short waveTable[][];
    /**
     * Built by buildLevel cases 0 and 11 and by spawnWave; noActorsNear and drawActors walk it, so
     * it must be non-null whenever they run.
     */
    Actor2 actors[];
    /**
     * While true, spawnWave counts spawnTick and advances every actor; findActorHit can set it
     * again after priming turns it off.
     */
    boolean spawning = false;
    /**
     * Ticks since spawning began; actor spawnTick / spawnInterval is the newest released. It only
     * rises while the last actor is still inactive, which keeps that index within actors.
     */
    short spawnTick = 0;
    /**
     * Ticks between actor releases in spawnWave; also passed to each Actor2.
     */
    byte spawnInterval = 8;
    byte actorSpeed = 2;
    /**
     * actorLandingY and hitX are written by findActorHit: the touched actor's y less 15 and its x.
     */
    int actorLandingY;
    int hitX;
    boolean actorsActive = true;
    /**
     * Rows {moving, box x, box y, diameter, point x, point y, clockwise, step}. updateOrbiters
     * rewrites the point columns with orbitPoint, and drawChainLinks draws and tests links along
     * the line from the circle's centre through that point.
     */
    short chainTable[][];
    short blinkTimer = 0;
    /**
     * Where new actors appear; buildLevel cases 0 and 11 and spawnWave overwrite these defaults
     * before building the actors.
     */
    int actorStartX = 50;
    int actorStartY = 300;
    public static byte stepSize = 20;
    public static final byte SLOT_0 = 0;
    public static final byte SLOT_1 = 1;
    public static final byte SLOT_2 = 2;
    public static final byte SLOT_3 = 3;
    public static final byte SLOT_4 = 4;
    public static final byte SLOT_5 = 5;
    /**
     * Bob counter for drawExitMarker. Each draw turns 0 into 5, 5 into 10 and 10 back to 0, so the
     * upper image sits 5, 10, then 0 px higher on successive calls.
     */
    byte stepIndex = 0;
    /**
     * Speed shared by both leaper steppers and reset to 6 on any phase change. Fast leapers add 2
     * per moving tick up to 30, slow ones add 1 up to 20.
     */
    byte fallSpeed = 6;
    byte initialFallSpeed = 6;
    /**
     * Set from column 6 of the conveyor or shuttle last landed on: ±3 for conveyors, but the 0 or
     * 1 direction flag for shuttles.
     */
    short conveyorPush = 0;
    /**
     * Rows {x, y, step counter, phase, dx, dy, steps}. updatePlatforms moves a row by (dx, dy) for
     * steps ticks and back again; checkPlatformRide tests a 90×21 box at each row.
     */
    short movingPlatforms[][];
    /**
     * The active platform's motion in the last updatePlatforms call, signed for its phase;
     * checkPlatformRide clears both when the hero stands on no platform.
     */
    int pushX = 0;
    int pushY = 0;
    /**
     * Index set by checkPlatformRide, and only there; as a byte it can name platforms 0 to 127.
     */
    byte activePlatform = 0;
    short barrelTable[][];
    boolean triggerFlags[] = {false, false, false, false, false, false, false, false, false, false};
    /**
     * Rows with x, y and a column 2 that must be 0 for findBlockHit or findShortBlockHit to count
     * them.
     */
    short blockTable[][];
    boolean paused = false;
    short auxTable[][];
    /**
     * Rows {x, y, …, state}; findBarrierHit only counts rows whose column 4 is 0, each as a 20×109
     * box.
     */
    short barrierTable[][];
    /**
     * Index of the row last found by findBarrierHit.
     */
    int hitIndex;
    /**
     * Index last found by findBlockHit or findShortBlockHit; both write this one field.
     */
    int hitBlockIndex = 0;
    /**
     * Index of the crate row last found by findHitCrate.
     */
    int grabIndex = 0;
    static int bgScroll = 0;
    /**
     * Loaded by loadBundle from the level's clip file; while it is null, tickCounters does
     * nothing.
     */
    short bundleData[][] = null;
    /**
     * frameIndex cycles 0, 1, 2 and blinkFrame 0, 1, each advanced once per tickCounters call.
     */
    byte frameIndex = 0;
    byte blinkFrame = 0;
    /**
     * One counter per sceneryTable row, advanced by tickFrame; loadPhaseSprites gives it the
     * table's length.
     */
    int animFrames[] = null;
    /**
     * Each entry is a source rectangle {x, y, width, height} within its image. The number of
     * entries must cover the frame count drawScenery passes to tickFrame for that array; for
     * example fishFrames and wormFrames have three entries for a count of 3.
     */
    int coinFrames[][] = {{0, 0, 39, 41}, {40, 0, 39, 41}};
    int spikeFrames[][] = {{0, 0, 25, 28}, {25, 0, 25, 28}};
    int flyFrames[][] = {{0, 0, 46, 20}, {0, 21, 46, 20}};
    int ballFrames[][] = {{0, 0, 22, 22}, {23, 0, 22, 22}};
    int boxFrames[][] = {{0, 0, 20, 69}, {21, 0, 20, 69}};
    int gemFrames[][] = {{0, 0, 25, 72}, {25, 0, 25, 72}};
    int crawlerFrames[][] = {{0, 0, 14, 67}, {15, 0, 14, 67}, {30, 0, 14, 67}};
    int ropeFrames[][] = {{0, 0, 34, 26}, {35, 0, 34, 26}};
    int bossFrames[][] = {{0, 0, 132, 265}, {133, 0, 132, 265}};
    int doorFrames[][] = {{0, 0, 41, 72}, {42, 0, 41, 72}};
    int switchFrames[][] = {{0, 0, 41, 57}, {42, 0, 41, 57}};
    int keyFrames[][] = {{0, 0, 25, 27}, {26, 0, 25, 27}};
    int hammerFrames[][] = {{0, 0, 23, 17}, {0, 18, 23, 17}};
    int cannonFrames[][] = {{0, 0, 33, 79}, {34, 0, 33, 79}, {68, 0, 33, 79}};
    int fishFrames[][] = {{0, 0, 36, 52}, {36, 0, 36, 52}, {72, 0, 36, 52}};
    int wormFrames[][] = {{0, 0, 72, 38}, {0, 39, 72, 38}, {0, 78, 72, 38}};
    /**
     * drawScenery uses entries 0, 1 and 2 of this table, for types 4, 40, and 42 and 43.
     */
    int slimeFrames[][] = {{0, 0, 73, 56}, {74, 0, 76, 64}, {0, 64, 47, 23}, {48, 64, 47, 23}};
    /**
     * Entry 0 is drawn for type 17 on every call; entries 1 and 2 take turns above it, each placed
     * by the matching smokeFrames offset.
     */
    int cowFrames[][] = {{0, 0, 32, 43}, {33, 0, 28, 17}, {33, 17, 28, 17}};
    /**
     * Unlike the other tables, entries here are {dx, dy} offsets, not rectangles. Case 17 of
     * drawScenery uses only entries 1 and 2.
     */
    int smokeFrames[][] = {{0, 0}, {2, 22}, {2, 22}};
    /**
     * Type 44 draws entry 0 still, while type 19 alternates entries 2 and 3 through tickFrame(row,
     * 2, 2, 2).
     */
    int mushFrames[][] = {{0, 0, 113, 126}, {113, 0, 18, 13}, {113, 13, 19, 22}, {113, 35, 19, 22}};
    /**
     * Types 45, 20, 31 and 30 draw entries 0, 1, 3 and 4 respectively, each as a still frame.
     */
    int birdFrames[][] = {{0, 0, 120, 138}, {120, 0, 34, 24}, {120, 25, 34, 24}, {120, 51, 18, 14}, {120, 67, 18, 14}};
    /**
     * Entries 6 to 8 are the same rectangle, so the 3 to 8 cycle in case 71 of drawScenery
     * holds its last pose for three steps.
     */
    int ghostFrames[][] = {{0, 0, 161, 47}, {0, 47, 161, 47}, {0, 95, 161, 47}, {0, 143, 35, 20}, {35, 143, 35, 20},
            {70, 143, 35, 20}, {105, 143, 35, 20}, {105, 143, 35, 20}, {105, 143, 35, 20}};
    /**
     * Scratch value in drawScenery holding the frame just chosen by tickFrame.
     */
    int frameSel = 0;
    /**
     * How far, in px, the ghost rows have crept up; only drawScenery changes it, lowering it by 1
     * each time it lowers cameraY.
     */
    int scrollAdjust = 0;
    /**
     * Counts creep attempts in drawScenery; creep happens on every second one.
     */
    int swayTick = 0;
    /**
     * Counter behind tickSharedFrame, shared by every caller and wrapped to 0 after 1000.
     */
    int cycleTick = 0;
    /**
     * Counts down in updateShake. While it is above 0 the ghost rows in drawScenery stop
     * creeping.
     */
    static byte shakeTimer = 0;
    /**
     * Hero distance from the view's left and top edges, used by loadStage and clampCamera to place
     * the camera.
     */
    int playerOffsetX = 180;
    int playerOffsetY = 120;
    public static final byte DEFAULT_STEP = 20;
    /**
     * When true, both follow methods keep cameraX between minCameraX and maxCameraX − 360 instead
     * of starting from 0; loadStage clears it.
     */
    boolean limitedCamera;
    boolean cameraLocked;
    short overlayTable[][];
    /**
     * Width used for stage 80, where no map is loaded: loadStage and followFlightCamera set 4800,
     * paintLayers repeats its floor image across it and followFlightCamera caps cameraX by it.
     */
    int mapWidthPx;
    int minCameraX;
    int maxCameraX;
    int limitY;
    /**
     * Set to 320 by followFlightCamera on every call and used there as the lower edge for the
     * vertical clamp.
     */
    int maxCameraY;
    boolean visible = true;
    /**
     * One byte per cell, read after the tile shorts; hasTileFlag compares it with the TILE_
     * constants.
     */
    byte mapFlags[];
    int mapVersion;
    int mapHeaderB;
    int uniqueTiles[];
    /**
     * These values serve twice: tileTypeAt returns TILE_EMPTY, TILE_SOLID or TILE_HALF from bits
     * of mapTiles, and hasTileFlag compares mapFlags bytes with all five, TILE_NONE also matching
     * any byte outside −1 to 3.
     */
    public static final byte TILE_NONE = -1;
    public static final byte TILE_EMPTY = 0;
    public static final byte TILE_SOLID = 1;
    public static final byte TILE_HALF = 2;
    public static final byte TILE_SLOPE = 3;

    public LevelScene(int width, int height, GameScreen gamescreen)// 构造方法
    {
        // The view size goes into static fields, so creating another LevelScene changes it for
        // every instance. game must be set before loadStage, which reads game.stageId and
        // game.hero.
        viewWidth = width;
        viewHeight = height;
        setCamera(0, 0);
        game = gamescreen;
    }

    /**
     * 设置摄像机坐标
     *
     * @param x 摄像机x坐标
     * @param y 摄像机y坐标
     */
    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Drops the per-level tables so System.gc can reclaim them before the next level's tables are
     * built. The point arrays, chainTable, slowLeaperTable, actors and the map arrays are not touched
     * here; buildLevel and loadMap replace those.
     */
    public void clearTables()//清除表格 相当于释放内存
    {
        trapTable = null;
        launcherTable = null;
        fastLeaperTable = null;
        conveyorTable = null;
        prizeBoxTable = null;
        fastLeaperTable = null;
        jetTable = null;
        shuttleTable = null;
        crumblerTable = null;
        blowerTable = null;
        sensorTable = null;
        waveTable = null;
        barrierTable = null;
        movingPlatforms = null;
        blockTable = null;
        barrelTable = null;
        // System.gc is only a request; the dropped tables can be reclaimed once nothing else
        // refers to them.
        System.gc();
    }


    public void loadStage(int level) {
        // levelIndex is a byte, so level must fit −128 to 127; 80 fits.
        levelIndex = (byte) level;
        clearTables();
        // Camera limits from the previous level are dropped before anything is built.
        limitedCamera = false;
        cameraLocked = false;

        // For stage 80 no scenery, object tables or map are built; only mapWidthPx is set and the
        // camera is left where it was.
        if (game.stageId == 80) {
            sceneryTable = null;
        } else {
            // Scenery is chosen by game.stageId, while buildLevel, loadMap and paintLayers go by
            // levelIndex; the two are separate values and are not compared here.
            loadPhaseSprites();
        }//加载精灵

        if (game.stageId == 80) {
            mapWidthPx = 4800;
            return;
        }

        // The camera lines below need the map's size and tile size, so loadMap must stay ahead of
        // them.
        buildLevel();

        // Reads /mapdat/m<levelIndex>.dat, for example /mapdat/m4.dat for level 4.
        loadMap("m" + levelIndex + ".dat");
        //加载地图数据
        cameraX = game.hero.posX - playerOffsetX;
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math.min(cameraX, mapCells[baseIndex] * tileWidth - viewWidth);
        // clampCamera sets both axes from the hero's position and the loaded map's size.
        clampCamera(game.hero.posX, game.hero.posY, game.hero.facingLeft);
        // Prints the final cameraX and the hero's x to standard output.
        System.out.println("setOffX=" + cameraX + "   " + game.hero.posX);
    }

    /**
     * Places the hero 180 px from the left and 120 px from the top, then clamps to the map. max is
     * applied before min, so on a map smaller than the view the upper bound wins and the camera
     * goes negative. Example: posX 1000 on 100 columns of 24 px with a 360 px view gives 820,
     * inside 0 to 2040. facingLeft is not read.
     */
    public void clampCamera(int heroX, int heroY, boolean facingLeft) {
        cameraX = (short) (heroX - playerOffsetX);
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math.min(cameraX, mapCells[baseIndex] * tileWidth - viewWidth);
        // Vertical works the same way with the 120 px offset and the map height; with 40 rows of
        // 24 px and a 360 px view the range is 0 to 600.
        cameraY = (short) (heroY - playerOffsetY);
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, mapCells[1] * tileHeight - viewHeight);
    }

    /**
     * Moves a point around a circle by a straight-line distance of stepLength. The circle's bounding box
     * has its top-left corner at (boxX, boxY) and diameter size, so its centre is (boxX + size/2, boxY + size/2). (pointX,
     * pointY) is the current point. The point is first projected onto the circle, then walked one
     * pixel at a time until it is stepLength px from where the walk began; clockwise chooses which way round it
     * goes. Returns the new absolute {x, y} as shorts.
     */
    public short[] orbitPoint(int boxX, int boxY, int size, int pointX, int pointY,
                              boolean clockwise, int stepLength) {
        // Both entries are always overwritten before the return, so the −1 starting values never
        // reach a caller.
        short result[] = {
                -1, -1
        };
        // offsetX and offsetY are the point's x and y offsets from the centre. curY and curX are the working y
        // and x offsets on the circle.
        int offsetX = pointX - boxX - size / 2;
        int offsetY = pointY - boxY - size / 2;
        int curY = offsetY;
        int curX = offsetX;
        // Within 0.35·size of the horizontal centre line the circle runs mostly vertically, so the
        // walk steps y and solves for x. Elsewhere it steps x and solves for y. Either way a
        // one-pixel step moves the point about one pixel along the arc. Example: size = 44 gives a
        // radius of 22 and a band of ±15 px.
        if (curY > -(size * 7) / 20 && curY < (size * 7) / 20) {
            boolean leftSide = curX < 0;
            // x = ±sqrt(r² − y²) with r = size/2, staying on the side (left or right) the point
            // started on.
            int startAbsX = isqrt(size * size / 4 - curY * curY);
            int absX;
            // The loop ends when the squared distance from the starting offset reaches
            // stepLength², avoiding a square root. If the projected point is already that far
            // away, no step is taken and the projection itself is returned.
            for (curX = leftSide ? -startAbsX : startAbsX; (curY - offsetY) * (curY - offsetY) + (curX - offsetX) * (curX - offsetX) < stepLength * stepLength; curX = leftSide ? -absX : absX) {
                // At y = r, the bottom, the walk is pinned there and moves to the left half; at y
                // ≤ −r, the top, it moves to the right half. Switching half flips the sign of the
                // y step below, so the point goes round the end of the circle.
                if (curY >= size / 2) {
                    leftSide = true;
                    curY = size / 2;
                }
                if (curY <= -(size / 2)) {
                    leftSide = false;
                    int minOffset = -(size / 2);
                }
                // Each step moves y by 1. The sign depends on which side the point is on and on
                // clockwise, so the same setting always turns the same way round.
                curY += leftSide == clockwise ? -1 : 1;
                // isqrt returns 0 for an argument at or below 0, so at and past the ends of the
                // circle x becomes 0.
                absX = isqrt(size * size / 4 - curY * curY);
            }
        } else {
            // Outside the band the starting half comes from the sign of y; the end handling on x
            // runs once before the loop and again on each step.
            boolean lowerHalf = curY > 0;
            if (curX >= size / 2) {
                lowerHalf = true;
                curX = size / 2;
            }
            if (curX <= -(size / 2)) {
                lowerHalf = false;
                int minOffset = -(size / 2);
            }
            int startAbsY = isqrt(size * size / 4 - curX * curX);
            int absY;
            // Same squared-distance end test as the other branch, with x as the stepped axis.
            for (curY = lowerHalf ? startAbsY : -startAbsY; (curX - offsetX) * (curX - offsetX) + (curY - offsetY) * (curY - offsetY) < stepLength * stepLength; curY = lowerHalf ? absY : -absY) {
                if (curX >= size / 2) {
                    lowerHalf = true;
                    curX = size / 2;
                }
                if (curX <= -(size / 2)) {
                    lowerHalf = false;
                    int minOffset = -(size / 2);
                }
                // x steps by one px; lowerHalf compared with clockwise sets the sign, mirroring
                // the y-step rule in the other branch.
                curX += lowerHalf == clockwise ? -1 : 1;
                absY = isqrt(size * size / 4 - curX * curX);
            }
        }
        // Offsets become absolute coordinates again by adding the centre, then are cut to short.
        result[baseIndex] = (short) (curX + boxX + size / 2);
        result[1] = (short) (curY + boxY + size / 2);
        return result;
    }

    // 牛顿迭代求整数平方根
    public static final int isqrt(int value) {
        // The starting guess 10000 is the root of 10^8, so for value up to 10000 the estimates
        // only fall; above 10000 the first estimate rises and 100 is returned at once. Example
        // value 400: scaled 4000000, estimates 5200, 2984, 2162, 2006, 2000, 2000, returning 2000
        // / 100 = 20.
        if (value > 0) {
            // Scaling by 10000 adds two decimal digits to the root, which the final division by
            // 100 drops again; value must be at most 214748 for the product to fit an int.
            int scaled = value * 10000;
            for (int guess = 10000; ; ) {
                int previous = guess;
                guess = scaled / guess;
                guess += previous;
                guess >>= 1;
                // The loop stops once the estimate no longer decreases. At that point previous is the
                // floor of the scaled root.
                if (guess >= previous) {
                    return previous / 100;
                }
            }
        } else {
            // Zero and negative values give 0.
            return 0;
        }
    }

    /**
     * Fills the per-level object tables for levelIndex. Only cases 0, 1, 2, 4, 5, 6, 7, 9, 10, 11,
     * 12, 13 and 15 exist; any other level keeps every table null, and the drawers skip null
     * tables. Cases 9, 10 and 11 set no exitPoint, so drawExitMarker draws nothing there. In all
     * rows column 0 is x and column 1 is y; the remaining columns follow the methods that read
     * them.
     */
    public void buildLevel()//关卡表
    {
        // Unlike clearTables, this also clears startPoint, exitPoint, bonusPoint, chainTable and
        // slowLeaperTable; actors is left as it was.
        trapTable = null;
        launcherTable = null;
        fastLeaperTable = null;
        conveyorTable = null;
        prizeBoxTable = null;
        fastLeaperTable = null;
        jetTable = null;
        shuttleTable = null;
        crumblerTable = null;
        blowerTable = null;
        sensorTable = null;
        waveTable = null;

        startPoint = null;
        exitPoint = null;
        slowLeaperTable = null;
        chainTable = null;
        bonusPoint = null;
        barrierTable = null;
        movingPlatforms = null;
        blockTable = null;
        barrelTable = null;
        switch (levelIndex) {

            case 0: {
                // startPoint's third value is drawSpinner's frame counter and starts at 0.
                startPoint = (new short[]{
                        28, 297, 0
                });
                exitPoint = (new short[]{
                        1022, 626, 0
                });

                // bonusPoint's columns 2 and 3 are drawFlicker's frame counter and the collected
                // flag, both starting at 0.
                bonusPoint = (new short[]{
                        2613, 581, baseIndex, 0
                });

                // Actors appear at (2136, 672). All 15 are created up front, each given actorSpeed
                // and spawnInterval, so they share the same timing settings.
                actorStartX = 2136;
                actorStartY = 672;
                spawning = true;
                spawnTick = 0;
                actorsActive = true;
                actors = new Actor2[15];
                for (int actorIndex = 0; actorIndex < actors.length; actorIndex++) {
                    actors[actorIndex] = new Actor2(actorStartX, actorStartY, actorSpeed, 16, 16, 0, false, spawnInterval, game);
                }

                // Five pairs; every actor receives this whole table through spawnWave.
                waveTable = (new short[][]{
                        {
                                2, 6
                        },

                        {
                                3, 4
                        },

                        {
                                2, 9
                        },

                        {
                                4, 3
                        },

                        {
                                2, 6
                        }
                });
                // Each priming pass switches on actor spawnTick / spawnInterval and runs one
                // spawnWave step. spawnTick starts at 0 and rises at most once per pass, so after
                // 23 passes it is at most 23 and, with an interval of 8, only actors 0 to 2 can
                // have been released.
                for (int pass = 0; pass < 23; pass++) {
                    actors[spawnTick / spawnInterval].setActive(true);
                    spawnWave(waveTable);
                }
                // Priming leaves spawning off; findActorHit is what turns it back on.
                spawning = false;
                // One chain, moving (column 0 = 1), on a circle box at (888, 599) with diameter
                // 44, starting from (150, 500), clockwise flag 0 and a 7 px step per update.
                chainTable = new short[][]
                        {
                                {
                                        1, 888, 599, 44, 150, 500, 0, 7
                                }
                        };
                // State 0 with timer 10 makes this trap's first rest 20 ticks instead of 30, since
                // advanceTraps leaves state 0 once the timer reaches 30.
                trapTable = (new short[][]{
                        {
                                309, 876, baseIndex, baseIndex, 10, baseIndex
                        }
                });
                // Launchers start armed (state −1) showing frame 1.
                launcherTable = (new short[][]{
                        {
                                1771, 854, baseIndex, -1, baseIndex, 1
                        }, {
                                746, 634, baseIndex, -1, baseIndex, 1
                        }, {
                                2524, 659, baseIndex, -1, baseIndex, 1
                        }
                });
                // Conveyors start in phase 0 with a zero timer; animateConveyors writes frame 0 or
                // 1 into column 5 on each call. The last column is the push.
                conveyorTable = (new short[][]{
                        {
                                1133, 599, 0, 0, 0, 2, 3
                        }, {
                        1363, 863, 0, 0, 0, 2, -3
                }, {
                        802, 887, 0, 0, 0, 2, -3
                }
                });
                // Prize boxes start closed (column 2 = 0) and idle (state −1) on frame 0.
                prizeBoxTable = (new short[][]{
                        {
                                2551, 662, baseIndex, -1, baseIndex, baseIndex
                        }, {
                        1672, 541, baseIndex, -1, baseIndex, baseIndex
                }
                });
                // Columns 6 and 7 are a rest y and a height, the layout stepFastLeapers and
                // stepSlowLeapers read. With 950 and 120 a row rests at 950 and turns back at 830.
                slowLeaperTable = (new short[][]{
                        {
                                678, 958, baseIndex, baseIndex, baseIndex, 2, 950, 120
                        }
                });
                // Shuttle rows carry their own bounds: the first moves between x 1393 and 1393 +
                // 144. At 5 px per tick it turns after reaching 1538 and again at 1393.
                shuttleTable = (new short[][]{
                        {
                                1393, 560, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 1393, 144
                        },
                        {
                                2207, 494, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 2207, 284
                        }
                });
                // Crumblers start idle: phase, timer and frame all 0.
                crumblerTable = (new short[][]{
                        {
                                1870, 585, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                1797, 558, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                225, 332, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                // Column 3, the breath timer, is 0 here; column 6 = 0 pushes left and column 7
                // pushes 7 px per tick.
                blowerTable = (new short[][]{
                        {
                                1816, 844, baseIndex, 0, baseIndex, baseIndex, baseIndex, 7
                        }
                });
                break;
            }

            case 1:
                startPoint = (new short[]{
                        27, 226, baseIndex
                });
                bonusPoint = (new short[]{
                        1012, 527, baseIndex, baseIndex
                });
                exitPoint = (new short[]{
                        655, 603, baseIndex
                });

                // These traps start in state 2 with timer 10, so on their first advanceTraps call
                // the timer reaches 11, at least 3, and they move to state 3, the one that hurts.
                trapTable = (new short[][]{
                        {
                                906, 446, baseIndex, 2, 10, baseIndex
                        },
                        {
                                1129, 615, baseIndex, 2, 10, baseIndex
                        },
                        {
                                1160, 227, baseIndex, 2, 10, baseIndex
                        }
                });
                launcherTable = (new short[][]{
                        {
                                770, 614, baseIndex, -1, baseIndex, 1
                        },
                        {
                                1039, 614, baseIndex, -1, baseIndex, 1
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                326, 603, baseIndex, baseIndex, baseIndex, 2, -3
                        }
                });
                prizeBoxTable = (new short[][]{
                        {
                                1245, 233, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                483, 639, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                241, 329, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                1219, 614, baseIndex, -1, baseIndex, baseIndex
                        }
                });
                shuttleTable = (new short[][]{
                        {
                                695, 257, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 695, 240
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                980, 307, baseIndex, baseIndex, baseIndex, baseIndex
                        }, {
                        978, 407, baseIndex, baseIndex, baseIndex, baseIndex
                }
                });
                // Column 6 = 1: this blower pushes right and is drawn mirrored.
                blowerTable = (new short[][]{
                        {
                                124, 217, baseIndex, baseIndex, baseIndex, baseIndex, 1, 7
                        }
                });
                break;

            case 2:
                startPoint = (new short[]{
                        1096, 222, baseIndex
                });
                bonusPoint = (new short[]{
                        1166, 479, baseIndex, baseIndex
                });
                exitPoint = (new short[]{
                        1007, 531, baseIndex
                });
                // Two traps start in state 0 and three in state 2, so the state-2 ones reach their
                // harmful state first and the group runs out of step.
                trapTable = (new short[][]{
                        {
                                211, 686, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                131, 684, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                249, 685, baseIndex, 2, 10, baseIndex
                        },
                        {
                                172, 687, baseIndex, 2, 10, baseIndex
                        },
                        {
                                579, 902, baseIndex, 2, 10, baseIndex
                        }
                });
                launcherTable = (new short[][]{
                        {
                                22, 685, baseIndex, -1, baseIndex, 1
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                402, 624, baseIndex, baseIndex, baseIndex, 2, 3
                        },
                        {
                                733, 840, baseIndex, baseIndex, baseIndex, 2, -3
                        },
                        {
                                182, 640, baseIndex, baseIndex, baseIndex, 2, -3
                        },
                        {
                                377, 216, baseIndex, baseIndex, baseIndex, 2, -3
                        }
                });
                prizeBoxTable = (new short[][]{
                        {
                                612, 785, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                1088, 546, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                160, 497, baseIndex, -1, baseIndex, baseIndex
                        }
                });
                shuttleTable = (new short[][]{
                        {
                                673, 572, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 673, 96
                        }
                });
                // The timer in column 3 starts at 20, so the first rest phase of animateBreath
                // lasts 31 ticks instead of 51.
                blowerTable = (new short[][]{
                        {
                                928, 891, baseIndex, 20, baseIndex, baseIndex, baseIndex, 7
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                357, 854, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                break;


            // This level sets no slow leapers, shuttles, jets, blowers or chain; those tables stay
            // null and their methods return at once.
            case 4:
                startPoint = (new short[]{
                        1846, 390, baseIndex
                });
                bonusPoint = (new short[]{
                        1152, 449, baseIndex, baseIndex
                });
                exitPoint = (new short[]{
                        1183, 627, baseIndex
                });

                trapTable = (new short[][]{
                        {
                                1482, 637, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                1404, 637, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                1521, 637, baseIndex, 2, 10, baseIndex
                        },
                        {
                                1444, 637, baseIndex, 2, 10, baseIndex
                        }
                });
                launcherTable = (new short[][]{
                        {
                                1649, 634, baseIndex, -1, baseIndex, 1
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                1459, 577, baseIndex, baseIndex, baseIndex, 2, -3
                        }, {
                        175, 600, baseIndex, baseIndex, baseIndex, 2, -3
                }
                });
                prizeBoxTable = (new short[][]{
                        {
                                1694, 636, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                1218, 518, baseIndex, -1, baseIndex, baseIndex
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                1315, 591, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                1377, 552, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                break;


            case 5:
                startPoint = (new short[]{
                        1235, 464, baseIndex
                });
                bonusPoint = (new short[]{
                        1291, 172, baseIndex, baseIndex
                });
                exitPoint = (new short[]{
                        404, 603, baseIndex
                });

                trapTable = (new short[][]{
                        {
                                124, 226, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                495, 876, baseIndex, 2, 10, baseIndex
                        },
                        {
                                86, 226, baseIndex, 2, 10, baseIndex
                        }
                });
                launcherTable = (new short[][]{
                        {
                                100, 612, baseIndex, -1, baseIndex, 1
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                272, 266, baseIndex, baseIndex, baseIndex, 2, 3
                        }, {
                        1015, 349, baseIndex, baseIndex, baseIndex, 2, 3
                },
                        {
                                976, 828, baseIndex, baseIndex, baseIndex, 2, -3
                        }
                        , {
                        223, 452, baseIndex, baseIndex, baseIndex, 2, -3
                }
                        , {
                        826, 887, baseIndex, baseIndex, baseIndex, 2, -3
                }
                });
                // Both rows rest at y 950 and rise 100 px; the first starts on frame 0, the second
                // on frame 2.
                slowLeaperTable = (new short[][]{
                        {
                                256, 960, baseIndex, baseIndex, baseIndex, baseIndex, 950, 100
                        },
                        {
                                608, 959, baseIndex, baseIndex, baseIndex, 2, 950, 100
                        }
                });
                shuttleTable = (new short[][]{
                        {
                                503, 344, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 503, 288
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                1052, 771, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                980, 721, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                904, 671, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                141, 416, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                192, 370, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                265, 345, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                blowerTable = (new short[][]{
                        {

                                4, 410, baseIndex, baseIndex, baseIndex, baseIndex, 1, 7
                        }
                });
                break;

            case 6:
                startPoint = (new short[]{
                        1235, 871, baseIndex
                });
                bonusPoint = (new short[]{
                        268, 210, baseIndex, baseIndex
                });
                exitPoint = (new short[]{
                        464, 578, baseIndex
                });
                // Chain rows in this and later levels follow the layout of case 0: moving flag 1,
                // diameter 44, starting point (150, 500), step 7.
                chainTable = (new short[][]{
                        {
                                1, 217, 526, 44, 150, 500, baseIndex, 7
                        }
                });
                trapTable = (new short[][]{
                        {
                                1009, 346, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                302, 898, baseIndex, 2, 10, baseIndex
                        },
                        {
                                975, 347, baseIndex, 2, 10, baseIndex
                        }
                });
                launcherTable = (new short[][]{
                        {
                                1163, 874, baseIndex, -1, baseIndex, 1
                        },
                        {
                                691, 874, baseIndex, -1, baseIndex, 1
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                1000, 625, baseIndex, baseIndex, baseIndex, 2, 3
                        },
                        {
                                446, 865, baseIndex, baseIndex, baseIndex, 2, 3
                        }
                });
                prizeBoxTable = (new short[][]{
                        {
                                124, 853, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                323, 638, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                1106, 878, baseIndex, -1, baseIndex, baseIndex
                        }
                });
                shuttleTable = (new short[][]{
                        {
                                384, 308, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 384, 360
                        }
                });
                blowerTable = (new short[][]{
                        {

                                1, 338, baseIndex, baseIndex, baseIndex, baseIndex, 1, 7
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                143, 470, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                217, 416, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                600, 632, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                674, 662, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                break;


            case 7:
                startPoint = (new short[]{
                        1112, 391, baseIndex
                });
                bonusPoint = (new short[]{
                        1, 288, baseIndex, baseIndex
                });
                exitPoint = (new short[]{
                        913, 578, baseIndex
                });
                chainTable = (new short[][]{
                        {
                                1, 241, 647, 44, 150, 500, baseIndex, 7
                        }
                });
                trapTable = (new short[][]{
                        {
                                817, 874, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                890, 875, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                783, 875, baseIndex, 2, 10, baseIndex
                        },
                        {
                                854, 875, baseIndex, 2, 10, baseIndex
                        }
                });
                launcherTable = (new short[][]{
                        {
                                1014, 756, baseIndex, -1, baseIndex, 1
                        }
                });
                prizeBoxTable = (new short[][]{
                        {
                                1049, 880, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                111, 685, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                520, 423, baseIndex, -1, baseIndex, baseIndex
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                360, 911, baseIndex, baseIndex, baseIndex, 2, 3
                        },
                        {
                                454, 647, baseIndex, baseIndex, baseIndex, 2, -3
                        },
                        {
                                186, 434, baseIndex, baseIndex, baseIndex, 2, -3
                        },
                        {
                                810, 384, baseIndex, baseIndex, baseIndex, 2, -3
                        }
                });
                shuttleTable = (new short[][]{
                        {
                                720, 619, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 720, 72
                        }
                });
                blowerTable = (new short[][]{
                        {
                                2, 601, baseIndex, baseIndex, baseIndex, baseIndex, 1, 7
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                792, 834, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                116, 586, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                188, 537, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                876, 805, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                break;

            case 9:
                startPoint = (new short[]{
                        140, 276, baseIndex
                });
                bonusPoint = (new short[]{
                        25, 217, baseIndex, baseIndex
                });
                trapTable = (new short[][]{
                        {
                                56, 1717, baseIndex, 2, 10, baseIndex
                        },
                        {
                                22, 1717, baseIndex, 2, 10, baseIndex
                        },
                        {
                                145, 1287, baseIndex, 2, 10, baseIndex
                        },
                        {
                                177, 1286, baseIndex, 2, 10, baseIndex
                        },
                        {
                                143, 541, baseIndex, 2, 10, baseIndex
                        },
                        {
                                178, 540, baseIndex, 2, 10, baseIndex
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                112, 1606, baseIndex, baseIndex, baseIndex, 2, 3
                        },
                        {
                                35, 867, baseIndex, baseIndex, baseIndex, 2, 3
                        },
                        {
                                105, 1367, baseIndex, baseIndex, baseIndex, 2, -3
                        },
                        {
                                37, 571, baseIndex, baseIndex, baseIndex, 2, -3
                        }
                });
                // The second jet's counter starts at 20, so its first quiet stretch ends 20 ticks
                // sooner than the first jet's.
                jetTable = (new short[][]{
                        {
                                146, 1508, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                45, 1316, baseIndex, 20, baseIndex, baseIndex
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                119, 1771, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                33, 1558, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                95, 1461, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                120, 693, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                127, 443, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                139, 1197, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                32, 956, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                128, 357, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                prizeBoxTable = (new short[][]{
                        {
                                145, 615, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                41, 807, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                39, 1647, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                36, 1142, baseIndex, -1, baseIndex, baseIndex
                        }
                });
                break;

            case 10:
                startPoint = (new short[]{
                        306, 297, baseIndex
                });
                bonusPoint = (new short[]{
                        219, 1193, baseIndex, baseIndex
                });
                chainTable = (new short[][]{
                        {
                                1, 217, 1858, 44, 150, 500, baseIndex, 7
                        }
                });
                trapTable = (new short[][]{
                        {
                                240, 493, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                272, 493, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                192, 1283, baseIndex, 2, 10, baseIndex
                        },
                        {
                                225, 1283, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                259, 1283, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                259, 1283, baseIndex, 2, 10, baseIndex
                        },
                        {
                                292, 1283, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                146, 1452, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                177, 1452, baseIndex, 2, 10, baseIndex
                        },
                        {
                                247, 2509, baseIndex, 2, 10, baseIndex
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                336, 504, baseIndex, baseIndex, baseIndex, 2, 3
                        }, {
                        61, 1449, baseIndex, baseIndex, baseIndex, 2, 3
                },
                        {
                                343, 2352, baseIndex, baseIndex, baseIndex, 2, 3
                        }
                        , {
                        352, 850, baseIndex, baseIndex, baseIndex, 2, -3
                }
                        , {
                        229, 1151, baseIndex, baseIndex, baseIndex, 2, -3
                }
                        , {
                        30, 1705, baseIndex, baseIndex, baseIndex, 2, -3
                }
                        , {
                        269, 2151, baseIndex, baseIndex, baseIndex, 2, -3
                }
                });
                shuttleTable = (new short[][]{
                        {
                                145, 1855, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 145, 144
                        }
                });
                // Four of these five jets start with counter 20, one with 0, so they fire out of
                // step.
                jetTable = (new short[][]{
                        {
                                265, 356, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                288, 548, baseIndex, 20, baseIndex, baseIndex
                        },
                        {
                                49, 1508, baseIndex, 20, baseIndex, baseIndex
                        },
                        {
                                310, 2300, baseIndex, 20, baseIndex, baseIndex
                        },
                        {
                                387, 1989, baseIndex, 20, baseIndex, baseIndex
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                358, 2516, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                335, 404, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                324, 693, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                343, 1004, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                310, 1196, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                120, 1749, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                362, 2089, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                193, 1244, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                prizeBoxTable = (new short[][]{
                        {
                                389, 2198, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                44, 1863, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                268, 781, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                391, 590, baseIndex, -1, baseIndex, baseIndex
                        }
                });
                break;

            case 11:
                startPoint = (new short[]{
                        1811, 537, baseIndex
                });
                bonusPoint = (new short[]{
                        1250, 518, baseIndex, baseIndex
                });
                // 21 actors start at (144, 624); with spawnInterval 8 the last one is released
                // when spawnTick reaches 160.
                actorStartX = 144;
                actorStartY = 624;
                spawning = true;
                spawnTick = 0;
                actorsActive = true;
                actors = new Actor2[21];
                for (int actorIndex = 0; actorIndex < actors.length; actorIndex++) {
                    actors[actorIndex] = new Actor2(actorStartX, actorStartY, actorSpeed, 14, 14, 0, false, spawnInterval, game);
                }

                waveTable = (new short[][]{
                        {
                                2, 3
                        },

                        {
                                4, 6
                        },

                        {
                                2, 3
                        },

                        {
                                3, 15
                        },

                        {
                                2, 12
                        },

                        {
                                4, 4
                        },

                        {
                                1, 7
                        },

                        {
                                4, 8
                        },

                        {
                                2, 9
                        },

                        {
                                3, 3
                        },

                        {
                                2, 6
                        },

                        {
                                3, 3
                        },

                        {
                                2, 6
                        },

                });


                // Same 23 priming passes as case 0, run against this level's 21 actors.
                for (int pass = 0; pass < 23; pass++) {
                    actors[spawnTick / spawnInterval].setActive(true);
                    spawnWave(waveTable);
                }
                spawning = false;
                conveyorTable = (new short[][]{
                        {
                                1081, 515, baseIndex, baseIndex, baseIndex, 2, -3
                        }
                });
                shuttleTable = (new short[][]{
                        {
                                1295, 487, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 1295, 168
                        }
                });
                break;

            case 12:
                startPoint = (new short[]{
                        2252, 632, baseIndex
                });
                bonusPoint = (new short[]{
                        1561, 373, baseIndex, baseIndex
                });
                exitPoint = (new short[]{
                        924, 316, baseIndex
                });
                trapTable = (new short[][]{
                        {
                                1036, 325, baseIndex, baseIndex, 10, baseIndex
                        }
                });
                launcherTable = (new short[][]{
                        {
                                1151, 637, baseIndex, -1, baseIndex, 1
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                1369, 624, baseIndex, baseIndex, baseIndex, 2, -3
                        }, {
                        355, 598, baseIndex, baseIndex, baseIndex, 2, -3
                }
                });
                // Range 408 px: from x 410 the shuttle turns after reaching 820 and comes back to
                // 410.
                shuttleTable = (new short[][]{
                        {
                                410, 343, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 410, 408
                        }
                });
                jetTable = (new short[][]{
                        {
                                792, 508, baseIndex, 20, baseIndex, baseIndex
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                456, 572, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                prizeBoxTable = (new short[][]{
                        {
                                894, 640, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                1374, 447, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                693, 497, baseIndex, -1, baseIndex, baseIndex
                        }
                });
                break;


            case 13:
                startPoint = (new short[]{
                        2228, 318, baseIndex
                });
                bonusPoint = (new short[]{
                        4, 308, baseIndex, baseIndex
                });
                exitPoint = (new short[]{
                        1566, 507, baseIndex
                });
                chainTable = (new short[][]{
                        {
                                1, 985, 501, 44, 150, 500, baseIndex, 7
                        }
                });
                trapTable = (new short[][]{
                        {
                                797, 879, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                943, 734, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                1871, 325, baseIndex, 2, 10, baseIndex
                        }
                });
                launcherTable = (new short[][]{
                        {
                                2117, 877, baseIndex, -1, baseIndex, 1
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                1536, 265, baseIndex, baseIndex, baseIndex, 2, 3
                        },
                        {
                                785, 792, baseIndex, baseIndex, baseIndex, 2, 3
                        },
                        {
                                407, 887, baseIndex, baseIndex, baseIndex, 2, -3
                        },
                        {
                                1645, 311, baseIndex, baseIndex, baseIndex, 2, -3
                        }
                });
                shuttleTable = (new short[][]{
                        {
                                264, 565, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 264, 456
                        }
                });
                jetTable = (new short[][]{
                        {
                                1008, 749, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                1297, 292, baseIndex, 20, baseIndex, baseIndex
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                1847, 608, baseIndex, baseIndex, baseIndex, baseIndex
                        }, {
                        1919, 651, baseIndex, baseIndex, baseIndex, baseIndex
                }, {
                        569, 339, baseIndex, baseIndex, baseIndex, baseIndex
                },

                        {
                                1127, 285, baseIndex, baseIndex, baseIndex, baseIndex
                        },

                        {
                                720, 836, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                blowerTable = (new short[][]{
                        {
                                1, 530, baseIndex, baseIndex, baseIndex, baseIndex, 1, 7
                        }
                });
                prizeBoxTable = (new short[][]{
                        {
                                1329, 520, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                2311, 687, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                1050, 736, baseIndex, -1, baseIndex, baseIndex
                        },
                        {
                                768, 280, baseIndex, -1, baseIndex, baseIndex
                        }
                });
                break;


            case 15:
                startPoint = (new short[]{
                        1966, 868, baseIndex
                });
                exitPoint = (new short[]{
                        882, 267, baseIndex
                });
                bonusPoint = (new short[]{
                        4, 191, baseIndex, baseIndex
                });
                // Both chains share blinkTimer in drawChainLinks, so their link frames run as one
                // sequence.
                chainTable = (new short[][]{
                        {
                                1, 1057, 237, 44, 150, 500, baseIndex, 7
                        },

                        {
                                1, 1967, 445, 44, 150, 500, baseIndex, 7
                        }
                });

                // The first row writes its zeros as 0 rather than baseIndex; the values are the
                // same.
                trapTable = (new short[][]{
                        {
                                1044, 876, 0, 0, 10, 0
                        },
                        {
                                1716, 494, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                1009, 877, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                1080, 877, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                54, 277, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                1680, 495, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                1752, 495, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                1204, 278, baseIndex, baseIndex, 10, baseIndex
                        },
                        {
                                662, 565, baseIndex, baseIndex, 10, baseIndex
                        }

                });
                launcherTable = (new short[][]{
                        {
                                20, 565, baseIndex, -1, baseIndex, 1
                        },

                        {
                                2116, 878, baseIndex, -1, baseIndex, 1
                        },

                        {
                                1489, 878, baseIndex, -1, baseIndex, 1
                        }
                });
                conveyorTable = (new short[][]{
                        {
                                880, 552, baseIndex, baseIndex, baseIndex, 2, 3
                        },
                        {
                                1098, 719, baseIndex, baseIndex, baseIndex, 2, -3
                        },
                        {
                                977, 600, baseIndex, baseIndex, baseIndex, 2, -3
                        },
                        {
                                544, 263, baseIndex, baseIndex, baseIndex, 2, -3
                        }
                });
                jetTable = (new short[][]{
                        {
                                2136, 436, baseIndex, baseIndex, baseIndex, baseIndex
                        },
                        {
                                2160, 580, baseIndex, 20, baseIndex, baseIndex
                        }
                });
                // Each shuttle carries its own left x and range, so the two move independently.
                shuttleTable = (new short[][]{
                        {
                                264, 582, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 264, 192
                        },
                        {
                                1800, 294, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, 1800, 384
                        }
                });
                crumblerTable = (new short[][]{
                        {
                                952, 832, baseIndex, baseIndex, baseIndex, baseIndex
                        },

                        {
                                1025, 782, baseIndex, baseIndex, baseIndex, baseIndex
                        },

                        {
                                2006, 612, baseIndex, baseIndex, baseIndex, baseIndex
                        }
                });
                break;
        }

    }

    /**
     * Draws image 6 at the point and image 7 65 px above it, lifted a further 5, 10 or 0 px by the
     * stepIndex cycle. bobOffset is local and rebuilt every call, while stepIndex keeps the phase
     * between calls. A null point draws nothing and leaves the cycle where it is.
     */
    public void drawExitMarker(short[] point) {
        if (point == null) return;


        byte bobOffset = 0;
        int x = point[0];
        int y = point[1];
        Painter.drawImage(6, x, y, 33, (byte) 0, 17);

        x = point[0];
        y = point[1];
        if (stepIndex > 5) {
            bobOffset = 0;
            stepIndex = 0;
        } else {
            stepIndex = bobOffset = (byte) (stepIndex + 5);
        }
        Painter.drawImage(7, x, y - 65 - bobOffset, 33, (byte) 0, 17);
    }


    /**
     * Only values 53 and −5 of keyCode act. The test reads game.stage.exitPoint, not the array passed
     * in; that array only gates the call, and the result does not depend on the loop index. The
     * hero must be within 15 px horizontally and 20 px vertically of the exit point.
     * game.stage.exitPoint must be set whenever the passed array is non-null.
     */
    public boolean checkExitQuizKey(short point[], int keyCode) {
        if (point == null) {
            return false;
        }
        switch (keyCode) {
            case 53:  // '5'
            case -5:
                for (int j = 0; j < point.length; j++) {
                    if (Math.abs(game.hero.posX - game.stage.exitPoint[0]) <= 15 && Math.abs(game.hero.posY - game.stage.exitPoint[1]) <= 20) {
                        // On a match the canvas state is set before the quiz round starts, and
                        // true ends the call at once.
                        GameCanvas.setState((byte) 61);
                        game.startQuizRound(10);
                        return true;
                    }
                }

                break;

            default:
                break;
        }
        return false;
    }

    /**
     * point[2] is both the frame index and its counter: post-increment shows the current value and
     * then adds 1, and a value above 3 is reset to 0. From 0 the frames run 0, 1, 2, 3, 0, a
     * five-call cycle that shows frame 0 twice in a row at each wrap.
     */
    public void drawSpinner(short point[]) {
        if (point == null)
            return;
        int frames[][] = {
                {
                        0, 0, 35, 44
                }, {
                35, 0, 36, 44
        }, {
                71, 0, 36, 44
        }, {
                107, 0, 35, 44
        }
        };
        // The still base image is drawn at the point and the animated part 20 px above it.
        Painter.drawImage(70, point[0], point[1], 33, (byte) 0, 17);
        Painter.draw(71, point[0], point[1] - 20, frames[point[2] > 3 ? point[2] = 0 : point[2]++], 33, (byte) 0, 17);
    }

    /**
     * Same counter trick as drawSpinner with eight frames: 0 to 7, then 0 on the resetting call, a
     * nine-call cycle. Nothing is drawn once point[3] is set, and the counter then stays where it
     * stopped.
     */
    public void drawFlicker(short point[]) {
        if (point == null) {
            return;
        }
        int frames[][] = {
                {
                        0, 0, 26, 25
                }, {
                26, 0, 24, 25
        }, {
                50, 0, 23, 25
        }, {
                73, 0, 24, 25
        }, {
                0, 25, 26, 26
        }, {
                26, 26, 24, 25
        }, {
                50, 27, 23, 24
        }, {
                73, 27, 25, 24
        }
        };
        if (point[3] == 0) {
            Painter.draw(108, point[0], point[1], frames[point[2] > 7 ? point[2] = 0 : point[2]++], 36, (byte) 0, 17);
        }
    }

    /**
     * Tests the hero's box, 2 px shorter than the hero, against a 20×20 square at the point. Only
     * the first overlap adds projectile 57, 26 px left of the hero, because point[3] is then 1;
     * the same flag hides the point in drawFlicker.
     */
    public void tryCollectGem(short point[]) {
        if (point == null) return;
        if (Collision.overlaps(game.hero.posX, game.hero.posY, game.hero.width, game.hero.height - 2, point[0], point[1], 20, 20)) {
            if (point[3] == 0) {
                game.addProjectile(game.hero.posX - 26, game.hero.posY, 57, game.hero.facingLeft, baseIndex, baseIndex, baseIndex, baseIndex, baseIndex, game.effects);
                point[3] = 1;
            }
        }
    }

    /**
     * Draws one chain per row and checks it for damage. dx and dy are the vector from the circle
     * centre to the orbiting point (columns 4 and 5). Links sit at that point + diameter/2 + n·vector for
     * n = 0 to 2, plus one more sprite near the box's lower-right corner. Every sprite touching
     * the hero deals 20 damage, so overlapping several links applies damage several times in one
     * call.
     */
    public void drawChainLinks(short chains[][]) {
        if (chains == null)
            return;
        int linkFrames[][] = {
                {
                        0, 0, 22, 22
                }, {
                22, 0, 20, 22
        }
        };
        for (int j = 0; j < chains.length; j++) {
            // Example: box at (888, 599) with diameter 44 and the point at (950, 621). The centre
            // is (910, 621), so dx = 40 and dy = 0.
            int dx = -(chains[j][1] + chains[j][3] / 2 - chains[j][4]);
            int dy = -(chains[j][2] + chains[j][3] / 2 - chains[j][5]);
            // The extra sprite sits at (box x + diameter − 1, box y + diameter + 1); for the
            // level-0 box (888, 599, 44) that is (931, 644).
            int x0 = chains[j][1] + chains[j][3] - 1;
            int y0 = chains[j][2] + chains[j][3] + 1;
            short frame;
            // blinkTimer is one counter shared by every sprite drawn, stepping 0, 1, 2 and showing
            // frames 0, 1, 0. It never exceeds 2, so the index into linkFrames stays 0 or 1.
            if (blinkTimer > 1) {
                frame = 0;
                blinkTimer = 0;
            } else {
                frame = blinkTimer;
                blinkTimer++;
            }
            Painter.draw(59, x0, y0, linkFrames[frame], 3, (byte) 0, 17);
            // The hit square is 20×20, shifted 11 px left and 11 px down from the drawn position.
            if (Collision.heroTouches(game.hero, x0 - 11, y0 + 11, 20, 20)) {
                game.hero.applyDamage(20, 0);
            }
            for (int n = 0; n < 3; n++) {
                // With point (950, 621), diameter 44, dx 40 and dy 0, the three links sit at x
                // 972, 1012 and 1052, all at y 643.
                int linkX = chains[j][4] + chains[j][3] / 2 + dx * n;
                int linkY = chains[j][5] + chains[j][3] / 2 + dy * n;
                short linkFrame;
                if (blinkTimer > 1) {
                    linkFrame = 0;
                    blinkTimer = 0;
                } else {
                    linkFrame = blinkTimer;
                    blinkTimer++;
                }
                Painter.draw(59, linkX, linkY, linkFrames[linkFrame], 3, (byte) 0, 17);
                if (Collision.heroTouches(game.hero, linkX - 11, linkY + 11, 20, 20)) {
                    game.hero.applyDamage(20, 0);
                }
            }

        }

    }

    /**
     * Rows with column 0 = 0 stay still. Results are written into chainTable, not into the array
     * passed in, so row i must be the same row in both.
     */
    public void updateOrbiters(short rows[][]) {
        if (rows == null) return;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][baseIndex] != 0) {
                // Column 6 becomes the clockwise flag and column 7 the step length; the new point
                // replaces columns 4 and 5, so each call continues from where the last one
                // stopped.
                short newPoint[] = orbitPoint(rows[i][1], rows[i][2], rows[i][3], rows[i][4], rows[i][5], rows[i][6] != 0, rows[i][7]);
                chainTable[i][4] = newPoint[baseIndex];
                chainTable[i][5] = newPoint[1];
            }
        }

    }

    /**
     * The argument only gates the call. All actors are drawn, last first.
     */
    public void drawActors(short waves[][]) {
        if (waves == null) return;
        for (int i = actors.length - 1; i >= 0; i--)
            actors[i].render();

    }

    /**
     * Walks from the last actor down and returns false at the first one inside a fixed 360×360
     * square from the camera corner, whatever viewWidth and viewHeight are. An empty actors array
     * gives true.
     */
    public boolean noActorsNear() {
        for (int i = actors.length - 1; i >= 0; i--)
            if (actors[i].posX >= cameraX && actors[i].posX <= cameraX + 360 && (actors[i].posY >= cameraY & actors[i].posY <= cameraY + 360))
                return false;

        return true;
    }

    /**
     * Runs the wave. Once actors[0] reports finished, spawning stops. If in addition no actor is
     * inside the camera window, stages 0 and 11 rebuild their wave exactly as buildLevel cases 0
     * and 11 do, including the 23 priming calls. Those nested calls would rebuild again only if a
     * freshly made Actor2 reported isFinished.
     */
    public void spawnWave(short segments[][]) {
        if (segments == null) return;
        // The first actor's isFinished result decides for the whole wave.
        if (actors[baseIndex].isFinished()) spawning = false;
        if (noActorsNear() && actors[baseIndex].isFinished()) {
            // Which wave is rebuilt depends on game.stageId, not levelIndex.
            if (game.stageId == 0) {
                actorStartX = 2136;
                actorStartY = 672;
                spawning = true;
                spawnTick = 0;
                actorsActive = true;
                actors = new Actor2[15];
                for (int k = 0; k < actors.length; k++) {
                    actors[k] = new Actor2(actorStartX, actorStartY, actorSpeed, 16, 16, 0, false, spawnInterval, game);
                }
                waveTable = ((new short[][]{
                        {
                                2, 6
                        },

                        {
                                3, 4
                        },

                        {
                                2, 9
                        },

                        {
                                4, 3
                        },

                        {
                                2, 6
                        }
                }));

                for (int j = 0; j < 23; j++) {
                    actors[spawnTick / spawnInterval].setActive(true);
                    spawnWave(waveTable);
                }
                spawning = false;
            } else if (game.stageId == 11) {
                actorStartX = 144;
                actorStartY = 624;
                spawning = true;
                spawnTick = 0;
                actorsActive = true;
                actors = new Actor2[21];
                for (int k = 0; k < actors.length; k++) {
                    actors[k] = new Actor2(actorStartX, actorStartY, actorSpeed, 14, 14, 0, false, spawnInterval, game);
                }

                waveTable = (new short[][]{
                        {
                                2, 3
                        },

                        {
                                4, 6
                        },

                        {
                                2, 3
                        },

                        {
                                3, 15
                        },

                        {
                                2, 12
                        },

                        {
                                4, 4
                        },

                        {
                                1, 7
                        },

                        {
                                4, 8
                        },

                        {
                                2, 9
                        },

                        {
                                3, 3
                        },

                        {
                                2, 6
                        },

                        {
                                3, 3
                        },

                        {
                                2, 6
                        },

                });
                for (int j = 0; j < 23; j++) {
                    actors[spawnTick / spawnInterval].setActive(true);
                    spawnWave(waveTable);
                }
                spawning = false;
            }

        }
        // Actor2.advance is only called from here while spawning is true.
        if (spawning) {
            // spawnTick counts only while the last actor is still inactive; once it is out,
            // counting stops, so spawnTick / spawnInterval never passes actors.length − 1.
            if (!actors[actors.length - 1].isActive()) spawnTick++;
            // Releases happen on multiples of spawnInterval: with 8, ticks 8, 16 and 24 release
            // actors 1, 2 and 3.
            if (spawnTick % spawnInterval == 0 && spawnTick % spawnInterval <= actors.length && !actors[actors.length - 1].isActive()) {
                // actors[0] is switched on at every release tick if it is not active yet.
                if (!actors[baseIndex].isActive()) {
                    actors[baseIndex].setActive(true);
                }

                //当前总时间spawnTick除以每个角色之间的间隔spawnInterval 得到出现的角色
                actors[spawnTick / spawnInterval].setActive(true);
            }
            // Every actor, released or not, is advanced each step with the same segments table.
            for (int i = 0; i < actors.length; i++) {
                actors[i].advance(segments);
            }
        }
    }

    /**
     * A 5×5 probe at (x, y) is tested against each 14×14 actor. The first hit starts spawning and
     * records the actor's x in hitX and its y minus 15 in actorLandingY.
     */
    public boolean findActorHit(int x, int y, short segments[][]) {
        if (segments == null) return false;
        for (int k = 0; k < actors.length; k++)
            if (Collision.overlaps(x, y, 5, 5, actors[k].posX, actors[k].posY, 14, 14)) {
                if (!spawning)//非刷怪状态
                    spawning = true;
                hitX = actors[k].posX;
                actorLandingY = actors[k].posY - 15;
                return true;
            }
        return false;
    }

    public void drawSpikeRow(short traps[][]) {
        if (traps == null) return;
        int frames[][] = {
                {
                        0, 0, 39, 9
                }, {
                39, 0, 39, 15
        }, {
                39, 15, 39, 21
        }, {
                0, 9, 39, 27
        }
        };
        short pos[] = null;
        for (int i = 0; i < traps.length; i++) {
            // A fresh two-element array carries x and y into the draw call; the frame comes from
            // column 5, which advanceTraps keeps within 0 to 3.
            pos = new short[]{
                    traps[i][baseIndex], traps[i][1]
            };
            Painter.draw(67, pos[baseIndex], pos[1], frames[traps[i][5]], 36, (byte) 0, 17);
        }
    }

    public void advanceTraps(short traps[][]) {
        if (traps == null) return;
        // Each tick a row sets the frame for its state, then counts that state's timer; when the
        // timer reaches the limit it is zeroed and the next state starts on the following tick.
        // The cycle is state 0 for 30 ticks on frame 0, state 1 for 2 on frame 1, state 2 for 3 on
        // frame 2, state 3 for 20 on frame 3, state 4 for 2 on frame 1: 57 ticks. A state outside
        // 0 to 4 leaves the row unchanged.
        for (int i = 0; i < traps.length; i++)
            switch (traps[i][3]) {
                default:
                    break;

                case 0: // '\0'
                    traps[i][5] = baseIndex;
                    // A row starting with timer 10 leaves this state after 20 ticks instead of 30.
                    if (++traps[i][4] >= 30) {
                        traps[i][4] = baseIndex;
                        traps[i][3] = 1;
                    }
                    break;

                case 1: // '\001'
                    traps[i][5] = 1;
                    if (++traps[i][4] >= 2) {
                        traps[i][4] = baseIndex;
                        traps[i][3] = 2;
                    }
                    break;

                case 2: // '\002'
                    traps[i][5] = 2;
                    if (++traps[i][4] >= 3) {
                        traps[i][4] = baseIndex;
                        traps[i][3] = 3;
                    }
                    break;

                // State 3 is the only one checkTrapTriggers hurts in.
                case 3: // '\003'
                    traps[i][5] = 3;
                    if (++traps[i][4] >= 20) {
                        traps[i][4] = baseIndex;
                        traps[i][3] = 4;
                    }
                    break;

                case 4: // '\004'
                    traps[i][5] = 1;
                    if (++traps[i][4] >= 2) {
                        traps[i][4] = baseIndex;
                        traps[i][3] = baseIndex;
                    }
                    break;
            }

    }

    /**
     * Hurts only in state 3 of the advanceTraps cycle, that is 20 of every 57 ticks, using a
     * 45×19 box at the row.
     */
    public void checkTrapTriggers(short traps[][]) {
        if (traps == null) return;
        for (int i = 0; i < traps.length; i++)
            if (traps[i][3] == 3 && Collision.heroTouches(game.hero, traps[i][baseIndex], traps[i][1], 45, 19))
                game.hero.applyDamage(20, 0);

    }

    public void drawLaunchers(short launchers[][]) {
        if (launchers == null) return;
        int frames[][] = {
                {
                        0, 33, 39, 39
                }, {
                39, 18, 39, 54
        }, {
                78, 0, 39, 72
        }
        };
        short pos[] = null;
        for (int i = 0; i < launchers.length; i++) {
            pos = new short[]{
                    launchers[i][baseIndex], launchers[i][1]
            };
            // Column 5 picks one of three frames; runLaunchSequence only writes 0, 1 and 2 there.
            Painter.draw(78, pos[baseIndex], pos[1], frames[launchers[i][5]], 36, (byte) 0, 17);
        }
    }

    public void runLaunchSequence(short launchers[][]) {
        if (launchers == null)
            return;
        // A fired launcher holds the hero at set heights above the row: state 0 for 2 ticks at 56
        // px on frame 1, state 1 for 4 ticks at 41 px on frame 0, state 2 for 2 ticks at 74 px on
        // frame 2, then state 3 for 10 ticks moving the hero up. It ends at −1 on frame 1, armed
        // again, 18 ticks after firing.
        for (int i = 0; i < launchers.length; i++)
            switch (launchers[i][3]) {
                default:
                    break;

                case 0: // '\0'
                    // Every tick of state 0 zeroes GameCanvas.achievementFlags, clears flags 54,
                    // −4, 52 and −3 and sets hero.dying; state 3 clears dying again.
                    GameCanvas.achievementFlags = 0;
                    GameCanvas.clearFlag(54);
                    GameCanvas.clearFlag(-4);
                    GameCanvas.clearFlag(52);
                    GameCanvas.clearFlag(-3);
                    game.hero.dying = true;
                    game.hero.posY = launchers[i][1] - 56;
                    launchers[i][5] = 1;
                    if (++launchers[i][4] >= 2) {
                        launchers[i][4] = baseIndex;
                        launchers[i][3] = 1;
                    }
                    break;

                case 1: // '\001'
                    game.hero.posY = launchers[i][1] - 41;
                    launchers[i][5] = baseIndex;
                    if (++launchers[i][4] >= 4) {
                        launchers[i][4] = baseIndex;
                        launchers[i][3] = 2;
                    }
                    break;

                case 2: // '\002'
                    game.hero.posY = launchers[i][1] - 74;
                    launchers[i][5] = 2;
                    if (++launchers[i][4] >= 2) {
                        launchers[i][4] = baseIndex;
                        launchers[i][3] = 3;
                    }
                    break;

                case 3: // '\003'
                    game.hero.dying = false;
                    // moveWithCollision is given (0, −45) each tick, so the ten ticks ask for up
                    // to 450 px of upward travel.
                    game.hero.moveWithCollision(baseIndex, -45);
                    if (++launchers[i][4] >= 10) {
                        launchers[i][5] = 1;
                        launchers[i][4] = baseIndex;
                        launchers[i][3] = -1;
                    }
                    break;
            }

    }

    /**
     * Only armed rows (column 3 = −1) fire, and only while hero.state is 7 and a 10 px tall box at
     * the hero overlaps the 30×18 pad that starts 5 px right of and 53 px above the row. Firing
     * sets column 3 to 0, the first state of runLaunchSequence's sequence, and snaps the hero to 70 px
     * above the row.
     */
    public void updateLaunchers(short launchers[][]) {
        if (launchers == null)
            return;
        for (int i = 0; i < launchers.length; i++) {
            if (launchers[i][3] != -1) continue;

            if (game.hero.state == 7 && Collision.overlaps(game.hero.posX, game.hero.posY, game.hero.width, 10, launchers[i][baseIndex] + 5, launchers[i][1] - 53, 30, 18)) {
                launchers[i][3] = baseIndex;
                game.hero.posY = launchers[i][1] - 70;
                // The same flag clearing as state 0 of runLaunchSequence happens here once at
                // firing, and hero.flipped is reset.
                GameCanvas.achievementFlags = 0;
                GameCanvas.clearFlag(54);
                GameCanvas.clearFlag(-4);
                GameCanvas.clearFlag(52);
                GameCanvas.clearFlag(-3);
                game.hero.flipped = false;
                game.hero.dying = true;
            }
        }

    }

    /**
     * Like updateLaunchers, but the 10 px probe sits 30 px above the hero's y and the pad is 10 px
     * tall. On the first hit it starts the launch (state 0), sets targetY 50 px above the row
     * instead of moving the hero, and returns true; flags and hero.dying are left alone.
     */
    public boolean checkSnapArm(short launchers[][]) {
        if (launchers == null)
            return false;
        for (int i = 0; i < launchers.length; i++) {
            if (launchers[i][3] != -1) continue;

            if (game.hero.state == 7 && Collision.overlaps(game.hero.posX, game.hero.posY - 30, game.hero.width, 10, launchers[i][baseIndex] + 5, launchers[i][1] - 53, 30, 10)) {
                launchers[i][3] = baseIndex;
                targetY = launchers[i][1] - 50;
                game.hero.flipped = false;
                return true;
            }
        }

        return false;
    }

    public void drawFastLeapers(short leapers[][]) {
        if (leapers == null)
            return;
        int frames[][] = {
                {
                        0, 0, 20, 34
                }, {
                20, 0, 20, 31
        }, {
                0, 35, 20, 37
        }, {
                20, 39, 20, 39
        }
        };
        short entry[] = null;
        // Only rows in phase 1 or 2 are drawn; phase 2 is even and draws with transform 3, phase 1
        // with transform 0. Column 5 must stay within 0 to 3.
        for (int i = 0; i < leapers.length; i++)
            if (leapers[i][4] > 0) {
                entry = new short[]{
                        leapers[i][baseIndex], leapers[i][1], leapers[i][4]
                };
                Painter.draw(76, entry[baseIndex], entry[1] + Player.bodyOffset, frames[leapers[i][5]], 36, entry[2] % 2 == 0 ? (byte) 3 : (byte) 0, 17);
            }
    }

    public void stepFastLeapers(short leapers[][]) {
        if (leapers == null)
            return;
        for (int i = 0; i < leapers.length; i++) {
            // Frame column 5 cycles 0 to 3 every tick, whatever the phase, and column 3 counts
            // ticks since the last phase change.
            if (++leapers[i][5] > 3)
                leapers[i][5] = baseIndex;
            leapers[i][3]++;
            // Rest ends after 30 ticks at or below the rest line, y ≥ column 6.
            if (leapers[i][1] >= leapers[i][6] && baseIndex == leapers[i][4] && leapers[i][3] >= 30) {
                leapers[i][3] = baseIndex;
                leapers[i][4] = 1;
                // fallSpeed is one field shared by every row and by stepSlowLeapers. A phase change in
                // any row resets the speed for all of them, and two rows in flight speed each
                // other up.
                fallSpeed = 6;
            }
            // Rising ends once y is at or above rest y − height. Example with rest 950, height 120
            // and speeds 6, 8, 10 …: nine ticks move 126 px, to 824, and the next call turns the
            // row round.
            if (leapers[i][1] <= leapers[i][6] - leapers[i][7] && 1 == leapers[i][4]) {
                leapers[i][3] = baseIndex;
                leapers[i][4] = 2;
                fallSpeed = 6;

            }
            // Falling ends at the rest line; y is not snapped back, so the row can stop below it
            // by up to one step.
            if (leapers[i][1] >= leapers[i][6] && 2 == leapers[i][4]) {
                leapers[i][3] = baseIndex;
                leapers[i][4] = baseIndex;
                fallSpeed = 6;
            }
            if (fallSpeed >= 30)
                fallSpeed = 30;
            if (fallSpeed <= baseIndex)
                fallSpeed = baseIndex;
            // Movement comes after the phase checks, so a row that just changed phase already
            // moves this tick at speed 6.
            if (1 == leapers[i][4]) {
                leapers[i][1] -= fallSpeed;
                fallSpeed += 2;
            }
            if (2 == leapers[i][4]) {
                leapers[i][1] += fallSpeed;
                fallSpeed += 2;
            }
        }

    }

    /**
     * Uses the same visibility test as drawFastLeapers (column 4 > 0) and a 17×26 box at the row.
     */
    public void checkFastLeaperTouch(short leapers[][]) {
        if (leapers == null)
            return;
        for (int i = 0; i < leapers.length; i++) {
            if (leapers[i][4] > 0 && Collision.heroTouches(game.hero, leapers[i][baseIndex], leapers[i][1], 17, 26)) {
                game.hero.applyDamage(20, 0);
            }
        }

    }

    public void drawSlowLeapers(short leapers[][]) {
        if (leapers == null)
            return;
        int frames[][] = {
                {
                        0, 0, 18, 25
                }, {
                18, 0, 20, 24
        }, {
                38, 0, 25, 25
        }, {
                63, 0, 38, 25
        }, {
                101, 0, 15, 25
        }
        };
        short entry[] = null;
        // Same rule as drawFastLeapers with five frames, so column 5 must stay within 0 to 4.
        for (int i = 0; i < leapers.length; i++) {
            if (leapers[i][4] > 0) {
                entry = new short[]{
                        leapers[i][baseIndex], leapers[i][1], leapers[i][4]
                };
                Painter.draw(77, entry[baseIndex], entry[1], frames[leapers[i][5]], 36, entry[2] % 2 == 0 ? (byte) 3 : (byte) 0, 17);
            }
        }

    }

    /**
     * Same cycle as stepFastLeapers, with a 40-tick rest, five frames (0 to 4), and speed rising by 1
     * per tick capped at 20. For example 6, 7, 8, 9 covers 30 px in four ticks.
     */
    public void stepSlowLeapers(short leapers[][]) {
        if (leapers == null)
            return;
        for (int i = 0; i < leapers.length; i++) {
            if (++leapers[i][5] > 4)
                leapers[i][5] = baseIndex;
            leapers[i][3]++;
            if (leapers[i][1] >= leapers[i][6] && baseIndex == leapers[i][4] && leapers[i][3] >= 40) {
                leapers[i][3] = baseIndex;
                leapers[i][4] = 1;
                fallSpeed = 6;
            }
            // Example: the level-0 row starting at y 958 with rest 950 and height 120 rises 6, 7,
            // … 17 px over 12 ticks to 820 before turning.
            if (leapers[i][1] <= leapers[i][6] - leapers[i][7] && 1 == leapers[i][4]) {
                leapers[i][3] = baseIndex;
                leapers[i][4] = 2;
                fallSpeed = 6;
            }
            if (leapers[i][1] >= leapers[i][6] && 2 == leapers[i][4]) {
                leapers[i][3] = baseIndex;
                leapers[i][4] = baseIndex;
                fallSpeed = 6;
            }
            if (fallSpeed >= 20)
                fallSpeed = 20;
            if (fallSpeed <= baseIndex)
                fallSpeed = baseIndex;
            if (1 == leapers[i][4]) {
                leapers[i][1] -= fallSpeed;
                fallSpeed++;
            }
            if (2 == leapers[i][4]) {
                leapers[i][1] += fallSpeed;
                fallSpeed++;
            }
        }

    }

    /**
     * Uses the same visibility test as drawSlowLeapers (column 4 > 0) and a 22×26 box at the row.
     */
    public void checkSlowLeaperTouch(short leapers[][]) {
        if (leapers == null)
            return;
        for (int i = 0; i < leapers.length; i++)
            if (leapers[i][4] > 0 && Collision.heroTouches(game.hero, leapers[i][baseIndex], leapers[i][1], 22, 26))
                game.hero.applyDamage(20, 0);

    }

    public void drawJets(short jets[][]) {
        if (jets == null)
            return;
        int frames[][] = {
                {
                        0, 0, 22, 12
                }, {
                22, 0, 22, 12
        }, {
                44, 0, 22, 12
        }, {
                0, 12, 22, 84
        }, {
                22, 12, 22, 84
        }, {
                44, 12, 22, 84
        }
        };
        short pos[] = null;
        for (int i = 0; i < jets.length; i++) {
            pos = new short[]{
                    jets[i][baseIndex], jets[i][1]
            };
            // Frames 0 to 2 are 12 px tall and 3 to 5 are 84 px tall; column 5 must stay within 0
            // to 5, which animateJets keeps.
            Painter.draw(86, pos[baseIndex], pos[1] + Player.bodyOffset, frames[jets[i][5]], 20, (byte) 0, 17);
        }

    }

    public void animateJets(short jets[][]) {
        if (jets == null)
            return;
        for (int i = 0; i < jets.length; i++) {
            // For the counter's first 40 ticks the frame cycles 0, 1, 2; after that it climbs by
            // one per tick and, once it passes 5, frame and counter return to 0. From frame 0 and
            // counter 0, tick 40 leaves frame 1, ticks 42 to 44 show frames 3 to 5 and tick 45
            // starts over.
            if (++jets[i][3] <= 40) {
                if (++jets[i][5] > 2)
                    jets[i][5] = 0;
            } else if (++jets[i][5] > 5) {
                jets[i][5] = 0;
                jets[i][3] = 0;
            }
        }

    }

    public void checkJetTouch(short jets[][]) {
        if (jets == null)
            return;
        for (int i = 0; i < jets.length; i++) {
            // Only the tall frames 3 to 5 hurt; the box is 22×80, starting 80 px below the row's
            // y.
            if (jets[i][5] <= 2)
                continue;
            if (Collision.heroTouches(game.hero, jets[i][baseIndex], jets[i][1] + 80, 22, 80)) {
                game.hero.applyDamage(20, 0);
            }
        }

    }

    public void drawBlowers(short blowers[][]) {
        if (blowers == null)
            return;
        int frames[][] = {
                {
                        161, 0, 53, 72
                }, {
                108, 0, 53, 72
        }, {
                54, 0, 54, 72
        }, {
                0, 0, 54, 72
        }
        };
        short pos[] = null;
        for (int i = 0; i < blowers.length; i++) {
            pos = new short[]{
                    blowers[i][baseIndex], blowers[i][1]
            };
            // A non-zero column 6 draws with transform 1; applyBlowerPush uses the same column to
            // push right.
            Painter.draw(150, pos[baseIndex], pos[1] + Player.bodyOffset, frames[blowers[i][5]], 36, 0 != blowers[i][6] ? (byte) 1 : (byte) 0, 17);
        }

    }

    public void animateBreath(short blowers[][]) {
        if (blowers == null)
            return;
        for (int i = 0; i < blowers.length; i++) {
            // Phase 0 holds frame 0 until its timer passes 50, 51 ticks from a zero timer. Phase 1
            // cycles frames 1, 2, 3 for 40 ticks and returns to phase 0, making a 91-tick cycle.
            switch (blowers[i][2]) {
                default:
                    break;

                case 0: // '\0'
                    blowers[i][5] = baseIndex;
                    if (++blowers[i][3] > 50) {
                        blowers[i][3] = baseIndex;
                        blowers[i][2] = 1;
                    }
                    break;

                case 1: // '\001'
                    if (++blowers[i][5] > 3)
                        blowers[i][5] = 1;
                    if (++blowers[i][3] >= 40) {
                        blowers[i][3] = baseIndex;
                        blowers[i][2] = 0;
                    }
                    break;
            }
        }

    }

    public void applyBlowerPush(short blowers[][]) {
        if (blowers == null)
            return;
        // Only phase 1 pushes, and only while the hero is within 30 px vertically and 200 px
        // horizontally and on the blower's side: column 6 = 0 pushes a hero at or left of the
        // blower further left, 1 pushes one at or right of it further right. Example: push 7 over
        // all 40 blowing ticks moves the hero 280 px unless it leaves the 200 px range first.
        for (int i = 0; i < blowers.length; i++)
            if (1 == blowers[i][2] && Math.abs(game.hero.posY - blowers[i][1]) <= 30 && Math.abs(game.hero.posX - blowers[i][baseIndex]) <= 200)
                if (baseIndex == blowers[i][6] && game.hero.posX <= blowers[i][baseIndex]) {
                    game.hero.posX -= blowers[i][7];
                } else if (1 == blowers[i][6] && game.hero.posX >= blowers[i][baseIndex]) {
                    game.hero.posX += blowers[i][7];
                }

    }

    public void drawConveyors(short conveyors[][]) {
        if (conveyors == null)
            return;
        int frames[][] = {
                {
                        0, 0, 80, 24
                }, {
                0, 24, 80, 25
        }
        };
        short pos[] = null;
        for (int i = 0; i < conveyors.length; i++) {
            pos = new short[]{
                    conveyors[i][baseIndex], conveyors[i][1]
            };
            // Drawn 5 px below y + Player.bodyOffset; column 5 picks one of the two frames.
            Painter.draw(87, pos[baseIndex], pos[1] + Player.bodyOffset + 5, frames[conveyors[i][5]], 36, (byte) 0, 17);
        }

    }

    public void animateConveyors(short conveyors[][]) {
        if (conveyors == null)
            return;
        for (int i = 0; i < conveyors.length; i++) {
            // A two-state cycle showing frames 0, 0, 1, 1, … so the frame changes every second
            // tick.
            switch (conveyors[i][3]) {
                default:
                    break;

                case 0: // '\0'
                    conveyors[i][5] = baseIndex;
                    if (++conveyors[i][4] >= 2) {
                        conveyors[i][4] = baseIndex;
                        conveyors[i][3] = 1;
                    }
                    break;

                case 1: // '\001'
                    conveyors[i][5] = 1;
                    if (++conveyors[i][4] >= 2) {
                        conveyors[i][4] = baseIndex;
                        conveyors[i][3] = baseIndex;
                    }
                    break;
            }
        }

    }

    /**
     * Tests a 10×10 box at (posX, posY + Player.bodyOffset) against an 80×10 strip at each row.
     * The first hit wins: column 2 gets the row index, targetY goes 18 px above the row, and
     * column 6 is copied to conveyorPush. x and y are not read.
     */
    public final boolean checkConveyorLanding(int x, int y, short conveyors[][]) {
        if (conveyors == null) return false;
        for (int k = 0; k < conveyors.length; k++) {
            if (Collision.overlaps(game.hero.posX, game.hero.posY + Player.bodyOffset, 10, 10, conveyors[k][baseIndex], conveyors[k][1], 80, 10)) {
                conveyors[k][2] = (short) k;
                targetY = conveyors[k][1] - 18;
                conveyorPush = conveyors[k][6];
                return true;
            }
        }

        return false;
    }

    public void drawShuttles(short shuttles[][]) {
        if (shuttles == null) return;
        int frames[][] = {
                {
                        0, 0, 62, 31
                }, {
                0, 31, 62, 31
        }
        };
        short pos[] = null;
        for (int i = 0; i < shuttles.length; i++) {
            pos = new short[]{
                    shuttles[i][baseIndex], shuttles[i][1]
            };
            Painter.draw(131, pos[baseIndex], pos[1] + Player.bodyOffset + 5, frames[shuttles[i][5]], 36, (byte) 0, 17);
        }

    }

    public void updateMovers(short shuttles[][]) {
        if (shuttles == null)
            return;
        for (int i = 0; i < shuttles.length; i++) {
            // Direction is checked at both bounds before the move, so a row turns on the tick
            // after reaching or passing an edge and can run up to 4 px past it.
            if (shuttles[i][baseIndex] <= shuttles[i][7])
                shuttles[i][6] = 1;
            if (shuttles[i][baseIndex] >= shuttles[i][7] + shuttles[i][8])
                shuttles[i][6] = baseIndex;
            if (baseIndex == shuttles[i][6]) {
                shuttles[i][baseIndex] -= 5;
                // While column 2 is 1, set by checkShuttleLanding, the hero moves with the shuttle
                // by the same 5 px.
                if (1 == shuttles[i][2])
                    game.hero.posX -= 5;
            }
            if (1 == shuttles[i][6]) {
                shuttles[i][baseIndex] += 5;
                if (1 == shuttles[i][2])
                    game.hero.posX += 5;
            }
            // The frame alternates every two ticks, as for conveyors.
            switch (shuttles[i][3]) {
                default:
                    break;

                case 0: // '\0'
                    shuttles[i][5] = 0;
                    if (++shuttles[i][4] >= 2) {
                        shuttles[i][4] = baseIndex;
                        shuttles[i][3] = 1;
                    }
                    break;

                case 1: // '\001'
                    shuttles[i][5] = 1;
                    if (++shuttles[i][4] >= 2) {
                        shuttles[i][4] = baseIndex;
                        shuttles[i][3] = baseIndex;
                    }
                    break;
            }
        }

    }

    public final boolean checkShuttleLanding(int x, int y, short shuttles[][]) {
        if (shuttles == null) return false;
        // Rows before the hit get column 2 cleared and the hit row gets 1; rows after the hit are
        // not visited and keep their previous value. On a hit targetY goes 10 px above the row and
        // conveyorPush takes the direction flag from column 6. x and y are not read.
        for (int k = 0; k < shuttles.length; k++)
            if (Collision.overlaps(game.hero.posX, game.hero.posY + Player.bodyOffset, 10, 10, shuttles[k][baseIndex] + 5, shuttles[k][1], 52, 10)) {
                shuttles[k][2] = 1;
                targetY = shuttles[k][1] - 10;
                conveyorPush = shuttles[k][6];
                return true;
            } else {
                shuttles[k][2] = baseIndex;
            }

        return false;
    }

    public void drawCrumblers(short crumblers[][]) {
        if (crumblers == null)
            return;
        int frames[][] = {
                {
                        0, 0, 54, 33
                }, {
                54, 0, 57, 33
        }, {
                0, 33, 54, 33
        }, {
                54, 33, 57, 35
        }, {
                54, 68, 57, 39
        }, {
                0, 66, 54, 41
        }, {
                0, 0, 0, 0
        }
        };
        short pos[] = null;
        for (int i = 0; i < crumblers.length; i++) {
            // Frame 6 means gone and is not drawn; the sprite sits 5 px below y + bodyOffset.
            if (crumblers[i][4] < 6) {
                pos = new short[]{
                        crumblers[i][baseIndex], crumblers[i][1]
                };
                Painter.draw(60, pos[baseIndex], pos[1] + Player.bodyOffset + 5, frames[crumblers[i][4]], 36, (byte) 0, 17);
            }
        }

    }

    public void animateCrumblers(short crumblers[][]) {
        if (crumblers == null) return;
        for (int i = 0; i < crumblers.length; i++)
            switch (crumblers[i][2]) {
                default:
                    break;

                case 0: // '\0'
                    // The frame increment comes first, and the timer only counts once the frame is
                    // above 1. From frame 0 the first tick sets frame 1, later ticks hold it at 1
                    // while the timer counts, and at timer 10 frame 0 shows once: one tick in
                    // every 11.
                    if (++crumblers[i][4] > 1 && ++crumblers[i][3] >= 10) {
                        crumblers[i][3] = baseIndex;
                        crumblers[i][4] = baseIndex;
                        break;
                    }
                    crumblers[i][4] = 1;
                    break;

                case 1: // '\001'
                    // Phase 1, started by checkCrumblerLanding: the frame climbs by one per tick
                    // to 3 and holds there; after 10 ticks phase 2 begins.
                    if (++crumblers[i][4] > 3)
                        crumblers[i][4] = 3;
                    if (++crumblers[i][3] >= 10) {
                        crumblers[i][3] = baseIndex;
                        crumblers[i][2] = 2;
                    }
                    break;

                case 2: // '\002'
                    // Phase 2 shows frames 4 and 5, then 6 (gone) from its third tick on; after 30
                    // ticks the row returns to phase 0, whose first tick shows frame 1 again.
                    if (++crumblers[i][4] > 5)
                        crumblers[i][4] = 6;
                    if (++crumblers[i][3] >= 30) {
                        crumblers[i][3] = baseIndex;
                        crumblers[i][2] = baseIndex;
                    }
                    break;
            }

    }

    /**
     * Rows at frame 6 or beyond are gone and cannot be stood on. Only the first contact starts the
     * crumble (column 2 from 0 to 1, timer reset). Later contacts just return true and set targetY
     * 18 px above the row. x and y are not read.
     */
    public final boolean checkCrumblerLanding(int x, int y, short crumblers[][]) {
        if (crumblers == null) return false;


        for (int k = 0; k < crumblers.length; k++) {

            if (crumblers[k][4] < 6 && Collision.overlaps(game.hero.posX, game.hero.posY + Player.bodyOffset, 10, 10, crumblers[k][baseIndex] + 5, crumblers[k][1], 52, 10)) {
                if (baseIndex == crumblers[k][2]) {
                    crumblers[k][2] = 1;
                    crumblers[k][3] = baseIndex;
                }
                targetY = crumblers[k][1] - 18;
                return true;
            }

        }

        return false;
    }

    public void drawPrizeBoxes(short prizeBoxes[][]) {
        if (prizeBoxes == null)
            return;
        // Entry 3 is an empty rectangle; animatePrizeBoxes uses it to blink the box and leaves it
        // there at the end.
        int frames[][] = {
                {
                        0, 0, 39, 47
                }, {
                39, 0, 44, 47
        }, {
                83, 0, 59, 47
        }, {
                0, 0, 0, 0
        }
        };
        short pos[] = null;
        for (int i = 0; i < prizeBoxes.length; i++) {
            pos = new short[]{
                    prizeBoxes[i][baseIndex], prizeBoxes[i][1]
            };
            Painter.draw(49, pos[baseIndex], pos[1], frames[prizeBoxes[i][5]], 36, (byte) 0, 17);
        }

    }

    public void animatePrizeBoxes(short prizeBoxes[][]) {
        if (prizeBoxes == null)
            return;
        for (int i = 0; i < prizeBoxes.length; i++) {
            // After checkPrizeBoxHit sets state 0, one tick per call gives frames 0, 0, 1, 1, 2,
            // 3, 2, 3, 2, 3, 2, 3 over twelve ticks, then the payout in state 9 and state −1. The
            // row then stays on frame 3, the empty one, and −1 falls to the default branch, so
            // nothing more happens.
            switch (prizeBoxes[i][3]) {
                default:
                    break;

                case 0: // '\0'
                    prizeBoxes[i][5] = 0;
                    if (++prizeBoxes[i][4] >= 2) {
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = 1;
                    }
                    break;

                case 1: // '\001'
                    prizeBoxes[i][5] = 1;
                    if (++prizeBoxes[i][4] >= 2) {
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = 2;
                    }
                    break;

                case 2: // '\002'
                    prizeBoxes[i][5] = 2;
                    if (++prizeBoxes[i][4] >= 1) {
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = 3;
                    }
                    break;

                case 3: // '\003'
                    prizeBoxes[i][5] = 3;
                    if (++prizeBoxes[i][4] >= 1) {
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = 4;
                    }
                    break;

                case 4: // '\004'
                    prizeBoxes[i][5] = 2;
                    if (++prizeBoxes[i][4] >= 1) {
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = 5;
                    }
                    break;

                case 5: // '\005'
                    prizeBoxes[i][5] = 3;
                    if (++prizeBoxes[i][4] >= 1) {
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = 6;
                    }
                    break;

                case 6: // '\006'
                    prizeBoxes[i][5] = 2;
                    if (++prizeBoxes[i][4] >= 1) {
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = 7;
                    }
                    break;

                case 7: // '\007'
                    prizeBoxes[i][5] = 3;
                    if (++prizeBoxes[i][4] >= 1) {
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = 8;
                    }
                    break;

                case 8: // '\b'
                    prizeBoxes[i][5] = 2;
                    if (++prizeBoxes[i][4] >= 1) {
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = 9;
                    }
                    break;

                case 9: // '\t'
                    prizeBoxes[i][5] = 3;
                    if (++prizeBoxes[i][4] >= 1) {
                        // Payout bands of the roll: 0–19 gives pickup 1, 20–39 pickup 0, 40–59
                        // pickup 2, 60–79 projectile 20 into game.skillHitBoxes, each 16 px right
                        // of the box's x at its y. A roll outside 0 to 79 gives nothing.
                        game.hero.emitEffects();
                        int roll = game.nextRandomBelow(80);
                        if (roll < 20)
                            game.addPickup(prizeBoxes[i][baseIndex] + 16, prizeBoxes[i][1], 1, baseIndex);
                        else
                        if (roll >= 20 && roll < 40)
                            game.addPickup(prizeBoxes[i][baseIndex] + 16, prizeBoxes[i][1], 0, baseIndex);
                        else
                        if (roll >= 40 && roll < 60)
                            game.addPickup(prizeBoxes[i][baseIndex] + 16, prizeBoxes[i][1], 2, baseIndex);
                        else
                        if (roll >= 60 && roll < 80)
                            game.addProjectile(prizeBoxes[i][baseIndex] + 16, prizeBoxes[i][1], 20, true, baseIndex, baseIndex, 10, 10, baseIndex, game.skillHitBoxes);
                        prizeBoxes[i][4] = baseIndex;
                        prizeBoxes[i][3] = -1;
                    }
                    break;
            }
        }

    }

    /**
     * Fires once per row. It needs column 2 = 0, column 3 = −1, and hero.state 10 touching a 55×47
     * box. It then sets column 2 to 1, so later presses are ignored, and column 3 to 0, the first
     * state of animatePrizeBoxes's sequence.
     */
    public void checkPrizeBoxHit(short prizeBoxes[][]) {
        if (prizeBoxes == null) return;
        for (int i = 0; i < prizeBoxes.length; i++)
            if (baseIndex == prizeBoxes[i][2] && -1 == prizeBoxes[i][3] && game.hero.state == 10 && Collision.heroTouches(game.hero, prizeBoxes[i][baseIndex], prizeBoxes[i][1], 55, 47)) {
                prizeBoxes[i][3] = baseIndex;
                prizeBoxes[i][2] = 1;
            }

    }

    public void noopA(short platforms[][]) {
        if (platforms == null)
            return;
    }

    public void noopB(short rows[][]) {
        if (rows == null)
            return;
    }

    public void noopC(short rows[][]) {
        if (rows == null)
            return;
    }

    public void noopD(short rows[][], int y, int width, int height, int parameter) {
        if (rows == null)
            return;
    }

    public void updatePlatforms() {
        if (movingPlatforms == null)
            return;
        // Phase 0 moves by (dx, dy) each tick and phase 1 by (−dx, −dy), each for column 6 ticks,
        // so a row swings between two points. The counter is compared with ==, so column 6 must be
        // at least 1. Example: dx 2 and 30 steps move 60 px out and back.
        for (int i = 0; i < movingPlatforms.length; i++)
            switch (movingPlatforms[i][3]) {
                case 0:
                    movingPlatforms[i][baseIndex] += movingPlatforms[i][4];
                    movingPlatforms[i][1] += movingPlatforms[i][5];
                    if (activePlatform == i) {
                        pushX = movingPlatforms[i][4];
                        pushY = movingPlatforms[i][5];
                    }
                    if (++movingPlatforms[i][2] == movingPlatforms[i][6]) {
                        movingPlatforms[i][2] = baseIndex;
                        movingPlatforms[i][3] = 1;
                    }
                    break;

                case 1:
                    movingPlatforms[i][baseIndex] -= movingPlatforms[i][4];
                    movingPlatforms[i][1] -= movingPlatforms[i][5];
                    if (++movingPlatforms[i][2] == movingPlatforms[i][6]) {
                        movingPlatforms[i][2] = baseIndex;
                        movingPlatforms[i][3] = baseIndex;
                    }
                    if (activePlatform == i) {
                        pushX = -movingPlatforms[i][4];
                        pushY = -movingPlatforms[i][5];
                    }
                    break;
            }

    }

    /**
     * The first platform whose 90×21 box meets a box half the hero's height at (x, y) wins.
     * targetY goes 14 px above it and it becomes activePlatform. With no platform the push is
     * cleared, but activePlatform keeps its old index.
     */
    public boolean checkPlatformRide(int x, int y) {
        if (movingPlatforms == null)
            return false;
        for (byte platformIndex = 0; platformIndex < movingPlatforms.length; platformIndex++)
            if (Collision.overlaps(x, y, game.hero.width, game.hero.height / 2, movingPlatforms[platformIndex][baseIndex], movingPlatforms[platformIndex][1], 90, 21)) {
                targetY = (short) (movingPlatforms[platformIndex][1] - 14);
                activePlatform = platformIndex;
                // Player.bodyOffset becomes 5 on a platform and 10 off one; several drawers add it
                // to their y, so it also shifts those sprites.
                Player.bodyOffset = 5;
                return true;
            }

        Player.bodyOffset = 10;
        pushX = 0;
        pushY = 0;
        return false;
    }

    public void noopE(short rows[][]) {
        if (rows == null) {
            return;
        }
    }


    public void checkSensorTouch(short sensors[][]) {
        if (sensors == null)
            return;
        // A sensor fires once: it needs column 4 = 0, hero state 21, 31 or 9, and contact with a
        // 22×13 box at columns 2 and 3, not 0 and 1. It then puts the hero in state 9, zeroes
        // GameCanvas.achievementFlags and sets column 4 to 1.
        for (int i = 0; i < sensors.length; i++)
            if (baseIndex == sensors[i][4] && (game.hero.state == 21 || game.hero.state == 31 || game.hero.state == 9) && Collision.heroTouches(game.hero, sensors[i][2], sensors[i][3], 22, 13)) {
                game.hero.setState((byte) 9);
                GameCanvas.achievementFlags = 0;
                sensors[i][4] = 1;
            }

    }

    public boolean findBarrierHit(int x, int y, short barriers[][]) {
        if (barriers == null)
            return false;
        // A probe as wide as the hero and 10 px tall at (x, y) is tested against each 20×109
        // barrier whose column 4 is 0; the first hit's index goes to hitIndex.
        for (int k = 0; k < barriers.length; k++)
            if (baseIndex == barriers[k][4] && Collision.overlaps(x, y, game.hero.width, 10, barriers[k][baseIndex], barriers[k][1], 20, 109)) {
                hitIndex = k;
                return true;
            }

        return false;
    }

    /**
     * 48 px wide box, 72 px tall in hero states 21 and 31 and 112 px otherwise. Only rows with
     * column 2 = 0 count. The first match's index goes to hitBlockIndex.
     */
    public boolean findBlockHit(int x, int y, short blocks[][]) {
        if (blocks == null)
            return false;
        for (int k = 0; k < blocks.length; k++)
            if (baseIndex == blocks[k][2]) {
                int heroWidth = game.hero.width;
                short blockX = blocks[k][baseIndex];
                short blockY = blocks[k][1];
                int extraHeight;
                if (game.hero.state == 21)
                    extraHeight = 0;
                else
                if (game.hero.state == 31)
                    extraHeight = 0;
                else
                    extraHeight = 40;
                // The probe is only 3 px tall here, against 10 px in findShortBlockHit.
                if (Collision.overlaps(x, y, heroWidth, 3, blockX, blockY, 48, 72 + extraHeight)) {
                    hitBlockIndex = k;
                    return true;
                }
            }

        return false;
    }

    /**
     * Same as findBlockHit with a fixed 48×40 box. It writes the same hitBlockIndex.
     */
    public boolean findShortBlockHit(int x, int y, short blocks[][]) {
        if (blocks == null)
            return false;
        for (int k = 0; k < blocks.length; k++)
            if (baseIndex == blocks[k][2] && Collision.overlaps(x, y, game.hero.width, 10, blocks[k][baseIndex], blocks[k][1], 48, 40)) {
                hitBlockIndex = k;
                return true;
            }

        return false;
    }

    public boolean findHitCrate(int x, int y, short crates[][]) {
        if (crates == null)
            return false;
        // Probe as wide as the hero and 10 px tall; crates with column 2 = 0 are 72×24. The first
        // hit sets grabIndex and targetY 20 px above the crate.
        for (int k = 0; k < crates.length; k++)
            if (baseIndex == crates[k][2] && Collision.overlaps(x, y, game.hero.width, 10, crates[k][baseIndex], crates[k][1], 72, 24)) {
                grabIndex = k;
                targetY = crates[k][1] - 20;
                return true;
            }

        return false;
    }

    public boolean emptyCheck(short rows[][]) {
        if (rows == null)
            return false;
        for (int i = 0; i < rows.length; i++) {
        }

        return false;
    }

    /**
     * Scrolls by step px per call. bgScroll is static and stays in (−width, 0] while 0 ≤ step ≤ width,
     * because one wrap per call cannot catch up with a larger step. Example with width 100 and step = 3:
     * 0, −3, … −99, then −102 wraps to −2. Five copies from bgScroll cover at least four widths
     * past the camera, so the image must be at least a quarter of the view wide.
     */
    public static void drawParallaxBg(int imageId, int y, int step, int layer) {
        Image image = Painter.imageOf(imageId);
        int width = image.getWidth();
        bgScroll -= step;
        if (bgScroll <= -width)
            bgScroll += width;
        for (int copy = 0; copy < 5; copy++)
            Painter.drawImage(imageId, (bgScroll + (copy * width)) + cameraX, y, 20, (byte) 0, layer);

    }

    public void drawTileMap() {
        // The first cell is the one under the camera's top-left corner; with 24 px tiles, 100
        // columns and camera (250, 100) that is row 4, column 10, index 410.
        int startIndex = cameraY / tileHeight * mapCells[baseIndex] + cameraX / tileWidth;
        // Two extra columns and rows cover tiles cut by the view edges; a 360 px view with 24 px
        // tiles draws 17 × 17 cells.
        int columns = viewWidth / tileWidth + 2;
        int rows = viewHeight / tileHeight + 2;

        for (int row = 0; row < rows; row++) {
            int rowStart = startIndex + row * mapCells[baseIndex];
            for (int cell = rowStart; cell < rowStart + columns; cell++)
                if (cell < mapTiles.length && cell >= 0 && mapTiles[cell] != -1) {
                    int cellY = cell / mapCells[baseIndex] * tileHeight;
                    int cellX = cell % mapCells[baseIndex] * tileWidth;

                    // tileTypeAt's result is passed to the drawer as the transform, so bits 8 and
                    // 9 of a cell also orient its image.
                    byte transform = tileTypeAt(cell);//type

                    // The image number is 300 + the tile's position in uniqueTiles, and each cell
                    // draws the 24×24 region at that image's origin.
                    if (indexOfTile(tileByteAt(cell)) == -1)
                        System.out.println("in");
                    else
                        Painter.drawRegion(300 + indexOfTile(tileByteAt(cell)), cellX, cellY, 0, 0, 24, 24, 20, transform, 11);

                }
        }
    }


    /**
     * Linear search of uniqueTiles, −1 when the value is absent; drawTileMap calls it twice for
     * each drawn cell.
     */
    int indexOfTile(int tileValue) {
        for (int j = 0; j < uniqueTiles.length; j++)
            if (uniqueTiles[j] == tileValue)
                return j;

        return -1;
    }

    /**
     * Cell size is cellSize and the origin is (originX, originY). Draws a rectangle over each tile whose tileFlags
     * entry lacks flag 14, so tileFlags needs at least mapTiles.length entries.
     */
    public void drawUnflaggedCells(int originX, int originY, int cellSize) {
        // Cells are laid out from the column count as in drawTileMap but at cellSize spacing; with
        // 100 columns, cellSize 3 and origin (10, 20), cell 205 sits at (25, 26).
        for (int cell = 0; cell < mapTiles.length; cell++)
            if (!Collision.hasFlag(tileFlags[cell], (byte) 14))
                Painter.fillRect((byte) 1, originX + (cell % mapCells[baseIndex]) * cellSize, originY + (cell / mapCells[baseIndex]) * cellSize, cellSize, cellSize, true, 20, 0xffff00, 500);
    }

    /**
     * Paint order: tiles first when drawTiles is set, background layers when drawLayers is set, then each
     * object table. Each drawer picks its frame with a column of the row, so that column must stay
     * within the drawer's frame count: for example 0 to 3 for trapTable in drawSpikeRow and 0 to 5
     * for jetTable in drawJets.
     */
    public void paintAll(Graphics g, boolean drawTiles, boolean drawLayers) {
        if (drawTiles && mapTiles != null) {
            drawTileMap();
        }

        if (drawLayers)
            paintLayers(g);

        // Several of these calls change state as well as drawing: drawExitMarker, drawSpinner and
        // drawFlicker advance counters, and drawChainLinks advances blinkTimer and applies damage,
        // so calling paintAll more than once per tick speeds those up and repeats the damage.
        drawExitMarker(exitPoint);
        drawSpinner(startPoint);
        drawFlicker(bonusPoint);
        drawChainLinks(chainTable);
        // drawActors is gated on waveTable but walks actors. Both are set together only in cases 0
        // and 11 of buildLevel and in spawnWave.
        drawActors(waveTable);
        drawSpikeRow(trapTable);
        drawLaunchers(launcherTable);
        drawFastLeapers(fastLeaperTable);
        drawConveyors(conveyorTable);
        drawPrizeBoxes(prizeBoxTable);
        drawSlowLeapers(slowLeaperTable);
        drawShuttles(shuttleTable);
        drawJets(jetTable);
        drawCrumblers(crumblerTable);
        drawBlowers(blowerTable);
        // tickCounters runs only while bundleData is loaded.
        tickCounters(bundleData);
        noopA(movingPlatforms);
        noopC(blockTable);
        noopB(barrelTable);
    }


    /**
     * 绘制背景画布
     *
     * @param step 可控制背景画布移动的速度
     */
    public static void drawScrollingColumn(int imageId, int x, int step, int layer, boolean unused) {
        // step must be between 1 and viewHeight, since viewHeight / step is used as a modulus. With
        // viewHeight 360 and step = 4 the offset steps 4 px per frame, repeats every 90 frames and
        // stays within 0 to 356. The number of copies covers twice the view height plus four
        // images.
        int height = (Painter.imageOf(imageId)).getHeight();
        int copies = viewHeight / height * 2 + 4;
        int offset = (GameCanvas.drawTick % (viewHeight / step)) * step;
        if (offset >= viewHeight)
            offset = cameraY;
        // Copies stack upward from viewHeight below the camera's top, each one image height higher
        // than the last.
        for (int copy = 0; copy < copies; copy++)
            Painter.drawImage(imageId, x, cameraY + offset - (copy * height) + viewHeight, 20, (byte) 0, layer);
    }

    /**
     * Four 18×59 source rectangles used with image 149 in drawFixedFigures; baseIndex fills in the
     * zeros.
     */
    int idleFrames[][] =
            {
                    {
                            baseIndex, baseIndex, 18, 59
                    }, {
                    20, baseIndex, 18, 59
            }, {
                    39, baseIndex, 18, 59
            }, {
                    60, baseIndex, 18, 59
            }
            };

    /**
     * Four 21×139 source rectangles used with image 148 in drawFixedFigures.
     */
    int runFrames[][] =
            {
                    {
                            baseIndex, baseIndex, 21, 139
                    }, {
                    22, baseIndex, 21, 139
            }, {
                    43, baseIndex, 21, 139
            }, {
                    66, baseIndex, 21, 139
            }
            };

    /**
     * tickSharedFrame advances its counter once per call, so calling it inside the loop moves the
     * animation copies steps per frame. A count of 4 keeps frame within the four entries of idleFrames
     * and runFrames.
     */
    public void drawFixedFigures(int imageId, int y, int speed, int layer) {
        int width = (Painter.imageOf(imageId)).getWidth();
        int copies = viewWidth / width + 2;


        for (int copy = 0; copy < copies; copy++) {
            int frame;
            frame = tickSharedFrame(0, 4, 2);

            // Both figures are placed relative to the camera, at (12, 294) and (183, 203), one
            // layer above layer, and every copy lands on the same spot. y and speed are not read;
            // imageId only decides how many times the loop draws.
            Painter.draw(
                    149,
                    cameraX + 12,
                    cameraY + 294,
                    idleFrames[frame],
                    20, (byte) 0, layer + 1);
            Painter.draw(148, cameraX + 183,
                    cameraY + 203, runFrames[frame],
                    20, (byte) 0, layer + 1);
        }
    }

    public void paintLayers(Graphics g) {
        // Background by levelIndex: levels 12 to 15 use image 32, 1 to 3 image 28, 0, 4 and 5
        // image 29, 9 to 11 image 31 plus the fixed figures, 6 to 8 image 30, all through
        // drawRepeatRow at speed 70 on layer 1. Any other value draws nothing.
        switch (levelIndex) {

            case 12:
            case 13:
            case 14:
            case 15:
                drawRepeatRow(32, cameraY, 70, 1, true);


                break;


            case 1:
            case 2:
            case 3:
                drawRepeatRow(28, cameraY, 70, 1, true);

                break;

            case 0:
            case 4:
            case 5:

                drawRepeatRow(29, cameraY, 70, 1, true);

                break;


            case 10:
            case 11:
                drawRepeatRow(31, cameraY, 70, 1, true);
                drawFixedFigures(31, cameraY, 70, 1);
                break;
            case 9:
                drawRepeatRow(31, cameraY, 70, 1, true);
                drawFixedFigures(31, cameraY, 70, 1);

                break;


            case 6:
            case 7:
            case 8:
                drawRepeatRow(30, cameraY, 70, 1, true);

                break;


            case 80:
                Painter.drawImage(54, cameraX, cameraY, 20, (byte) 0, 0);
                // The floor image repeats every 240 px across mapWidthPx from x 0: 4800 / 240 + 1
                // = 21 copies.
                for (int k = 0; k < mapWidthPx / 240 + 1; k++)
                    Painter.drawImage(118, k * 240, cameraY, 20, (byte) 0, 1);


                break;


        }
    }

    public void loadBundle() {
        // Path example: level 4 reads /singleData/singleData4.dat.
        bundleData = AnimationData.loadClipData("/singleData/singleData" + levelIndex + ".dat");
    }

    public void loadPhaseSprites() {
        sceneryTable = null;
        // Stage numbers do not map to layout methods in order: stage 3 uses layoutLevel12, stage 8
        // layoutLevel13, stages 4 to 7 use layoutLevel3 to layoutLevel6, and stages 9 to 13 use
        // layoutLevel7 to layoutLevel11.
        switch (game.stageId) {
            case 0:
                layoutLevel0();
                break;

            case 1:
                layoutLevel1();
                break;

            case 2:
                layoutLevel2();
                break;

            case 3:
                layoutLevel12();
                break;

            case 4:
                layoutLevel3();
                break;
            case 5:
                layoutLevel4();
                break;
            case 6:
                layoutLevel5();
                break;
            case 7:
                layoutLevel6();
                break;
            case 8:
                layoutLevel13();
                break;
            case 9:
                layoutLevel7();
                break;
            case 10:
                layoutLevel8();
                break;
            case 11:
                layoutLevel9();
                break;
            case 12:
                layoutLevel10();
                break;
            case 13:
                layoutLevel11();
                break;
            case 14:
                layoutLevel14();
                break;
            case 15:
                layoutLevel15();
                break;
            default:
                sceneryTable = null;
                break;
        }

        // animFrames is rebuilt with one counter per row so tickFrame's index always fits; without
        // a table the old array is kept.
        if (sceneryTable != null) {
            animFrames = new int[sceneryTable.length];
            for (int i = 0; i < animFrames.length; i++)
                animFrames[i] = 0;

        }
    }


    /**
     * Rows are {type, x, y, transform}. drawScenery picks the image from the type and passes
     * the last column to the drawer as a byte.
     */
    void layoutLevel0() {
        // Type 18 rows form a strip along y 970, about 70 px apart from x 1 to 2617; drawScenery
        // draws them with the three-frame worm animation 10 px higher.
        sceneryTable = new short[][]
                {
                        {
                                12, 104, 866, 0
                        }, {
                        12, 1906, 650, 0
                }, {
                        12, 851, 627, 0
                }, {
                        12, 152, 290, 0
                },
                {
                        13, 16, 867, 0
                }, {
                        13, 1514, 841, 0
                }, {
                        13, 1300, 531, 0
                }, {
                        13, 649, 436, 0
                },
                {
                        14, 288, 867, 0
                }, {
                        14, 1249, 867, 0
                }, {
                        14, 1627, 842, 0
                }, {
                        14, 1221, 529, 0
                },
                {
                        15, 184, 865, 0
                }, {
                        15, 673, 938, 0
                }, {
                        15, 1174, 865, 0
                }, {
                        15, 1724, 841, 0
                }, {
                        15, 2586, 650, 0
                }, {
                        15, 751, 625, 0
                }, {
                        15, 281, 362, 0
                }, {
                        15, 8, 279, 0
                },
                {
                        16, 594, 939, 0
                }, {
                        17, 735, 937, 0
                },
                {
                        18, 1, 970, 0
                }, {
                        18, 72, 970, 0
                }, {
                        18, 143, 970, 0
                }, {
                        18, 212, 970, 0
                }, {
                        18, 283, 970, 0
                }, {
                        18, 355, 970, 0
                }, {
                        18, 425, 970, 0
                }, {
                        18, 496, 970, 0
                }, {
                        18, 567, 970, 0
                }, {
                        18, 637, 970, 0
                }, {
                        18, 707, 970, 0
                }, {
                        18, 779, 970, 0
                }, {
                        18, 851, 970, 0
                }, {
                        18, 922, 970, 0
                }, {
                        18, 994, 970, 0
                }, {
                        18, 1066, 970, 0
                }, {
                        18, 1136, 970, 0
                }, {
                        18, 1206, 970, 0
                }, {
                        18, 1278, 970, 0
                }, {
                        18, 1347, 970, 0
                }, {
                        18, 1417, 970, 0
                }, {
                        18, 1487, 970, 0
                }, {
                        18, 1558, 970, 0
                }, {
                        18, 1629, 970, 0
                }, {
                        18, 1700, 970, 0
                }, {
                        18, 1772, 970, 0
                }, {
                        18, 1844, 970, 0
                }, {
                        18, 1915, 970, 0
                }, {
                        18, 1986, 970, 0
                }, {
                        18, 2057, 970, 0
                }, {
                        18, 2129, 970, 0
                }, {
                        18, 2200, 970, 0
                }, {
                        18, 2268, 970, 0
                }, {
                        18, 2338, 970, 0
                }, {
                        18, 2408, 970, 0
                }, {
                        18, 2478, 970, 0
                }, {
                        18, 2547, 970, 0
                }, {
                        18, 2617, 970, 0
                },
                {
                        21, 1673, 530, 0
                }, {
                        21, 824, 625, 0
                }, {
                        21, 348, 361, 0
                }, {
                        22, 1091, 866, 0
                }, {
                        22, 1, 290, 0
                }, {
                        23, 2572, 650, 0
                }, {
                        24, 228, 866, 0
                }, {
                        24, 1652, 842, 0
                }, {
                        24, 1846, 649, 0
                }, {
                        24, 942, 627, 0
                }, {
                        25, 77, 865, 0
                }, {
                        25, 1093, 745, 0
                }, {
                        25, 1479, 841, 0
                }, {
                        25, 2036, 554, 0
                }, {
                        25, 1835, 649, 0
                }, {
                        25, 1082, 626, 0
                }, {
                        25, 406, 362, 0
                }, {
                        25, 2, 291, 0
                }, {
                        27, 49, 865, 0
                }, {
                        27, 1144, 746, 0
                }, {
                        27, 2514, 649, 0
                }, {
                        27, 1951, 554, 0
                }, {
                        27, 1641, 530, 0
                }, {
                        27, 1264, 530, 0
                }, {
                        27, 693, 626, 0
                }, {
                        28, 1220, 866, 0
                }, {
                        28, 1518, 841, 0
                }, {
                        28, 1901, 651, 0
                }, {
                        28, 1339, 529, 0
                }, {
                        28, 1005, 625, 0
                }, {
                        29, 337, 866, 0
                }, {
                        29, 922, 890, 0
                }, {
                        29, 2074, 649, 0
                }, {
                        29, 1745, 530, 0
                }, {
                        29, 434, 363, 0
                }, {
                        33, 195, 867, 0
                }, {
                        33, 953, 888, 0
                }, {
                        33, 1248, 866, 0
                }, {
                        33, 1554, 840, 0
                }, {
                        33, 1958, 554, 0
                }, {
                        33, 2023, 649, 0
                }, {
                        33, 1291, 529, 0
                }, {
                        33, 713, 625, 0
                }, {
                        33, 142, 289, 0
                }, {
                        34, 5, 866, 0
                }, {
                        34, 1300, 867, 0
                }, {
                        34, 1598, 843, 0
                }, {
                        34, 1996, 554, 0
                }, {
                        34, 1969, 650, 0
                }, {
                        34, 1229, 530, 0
                }, {
                        34, 887, 626, 0
                }, {
                        34, 326, 362, 0
                }, {
                        34, 107, 290, 0
                }, {
                        46, 2611, 650, 0
                }, {
                        46, 1712, 532, 0
                }, {
                        47, 110, 865, 0
                }, {
                        47, 1179, 866, 0
                }, {
                        47, 1730, 841, 0
                }, {
                        47, 758, 625, 0
                }, {
                        47, 291, 361, 0
                }
                };
    }

    /**
     * Scenery for stage 1, rows {type, x, y, transform}. Some type 1 and 2 rows carry transform 1,
     * which drawScenery passes through to the drawer.
     */
    void layoutLevel1() {
        sceneryTable = new short[][]{
                {
                        1, 687, 371, 1
                },
                {
                        1, 1209, 615, 1
                },
                {
                        2, 1161, 226, 1
                },
                {
                        2, 8, 639, 1
                },
                {
                        2, 541, 256, 1
                },
                {
                        2, 697, 615, 0
                },
                {
                        3, 1285, 218, 0
                },
                {
                        3, 106, 626, 0
                },
                {
                        3, 977, 434, 0
                },
                {
                        4, 681, 364, 0
                },
                {
                        4, 255, 315, 0
                },
                {
                        5, 981, 606, 0
                },
                {
                        5, 454, 630, 0
                },
                {
                        5, 376, 246, 0
                },
                {
                        5, 1211, 606, 0
                },
                {
                        6, 539, 626, 0
                },
                {
                        6, 1004, 434, 0
                },
                {
                        7, 153, 559, 0
                },
                {
                        7, 960, 435, 0
                },
                {
                        7, 216, 316, 0
                },
                {
                        8, 1250, 208, 0
                },
                {
                        8, 480, 628, 0
                },
                {
                        8, 232, 555, 0
                },
                {
                        8, 802, 602, 0
                },
                {
                        8, 1080, 335, 0
                },
                {
                        8, 398, 243, 0
                },
                {
                        8, 856, 434, 0
                },
                {
                        8, 216, 312, 0
                },
                {
                        8, 1267, 603, 0
                },
                {
                        9, 300, 504, 0
                },
                {
                        9, 1128, 520, 0
                },
                {
                        9, 1055, 147, 0
                },
                {
                        9, 327, 290, 0
                },
                {
                        10, 1215, 218, 0
                },
                {
                        10, 642, 603, 0
                },
                {
                        10, 894, 434, 0
                },
                {
                        11, 970, 604, 0
                },
                {
                        19, 72, 609, 0
                },
                {
                        19, 32, 609, 0
                },
                {
                        19, 567, 225, 0
                },
                {
                        19, 606, 225, 0
                },
                {
                        20, 1152, 151, 0
                },
                {
                        30, 50, 568, 0
                },
                {
                        30, 1132, 206, 0
                },
                {
                        30, 1198, 206, 0
                },
                {
                        30, 584, 184, 0
                },
                {
                        31, 1206, 168, 0
                },
                {
                        31, 1130, 169, 0
                },
                {
                        32, 1088, 604, 0
                },
                {
                        32, 661, 364, 0
                },
                {
                        32, 1101, 338, 0
                },
                {
                        32, 668, 603, 0
                },
                {
                        32, 501, 243, 0
                },
                {
                        33, 1201, 218, 0
                },
                {
                        33, 1092, 219, 0
                },
                {
                        33, 616, 365, 0
                },
                {
                        33, 1058, 340, 0
                },
                {
                        33, 817, 602, 0
                },
                {
                        33, 628, 606, 0
                },
                {
                        33, 506, 242, 0
                },
                {
                        33, 849, 436, 0
                },
                {
                        33, 1261, 604, 0
                },
                {
                        35, 1102, 219, 0
                },
                {
                        35, 626, 364, 0
                },
                {
                        35, 1063, 340, 0
                },
                {
                        35, 639, 606, 0
                },
                {
                        35, 847, 437, 0
                },
                {
                        35, 1257, 607, 0
                },
                {
                        36, 1025, 605, 0
                },
                {
                        36, 154, 222, 0
                },
                {
                        37, 629, 361, 0
                },
                {
                        37, 173, 555, 0
                },
                {
                        38, 106, 526, 0
                },
                {
                        38, 799, 493, 0
                },
                {
                        38, 499, 153, 0
                },
                {
                        39, 60, 626, 0
                },
                {
                        39, 788, 602, 0
                },
                {
                        39, 485, 242, 0
                },
                {
                        40, 1118, 340, 0
                },
                {
                        40, 694, 603, 0
                },
                {
                        42, 699, 362, 0
                },
                {
                        42, 273, 313, 0
                },
                {
                        43, 1134, 340, 0
                },
                {
                        43, 712, 603, 0
                },
                {
                        44, 5, 631, 0
                },
                {
                        44, 538, 247, 0
                },
                {
                        45, 1114, 219, 0
                }
        };
    }

    /**
     * Scenery for stage 2; types 1 and 2 animate through flyFrames and ballFrames, most other
     * types draw a single image.
     */
    void layoutLevel2() {
        sceneryTable = new short[][]{
                {
                        1, 229, 496, 0
                },
                {
                        1, 1028, 543, 1
                },
                {
                        1, 24, 323, 0
                },
                {
                        2, 102, 854, 0
                },
                {
                        2, 553, 227, 0
                },
                {
                        3, 120, 843, 0
                },
                {
                        3, 528, 890, 0
                },
                {
                        3, 150, 219, 0
                },
                {
                        4, 220, 484, 0
                },
                {
                        4, 550, 532, 0
                },
                {
                        5, 342, 677, 0
                },
                {
                        5, 219, 799, 0
                },
                {
                        5, 807, 894, 0
                },
                {
                        5, 715, 223, 0
                },
                {
                        5, 956, 606, 0
                },
                {
                        5, 15, 246, 0
                },
                {
                        6, 73, 674, 0
                },
                {
                        6, 510, 890, 0
                },
                {
                        6, 696, 221, 0
                },
                {
                        6, 882, 531, 0
                },
                {
                        6, 597, 772, 0
                },
                {
                        6, 79, 314, 0
                },
                {
                        7, 95, 675, 0
                },
                {
                        7, 272, 795, 0
                },
                {
                        7, 897, 532, 0
                },
                {
                        7, 101, 315, 0
                },
                {
                        8, 188, 482, 0
                },
                {
                        8, 75, 842, 0
                },
                {
                        8, 359, 890, 0
                },
                {
                        8, 551, 217, 0
                },
                {
                        8, 887, 748, 0
                },
                {
                        8, 972, 673, 0
                },
                {
                        8, 286, 363, 0
                },
                {
                        8, 308, 219, 0
                },
                {
                        8, 850, 219, 0
                },
                {
                        9, 242, 609, 0
                },
                {
                        9, 468, 821, 0
                },
                {
                        9, 827, 659, 0
                },
                {
                        10, 1137, 530, 0
                },
                {
                        10, 509, 219, 0
                },
                {
                        10, 242, 363, 0
                },
                {
                        11, 1021, 218, 0
                },
                {
                        19, 119, 463, 0
                },
                {
                        19, 158, 463, 0
                },
                {
                        20, 1076, 464, 0
                },
                {
                        25, 508, 531, 0
                },
                {
                        25, 864, 747, 0
                },
                {
                        30, 1050, 484, 0
                },
                {
                        30, 1057, 519, 0
                },
                {
                        30, 1124, 485, 0
                },
                {
                        30, 135, 423, 0
                },
                {
                        31, 1124, 520, 0
                },
                {
                        32, 4, 844, 0
                },
                {
                        32, 641, 889, 0
                },
                {
                        32, 593, 219, 0
                },
                {
                        32, 210, 364, 0
                },
                {
                        32, 388, 410, 0
                },
                {
                        32, 313, 223, 0
                },
                {
                        32, 1002, 220, 0
                },
                {
                        33, 341, 892, 0
                },
                {
                        33, 677, 889, 0
                },
                {
                        33, 488, 219, 0
                },
                {
                        33, 646, 772, 0
                },
                {
                        33, 221, 362, 0
                },
                {
                        33, 408, 412, 0
                },
                {
                        33, 835, 219, 0
                },
                {
                        35, 340, 892, 0
                },
                {
                        35, 697, 890, 0
                },
                {
                        35, 497, 220, 0
                },
                {
                        35, 659, 771, 0
                },
                {
                        35, 230, 364, 0
                },
                {
                        36, 876, 891, 0
                },
                {
                        36, 1040, 219, 0
                },
                {
                        37, 367, 410, 0
                },
                {
                        38, 516, 419, 0
                },
                {
                        39, 491, 530, 0
                },
                {
                        40, 14, 844, 0
                },
                {
                        42, 238, 483, 0
                },
                {
                        43, 30, 843, 0
                },
                {
                        43, 564, 531, 0
                },
                {
                        44, 90, 487, 0
                },
                {
                        45, 1037, 532, 0
                }
        };
    }

    /**
     * Scenery for stage 4; its type 18 strip runs along y 730 from x 1 to 1915.
     */
    void layoutLevel3() {
        sceneryTable = new short[][]{
                {
                        12, 1786, 385, 0
                },
                {
                        13, 1557, 626, 0
                },
                {
                        14, 38, 651, 0
                },
                {
                        14, 1176, 505, 0
                },
                {
                        15, 86, 649, 0
                },
                {
                        15, 1063, 649, 0
                },
                {
                        15, 1655, 625, 0
                },
                {
                        15, 592, 698, 0
                },
                {
                        15, 1341, 626, 0
                },
                {
                        15, 1827, 385, 0
                },
                {
                        16, 674, 698, 0
                },
                {
                        17, 764, 697, 0
                },
                {
                        22, 1671, 628, 0
                },
                {
                        23, 281, 626, 0
                },
                {
                        24, 48, 652, 0
                },
                {
                        24, 1018, 650, 0
                },
                {
                        25, 976, 649, 0
                },
                {
                        25, 1620, 625, 0
                },
                {
                        27, 1249, 626, 0
                },
                {
                        28, 33, 650, 0
                },
                {
                        28, 243, 94, 0
                },
                {
                        28, 1166, 506, 0
                },
                {
                        28, 1272, 625, 0
                },
                {
                        29, 331, 626, 0
                },
                {
                        29, 1719, 387, 0
                },
                {
                        33, 89, 651, 0
                },
                {
                        33, 1001, 649, 0
                },
                {
                        33, 1793, 386, 0
                },
                {
                        33, 1350, 626, 0
                },
                {
                        34, 6, 651, 0
                },
                {
                        34, 262, 627, 0
                },
                {
                        34, 1185, 628, 0
                },
                {
                        34, 1763, 387, 0
                },
                {
                        46, 299, 626, 0
                },
                {
                        46, 1585, 627, 0
                },
                {
                        47, 1073, 650, 0
                },
                {
                        47, 1158, 626, 0
                },
                {
                        18, 1, 730, 0
                },
                {
                        18, 73, 730, 0
                },
                {
                        18, 144, 730, 0
                },
                {
                        18, 216, 730, 0
                },
                {
                        18, 288, 730, 0
                },
                {
                        18, 359, 730, 0
                },
                {
                        18, 430, 730, 0
                },
                {
                        18, 501, 730, 0
                },
                {
                        18, 573, 730, 0
                },
                {
                        18, 643, 730, 0
                },
                {
                        18, 713, 730, 0
                },
                {
                        18, 785, 730, 0
                },
                {
                        18, 856, 730, 0
                },
                {
                        18, 925, 730, 0
                },
                {
                        18, 997, 730, 0
                },
                {
                        18, 1069, 730, 0
                },
                {
                        18, 1140, 730, 0
                },
                {
                        18, 1211, 730, 0
                },
                {
                        18, 1282, 730, 0
                },
                {
                        18, 1354, 730, 0
                },
                {
                        18, 1424, 730, 0
                },
                {
                        18, 1496, 730, 0
                },
                {
                        18, 1567, 730, 0
                },
                {
                        18, 1637, 730, 0
                },
                {
                        18, 1706, 730, 0
                },
                {
                        18, 1775, 730, 0
                },
                {
                        18, 1846, 730, 0
                },
                {
                        18, 1915, 730, 0
                }
        };
    }

    /**
     * Scenery for stage 5, with its type 18 strip at y 970 from x 1 to 1271.
     */
    void layoutLevel4() {
        sceneryTable = new short[][]{
                {
                        14, 29, 866, 0
                },
                {
                        14, 287, 601, 0
                },
                {
                        14, 1258, 458, 0
                },
                {
                        14, 938, 292, 0
                },
                {
                        15, 634, 937, 0
                },
                {
                        15, 167, 866, 0
                },
                {
                        15, 146, 603, 0
                },
                {
                        15, 1237, 241, 0
                },
                {
                        15, 33, 217, 0
                },
                {
                        16, 753, 939, 0
                },
                {
                        16, 1055, 866, 0
                },
                {
                        17, 683, 938, 0
                },
                {
                        21, 791, 602, 0
                },
                {
                        22, 1021, 868, 0
                },
                {
                        22, 1203, 242, 0
                },
                {
                        23, 288, 602, 0
                },
                {
                        24, 30, 868, 0
                },
                {
                        24, 163, 604, 0
                },
                {
                        25, 8, 866, 0
                },
                {
                        25, 948, 866, 0
                },
                {
                        25, 369, 602, 0
                },
                {
                        25, 517, 602, 0
                },
                {
                        25, 1294, 242, 0
                },
                {
                        25, 406, 290, 0
                },
                {
                        27, 313, 891, 0
                },
                {
                        28, 292, 891, 0
                },
                {
                        28, 985, 866, 0
                },
                {
                        28, 840, 603, 1
                },
                {
                        28, 4, 218, 0
                },
                {
                        28, 985, 290, 1
                },
                {
                        29, 539, 868, 0
                },
                {
                        29, 405, 602, 0
                },
                {
                        29, 206, 218, 0
                },
                {
                        33, 185, 867, 0
                },
                {
                        33, 453, 867, 0
                },
                {
                        33, 149, 603, 0
                },
                {
                        33, 732, 602, 0
                },
                {
                        33, 1155, 243, 0
                },
                {
                        33, 434, 291, 0
                },
                {
                        33, 52, 219, 0
                },
                {
                        33, 1202, 458, 0
                },
                {
                        33, 896, 292, 0
                },
                {
                        33, 546, 603, 0
                },
                {
                        34, 350, 891, 0
                },
                {
                        34, 241, 602, 0
                },
                {
                        34, 373, 290, 0
                },
                {
                        34, 169, 219, 0
                },
                {
                        34, 1186, 458, 0
                },
                {
                        34, 52, 412, 0
                },
                {
                        34, 571, 602, 0
                },
                {
                        46, 326, 602, 0
                },
                {
                        47, 166, 865, 0
                },
                {
                        47, 39, 218, 0
                },
                {
                        47, 951, 293, 0
                },
                {
                        18, 1, 970, 0
                },
                {
                        18, 71, 970, 0
                },
                {
                        18, 143, 970, 0
                },
                {
                        18, 214, 970, 0
                },
                {
                        18, 284, 970, 0
                },
                {
                        18, 355, 970, 0
                },
                {
                        18, 425, 970, 0
                },
                {
                        18, 496, 970, 0
                },
                {
                        18, 568, 970, 0
                },
                {
                        18, 638, 970, 0
                },
                {
                        18, 708, 970, 0
                },
                {
                        18, 779, 970, 0
                },
                {
                        18, 849, 970, 0
                },
                {
                        18, 918, 970, 0
                },
                {
                        18, 989, 970, 0
                },
                {
                        18, 1060, 970, 0
                },
                {
                        18, 1130, 970, 0
                },
                {
                        18, 1200, 970, 0
                },
                {
                        18, 1271, 970, 0
                }
        };
    }

    /**
     * Scenery for stage 6, using types 51 to 66 only.
     */
    void layoutLevel5() {
        sceneryTable = new short[][]{
                {
                        51, 154, 898, 0
                },
                {
                        51, 315, 247, 0
                },
                {
                        51, 301, 535, 0
                },
                {
                        51, 614, 847, 0
                },
                {
                        51, 1078, 321, 0
                },
                {
                        52, 95, 844, 0
                },
                {
                        52, 1270, 266, 0
                },
                {
                        52, 1, 482, 0
                },
                {
                        52, 365, 626, 0
                },
                {
                        52, 848, 673, 1
                },
                {
                        52, 1295, 414, 0
                },
                {
                        53, 264, 889, 0
                },
                {
                        53, 57, 481, 0
                },
                {
                        53, 1096, 673, 1
                },
                {
                        53, 951, 265, 0
                },
                {
                        53, 1197, 865, 0
                },
                {
                        54, 147, 913, 0
                },
                {
                        54, 608, 864, 0
                },
                {
                        54, 310, 265, 0
                },
                {
                        54, 295, 553, 0
                },
                {
                        54, 1191, 481, 0
                },
                {
                        54, 1071, 338, 0
                },
                {
                        55, 344, 889, 0
                },
                {
                        55, 1215, 264, 0
                },
                {
                        55, 253, 265, 0
                },
                {
                        55, 167, 553, 0
                },
                {
                        55, 509, 579, 0
                },
                {
                        55, 1025, 673, 0
                },
                {
                        55, 886, 265, 0
                },
                {
                        55, 1268, 553, 0
                },
                {
                        55, 1083, 865, 0
                },
                {
                        56, 242, 889, 0
                },
                {
                        56, 1299, 266, 0
                },
                {
                        56, 35, 337, 0
                },
                {
                        56, 218, 553, 0
                },
                {
                        56, 644, 864, 0
                },
                {
                        56, 1279, 482, 0
                },
                {
                        56, 1113, 337, 0
                },
                {
                        56, 1126, 865, 0
                },
                {
                        57, 292, 624, 0
                },
                {
                        57, 780, 866, 0
                },
                {
                        57, 804, 673, 0
                },
                {
                        57, 1158, 553, 0
                },
                {
                        58, 153, 842, 0
                },
                {
                        58, 245, 554, 0
                },
                {
                        58, 1134, 553, 0
                },
                {
                        59, 219, 266, 0
                },
                {
                        59, 554, 865, 0
                },
                {
                        60, 1, 912, 0
                },
                {
                        60, 1121, 337, 0
                },
                {
                        62, 695, 866, 0
                },
                {
                        62, 61, 337, 0
                },
                {
                        63, 91, 553, 0
                },
                {
                        63, 759, 867, 1
                },
                {
                        63, 1220, 554, 1
                },
                {
                        64, 37, 343, 0
                },
                {
                        64, 17, 557, 0
                },
                {
                        64, 1230, 271, 0
                },
                {
                        65, 115, 916, 1
                },
                {
                        65, 473, 582, 1
                },
                {
                        65, 973, 676, 1
                },
                {
                        65, 1257, 414, 0
                },
                {
                        66, 436, 577, 0
                },
                {
                        66, 779, 673, 1
                },
                {
                        66, 843, 264, 0
                },
                {
                        66, 3, 911, 0
                }
        };
    }

    /**
     * Scenery for stage 7, in the same type range as stage 6.
     */
    void layoutLevel6() {
        sceneryTable = new short[][]{
                {
                        51, 19, 873, 0
                },
                {
                        51, 980, 730, 0
                },
                {
                        51, 109, 369, 0
                },
                {
                        52, 301, 891, 0
                },
                {
                        52, 971, 579, 0
                },
                {
                        52, 57, 384, 0
                },
                {
                        52, 493, 411, 0
                },
                {
                        53, 159, 889, 0
                },
                {
                        53, 555, 578, 0
                },
                {
                        53, 298, 456, 0
                },
                {
                        53, 656, 386, 0
                },
                {
                        54, 14, 889, 0
                },
                {
                        54, 471, 913, 0
                },
                {
                        54, 974, 747, 0
                },
                {
                        54, 658, 578, 0
                },
                {
                        54, 102, 386, 0
                },
                {
                        55, 62, 890, 0
                },
                {
                        55, 910, 578, 0
                },
                {
                        55, 155, 674, 0
                },
                {
                        55, 695, 387, 0
                },
                {
                        56, 117, 889, 0
                },
                {
                        56, 1119, 577, 0
                },
                {
                        56, 51, 603, 0
                },
                {
                        56, 360, 456, 0
                },
                {
                        56, 976, 386, 0
                },
                {
                        57, 128, 890, 0
                },
                {
                        57, 63, 675, 0
                },
                {
                        57, 383, 457, 0
                },
                {
                        57, 517, 412, 0
                },
                {
                        58, 558, 411, 0
                },
                {
                        59, 597, 913, 0
                },
                {
                        59, 1064, 576, 0
                },
                {
                        60, 1026, 385, 0
                },
                {
                        60, 20, 385, 0
                },
                {
                        62, 882, 865, 0
                },
                {
                        63, 502, 915, 0
                },
                {
                        63, 595, 578, 0
                },
                {
                        64, 557, 917, 0
                },
                {
                        64, 718, 872, 0
                },
                {
                        64, 238, 680, 0
                },
                {
                        64, 1024, 389, 0
                },
                {
                        65, 1093, 581, 1
                },
                {
                        65, 335, 459, 0
                },
                {
                        66, 261, 890, 0
                },
                {
                        66, 379, 673, 0
                },
                {
                        66, 944, 386, 0
                }
        };
    }

    /**
     * Stage 9's four type-71 rows at y 1920, 161 px apart, the width of ghostFrames entries 0 to
     * 2, so the bands meet edge to edge. The 1920 is also the base of the stage-9 kill line in
     * drawScenery.
     */
    void layoutLevel7() {
        sceneryTable = (new short[][]{
                {
                        71, 0, 1920, 0
                },
                {
                        71, 161, 1920, 0
                },
                {
                        71, 322, 1920, 0
                },
                {
                        71, 483, 1920, 0
                }
        });
    }

    /**
     * Stage 10's five type-71 rows at y 2641, the same value drawScenery uses for the stage-10
     * kill line.
     */
    void layoutLevel8() {
        sceneryTable = (new short[][]{
                {
                        71, 0, 2641, 0
                },
                {
                        71, 161, 2641, 0
                },
                {
                        71, 322, 2641, 0
                },
                {
                        71, 483, 2641, 0
                },
                {
                        71, 644, 2641, 0
                }
        });
    }

    /**
     * Stage 11's 23 type-71 rows, 161 px apart from x 0 to 3542; stage 11's kill line in
     * drawScenery is a fixed y 675 instead.
     */
    void layoutLevel9() {
        sceneryTable = (new short[][]{
                {
                        71, 0, 720, 0
                },
                {
                        71, 161, 721, 0
                },
                {
                        71, 322, 721, 0
                },
                {
                        71, 483, 721, 0
                },
                {
                        71, 644, 721, 0
                },
                {
                        71, 805, 721, 0
                },
                {
                        71, 966, 721, 0
                },
                {
                        71, 1127, 721, 0
                },
                {
                        71, 1288, 721, 0
                },
                {
                        71, 1449, 721, 0
                },
                {
                        71, 1610, 721, 0
                },
                {
                        71, 1771, 721, 0
                },
                {
                        71, 1932, 721, 0
                },
                {
                        71, 2093, 721, 0
                },
                {
                        71, 2254, 721, 0
                },
                {
                        71, 2415, 721, 0
                },
                {
                        71, 2576, 721, 0
                },
                {
                        71, 2737, 721, 0
                },
                {
                        71, 2898, 721, 0
                },
                {
                        71, 3059, 721, 0
                },
                {
                        71, 3220, 721, 0
                },
                {
                        71, 3381, 721, 0
                },
                {
                        71, 3542, 721, 0
                }
        });
    }


    /**
     * Scenery for stage 12, types 81 to 94.
     */
    void layoutLevel10() {
        sceneryTable = (new short[][]{
                {
                        81, 443, 418, 0
                },
                {
                        81, 385, 633, 1
                },
                {
                        81, 1149, 320, 0
                },
                {
                        82, 1, 655, 1
                },
                {
                        82, 1550, 657, 0
                },
                {
                        82, 2072, 631, 1
                },
                {
                        83, 416, 414, 0
                },
                {
                        83, 1716, 676, 0
                },
                {
                        83, 1000, 318, 0
                },
                {
                        84, 886, 521, 0
                },
                {
                        85, 144, 553, 0
                },
                {
                        85, 1424, 338, 1
                },
                {
                        85, 2182, 508, 0
                },
                {
                        86, 552, 627, 0
                },
                {
                        86, 1256, 363, 0
                },
                {
                        86, 1670, 674, 0
                },
                {
                        86, 1825, 435, 0
                },
                {
                        86, 2380, 627, 1
                },
                {
                        87, 497, 410, 0
                },
                {
                        87, 1327, 362, 0
                },
                {
                        87, 1886, 626, 0
                },
                {
                        88, 16, 651, 1
                },
                {
                        88, 296, 339, 0
                },
                {
                        88, 629, 481, 0
                },
                {
                        88, 488, 627, 0
                },
                {
                        88, 1279, 362, 0
                },
                {
                        88, 1204, 627, 0
                },
                {
                        88, 1505, 652, 0
                },
                {
                        88, 1770, 435, 0
                },
                {
                        88, 1123, 316, 0
                },
                {
                        88, 1826, 627, 0
                },
                {
                        88, 2170, 627, 1
                },
                {
                        89, 77, 650, 0
                },
                {
                        89, 748, 482, 0
                },
                {
                        89, 1271, 627, 0
                },
                {
                        89, 1633, 675, 0
                },
                {
                        89, 1315, 434, 0
                },
                {
                        89, 2018, 625, 0
                },
                {
                        90, 145, 649, 1
                },
                {
                        90, 957, 315, 0
                },
                {
                        90, 943, 627, 0
                },
                {
                        90, 1482, 650, 0
                },
                {
                        90, 1429, 435, 0
                },
                {
                        90, 2148, 626, 1
                },
                {
                        91, 794, 626, 1
                },
                {
                        91, 647, 627, 0
                },
                {
                        91, 1512, 435, 0
                },
                {
                        91, 2207, 628, 0
                },
                {
                        91, 2353, 628, 1
                },
                {
                        92, 455, 628, 0
                },
                {
                        92, 1971, 627, 0
                },
                {
                        93, 343, 337, 0
                },
                {
                        93, 781, 483, 0
                },
                {
                        93, 1303, 626, 0
                },
                {
                        94, 254, 626, 0
                },
                {
                        94, 921, 314, 0
                },
                {
                        94, 1211, 436, 0
                }
        });
    }

    /**
     * Scenery for stage 13, types 81 to 94.
     */
    void layoutLevel11() {
        sceneryTable = (new short[][]{
                {
                        81, 18, 873, 0
                },
                {
                        81, 2028, 633, 0
                },
                {
                        81, 1267, 513, 0
                },
                {
                        81, 875, 533, 0
                },
                {
                        81, 458, 389, 0
                },
                {
                        81, 1426, 222, 0
                },
                {
                        81, 2132, 318, 0
                },
                {
                        82, 1423, 894, 1
                },
                {
                        82, 1132, 460, 1
                },
                {
                        82, 175, 368, 0
                },
                {
                        82, 379, 316, 0
                },
                {
                        82, 1270, 269, 1
                },
                {
                        83, 289, 891, 0
                },
                {
                        83, 1402, 892, 0
                },
                {
                        83, 2261, 674, 0
                },
                {
                        83, 1100, 460, 0
                },
                {
                        83, 204, 366, 0
                },
                {
                        83, 621, 387, 0
                },
                {
                        83, 738, 269, 0
                },
                {
                        83, 1395, 221, 0
                },
                {
                        83, 1832, 317, 0
                },
                {
                        85, 192, 772, 0
                },
                {
                        85, 1223, 747, 0
                },
                {
                        85, 2240, 552, 1
                },
                {
                        85, 2160, 193, 0
                },
                {
                        86, 512, 818, 0
                },
                {
                        86, 1485, 889, 0
                },
                {
                        86, 2180, 866, 0
                },
                {
                        86, 1999, 627, 0
                },
                {
                        86, 1508, 505, 0
                },
                {
                        86, 959, 531, 0
                },
                {
                        86, 138, 363, 0
                },
                {
                        86, 531, 388, 0
                },
                {
                        86, 968, 241, 0
                },
                {
                        86, 1246, 265, 0
                },
                {
                        86, 2355, 315, 0
                },
                {
                        87, 27, 867, 0
                },
                {
                        87, 855, 866, 0
                },
                {
                        87, 2082, 626, 0
                },
                {
                        87, 1790, 553, 0
                },
                {
                        87, 1171, 459, 0
                },
                {
                        87, 296, 314, 0
                },
                {
                        87, 851, 266, 0
                },
                {
                        88, 80, 866, 0
                },
                {
                        88, 318, 889, 0
                },
                {
                        88, 527, 818, 0
                },
                {
                        88, 1228, 866, 0
                },
                {
                        88, 1450, 889, 0
                },
                {
                        88, 1676, 865, 0
                },
                {
                        88, 1738, 554, 0
                },
                {
                        88, 1353, 409, 0
                },
                {
                        88, 1060, 532, 0
                },
                {
                        88, 2, 386, 0
                },
                {
                        88, 327, 314, 0
                },
                {
                        88, 1000, 243, 0
                },
                {
                        88, 1298, 267, 0
                },
                {
                        88, 1983, 313, 0
                },
                {
                        89, 101, 867, 0
                },
                {
                        89, 561, 818, 0
                },
                {
                        89, 909, 868, 0
                },
                {
                        89, 1626, 866, 0
                },
                {
                        89, 1823, 865, 0
                },
                {
                        89, 2200, 674, 0
                },
                {
                        89, 1704, 553, 0
                },
                {
                        89, 1528, 505, 0
                },
                {
                        89, 990, 532, 0
                },
                {
                        89, 35, 458, 0
                },
                {
                        89, 386, 387, 0
                },
                {
                        89, 1034, 242, 0
                },
                {
                        89, 809, 267, 0
                },
                {
                        89, 2047, 315, 0
                },
                {
                        90, 158, 867, 0
                },
                {
                        90, 1292, 867, 0
                },
                {
                        90, 1862, 866, 0
                },
                {
                        90, 2125, 315, 0
                },
                {
                        91, 983, 866, 0
                },
                {
                        91, 1130, 867, 1
                },
                {
                        91, 1919, 867, 0
                },
                {
                        91, 2063, 866, 1
                },
                {
                        91, 2184, 316, 0
                },
                {
                        91, 2328, 314, 1
                },
                {
                        92, 822, 532, 0
                },
                {
                        92, 39, 386, 0
                },
                {
                        93, 241, 889, 0
                },
                {
                        93, 698, 866, 0
                },
                {
                        93, 1719, 866, 0
                },
                {
                        93, 2242, 961, 0
                },
                {
                        93, 1598, 505, 0
                },
                {
                        93, 1229, 506, 0
                },
                {
                        93, 76, 458, 0
                },
                {
                        93, 411, 387, 0
                },
                {
                        93, 1471, 217, 0
                },
                {
                        93, 1936, 314, 0
                },
                {
                        94, 359, 890, 0
                },
                {
                        94, 1580, 866, 0
                },
                {
                        94, 2165, 675, 0
                },
                {
                        94, 1308, 410, 0
                },
                {
                        94, 205, 529, 0
                },
                {
                        94, 685, 267, 0
                },
                {
                        94, 1767, 313, 0
                }
        });
    }

    /**
     * Scenery for stage 3; loadPhaseSprites picks it for that stage whatever the number in the
     * name.
     */
    void layoutLevel12() {
        sceneryTable = (new short[][]{
                {
                        3, 306, 530, 0
                },
                {
                        5, 343, 533, 0
                },
                {
                        6, 415, 530, 0
                },
                {
                        8, 263, 529, 0
                },
                {
                        8, 83, 529, 0
                },
                {
                        9, 285, 453, 0
                },
                {
                        10, 116, 530, 0
                },
                {
                        20, 202, 463, 0
                },
                {
                        25, 404, 458, 0
                },
                {
                        28, 430, 460, 0
                },
                {
                        30, 180, 484, 0
                },
                {
                        30, 184, 517, 0
                },
                {
                        31, 256, 480, 0
                },
                {
                        31, 250, 517, 0
                },
                {
                        32, 390, 533, 0
                },
                {
                        33, 34, 530, 0
                },
                {
                        34, 70, 529, 0
                },
                {
                        37, 393, 459, 0
                },
                {
                        38, 423, 364, 0
                },
                {
                        39, 412, 459, 0
                },
                {
                        40, 1, 459, 0
                },
                {
                        43, 19, 459, 0
                },
                {
                        45, 165, 531, 0
                }
        });
    }

    /**
     * Scenery for stage 8, types 51 to 64.
     */
    void layoutLevel13() {
        sceneryTable = (new short[][]{
                {
                        51, 64, 439, 0
                },
                {
                        52, 453, 459, 0
                },
                {
                        53, 388, 457, 0
                },
                {
                        54, 58, 456, 0
                },
                {
                        55, 280, 529, 0
                },
                {
                        55, 183, 409, 0
                },
                {
                        56, 247, 409, 0
                },
                {
                        56, 404, 529, 0
                },
                {
                        57, 290, 408, 0
                },
                {
                        57, 2, 528, 0
                },
                {
                        58, 90, 530, 0
                },
                {
                        59, 341, 528, 0
                },
                {
                        60, 140, 529, 0
                },
                {
                        62, 102, 529, 0
                },
                {
                        63, 422, 458, 1
                },
                {
                        64, 5, 461, 0
                }
        });
    }

    /**
     * Scenery for stage 14, types 81 to 93.
     */
    void layoutLevel14() {
        sceneryTable = (new short[][]{
                {
                        81, 37, 538, 0
                },
                {
                        82, 438, 534, 0
                },
                {
                        83, 6, 460, 0
                },
                {
                        83, 381, 531, 0
                },
                {
                        83, 245, 389, 0
                },
                {
                        84, 358, 431, 0
                },
                {
                        86, 81, 385, 0
                },
                {
                        86, 361, 530, 0
                },
                {
                        87, 398, 457, 0
                },
                {
                        88, 408, 458, 0
                },
                {
                        88, 146, 387, 0
                },
                {
                        89, 434, 460, 0
                },
                {
                        89, 172, 387, 0
                },
                {
                        90, 110, 531, 0
                },
                {
                        91, 142, 531, 0
                },
                {
                        91, 289, 530, 1
                },
                {
                        92, 275, 386, 0
                },
                {
                        93, 33, 457, 0
                }
        });
    }


    /**
     * Scenery for stage 15, types 81 to 94.
     */
    void layoutLevel15() {
        sceneryTable = (new short[][]{
                {
                        81, 112, 557, 0
                },
                {
                        81, 823, 874, 0
                },
                {
                        81, 85, 368, 0
                },
                {
                        81, 900, 270, 0
                },
                {
                        81, 1563, 295, 0
                },
                {
                        81, 2301, 418, 0
                },
                {
                        81, 1625, 490, 0
                },
                {
                        81, 1901, 871, 0
                },
                {
                        81, 2343, 707, 0
                },
                {
                        82, 1284, 677, 0
                },
                {
                        82, 487, 267, 0
                },
                {
                        82, 2312, 271, 0
                },
                {
                        82, 2138, 557, 0
                },
                {
                        83, 419, 894, 0
                },
                {
                        83, 773, 868, 1
                },
                {
                        83, 1092, 604, 0
                },
                {
                        83, 247, 317, 0
                },
                {
                        83, 724, 269, 0
                },
                {
                        83, 1339, 342, 0
                },
                {
                        83, 2375, 267, 0
                },
                {
                        83, 2112, 414, 0
                },
                {
                        83, 1798, 486, 0
                },
                {
                        83, 2213, 558, 0
                },
                {
                        83, 2261, 701, 0
                },
                {
                        84, 871, 748, 1
                },
                {
                        84, 896, 156, 1
                },
                {
                        84, 1807, 744, 1
                },
                {
                        85, 190, 746, 0
                },
                {
                        86, 324, 891, 0
                },
                {
                        86, 689, 866, 0
                },
                {
                        86, 831, 555, 0
                },
                {
                        86, 310, 314, 0
                },
                {
                        86, 832, 265, 0
                },
                {
                        86, 1334, 266, 0
                },
                {
                        86, 1586, 484, 0
                },
                {
                        86, 2300, 265, 0
                },
                {
                        86, 2357, 555, 0
                },
                {
                        86, 2086, 650, 0
                },
                {
                        87, 518, 842, 0
                },
                {
                        87, 1436, 867, 0
                },
                {
                        87, 615, 556, 0
                },
                {
                        87, 1460, 338, 0
                },
                {
                        87, 2178, 410, 0
                },
                {
                        87, 1844, 869, 0
                },
                {
                        88, 62, 553, 0
                },
                {
                        88, 119, 867, 0
                },
                {
                        88, 358, 890, 0
                },
                {
                        88, 727, 866, 0
                },
                {
                        88, 1397, 673, 0
                },
                {
                        88, 1118, 603, 0
                },
                {
                        88, 569, 552, 0
                },
                {
                        88, 130, 361, 0
                },
                {
                        88, 16, 266, 0
                },
                {
                        88, 446, 266, 0
                },
                {
                        88, 1280, 266, 0
                },
                {
                        88, 1519, 290, 0
                },
                {
                        88, 1697, 243, 0
                },
                {
                        88, 2323, 340, 0
                },
                {
                        88, 1911, 482, 0
                },
                {
                        88, 2259, 554, 0
                },
                {
                        88, 2039, 649, 0
                },
                {
                        89, 29, 866, 0
                },
                {
                        89, 537, 841, 0
                },
                {
                        89, 893, 867, 0
                },
                {
                        89, 1531, 866, 0
                },
                {
                        89, 705, 555, 0
                },
                {
                        89, 101, 266, 0
                },
                {
                        89, 655, 266, 0
                },
                {
                        89, 851, 266, 0
                },
                {
                        89, 1732, 242, 0
                },
                {
                        89, 2238, 409, 0
                },
                {
                        89, 1852, 482, 0
                },
                {
                        89, 2166, 553, 0
                },
                {
                        89, 1996, 650, 0
                },
                {
                        90, 758, 556, 0
                },
                {
                        90, 947, 268, 0
                },
                {
                        91, 1126, 870, 1
                },
                {
                        91, 980, 869, 0
                },
                {
                        91, 1011, 268, 0
                },
                {
                        91, 1146, 266, 1
                },
                {
                        91, 1935, 867, 0
                },
                {
                        91, 2056, 868, 1
                },
                {
                        92, 588, 842, 0
                },
                {
                        92, 1152, 604, 0
                },
                {
                        92, 1367, 338, 0
                },
                {
                        92, 1717, 483, 0
                },
                {
                        93, 183, 554, 0
                },
                {
                        93, 128, 265, 0
                },
                {
                        93, 2034, 410, 0
                },
                {
                        93, 2186, 696, 0
                },
                {
                        94, 211, 866, 0
                },
                {
                        94, 1239, 674, 0
                },
                {
                        94, 397, 265, 0
                },
                {
                        94, 1663, 241, 0
                },
                {
                        94, 1977, 482, 0
                }
        });
    }

    /**
     * Draws every scenery row by type. Animated types call tickFrame with the row index, so each
     * row keeps its own counter and calling drawScenery more than once per frame speeds them up.
     * Several types share a case, for example 1, 64 and 81, and a type with no case is not drawn.
     * Each helper adds its last argument to 10 to form the layer.
     */
    public void drawScenery() {
        if (sceneryTable == null) {
            return;
        }

        for (int row = 0; row < sceneryTable.length; row++) {
            switch (sceneryTable[row][0]) {
                case 1:
                case 64:
                case 81:
                    // tickFrame(row, 0, 2, 2) changes frame every two calls: counters 1 to 6 give
                    // 0, 1, 1, 0, 0, 1.
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(139, row, flyFrames[frameSel], 1);
                    break;
                case 2:
                case 65:
                case 82:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(140, row, ballFrames[frameSel], 1);
                    break;
                case 3:
                    addEntry(170, row, baseIndex);
                    break;
                case 4:
                    addSprite(69, row, slimeFrames[0], 0);
                    break;
                case 5:
                    addEntry(132, row, baseIndex);
                    break;
                case 6:
                    addEntry(133, row, baseIndex);
                    break;
                case 7:
                case 52:
                case 83:
                    addEntry(134, row, baseIndex);
                    break;
                case 8:
                    addEntry(181, row, baseIndex);
                    break;
                case 10:
                    addEntry(136, row, baseIndex);
                    break;
                case 11:
                    addEntry(164, row, baseIndex);
                    break;
                case 12:
                    addEntry(187, row, baseIndex);
                    break;
                case 13:
                    addEntry(188, row, baseIndex);
                    break;
                case 14:
                    addEntry(189, row, baseIndex);
                    break;
                case 15:
                    addEntry(185, row, baseIndex);
                    break;
                case 16:
                    addEntry(186, row, baseIndex);
                    break;
                case 17:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(159, row, cowFrames[0], 1);
                    // The body is drawn on layer 11 and one of cowFrames entries 1 and 2 on layer
                    // 13, moved by the matching smokeFrames entry, {2, 22} for both.
                    addSpriteOffset(159, row, cowFrames[1 + frameSel], smokeFrames[1 + frameSel][baseIndex], smokeFrames[1 + frameSel][1], 3);
                    break;
                case 18:
                    frameSel = tickFrame(row, 0, 3, 2);
                    // Three frames, a new one every two calls; addSpriteAt draws 10 px above the
                    // row's y on layer 12.
                    addSpriteAt(baseIndex, 88, row, wormFrames[frameSel], 2);
                    break;
                case 19:
                    frameSel = tickFrame(row, 2, 2, 2);
                    addSprite(74, row, mushFrames[frameSel], 1);
                    break;
                case 20:
                    addSprite(75, row, birdFrames[1], 1);
                    break;
                case 21:
                    addEntry(151, row, baseIndex);
                    break;
                case 22:
                    addEntry(151, row, baseIndex);
                    break;
                case 23:
                    addEntry(153, row, baseIndex);
                    break;
                case 24:
                    addEntry(154, row, baseIndex);
                    break;
                case 25:
                    addSprite(173, row, spikeFrames[0], 0);
                    break;
                case 26:
                    addEntry(156, row, baseIndex);
                    break;
                case 27:
                    addEntry(157, row, baseIndex);
                    break;
                case 28:
                    addEntry(158, row, baseIndex);
                    break;
                case 29:
                case 66:
                case 94:
                    frameSel = tickFrame(row, 0, 3, 2);
                    addSprite(112, row, fishFrames[frameSel], 0);
                    break;
                case 30:
                    addSprite(75, row, birdFrames[4], 1);
                    break;
                case 31:
                    addSprite(75, row, birdFrames[3], 1);
                    break;
                case 32:
                    addEntry(180, row, 1);
                    break;
                case 33:
                    addEntry(57, row, baseIndex);
                    break;
                case 34:
                    addEntry(128, row, baseIndex);
                    break;
                case 35:
                    addEntry(129, row, baseIndex);
                    break;
                case 36:
                    addEntry(98, row, baseIndex);
                    break;
                case 37:
                    addEntry(123, row, baseIndex);
                    break;
                case 38:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(141, row, hammerFrames[frameSel], 1);
                    break;
                case 39:
                    addEntry(92, row, baseIndex);
                    break;
                case 40:
                    addSprite(69, row, slimeFrames[1], 0);
                    break;
                case 42:
                    addSprite(69, row, slimeFrames[2], 0);
                    break;
                case 43:
                    addSprite(69, row, slimeFrames[2], 0);
                    break;
                case 44:
                    addSprite(74, row, mushFrames[0], 0);
                    break;
                case 45:
                    addSprite(75, row, birdFrames[0], 0);
                    break;
                case 46:
                    addEntry(26, row, baseIndex);
                    break;
                case 47:
                    addEntry(27, row, baseIndex);
                    break;
                case 51:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(179, row, keyFrames[frameSel], 1);
                    break;
                case 53:
                    frameSel = tickFrame(row, 0, 3, 2);
                    addSprite(138, row, cannonFrames[frameSel], 0);
                    break;
                case 54:
                    addEntry(160, row, baseIndex);
                    break;
                case 55:
                    addEntry(91, row, baseIndex);
                    break;
                case 56:
                case 88:
                    addEntry(55, row, baseIndex);
                    break;
                case 57:
                case 89:
                    addEntry(56, row, baseIndex);
                    break;
                case 58:
                case 92:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(114, row, switchFrames[frameSel], 0);
                    break;
                case 59:
                case 93:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(113, row, doorFrames[frameSel], 0);
                    break;
                case 60:
                    frameSel = tickFrame(row, 0, 2, 2);
                    // Two separate images take turns here instead of two regions of one image.
                    if (frameSel == 0) {
                        addEntry(124, row, baseIndex);
                    } else {
                        addEntry(125, row, baseIndex);
                    }
                    break;
                case 62:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(126, row, bossFrames[frameSel], 0);
                    break;
                case 63:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(163, row, ropeFrames[frameSel], 0);
                    break;
                case 71:
                    frameSel = tickFrame(row, 0, 3, 2);
                    // The main ghost band: frames 0 to 2 on layer 110, moved up by scrollAdjust.
                    addSpriteOffset(147, row, ghostFrames[frameSel], 0, scrollAdjust, 100);
                    // Creep and the kill lines only act while game.cooldown and shakeTimer are
                    // both below 1.
                    if (game.cooldown < 1 && shakeTimer < 1) {
                        if (game.stageId == 9) {
                            // This runs once per type-71 row: stage 9 has four, so while the hero
                            // is above y 1749 each drawScenery call adds 4 to swayTick and moves
                            // cameraY and scrollAdjust up 2 px.
                            if (game.hero.posY < 1749 && ++swayTick % 2 == 0) {
                                cameraY--;
                                scrollAdjust--;
                            }
                            // health is zeroed once the hero is within 46 px of the ghost's current
                            // top. Example for stage 9: after scrollAdjust reaches −100 the line
                            // is at 1920 − 100 − 46 = 1774.
                            if (game.hero.posY >= 1920 + scrollAdjust - 46) {
                                game.hero.health = 0;
                            }
                        } else if (game.stageId == 10) {
                            // Stage 10 has five rows, so the creep alternates between 2 and 3 px
                            // per drawScenery call.
                            if (game.hero.posY < 2493 && ++swayTick % 2 == 0) {
                                cameraY--;
                                scrollAdjust--;
                            }
                            if (game.hero.posY >= 2641 + scrollAdjust - 46) {
                                game.hero.health = 0;
                            }
                        } else if (game.stageId == 11) {
                            // Stage 11 does not creep; any hero y of 675 or more sets health to 0.
                            if (game.hero.posY >= 675) {
                                game.hero.health = 0;
                            }
                        }
                    }
                    // tickFrame is called twice per row per drawScenery call, so the row's counter
                    // rises by 2 each call: the main band changes frame every call, and these
                    // small sprites step through entries 3 to 8 at speed 3.
                    frameSel = tickFrame(row, 3, 6, 3);
                    // Two small sprites ride on the band at (+22, −25) and (+100, −20), on layer
                    // 112.
                    addSpriteOffset(147, row, ghostFrames[frameSel], 22, -25 + scrollAdjust, 102);
                    addSpriteOffset(147, row, ghostFrames[frameSel], 100, -20 + scrollAdjust, 102);
                    break;
                case 84:
                    addSprite(33, row, coinFrames[baseIndex], 1);
                    break;
                case 85:
                    addSprite(33, row, coinFrames[1], 1);
                    break;
                case 86:
                    frameSel = tickFrame(row, 0, 3, 2);
                    addSprite(93, row, crawlerFrames[frameSel], 0);
                    break;
                case 87:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(65, row, gemFrames[frameSel], 0);
                    break;
                case 90:
                    frameSel = tickFrame(row, 0, 2, 2);
                    addSprite(122, row, boxFrames[frameSel], 0);
                    break;
                case 91:
                    addEntry(66, row, baseIndex);
                    break;
            }
        }
    }

    /**
     * Draws the row's image at its x and y on layer 10 + layerOffset. The row's column 3 is the transform.
     */
    void addEntry(int imageId, int row, int layerOffset) {
        Painter.drawImage(imageId, sceneryTable[row][1], sceneryTable[row][2], 36, (byte) sceneryTable[row][3], 10 + layerOffset);
    }

    /**
     * As addEntry, but draws only the given source rectangle of the image.
     */
    void addSprite(int imageId, int row, int frame[], int layerOffset) {
        Painter.draw(imageId, sceneryTable[row][1], sceneryTable[row][2], frame, 36, (byte) sceneryTable[row][3], 10 + layerOffset);
    }

    /**
     * The first parameter is not read; the sprite goes 10 px above the row's y.
     */
    void addSpriteAt(int unused, int imageId, int row, int frame[], int layerOffset) {
        Painter.draw(imageId, sceneryTable[row][1], sceneryTable[row][2] - 10, frame, 36, (byte) sceneryTable[row][3], 10 + layerOffset);
    }

    /**
     * Adds (dx, dy) to the row's position; drawScenery uses it for the cow's moving part and the
     * ghost bands.
     */
    void addSpriteOffset(int imageId, int row, int frame[], int dx, int dy, int layerOffset) {
        Painter.draw(imageId, sceneryTable[row][1] + dx, sceneryTable[row][2] + dy, frame, 36, (byte) sceneryTable[row][3], 10 + layerOffset);
    }

    /**
     * With flip false, transform 0 is used instead of the row's column 3.
     */
    void addSpriteFlip(int imageId, int row, boolean flip, int frame[], int dx, int dy, int layerOffset) {
        Painter.draw(imageId, sceneryTable[row][1] + dx, sceneryTable[row][2] + dy, frame, 36, flip ? (byte) sceneryTable[row][3] : 0, 10 + layerOffset);
    }

    /**
     * With useRowTransform false, transform 0 is used instead of the row's column 3.
     */
    void addSpriteCond(int imageId, int row, int frame[], boolean useRowTransform, int layerOffset) {
        Painter.draw(imageId, sceneryTable[row][1], sceneryTable[row][2], frame, 36, useRowTransform ? (byte) sceneryTable[row][3] : 0, 10 + layerOffset);
    }

    /**
     * Advances the row's counter and maps it to start + (counter / speed) % count; the counter
     * wraps to 0 after 1000. Example tickFrame(row, 3, 6, 3): counters 9 to 11 give frame 6. With no
     * animFrames it always returns 0. idx must be below animFrames.length.
     */
    int tickFrame(int idx, int start, int count, int speed) {
        if (animFrames != null) {
            animFrames[idx]++;
            if (animFrames[idx] > 1000) {
                animFrames[idx] = baseIndex;
            }
            return start +
                    (animFrames[idx] / speed) % count;
        }
        return 0;
    }

    int tickSharedFrame(int start, int count, int speed) {
        // Same mapping as tickFrame but on the single cycleTick counter; with count 4 and speed 2,
        // counters 1 to 8 give 0, 1, 1, 2, 2, 3, 3, 0.
        cycleTick++;
        if (cycleTick > 1000) {
            cycleTick = baseIndex;
        }
        return start + (cycleTick / speed) % count;
    }

    public void tickCounters(short bundleData[][]) {
        if (bundleData == null) {
            return;
        }

        // blinkFrame runs 0, 1 and frameIndex 0, 1, 2; both advance once per call.
        if (++blinkFrame >= 2) {
            blinkFrame = baseIndex;
        }
        if (++frameIndex >= 3) {
            frameIndex = baseIndex;
        }
    }

    /**
     * 更新摄像机高度（震屏）
     */
    public void updateShake() {
        // Each shake tick moves cameraY 2 px down when game.timeLeft is even and 2 px up when it
        // is odd, so the shake relies on timeLeft changing between calls. The clamp below runs on
        // every call, shaking or not.
        if (shakeTimer > 0) {
            shakeTimer--;
            cameraY = game.timeLeft % 2 == 0 ? (short) (cameraY + 2) : (short) (cameraY - 2);
        }
        // Example: 30 rows of 24 px and a 360 px view keep cameraY within 0 to 360.
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, mapCells[1] * tileHeight - viewHeight);
    }

    public void resetCameraY() {
        // Places the camera at the map bottom with 24 px tiles and a 360 px view written out: 40
        // rows give 960 − 360 = 600.
        cameraY = mapCells[1] * 24 - 360;
        System.out.println("setOffY=" + cameraY);
    }

    /**
     * 摄像机跟随角色移动
     */
    public void followFlightCamera(int heroX, int heroY, boolean facingLeft)//角色坐标
    {
        // facingLeft true keeps the hero 30 px from the view's right edge, false keeps it 30 px from the
        // left. Within 20 px of that spot the camera snaps; otherwise it moves 20 px per call.
        // Example with view 360, facingLeft false, hero x 500 and camera 400: 420, 440, 460, then it
        // snaps to 470.
        short anchorX = 30;
        short anchorY = 180;
        // Nothing moves while game.dead is set.
        if (game.dead)
            return;
        if (facingLeft) {
            if (Math.abs(heroX - (cameraX + viewWidth - anchorX)) <= 20) {
                cameraX = heroX - (viewWidth - anchorX);
            } else {
                if (heroX - cameraX < viewWidth - anchorX)
                    cameraX -= 20;
                if (heroX - cameraX > viewWidth - anchorX)
                    cameraX += 20;
            }
        } else if (Math.abs(heroX - (cameraX + anchorX)) <= 20) {
            cameraX = heroX - anchorX;
        } else {
            if (heroX - cameraX > anchorX)
                cameraX += 20;
            if (heroX - cameraX < anchorX)
                cameraX -= 20;
        }
        // limitedCamera keeps cameraX from minCameraX to maxCameraX − 360; otherwise only the 0
        // floor applies before the width cap below.
        if (limitedCamera) {
            cameraX = (short) Math.max(cameraX, minCameraX);
            cameraX = (short) Math.min(cameraX, maxCameraX - 360);
        } else {
            cameraX = (short) Math.max(cameraX, 0);
        }
        // mapWidthPx is forced to 4800 here, so cameraX never exceeds 4440 in this method,
        // whatever map is loaded.
        mapWidthPx = 4800;
        cameraX = (short) Math.min(cameraX, mapWidthPx - 360);
        // The switch has only a default branch, so every stage takes the same vertical rule.
        switch (game.stageId) {
            default:
                // Vertical easing: more than 20 px away from 180 px below the top moves 20 px per
                // call, otherwise it snaps.
                if (Math.abs(heroY - cameraY - anchorY) > 20) {
                    if (heroY - cameraY - anchorY >= 20)
                        cameraY += 20;
                    else
                        cameraY -= 20;
                } else {
                    cameraY = (short) (heroY - anchorY);
                }

                // maxCameraY is set to 320 on each call. If viewHeight is 360 the cap is −40, and
                // since it is applied after the 0 floor, cameraY ends at −40.
                maxCameraY = 320;
                cameraY = (short) Math.max(cameraY, 0);
                cameraY = (short) Math.min(cameraY, maxCameraY - viewHeight);

                break;
        }
    }

    /**
     * 摄像机跟随角色移动
     */
    public void followCamera(int heroX, int heroY, boolean facingLeft)//角色坐标
    {
        // Same easing as followFlightCamera, with the hero 120 px from the leading edge and 180 px
        // below the top. Does nothing while the hero is dead or Player.autoScroll is off. During a
        // script it only runs in stages 1, 16 and 20 or in hero state 21.
        short anchorX = 120;
        short anchorY = 180;
        if (game.dead)
            return;
        if (game.scriptPlaying && (game.stageId != 1) && (game.stageId != 16) && (game.stageId != 20) && (game.hero.state != 21))
            return;
        if (!Player.autoScroll) return;
        if (facingLeft) {
            if (Math.abs(heroX - (cameraX + viewWidth - anchorX)) <= 20) {
                cameraX = heroX - (viewWidth - anchorX);
            } else {
                if (heroX - cameraX < viewWidth - anchorX)
                    cameraX -= 20;
                if (heroX - cameraX > viewWidth - anchorX)
                    cameraX += 20;
            }
        } else if (Math.abs(heroX - (cameraX + anchorX)) <= 20) {
            cameraX = heroX - anchorX;
        } else {
            if (heroX - cameraX > anchorX)
                cameraX += 20;
            if (heroX - cameraX < anchorX)
                cameraX -= 20;
        }
        if (limitedCamera) {
            cameraX = (short) Math.max(cameraX, minCameraX);
            cameraX = (short) Math.min(cameraX, maxCameraX - 360);
        } else {
            cameraX = (short) Math.max(cameraX, 0);
        }
        // The right bound is the map width, as in clampCamera; with 100 columns of 24 px and a 360
        // px view cameraX stops at 2040.
        cameraX = (short) Math.min(cameraX, mapCells[baseIndex] * tileWidth - viewWidth);
        // Stages 9 and 10 are not followed vertically. Their cameraY is moved by the ghost rows in
        // drawScenery and only clamped here.
        if (game.stageId == 9 || game.stageId == 10) {
            cameraY = (short) Math.max(cameraY, 0);
            cameraY = (short) Math.min(cameraY, mapCells[1] * tileHeight - viewHeight);
        } else {
            // Same vertical easing as followFlightCamera, but bounded by the map height instead of
            // maxCameraY.
            switch (game.stageId) {
                default:
                    if (Math.abs(heroY - cameraY - anchorY) > 20) {
                        if (heroY - cameraY - anchorY >= 20)
                            cameraY += 20;
                        else
                            cameraY -= 20;
                    } else {
                        cameraY = (short) (heroY - anchorY);
                    }
                    cameraY = (short) Math.max(cameraY, 0);
                    cameraY = (short) Math.min(cameraY, mapCells[1] * tileHeight - viewHeight);
                    break;
            }
        }
    }

    int tileIndexAt(int x, int y) {
        // Row-major index with no bounds check; with 24 px tiles and 100 columns, (50, 30) is row
        // 1, column 2, index 102. Every caller here tests tileValueAt first, so the index is only
        // reached for points on the map.
        int cellx = x / tileWidth;
        return y / tileHeight * mapCells[baseIndex] + cellx;
    }

    public boolean isSolidAt(int x, int y) {
        if (mapTiles == null)
            return false;
        if (tileValueAt(x, y) == -1) {
            return false;
        }

        // True only when the cell's mapFlags byte is 2 (TILE_HALF) and its mapTiles type is
        // TILE_SOLID, that is bit 9 set with bit 8 clear.
        if (hasTileFlag(tileIndexAt(x, y), TILE_HALF) && tileTypeAt(tileIndexAt(x, y)) == TILE_SOLID) {
            return true;
        }
        return false;
    }

    public boolean isHazardAt(int x, int y) {
        if (mapTiles == null)
            return false;
        if (tileValueAt(x, y) == -1) {
            return false;
        }
        // Needs the same mapFlags value 2 but type TILE_EMPTY, with bits 8 and 9 both clear.
        if (hasTileFlag(tileIndexAt(x, y), TILE_HALF) && tileTypeAt(tileIndexAt(x, y)) == TILE_EMPTY) {
            return true;
        }
        return false;
    }

    public final boolean isSpecialAt(int x, int y) {
        if (mapTiles == null)
            return false;
        if (tileValueAt(x, y) == -1) {
            return false;
        }

        // Depends only on the cell's mapFlags byte being 3; the tile's type bits are not read.
        if (hasTileFlag(tileIndexAt(x, y), TILE_SLOPE)) {
            return true;
        }
        return false;
    }

    public boolean isOpenAt(int x, int y) {
        // Points off the map or on −1 cells count as open, and so does any cell whose flag is 3,
        // 2, 1 or −1, the last including bytes outside −1 to 3; only flag 0 is closed. There is no
        // null test, so a map must be loaded.
        if (tileValueAt(x, y) == -1 || hasTileFlag(tileIndexAt(x, y), TILE_SLOPE) || hasTileFlag(tileIndexAt(x, y), TILE_HALF) || hasTileFlag(tileIndexAt(x, y), TILE_SOLID) || hasTileFlag(tileIndexAt(x, y), TILE_NONE)) {
            return true;
        }

        return false;
    }

    public final boolean isPassable(int x, int y) {
        if (mapTiles == null)
            return true;
        // Off-map and −1 points, flag 2 and flag −1 pass; flags 0, 1 and 3 block. With no map
        // loaded everything passes.
        if (tileValueAt(x, y) == -1 || hasTileFlag(tileIndexAt(x, y), TILE_HALF) || hasTileFlag(tileIndexAt(x, y), TILE_NONE)) {

            return true;
        }
        return false;
    }

    public boolean isFreeAt(int x, int y) {
        if (mapTiles == null)
            return true;
        // Same test as isOpenAt, plus a true result when no map is loaded.
        if (tileValueAt(x, y) == -1 || hasTileFlag(tileIndexAt(x, y), TILE_SLOPE) || hasTileFlag(tileIndexAt(x, y), TILE_HALF) || hasTileFlag(tileIndexAt(x, y), TILE_SOLID) || hasTileFlag(tileIndexAt(x, y), TILE_NONE)) {

            return true;
        }
        return false;
    }

    // 坐标超出地图返回-1，否则返回瓦块的低8位
    public short tileValueAt(int x, int y) {
        // Java division truncates toward zero, so with 24 px tiles any x from −23 to −1 gives
        // column 0 and counts as on the map; the same holds for y.
        int col = x / tileWidth;
        int row = y / tileHeight;

        if (col < 0 || col >= mapCells[baseIndex] || row < 0 || row >= mapCells[1])
            return -1;

        int tileIdx = row * mapCells[baseIndex] + col;
        short tileType = baseIndex;
        try {
            tileType = mapTiles[tileIdx];
            // Values above 255 keep their low 8 bits, for example 517 (0x205) gives 5; values up
            // to 255, including −1, are returned as stored.
            if (tileType > 255)
                tileType &= 0xff;
        } catch (Exception e) {
            // Reached when mapTiles is null or shorter than the header says; the method then
            // returns 0.
            System.out.println("inMapData");
        }
        return tileType;
    }

    /**
     * Returns bit 6 of value. Shifting left by 1 and then right by 7 leaves that bit in position 0: 64
     * gives 1 and 128 gives 0.
     */
    public static int extractBit6(int value) {
        return value << 1 >> 7 & 1;
    }

    public static int maskLow6(int value) {
        // Keeps values 0 to 63; for example 200 gives 8.
        return value & 63;
    }

    static int unsignedByte(byte value) {
        // Maps −128 to −1 onto 128 to 255, so −1 gives 255; non-negative values pass through.
        int result = value;
        if (value < 0)
            result += 256;
        return result;
    }

    public static void drawRepeatRow(int imageId, int y, int speed, int layer, boolean unmirrored) {
        // Draws viewWidth / width + 2 copies side by side. The start offset is
        // cameraX·speed·10/800, 7/8 of cameraX at speed 70, so the row drifts back by 1/8 of each
        // camera move; the empty loop then adds whole widths until the first copy starts less than
        // one width left of the camera. Example: cameraX 800 and width 200 give offset 700 and
        // copies at 700, 900, 1100.
        int width = (Painter.imageOf(imageId)).getWidth();
        int copies = viewWidth / width + 2;
        int offset;
        for (offset = cameraX * speed * 10 / 800; cameraX - offset >= width; offset += width) {
        }

        // unmirrored picks transform 0, otherwise transform 1.
        for (int copy = 0; copy < copies; copy++)
            Painter.drawImage(imageId, offset + copy * width, y, 20, unmirrored ? (byte) baseIndex : (byte) 1, layer);

    }

    public void noopF(int i, int k, boolean flag) {
    }

    /**
     * 加载瓦片地图数据
     */
    public void loadMap(String name) {

        mapTiles = null;

        // A missing resource gives a null stream from getResourceAsStream; the first read then
        // throws NullPointerException, which the IOException handler below does not catch.
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/mapdat/" + name));
        try {
            // File layout, big-endian as DataInputStream reads it: two header shorts, tile height
            // and width as bytes, row and column counts as shorts, one short per cell, then one
            // flag byte per cell. A 100×40 map is 10 + 8000 + 4000 = 12010 bytes.
            mapVersion = dis.readShort();
            mapHeaderB = dis.readShort();
            tileHeight = dis.readByte();
            tileWidth = dis.readByte();
            // Rows come before columns in the file, the reverse of the mapCells index order.
            mapCells[1] = dis.readShort();
            mapCells[baseIndex] = dis.readShort();

            int cellCount = mapCells[baseIndex] * mapCells[1];
            mapTiles = new short[cellCount];
            mapFlags = new byte[cellCount];
            for (int cell = 0; cell < mapTiles.length; cell++) {
                mapTiles[cell] = dis.readShort();
            }
            for (int cell = 0; cell < mapFlags.length; cell++) {
                mapFlags[cell] = dis.readByte();
            }
            // uniqueTiles lists each distinct image number once, in first-seen order. drawTileMap
            // (through indexOfTile) and Painter.setLevelTiles both use positions in this list,
            // so the order must not change. −1 never enters the list: valueIfNew returns −1 for
            // it, which reads as "already present".
            Vector distinct = new Vector();
            for (int cell = 0; cell < mapTiles.length; cell++) {
                // Only the low 8 bits enter the list, so tiles that differ only in bits 8 and 9
                // share one image entry.
                int value = valueIfNew(distinct, tileByteAt(cell));
                if (value == -1);
                else
                    distinct.addElement(new Integer(value));
            }
            uniqueTiles = new int[distinct.size()];
            for (int index = 0; index < uniqueTiles.length; index++)
                uniqueTiles[index] = ((Integer) distinct.elementAt(index)).intValue();

            // Painter receives the finished list together with levelIndex.
            Painter.setLevelTiles(uniqueTiles, levelIndex);
            // The stream is closed only on this path; a read error leaves it open.
            dis.close();

        } catch (IOException e) {
            // On a read error the arrays keep what was read so far and unread entries stay 0.
            // uniqueTiles and Painter keep the previous map's list.
            System.out.println("load map error");
        }
    }


    /**
     * Returns value when it is not yet in values and −1 when it is. A value of −1 therefore cannot be
     * told apart from a duplicate.
     */
    int valueIfNew(Vector values, int value) {
        // Each call scans the whole list, so building uniqueTiles costs about cells × distinct
        // values comparisons.
        for (int j = 0; j < values.size(); j++)
            if (((Integer) values.elementAt(j)).intValue() == value)
                return -1;

        return value;
    }


    short tileByteAt(int index) {
        // Same masking as tileValueAt but by index with no bounds check; −1 stays −1.
        short value = mapTiles[index];
        if (value > 255) {
            value &= 0xff;
        }
        return value;
    }

    byte tileTypeAt(int index) {
        byte type = -1;
        // Bit 8 is tested first: with it set the result is TILE_HALF whatever bit 9 holds;
        // otherwise bit 9 gives TILE_SOLID, and with neither bit the result is 0, TILE_EMPTY. A
        // stored −1 has both bits set and reads as TILE_HALF.
        if ((mapTiles[index] & 0x100) == 256) {
            type = TILE_HALF;
        } else if ((mapTiles[index] & 0x200) == 512) {
            type = TILE_SOLID;
        } else if ((mapTiles[index] & 0x300) == 768) {
            type = TILE_SLOPE;
        } else
            type = 0;
        return type;
    }

    boolean hasTileFlag(int index, int flag) {
        int flags;
        // Bytes −1 to 3 map to themselves and every other byte to −1, so asking for TILE_NONE also
        // matches bytes such as 4 or −2. index must lie within mapFlags.
        switch (mapFlags[index]) {
            case -1:
                flags = -1;
                break;
            case 0:
                flags = 0;
                break;
            case 1:
                flags = 1;
                break;
            case 2:
                flags = 2;
                break;
            case 3:
                flags = 3;
                break;
            default:
                flags = -1;
                break;
        }


        return flags == flag;
    }


}
