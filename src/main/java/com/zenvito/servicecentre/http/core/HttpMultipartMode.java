/*
 * Two multipart formatting modes: strict, or browser compatible.
 */
package com.zenvito.servicecentre.http.core;

public enum HttpMultipartMode {

    STRICT,
 
    BROWSER_COMPATIBLE
}
