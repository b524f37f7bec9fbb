/*
 * Runs the command-line example end to end on two blank 600x800 pages, one PNG and one JPEG, while
 * standard output is captured. The test then checks the PDF's page count and two of the lines that
 * ComicToPdf's callback prints.
 */
package example;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComicToPdfTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesThePdfAndPrintsTheCallBack() throws Exception {
        File first = tmp.newFile("page1.png");
        File second = tmp.newFile("page2.jpg");
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "png", first);
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "jpg", second);
        File pdf = new File(tmp.getRoot(), "out.pdf");

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is swapped for an autoflushing stream over a buffer, and the finally
        // block puts the original back even if main throws, so later tests still print to the
        // console.
        System.setOut(new PrintStream(printed, true));
        try {
            ComicToPdf.main(new String[] {pdf.getPath(), first.getPath(), second.getPath()});
        } finally {
            System.setOut(out);
        }

        assertEquals(2, new PdfReader(pdf.getPath()).getNumberOfPages());
        // These are the lines that ComicToPdf prints for setProgress(100) and setInfoBox("Done").
        assertTrue(printed.toString().contains("progress: 100%"));
        assertTrue(printed.toString().contains("info: Done"));
    }
}
