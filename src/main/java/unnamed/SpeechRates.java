/*
 * Keeps speech values inside a fixed range, e.g. 5.0 becomes 4.0 and 0 becomes 0.1.
 */
package unnamed;

public final class SpeechRates {
    /**
     * Clamps a speech rate or pitch into 0.1 to 4.0.
     */
    public static float normalize(float value) {
        return Math.max(0.1F, Math.min(4.0F, value));
    }
}
