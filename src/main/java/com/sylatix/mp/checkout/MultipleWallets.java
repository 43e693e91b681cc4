package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylatix.mp.checkout.merchant.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class MultipleWallets extends Fragment {


  /**
   * The framework recreates fragments through this public no-argument constructor. newInstance
   * sets no arguments.
   */
  public MultipleWallets() {
    // Required empty public constructor
  }

  public static MultipleWallets newInstance() {
    return new MultipleWallets();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_multiple_wallet, container, false);
  }

}
