/*
 * Groups an empty AdListener interface with an ad-loading class.
 */
package com.wellarix.jnotepad.ad;

public class AdManager {

    public interface AdListener {

    }

    public void loadAd() {
        throw null;
    }
}
