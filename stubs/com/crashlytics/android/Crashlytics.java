// Stand-in for the Crashlytics crash-reporting kit of Fabric: a kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
