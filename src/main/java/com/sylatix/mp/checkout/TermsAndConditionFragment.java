/*
 * Shows a web page with a given action bar title, both read from the arguments that newInstance
 * sets. The WebView is found in onCreateView and loaded in onActivityCreated, which runs after it,
 * so webView is set by then.
 */
package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sylatix.mp.checkout.merchant.R;

public final class TermsAndConditionFragment extends Fragment {
	
	private WebView webView;

	public static TermsAndConditionFragment newInstance(String url, String title) {
		TermsAndConditionFragment fragment = new TermsAndConditionFragment();
		Bundle args = new Bundle();
		// These keys must match the ones read in onActivityCreated.
		args.putString("tncurl", url);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	public TermsAndConditionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View view =  inflater.inflate(R.layout.fragment_terms_and_condition, container, false);
        webView = view.findViewById(R.id.webView_tnc);
        return view;
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments, as with an instance made through the public constructor, nothing
        // loads and the title stays as it was.
        if(getArguments() != null) {
            // Requires an AppCompatActivity host; the title is skipped when there is no action
            // bar.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getArguments().getString("title"));
            }
            webView.loadUrl(getArguments().getString("tncurl"));
        }
	}
}
