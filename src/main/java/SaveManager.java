/*
 * Holds the game's item, deck, upgrade and save-slot state, mostly in static tables, and draws and
 * drives the menus that use it: the upgrade panel, the settings grid, the save/load slot page and
 * short message boxes. initTables must run before anything reads itemStats, equipmentNames or
 * prices. applyItemEffects then folds the equipped deck rows and the stored bonuses into the
 * hero's stats. Items move between the 40-row archive and the 3-row deck through pushEntry,
 * removeEntry and recordDrop, and removeEntry and recordDrop keep filled rows first so that
 * countFilled can stop at the first empty row. The key handlers move the shared selection cursors
 * that the draw methods read, and save and load keep one MIDP record per slot at record id slot +
 * 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveManager {
    GameScreen game;
    Player menu;
    /**
     * Indexed [item code][column]. Column 0 holds the code and column 9 holds code / 10. Column 3
     * holds power for codes 0–9, column 4 holds defense for 10–19 and column 6 holds cooldown for
     * 20–29. Columns 7 and 8 each have one value, for codes 30 and 31. Anything initTables does
     * not set stays 0.
     */
    static short[][] itemStats;
    static String[] labels;
    static String[] equipmentNames;
    static short[] prices;
    /**
     * Written and read back as the last int of a save record.
     */
    static int limit = 50;
    public static final int ITEM_COUNT = 10;
    static int mode = 1;
    /**
     * Flat power and defense bonuses that applyItemEffects adds after the level's base stats; both
     * are stored in every save.
     */
    static int[] bonus = {0, 0};
    /**
     * Shared menu cursors, one per screen. Index 0 is the upgrade row (0–3), 2 the deck row, 3 the
     * archive row, 6 the save slot (0–3) and 8 the settings option. Leaving the upgrade panel
     * resets all fourteen to 0.
     */
    static int[] selection = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static final byte CATEGORY_NONE = 0;
    static final byte CATEGORY_WEAPON = 1;
    static final byte CATEGORY_ARMOR = 2;
    static final byte CATEGORY_SHIELD = 3;
    static final byte CATEGORY_BOOTS = 4;
    static final byte CATEGORY_RING = 5;
    static final byte CATEGORY_CHARM = 6;
    static final byte CATEGORY_ORB = 7;
    static final byte CATEGORY_SCROLL = 8;
    static final byte CATEGORY_GEM = 9;
    static final byte CATEGORY_MISC = 10;
    static final byte CATEGORY_KEY = 11;
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_5 = 5;
    public static final int KIND_2_ALT = 2;
    public static final int KIND_6 = 6;
    public static final int KIND_4 = 4;
    byte frame = 0;
    /**
     * Currency the upgrade panel spends at 5 per purchase. It is a short because save writes it
     * with writeShort and load reads it with readShort.
     */
    static short coins = 20;
    static final byte LEVEL_CAP = 5;
    /**
     * Progress of each of the four upgrade rows toward its next level. It restarts at 0 on every
     * level-up.
     */
    short[] progress = {0, 0, 0, 0};
    /**
     * Indexed by level, not by row, so every row needs 5, then 10, then 15 progress. The 0 at
     * level 3 marks the top level, where purchases stop and the bar is drawn full.
     */
    short[] thresholds = {5, 10, 15, 0};
    /**
     * Level of each upgrade row, from 0 to 3. The panel shows it plus one.
     */
    short[] levels = {0, 0, 0, 0};
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    public static final int SLOT_7 = 7;
    boolean loaded;
    public static final byte MAX_STAT = 15;
    public static final byte TIER_0 = 0;
    public static final byte TIER_1 = 1;
    public static final byte TIER_2 = 2;
    public static final byte TIER_3 = 3;
    public static final byte TIER_4 = 4;
    public static final byte TIER_5 = 5;
    public static final byte TIER_6 = 6;
    public static final byte TIER_7 = 7;
    public static final byte TIER_8 = 8;
    public static final byte TIER_9 = 9;
    public static final byte TIER_10 = 10;
    public static final byte TIER_11 = 11;
    public static final byte STATE_0 = 0;
    public static final byte STATE_1 = 1;
    public static final byte STATE_2 = 2;
    public static final byte DEFAULT_LEVEL = 50;
    public static final byte FLAG_0 = 0;
    public static final byte FLAG_1 = 1;
    public static final byte FLAG_2 = 2;
    public static final byte FLAG_3 = 3;
    int[] colors = {0xffffff, 0x6366f4, 0xfc00ff, 0xfffc00};
    /**
     * Inventory of up to 40 rows. Each row holds the item code in column 0, its level in column 1
     * and a stack count in column 2. A row with count 0 is empty, and empty rows are kept after
     * all filled rows.
     */
    static byte[][] archive = new byte[40][15];
    static final int MAX_SLOTS = 4;
    static final int MAX_DECKS = 4;
    static int DEFAULT_TIMER = 10;
    boolean menuOpen;
    int actionCount;
    /**
     * The three equipped rows. They use the archive layout, plus a bonus id in column 10 that
     * pushEntry writes and applyItemEffects reads.
     */
    static byte[][] deck = new byte[3][15];
    static byte[] codes = {12, 13, 11};
    static byte[] flags = {0, 1};
    /**
     * Nine-int event entries that queueEvent appends in call order.
     */
    static Vector commands = new Vector();
    /**
     * Seven header bytes per save slot: year % 100, month 1–12, day, hour, minute, second and hero
     * level. A month of 0 marks a slot that holds no save.
     */
    static byte[][] slotInfo = new byte[MAX_SLOTS][7];
    Calendar calendar;
    RecordStore store;

    /**
     * Builds the Player that serves as the animated preview on the settings screen; its facing is
     * set to 1 once, here.
     */
    public SaveManager(GameScreen game) {
        this.game = game;
        this.menu = new Player(this.game);
        this.menu.facing = 1;
    }

    /**
     * Fills the static item tables, so it must run before any method indexes itemStats,
     * equipmentNames or prices. equipmentNames and prices have 44 entries each and line up with
     * itemStats rows by item code. itemStats itself has 50 rows.
     */
    public void initTables() {
        itemStats = new short[50][15];
        labels = new String[50];
        for (int i = 0; i < 50; i++) {
            itemStats[i][0] = (short) i;
            // Groups codes by tens, so code 23 gets 2. This matches the kind that applyItemEffects
            // computes as code / 10.
            itemStats[i][9] = (short) (i / 10);
            labels[i] = "";
        }
        equipmentNames = new String[]{
                "铁枪",
                "精铁枪",
                "钢枪",
                "寒铁枪",
                "梨花枪",
                "盘龙枪",
                "涯角枪",
                "龙胆枪",
                "真龙胆",
                "豪龙胆",
                "布衣",
                "皮甲",
                "铜甲",
                "铁甲",
                "精铁甲",
                "钢甲",
                "寒铁甲",
                "龙鳞甲",
                "紫金甲",
                "白龙甲",
                "布靴",
                "皮靴",
                "铜靴",
                "铁靴",
                "精铁靴",
                "钢靴",
                "寒铁靴",
                "龙鳞靴",
                "紫金靴",
                "魅影靴",
                "金创药",
                "仙玉露",
                "强化石",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        };
        prices = new short[]{
                50, 100, 200, 500, 1000, 2000, 4000, 6000, 7500, 9999,
                40, 80, 160, 400, 800, 1600, 3200, 5000, 6000, 7000,
                30, 60, 120, 300, 600, 1200, 2400, 3200, 4500, 6000,
                60, 60, 300,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        // Each values array fills its column only for rows 0 up to its own length minus one (43 or
        // 44 rows), so later rows keep the 0 from allocation. Here codes 0–9 get rising power
        // values from 20 to 255.
        short[] values3 = {
                20, 35, 50, 73, 101, 125, 158, 180, 210, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for (int i = 0; i < values3.length; i++) {
            itemStats[i][3] = values3[i];
        }
        short[] values5 = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for (int i = 0; i < values5.length; i++) {
            itemStats[i][5] = values5[i];
        }
        // Codes 10–19 get defense values from 15 to 100, the column applyItemEffects adds for kind
        // 1.
        short[] values4 = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 22, 30, 38, 45, 52, 60, 70, 80, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for (int i = 0; i < values4.length; i++) {
            itemStats[i][4] = values4[i];
        }
        // Only code 30 gets a value in column 7.
        short[] values7 = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for (int i = 0; i < values7.length; i++) {
            itemStats[i][7] = values7[i];
        }
        // Codes 20–29 get cooldown values from 2 to 20 in steps of 2, the column applyItemEffects
        // adds for kind 2.
        short[] values6 = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for (int i = 0; i < values6.length; i++) {
            itemStats[i][6] = values6[i];
        }
        // Only code 31 gets a value in column 8.
        short[] values8 = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for (int i = 0; i < values8.length; i++) {
            itemStats[i][8] = values8[i];
        }
    }

    public void onPointerMove(int x, int y) {
    }

    public void onPointerDrag(int x, int y, int modifiers) {
    }

    /**
     * Draws value as decimal digits cut from a digit strip, most significant first. It returns the
     * digit count whether or not it draws, so a caller can measure a number by passing doDraw
     * false. The 10-entry digits array covers any non-negative int. For value 305 the loop stores
     * 5, 0 and 3, then draws 3, 0 and 5 at x, x + (digitWidth + spacing) and x + 2 × (digitWidth +
     * spacing).
     */
    public static int drawNumber(int imageSlot, int value, int x, int y, int digitWidth, int spacing, int imageIndex, int digitY, int digitH, int digitY2, boolean doDraw) {
        int i = digitWidth;
        int digitCount = 0;
        int[] digits = new int[10];
        // The do-while makes value 0 produce one digit rather than none.
        do {
            digits[digitCount] = value % 10;
            value /= 10;
            digitCount++;
        } while (value > 0);
        if (doDraw) {
            for (int d = 0; d < digitCount; d++) {
                // digit × digitWidth selects that digit's cell, so the strip must hold 0–9 in
                // order, each digitWidth wide.
                Painter.drawRegion(imageSlot, x + d * (i + spacing), y, digits[(digitCount - 1) - d] * digitWidth, digitY2, digitWidth, digitH, imageIndex, (byte) 0, digitY);
            }
            return digitCount;
        }
        return digitCount;
    }


    /**
     * Splits digits and returns the count the same way drawNumber does. Here the game_state
     * argument is the gap between digits, and digitOffset is added to each cell position so that
     * one image can hold more than one strip side by side. With digitWidth 9, offset 0 and digit
     * 4, the cell starts at 36.
     */
    public static int drawNumberWithOffset(int imageSlot, int value, int x, int y, int digitWidth, int game_state, int imageIndex, int digitY, int digitH, int digitOffset, int digitY2, boolean drawDigits) {
        int i = digitWidth;
        int digitCount = 0;
        int[] digits = new int[10];
        do {
            digits[digitCount] = value % 10;
            value /= 10;
            digitCount++;
        } while (value > 0);
        if (drawDigits) {
            for (int d = 0; d < digitCount; d++) {
                Painter.drawRegion(imageSlot, x + d * (i + game_state), y, digits[(digitCount - 1) - d] * digitWidth + digitOffset, digitY2, digitWidth, digitH, imageIndex, (byte) 0, digitY);
            }
            return digitCount;
        }
        return digitCount;
    }

    public void onPress(int x, int y) {
    }

    /**
     * Draws the upgrade screen at the camera origin. It shows a blinking cursor on selection[0],
     * the coin count, a progress bar and a level number for each of the four rows, the cost of the
     * next level and a damage preview for the selected row. Reaching this screen moves tutorial
     * step 8 on to 9.
     */
    public void drawUpgradePanel(int x, int game_state) {
        if (GameCanvas.tutorialStep == 8) {
            GameCanvas.tutorialStep = 9;
        }
        Painter.drawImage(69, LevelScene.cameraX, LevelScene.cameraY, 20, (byte) 0, 0);
        short[][] slotPos = {{13, 51}, {13, 81}, {13, 112}, {13, 142}};
        // frame alternates 1, 0, 1, 0 on successive calls and picks one of the two cursor
        // rectangles in frames, so the cursor blinks at half the draw rate.
        if (++frame > 1) {
            frame = 0;
        }
        short[][] frames = {{0, 0, 15, 15}, {16, 0, 17, 16}};
        Painter.draw(89, LevelScene.cameraX + slotPos[selection[0]][0] - 3, LevelScene.cameraY + slotPos[selection[0]][1] - 2, frames[frame], 20, (byte) 0, 20);
        drawNumberWithOffset(72, coins, LevelScene.cameraX + 136, LevelScene.cameraY + 28, 9, 1, 20, 22, 12, 0, 0, true);
        short[][] levelPos = {{63, 49}, {63, 79}, {63, 110}, {63, 141}};
        for (int i = 0; i < 4; i++) {
            // Bar width scales progress to 66 pixels against the threshold for the row's level:
            // progress 5 at level 1 (threshold 10) draws 33 pixels. At level 3 the threshold is 0,
            // so the full 66 is drawn instead of dividing by zero.
            Painter.drawRegion(79, LevelScene.cameraX + levelPos[i][0], LevelScene.cameraY + levelPos[i][1], 0, 0, thresholds[levels[i]] == 0 ? 66 : progress[i] * 66 / thresholds[levels[i]], 15, 20, (byte) 0, 0);
        }
        short[][] valuePos = {{57, 37}, {57, 68}, {57, 98}, {57, 128}};
        // Levels are stored from 0 and drawn plus one, so a row at level 0 shows 1.
        for (int i = 0; i < 4; i++) {
            drawNumberWithOffset(73, levels[i] + 1, LevelScene.cameraX + valuePos[i][0], LevelScene.cameraY + valuePos[i][1], 9, 1, 20, 22, 12, 0, 0, true);
        }
        Painter.drawText((byte) 4, "升级需星星:", LevelScene.cameraX + 10, LevelScene.cameraY + 167, 20, 0xffffff, 1);
        // The cost is read by the selected row's level, so it shows 0 once that row reaches level
        // 3.
        Painter.drawText((byte) 4, "" + thresholds[levels[selection[0]]], LevelScene.cameraX + 120, LevelScene.cameraY + 167, 20, 0xc036c7, 1);
        if (selection[0] == KIND_0) {
            if (levels[KIND_0] >= 3) {
                Painter.drawText((byte) 4, "已升至最高级", LevelScene.cameraX + 40, LevelScene.cameraY + 187, 20, 0xc036c7, 1);
            } else {
                // Shown damage is power * 2 plus 80 per level. The per-level step is 120 for row 1
                // and 100 for rows 2 and 3. With power 10 at level 1 it shows 100, and the arrow
                // shows 180 for the next level.
                Painter.drawText((byte) 4, "伤害:" + (game.hero.power * 2 + 80 * GameCanvas.sceneManager.levels[0]), LevelScene.cameraX + 40, LevelScene.cameraY + 187, 20, 0xffffff, 1);
                if (GameCanvas.sceneManager.levels[0] < 3) {
                    Painter.drawText((byte) 4, "↑   " + (game.hero.power * 2 + 80 * (GameCanvas.sceneManager.levels[0] + 1)), LevelScene.cameraX + 90, LevelScene.cameraY + 187, 20, 0xc036c7, 1);
                }
            }
        } else if (selection[0] == 1) {
            if (levels[1] >= 3) {
                Painter.drawText((byte) 4, "已升至最高级", LevelScene.cameraX + 40, LevelScene.cameraY + 187, 20, 0xc036c7, 1);
            } else {
                Painter.drawText((byte) 4, "伤害:" + (game.hero.power * 2 + 120 * GameCanvas.sceneManager.levels[1]), LevelScene.cameraX + 40, LevelScene.cameraY + 187, 20, 0xffffff, 1);
                if (GameCanvas.sceneManager.levels[1] < 3) {
                    Painter.drawText((byte) 4, "↑   " + (game.hero.power * 2 + 120 * (GameCanvas.sceneManager.levels[1] + 1)), LevelScene.cameraX + 90, LevelScene.cameraY + 187, 20, 0xc036c7, 1);
                }
            }
        } else if (selection[0] == 2) {
            if (levels[2] >= 3) {
                Painter.drawText((byte) 4, "已升至最高级", LevelScene.cameraX + 40, LevelScene.cameraY + 187, 20, 0xc036c7, 1);
            } else {
                Painter.drawText((byte) 4, "伤害:" + (game.hero.power * 2 + 100 * GameCanvas.sceneManager.levels[2]), LevelScene.cameraX + 40, LevelScene.cameraY + 187, 20, 0xffffff, 1);
                if (GameCanvas.sceneManager.levels[2] < 3) {
                    Painter.drawText((byte) 4, "↑   " + (game.hero.power * 2 + 100 * (GameCanvas.sceneManager.levels[2] + 1)), LevelScene.cameraX + 90, LevelScene.cameraY + 187, 20, 0xc036c7, 1);
                }
            }
        } else if (selection[0] == 3) {
            if (levels[3] >= 3) {
                Painter.drawText((byte) 4, "已升至最高级", LevelScene.cameraX + 40, LevelScene.cameraY + 187, 20, 0xc036c7, 1);
            } else {
                Painter.drawText((byte) 4, "伤害:" + (game.hero.power * 2 + 100 * GameCanvas.sceneManager.levels[3]), LevelScene.cameraX + 40, LevelScene.cameraY + 187, 20, 0xffffff, 1);
                if (GameCanvas.sceneManager.levels[3] < 3) {
                    Painter.drawText((byte) 4, "↑   " + (game.hero.power * 2 + 100 * (GameCanvas.sceneManager.levels[3] + 1)), LevelScene.cameraX + 90, LevelScene.cameraY + 187, 20, 0xc036c7, 1);
                }
            }
        }
    }

    /**
     * Handles keys on the upgrade screen. -7 goes to state 7 and clears every selection cursor.
     * -6, -5 and 53 buy progress for the selected row. -2/56 and -1/50 move the cursor down and
     * up.
     */
    public void handleUpgradeKey(int key) {
        switch (key) {
            case -7:
                GameCanvas.setState((byte) 7);
                for (int i = 0; i < selection.length; i++) {
                    selection[i] = 0;
                }
                return;
            case -6:
            case -5:
            case 53:
                switch (selection[0]) {
                    case KIND_0:
                        // A purchase needs 5 coins and a nonzero threshold, so nothing is spent at
                        // the top level. Each purchase adds 5 progress, so levelling up takes one
                        // purchase at level 0, two at level 1 and three at level 2. Taking a row
                        // from level 0 to 3 costs 30 coins.
                        if (coins >= 5 && thresholds[levels[KIND_0]] != 0) {
                            coins -= 5;
                            progress[KIND_0] += 5;
                            // Once the threshold is reached, progress restarts at 0 without
                            // carrying any excess, the level rises and state 62 is entered. The
                            // four cases differ only in the row index.
                            if (progress[KIND_0] >= thresholds[levels[KIND_0]]) {
                                progress[KIND_0] = 0;
                                levels[KIND_0]++;
                                GameCanvas.setState((byte) 62);
                                return;
                            }
                            return;
                        }
                        return;
                    case 1:
                        if (coins >= 5 && thresholds[levels[1]] != 0) {
                            coins -= 5;
                            progress[1] += 5;
                            if (progress[1] >= thresholds[levels[1]]) {
                                progress[1] = 0;
                                levels[1]++;
                                GameCanvas.setState((byte) 62);
                                return;
                            }
                            return;
                        }
                        return;
                    case 2:
                        if (coins >= 5 && thresholds[levels[2]] != 0) {
                            coins -= 5;
                            progress[2] += 5;
                            if (progress[2] >= thresholds[levels[2]]) {
                                progress[2] = 0;
                                levels[2]++;
                                GameCanvas.setState((byte) 62);
                                return;
                            }
                            return;
                        }
                        return;
                    case 3:
                        if (coins >= 5 && thresholds[levels[3]] != 0) {
                            coins -= 5;
                            progress[3] += 5;
                            if (progress[3] >= thresholds[levels[3]]) {
                                progress[3] = 0;
                                levels[3]++;
                                GameCanvas.setState((byte) 62);
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case -2:
            case 56:
                // Moving down from row 3 wraps to row 0; moving up from row 0 wraps to row 3 on
                // the next case.
                selection[0] = (selection[0] + 1) > 3 ? 0 : selection[0] + 1;
                return;
            case -1:
            case 50:
                selection[0] = (selection[0] - 1) < 0 ? 3 : selection[0] - 1;
                return;
            default:
                return;
        }
    }

    public void onSelect(int x, int y, int index, boolean selected) {
    }


    public void applyItemEffects() {
        game.hero.setDifficulty(game.hero.rank);
        game.hero.power += bonus[0];
        game.hero.defense += bonus[1];
        // Stats are rebuilt from scratch on every call: base stats for the level first, then the
        // stored bonuses, then each deck row with a count above 0. The kind is code / 10, so codes
        // 0–9 add column 3 to power, 10–19 add column 4 to defense, and 20–29 add column 6 to cooldown. Any
        // other kind is skipped.
        for (int i = 0; i < deck.length; i++) {
            // code is used directly as an itemStats row, so every counted deck row needs a code
            // below 50.
            byte code = deck[i][0];
            int kind = code / 10;
            byte bonusId = deck[i][10];
            // Count 0 marks an empty deck row, as recordDrop leaves it; its other bytes can still
            // hold an old item.
            if (deck[i][2] <= 0) {
                continue;
            } else {
                switch (kind) {
                    case KIND_0:
                        // higher bonus ids fall through and also add the lower ones
                        switch (bonusId) {
                            case 0:
                                break;
                            case 3:
                                game.hero.power += itemStats[code][3];
                            case 2:
                                game.hero.power += itemStats[code][3] / 2;
                            case 1:
                                game.hero.power += itemStats[code][3] / 2;
                                break;
                            default:
                                continue;
                        }
                        game.hero.power += itemStats[code][3];
                        break;
                    case KIND_1:
                        switch (bonusId) {
                            case 0:
                                break;
                            case 3:
                                game.hero.defense += itemStats[code][4];
                            case 2:
                                game.hero.defense += itemStats[code][4] / 2;
                            case 1:
                                game.hero.defense += itemStats[code][4] / 2;
                                break;
                            default:
                                continue;
                        }
                        game.hero.defense += itemStats[code][4];
                        break;
                    case KIND_2:
                        switch (bonusId) {
                            case 0:
                                break;
                            case 3:
                                game.hero.cooldown += itemStats[code][6];
                            case 2:
                                game.hero.cooldown += itemStats[code][6] / 2;
                            case 1:
                                game.hero.cooldown += itemStats[code][6] / 2;
                                break;
                            default:
                                continue;
                        }
                        game.hero.cooldown += itemStats[code][6];
                        break;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Linear search that returns the index of the first row whose column 0 equals code, or -1.
     * Rows are compared whatever their count in column 2.
     */
    public static int indexOfCode(int code, byte[][] grid) {
        if (grid.length <= 0) {
            return -1;
        }
        for (int i = 0; i < grid.length; i++) {
            if (grid[i][0] == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts rows from the top until the first row whose count (column 2) is below 1, so it equals
     * the number of filled rows only while the table keeps empty rows last. For counts 2, 1, 0, 3
     * it returns 2.
     */
    public static byte countFilled(byte[][] matrix) {
        byte count = 0;
        for (int i = 0; i < matrix.length && matrix[i][2] >= 1; i++) {
            count++;
        }
        return count;
    }

    /**
     * Takes one unit from row index of a packed table. A stack above 1 just loses one; otherwise
     * later rows shift up one place over the removed row. An empty table is left as it is, and
     * index should be below the filled count.
     */
    public static void removeEntry(int index, byte[][] table) {
        byte filled = countFilled(table);
        if (filled < 1) {
            return;
        }
        if (table[index][2] > 1) {
            table[index][2]--;
            return;
        }
        // If code 32 sits in the archive at a row below the archive cursor, the cursor is
        // decremented before rows move. This check reads archive even when table is the deck.
        if (indexOfCode(32, archive) < selection[3] && indexOfCode(32, archive) != -1) {
            selection[3]--;
        }
        // A full table has no empty row below its last one to copy from. Later rows therefore move
        // up and the last row's count is set to 0. With 40 filled rows and index 38, row 39 moves
        // to 38 and row 39 is then marked empty.
        if (filled == table.length) {
            for (int y = index; y < filled - 1; y++) {
                for (int x = 0; x < 15; x++) {
                    table[y][x] = table[y + 1][x];
                }
            }
            table[filled - 1][2] = 0;
            return;
        }
        // In a partly filled table the loop goes one step further and copies the empty row at
        // position filled into filled - 1. This closes the gap and leaves the old last row marked
        // empty. With 5 filled rows and index 1, rows 2–5 move to 1–4.
        try {
            for (int y = index; y < filled; y++) {
                for (int x = 0; x < 15; x++) {
                    table[y][x] = table[y + 1][x];
                }
            }
        } catch (Exception e) {
            System.out.println("i:");
        }
    }

    /**
     * Splits text into chunks of at most maxWidth characters without regard to words. For example,
     * 20 characters at width 8 give lines of 8, 8 and 4. Empty text returns a zero-length array.
     * maxWidth must be positive, or the loop never shortens text.
     */
    public static String[] wrapText(String text, int maxWidth) {
        Object parts = null;
        Vector lines = new Vector();
        int start = 0;
        while (!text.equals("")) {
            if (text.length() > maxWidth) {
                lines.addElement(text.substring(0, maxWidth));
                text = text.substring(maxWidth);
            } else {
                lines.addElement(text);
                text = "";
            }
        }
        String[] lineArray = new String[lines.size()];
        for (int k = 0; k < lines.size(); k++) {
            lineArray[k] = (String) lines.elementAt(k);
        }
        return lineArray;
    }

    /**
     * Wraps text to 176 pixels minus margin on each side. Each line is drawn in black, then in
     * white one pixel right and down, so the dark copy shows as a shadow. The character limit uses
     * the width of a full-width glyph: with margin 10 and a 12-pixel glyph, a line holds (176 -
     * 20) / 12 = 13 characters. Lines are height + 3 pixels apart.
     */
    public void drawWrappedText(int x, int y, String text, int margin) {
        int width = GameCanvas.defaultFont.charWidth('字');
        int height = GameCanvas.defaultFont.getHeight();
        int maxChars = (176 - margin * 2) / width;
        String[] lines = wrapText(text, maxChars);
        for (int i = 0; i < lines.length; i++) {
            Painter.drawText((byte) 4, lines[i], x + margin, y + (height + 3) * i, 20, 0, 30);
            Painter.drawText((byte) 4, lines[i], x + margin + 1, y + (height + 3) * i + 1, 20, 0xffffff, 30);
        }
    }

    /**
     * Shows the archive row under selection[3]. Its code and level go to previewSlot, and its code
     * picks the text from labels, so the code must be below 50.
     */
    public void drawSelectedEntry(int x, int y, int index) {
        onPointerMove(x, y);
        int code = archive[selection[3]][0];
        int level = archive[selection[3]][1];
        previewSlot(x + 30, y + 60, code, level);
        drawWrappedText(x, y + 125, labels[code], 10);
    }

    public void previewSlot(int x, int y, int index, int value) {
        short slotId = itemStats[index][9];
    }

    public void previewTier(int x, int y, int index, int value) {
        int tier = itemStats[index][0] / 10;
    }

    /**
     * Draws a button box. When pressed it gets a light fill, a dark inner outline and a light
     * inset; otherwise it is a dark fill. The label is drawn at x + w/2, 2 pixels from the top,
     * only when doDraw is true, and align goes to drawText right after the anchor.
     */
    public void drawButton(int x, int y, int w, int h, String label, boolean pressed, int align, boolean doDraw) {
        if (pressed) {
            Painter.fillRect((byte) 1, x, y, w, h, true, 20, 0xffd27e, 11);
            Painter.fillRect((byte) 1, x + 1, y + 1, w - 3, h - 3, false, 20, 0x8c4900, 11);
            Painter.fillRect((byte) 1, x + 2, y + 2, w - 4, h - 4, true, 20, 0xffd27e, 11);
        } else {
            Painter.fillRect((byte) 1, x, y, w, h, true, 20, 0x8c4900, 20);
            Painter.fillRect((byte) 1, x + 1, y + 1, w - 2, h - 2, true, 20, 0x8c4900, 20);
        }
        if (doDraw) {
            Painter.drawText((byte) 4, label, x + w / 2, y + 2, 17, align, 12);
        }
    }

    public void onRelease(int x, int y, int index) {
    }

    public static void drawMultiline(int x, int y, String text, int color) {
        String[] lines = wrapText(text, 8);
        for (int i = 0; i < lines.length; i++) {
            Painter.drawText((byte) 4, lines[i], x, y + i * 20, 20, color, 20);
        }
    }

    /**
     * Draws the settings screen: four option frames with the one at selection[8] highlighted, a
     * hint line, and the animated preview for the selected option.
     */
    public void drawSettingsScreen(int x, int y) {
        onPointerMove(x, y);
        onPointerDrag(x + 2, y + 2, 4);
        for (int i = 0; i < 4; i++) {
            // i % 2 picks the column and i / 2 the row, so option 3 sits at (x + 96, y + 52).
            drawFrame(x + 10 + (i % 2) * 86, y + 25 + (i / 2) * 27, i, selection[8] == i, flags[0] == i, flags[1] == i);
        }
        Painter.drawText((byte) 4, "按7/9键设置", x + 88, y + 175, 17, 0xffea5f, 11);
        selectMenuOption(x + 30, y + 155, selection[8]);
    }

    /**
     * Moves the preview Player to the given point and sets its state for the option: 0 gives 12, 1
     * gives 13, 2 gives 11 and 3 gives 20, with nextState equal and frameIndex back at 0. This
     * setup runs only while actionCount is 0, and the first setup raises it. After that, even a
     * different index leaves the earlier state in place.
     */
    public void selectMenuOption(int posX, int posY, int index) {
        switch (index) {
            case KIND_0:
                if (actionCount == 0) {
                    menu.posX = posX;
                    menu.posY = posY;
                    menu.state = 12;
                    menu.nextState = 12;
                    menu.frameIndex = 0;
                    actionCount++;
                }
                break;
            case KIND_1:
                if (actionCount == 0) {
                    menu.posX = posX;
                    menu.posY = posY;
                    menu.state = 13;
                    menu.nextState = 13;
                    menu.frameIndex = 0;
                    actionCount++;
                }
                break;
            case KIND_2:
                if (actionCount == 0) {
                    menu.posX = posX;
                    menu.posY = posY;
                    menu.state = 11;
                    menu.nextState = 11;
                    menu.frameIndex = 0;
                    actionCount++;
                }
                break;
            case KIND_3:
                if (actionCount == 0) {
                    menu.posX = posX;
                    menu.posY = posY;
                    menu.state = 20;
                    menu.nextState = 20;
                    menu.frameIndex = 0;
                    actionCount++;
                }
                break;
            default:
                break;
        }
        // paint and drawSprite run on every call, for any index, so the preview keeps animating
        // whatever state was last set.
        menu.paint();
        menu.drawSprite();
    }

    /**
     * Packs one event into an int[9] in argument order and appends it to commands; width and
     * height go into slots 7 and 8.
     */
    public static void queueEvent(int id, int type, int state, boolean onGround, int x, int y, int z, int width, int height, Vector extra) {
        int[] entry = new int[9];
        entry[0] = id;
        entry[1] = type;
        entry[2] = state;
        // A true onGround is stored as -1 and false as 1.
        entry[3] = onGround ? -1 : 1;
        entry[4] = x;
        entry[5] = y;
        entry[6] = z;
        entry[7] = width;
        entry[8] = height;
        commands.addElement(entry);
    }


    /**
     * Draws one 75×22 option frame: light blue with a darker inset when selected, dark blue
     * otherwise.
     */
    public void drawFrame(int x, int y, int index, boolean selected, boolean isPlayer, boolean isEnemy) {
        int w = 75;
        int h = 22;
        if (selected) {
            Painter.fillRect((byte) 1, x, y, w, h, true, 20, 0xaedcfe, 11);
            Painter.fillRect((byte) 1, x + 1, y + 1, w - 3, h - 3, false, 20, 0x1669fca, 11);
            Painter.fillRect((byte) 1, x + 2, y + 2, w - 4, h - 4, true, 20, 0xaedcfe, 11);
        } else {
            Painter.fillRect((byte) 1, x, y, w, h, true, 20, 0x296cad, 11);
            Painter.fillRect((byte) 1, x + 1, y + 1, w - 2, h - 2, true, 20, 0x11a2f72, 11);
        }
    }

    /**
     * Unequips the deck row at selection[2] by zeroing its count, then returns the item to the
     * archive. An archive row with the same nonzero code and the same level gains one; otherwise
     * the item goes into the first empty row. When all 40 archive rows are filled and none
     * matches, the item is not added anywhere.
     */
    public void recordDrop() {
        deck[selection[2]][2] = 0;
        byte filled = countFilled(archive);
        for (int i = 0; i < filled; i++) {
            // Code 0 is never merged, so each such item takes a new row.
            if (archive[i][0] > 0 && archive[i][0] == deck[selection[2]][0] && archive[i][1] == deck[selection[2]][1]) {
                archive[i][2]++;
                return;
            }
        }
        if (filled != archive.length) {
            archive[filled][0] = deck[selection[2]][0];
            archive[filled][1] = deck[selection[2]][1];
            archive[filled][2] = 1;
        }
    }

    /**
     * Draws the save/load page. Four slot buttons sit 40 pixels apart with selection[6] shown
     * pressed. Beside them a panel shows the selected slot's save time and level from slotInfo, or
     * a single empty marker when its month byte is 0. save stores month as 1–12, so 0 only appears
     * for a slot that holds no save.
     */
    public void drawArchivePage(int x, int y, int index) {
        onPointerMove(x - 0, y - 50);
        String[] labels = {
                "存档1",
                "存档2",
                "存档3",
                "存档4"
        };
        for (int i = 0; i < labels.length; i++) {
            drawButton(x + 12, y + 30 + i * 40, 52, 25, labels[i], selection[6] == i, 0, true);
        }
        // A year below 10 gets a leading 0, so a stored 7 shows as 07. The seconds byte is not
        // shown.
        String[] details = {
                "存档于",
                (slotInfo[selection[6]][0] < 10 ? "0" : "") + slotInfo[selection[6]][0] + "年" + slotInfo[selection[6]][1] + "月",
                slotInfo[selection[6]][2] + "日" + slotInfo[selection[6]][3] + "时",
                slotInfo[selection[6]][4] + "分",
                "等级:" + slotInfo[selection[6]][6]
        };
        int startX = 70 + 8;
        int startY = 30;
        int width = 82;
        int height = 145;
        drawButton(x + startX, y + startY, width, height, "", false, 0, true);
        if (slotInfo[selection[6]][1] == 0) {
            drawLabel(x + startX + 40, y + startY + 20, "空", index + 2);
        } else {
            for (int i = 0; i < details.length; i++) {
                drawLabel(x + startX + 10, y + startY + 20 + 20 * i, details[i], index + 2);
            }
        }
    }

    /**
     * The anchor is 17 for the empty marker and 20 for any other text. The == test compares string
     * identity, which holds here because drawArchivePage passes the same literal and Java interns
     * literals.
     */
    public void drawLabel(int x, int y, String text, int index) {
        int color = text == "空" ? 17 : 20;
        Painter.drawText((byte) 4, text, x, y + 1, color, 0, index + 1);
    }

    /**
     * Handles keys on the save/load page. -7 returns to the state that opened it. Confirm loads
     * the slot when the game state is 31 and saves to it otherwise. The two direction pairs move
     * selection[6], wrapping between 0 and 3.
     */
    public void handleArchiveKey(int key) {
        switch (key) {
            case -7:
                GameCanvas.setState(GameCanvas.lastGameState);
                return;
            case -6:
            case -5:
            case 53:
                if (GameCanvas.gameState == 31) {
                    load(selection[6], true);
                    // Loading a slot whose month byte is 0 leaves game data untouched, so it is
                    // reset here and a new game starts. State 1 follows in both cases.
                    if (slotInfo[selection[6]][1] == 0) {
                        game.context.resetGameData();
                    }
                    GameCanvas.setState((byte) 1);
                    return;
                }
                save(selection[6]);
                return;
            case -2:
            case 56:
                if (selection[6] < 3) {
                    selection[6]++;
                    return;
                } else {
                    selection[6] = 0;
                    return;
                }
            case -1:
            case 50:
                if (selection[6] > 0) {
                    selection[6]--;
                    return;
                } else {
                    selection[6] = 3;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Opens the store, creating it if absent. A failure is only printed, so store keeps whatever
     * it held before, and the caller's next call on it can throw into the caller's own catch.
     */
    private void openStore() {
        try {
            store = RecordStore.openRecordStore("kbz", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the slot header and the full game state into record id slot + 1, because MIDP record
     * ids start at 1. slotInfo is updated before the write, so the archive page shows the new time
     * even when the write fails.
     */
    public void save(int index) {
        openStore();
        calendar = Calendar.getInstance();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
            // MINUTE and SECOND. MONTH counts from 0, so 1 is added, which also keeps 0 free as
            // the empty-slot mark. The year keeps only two digits so it fits a byte.
            slotInfo[index][0] = (byte) (calendar.get(1) % 100);
            slotInfo[index][1] = (byte) (calendar.get(2) + 1);
            slotInfo[index][2] = (byte) calendar.get(5);
            slotInfo[index][3] = (byte) calendar.get(11);
            slotInfo[index][4] = (byte) calendar.get(12);
            slotInfo[index][5] = (byte) calendar.get(13);
            // The level is stored in the header as a byte for display, and again below as a full
            // int.
            slotInfo[index][6] = (byte) game.hero.rank;
            dos.write(slotInfo[index]);
            dos.write(game.scriptDone);
            dos.writeInt(game.hero.rank);
            for (int i = 0; i < archive.length; i++) {
                dos.write(archive[i]);
            }
            for (int i = 0; i < deck.length; i++) {
                dos.write(deck[i]);
            }
            dos.writeByte(GameScreen.stageId);
            dos.writeInt(game.hero.health);
            dos.writeInt(mode);
            dos.writeInt(bonus[0]);
            dos.writeInt(bonus[1]);
            dos.writeInt(game.hero.maxHealth);
            dos.writeInt(game.hero.maxEnergy);
            dos.writeShort(coins);
            dos.writeByte(progress[0]);
            dos.writeByte(progress[1]);
            dos.writeByte(progress[2]);
            dos.writeByte(progress[3]);
            dos.writeByte(levels[0]);
            dos.writeByte(levels[1]);
            // This write order is the record layout: 7 header bytes, the scriptDone bytes, level
            // int, the 40×15 archive, the 3×15 deck, stage byte, six ints, coins short, eight
            // progress/level bytes and the limit int. load reads the same sequence, so any field
            // added, removed or moved must change both methods together, or every later field is
            // read from the wrong offset.
            dos.writeByte(levels[2]);
            dos.writeByte(levels[3]);
            dos.writeInt(limit);
            byte[] data = baos.toByteArray();
            baos.close();
            dos.close();
            try {
                store.setRecord(index + 1, data, 0, data.length);
            } catch (Exception e) {
                // setRecord fails when record id slot + 1 does not exist yet. On an empty store
                // these four addRecord calls create ids 1 to 4, one per slot, each holding a copy
                // of this save.
                store.addRecord(data, 0, data.length);
                store.addRecord(data, 0, data.length);
                store.addRecord(data, 0, data.length);
                store.addRecord(data, 0, data.length);
            }
            // Pairs with openStore: MIDP keeps the store open until closeRecordStore has been
            // called once for each open.
            store.closeRecordStore();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads record slot + 1. With isSaveFile false only the 7-byte header is read into slotInfo,
     * which is all the archive page needs. With true the rest follows in the order save wrote it.
     * Returns true after a full read, for a slot with no save, and for a store with no records,
     * where the tutorial starts and game data is reset. Returns false when the store cannot be
     * queried or the record cannot be read.
     */
    public boolean load(int index, boolean isSaveFile) {
        openStore();
        try {
            if (store.getNumRecords() < 1) {
                game.context.startTutorial();
                game.context.resetGameData();
                System.out.println("getNumRecords()=" + store.getNumRecords());
                store.closeRecordStore();
                return true;
            }
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            return false;
        }
        try {
            // getRecord throws for a record id that does not exist; the catch below then prints
            // and returns false.
            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(index + 1));
            DataInputStream dis = new DataInputStream(bais);
            // The header is read before any check, so even a load that stops early refreshes that
            // slot's display data.
            dis.read(slotInfo[index]);
            if (isSaveFile) {
                // Month 0 means this slot holds no save. Game state is left as it was and true is
                // still returned, so callers test the month byte themselves, as handleArchiveKey
                // does.
                if (slotInfo[index][1] == 0) {
                    bais.close();
                    dis.close();
                    store.closeRecordStore();
                    return true;
                }
                dis.read(game.scriptDone);
                game.hero.rank = dis.readInt();
                for (int i = 0; i < archive.length; i++) {
                    dis.read(archive[i]);
                }
                for (int i = 0; i < deck.length; i++) {
                    dis.read(deck[i]);
                }
                // A saved stage other than 0 turns tutorial mode off; stage 0 leaves that flag as
                // it was.
                GameScreen.stageId = dis.readByte();
                if (GameScreen.stageId != 0) {
                    GameCanvas.tutorialMode = false;
                }
                game.hero.health = dis.readInt();
                mode = dis.readInt();
                bonus[0] = dis.readInt();
                bonus[1] = dis.readInt();
                game.hero.maxHealth = dis.readInt();
                game.hero.maxEnergy = dis.readInt();
                coins = dis.readShort();
                progress[0] = dis.readByte();
                progress[1] = dis.readByte();
                progress[2] = dis.readByte();
                progress[3] = dis.readByte();
                levels[0] = dis.readByte();
                levels[1] = dis.readByte();
                levels[2] = dis.readByte();
                levels[3] = dis.readByte();
                limit = dis.readInt();
                System.out.println("read db");
                // The menu index becomes the first cleared flag that is still 0. If every flag is
                // set, scriptIndex keeps its previous value.
                for (int i = 0; i < game.scriptDone.length; i++) {
                    if (game.scriptDone[i] == 0) {
                        game.scriptIndex = i;
                        break;
                    }
                }
            }
            bais.close();
            dis.close();
            store.closeRecordStore();
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Adds one to the count in column 2 of row index and writes the code and the bonus id (column
     * 10) there; other columns keep their old bytes. The caller chooses the row and keeps the
     * table packed.
     */
    public static void pushEntry(int index, byte[][] table, byte code, byte value) {
        table[index][2]++;
        table[index][0] = code;
        table[index][10] = value;
    }

    /**
     * Draws three fills at the same x and width, each one pixel shorter at the top and at the
     * bottom: dark red, then orange, then pale yellow. The result is a two-tone border on the top
     * and bottom edges only, with the title centred 6 pixels down.
     */
    public static void drawTitledBox(int x, int y, int width, int height, int layer, boolean isGold, String title, int color) {
        Painter.fillRect((byte) 1, x, y, width, height, true, 20, 0x690000, layer);
        Painter.fillRect((byte) 1, x, y + 1, width, height - 2, true, 20, 0xff6c00, layer);
        Painter.fillRect((byte) 1, x, y + 2, width, height - 4, true, 20, 0xffe89e, layer);
        Painter.drawText((byte) 4, title, x + width / 2 + 1, y + 6, 17, color, layer);
    }


    /**
     * Shows a one-line message box at camera y + 50. Types 0–2 add the name of item index from
     * equipmentNames, type 4 is fixed text, and types 5 and 6 treat index as an amount appended to
     * the text.
     */
    public void drawMessage(int x, int y, int index, int type) {
        String[] message = new String[1];
        switch (type) {
            case KIND_0:
                message[0] = "已装备" + equipmentNames[index];
                break;
            case KIND_1:
                message[0] = "已舍弃" + equipmentNames[index];
                break;
            case KIND_2:
                message[0] = "已分解" + equipmentNames[index];
                break;
            case KIND_4:
                message[0] = "任务完成";
                break;
            case KIND_5:
                message[0] = "得到经验" + index;
                break;
            case KIND_6:
                message[0] = "得到金钱" + index;
                break;
            default:
                break;
        }
        GameCanvas.drawListBox(LevelScene.cameraX, LevelScene.cameraY + 50, 176, 26, message, 20);
    }
}
