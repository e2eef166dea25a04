package net.hockeyapp.android.d;

/**
 * Stand-in for a missing class of the HockeySDK fragment in this package (the SDK is not served
 * by any registry here). c.java keeps one shared instance of it; nothing else uses it.
 */
class a_2 {
}
