/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.hockeyapp.android.d;

class b {
}
