package selranix.search;

import selranix.bookmarks.BookmarkEntity;

/**
 * One keyword search hit: like a bookmark, a title and the URL of its page, which here carries
 * the keyword as "?search=".
 */
public class SearchResultEntity extends BookmarkEntity {
}
