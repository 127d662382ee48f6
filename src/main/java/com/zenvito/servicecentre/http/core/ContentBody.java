package com.zenvito.servicecentre.http.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Body part that streams its own bytes; getFilename lets the caller name the part when it is
 * written.
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Writes binary body to the output stream
     *
     */
    void writeTo(OutputStream out) throws IOException;

    /**
     * Obtains the file name of this body
     * @return file name
     */
    String getFilename();

}
