package com.wellarix.jnotepad.ad;

import androidx.lifecycle.LifecycleObserver;

/**
 * Empty class that implements the lifecycle interface LifecycleObserver.
 */
public class AdBannerAgent implements LifecycleObserver {
}
