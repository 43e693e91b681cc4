package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylatix.mp.checkout.merchant.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SingleWallet#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SingleWallet extends Fragment {
    public SingleWallet() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SingleWallet.
     */
    public static SingleWallet newInstance() {
        return new SingleWallet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_wallet, container, false);
    }
}
