/*
 * Holds a string's UTF-8 bytes together with a content type and their byte count.
 */
package com.sylatix.mp.checkout;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

final class ByteContent {
    final long length;
    final String contentType;
    final byte[] content;
    private final ByteArrayInputStream stream;

    /**
     * length is the byte count, not the character count, so "é" gives a length of 2.
     */
    ByteContent(String content, String contentType) throws UnsupportedEncodingException  {
        this(content.getBytes("UTF-8"), contentType);
    }

    private ByteContent(byte[] content, String contentType) {
        this.contentType = contentType;
        this.length = content.length;
        this.content = content;
        this.stream = new ByteArrayInputStream(content);
    }
}
