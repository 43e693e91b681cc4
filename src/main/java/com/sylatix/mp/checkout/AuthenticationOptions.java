package com.sylatix.mp.checkout;

/**
 * Authentication options of a checkout request's transaction details; the SDK sets none, so it is
 * sent as an empty object.
 */
final class AuthenticationOptions {
}
