/*
 * Fills a ViewGroup in the given activity with seven clickable day labels and tracks which days
 * are selected. items and itemViews are parallel lists: the model and the TextView of one day
 * share an index. drawItem colours a day from its model at that index. start builds both lists,
 * and clicks, selectAll and setSelectedDays change the models, redraw them and report to the
 * callback. Layout settings are read only while start runs. Colour resource ids are read on every
 * redraw.
 */
package fmradio.radio.henilshahapps.remote.alarmhelper;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fills the view with the given id with one toggleable TextView per weekday. The setters only
 * take effect when called before start(Callback).
 */
public class WeekdaysDataSource {

    /**
     * onWeekdaysItemClicked fires only for a tap on one day. onWeekdaysSelected follows every tap
     * and every bulk change, and receives the live items list rather than a copy.
     */
    public interface Callback {
        void onWeekdaysItemClicked(int attachId, WeekdaysDataItem item);

        void onWeekdaysSelected(int attachId, ArrayList<WeekdaysDataItem> items);
    }

    private final AppCompatActivity activity;
    private final int viewId;
    /**
     * Kept at the same length and order as itemViews, because drawItem looks both up by one index.
     */
    private final ArrayList<WeekdaysDataItem> items = new ArrayList<>();
    private final ArrayList<TextView> itemViews = new ArrayList<>();
    private Callback callback;

    /**
     * A Calendar.DAY_OF_WEEK value, 1..7. The bar starts at this day and wraps around.
     */
    private int firstDayOfWeek = Calendar.SUNDAY;
    /**
     * Day names longer than this are cut to their first letters; with 3, "Monday" shows as "Mon".
     * Shorter names stay whole.
     */
    private int numberOfLetters = 3;
    private int fontBaseSize = 14;
    /**
     * Takes effect only when the target view is a LinearLayout, where each day then gets weight 1
     * at width 0 so the seven days share the width equally.
     */
    private boolean fillWidth = true;
    /**
     * These four are colour resource ids, resolved through ContextCompat each time a day is drawn.
     */
    private int selectedColorRes = android.R.color.darker_gray;
    private int textColorSelectedRes = android.R.color.white;
    private int unselectedColorRes = android.R.color.transparent;
    private int textColorUnselectedRes = android.R.color.black;

    public WeekdaysDataSource(AppCompatActivity activity, int viewId) {
        this.activity = activity;
        this.viewId = viewId;
    }

    public WeekdaysDataSource setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        return this;
    }

    public WeekdaysDataSource setNumberOfLetters(int numberOfLetters) {
        this.numberOfLetters = numberOfLetters;
        return this;
    }

    public WeekdaysDataSource setFontBaseSize(int fontBaseSize) {
        this.fontBaseSize = fontBaseSize;
        return this;
    }

    public WeekdaysDataSource setFillWidth(boolean fillWidth) {
        this.fillWidth = fillWidth;
        return this;
    }

    public WeekdaysDataSource setSelectedColorRes(int selectedColorRes) {
        this.selectedColorRes = selectedColorRes;
        return this;
    }

    public WeekdaysDataSource setTextColorSelectedRes(int textColorSelectedRes) {
        this.textColorSelectedRes = textColorSelectedRes;
        return this;
    }

    public WeekdaysDataSource setUnselectedColorRes(int unselectedColorRes) {
        this.unselectedColorRes = unselectedColorRes;
        return this;
    }

    public WeekdaysDataSource setTextColorUnselectedRes(int textColorUnselectedRes) {
        this.textColorUnselectedRes = textColorUnselectedRes;
        return this;
    }

    /**
     * Builds the seven items, starting at firstDayOfWeek, and replaces the children of the target
     * view with one label per day.
     */
    public WeekdaysDataSource start(Callback callback) {
        // Click handlers read the callback field at click time, so calling start again with a new
        // callback redirects days built earlier too.
        this.callback = callback;
        // Clearing both lists and the bar's children lets start run again without leaving stale
        // days behind. The view with viewId must already exist in the activity and be a ViewGroup.
        items.clear();
        itemViews.clear();
        ViewGroup bar = (ViewGroup) activity.findViewById(viewId);
        bar.removeAllViews();
        // The weekday names array is indexed by Calendar day constants, Sunday = 1, so dayId below
        // can index it directly.
        String[] dayNames = DateFormatSymbols.getInstance().getWeekdays();
        for (int i = 0; i < 7; i++) {
            // Wraps into the range 1..7. With firstDayOfWeek = MONDAY (2), i = 0 gives 2, i = 5
            // gives 7 (Saturday) and i = 6 gives (1 + 6) % 7 + 1 = 1 (Sunday).
            int dayId = (firstDayOfWeek - 1 + i) % 7 + 1;
            final WeekdaysDataItem item = new WeekdaysDataItem(dayId, dayNames[dayId]);
            String label = item.getLabel();
            TextView textView = new TextView(activity);
            textView.setText(label.length() > numberOfLetters ? label.substring(0, numberOfLetters) : label);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontBaseSize);
            textView.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
            textView.setPadding(0, padding, 0, padding);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the model first, then finds its position. WeekdaysDataItem does not
                    // override equals, so indexOf matches this exact item.
                    item.setSelected(!item.isSelected());
                    drawItem(items.indexOf(item));
                    if (WeekdaysDataSource.this.callback != null) {
                        WeekdaysDataSource.this.callback.onWeekdaysItemClicked(viewId, item);
                        WeekdaysDataSource.this.callback.onWeekdaysSelected(viewId, items);
                    }
                }
            });
            // Any other parent, or fillWidth off, gets plain wrap-content sizing.
            if (fillWidth && bar instanceof LinearLayout)
                bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            else
                bar.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Both lists must hold the new entry before drawItem(i) runs, since drawItem reads
            // index i from each of them.
            items.add(item);
            itemViews.add(textView);
            drawItem(i);
        }
        return this;
    }

    /**
     * Sets every day at once, redraws the bar and reports all items to onWeekdaysSelected.
     */
    public void selectAll(boolean selected) {
        // Before start the lists are empty, so nothing is redrawn, yet onWeekdaysSelected still
        // fires with the empty list.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(selected);
            drawItem(i);
        }
        if (callback != null)
            callback.onWeekdaysSelected(viewId, items);
    }

    /**
     * Selects exactly the days with the given calendar day ids, redraws the bar and reports all
     * items to onWeekdaysSelected.
     */
    public void setSelectedDays(List<Integer> calendarDayIds) {
        for (int i = 0; i < items.size(); i++) {
            // Ids not found among the items are ignored, and duplicates in the list change
            // nothing. A day missing from the list is deselected.
            items.get(i).setSelected(calendarDayIds.contains(items.get(i).getCalendarDayId()));
            drawItem(i);
        }
        if (callback != null)
            callback.onWeekdaysSelected(viewId, items);
    }

    /**
     * The live list that clicks change in place, not a snapshot.
     */
    public ArrayList<WeekdaysDataItem> getWeekdaysItems() {
        return items;
    }

    private void drawItem(int index) {
        boolean selected = items.get(index).isSelected();
        TextView textView = itemViews.get(index);
        // Colours are resolved here on each draw, so changing a colour setter after start shows on
        // a day at its next redraw.
        textView.setBackgroundColor(ContextCompat.getColor(activity, selected ? selectedColorRes : unselectedColorRes));
        textView.setTextColor(ContextCompat.getColor(activity, selected ? textColorSelectedRes : textColorUnselectedRes));
    }
}
