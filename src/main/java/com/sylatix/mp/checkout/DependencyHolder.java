package com.sylatix.mp.checkout;

/**
 * DependencyHolder.
 */
final class DependencyHolder {

  /** The dependency. */
  final PreferencesManager dependency;

  /** Instantiates a new dependency holder. */
  DependencyHolder(PreferencesManager dependency) {
    // The held PreferencesManager cannot be replaced after construction.
    this.dependency = dependency;
  }
}
