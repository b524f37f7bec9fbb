/*
 * Stand-in for the JPEG codec that old JDKs shipped (com.sun.image.codec.jpeg), which today's JDK
 * no longer has. Only the members the engine calls; the encoding itself is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
