/*
 * Combines the generic MvpView with the updated legal documents callbacks.
 */
package com.sylatix.mp.checkout;

interface UpdatedLegalDocsListener extends MvpView, UpdatedLegalDocsView {

}
