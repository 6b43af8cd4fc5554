/*
 * Keeps lists loaded from the API (countries, a country list, genres, stations and recommended
 * stations) so other code can read them again. getInstance hands back the object held by
 * AppApplication. Each setter replaces its field with a new ArrayList holding the given elements,
 * so later changes to the caller's list don't reach it. Getters return the stored list itself,
 * which is null until its setter has run.
 */
package fmradio.radio.henilshahapps.remote.helper;

import fmradio.radio.henilshahapps.FMModel.CountryListData;
import fmradio.radio.henilshahapps.FMModel.GenreListData;
import fmradio.radio.henilshahapps.app.AppApplication;

import java.util.ArrayList;
import java.util.List;

public class ApiDataHelper {

    private List<CountryListData> countries;
    private List<Object> countryList;
    private List<GenreListData> genres;
    private List<Object> recommendedStationList;
    private List<Object> stationList;

    public static ApiDataHelper getInstance() {
        return AppApplication.getInstance().getApiDataHelper();
    }

    public List<CountryListData> getCountries() {
        return countries;
    }

    public List<Object> getCountryList() {
        return countryList;
    }

    public List<GenreListData> getGenres() {
        return genres;
    }

    public List<Object> getRecommendedStationsList() {
        return recommendedStationList;
    }

    public List<Object> getStationList() {
        return stationList;
    }

    /**
     * The availability checks treat null and empty alike; after setCountriesList(an empty list)
     * this returns false.
     */
    public boolean isCountriesAvailable() {
        return countries != null && countries.size() > 0;
    }

    public boolean isCountryListAvailable() {
        return countryList != null && countryList.size() > 0;
    }

    public boolean isGenresAvailable() {
        return genres != null && genres.size() > 0;
    }

    public boolean isRecommendedStationListAvailable() {
        return recommendedStationList != null && recommendedStationList.size() > 0;
    }

    public boolean isStationListAvailable() {
        return stationList != null && stationList.size() > 0;
    }

    public void setCountriesList(final List<CountryListData> list) {
        // A null argument makes addAll throw after the field has already been reset to an empty
        // list.
        countries = new ArrayList<>();
        countries.addAll(list);
    }

    public void setCountryList(final List<Object> countryList) {
        this.countryList = new ArrayList<>();
        this.countryList.addAll(countryList);
    }

    public void setGenresList(final List<GenreListData> list) {
        genres = new ArrayList<>();
        genres.addAll(list);
    }

    public void setRecommendedStationList(final List<Object> list) {
        recommendedStationList = new ArrayList<>();
        recommendedStationList.addAll(list);
    }

    public void setStationList(final List<Object> list) {
        stationList = new ArrayList<>();
        stationList.addAll(list);
    }
}
