/*
 * Holds one audio state; AdsTest sends it as the constant's name.
 */
package com.mivorio.dev230101.app324934;

/** States that the audio service reports in its local broadcasts. */
public final class AudioStates {
    public enum AudioState {
        Paused
    }
}
