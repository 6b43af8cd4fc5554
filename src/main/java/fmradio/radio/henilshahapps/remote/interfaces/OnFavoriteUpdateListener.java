/*
 * Single callback carrying the boolean favorite state when a favorite is toggled.
 */
package fmradio.radio.henilshahapps.remote.interfaces;

public interface OnFavoriteUpdateListener {
    void onFavoriteToggle(boolean isFavorite);
}
