/*
 * Static image helpers used by the processor and the project: gray conversion, edge marking,
 * quarter-turn rotation, sharpening, dithering, resizing, brightness and contrast, smart blur and
 * half-page splitting. Most of them allocate and return a new image and leave the source as it is.
 * reduceGrayscale with fullgray false is the exception and returns its input. Several wrap JH Labs
 * filters, creating a compatible destination first and filtering into it.
 */
package zaltevia.JECEngine;

import com.jhlabs.image.ContrastFilter;
import com.jhlabs.image.DiffusionFilter;
import com.jhlabs.image.EdgeFilter;
import com.jhlabs.image.InvertFilter;
import com.jhlabs.image.SharpenFilter;
import com.jhlabs.image.SmartBlurFilter;
import com.jhlabs.image.UnsharpFilter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public abstract class JECImageFilters {

    /**
     * Works in two passes. Drawing into a TYPE_BYTE_INDEXED image with palette cm snaps each pixel
     * to the nearest palette entry, with dithering requested. That result is then drawn into an
     * 8-bit gray image.
     */
    public static BufferedImage reduceGrayscaleOrig(BufferedImage source, IndexColorModel cm) {
        BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, cm);
        Graphics2D outg = image.createGraphics();
        outg.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        outg.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        outg.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        outg.drawImage(source, 0, 0, null);
        outg.dispose();
        BufferedImage gray = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D out2d = gray.createGraphics();
        out2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        out2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        out2d.drawImage(image, 0, 0, null);
        out2d.dispose();
        return gray;
    }

    /** 
     * Converts the image to an 8 bit grayscale one when fullgray is set,
     * otherwise returns the source unchanged
     * @param source image to transform
     * @return converted image
     */
    public static BufferedImage reduceGrayscale(BufferedImage source, IndexColorModel cm, boolean fullgray) {
        // Returns the same instance rather than a copy, so callers then share the image with the
        // source.
        if (!fullgray) {
            return source;
        }
        BufferedImage gray = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D out2d = gray.createGraphics();
        out2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        out2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        // Java2D converts each pixel to the gray destination's color space during the draw.
        out2d.drawImage(source, 0, 0, null);
        out2d.dispose();

        return gray;
    }

     /** 
     * Converts the image to an 8 bit grayscale one
     * Called without fullgray param its default true.
     * @param source image to transform
     * @return converted image
     */
    public static BufferedImage reduceGrayscale(BufferedImage source, IndexColorModel cm) {
        return reduceGrayscale(source,cm,true);
    }

    public static BufferedImage convertToGrayscale(BufferedImage source) {
        // Passing null as the destination lets the op allocate a gray image of the same size.
        BufferedImageOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
        return op.filter(source, null);
    }

    /** Experimental edge enhancement routine */
    public static BufferedImage doEdgeEnhanceOLD(BufferedImage source) {
           BufferedImage out = null;
           BufferedImage appo = null;
           BufferedImage edges = null;
           // Roberts edge detection followed by inversion gives dark edges on a light background,
           // which are then converted to gray and composited with the source.
           EdgeFilter ef = new EdgeFilter();
           ef.setHEdgeMatrix(EdgeFilter.ROBERTS_H);
           ef.setVEdgeMatrix(EdgeFilter.ROBERTS_V);
           appo = ef.createCompatibleDestImage(source, null);
           edges = ef.createCompatibleDestImage(source, null);
           InvertFilter iv = new InvertFilter();
           ef.filter(source, appo);
           iv.filter(appo, edges);
           
           edges = convertToGrayscale(edges);  
           out = ef.createCompatibleDestImage(source, null);
           Graphics2D G = out.createGraphics();
           
           G.drawImage(source, 0, 0, null);
           G.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.7f));
           G.drawImage(edges, 0, 0, null);
           return out;

    }

     /**
      * Blackens pixels sitting just after a sharp rise in brightness along each row of a gray
      * copy. The EdgeFilter is only used to create a destination compatible with the source; its
      * Prewitt matrices are never applied. The source is drawn into that destination first, so
      * untouched pixels keep their original color.
      */
     public static BufferedImage doEdgeEnhance(BufferedImage source) {
           BufferedImage out = null;
           
           BufferedImage edges = null;
           EdgeFilter ef = new EdgeFilter();
           ef.setHEdgeMatrix(EdgeFilter.PREWITT_H);
           ef.setVEdgeMatrix(EdgeFilter.PREWITT_V);
           edges = convertToGrayscale(source);
           out = ef.createCompatibleDestImage(source, null);
           Graphics2D GDest = out.createGraphics();
           GDest.drawImage(source,0,0, null);
           int i=0;
           int j=0;
           int c1=0;
           int c2=0;
           int c3=0;
           int ca=0;
           int cb=0;
           // The low byte of getRGB on the gray copy equals its gray level. ca is the step from
           // the left neighbour and cb the step to the right one. For example, 50, 130, 140 give
           // ca = 80 and cb = 10, which passes the second test and turns the middle pixel black.
           for (j=0;j<edges.getHeight();j++) {
              // Starts at 1 and stops before width - 1 so both neighbours exist; the first and
              // last columns are never marked.
              for (i=1;i< edges.getWidth() -1; i++) {
                  
                  c1 = edges.getRGB(i-1, j) & 0xFF;
                  c2 = edges.getRGB(i, j) & 0xFF;
                  c3 = edges.getRGB(i + 1, j) & 0xFF;
                  ca = c2 - c1;
                  cb = c3 - c2;
                  if ((ca > 160) ||((ca > 60) && (cb < 15))) {
                      out.setRGB(i, j, 0); //Black
                  }
              }
           }
          
           return out;

   }

     /**
      * Copies pixel by pixel into a TYPE_INT_RGB image with width and height swapped, so any alpha
      * is dropped. With right set, pixel (x, y) lands at (height - 1 - y, x), a quarter turn
      * clockwise; otherwise at (y, width - 1 - x), a quarter turn anticlockwise.
      */
     public static BufferedImage rotateImage(BufferedImage bi, boolean right) {
            int width  = bi.getWidth();
            int height = bi.getHeight();

            BufferedImage biRotated = new BufferedImage(height, width, BufferedImage.TYPE_INT_RGB);
            
            if (!right) {
            
                // For a 4x3 source, pixel (0, 0) lands at (0, 3), the bottom-left of the 3x4
                // result.
                for(int i=0; i<width; i++)
                   for(int j=0; j<height; j++)
                      biRotated.setRGB(j, width - 1 - i, bi.getRGB(i, j));
            } else {
                // For a 4x3 source, pixel (0, 0) lands at (2, 0), the top-right of the 3x4 result.
                for(int i=0; i<width; i++)
                   for(int j=0; j<height; j++)
                     biRotated.setRGB(height - 1 - j, i, bi.getRGB(i, j));
            }

            return biRotated;
   
    }
    /** Rotate the image 90 degrees to clockwise (right==true) or to anticlockwise (right==false)*/
    public static BufferedImage rotateImageOld(BufferedImage source,boolean right) {
       
       // Writes JPEG snapshots of the input and intermediate images to the working directory and
       // ignores any write failure.
       try {
        ImageIO.write(source, "jpg", new File("SourceRotate.jpg"));
      } catch (IOException e) {
      } 
        
        // Width and height are swapped for the quarter turn, and TYPE_INT_RGB drops any alpha.
        BufferedImage image= new BufferedImage(source.getHeight(),source.getWidth(),BufferedImage.TYPE_INT_RGB);
        
        Graphics2D g = image.createGraphics();
        g.drawImage(source, 0, 0, null);
        
        try {
        ImageIO.write(image, "jpg", new File("OutRotatepre.jpg"));
      } catch (IOException e) {
      } 

        if (right) 
            g.rotate(Math.toRadians(90));
        else
            g.rotate(Math.toRadians(-90));
        g.drawRenderedImage(source, AffineTransform.getRotateInstance(Math.toRadians(-90)));
        try {
        ImageIO.write(image, "jpg", new File("OutRotate.jpg"));
      } catch (IOException e) {
      } 
        
        
        return image;
    }

    public static BufferedImage sharpImage(BufferedImage source) {
        BufferedImage out = null;
        SharpenFilter sf = new SharpenFilter();
        out = sf.createCompatibleDestImage(source, null);
        sf.filter(source, out);
        return out;
    }

    /**
     * Levels are capped at 255 and apply per channel. Color dithering is turned off for
     * black-and-white output, so only brightness is quantised. Serpentine mode alternates the scan
     * direction row by row to avoid directional streaks.
     */
    public static BufferedImage ditherImage(BufferedImage source,int colors,boolean bw) {
        BufferedImage out = null;
        DiffusionFilter f = new DiffusionFilter();
        if (colors > 255) {colors = 255;}
        f.setLevels(colors);
        f.setColorDither(!bw);
        f.setSerpentine(true);

        out =f.createCompatibleDestImage(source, null);
        f.filter(source, out);
        return out;

    }

    /**
     * Nearest-neighbour doubling keeps hard edges. The result is TYPE_INT_RGB, so any alpha is
     * dropped.
     */
    public static BufferedImage doubleSize(BufferedImage source) {
        BufferedImage appo = new BufferedImage(source.getWidth() * 2, source.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = appo.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(source,0,0,source.getWidth()*2,source.getHeight()*2, null);
        return appo;
    }

    /**
     * The source is scaled smoothly in one step only when it is at least as large as the target on
     * both axes. Otherwise it is first doubled: a 500x700 page going to 565x753 becomes 1000x1400
     * and is then scaled down. getScaledInstance returns a java.awt.Image that is rendered when
     * drawn, not a BufferedImage.
     */
    public static Image  Resize(BufferedImage source, int width, int height) {
        if ((source.getWidth() >= width) && (source.getHeight() >= height)) {
            return (source.getScaledInstance(width, height, Image.SCALE_SMOOTH));
        } else {
            BufferedImage appo = doubleSize(source);
            return appo.getScaledInstance(width, height, Image.SCALE_SMOOTH);
            
        }
    }
   
    /**
     * Factors of 1 leave the image unchanged, which is why the processor skips this call in that
     * case.
     */
    public static BufferedImage filterImageBC(BufferedImage source,float contrast,float brightness) {
        BufferedImage out = null;
        ContrastFilter cf = new ContrastFilter();
        out = cf.createCompatibleDestImage(source, null);

        cf.setContrast(contrast);
        cf.setBrightness(brightness);
        cf.filter(source, out);
        return out;
    }
    /**
     * Blurs within a 4-pixel radius but only among pixels whose values differ by less than the
     * threshold of 8, so flat areas are smoothed and strong edges are kept.
     */
    public static BufferedImage smartBlur(BufferedImage source) {
        BufferedImage out = null;
        SmartBlurFilter f=new SmartBlurFilter();
        f.setRadius(4);
        f.setThreshold(8);
        out = f.createCompatibleDestImage(source, null);
        f.filter(source, out);
        return out;
    }

    /**
     * isfirst selects the left half. Half the width is taken with integer division, so for an odd
     * width such as 101 each half is 50 wide and the last column is dropped. The white fill shows
     * through wherever the source has transparency.
     */
    public static BufferedImage split(BufferedImage source,boolean isfirst) {
       int w = source.getWidth() / 2;
       int h = source.getHeight();
       int x = (isfirst) ? 0 : w ;
       BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
       Graphics2D g = out.createGraphics();
       g.setColor(Color.WHITE);
       g.draw(new Rectangle(0,0,w,h));
       g.fill(new Rectangle(0,0,w,h));
       g.drawImage(source, 0, 0, w, h, x, 0, (x + w), h, null);
       g.dispose();
       return out;
    }

    public static BufferedImage unsharpImage(BufferedImage source) {
        BufferedImage out = null;
        UnsharpFilter f = new UnsharpFilter();
        out = f.createCompatibleDestImage(source, null);
        f.filter(source, out);
        return out;
    }




}
