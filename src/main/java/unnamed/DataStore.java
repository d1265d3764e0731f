package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * One static byte buffer, used for the saved game record (written and read field by field) and
 * for the players' indexed PNG, whose palette is replaced by each team's kit colours.
 */
public final class DataStore {
    private static byte[] buffer;
    private static int position;
    private static short[] palette;
    private static int paletteSize;
    private static int paletteMask;

    private DataStore() {
    }

    public static final void beginWrite(final int size) {
        buffer = new byte[size];
        position = 0;
    }

    public static final void writeInt(final int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            buffer[position++] = (byte) (value >> shift);
        }
    }

    public static final void writeBoolean(final boolean value) {
        buffer[position++] = (byte) (value ? 1 : 0);
    }

    /**
     * Replaces the named record store with one record of what was written.
     */
    public static final void saveRecord(final String name) {
        delete(name);
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            store.addRecord(buffer, 0, position);
            store.closeRecordStore();
        } catch (final Exception e) {
        }
    }

    public static final void endWrite() {
        buffer = null;
        position = 0;
    }

    /**
     * Reads the stored game into the buffer; false when there is none or it is empty.
     */
    public static final boolean open(final String name) {
        buffer = null;
        position = 0;
        try {
            final RecordStore store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() > 0) {
                buffer = store.enumerateRecords(null, null, false).nextRecord();
            }
            store.closeRecordStore();
        } catch (final Exception e) {
        }
        return buffer != null && buffer.length > 0;
    }

    /**
     * Reads the first field of a stored game: true when it was saved in the menus.
     */
    public static final boolean hasData() {
        return readBoolean();
    }

    public static final int readInt() {
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            value = value << 8 | buffer[position++] & 255;
        }
        return value;
    }

    public static final boolean readBoolean() {
        return buffer[position++] != 0;
    }

    public static final void delete(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (final Exception e) {
        }
    }

    public static final void writeBytes(final byte[] png) {
        buffer = png;
    }

    /**
     * Keeps a kit table of perTeam RGB444 colours per team; mask bit n lets readImage replace
     * palette entry n.
     */
    public static final void setPalette(final short[] colours, final int perTeam, final int mask) {
        palette = colours;
        paletteSize = perTeam;
        paletteMask = mask;
    }

    /**
     * Writes the team's colours into a copy of the PNG's PLTE chunk, with the chunk's CRC, and
     * creates the image.
     */
    public static final Image readImage(final int team) {
        final byte[] png = new byte[buffer.length];
        System.arraycopy(buffer, 0, png, 0, png.length);
        // Chunks follow the 8-byte signature: length, type, data, CRC.
        int chunk = 8;
        while (chunk + 8 <= png.length) {
            final int length = (png[chunk] & 255) << 24 | (png[chunk + 1] & 255) << 16
                    | (png[chunk + 2] & 255) << 8 | png[chunk + 3] & 255;
            if (png[chunk + 4] == 'P' && png[chunk + 5] == 'L' && png[chunk + 6] == 'T'
                    && png[chunk + 7] == 'E') {
                for (int i = 0; i < paletteSize && i * 3 < length; ++i) {
                    if ((paletteMask >> i & 1) != 0) {
                        final int colour = palette[team * paletteSize + i];
                        png[chunk + 8 + i * 3] = (byte) ((colour >> 8 & 15) * 17);
                        png[chunk + 9 + i * 3] = (byte) ((colour >> 4 & 15) * 17);
                        png[chunk + 10 + i * 3] = (byte) ((colour & 15) * 17);
                    }
                }
                final int crc = crc32(png, chunk + 4, length + 4);
                for (int i = 0; i < 4; ++i) {
                    png[chunk + 8 + length + i] = (byte) (crc >> 24 - 8 * i);
                }
                break;
            }
            chunk += 12 + length;
        }
        return ImageLoader.fromBytes(png);
    }

    public static final void releaseBuffer() {
        buffer = null;
        palette = null;
    }

    private static final int crc32(final byte[] data, final int offset, final int length) {
        int crc = 0xffffffff;
        for (int i = offset; i < offset + length; ++i) {
            crc ^= data[i] & 255;
            for (int bit = 0; bit < 8; ++bit) {
                crc = (crc >>> 1) ^ (0xedb88320 & -(crc & 1));
            }
        }
        return ~crc;
    }
}
