package com.wellarix.jnotepad.ad;

import androidx.lifecycle.j;

/**
 * Empty class that implements the lifecycle interface j.
 */
public class AdBannerAgent implements j {
}
