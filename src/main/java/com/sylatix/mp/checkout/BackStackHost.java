package com.sylatix.mp.checkout;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity hosting the checkout fragments in R.id.content, whose back stack fragments may clear.
 */
abstract class BackStackHost extends AppCompatActivity {

    /**
     * Pops every back stack entry, so the next screen becomes the only one Back can leave.
     */
    void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
