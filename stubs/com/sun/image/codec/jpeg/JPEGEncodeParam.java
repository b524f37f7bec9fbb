/*
 * Stand-in for the JPEG codec that old JDKs shipped (com.sun.image.codec.jpeg), which today's JDK
 * no longer has. Holds the quality the encoder writes at.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    float quality = 0.75f;

    /**
     * quality runs from 0 (smallest file) to 1 (best image). javax.imageio always writes baseline
     * JPEG, so forceBaseline changes nothing.
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}
