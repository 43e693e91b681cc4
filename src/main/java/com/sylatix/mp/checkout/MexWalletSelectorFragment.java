package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class displays an available MasterCard wallet, as well as a grid view of other available
 * Wallets for the current market. Information regarding the other available Wallets are passed
 * in through a list.
 */
public final class MexWalletSelectorFragment extends Fragment implements WalletSelectorView {

  private WalletSelectorPresenter presenter;
  private ArrayList<WalletSelectionModel> wallets;
  /**
   * The listener is set only by newInstance and is not stored in the arguments, so it is null if
   * the framework recreates this fragment.
   */
  private WalletSelectionListener listener;

  /**
   * Creates a new instance of the MexWalletSelectorFragment for the given wallets and listener.
   *
   * @return A new instance of the MexWalletSelectorFragment.
   */
  static MexWalletSelectorFragment newInstance(final List<WalletSelectionModel> availableWallets,
                                               final WalletSelectionListener listener) {
    MexWalletSelectorFragment mexWalletSelectorFragment = new MexWalletSelectorFragment();
    final Bundle args = new Bundle();

    // The cast requires availableWallets to be an ArrayList. Any other List throws
    // ClassCastException.
    args.putParcelableArrayList("WALLET_SELECTION_MODELS", (ArrayList) availableWallets);
    mexWalletSelectorFragment.listener = listener;
    mexWalletSelectorFragment.setArguments(args);

    return mexWalletSelectorFragment;
  }

  @Override
  public void onWalletSelected(final WalletSelectionModel walletSelectionModel) {
    listener.onWalletSelected(walletSelectionModel);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_mex_wallet_selector, container, false);
  }

  /**
   * Initialize GridView with the list of other available wallets.
   *
   * @param view               The view of the current fragment.
   * @param savedInstanceState Bundle instance for holding value of various data types.
   */
  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final Bundle bundle = getArguments();
    // This list is changed below: an entry is added, then it is sorted and reordered.
    wallets = bundle.getParcelableArrayList("WALLET_SELECTION_MODELS");

    // Add MasterCard Wallet if has not been already setup
    boolean isMasterCardWalletFound = false;
    for (final WalletSelectionModel walletSelectionModel : wallets) {
      if ("101".equals(walletSelectionModel.walletId)) {
        isMasterCardWalletFound = true;
        break;
      }
    }

    // The synthesized entry stores the default sign-in URL in description and the tenant id in
    // sortName.
    if (!isMasterCardWalletFound) {
      final WalletSelectionModel.Builder builder = new WalletSelectionModel.Builder();
      builder.walletId = "101";
      builder.signInUrl = WalletUtils.getSignInUrl("101");

      // Look up the tenant of the MasterCard wallet in the SDK market, falling back to the US market
      String tenantId = null;
      boolean isTenantFound = false;
      // The SDK-market list may be null and is then skipped. If neither market lists wallet "101",
      // tenantId stays null.
      final List<AvailableWallets> marketWallets = WalletUtils.findCountry(
          WalletUtils.getCountries(), WalletUtils.getMerchantCountry()).availableWallets;
      if (marketWallets != null) {
        for (final AvailableWallets availableWallet : marketWallets) {
          if ("101".equals(availableWallet.getWalletId())) {
            tenantId = availableWallet.getTenantId();
            isTenantFound = true;
            break;
          }
        }
      }
      if (!isTenantFound) {
        final List<AvailableWallets> usWallets = WalletUtils.findCountry(
            WalletUtils.getCountries(), "US").availableWallets;
        for (final AvailableWallets availableWallet : usWallets) {
          if ("101".equals(availableWallet.getWalletId())) {
            tenantId = availableWallet.getTenantId();
            break;
          }
        }
      }

      builder.sortName = tenantId;
      final WalletSelectionModel masterCardWallet = builder.build();
      wallets.add(masterCardWallet);
    }

    // This is natural ordering. The "101" entry is then moved to index 0. Because the entry is
    // always present by this point, it always ends up first.
    Collections.sort(wallets);

    // Moving the mastercard wallet to the front
    WalletSelectionModel mastercardTemp = null;
    for (int i = 0; i < wallets.size(); i++) {
      if (wallets.get(i).walletId.equals("101")) {
        mastercardTemp = wallets.get(i);
        break;
      }
    }
    if (mastercardTemp != null) {
      // remove(Object) drops the first equal element before it is reinserted at the front, so the
      // entry is not duplicated.
      wallets.remove(mastercardTemp);
      wallets.add(0, mastercardTemp);
    }

    presenter = new WalletSelectorPresenter(this);
    // Initialize views
    final GridView gridview = view.findViewById(R.id.wallets_gridview);
    WalletGridAdapter walletGridAdapter = new WalletGridAdapter(getContext(), wallets);
    gridview.setAdapter(walletGridAdapter);
    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View v,
                              final int position, final long id) {

        // position indexes wallets, the same list instance given to the adapter. The two must keep
        // the same order.
        presenter.view.onWalletSelected(wallets.get(position));
      }
    });
  }

  interface WalletSelectionListener {
    void onWalletSelected(final WalletSelectionModel walletSelectionModel);
  }
}
