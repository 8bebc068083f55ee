/*
 * Groups two nested models for series detail data. Episodes holds one episode's fields, read
 * through getters only, including its season and watched flag. Seasons adds nothing to BaseModel.
 * The outer class has no state and only serves as a namespace for the two types.
 */
package com.ixsalin.iptv.android.models;

/** The parts of a series: its seasons and episodes. */
public class SeriesInfoModel {

    /** One episode of a series. */
    public static class Episodes extends BaseModel {

        /**
         * connection_id is a number, while series_id, id and season stay as text, so season values
         * compare as strings rather than numbers.
         */
        private long connection_id;
        private String series_id;
        private String id;
        private String title;
        private String season;
        private String movie_image;
        private String container_extension;
        /**
         * Nothing in this class sets watched, so a new Episodes reports false until code elsewhere
         * fills it.
         */
        private boolean watched;

        public long getConnection_id() {
            return connection_id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSeason() {
            return season;
        }

        public String getMovie_image() {
            return movie_image;
        }

        public String getContainer_extension() {
            return container_extension;
        }

        public boolean isWatched() {
            return watched;
        }
    }

    /** One season of a series. */
    public static class Seasons extends BaseModel {
    }
}
