package zaltevia.JECEngine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * One page file of a comic, with its rotation and split flags.
 */
public class JECImage {

    private String fileName;
    private boolean rotateLeft = false;
    private boolean rotateRight = false;
    private boolean split = false;

    public String getFileName() {return fileName;}
    public boolean getRotateLeft() {return rotateLeft;}
    public void setRotateLeft(boolean value) {rotateLeft = value;}
    public boolean getRotateRight() {return rotateRight;}
    public void setRotateRight(boolean value) {rotateRight = value;}
    public boolean getSplit() {return split;}
    public void setSplit(boolean value) {split = value;}

    /**
     * Reads the file on each call. A file that is missing or in no format ImageIO knows throws
     * IOException.
     */
    public BufferedImage getImage() throws IOException {
        BufferedImage image = ImageIO.read(new File(fileName));
        if (image == null) {
            throw new IOException("Unknown image format: " + fileName);
        }
        return image;
    }

    public JECImage(String fileName) {
        this.fileName = fileName;
    }
}
