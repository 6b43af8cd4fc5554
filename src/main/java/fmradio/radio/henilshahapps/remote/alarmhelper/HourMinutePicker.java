/*
 * Puts an hour wheel and a minute wheel side by side and reports the picked time as one pair. Both
 * wheels share a single value-change listener, which reads both of their current values each time
 * it fires, so a change to either wheel reports the full time. An optional divider is drawn over
 * both wheels after they draw. Its spacing uses the platform NumberPicker's default sizes, so the
 * lines fall where each wheel draws its own.
 */
package fmradio.radio.henilshahapps.remote.alarmhelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Hour (0-23) and minute (0-59) wheels side by side. The listener fires only when the user
 * changes a wheel, not on setCurrentHour / setCurrentMinute.
 */
public class HourMinutePicker extends LinearLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(HourMinutePicker view, int hourOfDay, int minute);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private OnTimeChangedListener onTimeChangedListener;
    private Drawable selectionDivider;
    /**
     * Starts at 2 dp. When the setter changes it on Q and above, the value also goes to both
     * wheels, so they keep the same line thickness as the overlay.
     */
    private int selectionDividerHeight;
    /**
     * Gap between the two divider lines, fixed at 48 dp. On a density of 2.0 this is 96 px, and
     * the default height above is 4 px.
     */
    private final int selectionDividersDistance;

    public HourMinutePicker(Context context) {
        this(context, null);
    }

    public HourMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Same defaults as the platform NumberPicker, so the divider drawn here lies on its lines.
        selectionDividersDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        selectionDividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // NumberPicker maps a displayed label at index value - minValue. This array must therefore
        // hold exactly 60 entries for values 0..59, padded as "00".."59".
        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++)
            minutes[i] = String.format(Locale.US, "%02d", i);
        minutePicker.setDisplayedValues(minutes);
        // Sets the hour labels before the listener is attached, so building the view reports
        // nothing.
        setIs24HourView(true);

        // Both wheels share this one listener. It reads the other wheel's value at the moment it
        // fires, so a minute change still reports the current hour.
        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onTimeChangedListener != null)
                    onTimeChangedListener.onTimeChanged(HourMinutePicker.this, hourPicker.getValue(), minutePicker.getValue());
            }
        };
        hourPicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnValueChangedListener(valueChangeListener);
        // Children are added in this order, so the hour wheel is at index 0 on the left and the
        // minute wheel at index 1 on the right. dispatchDraw relies on this, taking the hour
        // wheel's left edge and the minute wheel's right edge.
        addView(hourPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(minutePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The hour wheel always holds 0-23; in 12-hour view its labels read 12 AM ... 11 PM.
     */
    public void setIs24HourView(Boolean is24HourView) {
        // Wheel values stay 0..23 in both modes, so listeners always get hourOfDay and only the
        // labels change. In 12-hour view, 0 shows "12 AM", 12 shows "12 PM" and 13 shows "1 PM".
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            if (is24HourView)
                hours[i] = String.format(Locale.US, "%02d", i);
            else
                hours[i] = (i % 12 == 0 ? 12 : i % 12) + (i < 12 ? " AM" : " PM");
        }
        hourPicker.setDisplayedValues(hours);
    }

    /**
     * Drawn by this view over the wheels' selection lines.
     */
    public void setSelectionDivider(Drawable selectionDivider) {
        this.selectionDivider = selectionDivider;
        // The divider is painted by this view, not by the wheels, so only a redraw of this view
        // shows the new drawable.
        invalidate();
    }

    public void setSelectionDividerHeight(int selectionDividerHeight) {
        this.selectionDividerHeight = selectionDividerHeight;
        // Below Q the wheels do not take a divider height. There the value is used only by the
        // overlay that dispatchDraw paints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hourPicker.setSelectionDividerHeight(selectionDividerHeight);
            minutePicker.setSelectionDividerHeight(selectionDividerHeight);
        }
        invalidate();
    }

    public void setCurrentHour(Integer currentHour) {
        hourPicker.setValue(currentHour);
    }

    public void setCurrentMinute(Integer currentMinute) {
        minutePicker.setValue(currentMinute);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the divider lines land on top of the wheels.
        super.dispatchDraw(canvas);
        if (selectionDivider == null)
            return;
        // Two lines across both wheels, placed like NumberPicker places its own.
        int top = hourPicker.getTop() + (hourPicker.getHeight() - selectionDividersDistance) / 2 - selectionDividerHeight;
        int bottom = top + selectionDividerHeight + selectionDividersDistance;
        int left = hourPicker.getLeft();
        int right = minutePicker.getRight();
        selectionDivider.setBounds(left, top, right, top + selectionDividerHeight);
        selectionDivider.draw(canvas);
        selectionDivider.setBounds(left, bottom, right, bottom + selectionDividerHeight);
        selectionDivider.draw(canvas);
    }
}
