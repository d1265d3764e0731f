/*
 * Loads typed arrays from two bundled archive resources and provides integer trigonometry and
 * random helpers built on them. Each read method opens one entry through openArchive, then reads
 * from the shared stream and closes it. openArchive finds the entry through the header's offset
 * table and checks its element code and dimension count. Only one entry can be open at a time,
 * because the stream and archiveDims are static. init must run before sin, cos or angleOf, because
 * it fills the tables they index. It also loads the text renderer's bytes and the label strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class AssetLoader {
    /**
     * One generator shared by randomInt and by any class that reaches this public field.
     */
    public static Random random = new Random();

    /**
     * Filled by init from entry 0; angleOf indexes it with a ratio from 0 to 255, so it needs 256
     * entries.
     */
    private static byte[] angleTable;

    /**
     * Filled by init from entry 1; sin reads indexes 0 to 64, so it needs at least 65 entries.
     */
    private static short[] sineTable;

    public static GameScreen canvas;

    private static Font textRenderer = new Font();

    /**
     * The one open entry stream, set by openArchive and cleared by closeArchive, so reads must not
     * overlap.
     */
    private static DataInputStream archive = null;

    /**
     * Sizes of the open entry's dimensions as read from its header; holds up to three.
     */
    private static int[] archiveDims = new int[3];

    private AssetLoader() {
    }

    /**
     * Returns a 1-D byte entry (element code 1), or null if the entry is missing, mismatched or
     * cut short; after a successful open the stream is closed on both the success and the failure
     * path.
     */
    public static final byte[] readBytes(final int id) {
        if (openArchive(id, 1, 1)) {
            final byte[] bytes = new byte[archiveDims[0]];
            try {
                archive.readFully(bytes, 0, archiveDims[0]);
                closeArchive();
                return bytes;
            } catch (final IOException _ex) {
                closeArchive();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads rows one after another, each of archiveDims[1] bytes, so the data is row-major.
     */
    public static final byte[][] readBytes2D(final int id) {
        if (openArchive(id, 1, 2)) {
            final byte[][] bytes = new byte[archiveDims[0]][archiveDims[1]];
            try {
                for (int row = 0; row < archiveDims[0]; ++row) {
                    archive.readFully(bytes[row], 0, archiveDims[1]);
                }
                closeArchive();
                return bytes;
            } catch (final IOException _ex) {
                closeArchive();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same as readBytes2D with a third level; each innermost array is filled whole by readFully.
     */
    public static final byte[][][] readBytes3D(final int id) {
        if (openArchive(id, 1, 3)) {
            final byte[][][] bytes = new byte[archiveDims[0]][archiveDims[1]][archiveDims[2]];
            try {
                for (int row = 0; row < archiveDims[0]; ++row) {
                    for (int col = 0; col < archiveDims[1]; ++col) {
                        archive.readFully(bytes[row][col], 0, archiveDims[2]);
                    }
                }
                closeArchive();
                return bytes;
            } catch (final IOException _ex) {
                closeArchive();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Element code 4: each value is a big-endian 32-bit int as DataInputStream reads it.
     */
    public static final int[][] readInts2D(final int id) {
        if (openArchive(id, 4, 2)) {
            final int[][] ints = new int[archiveDims[0]][archiveDims[1]];
            try {
                for (int row = 0; row < archiveDims[0]; ++row) {
                    for (int col = 0; col < archiveDims[1]; ++col) {
                        ints[row][col] = archive.readInt();
                    }
                }
                closeArchive();
                return ints;
            } catch (final IOException _ex) {
                closeArchive();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Element code 2: big-endian 16-bit values in order.
     */
    public static final short[] readShorts(final int id) {
        if (openArchive(id, 2, 1)) {
            final short[] shorts = new short[archiveDims[0]];
            try {
                for (int index = 0; index < archiveDims[0]; ++index) {
                    shorts[index] = archive.readShort();
                }
                closeArchive();
                return shorts;
            } catch (final IOException _ex) {
                closeArchive();
                return null;
            }
        } else {
            return null;
        }
    }

    public static final short[][] readShorts2D(final int id) {
        if (openArchive(id, 2, 2)) {
            final short[][] shorts = new short[archiveDims[0]][archiveDims[1]];
            try {
                for (int row = 0; row < archiveDims[0]; ++row) {
                    for (int col = 0; col < archiveDims[1]; ++col) {
                        shorts[row][col] = archive.readShort();
                    }
                }
                closeArchive();
                return shorts;
            } catch (final IOException _ex) {
                closeArchive();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Element code -1 marks strings; each is read with readUTF and so carries its own length
     * prefix, while the header's first size is only the count.
     */
    public static final String[] readStrings(final int id) {
        if (openArchive(id, -1, 1)) {
            final String[] strings = new String[archiveDims[0]];
            try {
                for (int index = 0; index < archiveDims[0]; ++index) {
                    strings[index] = archive.readUTF();
                }
                closeArchive();
                return strings;
            } catch (final IOException _ex) {
                closeArchive();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Shifts by a quarter turn, masking after the add, so cos(0) is sin(64) and cos(200) is
     * sin(8).
     */
    public static final int cos(final int i) {
        return sin(i + 64 & 255);
    }

    // angle (0..255) of the vector (dx, dy), looked up per octant
    public static final int angleOf(final int dx, final int dy) {
        int absDx = dx < 0 ? -dx : dx;
        int absDy = dy < 0 ? -dy : dy;
        int quadrant = 0;
        int ratio;
        // Divides the smaller component by the larger, scaled by 255, so the ratio always fits
        // angleTable; bit 1 of quadrant records that |dy| was larger.
        if (absDx < absDy) {
            quadrant = 1;
            ratio = 255 * absDx / absDy;
        } else {
            // Both components are zero here only for the zero vector; forcing 1 avoids division by
            // zero and gives ratio 0.
            if (absDx == 0) {
                absDx = 1;
            }
            ratio = 255 * absDy / absDx;
        }
        if (dx < 0) {
            quadrant += 2;
        }
        if (dy < 0) {
            quadrant += 4;
        }
        final byte value = angleTable[ratio];
        int angle = 0;
        // Each case places the table value in its octant by adding it to, or subtracting it from,
        // a multiple of 64.
        switch (quadrant) {
            case 0:
                // Reached with dx == 0 only for the zero vector, giving -64, which the final shift
                // turns into 0.
                if (dx == 0) {
                    angle = -64;
                } else {
                    angle = 0 + value;
                }
                break;
            case 1:
                angle = 64 - value;
                break;
            case 2:
                angle = 128 - value;
                break;
            case 3:
                angle = 64 + value;
                break;
            case 4:
                angle = 256 - value;
                break;
            case 5:
                angle = 192 + value;
                break;
            case 6:
                angle = 128 + value;
                break;
            case 7:
                angle = 192 - value;
                break;
        }
        // Rotates by a quarter turn and wraps into 0..255.
        return angle + 64 & 255;
    }

    /**
     * Drops the low 4 bits of each factor before multiplying, shrinking the product by 256: 4096
     * and 4096 give 65536.
     */
    public static final int scaledDot(final int x, final int y) {
        return (x >> 4) * (y >> 4);
    }

    /**
     * Clearing the sign bit makes the value nonnegative, so a positive bound gives 0 to bound - 1;
     * a bound of 0 returns 0 instead of dividing by zero.
     */
    public static final int randomInt(final int bound) {
        if (bound == 0) {
            return 0;
        }
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Expects 0..255. Indexes 0..64 read the table directly, 65..127 mirror to 128 - index, and
     * the upper half is negated, so sin(200) is -sineTable[56]. Every value from 256 up takes the
     * negative sign.
     */
    public static final int sin(final int i) {
        final int sign = i < 128 ? 1 : -1;
        int index;
        if ((index = (i & 127)) <= 64) {
            return sign * sineTable[index];
        }
        return sign * sineTable[128 - index];
    }

    /**
     * An IOException from close is ignored; the field is reset even then, so the next openArchive
     * starts fresh.
     */
    public static final void closeArchive() {
        try {
            archive.close();
        } catch (final IOException _ex) {
        }
        archive = null;
    }

    /**
     * Ids 0 to 255 use the first resource and higher ids the second, with id & 255 as the slot, so
     * 269 is slot 13 of the second file and 291 is slot 35. Returns true with the stream at the
     * entry's data; on a mismatch or read failure it closes and returns false.
     */
    private static final boolean openArchive(final int id, final int expectedFirst, final int expectedDims) {
        final String path;
        if (id < 256) {
            path = "/assets/archive.dat";
        } else {
            path = "/assets/archive2.dat";
        }
        final int slot = id & 255;
        InputStream stream;
        if ((stream = AssetLoader.class.getResourceAsStream(path)) == null) {
            return false;
        }
        archive = new DataInputStream(stream);
        if (archive == null) {
            return false;
        }
        try {
            // skip to the slot's offset in the header, then to the entry it points at
            int skipTarget = 2 + 2 * slot;
            // skipBytes may skip fewer bytes than asked, so this loops until the full count is
            // reached.
            for (int pos = 0; pos != skipTarget; pos += archive.skipBytes(skipTarget
                    - pos)) {
                ;
            }
            // Each slot holds an unsigned 16-bit absolute offset; the stream now sits at
            // skipTarget + 2, so only the difference is skipped. For slot 1 with offset 100, 4
            // bytes were skipped, the char read, and 94 more are skipped.
            skipTarget = archive.readChar() - (skipTarget + 2);
            for (int pos = 0; pos != skipTarget; pos += archive.skipBytes(skipTarget - pos)) {
                ;
            }
            // Entry header: element code, dimension count, then one 16-bit size per dimension.
            final byte first = archive.readByte();
            final byte dims = archive.readByte();
            for (int dimIndex = 0; dimIndex < dims; ++dimIndex) {
                archiveDims[dimIndex] = archive.readShort();
            }
            // Sizes are read before this check, so archiveDims changes even for a rejected entry.
            if (expectedFirst != first || expectedDims != dims) {
                closeArchive();
                return false;
            }
            return true;
        } catch (final IOException _ex) {
            closeArchive();
            return false;
        }
    }

    /**
     * Returns its argument unchanged; the drawing code passes coordinates through it.
     */
    public static final int identity(final int value) {
        return value;
    }

    public static final Font getTextRenderer() {
        return textRenderer;
    }

    public static final int distSquared(final int x, final int y) {
        return (x >> 4) * (x >> 4) + (y >> 4) * (y >> 4);
    }

    /**
     * Loads the lookup tables first, then the font data from entry 269 and the label strings from
     * entry 291.
     */
    public static final void init() {
        angleTable = readBytes(0);
        sineTable = readShorts(1);
        textRenderer.load(readBytes(269));
        GameData.labels = readStrings(291);
    }
}
