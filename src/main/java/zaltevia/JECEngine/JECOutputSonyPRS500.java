/*
 * Profile for a grayscale e-reader with 583x753-pixel page images, a 250 by 322.9 point PDF page,
 * an 8-entry 4-bit palette and 6 shades for dithering.
 */
package zaltevia.JECEngine;

import java.awt.image.IndexColorModel;

public class JECOutputSonyPRS500 extends JECOutputType
{

    @Override
    public IndexColorModel Colormodel() {
     
        byte[] Grays = { (byte) 0xFF, (byte) 0xD8, (byte) 0xB4, (byte) 0x90, (byte) 0x6C, (byte) 0x48,(byte) 0x24, (byte) 0x00 };
	// Passing one array as red, green and blue makes every entry gray; 4 is the bits per pixel and
	// 8 the number of entries.
	return new IndexColorModel(4,8,Grays, Grays, Grays);
    }

    @Override
    public int getShadesCount() {
        // Overrides the palette size of 8, so the processor dithers this profile with 12 levels.
        return 6;
    }

    @Override
    protected void init() {
        imgwidth = 583;
        imgheight = 753;
        mboxwidth = 250f;
        mboxheight = 322.9f;
        TypeName = "Sony EReader Prs-500/Prs-505";
        bw=true;
    }

}
