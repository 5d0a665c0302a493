// Stand-in for StartApp's Ad: the type handed to an AdEventListener.
package com.startapp.android.publish;

public abstract class Ad {
}
