package com.Solraria.Photo.Editor.Photo.Frames;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes Bitmaps as a looping animated GIF89a. Every frame gets its own local colour table and a
 * 10/100 s delay. The logical screen size is taken from the first frame. Write errors are only
 * printed.
 */
public class GifEncoder {

    private static final int DELAY = 10; // hundredths of a second, the capture interval

    private OutputStream out;
    private boolean firstFrame = true;

    public void start(OutputStream os) {
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A frame with at most 256 colours keeps them exactly. Otherwise every pixel is moved to the
     * nearest colour of a fixed 8x8x4 (red, green, blue) grid. Alpha is ignored.
     */
    public void addFrame(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] indexed = new byte[argb.length];
        int[] palette = new int[256];
        int colors = exactPalette(argb, indexed, palette);
        if (colors < 0) {
            colors = gridPalette(argb, indexed, palette);
        }
        int depth = 1;
        while ((1 << depth) < colors) {
            depth++;
        }
        try {
            if (firstFrame) {
                writeScreen(width, height);
                firstFrame = false;
            }
            // Graphic control extension: no disposal, no transparency.
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(DELAY);
            out.write(0);
            out.write(0);
            // Image descriptor with a local colour table of 2^depth entries.
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0x80 | (depth - 1));
            for (int i = 0; i < (1 << depth); i++) {
                out.write(palette[i] >> 16 & 0xFF);
                out.write(palette[i] >> 8 & 0xFF);
                out.write(palette[i] & 0xFF);
            }
            new LzwEncoder(width, height, indexed, depth).writeHeader(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void finish() {
        try {
            out.write(0x3B); // trailer
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills palette and indexed with the frame's own colours. Returns the colour count, or -1 when
     * there are more than 256.
     */
    private int exactPalette(int[] argb, byte[] indexed, int[] palette) {
        Map<Integer, Integer> indexOf = new HashMap<>();
        for (int i = 0; i < argb.length; i++) {
            int rgb = argb[i] & 0xFFFFFF;
            Integer index = indexOf.get(rgb);
            if (index == null) {
                if (indexOf.size() == 256) {
                    return -1;
                }
                index = indexOf.size();
                indexOf.put(rgb, index);
                palette[index] = rgb;
            }
            indexed[i] = (byte) (int) index;
        }
        return indexOf.size();
    }

    /**
     * Index bits are rrrgggbb. Rounding each channel to its nearest level gives the nearest
     * colour.
     */
    private int gridPalette(int[] argb, byte[] indexed, int[] palette) {
        for (int i = 0; i < 256; i++) {
            palette[i] = (i >> 5) * 255 / 7 << 16 | (i >> 2 & 7) * 255 / 7 << 8 | (i & 3) * 255 / 3;
        }
        for (int i = 0; i < argb.length; i++) {
            int r = ((argb[i] >> 16 & 0xFF) * 7 + 127) / 255;
            int g = ((argb[i] >> 8 & 0xFF) * 7 + 127) / 255;
            int b = ((argb[i] & 0xFF) * 3 + 127) / 255;
            indexed[i] = (byte) (r << 5 | g << 2 | b);
        }
        return 256;
    }

    /**
     * Logical screen descriptor without a global colour table, then the NETSCAPE2.0 block that
     * loops forever.
     */
    private void writeScreen(int width, int height) throws IOException {
        writeShort(width);
        writeShort(height);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(new byte[]{0x21, (byte) 0xFF, 11});
        writeString("NETSCAPE2.0");
        out.write(new byte[]{3, 1});
        writeShort(0); // loop count, 0 = forever
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

}
