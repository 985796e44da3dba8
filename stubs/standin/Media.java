// Part of the stand-in server (JDK only): the bodies of media files, made in code.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {
    /** 128 kbit/s, 44.1 kHz MPEG-1 Layer III frames are 417 bytes long. */
    private static final int FRAME = 417;
    private static final int FRAMES = 160;
    /**
     * Every song file has this size: a 10-byte ID3v2 header, a tag of one frame's length that names the song
     * (a UFID frame, owner "standin", then padding), and 159 silent mono frames (about 4 s).
     */
    static final int MP3_SIZE = 10 + FRAME * FRAMES;

    private Media() {
    }

    static byte[] mp3(String songId) {
        byte[] b = new byte[MP3_SIZE];
        byte[] head = {'I', 'D', '3', 3, 0, 0, 0, 0, FRAME >> 7, FRAME & 0x7F};
        System.arraycopy(head, 0, b, 0, head.length);
        byte[] ufid = ("standin\u0000" + songId).getBytes(StandardCharsets.ISO_8859_1);
        byte[] frame = {'U', 'F', 'I', 'D', 0, 0, 0, (byte) ufid.length, 0, 0};
        System.arraycopy(frame, 0, b, 10, frame.length);
        System.arraycopy(ufid, 0, b, 20, ufid.length);
        for (int f = 1; f < FRAMES; f++) {
            int o = 10 + f * FRAME;
            b[o] = (byte) 0xFF;
            b[o + 1] = (byte) 0xFB;
            b[o + 2] = (byte) 0x90;
            b[o + 3] = (byte) 0xC0;
        }
        return b;
    }

    /** A small PNG whose colour follows the seed, for covers and pictures. */
    static byte[] png(long seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((seed * 0.137f) % 1f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, ((x / 8 + y / 8) % 2 == 0 ? c : c.darker()).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A zip (an apk's container) of about the given size, with one stored text entry. */
    static byte[] apk(String name, int size) throws IOException {
        byte[] text = ("stand-in apk " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] content = new byte[Math.max(text.length, size - 200)];
        System.arraycopy(text, 0, content, 0, text.length);
        for (int i = text.length; i < content.length; i++) {
            content[i] = (byte) ('a' + i % 26);
        }
        CRC32 crc = new CRC32();
        crc.update(content);
        ZipEntry e = new ZipEntry("assets/standin.txt");
        e.setMethod(ZipEntry.STORED);
        e.setSize(content.length);
        e.setCompressedSize(content.length);
        e.setCrc(crc.getValue());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(e);
        zip.write(content);
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
