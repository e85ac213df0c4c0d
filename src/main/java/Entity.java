/**
 * Defines per-object state inherited by subclasses such as AnimationData, plus a set of byte type
 * constants. Every field is public with no accessors, so any class can read or change it directly.
 */
public abstract class Entity {
   /**
    * TYPE constants are bytes, so they assign to byte fields such as kind and state without a
    * cast. Their values are not contiguous: 16, 26, 27, 33, 34, 41, 43, 44 and 46 to 49 have no
    * constant, and TYPE_45 is declared before TYPE_42.
    */
   public static final byte TYPE_0 = 0;
   public static final byte TYPE_1 = 1;
   public static final byte TYPE_2 = 2;
   public static final byte TYPE_3 = 3;
   public static final byte TYPE_4 = 4;
   public static final byte TYPE_5 = 5;
   public static final byte TYPE_6 = 6;
   public static final byte TYPE_7 = 7;
   public static final byte TYPE_8 = 8;
   public static final byte TYPE_9 = 9;
   public static final byte TYPE_10 = 10;
   public static final byte TYPE_11 = 11;
   public static final byte TYPE_12 = 12;
   public static final byte TYPE_13 = 13;
   public static final byte TYPE_14 = 14;
   public static final byte TYPE_15 = 15;
   public static final byte TYPE_17 = 17;
   public static final byte TYPE_18 = 18;
   public static final byte TYPE_19 = 19;
   public static final byte TYPE_20 = 20;
   public static final byte TYPE_21 = 21;
   public static final byte TYPE_22 = 22;
   public static final byte TYPE_23 = 23;
   public static final byte TYPE_24 = 24;
   public static final byte TYPE_25 = 25;
   public static final byte TYPE_28 = 28;
   public static final byte TYPE_29 = 29;
   public static final byte TYPE_30 = 30;
   public static final byte TYPE_31 = 31;
   public static final byte TYPE_32 = 32;
   public static final byte TYPE_35 = 35;
   public static final byte TYPE_36 = 36;
   public static final byte TYPE_37 = 37;
   public static final byte TYPE_38 = 38;
   public static final byte TYPE_39 = 39;
   public static final byte TYPE_40 = 40;
   public static final byte TYPE_45 = 45;
   public static final byte TYPE_42 = 42;
   public static final byte TYPE_50 = 50;
   public static final byte TYPE_51 = 51;
   public static final byte TYPE_52 = 52;
   public static final byte TYPE_53 = 53;
   public static final byte TYPE_54 = 54;
   public static final byte TYPE_55 = 55;
   public static final byte TYPE_56 = 56;
   public static final byte TYPE_57 = 57;
   public byte state;
   public int tag;
   public int timer;
   public int bounds;
   public int health;
   public int vx;
   public int vy;
   public int lifetime;
   public int frameIndex;
   public int animSpeed;
   public int width;
   public int height;
   public int power;
   public int defense;
   /**
    * scale starts at 1; every other field starts at Java's default of 0 or false, so an untouched
    * scale differs from the other untouched numbers.
    */
   public int scale = 1;
   public int angle;
   public int score;
   public int weight;
   public int cooldown;
   public int priority;
   public int team;
   public int startX;
   public int startY;
   public int targetX;
   public int targetY;
   public int moveTimer;
   public boolean dead;
   public byte kind;
   public int layer;
   public short sheet;
   public int frameCount;
   public short originX;
   public short originY;
   /**
    * facing is a byte and facingLeft a separate boolean; nothing in this class ties the two
    * together.
    */
   public byte facing;
   public boolean facingLeft;
   public int posX;
   public int posY;
   public int drawX;
   public int drawY;
   public int moveSpeed;
   public int maxHealth;
   public int energy;
   public int maxEnergy;
   public int rank;
   public int aggroRange;
   public int footOffset;
   public int lockX;
   public int lockY;
   public int xp;
   public int offsetA;
   public int offsetB;
   public int reach;
   public int combo;
   public int cooldownBase;
}
