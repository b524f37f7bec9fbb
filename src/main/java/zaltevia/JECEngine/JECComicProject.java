/*
 * Keeps a comic's metadata, output device profile, image adjustment settings and page list, and
 * turns them into a PDF or a single preview image. Each generation builds one JECImageProcessor
 * from the current settings. Every page then goes through optional rotation and splitting, is
 * encoded to bytes by the processor, and is placed as a full-page image on a page sized to the
 * device's media box. Progress, messages and completion are reported through the callback given to
 * the constructor. setOutputType must be called before generate or generatePreview, because the
 * output type starts as null and both use it.
 */
package zaltevia.JECEngine;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

public class JECComicProject {

    protected final static String EngineShortVersion = "v0.8.2";
    /**
     * The CVS-style revision keyword is appended to the short version, and this full string is
     * what getEngineVersion returns.
     */
    protected final static String EngineVersion = EngineShortVersion + " " + "$Revision: 1.45 $";
    private JECCallBack CB;

    private String title = "";
    public String getTitle() {return title;}
    /**
     * Concatenating with "" stores a null argument as the four-character text "null", so getTitle
     * never returns null; setAuthor behaves the same way.
     */
    public void setTitle(String ntitle) {title="" + ntitle;}

    private String author = "";
    public String getAuthor() {return author;}
    public void setAuthor(String value) {author="" + value;}
    public static String getEngineVersion() {return new String(EngineVersion);}
    public static String getEngineShortVersion() {return new String(EngineShortVersion);}

    /* Output options */
    private JECOutputType ot = null;
    private boolean lossless = false;
    public void setMangaMode(boolean value) { mangamode=value; }
    public boolean getMangaMode() {return mangamode; }
    private boolean mangamode = false;
    public void setLossless(boolean value) {lossless = value;}
    public boolean getLossless() {return lossless;}
    private int brightness = 0;
    /**
     * Clamps to -10..10. generateProcessor turns each step into 2% of brightness, so -10 becomes a
     * factor of 0.8 and 10 becomes 1.2.
     */
    public void setBrightness(int value) {
        if (value>10) value=10;
        if (value<-10) value=-10;
        brightness=value;
    }
    public int geBrightness() { return brightness;}

    private int contrast=0;
    /**
     * Clamps to the levels 0..3, which generateProcessor maps to contrast factors 1, 1.05, 1.1 and
     * 1.15.
     */
    public void setContrast(int value) {
        if (value>3) value=3;
        if (value<0) value=0;
        contrast=value;
    }
    public int getContrast() {return contrast;}

    private boolean sharpening=false;
    private boolean diffusion = false;
    private boolean smooth = false;
    public void setSmartSmooth(boolean value) { smooth = value;}
    public boolean getSmartSmooth() {return smooth;}
    public void setErrorDiffusion(boolean value) { diffusion = value;}
    public boolean getErrorDiffusion() {return diffusion;}
    public void setSharpening(boolean value) {sharpening = value;}
    public boolean getSharpening() {return sharpening;}

    /**
     * Created once and handed out by getImages, so callers add and reorder pages in this same list
     * that generate iterates.
     */
    private JECImagesList Images = new JECImagesList();
    public JECImagesList getImages() { return Images; }
    public void setOutputType(JECOutputType type) {ot = type;}
    public JECOutputType getOutputType() {return ot;}


    /**
     * The processor writes the encoded page into memory, as JPEG or PNG depending on lossless, and
     * the PDF library reads those bytes back as an image. The image is anchored at the origin and
     * scaled to fit the media box. A new page is started only when hasnext is set, so no blank
     * page follows the last image.
     */
    private void addImage2Document(JECImageProcessor Processor,BufferedImage source,Document document,boolean hasnext) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Processor.doProcess(source, os);
        Image image = Image.getInstance(os.toByteArray());
        image.setAbsolutePosition(0, 0);
        image.scaleToFit(ot.getMediaBoxWidth(), ot.getMediaBoxHeight());
        document.add(image);
        if (hasnext) document.newPage();
    }

    /**
     * Builds a fresh processor from the current settings, so later setter calls affect only later
     * generations. For example, brightness -5 gives 1 + 0.02 * -5 = 0.9, and contrast 2 gives 1.1.
     */
    private JECImageProcessor generateProcessor() {

        JECImageProcessor Processor = new JECImageProcessor(ot); 
        Processor.setLossless(lossless);
        switch (this.contrast) {
            case 1: Processor.contrast = 1.05f; break;
            case 2: Processor.contrast = 1.1f; break;
            case 3: Processor.contrast = 1.15f; break;
            default: Processor.contrast = 1f; break;
        }
        Processor.brightness = 1f + (0.02f * brightness);
        Processor.sharpening = this.getSharpening();
        Processor.smartSmooth = this.getSmartSmooth();
        Processor.errorDiffusion = this.getErrorDiffusion();
        return Processor;
          
    }

    /**
     * Applies the same rotation as generate and returns the processed image without encoding it.
     * For split pages only the right half is shown, whatever the manga mode. Any exception is
     * reported to the callback and the method returns null.
     */
    public BufferedImage generatePreview(JECImage input) {
                JECImageProcessor Processor = generateProcessor(); 
                try {
                            BufferedImage source = input.getImage();
                            if (input.getRotateLeft()) {
                                source = JECImageFilters.rotateImage(source, false);
                            } else if (input.getRotateRight()) {
                                source = JECImageFilters.rotateImage(source, true);
                            }
                            
                            if (input.getSplit()) {
                                return Processor.doProcess(JECImageFilters.split(source, false));
                            } else {
                                return Processor.doProcess(source);
                            } 
                                                    
                } catch (Exception ex) {
                    CB.addMessage(ex.getMessage());
                    return null;
                }

    }

	public void generate(String OutputFile) {
		long starttime = System.currentTimeMillis();
		CB.setInfoBox("Working...");
                // Every page has the media box size and zero margins, so the scaled image fills
                // the page from its lower-left corner.
                Rectangle pageSize = new Rectangle(ot.getMediaBoxWidth(), ot.getMediaBoxHeight());
                pageSize.setBackgroundColor(Color.WHITE);
                Document document = new Document(pageSize,0f,0f,0f,0f);
                document.setHeader(null);
                document.setFooter(null);
		try {
			// The writer must be bound to the document before open(); the metadata calls also come
			// before open so they end up in the file.
			PdfWriter.getInstance(document,new FileOutputStream(OutputFile));
			document.addTitle(title);
			document.addAuthor(author);
			document.addCreator("JE-Comics " + EngineShortVersion + " output for " + ot.getTypeName());
			document.open();
			// A failed margin reset is only logged, and generation carries on.
			if (!document.setMargins(0f, 0f, 0f, 0f)) {
				System.out.println("Setmargins fail!");
			}
                        // One processor serves every page, so all pages share the same settings.
                        JECImageProcessor Processor = generateProcessor(); 
			/* Look to all images */
                        Iterator<JECImage> i = getImages().iterator();
                        JECImage input = null;
                        BufferedImage source = null;
                        BufferedImage firstHalf = null;
                        BufferedImage secondHalf = null;
                        long imagetime = 0L;
			int count = 0;
			int total = getImages().size();
			CB.addMessage("Generating output for: " + ot.getTypeName());
			while (i.hasNext()) {
				imagetime = System.currentTimeMillis();
				try {
                                        input = i.next();
                                        source = input.getImage();
					/* Rotation (if any) */
					if (input.getRotateLeft()) {
						source = JECImageFilters.rotateImage(source, false);
					} else if (input.getRotateRight()) {
						source = JECImageFilters.rotateImage(source, true);
					}
              
                                        // split(source, true) takes the left half. In normal mode
                                        // the left half comes first; in manga mode the right half
                                        // comes first, giving right-to-left reading order.
                                        if (input.getSplit()) {
                                            firstHalf = JECImageFilters.split(source, !getMangaMode());
                                            secondHalf = JECImageFilters.split(source, getMangaMode());
                                            // The first half always gets a following page because
                                            // the second half comes next.
                                            addImage2Document(Processor, firstHalf, document, true);
                                            addImage2Document(Processor, secondHalf, document, i.hasNext());
                                          

                                        }else {
                                            addImage2Document(Processor, source, document, i.hasNext());
                                          

                                        }
  
                					count++;
					// Uses integer percent, so with 8 images the third reports 100 * 3 / 8 = 37.
					CB.setProgress(100 * count / total);
					// Estimates only after three images. It scales the whole seconds elapsed by
					// the images left: with 40 images, 10 done and 120 s elapsed, the estimate is
					// 30 * 120 / 10 = 360 s, shown as "~6m".
					if (count > 2) {
						long elapsed = (System.currentTimeMillis() - starttime) / 1000L;
						long remaining = (total - count) * elapsed / count; 
						if (remaining < 60) {
							CB.setInfoBox("R.Time: <1m");
						} else {
							long minutes = remaining / 60;
							CB.setInfoBox("R.Time: ~" + minutes + "m");
						}
					}
					CB.addMessage("Image '" + input.getFileName() + "' processed in:" + (System.currentTimeMillis() - imagetime)/1000 + "s");
				} catch (Exception e) {
					CB.addMessage("Exception:" + e.toString());
					System.out.println("Exception:"+e.toString());
					e.printStackTrace();
					document.close();
					CB.setInfoBox("Error!");
					CB.Done();
					return;
				}
			}
		} catch (Exception e) {
			CB.addMessage("Exception:" + e.toString());
			System.out.println("Exception:"+e.toString());
			e.printStackTrace();
			document.close();
			CB.setInfoBox("Error!");
			CB.Done();
			return;
		}
		// Closing the document finishes writing the PDF to the output file.
		document.close();
		CB.addMessage("Total Processing time:" + (System.currentTimeMillis() - starttime)/1000 + "s");
		CB.setInfoBox("Done");
		CB.Done();
	}

 

        /**
         * Comic Project manager, holds the pages and generates the pdf document.
         * @param _CB callback receiving progress, info and messages
         */
	public JECComicProject(JECCallBack _CB) {
		// Every generation method reports through this callback without checking for null, so it
		// has to be non-null.
		CB = _CB;
		System.out.println("Comic Project manager $Revision: 1.45 $");
	}
}
