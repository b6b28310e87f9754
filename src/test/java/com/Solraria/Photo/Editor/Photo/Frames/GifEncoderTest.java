/*
 * Checks GifEncoder by round trip: bitmaps are encoded into a byte array through start, addFrame
 * and finish, in that order, and the bytes are then parsed by the JDK's GIF ImageReader. The first
 * test uses frames of at most two flat colours and expects exact colours, a delay of 10 on every
 * frame and a NETSCAPE 2.0 block that loops forever. The second test uses a gradient with more
 * colours than a GIF palette holds, so each channel is only required to stay within a tolerance.
 * Native graphics mode gives the bitmaps real pixels, so setPixel and getPixel return what was
 * set.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Node;

/**
 * Encodes Bitmaps with GifEncoder and reads the bytes back with the JDK's GIF reader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {

    /**
     * W and H give the frame size used by halves. W is even, so splitting at W / 2 gives two
     * halves of 10 columns each.
     */
    private static final int W = 20;
    private static final int H = 10;

    @Test
    public void fewColourFramesDecodeExactlyAndLoop() throws Exception {
        // Each row lists one frame's left and right colours, all fully opaque. With two colours or
        // fewer per frame, no colour loss is expected, so the checks compare exact ARGB values.
        int[][] colours = {
                {0xFFFF0000, 0xFF0000FF},
                {0xFF00FF00, 0xFF00FF00},
                {0xFF123456, 0xFFFFFFFF}};
        Bitmap[] frames = new Bitmap[colours.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = halves(colours[i][0], colours[i][1]);
        }
        // Encodes all three frames into one GIF and opens a reader on the resulting bytes.
        ImageReader reader = read(encode(frames));

        // Passing true lets the reader scan the whole stream to count the images, so the count
        // covers every frame written.
        assertEquals(3, reader.getNumImages(true));
        for (int i = 0; i < frames.length; i++) {
            BufferedImage image = reader.read(i);
            assertEquals(W, image.getWidth());
            assertEquals(H, image.getHeight());
            // For W = 20, the left half is columns 0 to 9 and the right half is columns 10 to 19.
            // These four points test both sides of the split and two opposite corners.
            assertEquals(colours[i][0], image.getRGB(0, 0));
            assertEquals(colours[i][0], image.getRGB(W / 2 - 1, H - 1));
            assertEquals(colours[i][1], image.getRGB(W / 2, 0));
            assertEquals(colours[i][1], image.getRGB(W - 1, H - 1));
            // GIF delay times are in hundredths of a second, so "10" means 0.1 s per frame.
            Node gce = child(reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0"),
                    "GraphicControlExtension");
            assertEquals("10", attribute(gce, "delayTime"));
        }
        // The loop block precedes the first image, so the reader reports it with image 0.
        Node extensions = child(reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0"),
                "ApplicationExtensions");
        // Takes the first application extension, which is expected to be the loop block.
        IIOMetadataNode netscape = (IIOMetadataNode) extensions.getFirstChild();
        assertEquals("NETSCAPE", attribute(netscape, "applicationID"));
        assertEquals("2.0", attribute(netscape, "authenticationCode"));
        // Sub-block id 1, then loop count 0 (forever).
        assertArrayEquals(new byte[]{1, 0, 0}, (byte[]) netscape.getUserObject());
    }

    @Test
    public void manyColourFrameIsCloseToOriginal() throws Exception {
        // In this gradient, red is x*8 (0 to 248), green is y*16 (0 to 240) and blue is (x+y)*5 (0
        // to 230). Every channel stays within 0 to 255, so the shifts never spill into a
        // neighbouring channel. For example, x = 1 and y = 1 give 0xFF08100A. The red and green
        // values alone make 512 distinct colours.
        Bitmap frame = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 32; x++) {
                frame.setPixel(x, y, 0xFF000000 | x * 8 << 16 | y * 16 << 8 | (x + y) * 5);
            }
        }
        ImageReader reader = read(encode(new Bitmap[]{frame}));

        assertEquals(1, reader.getNumImages(true));
        BufferedImage image = reader.read(0);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 32; x++) {
                int expected = frame.getPixel(x, y);
                int actual = image.getRGB(x, y);
                String at = x + "," + y;
                // Red and green have 8 levels, blue has 4.
                assertTrue(at, Math.abs((expected >> 16 & 0xFF) - (actual >> 16 & 0xFF)) <= 19);
                assertTrue(at, Math.abs((expected >> 8 & 0xFF) - (actual >> 8 & 0xFF)) <= 19);
                assertTrue(at, Math.abs((expected & 0xFF) - (actual & 0xFF)) <= 43);
            }
        }
    }

    /**
     * Builds one W x H frame with the left colour in columns x < W/2 and the right colour in the
     * rest.
     */
    private static Bitmap halves(int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                bitmap.setPixel(x, y, x < W / 2 ? left : right);
            }
        }
        return bitmap;
    }

    /**
     * The bytes are read only after finish returns, so they include everything finish writes.
     */
    private static byte[] encode(Bitmap[] frames) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(baos);
        for (Bitmap frame : frames) {
            encoder.addFrame(frame);
        }
        encoder.finish();
        return baos.toByteArray();
    }

    /**
     * Uses the first GIF reader that ImageIO finds and feeds it the bytes from memory.
     */
    private static ImageReader read(byte[] gif) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif)));
        return reader;
    }

    /**
     * Returns the first direct child with the given name. Without a match it throws an
     * AssertionError naming the missing node, which fails the test.
     */
    private static Node child(Node parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(name)) {
                return n;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * When the attribute is missing, getNamedItem returns null and the call throws a
     * NullPointerException, which also fails the test.
     */
    private static String attribute(Node node, String name) {
        return node.getAttributes().getNamedItem(name).getNodeValue();
    }

}
