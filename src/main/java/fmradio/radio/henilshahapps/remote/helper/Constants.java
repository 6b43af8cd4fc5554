/*
 * Static lookup data for the UI: a fixed sequence of country flag drawable ids and a palette of
 * hex colour strings. Both methods build a new list on every call, so a caller can modify the list
 * it gets without affecting later calls.
 */
package fmradio.radio.henilshahapps.remote.helper;

import fmradio.radio.henilshahapps.R;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * A mutable public static with no initializer; it stays null until some code assigns it.
     */
    public static String discovermoreword;

    /**
     * Ten flags in a fixed order, India first and Indonesia last. Reordering these lines changes
     * which flag sits at each index.
     */
    public static List<Integer> getCountryFlagDrawables() {
        List<Integer> drawableArrayList = new ArrayList<>();
        drawableArrayList.add(R.drawable.icindia);
        drawableArrayList.add(R.drawable.icusa);
        drawableArrayList.add(R.drawable.icbrazil);
        drawableArrayList.add(R.drawable.icgermany);
        drawableArrayList.add(R.drawable.icitaly);
        drawableArrayList.add(R.drawable.icmexico);
        drawableArrayList.add(R.drawable.icfrance);
        drawableArrayList.add(R.drawable.icrussia);
        drawableArrayList.add(R.drawable.iccolombia);
        drawableArrayList.add(R.drawable.icindonesia);
        return drawableArrayList;
    }

    /**
     * Nothing random happens here: every call returns the same 25 "#rrggbb" strings in the same
     * order. Any random choice has to be made by the caller, for example by indexing with a random
     * number below the list size.
     */
    public static List<String> getRandomColor() {
        List<String> colorList = new ArrayList<>();
        colorList.add("#c0ccc4");
        colorList.add("#5a6055");
        colorList.add("#716168");
        colorList.add("#ffcf7a");
        colorList.add("#9c6f5c");
        colorList.add("#e3d8e0");
        colorList.add("#d0c8be");
        colorList.add("#eeeae2");
        colorList.add("#b3cde9");
        colorList.add("#1d5773");
        colorList.add("#abbee0");
        colorList.add("#96bca4");
        colorList.add("#948dc1");
        colorList.add("#98989d");
        colorList.add("#caa56d");
        colorList.add("#fcd8ce");
        colorList.add("#b0b178");
        colorList.add("#d1cbb8");
        colorList.add("#c4c4ab");
        colorList.add("#a8cbd3");
        colorList.add("#f5cdab");
        colorList.add("#737fb4");
        colorList.add("#d8c3c5");
        colorList.add("#dedef2");
        colorList.add("#d28e5f");
        return colorList;
    }
}
