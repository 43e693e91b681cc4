package com.sylatix.mp.checkout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.HashMap;
import java.util.List;

/** {@link BaseAdapter} for rendering wallet logos in a {@link android.widget.GridView}. */
final class WalletGridAdapter extends BaseAdapter {

  private Context context;

  List<WalletSelectionModel> wallets;

  private CheckoutApiService logoLoader;

  /**
   * Keyed by wallet id and never evicted, so it grows with every distinct wallet shown during the
   * adapter's life.
   */
  HashMap<String, Bitmap> logoCache;

  public WalletGridAdapter(Context context, List<WalletSelectionModel> wallets) {
    this.context = context;
    this.wallets = wallets;
    this.logoLoader = new CheckoutApiServiceImpl(new JsonSerializer());
    this.logoCache = new HashMap<>();
  }

  @Override
  public int getCount() {
    return wallets.size();
  }

  @Override
  public Object getItem(int i) {
    return wallets.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position is used as the id, so ids change when the list changes.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    ViewHolder mViewHolder;
    if (view == null) {
      final LayoutInflater layoutInflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mViewHolder = new ViewHolder();
      // Inflating with a null parent means the item root's XML layout params are not applied.
      view = layoutInflater.inflate(R.layout.mex_wallet_grid_view_item, null);
      mViewHolder.logo = (ImageView) view.findViewById(R.id.wallet_grid_item_image);
      view.setTag(mViewHolder);
    } else {
      mViewHolder = (ViewHolder) view.getTag();
    }

    // Cleared first so a recycled view does not keep showing the previous wallet's logo while a
    // download is pending.
    mViewHolder.logo.setImageBitmap(null);

    ImageView logo = mViewHolder.logo;

    final WalletSelectionModel w = wallets.get(i);
    // The tag names the wallet the view shows now; a download that ends later checks it.
    logo.setTag(w.walletId);
    // wallet "101" without a logo URL uses the bundled Masterpass logo
    if (!("101".equals(w.walletId) && w.logoUrl == null)) {
      final String mWalletId = w.walletId;
      final String mLogoUrl = w.logoUrl;
      final ImageView logom = logo;

      // Only successful downloads are cached, so a failed logo is requested again on the next
      // getView.
      if (logoCache.get(mWalletId) != null) {
        logom.setTag(mWalletId);
        logom.setImageBitmap(logoCache.get(mWalletId));
      } else {
        NewServiceCallback<Bitmap, ErrorResponse> logoCallBack =
            new NewServiceCallback<Bitmap, ErrorResponse>() {
              @Override
              public void onFail(MasterpassError masterpassError) {
                Log.e("setWalletLogo", "logo download failed");
              }

              @Override
              public void onErrorResponse(ErrorResponse errorResponse) {
                Log.e("setWalletLogo", "logo download error");
              }

              @Override
              public void onResponse(Bitmap bitmap) {
                // Shown only if the ImageView captured when the request began still shows this
                // wallet; a view since recycled for another position keeps its logo.
                if (mWalletId.equals(logom.getTag())) {
                  logom.setImageBitmap(bitmap);
                }
                logoCache.put(mWalletId, bitmap);
              }
            };
        // Two getView calls for the same uncached wallet each start a download.
        logoLoader.fetchImage(mLogoUrl, logoCallBack);
      }
    } else {
      logo.setImageResource(R.drawable.logo_masterpass);
    }
    return view;
  }

  /** The view holder. */
  final class ViewHolder {

    /** The logo. */
    ImageView logo;
  }
}
