package com.sylatix.mp.checkout;

/**
 * DependencyHolder.
 */
final class DependencyHolder {

  /** The preferences it reads. */
  final PreferencesManager preferencesManager;

  /** Instantiates a new dependency holder. */
  DependencyHolder(PreferencesManager preferencesManager) {
    // The held PreferencesManager cannot be replaced after construction.
    this.preferencesManager = preferencesManager;
  }
}
