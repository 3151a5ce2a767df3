// Stand-in for the game server, statistics server and ad service, used by tests and the start
// command; it is not the real service. Helper: finds the data files and makes PNG / package bytes.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class Media {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    private static final ConcurrentHashMap<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Media() {}

    /** Non-empty, non-comment lines of a data file in stubs/standin/, split at commas and trimmed. */
    static List<String[]> rows(String name) {
        List<String[]> out = new ArrayList<>();
        for (String line : read(name).split("\r?\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) out.add(line.split("\\s*,\\s*"));
        }
        return out;
    }

    private static String read(String name) {
        File f = new File("stubs/standin", name);
        try {
            return Files.readString(f.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    static boolean isPng(byte[] b) {
        if (b == null || b.length < PNG_SIGNATURE.length + 12) return false;
        for (int i = 0; i < PNG_SIGNATURE.length; i++) if (b[i] != PNG_SIGNATURE[i]) return false;
        return true;
    }

    /** A solid-colour PNG whose colour follows from the name. */
    static byte[] png(String name, int w, int h) {
        return CACHE.computeIfAbsent("png:" + name + ":" + w + "x" + h, k -> {
            float hue = Math.floorMod(name.hashCode() * 37, 360) / 360f;
            int rgb = Color.HSBtoRGB(hue, 0.55f, 0.9f);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] row = new int[w];
            java.util.Arrays.fill(row, rgb);
            for (int y = 0; y < h; y++) img.setRGB(0, y, w, 1, row, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    /** Package bytes made in memory: a zip local-header magic and then noise seeded by the name. */
    static byte[] apk(String name, int size) {
        return CACHE.computeIfAbsent("apk:" + name + ":" + size, k -> {
            byte[] b = new byte[size];
            new Random(name.hashCode()).nextBytes(b);
            b[0] = 'P'; b[1] = 'K'; b[2] = 3; b[3] = 4;
            return b;
        });
    }
}
