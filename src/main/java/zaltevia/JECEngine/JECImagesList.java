package zaltevia.JECEngine;

import java.util.ArrayList;

/**
 * The ordered page list of a JECComicProject.
 */
public class JECImagesList extends ArrayList<JECImage> {
}
