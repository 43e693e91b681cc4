package com.sylatix.mp.checkout;

import android.graphics.Picture;

import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

/**
 * A parsed SVG document, such as a wallet logo. Parsing and rendering are handed to the AndroidSVG
 * library.
 */
final class SVG {

    private final com.caverock.androidsvg.SVG document;

    private SVG(final com.caverock.androidsvg.SVG document) {
        this.document = document;
    }

    /**
     * Parses the SVG document read from input.
     *
     * @throws CheckoutException when the document cannot be parsed.
     */
    static SVG a(final InputStream input) throws CheckoutException {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(input));
        } catch (SVGParseException e) {
            throw new CheckoutException("Unable to parse SVG", e);
        }
    }

    /**
     * Renders the document into a picture of the document's own size.
     */
    Picture a() {
        return document.renderToPicture();
    }
}
