/*
 * Builds the two asset archives offline: each generator method turns text files under the source
 * directory, formulas or procedurally drawn pictures into typed records and adds them to the
 * shared id-keyed entries map through put. Then main writes ids 0..255 to archive.dat and 256..511
 * to archive2.dat. A record is a size byte, a dimension count, 16-bit dimensions and the raw data.
 * Pictures are drawn as 4-bit palette indexes in Img and encoded as PNG bytes, then stored like
 * any other byte record. src must be set before any method that reads text files.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes archive.dat (ids 0-255) and archive2.dat (ids 256 up, slot id & 255) for AssetLoader
 * from the text files beside it and from computed tables and placeholder art.
 * Usage: java AssetBuilder.java srcDir outDir. Any error ends with a non-zero exit.
 */
public class AssetBuilder {
    /**
     * Keyed by asset id. The TreeMap keeps ids ascending, so write lays records out in id order.
     * Every generator adds here through put, which refuses an id already present.
     */
    static final Map<Integer, byte[]> entries = new TreeMap<>();
    static File src;

    /**
     * Every generator runs before either archive is written, since write only copies what is
     * already in entries. A missing source file or a bad line throws before any output file is
     * written.
     */
    public static void main(String[] args) throws Exception {
        src = new File(args[0]);
        tables();
        menus();
        fixtures();
        art();
        texts();
        teams();
        File out = new File(args[1]);
        out.mkdirs();
        write(new File(out, "archive.dat"), 0);
        // Ids 256 and up go to the second file, each in slot id & 255. Negative ids and ids of 512
        // or more are written to neither file.
        write(new File(out, "archive2.dat"), 256);
    }

    // ---- archive ----

    static void write(File file, int first) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Reserves room for the header: two bytes left zero, then a big-endian 16-bit offset per
        // slot, filled in at the end once the offsets are known.
        o.write(new byte[2 + 2 * 256]);
        byte[] header = new byte[2 + 2 * 256];
        // Slots without an entry point at an empty one (element size 0, no dimensions), which the
        // reader refuses like any entry of the wrong shape.
        int empty = o.size();
        o.write(new byte[2]);
        for (int slot = 0; slot < 256; ++slot) {
            header[2 + 2 * slot] = (byte) (empty >> 8);
            header[3 + 2 * slot] = (byte) empty;
        }
        for (Map.Entry<Integer, byte[]> e : entries.entrySet()) {
            int id = e.getKey();
            if (id < first || id >= first + 256) {
                continue;
            }
            // Each offset is taken before its record is written and is measured from the start of
            // the file, header included.
            int at = o.size();
            header[2 + 2 * (id & 255)] = (byte) (at >> 8);
            header[3 + 2 * (id & 255)] = (byte) at;
            o.write(e.getValue());
        }
        byte[] data = o.toByteArray();
        // Offsets are 16-bit, so the whole file must stay under 65536 bytes or later offsets would
        // wrap.
        if (data.length >= 65536) {
            throw new IOException(file + " is " + data.length + " bytes, over 64 KiB");
        }
        // Overwrites the reserved zeros with the finished header.
        System.arraycopy(header, 0, data, 0, header.length);
        Files.write(file.toPath(), data);
        System.out.println(file + ": " + data.length + " bytes");
    }

    /**
     * For size 1 and dims {4, 8, 6}, data must be 192 bytes. A size of 0 or below skips the length
     * check, as the label list does with -1 for its variable-length strings.
     */
    static void put(int id, int size, int[] dims, byte[] data) throws IOException {
        int n = size;
        for (int d : dims) {
            n *= d;
        }
        // && binds tighter than ||, so a duplicate id is rejected whatever the size.
        if (size > 0 && n != data.length || entries.containsKey(id)) {
            throw new IOException("bad entry " + id);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        // writeByte keeps the low 8 bits, so a size of -1 is stored as 255.
        d.writeByte(size);
        d.writeByte(dims.length);
        for (int v : dims) {
            d.writeShort(v);
        }
        d.write(data);
        entries.put(id, o.toByteArray());
    }

    /**
     * With no dims given, the record is one-dimensional with the array's length.
     */
    static void bytes(int id, byte[] data, int... dims) throws IOException {
        put(id, 1, dims.length == 0 ? new int[] {data.length} : dims, data);
    }

    static void shorts(int id, int[] v, int... dims) throws IOException {
        // Each value is written big-endian and keeps only its low 16 bits.
        byte[] b = new byte[2 * v.length];
        for (int i = 0; i < v.length; i++) {
            b[2 * i] = (byte) (v[i] >> 8);
            b[2 * i + 1] = (byte) v[i];
        }
        put(id, 2, dims.length == 0 ? new int[] {v.length} : dims, b);
    }

    static List<String> lines(String name) throws IOException {
        return Files.readAllLines(new File(src, name).toPath(), StandardCharsets.UTF_8);
    }

    // ---- computed tables ----

    static void tables() throws IOException {
        byte[] angle = new byte[256];
        for (int r = 0; r < 256; r++) {
            // Turns the slope r/255 into an angle on a 256-unit circle: r 255 gives atan(1) =
            // pi/4, i.e. 32, and r 0 gives 0, so the entries run 0..32.
            angle[r] = (byte) Math.round(Math.atan(r / 255.0) * 256 / (2 * Math.PI));
        }
        bytes(0, angle);
        // A quarter wave only, 65 entries scaled by 256: entry 32 is round(256 * sin(pi/4)) = 181
        // and entry 64 is 256.
        int[] sine = new int[65];
        for (int i = 0; i <= 64; i++) {
            sine[i] = (int) Math.round(256 * Math.sin(i * 2 * Math.PI / 256));
        }
        shorts(1, sine);
        // attributes [type][row][column]: speed, tackling, passing, shooting, control, stamina
        int[][] base = {{4, 6, 3, 1, 3, 5}, {4, 4, 6, 3, 5, 6}, {6, 2, 4, 5, 5, 4}, {5, 4, 4, 4, 4, 5}};
        byte[] attr = new byte[4 * 8 * 6];
        for (int t = 0; t < 4; t++) {
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 6; c++) {
                    // (r * 6 + 3) / 7 spreads rows 0..7 over bonuses 0..6, so row 0 gives base - 1
                    // and row 7 gives base + 5. Type 2 speed at row 7 is 6 + 6 - 1 = 11, clamped
                    // to 10. Only the shooting column may fall to 0.
                    int v = base[t][c] + (r * 6 + 3) / 7 - 1;
                    attr[(t * 8 + r) * 6 + c] = (byte) Math.max(c == 3 ? 0 : 1, Math.min(10, v));
                }
            }
        }
        bytes(5, attr, 4, 8, 6);
        // formations: keeper, then each line from the back, left to right
        String[] shapes = {"433", "532", "352", "442", "451"};
        byte[] form = new byte[5 * 11 * 2];
        for (int t = 0; t < 5; t++) {
            int p = 0;
            // Each formation is 11 x,y pairs, 22 bytes.
            form[p++ + t * 22] = 50;
            form[p++ + t * 22] = 4;
            for (int l = 0; l < 3; l++) {
                // The three digits must sum to 10 to fill the remaining 10 pairs.
                int n = shapes[t].charAt(l) - '0';
                for (int i = 0; i < n; i++) {
                    // Spaces n players evenly across 10..90: for n 4 the x values are 20, 40, 60
                    // and 80, and a lone player sits at 50.
                    form[p++ + t * 22] = (byte) (10 + 80 * (2 * i + 1) / (2 * n));
                    // Depth by line: 25, 55, then 85, or 90 when the front line has one player, as
                    // in 451.
                    form[p++ + t * 22] = (byte) (new int[] {25, 55, n == 1 ? 90 : 85}[l]);
                }
            }
        }
        bytes(6, form, 5, 11, 2);
        byte[] noise = new byte[50];
        for (int i = 0; i < 50; i++) {
            // 37 leaves 11 mod 13, so k runs through every residue once per 13 entries. Each cycle
            // gives one -1 (stored as 255), two 1s, one 2 and nine 0s. For i 0, k is 11, so entry
            // 0 is 0.
            int k = (i * 37 + 11) % 13;
            noise[i] = (byte) (k == 0 ? -1 : k == 1 || k == 3 ? 1 : k == 2 ? 2 : 0);
        }
        bytes(50, noise);
    }

    static void menus() throws IOException {
        int id = -1;
        List<Integer> rows = new ArrayList<>();
        for (String line : lines("menus.txt")) {
            line = line.trim();
            // A line starting with = flushes the previous menu and opens a new one, whose id is
            // the first number after the =. Rows seen before the first header are dropped by the
            // clear.
            if (line.startsWith("=")) {
                if (id >= 0) {
                    menu(id, rows);
                }
                id = Integer.parseInt(line.substring(1).trim().split("\\s+")[0]);
                rows.clear();
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                String[] f = line.split("\\s+");
                if (f.length != 6) {
                    throw new IOException("menu " + id + ": row needs 6 numbers: " + line);
                }
                for (String s : f) {
                    rows.add(Integer.parseInt(s));
                }
            }
        }
        // Flushes the last menu, which has no following header to trigger it.
        menu(id, rows);
    }

    static void menu(int id, List<Integer> rows) throws IOException {
        int[] v = new int[rows.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = rows.get(i);
        }
        // Dimensions {rows, 6}: 3 rows give 18 values and dims {3, 6}.
        shorts(id, v, v.length / 6, 6);
    }

    // circle method: team 0 stays first in the first pair, the others turn round it
    static void fixtures() throws IOException {
        // Schedules for 2, 4, 6 and 8 teams go to ids 46..49. Each has n - 1 rounds of n/2 pairs,
        // stored as one row of n bytes per round.
        for (int n = 2; n <= 8; n += 2) {
            int[] ring = new int[n];
            for (int i = 0; i < n; i++) {
                ring[i] = i;
            }
            byte[] f = new byte[(n - 1) * n];
            for (int r = 0; r < n - 1; r++) {
                for (int i = 0; i < n / 2; i++) {
                    // On odd rounds every pair but the first swaps order. For n 4, round 1 gives
                    // (0, 2) and (1, 3) from ring [0, 3, 1, 2].
                    boolean swap = i > 0 && (r & 1) == 1;
                    f[r * n + 2 * i] = (byte) ring[swap ? n - 1 - i : i];
                    f[r * n + 2 * i + 1] = (byte) ring[swap ? i : n - 1 - i];
                }
                // Rotates every slot but 0 one place right, with the last wrapping to slot 1: [0,
                // 1, 2, 3] becomes [0, 3, 1, 2].
                int last = ring[n - 1];
                System.arraycopy(ring, 1, ring, 2, n - 2);
                ring[1] = last;
            }
            bytes(45 + n / 2, f, n - 1, n);
        }
    }

    // ---- text ----

    static void texts() throws IOException {
        // Help pages 273..280 are stored as raw file bytes, one file per id.
        for (int id = 273; id <= 280; id++) {
            bytes(id, Files.readAllBytes(new File(src, "help/" + id + ".txt").toPath()));
        }
        // Unlisted indexes stay empty strings, so the record always has 155 entries.
        String[] labels = new String[155];
        Arrays.fill(labels, "");
        for (String line : lines("labels.txt")) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                int sp = line.indexOf(' ');
                // A line is an index, a space and the label, which may contain further spaces. An
                // index alone gives an empty label, and an index outside 0..154 throws.
                labels[Integer.parseInt(sp < 0 ? line : line.substring(0, sp))] = sp < 0 ? "" : line.substring(sp + 1);
            }
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        for (String s : labels) {
            // writeUTF prefixes each string with its two-byte length, so readers can walk the
            // strings without offsets.
            d.writeUTF(s);
        }
        put(291, -1, new int[] {labels.length}, o.toByteArray());
        // font: 7 rows per glyph, chars 32..126; a header line with the char, then the rows
        List<String> f = lines("font.txt");
        int at = 0;
        // Skips leading lines that begin with # and a space.
        while (f.get(at).startsWith("# ")) {
            at++;
        }
        ByteArrayOutputStream g = new ByteArrayOutputStream();
        // Three header bytes give the rows per glyph, the first code and the glyph count (127 - 32
        // = 95).
        g.write(new byte[] {7, 32, 95});
        // Each glyph takes 8 lines, a header then 7 rows, so at moves by 8.
        for (int c = 32; c < 127; c++, at += 8) {
            String head = f.get(at);
            // The header must be the glyph's own character. For the space, an empty line is
            // accepted too.
            if (!head.equals(String.valueOf((char) c)) && !(c == 32 && head.isEmpty())) {
                throw new IOException("font.txt: expected glyph '" + (char) c + "' at line " + (at + 1));
            }
            // The width comes from the first row's length, and every later row must be at least
            // that long.
            int w = f.get(at + 1).length();
            g.write(w);
            for (int y = 1; y <= 7; y++) {
                String row = f.get(at + y);
                int bits = 0;
                for (int x = 0; x < w; x++) {
                    // Pixel x sets bit 0x80 >> x, so the row #.# becomes 0xA0.
                    bits |= row.charAt(x) == '#' ? 0x80 >> x : 0;
                }
                g.write(bits);
            }
        }
        bytes(269, g.toByteArray());
    }

    // ---- teams ----

    static void teams() throws IOException {
        // home shirt, trim and shorts per team, RGB444
        String kits = "C00FFFFFF 00CFFF00C FFF000000 080FFFFFF FE0000000 803ABFFFF F80000000 6AFFFF000 "
                + "111FFF111 60AFFFFFF C00000C00 006FFFFFF FFFC00C00 888000000 0A0FE0000 "
                + "FE0080080 00CFE0FFF 600FE0FFF FFF00C00C F80FFFF80 C0CFFF000 0AAFFF0AA "
                + "111C00111 6AF00C00C 080000080 FFF080000 C00FE0C00 44C888FFF 880FFF000 A50FFFA50";
        // Each of the 30 entries holds three RGB444 hex colours: shirt, trim and shorts.
        String[] k = kits.split(" ");
        int[] home = new int[30 * 16];
        int[] away = new int[30 * 16];
        byte[] kitOf = new byte[30];
        byte[] group = new byte[30];
        byte[] squads = new byte[30 * 16 * 4];
        int[] keepers = {0x0C0, 0xFF0, 0x888, 0xF0F, 0x0FF};
        for (int t = 0; t < 30; t++) {
            int shirt = Integer.parseInt(k[t].substring(0, 3), 16);
            int trim = Integer.parseInt(k[t].substring(3, 6), 16);
            int shorts = Integer.parseInt(k[t].substring(6, 9), 16);
            kit(home, t, shirt, trim, shorts, keepers);
            // The away kit inverts shirt and shorts and uses the home shirt as trim: C00 FFF FFF
            // becomes shirt 3FF, trim C00 and shorts 000.
            kit(away, t, 0xFFF - shirt, shirt, 0xFFF - shorts, keepers);
            kitOf[t] = (byte) (t % 4);
            // Six consecutive teams share a group, giving groups 0..4. rank is the team's position
            // inside its group.
            group[t] = (byte) (t / 6);
            int rank = t % 6;
            for (int s = 0; s < 16; s++) {
                // Slots 0 and 11 get role 0; slots 1..4 and 12 role 1; slots 5..8, 13 and 14 role
                // 2; the rest role 3. Type is 0 for role 0, 3 for slots 8 and 14, and otherwise
                // role - 1.
                int role = s == 0 || s == 11 ? 0 : s < 5 || s == 12 ? 1 : s < 9 || s == 13 || s == 14 ? 2 : 3;
                int type = role == 0 ? 0 : s == 8 || s == 14 ? 3 : role - 1;
                // Role 0 gets 4, minus a rank share, minus one for slot 11: rank 0 slot 0 gives 4
                // and rank 5 gives 0. Others get 7 - rank - a 0..2 spread, then +1 for slots up to
                // 11 or -1 above, clamped to 0..7. Team 0 slot 1 gives 7 - 0 - 2 + 1 = 6.
                int flags = role == 0 ? Math.max(0, 4 - rank * 4 / 5 - s / 11)
                        : Math.max(0, Math.min(7, 7 - rank - (s * 5 + t) % 3 + (s > 11 ? -1 : 1)));
                // Four bytes per player: number s + 1, role, type and flags. Slot 1 also sets bit
                // 64, so team 0 slot 1 stores 70.
                byte[] p = {(byte) (s + 1), (byte) role, (byte) type, (byte) (flags | (s == 1 ? 64 : 0))};
                System.arraycopy(p, 0, squads, (t * 16 + s) * 4, 4);
            }
        }
        // 16 colours per team, 480 shorts per table, of which kit fills the first 10.
        shorts(283, home);
        shorts(284, away);
        bytes(285, new byte[] {4, 5});
        bytes(286, kitOf);
        bytes(287, group);
        bytes(288, squads, 30, 16, 4);
    }

    static void kit(int[] table, int t, int shirt, int trim, int shorts, int[] keepers) {
        // Picks the candidate whose summed difference from shirt and trim is largest. A later one
        // replaces it only when strictly larger, so ties keep the earlier candidate.
        int keeper = keepers[0];
        for (int c : keepers) {
            if (diff(c, shirt) + diff(c, trim) > diff(keeper, shirt) + diff(keeper, trim)) {
                keeper = c;
            }
        }
        // Slots 2 and 3 vary by team through t % 3 and t * 2 % 3. Slot 7 repeats the shirt, and
        // slots 10..15 stay 0.
        int[] c = {0, 0x111, new int[] {0xFCA, 0xC86, 0x853}[t % 3], new int[] {0x420, 0x000, 0xDB5}[t * 2 % 3],
            shirt, trim, shorts, shirt, keeper, 0x222};
        System.arraycopy(c, 0, table, 16 * t, c.length);
    }

    /**
     * Largest per-channel gap between two RGB444 colours: diff(0xC00, 0x0C0) is 12, from both the
     * red and the green nibbles.
     */
    static int diff(int a, int b) {
        int m = 0;
        for (int s = 0; s < 12; s += 4) {
            m = Math.max(m, Math.abs((a >> s & 15) - (b >> s & 15)));
        }
        return m;
    }

    // ---- art ----

    static class Img {
        final int w, h;
        final byte[] p;

        /**
         * One byte per pixel holding a palette index, row-major. Index 0 is the empty background.
         */
        Img(int w, int h) {
            this.w = w;
            this.h = h;
            p = new byte[w * h];
        }

        /**
         * Fills a rectangle with index c, silently clipping whatever falls outside the image.
         */
        void rect(int x, int y, int rw, int rh, int c) {
            for (int j = y; j < y + rh; j++) {
                for (int i = x; i < x + rw; i++) {
                    if (i >= 0 && j >= 0 && i < w && j < h) {
                        p[j * w + i] = (byte) c;
                    }
                }
            }
        }

        int at(int x, int y) {
            // Outside the image reads as 0, the empty index.
            return x < 0 || y < 0 || x >= w || y >= h ? 0 : p[y * w + x];
        }

        // dark pixels round the shapes inside the box (x, y, bw, bh)
        void outline(int x, int y, int bw, int bh) {
            // Writes go to a copy, so outline pixels added in this pass are not taken as shapes by
            // later pixels.
            byte[] q = p.clone();
            for (int j = y; j < y + bh; j++) {
                for (int i = x; i < x + bw; i++) {
                    int[] n = {i - 1, j, i + 1, j, i, j - 1, i, j + 1};
                    // Only empty pixels change. One becomes index 1 when a 4-neighbour inside the
                    // box holds an index above 1, so existing outlines never grow further.
                    for (int k = 0; k < 8 && at(i, j) == 0; k += 2) {
                        boolean in = n[k] >= x && n[k] < x + bw && n[k + 1] >= y && n[k + 1] < y + bh;
                        if (in && at(n[k], n[k + 1]) > 1) {
                            q[j * w + i] = 1;
                        }
                    }
                }
            }
            System.arraycopy(q, 0, p, 0, p.length);
        }
    }

    /**
     * Source x, y, width and height, then two offsets inside the frame. 4, 12 on an 8x12 figure is
     * its bottom centre.
     */
    static int[] frame(int x, int y, int w, int h, int ax, int ay) {
        return new int[] {x, y, w, h, ax, ay};
    }

    // a footballer in the 8x12 box at (ox, oy); sector 0 up, 2 right, 4 down, 6 left; step 1 legs apart
    static void figure(Img m, int ox, int oy, int sector, int step, int shirt) {
        // hx and vy are the sector's horizontal and vertical direction: sector 3 gives 1 and 1,
        // down and right.
        int hx = new int[] {0, 1, 1, 1, 0, -1, -1, -1}[sector];
        int vy = new int[] {-1, -1, 0, 1, 1, 1, 0, -1}[sector];
        for (int y = 0; y < 3; y++) {
            for (int x = 2; x < 6; x++) {
                // front is -3, -1, 1, 3 across head columns 2..5 and flips sign with hx, so 3
                // marks the column on the side faced.
                int front = (2 * x - 7) * hx;
                // The top row is always hair. Facing away (vy < 0), every column but the facing
                // one is hair, or all of them when facing straight up; otherwise only the back
                // column is hair.
                boolean hair = y == 0 || (vy < 0 ? hx == 0 || front < 3 : front == -3);
                // Eyes appear only when not facing away, on row 1: the two middle columns when
                // facing straight on, otherwise the facing column.
                boolean eye = vy >= 0 && y == 1 && (hx == 0 ? x == 3 || x == 4 : front == 3);
                m.rect(ox + x, oy + y, 1, 1, eye ? 1 : hair ? 3 : 2);
            }
        }
        m.rect(ox + 3, oy + 3, 2, 1, 2);
        m.rect(ox + 2, oy + 4, 4, 4, shirt);
        m.rect(ox + 1, oy + 4, 1, 2, 5);
        m.rect(ox + 6, oy + 4, 1, 2, 5);
        m.rect(ox + 1, oy + 6, 1, 1, 2);
        m.rect(ox + 6, oy + 6, 1, 1, 2);
        m.rect(ox + 2, oy + 8, 4, 2, 6);
        // Step 0 keeps the two leg columns together at 3 and 4; step 1 spreads them to 2 and 5.
        for (int x : step == 0 ? new int[] {3, 4} : new int[] {2, 5}) {
            m.rect(ox + x, oy + 10, 1, 1, 7);
            m.rect(ox + x, oy + 11, 1, 1, 9);
        }
        m.outline(ox, oy, 8, 12);
    }

    static void art() throws IOException {
        // 256/257: players, outfield 0..15 and keeper 16..31 in two rows of 8x12, lying down 32
        Img m = new Img(128, 32);
        int[] frames = new int[33 * 6];
        for (int f = 0; f < 32; f++) {
            // Frames 0..15 fill the top row and 16..31 the second. f 21 sits at (40, 12) with
            // sector 2, step 1 and keeper shirt index 8.
            int x = f % 16 * 8, y = f / 16 * 12;
            figure(m, x, y, f % 16 / 2, f & 1, f < 16 ? 4 : 8);
            System.arraycopy(frame(x, y, 8, 12, 4, 12), 0, frames, f * 6, 6);
        }
        // Frame 32 is drawn by hand in the 12x8 box at (0, 24), with its offsets at the centre (6,
        // 4).
        m.rect(0, 26, 1, 3, 3);
        m.rect(1, 26, 2, 3, 2);
        m.rect(3, 25, 4, 5, 4);
        m.rect(7, 26, 2, 3, 6);
        m.rect(9, 26, 2, 1, 7);
        m.rect(9, 28, 2, 1, 7);
        m.rect(11, 26, 1, 1, 9);
        m.rect(11, 28, 1, 1, 9);
        m.outline(0, 24, 12, 8);
        System.arraycopy(frame(0, 24, 12, 8, 6, 4), 0, frames, 32 * 6, 6);
        // Colours are given in index order, so index 4, the outfield shirt, is 0xD02020 and index
        // 8, the keeper shirt, is 0x20C020.
        bytes(256, png(m, 0x000000, 0x202020, 0xF0C090, 0x603010, 0xD02020, 0xFFFFFF, 0xFFFFFF, 0xD02020,
                0x20C020, 0x101010, 0x808080, 0x808080, 0x808080, 0x808080, 0x808080, 0x808080));
        shorts(257, frames);
        // 258/259: referee 0..15, ball 32, shadow 33, cards 40 and 41, spots 54 and 55
        m = new Img(128, 16);
        // Room for 56 frame slots; any slot not assigned stays all zeros.
        frames = new int[56 * 6];
        for (int f = 0; f < 16; f++) {
            figure(m, f * 8, 0, f / 2, f & 1, 4);
            System.arraycopy(frame(f * 8, 0, 8, 12, 4, 12), 0, frames, f * 6, 6);
        }
        m.rect(1, 12, 2, 4, 1);
        m.rect(0, 13, 4, 2, 1);
        m.rect(1, 13, 2, 2, 10);
        m.rect(4, 12, 4, 2, 13);
        m.rect(8, 12, 3, 4, 11);
        m.rect(11, 12, 3, 4, 12);
        m.rect(14, 12, 2, 2, 10);
        m.rect(16, 12, 2, 2, 10);
        // Each row is a frame number then its 6 frame values. The ball at (0, 12) is 4x4 with
        // offsets (2, 2).
        int[][] sprites = {{32, 0, 12, 4, 4, 2, 2}, {33, 4, 12, 4, 2, 2, 1}, {40, 8, 12, 3, 4, 1, 4},
            {41, 11, 12, 3, 4, 1, 4}, {54, 14, 12, 2, 2, 1, 1}, {55, 16, 12, 2, 2, 1, 1}};
        for (int[] s : sprites) {
            System.arraycopy(s, 1, frames, s[0] * 6, 6);
        }
        bytes(258, png(m, 0x000000, 0x000000, 0xF0C090, 0x302010, 0x181818, 0x404040, 0x181818, 0x181818,
                0x181818, 0x000000, 0xFFFFFF, 0xFFE000, 0xE00000, 0x204020, 0xB0B0B0, 0x808080));
        shorts(259, frames);
        // 260/261: goals 52x8; top back, top front, bottom back, bottom front
        m = new Img(52, 32);
        // Net rows 0..7 are drawn, then mirrored into rows 23 down to 16. A pixel is net where x
        // is a multiple of 3 or y is even.
        for (int y = 0; y < 8; y++) {
            for (int x = 1; x < 51; x++) {
                int c = x % 3 == 0 || y % 2 == 0 ? 2 : 0;
                m.rect(x, y, 1, 1, c);
                m.rect(x, 23 - y, 1, 1, c);
            }
        }
        // Side posts at columns 0 and 51, and a bar at row 8 under the first block and at row 31
        // under the second.
        for (int y : new int[] {8, 24}) {
            m.rect(0, y, 1, 8, 1);
            m.rect(51, y, 1, 8, 1);
            m.rect(0, y == 8 ? 8 : 31, 52, 1, 1);
        }
        bytes(260, png(m, 0, 0xFFFFFF, 0xC0C0C0));
        // Four 52x8 frames stacked at y 0, 8, 16 and 24. The top pair has offsets (26, 8) and the
        // bottom pair (26, 0).
        shorts(261, new int[] {0, 0, 52, 8, 26, 8, 0, 8, 52, 8, 26, 8, 0, 16, 52, 8, 26, 0, 0, 24, 52, 8, 26, 0});
        splashes();
        trophy();
    }

    static void splashes() throws IOException {
        int[][] pal = {{0x102060, 0x208030, 0x186828}, {0x601010, 0x309030, 0x287828},
            {0x105050, 0x40A040, 0x388838}, {0x401060, 0x208840, 0x187038}};
        for (int i = 0; i < 4; i++) {
            // Four 176x208 images, ids 262..265, differing only in palette and ball position.
            Img m = new Img(176, 208);
            m.rect(0, 0, 176, 208, 1);
            for (int y = 40; y < 192; y += 16) {
                // Bands 16 rows high alternate indexes 2 and 3 from row 40 to 191, the last one
                // cut short by the min.
                m.rect(16, y, 144, Math.min(16, 192 - y), y / 16 % 2 == 0 ? 2 : 3);
            }
            m.rect(60, 40, 56, 24, 4);
            m.rect(61, 40, 54, 23, 2);
            m.rect(60, 168, 56, 24, 4);
            m.rect(61, 169, 54, 23, 2);
            m.rect(16, 40, 144, 1, 4);
            m.rect(16, 191, 144, 1, 4);
            m.rect(16, 40, 1, 152, 4);
            m.rect(159, 40, 1, 152, 4);
            m.rect(16, 115, 144, 1, 4);
            // The ball moves 32 right and 20 up per image: (40, 150) for image 0 and (136, 90) for
            // image 3.
            int bx = 40 + 32 * i, by = 150 - 20 * i;
            for (int y = -24; y <= 24; y++) {
                for (int x = -24; x <= 24; x++) {
                    int d = x * x + y * y;
                    // Squared distances 380..419 give a ring about 20 pixels out from (88, 115).
                    if (d >= 380 && d < 420) {
                        m.rect(88 + x, 115 + y, 1, 1, 4);
                    }
                    // A disc of radius under 7: index 4 inside radius 5 and index 5 in the ring
                    // around it.
                    if (d < 49) {
                        m.rect(bx + x, by + y, 1, 1, d < 25 ? 4 : 5);
                    }
                }
            }
            m.rect(8, 12, 160, 16, 4);
            m.rect(10, 14, 156, 12, 1);
            bytes(262 + i, png(m, 0, pal[i][0], pal[i][1], pal[i][2], 0xFFFFFF, 0x202020));
        }
    }

    static void trophy() throws IOException {
        Img m = new Img(40, 50);
        for (int y = 2; y < 26; y++) {
            // The half-width follows an ellipse from 16 at row 2 down to 8 at row 25, where 529 /
            // 600 leaves sqrt(0.118), about 0.34, times 12 plus 4.
            int hw = (int) Math.round(4 + 12 * Math.sqrt(1 - (y - 2) * (y - 2) / 600.0));
            m.rect(20 - hw, y, 2 * hw, 1, 2);
            m.rect(20 - hw + 2, y, 2, 1, 3);
        }
        for (int y = 4; y < 18; y++) {
            for (int x = 0; x < 6; x++) {
                // Ring points between squared distances 16 and 29 around (6, 10) are plotted at x
                // + 1 and mirrored at 38 - x.
                int d = (x - 6) * (x - 6) + (y - 10) * (y - 10);
                if (d >= 16 && d < 30) {
                    m.rect(x + 1, y, 1, 1, 2);
                    m.rect(38 - x, y, 1, 1, 2);
                }
            }
        }
        m.rect(18, 26, 4, 9, 2);
        m.rect(13, 35, 14, 3, 2);
        m.rect(8, 40, 24, 9, 4);
        m.outline(0, 0, 40, 50);
        bytes(267, png(m, 0, 0x805000, 0xE0B020, 0xFFF080, 0x603018));
    }

    // indexed PNG, bit depth 4, 16 palette entries (even widths only), index 0 transparent
    static byte[] png(Img m, int... colours) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        // The standard 8-byte PNG signature.
        d.writeLong(0x89504E470D0A1A0AL);
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        DataOutputStream cd = new DataOutputStream(c);
        cd.writeInt(m.w);
        cd.writeInt(m.h);
        // Bit depth 4 and colour type 3 (palette), then compression, filter and interlace methods
        // all 0.
        cd.write(new byte[] {4, 3, 0, 0, 0});
        chunk(d, "IHDR", c.toByteArray());
        // Always 16 entries of 3 bytes each; colours not passed stay black.
        byte[] plte = new byte[48];
        for (int i = 0; i < colours.length; i++) {
            plte[3 * i] = (byte) (colours[i] >> 16);
            plte[3 * i + 1] = (byte) (colours[i] >> 8);
            plte[3 * i + 2] = (byte) colours[i];
        }
        chunk(d, "PLTE", plte);
        // A one-byte tRNS gives index 0 alpha 0 and leaves every other index opaque.
        chunk(d, "tRNS", new byte[1]);
        // Each scanline is a filter byte, left 0 for no filter, then two pixels per byte: width 52
        // gives 27 bytes per row.
        int row = m.w / 2 + 1;
        byte[] raw = new byte[row * m.h];
        for (int i = 0; i < m.p.length; i += 2) {
            // Packs each pixel pair high nibble first. i / m.w picks the row and i % m.w / 2 + 1
            // the byte after the filter byte.
            raw[i / m.w * row + i % m.w / 2 + 1] = (byte) (m.p[i] << 4 | m.p[i + 1]);
        }
        // Deflater's default output is zlib-wrapped, the format IDAT requires. deflate is called
        // until all output has been drained.
        Deflater z = new Deflater(9);
        z.setInput(raw);
        z.finish();
        ByteArrayOutputStream zo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!z.finished()) {
            zo.write(buf, 0, z.deflate(buf));
        }
        chunk(d, "IDAT", zo.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return o.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        // A PNG chunk is length, type and data, then a CRC-32 over the type and data only.
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        // The low 32 bits of the CRC value are written big-endian.
        d.writeInt((int) crc.getValue());
    }
}
