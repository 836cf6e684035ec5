package cn.com.teldadex.stubserver;

/*
 * Stands in for the file hosts of the app (cover and logo images on img1-qn / bizcache7n, the audio
 * files the player streams and the downloads fetch, the update package of UpgradeManager, and the
 * picture captcha image of ucapi). Everything is made in code: solid PNG placeholders, a small PNG
 * with the captcha digits drawn in a pixel font, WAV tones, and byte blobs; files are served with
 * byte ranges (Range -> 206) so a download can resume.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

    private Media() {
    }

    /** A solid PNG whose colour is taken from the seed (so every path always gives the same picture). */
    static byte[] solidPng(int width, int height, int seed) {
        int rgb = 0x406080 + (Math.abs(seed) % 0x7f7f7f);
        byte[] pixels = new byte[width * height * 3];
        for (int i = 0; i < width * height; i++) {
            pixels[i * 3] = (byte) (rgb >> 16);
            pixels[i * 3 + 1] = (byte) (rgb >> 8);
            pixels[i * 3 + 2] = (byte) rgb;
        }
        return png(width, height, pixels);
    }

    /** 3x5 pixel font for the digits 0-9, one row per string. */
    private static final String[][] DIGITS = {
            {"111", "101", "101", "101", "111"}, {"010", "110", "010", "010", "111"},
            {"111", "001", "111", "100", "111"}, {"111", "001", "111", "001", "111"},
            {"101", "101", "111", "001", "001"}, {"111", "100", "111", "001", "111"},
            {"111", "100", "111", "101", "111"}, {"111", "001", "001", "001", "001"},
            {"111", "101", "111", "101", "111"}, {"111", "101", "111", "001", "111"}};

    /** The captcha picture: the digits of code drawn dark on a light background. */
    static byte[] captchaPng(String code) {
        int scale = 4, cell = 4 * scale, width = cell * code.length() + 2 * scale, height = 7 * scale;
        byte[] pixels = new byte[width * height * 3];
        java.util.Arrays.fill(pixels, (byte) 0xee);
        for (int c = 0; c < code.length(); c++) {
            String[] glyph = DIGITS[code.charAt(c) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if (glyph[row].charAt(col) != '1') continue;
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            int x = scale + c * cell + col * scale + dx, y = scale + row * scale + dy;
                            int p = (y * width + x) * 3;
                            pixels[p] = 0x20;
                            pixels[p + 1] = 0x30;
                            pixels[p + 2] = (byte) 0x90;
                        }
                    }
                }
            }
        }
        return png(width, height, pixels);
    }

    private static byte[] png(int width, int height, byte[] rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            raw.write(rgb, y * width * 3, width * 3);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(8);  // bit depth
        ihdr.write(2);  // colour type: RGB
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static final int RATE = 8000;

    /** Seconds of sound actually generated for a unit: at most 3, so the files stay tiny. */
    static int wavSeconds(int duration) {
        return Math.max(1, Math.min(3, duration));
    }

    static int wavSize(int duration) {
        return 44 + RATE * wavSeconds(duration);
    }

    /** An 8 kHz mono 8-bit PCM WAV with a quiet tone whose pitch depends on the id. */
    static byte[] wav(int id, int duration) {
        int n = RATE * wavSeconds(duration);
        byte[] b = new byte[44 + n];
        putAscii(b, 0, "RIFF");
        putLe(b, 4, 36 + n, 4);
        putAscii(b, 8, "WAVEfmt ");
        putLe(b, 16, 16, 4);
        putLe(b, 20, 1, 2);      // PCM
        putLe(b, 22, 1, 2);      // mono
        putLe(b, 24, RATE, 4);
        putLe(b, 28, RATE, 4);   // byte rate
        putLe(b, 32, 1, 2);      // block align
        putLe(b, 34, 8, 2);      // bits per sample
        putAscii(b, 36, "data");
        putLe(b, 40, n, 4);
        double freq = 220 + (Math.abs(id) % 12) * 40;
        for (int i = 0; i < n; i++) {
            b[44 + i] = (byte) (128 + (int) (20 * Math.sin(2 * Math.PI * freq * i / RATE)));
        }
        return b;
    }

    /** A deterministic blob standing in for an update package. */
    static byte[] blob(int size, int seed) {
        byte[] b = new byte[size];
        int x = seed * 31 + 7;
        for (int i = 0; i < size; i++) {
            x = x * 1103515245 + 12345;
            b[i] = (byte) (x >>> 16);
        }
        // starts like a zip file, as an apk does
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        return b;
    }

    private static void putAscii(byte[] b, int off, String s) {
        byte[] a = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(a, 0, b, off, a.length);
    }

    private static void putLe(byte[] b, int off, int v, int len) {
        for (int i = 0; i < len; i++) {
            b[off + i] = (byte) (v >>> (8 * i));
        }
    }

    /**
     * Sends body whole (200) or, for a "Range: bytes=a-b" / "bytes=a-" / "bytes=-n" header, the part
     * asked for (206 with Content-Range); a range starting past the end gives 416.
     */
    static void sendRanged(HttpExchange ex, byte[] body, String contentType) throws IOException {
        sendRanged(ex, body, contentType, 0, 0);
    }

    /** chunk > 0: the body goes out chunk bytes at a time, delayMs apart (a slow link). */
    static void sendRanged(HttpExchange ex, byte[] body, String contentType, int chunk, long delayMs) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0, end = body.length - 1, status = 200;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, body.length - Integer.parseInt(spec.substring(1)));
                } else {
                    start = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Integer.parseInt(spec.substring(dash + 1)));
                    }
                }
                status = 206;
            } catch (NumberFormatException ignored) {
                start = 0;
            }
            if (status == 206 && (start >= body.length || start > end)) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            if (status == 206) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
        }
        int length = end - start + 1;
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                for (int at = start, n; at <= end; at += n) {
                    n = chunk > 0 ? Math.min(chunk, end + 1 - at) : length;
                    os.write(body, at, n);
                    if (chunk > 0) {
                        os.flush();
                        try {
                            Thread.sleep(delayMs);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                }
            }
        }
        ex.close();
    }
}
