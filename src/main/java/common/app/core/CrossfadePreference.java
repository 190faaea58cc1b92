package common.app.core;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same slider dialog, for the crossfade time.
 */
public class CrossfadePreference extends PlaybackSpeedPreference {

    public CrossfadePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
