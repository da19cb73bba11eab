// Stand-in for SlideView (ng.max:slideview), which no registry serves: a button the driver slides
// to its end; reaching the end calls the OnSlideCompleteListener.
package ng.max.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SlideView extends SeekBar {
    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }

    private OnSlideCompleteListener listener;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == getMax() && listener != null) {
                    listener.onSlideComplete(SlideView.this);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A slide let go before the end springs back.
                if (getProgress() < getMax()) {
                    setProgress(0);
                }
            }
        });
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }
}
