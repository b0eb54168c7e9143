// Stand-in of the recruiting base service module's font locator for PDF export: finds a font file in the usual font
// folders of the machine. The letters' CJK text needs a CJK font collection (.ttc, e.g. the msyh.ttc asked for, or
// the wqy-microhei / noto-cjk packages); without one, the first font found is given and CJK glyphs are not drawn.
package kd.tsc.tsrbs.business.domain.export.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class TscFontPath {

    private TscFontPath() {
    }

    /**
     * The path of the font file with that name (case ignored); else of a font collection (.ttc), whose second face the
     * PDF header uses; else of a TrueType sans-serif font, or any; else the name itself. Never throws.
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
                return font.getAbsolutePath();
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
