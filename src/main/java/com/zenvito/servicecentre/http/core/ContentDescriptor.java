package com.zenvito.servicecentre.http.core;

/**
 * What describes a body part apart from its bytes; ContentBody builds on it.
 */
public interface ContentDescriptor {
}
