/*
 * Every answer depends only on the request's path. Each video or live id gets the same master
 * playlist, and a segment is rebuilt on every request from its number and height. An image's
 * colour comes from the low eight bits of its name's hash, so one name always gets one colour, and
 * any name at all gets an image.
 */
package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/**
 * Stand-in for the video CDN and the image server behind the stub backend: generates HLS
 * playlists (two video qualities and an English subtitle track), small MPEG-TS segments holding
 * an H.264 picture's parameter sets and slice header, WebVTT cues, and solid-colour images.
 */
final class Media {

    static final int SEGMENT_SECONDS = 6;
    static final int[][] QUALITIES = {{640, 360, 400_000}, {1280, 720, 1_500_000}};
    private static final long PTS_OFFSET = 900_000;

    private Media() {
    }

    static String master() {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-INDEPENDENT-SEGMENTS\n")
                .append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",")
                .append("AUTOSELECT=YES,DEFAULT=NO,URI=\"subs.m3u8\"\n");
        for (int[] q : QUALITIES) {
            b.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(q[2]).append(",RESOLUTION=").append(q[0]).append('x')
                    .append(q[1]).append(",CODECS=\"avc1.42c01e\",SUBTITLES=\"subs\"\n").append(q[1]).append(".m3u8\n");
        }
        return b.toString();
    }

    /**
     * A media playlist of segments "dir/n.ext". On demand: all segments of the duration; live:
     * the three latest segments of a clock that advances one segment every SEGMENT_SECONDS.
     */
    static String mediaPlaylist(String dir, String ext, int durationSec, boolean live) {
        // Live numbering follows the wall clock: at a clock of 600 s, first is 600/6 − 3 = 97,
        // giving segments 97 to 99. Older and later segment numbers are still served when
        // requested.
        long first = live ? System.currentTimeMillis() / 1000 / SEGMENT_SECONDS - 3 : 0;
        long count = live ? 3 : Math.max(1, (durationSec + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS);
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (!live) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = first; n < first + count; n++) {
            b.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(dir).append('/').append(n)
                    .append('.').append(ext).append('\n');
        }
        if (!live) b.append("#EXT-X-ENDLIST\n");
        return b.toString();
    }

    static String vtt(long n) {
        return "WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:" + PTS_OFFSET + ",LOCAL:00:00:00.000\n\n"
                + time(n * SEGMENT_SECONDS) + " --> " + time(n * SEGMENT_SECONDS + SEGMENT_SECONDS - 1)
                + "\nSubtitle " + n + "\n";
    }

    private static String time(long s) {
        return String.format("%02d:%02d:%02d.000", s / 3600, s / 60 % 60, s % 60);
    }

    /** Segment n of the quality with this height: PAT, PMT and two pictures, half a segment apart. */
    static byte[] segment(int height, long n) {
        int width = 16;
        // A height outside QUALITIES keeps width 16 and still yields a segment, so a rendition
        // that the master playlist never lists is answered too.
        for (int[] q : QUALITIES) if (q[1] == height) width = q[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] counters = new int[3];
        packet(out, 0, counters, section(0x00, new byte[]{0, 1, (byte) 0xF0, 0x00}));
        packet(out, 0x1000, counters, section(0x02,
                new byte[]{(byte) 0xE1, 0x00, (byte) 0xF0, 0x00, 0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00}));
        byte[] picture = concat(nal(0x09, new byte[]{(byte) 0xF0}), nal(0x67, sps(width, height)),
                nal(0x68, pps()), nal(0x65, idrSlice()));
        for (int i = 0; i < 2; i++) {
            long pts = PTS_OFFSET + (n * SEGMENT_SECONDS * 2 + i * SEGMENT_SECONDS) * 45_000L;
            byte[] pes = concat(new byte[]{0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                    (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1),
                    (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1)}, picture);
            packet(out, 0x100, counters, pes);
        }
        return out.toByteArray();
    }

    /** A PSI section (program 1) with its header, pointer field and CRC. */
    private static byte[] section(int tableId, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] head = {(byte) tableId, (byte) (0xB0 | (length >> 8)), (byte) length, 0, 1, (byte) 0xC1, 0, 0};
        byte[] s = concat(head, body);
        int crc = crc32(s);
        return concat(new byte[]{0}, s, new byte[]{(byte) (crc >> 24), (byte) (crc >> 16), (byte) (crc >> 8), (byte) crc});
    }

    private static int crc32(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte d : data) {
            crc ^= (d & 0xFF) << 24;
            for (int i = 0; i < 8; i++) crc = (crc << 1) ^ ((crc & 0x80000000) != 0 ? 0x04C11DB7 : 0);
        }
        return crc;
    }

    /** Writes a payload that fits one transport packet, padded by an adaptation field. */
    private static void packet(ByteArrayOutputStream out, int pid, int[] counters, byte[] payload) {
        int c = pid == 0 ? 0 : pid == 0x1000 ? 1 : 2;
        int stuffing = 184 - payload.length;
        out.write(0x47);
        out.write(0x40 | (pid >> 8));
        out.write(pid & 0xFF);
        out.write((stuffing > 0 ? 0x30 : 0x10) | (counters[c]++ & 0x0F));
        if (stuffing > 0) {
            out.write(stuffing - 1);
            if (stuffing > 1) out.write(0);
            for (int i = 2; i < stuffing; i++) out.write(0xFF);
        }
        out.write(payload, 0, payload.length);
    }

    private static byte[] sps(int width, int height) {
        int mbsHigh = (height + 15) / 16;
        Bits b = new Bits();
        b.u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(width / 16 - 1).ue(mbsHigh - 1).u(1, 1).u(1, 1);
        int crop = (mbsHigh * 16 - height) / 2;
        if (crop > 0) b.u(1, 1).ue(0).ue(0).ue(0).ue(crop);
        else b.u(1, 0);
        return b.u(1, 0).trailing();
    }

    private static byte[] pps() {
        return new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).ue(0).ue(0).ue(0)
                .u(1, 1).u(1, 0).u(1, 0).trailing();
    }

    private static byte[] idrSlice() {
        return new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).ue(0).ue(1).trailing();
    }

    /** A NAL unit with its start code, emulation prevention bytes inserted. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);
        o.write(0);
        o.write(0);
        o.write(1);
        o.write(header);
        int zeros = 0;
        for (byte d : rbsp) {
            if (zeros == 2 && (d & 0xFF) <= 3) {
                o.write(3);
                zeros = 0;
            }
            o.write(d);
            zeros = d == 0 ? zeros + 1 : 0;
        }
        return o.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }

    /** A solid image whose colour follows from its name; format "png" or "gif". */
    static byte[] image(String name, String format) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, format, o);
        return o.toByteArray();
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Writes bit fields and Exp-Golomb codes, as H.264 headers are made of. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int x = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(x);
            return u(length - 1, 0).u(length, x);
        }

        byte[] trailing() {
            u(1, 1);
            while (count != 0) u(1, 0);
            return out.toByteArray();
        }
    }
}
