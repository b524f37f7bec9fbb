/*
 * Drives JECComicProject only through its public calls, with a callback that records every
 * message, info text, progress value and Done call in fields of the test instance. JUnit builds a
 * new instance for each test, so each test starts with empty records and a fresh project set to
 * the Sony output. Pages are synthetic PNGs written to a temporary folder. Results are read back
 * either from the generated PDF through PdfReader or from generatePreview, and pixel checks look
 * only at the low byte of a pixel, which for a gray pixel is its level.
 */
package zaltevia.JECEngine;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JECComicProjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The callback appends to these lists in call order, so tests can check both the values and
     * their sequence.
     */
    private final List<String> messages = new ArrayList<String>();
    private final List<String> infos = new ArrayList<String>();
    private final List<Integer> progress = new ArrayList<Integer>();
    private int done = 0;

    /**
     * The anonymous callback captures this instance, so a project built here reports only into
     * this test's lists.
     */
    private final JECComicProject project = new JECComicProject(new JECCallBack() {
        public void addMessage(String message) {messages.add(message);}
        public void setInfoBox(String text) {infos.add(text);}
        public void setProgress(int percent) {progress.add(percent);}
        public void Done() {done++;}
    });

    {
        // The instance initializer runs after the field initializers above, so project already
        // exists when the output type is set.
        project.setOutputType(new JECOutputSonyPRS500());
    }

    /** A white page with a black block over the given fraction of its width and height. */
    private BufferedImage page(int w, int h, double blockW, double blockH) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        // Casts truncate, so page(1200, 1600, 0.2, 0.2) blacks out the 240x320 top-left corner,
        // and fractions of 0 draw nothing and leave an all-white page.
        g.fillRect(0, 0, (int) (w * blockW), (int) (h * blockH));
        g.dispose();
        return image;
    }

    private JECImage add(BufferedImage image) throws Exception {
        // Each call writes a new temp file and appends it to the project's list, so pages appear
        // in the order they were added; the returned JECImage lets the caller set flags
        // afterwards.
        File file = tmp.newFile();
        ImageIO.write(image, "png", file);
        JECImage page = new JECImage(file.getPath());
        project.getImages().add(page);
        return page;
    }

    private static boolean dark(BufferedImage image, int x, int y) {
        // The blue byte equals the level for gray pixels; under 100 counts as dark.
        return (image.getRGB(x, y) & 0xFF) < 100;
    }

    private String generate() throws Exception {
        // Every call writes the same out.pdf, so a test that generates twice reads only the latest
        // run.
        String pdf = new File(tmp.getRoot(), "out.pdf").getPath();
        project.generate(pdf);
        return pdf;
    }

    private static PRStream pageImage(PdfReader reader, int page) {
        // PdfReader numbers pages from 1; the first XObject key is taken, so each page is expected
        // to hold a single image.
        PdfDictionary res = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(page).get(PdfName.RESOURCES));
        PdfDictionary xobjects = (PdfDictionary) PdfReader.getPdfObject(res.get(PdfName.XOBJECT));
        PdfName name = (PdfName) xobjects.getKeys().iterator().next();
        return (PRStream) PdfReader.getPdfObject(xobjects.get(name));
    }

    private static BufferedImage decode(PRStream jpeg) throws Exception {
        // Raw bytes skip filter decoding, so a DCTDecode stream is already a JPEG file that
        // ImageIO can read; this is used only on JPEG pages.
        return ImageIO.read(new ByteArrayInputStream(PdfReader.getStreamBytesRaw(jpeg)));
    }

    @Test
    public void generateWritesOnePagePerImageWithInfoAndProgress() throws Exception {
        for (int i = 0; i < 3; i++) add(page(1200, 1600, 0.2, 0.2));
        project.setTitle("My comic");
        project.setAuthor("Me");
        PdfReader reader = new PdfReader(generate());

        assertEquals(3, reader.getNumberOfPages());
        assertEquals(250f, reader.getPageSize(2).getWidth(), 0.01f);
        assertEquals(322.9f, reader.getPageSize(2).getHeight(), 0.01f);
        assertEquals("My comic", reader.getInfo().get("Title"));
        assertEquals("Me", reader.getInfo().get("Author"));
        assertEquals("JE-Comics v0.8.2 output for Sony EReader Prs-500/Prs-505", reader.getInfo().get("Creator"));
        // One value per image, truncated rather than rounded: two thirds of 100 gives 66, not 67.
        assertEquals(Arrays.asList(33, 66, 100), progress);
        assertEquals(Arrays.asList("Working...", "R.Time: <1m", "Done"), infos);
        assertTrue(messages.contains("Generating output for: Sony EReader Prs-500/Prs-505"));
        assertEquals(1, done);
    }

    @Test
    public void generateStopsOnAnUnreadableImageOrOutput() throws Exception {
        add(page(1200, 1600, 0.2, 0.2));
        project.getImages().add(new JECImage(new File(tmp.getRoot(), "missing.png").getPath()));
        add(page(1200, 1600, 0.2, 0.2));
        // The middle file does not exist, so the expected record is two messages before the
        // failure and the exception as the third, with Error! as the last info text and Done
        // called once.
        generate();

        assertTrue(messages.get(2).startsWith("Exception:"));
        assertEquals(3, messages.size());
        assertEquals("Error!", infos.get(infos.size() - 1));
        assertEquals(1, done);

        // The folder does not exist, so opening the output fails; the Done count rising to 2 shows
        // that Done is reported on this failure too.
        project.generate(new File(tmp.getRoot(), "no/dir/out.pdf").getPath());
        assertTrue(messages.get(messages.size() - 1).startsWith("Exception:java.io.FileNotFoundException"));
        assertEquals("Error!", infos.get(infos.size() - 1));
        assertEquals(2, done);
    }

    @Test
    public void rotationTurnsThePageAQuarterTurn() throws Exception {
        // 800x600 with the mark at the top-left; turned it is 600x800, fitted to 565x753 at x 9.
        JECImage input = add(page(800, 600, 0.25, 0.25));
        input.setRotateLeft(true);
        BufferedImage left = project.generatePreview(input);
        // The mark is 200x150 in the source and 150x200 once turned, scaled by 753/800 to about
        // 141x188. Turned left, it spans x 9..150 and y 565..753, so x 65, y 678 is inside it and
        // y 75 is not. Turned right, it spans x 432..574 at the top, which includes x 517.
        assertTrue("mark at bottom-left", dark(left, 9 + 56, 678));
        assertFalse(dark(left, 9 + 56, 75));

        input.setRotateLeft(false);
        input.setRotateRight(true);
        BufferedImage right = project.generatePreview(input);
        assertTrue("mark at top-right", dark(right, 9 + 508, 75));
        assertFalse(dark(right, 9 + 56, 75));
    }

    @Test
    public void splitPagesComeLeftHalfFirstOrRightHalfFirstInMangaMode() throws Exception {
        add(page(1600, 1200, 0.5, 1)).setSplit(true);
        for (boolean manga : new boolean[] {false, true}) {
            project.setMangaMode(manga);
            PdfReader reader = new PdfReader(generate());
            assertEquals(2, reader.getNumberOfPages());
            BufferedImage first = decode(pageImage(reader, 1));
            BufferedImage second = decode(pageImage(reader, 2));
            // Each half of the 1600x1200 source is 800x1200, with the left half all black. Point
            // 291,376 is the centre of a 583x753 page, so it is dark on the first page only
            // without manga mode, and dark on the second page only in manga mode.
            assertEquals(!manga, dark(first, 291, 376));
            assertEquals(manga, dark(second, 291, 376));
        }
    }

    @Test
    public void lossySetsJpegPagesAndLosslessGrayPngPages() throws Exception {
        add(page(1200, 1600, 0.2, 0.2));
        // With lossless left at its default, the page is expected to be a gray JPEG of 583x753.
        PRStream jpeg = pageImage(new PdfReader(generate()), 1);
        assertEquals(PdfName.DCTDECODE, jpeg.get(PdfName.FILTER));
        BufferedImage decoded = decode(jpeg);
        assertEquals(583, decoded.getWidth());
        assertEquals(753, decoded.getHeight());
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, decoded.getType());

        project.setLossless(true);
        // After setLossless(true), the page stream is expected to be Flate-compressed 8-bit
        // DeviceGray instead of JPEG.
        PRStream png = pageImage(new PdfReader(generate()), 1);
        assertEquals(PdfName.FLATEDECODE, png.get(PdfName.FILTER));
        assertEquals(PdfName.DEVICEGRAY, png.get(PdfName.COLORSPACE));
        assertEquals(8, ((com.lowagie.text.pdf.PdfNumber) png.get(PdfName.BITSPERCOMPONENT)).intValue());
    }

    @Test
    public void previewShowsTheRightHalfOfASplitPageOrNullForAnUnreadableFile() throws Exception {
        JECImage input = add(page(1600, 1200, 0.5, 1));
        input.setSplit(true);
        BufferedImage preview = project.generatePreview(input);
        assertEquals(583, preview.getWidth());
        assertEquals(753, preview.getHeight());
        // The centre being light shows that the preview holds the white right half, not the black
        // left one.
        assertFalse(dark(preview, 291, 376));

        // An unreadable file gives null, and exactly one non-null message is recorded.
        assertNull(project.generatePreview(new JECImage(new File(tmp.getRoot(), "missing.png").getPath())));
        assertEquals(1, messages.size());
        assertNotNull(messages.get(0));
    }

    private int previewGray(JECImage input) {
        // This reads the centre pixel of a 583x753 preview as a 0..255 level.
        return project.generatePreview(input).getRGB(291, 376) & 0xFF;
    }

    @Test
    public void brightnessAndContrastAreClampedToTheirSteps() throws Exception {
        JECImage input = add(page(1200, 1600, 0, 0));
        // A page with no block stays all white and serves as the upper bound for the brightened
        // gray.
        int white = previewGray(input);
        BufferedImage gray = page(1200, 1600, 0, 0);
        Graphics2D g = gray.createGraphics();
        g.setColor(new Color(160, 160, 160));
        g.fillRect(0, 0, 1200, 1600);
        g.dispose();
        input = add(gray);

        int plain = previewGray(input);
        project.setBrightness(-10);
        int darkest = previewGray(input);
        project.setBrightness(-50);
        // The test expects brightness beyond -10 or 10 to give the same result as -10 or 10, and
        // contrast to act the same above 3 as at 3 and the same below 0 as at 0.
        assertEquals(darkest, previewGray(input));
        project.setBrightness(10);
        int brightest = previewGray(input);
        project.setBrightness(50);
        assertEquals(brightest, previewGray(input));
        assertTrue(darkest < plain && plain < brightest && brightest < white);

        project.setBrightness(0);
        project.setContrast(3);
        int most = previewGray(input);
        assertTrue(most > plain);
        project.setContrast(9);
        assertEquals(most, previewGray(input));
        project.setContrast(-4);
        assertEquals(plain, previewGray(input));
    }

    @Test
    public void ditheringLeavesTwiceTheShadeCountAndFiltersChangeThePage() throws Exception {
        BufferedImage ramp = new BufferedImage(256, 300, BufferedImage.TYPE_INT_RGB);
        // Each of the 256 columns holds one gray level, so the page starts with every level from 0
        // to 255.
        for (int x = 0; x < 256; x++)
            for (int y = 0; y < 300; y++) ramp.setRGB(x, y, new Color(x, x, x).getRGB());
        JECImage input = add(ramp);
        project.setLossless(true);
        BufferedImage plain = project.generatePreview(input);
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, plain.getType());
        assertTrue(levels(plain) > 12);

        project.setErrorDiffusion(true);
        // With error diffusion on, the lossless preview is expected to hold at most 12 distinct
        // levels, against more than 12 without it.
        assertTrue(levels(project.generatePreview(input)) <= 12);
        project.setErrorDiffusion(false);

        project.setSharpening(true);
        // Only a difference is checked, not the exact result of either filter.
        assertFalse(Arrays.equals(pixels(plain), pixels(project.generatePreview(input))));
        project.setSharpening(false);
        project.setSmartSmooth(true);
        assertFalse(Arrays.equals(pixels(plain), pixels(project.generatePreview(input))));
    }

    private static int[] pixels(BufferedImage image) {
        // With a null array, getPixels allocates one; a one-band gray image yields one sample per
        // pixel.
        return image.getRaster().getPixels(0, 0, image.getWidth(), image.getHeight(), (int[]) null);
    }

    private static int levels(BufferedImage image) {
        Set<Integer> seen = new HashSet<Integer>();
        // The set keeps each sample value once, so its size is the number of distinct levels.
        for (int v : pixels(image)) seen.add(v);
        return seen.size();
    }
}
