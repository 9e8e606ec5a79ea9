// Stand-in for the Answers analytics kit of Fabric: a kit that sends nothing.
package com.crashlytics.android.answers;

public class Answers {
}
