package com.sylatix.mp.checkout;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.sylatix.mp.checkout.merchant.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The checkout button a merchant places in its layout. It shows the button image cached for the
 * remembered wallet (locale, wallet id and card brand, see MasterpassCheckout.onCheckoutComplete),
 * else the bundled logo, and calls the listener on tap.
 */
public final class MasterpassButton extends ImageButton {

    private static final String TAG = MasterpassButton.class.getSimpleName();

    /**
     * Called when the shopper taps the button.
     */
    public interface ClickListener {
        void onClick();
    }

    public MasterpassButton(Context context, final ClickListener listener) {
        super(context);
        final KeyValueStore store = KeyValueStoreFactory.create(context);
        final String image = StringCache.getString(store.getString("DEFAULT_WALLET_LOCALE")
                + store.getString("DEFAULT_WALLET_ID") + store.getString("DEFAULT_CARD_TYPE"));
        PictureDrawable drawable = null;
        if (image != null) {
            try {
                drawable = new PictureDrawable(SVG.getFromInputStream(new ByteArrayInputStream(
                        image.getBytes(StandardCharsets.UTF_8))).renderToPicture());
            } catch (SVGParseException e) {
                Log.w(TAG, e);
            }
        }
        if (drawable != null) {
            // Pictures are drawn in software.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            setImageDrawable(drawable);
        } else {
            setImageResource(R.drawable.logo_masterpass);
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
            }
        });
    }
}
