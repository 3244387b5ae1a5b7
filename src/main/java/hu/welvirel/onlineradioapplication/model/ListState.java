package hu.welvirel.onlineradioapplication.model;

/**
 * Which station list is shown: the ordered one, the liked stations or the search results.
 */
public enum ListState {
    ORDER,
    LIKE,
    SEARCH
}
