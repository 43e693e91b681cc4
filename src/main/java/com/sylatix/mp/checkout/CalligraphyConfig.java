package com.sylatix.mp.checkout;

/**
 * Font settings for the SDK's text views: the default font asset and the attribute a view may name
 * its own font with. ViewTypefaceUtils.applyConfig applies them to a text view.
 */
final class CalligraphyConfig {

    private static CalligraphyConfig defaultConfig;

    /** The default font asset path, e.g. "fonts/Roboto-Medium.ttf". */
    final String fontPath;
    /** True when a default font path is set. */
    final boolean enabled;
    /** The attribute that names a view's own font asset. */
    final int attrId;

    private CalligraphyConfig(final Builder builder) {
        this.fontPath = builder.fontPath;
        this.enabled = builder.fontPath != null;
        this.attrId = builder.attrId;
    }

    /**
     * Makes config the default configuration, replacing any earlier one.
     */
    static void initDefault(final CalligraphyConfig config) {
        defaultConfig = config;
    }

    /**
     * The default configuration; one without a font until initDefault() sets one.
     */
    static CalligraphyConfig get() {
        if (defaultConfig == null) {
            defaultConfig = new Builder().build();
        }
        return defaultConfig;
    }

    static final class Builder {
        private String fontPath;
        private int attrId = -1;

        Builder setDefaultFontPath(final String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        Builder setFontAttrId(final int attrId) {
            this.attrId = attrId;
            return this;
        }

        CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
