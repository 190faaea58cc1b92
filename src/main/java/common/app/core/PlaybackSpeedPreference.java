package common.app.core;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import common.base.util.PreferenceStore;

/**
 * A dialog with a slider, 0 to 100, for the stored value; accepting it hands the new value to the
 * change listener.
 */
public class PlaybackSpeedPreference extends DialogPreference {

    private SeekBar slider;

    public PlaybackSpeedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        slider = new SeekBar(getContext());
        slider.setMax(100);
        slider.setProgress(PreferenceStore.get(getContext()).getInt(getKey(), 0));
        return slider;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && callChangeListener(slider.getProgress())) {
            persistInt(slider.getProgress());
        }
    }
}
