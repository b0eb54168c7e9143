// Stand-in of the recruiting base service module's font locator for PDF export: finds a font file under the
// machine's font folder. The letters' CJK text needs a CJK font collection (.ttc, e.g. the msyh.ttc asked for, or
// the wqy-microhei / noto-cjk packages). Where the asked font is missing, the first face of the first collection
// found stands in under the asked font's family (the PDF's CSS names that family), as a copy with its name table
// replaced.
package kd.tsc.tsrbs.business.domain.export.service;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class TscFontPath {

    private static final String FONT_DIR = "/usr/share/fonts";

    /** The family of msyh.ttc, the font the letters ask for. */
    private static final String FAMILY = "Microsoft YaHei";

    private static final int NAME_TAG = 0x6E616D65;

    private TscFontPath() {
    }

    /**
     * The path of the font file with that name (case ignored); else of a copy of the first collection's (.ttc) first
     * face named the asked font's family (the collection itself when the copy cannot be made); else the name itself.
     */
    public static String getFontPath(String fontName) {
        List<File> fonts;
        try (Stream<Path> files = Files.walk(Paths.get(FONT_DIR))) {
            fonts = files.map(Path::toFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return fontName;
        }
        File collection = null;
        for (File font : fonts) {
            if (font.getName().equalsIgnoreCase(fontName)) {
                return font.getAbsolutePath();
            }
            if (collection == null && font.getName().toLowerCase(Locale.ROOT).endsWith(".ttc")) {
                collection = font;
            }
        }
        if (collection == null) {
            return fontName;
        }
        try {
            Path copy = Files.createTempFile("standin-font", ".ttf");
            copy.toFile().deleteOnExit();
            Files.write(copy, renamedFace(Files.readAllBytes(collection.toPath())));
            return copy.toString();
        } catch (IOException | RuntimeException e) {
            return collection.getAbsolutePath();
        }
    }

    /** The first face of the collection as a font file of its own, with a name table naming FAMILY. */
    private static byte[] renamedFace(byte[] font) {
        ByteBuffer in = ByteBuffer.wrap(font);
        int face = in.getInt(12); // the offset of the collection's first face
        int count = in.getShort(face + 4) & 0xFFFF;
        int[] tags = new int[count];
        byte[][] tables = new byte[count][];
        int size = 12 + 16 * count;
        for (int i = 0; i < count; i++) {
            int record = face + 12 + 16 * i;
            tags[i] = in.getInt(record);
            int offset = in.getInt(record + 8);
            tables[i] = tags[i] == NAME_TAG ? nameTable() : Arrays.copyOfRange(font, offset, offset + in.getInt(record + 12));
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

    /** A name table (format 0, Windows Unicode, US English) giving the family and PostScript names. */
    private static byte[] nameTable() {
        int[] ids = {1, 6};
        String[] values = {FAMILY, FAMILY.replace(" ", "")};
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
}
