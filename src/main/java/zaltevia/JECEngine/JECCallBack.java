package zaltevia.JECEngine;

/**
 * Implemented by the caller of JECComicProject: it receives the progress, the info box text and
 * the messages of a run, and Done when a run ends.
 */
public interface JECCallBack {

    public void addMessage(String message);

    public void setInfoBox(String text);

    /** Percent of the input images done, 0 to 100. */
    public void setProgress(int percent);

    public void Done();
}
