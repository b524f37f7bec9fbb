/*
 * Calls JECImageFilters' static helpers directly on small synthetic images. Most checks test only
 * the size or type of the result, and a few pixels are checked exactly.
 */
package zaltevia.JECEngine;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

public class JECImageFiltersTest {

    @Test
    public void helpersWorkOnTheirOwn() {
        // Black left half, white right half.
        BufferedImage source = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = source.createGraphics();
        g.setColor(Color.WHITE);
        // A new TYPE_INT_RGB image starts all black, so filling only the right half white gives
        // the two halves.
        g.fillRect(20, 0, 20, 30);
        g.dispose();

        // Column 20 is the first white one; column 30 lies well inside the white half, so it is
        // expected to stay white.
        assertEquals("the first white column is marked", 0, JECImageFilters.doEdgeEnhance(source).getRGB(20, 5) & 0xFFFFFF);
        assertEquals(0xFFFFFF, JECImageFilters.doEdgeEnhance(source).getRGB(30, 5) & 0xFFFFFF);
        assertEquals(40, JECImageFilters.doEdgeEnhanceOLD(source).getWidth());
        assertEquals(40, JECImageFilters.unsharpImage(source).getWidth());
        assertEquals(40, JECImageFilters.sharpImage(source).getWidth());
        assertEquals(40, JECImageFilters.smartBlur(source).getWidth());

        BufferedImage ramp = new BufferedImage(64, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 4; y++) ramp.setRGB(x, y, new Color(x * 4, x * 4, x * 4).getRGB());
        // With arguments 2 and true, every pixel in row 1 is expected to be pure black or pure
        // white.
        BufferedImage dithered = JECImageFilters.ditherImage(ramp, 2, true);
        for (int x = 0; x < 64; x++) {
            int v = dithered.getRGB(x, 1) & 0xFF;
            assertTrue(v == 0 || v == 255);
        }
        int brighter = JECImageFilters.filterImageBC(ramp, 1f, 1.2f).getRGB(30, 0) & 0xFF;
        // Column 30 starts at level 120 and is expected to come out brighter.
        assertTrue(brighter > (ramp.getRGB(30, 0) & 0xFF));

        assertEquals(1, JECImageFilters.convertToGrayscale(source).getColorModel().getNumComponents());
        java.awt.image.IndexColorModel cm = new JECOutputSonyPRS500().Colormodel();
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, JECImageFilters.reduceGrayscale(source, cm).getType());
        // With false, the very same object comes back, which is why assertSame is used.
        assertSame(source, JECImageFilters.reduceGrayscale(source, cm, false));
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, JECImageFilters.reduceGrayscaleOrig(source, cm).getType());

        BufferedImage doubled = JECImageFilters.doubleSize(source);
        assertEquals(80, doubled.getWidth());
        assertEquals(0xFFFFFF, doubled.getRGB(40, 0) & 0xFFFFFF);
        // Doubling moves the edge from column 20 to column 40, so column 39 stays black and column
        // 40 is white.
        assertEquals(0, doubled.getRGB(39, 0) & 0xFFFFFF);
        // Resize returns a plain Image, whose getWidth and getHeight take an observer, given here
        // as null.
        assertEquals(20, JECImageFilters.Resize(source, 20, 15).getWidth(null));
        assertEquals(75, JECImageFilters.Resize(source, 100, 75).getHeight(null));

        BufferedImage turned = JECImageFilters.rotateImageOld(source, true);
        // A quarter turn swaps the 40x30 source to 30x40.
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // rotateImageOld leaves its debug images in the working folder.
        for (String name : new String[] {"SourceRotate.jpg", "OutRotatepre.jpg", "OutRotate.jpg"}) new File(name).delete();
    }
}
