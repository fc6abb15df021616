/*
 * Lazily created singleton whose five text sizes in sp are read as public fields.
 */
package com.quarador.android;

/**
 * Shared text sizes in sp, used directly with TextView.setTextSize.
 */
public class UIManager {

    private static UIManager instance = null;

    /**
     * The fields are public and not final, so a change made through the shared instance is seen by
     * every later reader.
     */
    public float FontSize12 = 12F;
    public float FontSize15 = 15F;
    public float FontSize16 = 16F;
    public float FontSize17 = 17F;
    public float FontSize18 = 18F;

    private UIManager() {
    }

    public static synchronized UIManager getInstance() {
        if (instance == null) {
            instance = new UIManager();
        }
        return instance;
    }
}
