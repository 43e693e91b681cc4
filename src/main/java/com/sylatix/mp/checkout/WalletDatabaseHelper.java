/*
 * Stores wallet details and their payment cards in a local SQLite database with two tables: one
 * row per wallet, and one row per card tagged with its wallet id. Writers replace a wallet's
 * details by deleting before inserting. Card rows are only appended, so callers clear old cards
 * first, as OtpVerifyCallback does with deleteAllCards. Readers rebuild WalletRegistrationDetails
 * and PaymentCard objects from cursor rows.
 */
package com.sylatix.mp.checkout;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** {@link android.database.sqlite.SQLiteOpenHelper} which implements {@link ConfigStore}. */
final class WalletDatabaseHelper extends SQLiteOpenHelper implements ConfigStore {

  private static final String WALLET_DETAILS_TABLE = "WalletDetails";

  private static final String WALLET_ID_COLUMN = "walletId";

  private static final String WALLET_NAME_COLUMN = "walletName";

  private static final String FORGOT_PASSWORD_URL = "forgotPasswordUrl";

  private static final String SIGN_IN_URL = "signInUrl";

  private static final String CHECKOUT_URL_COLUMN = "checkoutUrl";

  /**
   * Changing this version makes SQLiteOpenHelper call onUpgrade on databases created with an older
   * one.
   */
  private static final String DATABASE_NAME = "Mex.db";

  private static final int DATABASE_VERSION = 1;

  private static final String LOGO_URL = "logoUrl";

  private static final String PAYMENT_CARDS_TABLE = "PaymentCards";

  private static final String ID_COLUMN = "id";

  private static final String ACCOUNT_NUMBER_COLUMN = "maskedAccountNumber";

  private static final String NETWORK_NAME_COLUMN = "networkName";

  private static final String NETWORK_CODE_COLUMN = "networkCode";

  private static final String EXPIRED_COLUMN = "isExpired";

  private static final String WALLET_FK_COLUMN = "fk_walletId";

  WalletDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Runs once, when the database file is first created, so schema changes here are not applied
    // to existing files.
    db.execSQL("CREATE TABLE " + WALLET_DETAILS_TABLE
        + "(_id INTEGER PRIMARY KEY,"
        + WALLET_ID_COLUMN + " TEXT,"
        + WALLET_NAME_COLUMN + " TEXT,"
        + FORGOT_PASSWORD_URL + " TEXT,"
        + SIGN_IN_URL + " TEXT,"
        + CHECKOUT_URL_COLUMN + " TEXT,"
        + LOGO_URL + " TEXT)"
    );
    // Each card row names its wallet in fk_walletId, declared as referencing the wallet id column
    // of the details table.
    db.execSQL("CREATE TABLE " + PAYMENT_CARDS_TABLE
        + "(_id INTEGER PRIMARY KEY,"
        + ID_COLUMN + " TEXT,"
        + ACCOUNT_NUMBER_COLUMN + " TEXT,"
        + NETWORK_NAME_COLUMN + " TEXT,"
        + NETWORK_CODE_COLUMN + " TEXT,"
        + EXPIRED_COLUMN + " INTEGER,"
        + WALLET_FK_COLUMN + " TEXT, FOREIGN KEY ("
        + WALLET_FK_COLUMN + ") REFERENCES "
        + WALLET_DETAILS_TABLE + "(" + WALLET_ID_COLUMN + "))"
    );
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  @Override
  public void savePaymentCards(List<PaymentCard> cards, String walletId) {

    SQLiteDatabase database = getWritableDatabase();
    ContentValues contentValues;

    // Null cards are skipped. Existing rows are kept, so calling this twice for one wallet stores
    // each card twice.
    for (PaymentCard card : cards) {
      if (card != null) {
        contentValues = new ContentValues();

        contentValues.put(ID_COLUMN, card.getId());
        contentValues.put(ACCOUNT_NUMBER_COLUMN, card.getMaskedAccountNumber());
        contentValues.put(NETWORK_NAME_COLUMN, card.getNetworkDetails().name);
        contentValues.put(NETWORK_CODE_COLUMN, card.getNetworkDetails().code);
        // Stored as 1 or 0, which readCards turns back into a boolean by comparing with zero.
        contentValues.put(EXPIRED_COLUMN, card.isExpired() ? 1 : 0);
        contentValues.put(WALLET_FK_COLUMN, walletId);
        database.insert(PAYMENT_CARDS_TABLE, null, contentValues);
      }
    }
  }

  @Override
  public void deleteAllCards() {
    SQLiteDatabase database = getWritableDatabase();
    // Removes cards of every wallet, unlike deleteCardsForWallet.
    database.execSQL("DELETE FROM " + PAYMENT_CARDS_TABLE);
  }

  @Override
  public WalletRegistrationDetails getWallet(String walletId) {
    SQLiteDatabase database = getReadableDatabase();
    Cursor walletCursor =
        database.query(WALLET_DETAILS_TABLE,
            new String[]{WALLET_ID_COLUMN, WALLET_NAME_COLUMN, FORGOT_PASSWORD_URL, SIGN_IN_URL,
                LOGO_URL, CHECKOUT_URL_COLUMN}, WALLET_ID_COLUMN + "=?", new String[]{walletId},
            null,
            null, null);
    // Only the first matching row is read. saveWalletConfig keeps one row per wallet id.
    walletCursor.moveToFirst();
    String name = walletCursor.getString(walletCursor.getColumnIndex(WALLET_NAME_COLUMN));
    String fp = walletCursor.getString(walletCursor.getColumnIndex(FORGOT_PASSWORD_URL));
    String signIn = walletCursor.getString(walletCursor.getColumnIndex(SIGN_IN_URL));
    String logoUrl = walletCursor.getString(walletCursor.getColumnIndex(LOGO_URL));
    String checkoutUrl = walletCursor.getString(walletCursor.getColumnIndex(CHECKOUT_URL_COLUMN));
    walletCursor.close();
    // The argument order puts the sign-in URL before the forgot-password URL, matching the
    // constructor call in OtpVerifyCallback.
    return new WalletRegistrationDetails(walletId, name, signIn, fp, logoUrl, checkoutUrl);
  }

  @Override
  public List<PaymentCard> getCardsByWallet(String walletiId) {
    SQLiteDatabase database = getReadableDatabase();
    // Both the stored id and the argument are trimmed, so "w1 " finds rows saved as " w1".
    return readCards(
        database.rawQuery("SELECT * FROM " + PAYMENT_CARDS_TABLE + " WHERE TRIM("
            + WALLET_FK_COLUMN + ") = ?", new String[]{walletiId.trim()}));
  }

  private static List<PaymentCard> readCards(Cursor cursor) {
    List<PaymentCard> paymentCards = new ArrayList<>();
    // moveToNext starts before the first row, so every row is read and an empty result gives an
    // empty list. The cursor is closed here.
    while (cursor.moveToNext()) {
      String id = cursor.getString(cursor.getColumnIndex(ID_COLUMN));
      String maskedAccountNumber = cursor.getString(cursor.getColumnIndex(ACCOUNT_NUMBER_COLUMN));
      String networkName = cursor.getString(cursor.getColumnIndex(NETWORK_NAME_COLUMN));
      String networkCode = cursor.getString(cursor.getColumnIndex(NETWORK_CODE_COLUMN));
      Boolean isExpired = cursor.getInt(cursor.getColumnIndex(EXPIRED_COLUMN)) != 0;
      PaymentCard.NetworkDetails networkDetails =
          new PaymentCard.NetworkDetails(networkName, networkCode);
      paymentCards.add(new PaymentCard(id, maskedAccountNumber, networkDetails, isExpired));
    }
    cursor.close();
    return paymentCards;
  }

  @Override
  public void saveWalletConfig(WalletRegistrationDetails walletConfig) {
    SQLiteDatabase database = getWritableDatabase();
    // Deleting the old row first makes this a replace, so each wallet id has at most one row.
    database.delete(WALLET_DETAILS_TABLE, WALLET_ID_COLUMN + "=?",
        new String[]{String.valueOf(walletConfig.walletId)});
    ContentValues walletDetails = new ContentValues();
    walletDetails.put(WALLET_ID_COLUMN, walletConfig.walletId);
    walletDetails.put(WALLET_NAME_COLUMN, walletConfig.walletName);
    walletDetails.put(FORGOT_PASSWORD_URL, walletConfig.forgotPasswordUrl);
    walletDetails.put(SIGN_IN_URL, walletConfig.signInUrl);
    walletDetails.put(LOGO_URL, walletConfig.logoUrl);
    walletDetails.put(CHECKOUT_URL_COLUMN, walletConfig.checkoutUrl);
    database.insert(WALLET_DETAILS_TABLE, null, walletDetails);
  }

  @Override
  public void deleteCardsForWallet(String walletId) {
    SQLiteDatabase database = getWritableDatabase();
    // Matches the stored id exactly, without the trimming that getCardsByWallet applies.
    database.delete(PAYMENT_CARDS_TABLE, WALLET_FK_COLUMN + "=?",
        new String[]{String.valueOf(walletId)});
  }

  @Override
  public void deleteWallet(String walletId) {
    SQLiteDatabase database = getWritableDatabase();
    // Only the details row is removed. Cards tagged with this id stay until deleteCardsForWallet
    // runs.
    database.delete(WALLET_DETAILS_TABLE, WALLET_ID_COLUMN + "=?",
        new String[]{String.valueOf(walletId)});
  }
}
