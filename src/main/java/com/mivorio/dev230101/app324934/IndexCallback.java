/*
 * A one-method listener that receives the position of the tapped grid entry.
 */
package com.mivorio.dev230101.app324934;

/** Told which grid entry was tapped. */
public interface IndexCallback {
    void onIndexSelected(int index);
}
