package com.cytalin.face.idcardcaptorsdk.captor;

/**
 * The captured card, as a JPEG.
 */
public class CapturedIDCardImage {
    /**
     * The array is kept as given, not copied.
     */
    public final byte[] jpeg;

    public CapturedIDCardImage(byte[] jpeg) {
        this.jpeg = jpeg;
    }
}
