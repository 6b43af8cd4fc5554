/*
 * Holds one language entry as five Strings: an id, a language code, a display name, a colour value
 * and a country code. It is not Serializable and has only the implicit default constructor, so all
 * fields start null and are filled through setters.
 */
package fmradio.radio.henilshahapps.FMModel;

public class LanguageListData {


    private String id;
    private String languageCode;
    private String languageName;
    private String languageColor;
    /**
     * The country code is stored as given; nothing here checks it against any CountryListData
     * entry.
     */
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public String getId() {
        return id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageColor() {
        return languageColor;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLanguageColor(String languageColor) {
        this.languageColor = languageColor;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
}
