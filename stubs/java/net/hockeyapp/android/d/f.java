package net.hockeyapp.android.d;

/**
 * Stand-in for a missing class of the HockeySDK fragment in this package (the SDK is not served
 * by any registry here). g.java's comparator is made for an owner of this type and never reads it.
 */
class f {
}
