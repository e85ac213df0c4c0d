/*
 * Loads sprite and animation tables from class resources into static arrays, and holds hard-coded
 * motion tables for several character kinds. loadAllData calls loadPackedFile once per sprite file
 * and splits each three-slot result into the matching Data, Frames and Mask fields, so it must run
 * before any of those fields are read. Each loader wraps a DataInputStream around a resource,
 * reads signed counts followed by rows, and on an exception prints the name; the row loaders then
 * return what they built so far or null, while loadPackedFile returns its slots unfilled. The
 * small read helpers report failure by returning -1 instead of throwing.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Extends Entity; every loader here is static except loadFrameDataBytes, which needs an instance
 * to call.
 */
public class AnimationData extends Entity {
   /**
    * Each motion row is a byte array with its own length, four bytes or more, so code reading a
    * row must bound its index by that row's length rather than a fixed size. These tables are
    * mutable statics shared by every user.
    */
   static byte[][] kind16Motions = new byte[][]{
      new byte[]{9, 21, 0, 1, 2, 0, 1, 2, 0, 1, 2},
      new byte[]{21, 21, 0, 1, 2},
      new byte[]{24, 10, 3, 3, 3, 3, 3},
      new byte[]{10, 21, 3, 4, 5, 5},
      new byte[]{17, 9, 15, 16},
      new byte[]{42, 42, 0, 1, 2, 0, 1, 2, 0, 1, 2},
      new byte[]{8, 19, 0, 15, 0, 16, 17, 18, 19, 20},
      new byte[]{40, 9, 15, 15, 15, 15, 15},
      new byte[]{15, 15, 15, 15},
      new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}
   };
   static byte[][] kind10Motions = new byte[][]{
      new byte[]{9, 24, 13, 13, 13, 13, 13, 13},
      new byte[]{21, 24, 13, 13, 13, 13, 13, 13},
      new byte[]{24, 10, 13, 13, 13, 13},
      new byte[]{10, 42, 13, 14, 15, 16, 17, 18, 26, 19, 20, 21, 18, 19, 22},
      new byte[]{17, 42, 2, 2, 2},
      new byte[]{15, 15, 2, 2},
      new byte[]{42, 24, 13, 13, 13, 13, 13},
      new byte[]{8, 19, 2, 3, 4, 5},
      new byte[]{56, 9, 2, 2}
   };
   static byte[][] kind21Motions = new byte[][]{
      new byte[]{9, 21, 0, 1, 2, 0, 1, 2, 0, 1, 2},
      new byte[]{21, 21, 0, 1, 2, 0, 1, 2, 0, 1, 2},
      new byte[]{24, 10, 3, 3, 3, 3},
      new byte[]{10, 21, 3, 4, 5, 6, 6},
      new byte[]{17, 9, 28, 28},
      new byte[]{42, 42, 0, 1, 2, 0, 1, 2, 0, 1, 2},
      new byte[]{8, 19, 29, 30, 31, 32},
      new byte[]{15, 15, 28, 28},
      new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 16, 16, 16, 16, 16, 16, 16, 16},
      new byte[]{57, 9, 17, 18, 19, 17, 18, 19, 17, 18, 19, 17, 18, 19, 17, 18, 19, 17, 18, 19}
   };
   static byte[][] kind12Motions = new byte[][]{
      new byte[]{9, 21, 3, 4, 5, 6, 7},
      new byte[]{21, 21, 3, 4, 3, 4, 3, 4},
      new byte[]{24, 10, 8, 8, 8, 8, 8},
      new byte[]{10, 21, 8, 8, 9, 9, 10, 10},
      new byte[]{17, 9, 27, 27},
      new byte[]{8, 19, 27, 27, 27},
      new byte[]{15, 15, 27, 27},
      new byte[]{56, 9, 18, 19, 20, 21, 22, 23, 24, 25, 26, 26, 26, 26, 26, 26, 26, 26},
      new byte[]{57, 9, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2}
   };
   static byte[][] kind20Motions = new byte[][]{
      new byte[]{9, 21, 4, 5, 4, 5},
      new byte[]{21, 21, 0, 1, 2, 3},
      new byte[]{17, 9, 5, 5},
      new byte[]{42, 42, 0, 0, 1, 1, 2, 2},
      new byte[]{8, 19, 5, 6, 7, 8, 9, 10},
      new byte[]{15, 15, 5, 5},
      new byte[]{56, 9, 11, 12, 13, 14, 15, 16, 17, 18, 18, 18, 18, 18, 18, 18, 18},
      new byte[]{57, 9, 19, 20, 21, 22, 19, 20, 21, 22, 19, 20, 21, 22, 19, 20, 21, 22}
   };
   static byte[][] kind23Motions = new byte[][]{
      new byte[]{9, 21, 0, 1, 0, 1},
      new byte[]{21, 21, 0, 2, 3, 0, 2, 3},
      new byte[]{17, 9, 10, 10},
      new byte[]{42, 42, 0, 1, 0, 1},
      new byte[]{8, 19, 10, 11, 12, 13},
      new byte[]{15, 15, 10, 10},
      new byte[]{56, 9, 4, 5, 6, 7, 8, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
      new byte[]{57, 9, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16}
   };
   static byte[][] kind17Motions = new byte[][]{
      new byte[]{9, 21, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2},
      new byte[]{21, 21, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2},
      new byte[]{24, 10, 0, 0, 1, 1, 2, 2},
      new byte[]{12, 9, 0, 3, 4, 5, 6, 7, 8, 9},
      new byte[]{13, 9, 10, 13, 14, 15, 11, 12},
      new byte[]{17, 45, 16, 17, 18},
      new byte[]{8, 35, 16, 17, 18, 19, 20, 21},
      new byte[]{35, 19, 21, 21},
      new byte[]{45, 9, 0, 0, 1, 1, 2, 2}
   };
   static byte[][] kind18Motions = new byte[][]{
      new byte[]{9, 21, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1},
      new byte[]{21, 21, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1},
      new byte[]{24, 10, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1},
      new byte[]{12, 9, 2, 2, 2, 4, 4, 4},
      new byte[]{13, 9, 2, 2, 2, 4, 4, 4},
      new byte[]{11, 9, 2, 2, 2, 4, 4, 4},
      new byte[]{17, 45, 5, 6},
      new byte[]{8, 35, 5, 6, 5, 6, 5, 6},
      new byte[]{35, 19, 35, 36, 37, 38, 39, 40},
      new byte[]{57, 9, 7, 8, 9, 10, 7, 8, 9, 10, 7, 8, 9, 10, 7, 8, 9, 10},
      new byte[]{45, 9, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1}
   };
   static byte[][] kind19Motions = new byte[][]{
      new byte[]{9, 21, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2},
      new byte[]{21, 21, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2},
      new byte[]{24, 10, 0, 0, 1, 1, 2, 2},
      new byte[]{12, 9, 3, 4, 5, 4, 5, 4, 5, 3, 0, 1, 2, 0},
      new byte[]{13, 9, 3, 4, 5, 4, 5, 4, 5, 3, 0, 1, 2, 0},
      new byte[]{17, 45, 6, 7},
      new byte[]{8, 35, 6, 7, 6, 7, 6, 7, 8, 9, 10, 11},
      new byte[]{35, 19, 11, 11},
      new byte[]{45, 9, 0, 0, 1, 1, 2, 2}
   };
   /**
    * heroMotions holds 24 rows, more than any other table here.
    */
   static byte[][] heroMotions = new byte[][]{
      new byte[]{9, 9, 30, 30, 30, 30, 31, 31, 31, 31},
      new byte[]{50, 9, 32, 32, 32, 33, 33, 33, 34, 34, 34},
      new byte[]{21, 31, 35, 36, 37, 38, 39},
      new byte[]{10, 9, 55, 56, 57, 58},
      new byte[]{12, 9, 59, 59, 60, 60, 61, 61, 62, 62},
      new byte[]{13, 9, 59, 59, 60, 60, 61, 61, 62, 62},
      new byte[]{11, 9, 59, 59, 60, 60, 61, 61, 62, 62},
      new byte[]{20, 9, 59, 59, 60, 60, 61, 61, 62, 62},
      new byte[]{6, 7, 40, 41, 42, 43, 44, 45},
      new byte[]{7, 7, 44, 45},
      new byte[]{25, 7, 46, 47, 48, 46, 47, 48},
      new byte[]{31, 31, 35, 36, 37, 38, 39},
      new byte[]{32, 9, 55, 56, 57, 58},
      new byte[]{18, 9, 30, 30, 31, 30, 30, 31},
      new byte[]{8, 19, 49, 50, 51},
      new byte[]{17, 9, 49, 49, 49},
      new byte[]{15, 15, 44, 45},
      new byte[]{51, 9, 30, 30, 30, 31, 31, 31, 0, 1, 2, 3, 5, 3, 5},
      new byte[]{52, 9, 6, 4, 8, 9},
      new byte[]{53, 53, 65, 66, 67},
      new byte[]{54, 9, 26, 27, 28, 29},
      new byte[]{55, 9, 7, 10, 11, 12, 13, 14, 15, 16, 15, 16, 15, 16, 15, 16},
      new byte[]{56, 9, 17, 18, 19, 20, 21, 22, 23, 24, 25, 24, 25, 24, 25, 24, 25},
      new byte[]{
         23, 9, 30, 30, 30, 30, 31, 31, 31, 31, 30, 30, 30, 30, 31, 31, 31, 31, 30, 30, 30, 30, 31, 31, 31, 31, 30, 30, 30, 30, 31,
         31, 31, 31, 30, 30, 30, 30, 31, 31, 31, 31
      }
   };
   /**
    * role1Frames, role1Data and role1Mask receive slots 1, 0 and 2 of loadPackedFile("role1.dat")
    * in loadAllData and stay null before it runs or if that file fails to parse.
    */
   static short[][] role1Frames;
   static short[] role1Data;
   static byte[] role1Mask;
   static short[][] role2Frames;
   static short[] role2Data;
   static byte[] role2Mask;
   static byte[][] unusedRowsA;
   static byte[][] unusedRowsB;
   /**
    * Each Data, Frames and Mask trio from here on is filled the same way from the file loadAllData
    * pairs it with, for example boss1b from boss1_2.dat.
    */
   static short[] ghostData;
   static short[][] ghostFrames;
   static byte[] ghostMask;
   static short[] coneData;
   static short[][] coneFrames;
   static byte[] coneMask;
   static short[] kind10Data;
   static short[][] kind10Frames;
   static byte[] kind10Mask;
   static short[] treeyData;
   static short[][] treeyFrames;
   static byte[] treeyMask;
   static short[] kind21Data;
   static short[][] kind21Frames;
   static byte[] kind21Mask;
   static short[] pinguoData;
   static short[][] pinguoFrames;
   static byte[] pinguoMask;
   static short[] boss1Data;
   static short[][] boss1Frames;
   static byte[] boss1Mask;
   static short[] boss1bData;
   static short[][] boss1bFrames;
   static byte[] boss1bMask;
   static short[] boss2Data;
   static short[][] boss2Frames;
   static byte[] boss2Mask;
   static short[] boss2bData;
   static short[][] boss2bFrames;
   static byte[] boss2bMask;
   static short[] boss3Data;
   static short[][] boss3Frames;
   static byte[] boss3Mask;
   static short[] boss3bData;
   static short[][] boss3bFrames;
   static byte[] boss3bMask;

   public void init() {
   }

   public static void loadAllData() {
      // Files are read one after another on the calling thread; a failed file does not stop the
      // rest, because loadPackedFile catches its own errors and returns null slots, which these
      // casts pass through as null fields.
      Object[] role1 = loadPackedFile("role1.dat");
      role1Data = (short[])role1[0];
      role1Frames = (short[][])role1[1];
      role1Mask = (byte[])role1[2];
      Object[] kind10 = loadPackedFile("kind10.dat");
      kind10Data = (short[])kind10[0];
      kind10Frames = (short[][])kind10[1];
      kind10Mask = (byte[])kind10[2];
      Object[] kind21 = loadPackedFile("kind21.dat");
      kind21Data = (short[])kind21[0];
      kind21Frames = (short[][])kind21[1];
      kind21Mask = (byte[])kind21[2];
      Object[] ghost = loadPackedFile("ghost.dat");
      ghostData = (short[])ghost[0];
      ghostFrames = (short[][])ghost[1];
      ghostMask = (byte[])ghost[2];
      Object[] cone = loadPackedFile("cone.dat");
      coneData = (short[])cone[0];
      coneFrames = (short[][])cone[1];
      coneMask = (byte[])cone[2];
      Object[] treey = loadPackedFile("treey.dat");
      treeyData = (short[])treey[0];
      treeyFrames = (short[][])treey[1];
      treeyMask = (byte[])treey[2];
      Object[] pinguo = loadPackedFile("pinguo.dat");
      pinguoData = (short[])pinguo[0];
      pinguoFrames = (short[][])pinguo[1];
      pinguoMask = (byte[])pinguo[2];
      Object[] boss1 = loadPackedFile("boss1.dat");
      boss1Data = (short[])boss1[0];
      boss1Frames = (short[][])boss1[1];
      boss1Mask = (byte[])boss1[2];
      Object[] boss1b = loadPackedFile("boss1_2.dat");
      boss1bData = (short[])boss1b[0];
      boss1bFrames = (short[][])boss1b[1];
      boss1bMask = (byte[])boss1b[2];
      Object[] boss2 = loadPackedFile("boss2.dat");
      boss2Data = (short[])boss2[0];
      boss2Frames = (short[][])boss2[1];
      boss2Mask = (byte[])boss2[2];
      Object[] boss2b = loadPackedFile("boss2_2.dat");
      boss2bData = (short[])boss2b[0];
      boss2bFrames = (short[][])boss2b[1];
      boss2bMask = (byte[])boss2b[2];
      Object[] boss3 = loadPackedFile("boss3.dat");
      boss3Data = (short[])boss3[0];
      boss3Frames = (short[][])boss3[1];
      boss3Mask = (byte[])boss3[2];
      Object[] boss3b = loadPackedFile("boss3_2.dat");
      boss3bData = (short[])boss3b[0];
      boss3bFrames = (short[][])boss3b[1];
      boss3bMask = (byte[])boss3b[2];
   }

   // Each clip entry holds three shorts.
   public static short[][] loadClipData(String name) {
      DataInputStream stream = new DataInputStream(AnimationData.class.getResourceAsStream(name));
      short[][] clips = null;

      try {
         short count = stream.readShort();
         // A negative count throws here and the method returns null; input that ends early returns
         // the array with its unread rows left as zeros.
         clips = new short[count][3];

         for (int i = 0; i < count; i++) {
            short first = stream.readShort();
            short second = stream.readShort();
            short third = stream.readShort();
            clips[i][0] = first;
            clips[i][1] = second;
            clips[i][2] = third;
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println(new StringBuffer().append("readClipData2:").append(name).toString());
      }

      return clips;
   }

   public static byte[][] loadMotionData(String name) {
      // Layout: one signed byte row count, then per row a signed byte length and that many bytes,
      // so counts and lengths top out at 127. A stored byte of 128 or more reads as negative and
      // ends the load in the catch, returning null for a bad row count or the rows built so far
      // for a bad length.
      DataInputStream stream = new DataInputStream(AnimationData.class.getResourceAsStream(new StringBuffer().append("/dat/").append(name).toString()));
      byte[][] rows = null;

      try {
         int count = 0;
         byte rowCount = stream.readByte();
         rows = new byte[rowCount][];

         for (int row = 0; row < rows.length; row++) {
            byte length = stream.readByte();
            rows[row] = new byte[length];

            for (int i = 0; i < rows[row].length; i++) {
               byte value = stream.readByte();
               rows[row][i] = value;
            }
         }

         stream.close();
      } catch (Exception e) {
         System.out.println("readMotionData");
         e.printStackTrace();
      }

      return rows;
   }

   public static short[][] loadShortFrameData(String name) {
      // Same layout as loadMotionData except that each row length and each value is a big-endian
      // short, so a row can hold up to 32767 entries while the row count stays within a signed
      // byte.
      DataInputStream stream = new DataInputStream(AnimationData.class.getResourceAsStream(new StringBuffer().append("/dat/").append(name).toString()));
      short[][] rows = null;

      try {
         int count = 0;
         byte rowCount = stream.readByte();
         rows = new short[rowCount][];

         for (int row = 0; row < rows.length; row++) {
            short length = stream.readShort();
            rows[row] = new short[length];

            for (int i = 0; i < rows[row].length; i++) {
               short value = stream.readShort();
               rows[row][i] = value;
            }
         }

         stream.close();
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("readFrameData_2:").append(name).toString());
         e.printStackTrace();
      }

      return rows;
   }

   public byte[][] loadFrameDataBytes(String name) {
      // Follows the loadMotionData layout; only the conversion of each row length differs.
      DataInputStream stream = new DataInputStream(AnimationData.class.getResourceAsStream(new StringBuffer().append("/dat/").append(name).toString()));
      byte[][] rows = null;

      try {
         int count = 0;
         byte rowCount = stream.readByte();
         rows = new byte[rowCount][];

         for (int row = 0; row < rows.length; row++) {
            byte length = stream.readByte();
            // The number of bytes read for a row is whatever Painter.toUnsigned returns for the
            // stored byte, not the byte itself.
            rows[row] = new byte[Painter.toUnsigned(length)];

            for (int i = 0; i < rows[row].length; i++) {
               byte value = stream.readByte();
               rows[row][i] = value;
            }
         }

         stream.close();
      } catch (Exception e) {
         System.out.println("readFrameData_3");
         e.printStackTrace();
      }

      return rows;
   }

   // Each row stores five bytes per entry.
   public static byte[][] loadScaledFrameData(String name) {
      DataInputStream stream = new DataInputStream(AnimationData.class.getResourceAsStream(new StringBuffer().append("/dat/").append(name).toString()));
      byte[][] rows = null;

      try {
         int count = 0;
         byte rowCount = stream.readByte();
         rows = new byte[rowCount][];

         for (int row = 0; row < rows.length; row++) {
            byte entries = stream.readByte();
            // A stored count of 3 gives a 15-byte row; a negative count throws and the rows read
            // so far are returned.
            rows[row] = new byte[entries * 5];

            for (int i = 0; i < rows[row].length; i++) {
               byte value = stream.readByte();
               rows[row][i] = value;
            }
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println(new StringBuffer().append("readFrameData:").append(name).toString());
      }

      return rows;
   }

   // Returns {point data, per-frame shorts, 8 bytes per frame}; the trailing groups are read but not returned.
   static final Object[] loadPackedFile(String name) {
      // The slots are filled only after every section, including the discarded groups, has been
      // read, so a failure anywhere yields three nulls even when points and frames were already
      // parsed.
      Object[] result = new Object[3];
      DataInputStream stream = new DataInputStream(AnimationData.class.getResourceAsStream(new StringBuffer().append("/dat/").append(name).toString()));

      try {
         byte start = 0;
         // The header short counts four-short entries: a stored 5 gives 20 point shorts, 40 bytes
         // of input.
         int pointCount = stream.readShort() << 2;
         int offset = start + 2;
         short[] points = new short[pointCount];
         int position = offset + readShorts((InputStream)stream, points, 0, pointCount);
         byte frameCount = stream.readByte();
         position += 2;
         // Eight mask bytes per frame sit in one flat array: frame f owns indices f*8 through
         // f*8+7, so frame 2 uses 16 to 23.
         byte[] frameBytes = new byte[frameCount << 3];
         short[][] frames = new short[frameCount][];

         for (int frame = 0; frame < frameCount; frame++) {
            // Each frame holds partCount four-short entries followed by its 8 mask bytes. An error
            // inside one frame is swallowed and the loop moves to the next frame, which can leave
            // that frame's row null or partly filled.
            try {
               byte partCount = stream.readByte();
               position += 2;
               int shortCount = partCount << 2;
               int byteOffset = frame << 3;
               frames[frame] = new short[shortCount];
               position += readShortsFromData(stream, frames[frame], 0, shortCount);
               position += readBytesFromData(stream, frameBytes, byteOffset, 8);
            } catch (Exception ignored) {
            }
         }

         // The trailing groups are still consumed from the stream: each is a byte size followed by
         // size*2 bytes, so size 6 reads 12 bytes, and both bytes and sizes are kept only in
         // locals.
         byte groupCount = stream.readByte();
         position += 2;
         byte[][] groups = new byte[groupCount][];
         short[] groupSizes = new short[groupCount];

         for (int group = 0; group < groupCount; group++) {
            int size = stream.readByte();
            position += 2;
            int length = size << 1;
            position += 2;
            groupSizes[group] = (short)size;
            groups[group] = new byte[length];
            position += readBytesFromData(stream, groups[group], 0, length);
         }

         result[0] = points;
         result[1] = frames;
         result[2] = frameBytes;
         stream.close();
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("file:").append(name).toString());
         e.printStackTrace();
      }

      return result;
   }

   public static int readUnsignedShort(InputStream stream) throws Exception {
      // Reads two bytes high first: 0x12 then 0x34 gives 0x1234, 4660. At end of stream read()
      // returns -1, which the mask turns into 255, so no exception is raised and a read made
      // entirely past the end yields 65535.
      return ((stream.read() & 255) << 8 | stream.read() & 255) & 65535;
   }

   // Reads big-endian shorts; returns the count read, or -1 on failure.
   public static int readShorts(InputStream stream, short[] target, int offset, int count) {
      try {
         for (int i = 0; i < count; i++) {
            // Builds each value in its target slot in two steps: the high byte first, then shifted
            // left 8 and added to the low byte, with the short cast turning 0xFF, 0x10 into -240.
            // Because InputStream.read signals end of stream with -1 rather than an exception,
            // running out of input fills slots with -1 instead of making the method return -1.
            target[offset + i] = (short)(stream.read() & 255);
            target[offset + i] = (short)((target[offset + i] << 8) + (stream.read() & 255));
         }

         return count;
      } catch (Exception e) {
         return -1;
      }
   }

   public static int readShortsFromData(DataInputStream stream, short[] target, int offset, int count) {
      // Unlike readShorts, DataInputStream.readShort throws EOFException at end of stream, so
      // short input makes this return -1 with target filled up to the failing index.
      try {
         for (int i = 0; i < count; i++) {
            target[offset + i] = stream.readShort();
         }
      } catch (Exception e) {
         return -1;
      }

      return count;
   }

   public static int readBytesFromData(DataInputStream stream, byte[] target, int offset, int count) {
      // Same contract as readShortsFromData for single bytes: count on success, -1 after a partial
      // fill.
      try {
         for (int i = 0; i < count; i++) {
            target[offset + i] = stream.readByte();
         }
      } catch (Exception e) {
         return -1;
      }

      return count;
   }
}
