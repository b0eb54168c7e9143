// Stand-in of the recruiting base service module's font locator for PDF export: finds a font file in the usual font
// folders of the machine. The letters' CJK text needs a CJK font collection (.ttc, e.g. the msyh.ttc asked for, or
// the wqy-microhei / noto-cjk packages); without one, the first font found is given and CJK glyphs are not drawn.
// Where the asked font is missing but a CJK collection is there, its first face stands in under the asked font's
// family (the PDF's CSS names that family), as a copy with its name table replaced.
package kd.tsc.tsrbs.business.domain.export.service;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TscFontPath {

    /** The family of the fonts asked for by file name. */
    private static final Map<String, String> FAMILIES = Collections.singletonMap("msyh.ttc", "Microsoft YaHei");

    private static final int TTC_TAG = 0x74746366;
    private static final int NAME_TAG = 0x6E616D65;

    private TscFontPath() {
    }

    /**
     * The path of the font file with that name (case ignored); else of a font collection (.ttc), whose second face the
     * PDF header uses (for a font of known family: of a copy of its first face named that family); else of a TrueType
     * sans-serif font, or any; else the name itself. Never throws.
     */
    public static String getFontPath(String fontName) {
        List<File> fonts = new ArrayList<>();
        for (String dir : fontDirs()) {
            collect(new File(dir), fonts, 0);
        }
        for (File font : fonts) {
            if (font.getName().equalsIgnoreCase(fontName)) {
                return font.getAbsolutePath();
            }
        }
        for (File font : fonts) {
            if (font.getName().toLowerCase(Locale.ROOT).endsWith(".ttc")) {
                String family = FAMILIES.get(fontName.toLowerCase(Locale.ROOT));
                String substitute = family == null ? null : substitute(font, family);
                return substitute == null ? font.getAbsolutePath() : substitute;
            }
        }
        for (File font : fonts) {
            String name = font.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".ttf") && name.contains("sans")) {
                return font.getAbsolutePath();
            }
        }
        for (File font : fonts) {
            if (font.getName().toLowerCase(Locale.ROOT).endsWith(".ttf")) {
                return font.getAbsolutePath();
            }
        }
        return fontName;
    }

    /** A TrueType copy of the collection's first face named {@code family}, kept in the temp folder; null on failure. */
    private static synchronized String substitute(File collection, String family) {
        File target = new File(new File(System.getProperty("java.io.tmpdir"), "standin-fonts"), family.replace(" ", "") + ".ttf");
        try {
            if (!target.isFile()) {
                Path folder = Files.createDirectories(target.getParentFile().toPath());
                Path part = Files.createTempFile(folder, "font", ".part");
                Files.write(part, renamedFace(Files.readAllBytes(collection.toPath()), family));
                Files.move(part, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The first face of the font file (a collection or a single font) as a font file of its own, with a new name table. */
    private static byte[] renamedFace(byte[] font, String family) {
        ByteBuffer in = ByteBuffer.wrap(font);
        int face = in.getInt(0) == TTC_TAG ? in.getInt(12) : 0;
        int count = in.getShort(face + 4) & 0xFFFF;
        int[] tags = new int[count];
        byte[][] tables = new byte[count][];
        int size = 12 + 16 * count;
        for (int i = 0; i < count; i++) {
            int record = face + 12 + 16 * i;
            tags[i] = in.getInt(record);
            int offset = in.getInt(record + 8);
            tables[i] = tags[i] == NAME_TAG ? nameTable(family) : Arrays.copyOfRange(font, offset, offset + in.getInt(record + 12));
            size += padded(tables[i].length);
        }
        ByteBuffer out = ByteBuffer.allocate(size);
        out.putInt(in.getInt(face)).putShort((short) count);
        out.putShort(in.getShort(face + 6)).putShort(in.getShort(face + 8)).putShort(in.getShort(face + 10));
        int offset = 12 + 16 * count;
        for (int i = 0; i < count; i++) {
            out.putInt(tags[i]).putInt(checksum(tables[i])).putInt(offset).putInt(tables[i].length);
            offset += padded(tables[i].length);
        }
        for (byte[] table : tables) {
            out.put(table);
            out.position(out.position() + padded(table.length) - table.length);
        }
        return out.array();
    }

    /** A name table (format 0, Windows Unicode, US English) giving the family, style, full and PostScript names. */
    private static byte[] nameTable(String family) {
        int[] ids = {1, 2, 4, 6};
        String[] values = {family, "Regular", family, family.replace(" ", "")};
        byte[][] strings = new byte[ids.length][];
        int length = 0;
        for (int i = 0; i < ids.length; i++) {
            strings[i] = values[i].getBytes(StandardCharsets.UTF_16BE);
            length += strings[i].length;
        }
        int stringOffset = 6 + 12 * ids.length;
        ByteBuffer out = ByteBuffer.allocate(stringOffset + length);
        out.putShort((short) 0).putShort((short) ids.length).putShort((short) stringOffset);
        int offset = 0;
        for (int i = 0; i < ids.length; i++) {
            out.putShort((short) 3).putShort((short) 1).putShort((short) 0x409).putShort((short) ids[i]);
            out.putShort((short) strings[i].length).putShort((short) offset);
            offset += strings[i].length;
        }
        for (byte[] string : strings) {
            out.put(string);
        }
        return out.array();
    }

    private static int padded(int length) {
        return (length + 3) & ~3;
    }

    private static int checksum(byte[] table) {
        ByteBuffer padded = ByteBuffer.allocate(padded(table.length)).put(table);
        padded.rewind();
        int sum = 0;
        while (padded.hasRemaining()) {
            sum += padded.getInt();
        }
        return sum;
    }

    private static List<String> fontDirs() {
        return Arrays.asList(
                System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts",
                System.getProperty("user.home") + File.separator + ".fonts",
                "/usr/share/fonts",
                "/usr/local/share/fonts",
                "C:\\Windows\\Fonts",
                "/Library/Fonts",
                "/System/Library/Fonts");
    }

    private static void collect(File dir, List<File> found, int depth) {
        File[] children = depth > 4 ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, found, depth + 1);
            } else {
                String name = child.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".ttf") || name.endsWith(".ttc")) {
                    found.add(child);
                }
            }
        }
    }
}
