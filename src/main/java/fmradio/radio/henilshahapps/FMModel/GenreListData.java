/*
 * Describes a genre by id, name and a colour string. The two-argument constructor fills id and
 * name only, leaving genreColor null, while the no-argument constructor leaves all three null so
 * they can be filled through the setters.
 */
package fmradio.radio.henilshahapps.FMModel;

import java.io.Serializable;

public class GenreListData implements Serializable {
    private String id, name;
    private String genreColor;

    public String getGenreColor() {
        return genreColor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setGenreColor(String genreColor) {
        this.genreColor = genreColor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GenreListData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public GenreListData() {
    }
}
