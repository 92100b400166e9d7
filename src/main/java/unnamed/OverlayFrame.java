/*
 * Abstract FrameLayout built with a null context; subclasses supply applyLayoutParams.
 */
package unnamed;

import android.widget.FrameLayout;

public abstract class OverlayFrame extends FrameLayout {
    public abstract void applyLayoutParams(LayoutParams layoutParams);

    protected OverlayFrame() {
        super(null);
    }
}
