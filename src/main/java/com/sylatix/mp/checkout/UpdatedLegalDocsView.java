/*
 * Callbacks that show updated legal documents, handle the user declining them, and open one
 * document by title and URL.
 */
package com.sylatix.mp.checkout;

import java.util.List;

interface UpdatedLegalDocsView {

    void showUpdatedLegalDocDialog(List<CheckoutLink> legalDocs);

    void declineUpdatedLegalDocDialog();

    void navigateUpdatedLegalDocs(String title, String url);
}
