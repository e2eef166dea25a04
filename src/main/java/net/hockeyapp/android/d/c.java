/*
 * Holds one static a_2 instance, created when the class initializes.
 */
package net.hockeyapp.android.d;

class c {
    public static final a_2 a = new a_2();
}
