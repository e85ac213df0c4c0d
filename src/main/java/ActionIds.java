/**
 * Holds named int constants whose values equal their numeric suffix, for use as action ids shared
 * across classes. Each is a static final compile-time constant, so Java copies its value into
 * every class that reads it, and changing a value here takes effect there only after those classes
 * are recompiled too.
 */
public final class ActionIds {
    /**
     * ACTION_91 and ACTION_90 are declared ahead of the rest, but declaration order has no effect
     * on value; together the set covers every value from 0 through 91 with no gaps.
     */
    public static final int ACTION_91 = 91;
    public static final int ACTION_90 = 90;
    public static final int ACTION_0 = 0;
    public static final int ACTION_1 = 1;
    /**
     * ACTION_0_ALT and ACTION_1_ALT repeat the values of ACTION_0 and ACTION_1, so code comparing
     * an id cannot tell the two names of a pair apart, and one switch cannot use both names of a
     * pair as case labels because Java rejects duplicate case constants.
     */
    public static final int ACTION_0_ALT = 0;
    public static final int ACTION_1_ALT = 1;
    /**
     * From here on each constant's value is its suffix, so ACTION_42 is 42 and a value can be
     * matched to its name by the number alone.
     */
    public static final int ACTION_2 = 2;
    public static final int ACTION_3 = 3;
    public static final int ACTION_4 = 4;
    public static final int ACTION_5 = 5;
    public static final int ACTION_6 = 6;
    public static final int ACTION_7 = 7;
    public static final int ACTION_8 = 8;
    public static final int ACTION_9 = 9;
    public static final int ACTION_10 = 10;
    public static final int ACTION_11 = 11;
    public static final int ACTION_12 = 12;
    public static final int ACTION_13 = 13;
    public static final int ACTION_14 = 14;
    public static final int ACTION_15 = 15;
    public static final int ACTION_16 = 16;
    public static final int ACTION_17 = 17;
    public static final int ACTION_18 = 18;
    public static final int ACTION_19 = 19;
    public static final int ACTION_20 = 20;
    public static final int ACTION_21 = 21;
    public static final int ACTION_22 = 22;
    public static final int ACTION_23 = 23;
    public static final int ACTION_24 = 24;
    public static final int ACTION_25 = 25;
    public static final int ACTION_26 = 26;
    public static final int ACTION_27 = 27;
    public static final int ACTION_28 = 28;
    public static final int ACTION_29 = 29;
    public static final int ACTION_30 = 30;
    public static final int ACTION_31 = 31;
    public static final int ACTION_32 = 32;
    public static final int ACTION_33 = 33;
    public static final int ACTION_34 = 34;
    public static final int ACTION_35 = 35;
    public static final int ACTION_36 = 36;
    public static final int ACTION_37 = 37;
    public static final int ACTION_38 = 38;
    public static final int ACTION_39 = 39;
    public static final int ACTION_40 = 40;
    public static final int ACTION_41 = 41;
    public static final int ACTION_42 = 42;
    public static final int ACTION_43 = 43;
    public static final int ACTION_44 = 44;
    public static final int ACTION_45 = 45;
    public static final int ACTION_46 = 46;
    public static final int ACTION_47 = 47;
    public static final int ACTION_48 = 48;
    public static final int ACTION_49 = 49;
    public static final int ACTION_50 = 50;
    public static final int ACTION_51 = 51;
    public static final int ACTION_52 = 52;
    public static final int ACTION_53 = 53;
    public static final int ACTION_54 = 54;
    public static final int ACTION_55 = 55;
    public static final int ACTION_56 = 56;
    public static final int ACTION_57 = 57;
    public static final int ACTION_58 = 58;
    public static final int ACTION_59 = 59;
    public static final int ACTION_60 = 60;
    public static final int ACTION_61 = 61;
    public static final int ACTION_62 = 62;
    public static final int ACTION_63 = 63;
    public static final int ACTION_64 = 64;
    public static final int ACTION_65 = 65;
    public static final int ACTION_66 = 66;
    public static final int ACTION_67 = 67;
    public static final int ACTION_68 = 68;
    public static final int ACTION_69 = 69;
    public static final int ACTION_70 = 70;
    public static final int ACTION_71 = 71;
    public static final int ACTION_72 = 72;
    public static final int ACTION_73 = 73;
    public static final int ACTION_74 = 74;
    public static final int ACTION_75 = 75;
    public static final int ACTION_76 = 76;
    public static final int ACTION_77 = 77;
    public static final int ACTION_78 = 78;
    public static final int ACTION_79 = 79;
    public static final int ACTION_80 = 80;
    public static final int ACTION_81 = 81;
    public static final int ACTION_82 = 82;
    public static final int ACTION_83 = 83;
    public static final int ACTION_84 = 84;
    public static final int ACTION_85 = 85;
    public static final int ACTION_86 = 86;
    public static final int ACTION_87 = 87;
    public static final int ACTION_88 = 88;
    /**
     * ACTION_89 closes the sequence; the largest value, 91, fits in a signed byte, so any of these
     * ids can be narrowed to byte without loss.
     */
    public static final int ACTION_89 = 89;
}
