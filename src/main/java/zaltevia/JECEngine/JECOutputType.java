/*
 * Abstract device profile giving the page size in PDF units, the image size in pixels, the gray
 * flag, a palette and a display name. Subclasses only fill in the protected fields in init, which
 * this constructor calls.
 */
package zaltevia.JECEngine;

import java.awt.image.IndexColorModel;

public abstract class JECOutputType {

    protected float mboxwidth = 0.0f;
    protected float mboxheight = 0.0f;
    protected int imgwidth = 0;
    protected int imgheight = 0;
    protected boolean bw = true;
    protected String TypeName = "";

    public abstract IndexColorModel Colormodel();
    /**
     * Runs from the base constructor before any subclass field initializers or constructor body,
     * so it should only set the fields inherited from this class.
     */
    protected abstract void init();
    public String toString() {
        return getTypeName();
    }
    public float getMediaBoxWidth() {
        return mboxwidth;
    }

    public boolean isBlackAndWhite() {return bw;}

    public int getShadesCount() {
        // By default the shade count is the palette size; subclasses may override it.
        return Colormodel().getMapSize();
    }

    public float getMediaBoxHeight() {
        return mboxheight;
    }

    public int getImageWidth() {
        return imgwidth;
    }

    public int getImageHeight() {
        return imgheight;
    }
    public String getTypeName() {return TypeName;}

    public JECOutputType() {
        init();

    }
}
