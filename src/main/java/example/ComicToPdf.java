package example;

import zaltevia.JECEngine.JECCallBack;
import zaltevia.JECEngine.JECComicProject;
import zaltevia.JECEngine.JECImage;
import zaltevia.JECEngine.JECOutputSonyPRS500;

/**
 * Example caller: writes the images named on the command line to a PDF for the Sony PRS-500/505
 * and prints what the engine's callback receives.
 * Usage: ComicToPdf output.pdf image1 [image2 ...]
 */
public class ComicToPdf implements JECCallBack {

    public void addMessage(String message) {System.out.println("message: " + message);}
    public void setInfoBox(String text) {System.out.println("info: " + text);}
    public void setProgress(int percent) {System.out.println("progress: " + percent + "%");}
    public void Done() {System.out.println("done");}

    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("Usage: ComicToPdf output.pdf image1 [image2 ...]");
            return;
        }
        JECComicProject project = new JECComicProject(new ComicToPdf());
        project.setOutputType(new JECOutputSonyPRS500());
        for (int i = 1; i < args.length; i++) {
            project.getImages().add(new JECImage(args[i]));
        }
        project.generate(args[0]);
    }
}
