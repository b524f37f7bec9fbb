/*
 * Fits a page image onto a canvas sized to the output device, applies the adjustments chosen in
 * its public fields, and returns the result or writes it as JPEG or PNG. The source is letterboxed
 * on white with its aspect ratio kept. It then goes through brightness and contrast, sharpening,
 * smart smoothing and error diffusion, in that order, each only when enabled. Black-and-white
 * profiles work in gray, and in lossless mode the result is reduced to an 8-bit gray image before
 * being written as PNG.
 */
package zaltevia.JECEngine;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JECImageProcessor  {

    private int mode = 0;
    /**
     * These defaults are always replaced in the constructor by the output type's image size.
     */
    private int width = 768;
    private int height = 935;
    private int croptop = 10;
    private int cropbottom = 10;
    private int cropleft = 0;
    private int cropright = 0;
    public float brightness = 1.0f;
    public float contrast = 1.0f;
    public boolean errorDiffusion = false;
    public boolean smartSmooth = false;
    public boolean sharpening = false;
    private boolean lossless=true;
    public void setLossless(boolean value) {lossless = value;}
    public boolean getLossless() {return lossless;}
    protected JECOutputType output = null;
    private boolean bw = true;

    /**
     * Lossy output goes through the com.sun JPEG codec at quality 0.78; lossless output is written
     * as PNG with ImageIO.
     */
    public void doProcess(BufferedImage source, OutputStream out) throws IOException {
              
                BufferedImage image = doProcess(source);
                if (!lossless) {
                    JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(out);
                    JPEGEncodeParam prm = enc.getDefaultJPEGEncodeParam(image);
                    prm.setQuality(0.78f, false);
                    enc.setJPEGEncodeParam(prm);
                    enc.encode(image); 
                } else {
                    ImageIO.write(image, "png", out);
                }
    }

    public BufferedImage doProcess(BufferedImage source) throws IOException {
        boolean debug = false;
        // Reread on every call, so the processing mode follows the output type given at
        // construction.
        bw = output.isBlackAndWhite();
        BufferedImage image=null;
        if (bw) {
            source = JECImageFilters.convertToGrayscale(source);
            // Black-and-white pages use a 16-bit gray canvas so the filters work with more gray
            // steps before the final reduction.
            image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
        } else { 
            image= new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }
        //Scaling preserving the image aspect ratio
        int newwidth = 0;
        int newheight = 0;
        int offsetx = 0;
        int offsety = 0;
	// Compares the source and target aspect ratios to choose which side fills the canvas. A
	// 1200x1600 source (0.75) going to 583x753 (about 0.774) is relatively taller, so its height
	// becomes 753, its width round(753 * 0.75) = 565, and it is centered with offsetx = (583 -
	// 565) / 2 = 9.
	float r = (1f * source.getWidth() / source.getHeight());
	float s = (1f * width) / (height);
	    if (r > s) {
                 newwidth = width;
                 newheight = Math.round(width / r);
                 offsety = (height - newheight) / 2;
            } else {
                 newwidth = Math.round(height * r) ;
                 newheight = height;
                 offsetx = (width - newwidth) / 2;	               
            }
        
        Graphics2D GImage=image.createGraphics();
        // The white fill becomes the margin around a source whose aspect ratio differs from the
        // canvas.
        GImage.setColor(Color.WHITE);
        GImage.draw(new Rectangle(0,0,width,height));
        GImage.fill(new Rectangle(0,0,width,height));
        Image app = JECImageFilters.Resize(source,newwidth,newheight);
        
        GImage.drawImage(app, offsetx, offsety,null);
        GImage.dispose();

      
        if (debug) {ImageIO.write(image, "png", new File("BaseImage.png"));}
        if ((brightness != 1f) || (contrast != 1f)) {
             image = JECImageFilters.filterImageBC(image, contrast, brightness);
        }

        if (sharpening) {
                image = JECImageFilters.sharpImage(image);
        }
        if (smartSmooth) {
            image = JECImageFilters.smartBlur(image);
        }
        
        if (debug) {ImageIO.write(image, "png", new File("filtered.png"));}
        if (errorDiffusion) {
             // Dithering uses twice the device's shade count, so a 6-shade profile gets 12 levels.
             image = JECImageFilters.ditherImage(image, output.getShadesCount() * 2, bw); 
        }
        if (debug) {ImageIO.write(image, "png", new File("dither.png"));}
        // In lossy mode the gray image is returned as it is, because reduceGrayscale with false
        // hands back its input. Lossless mode converts it to 8-bit gray before PNG encoding.
        if (!lossless) {
            if (bw) {
                image = JECImageFilters.reduceGrayscale(image, output.Colormodel(),false);
                if (debug) {ImageIO.write(image, "png", new File("reducedl.png"));}                
            } 
            return image;
        } else {
            if (bw) {
                image = JECImageFilters.reduceGrayscale(image, output.Colormodel(),true);
                if (debug) {ImageIO.write(image, "png", new File("reduced.png"));}                
            } 
            return image;
        }
       

    }

    /**
     * The output type must be non-null. Its image size is copied here once and used for every
     * page.
     */
    public JECImageProcessor(JECOutputType outputType) {
        output = outputType;
        width=output.getImageWidth();
        height=output.getImageHeight();
    
    }

}
