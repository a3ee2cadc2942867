package paging

/** Where a pager stands: no page yet, a page loading, idle between pages, or past the last page. */
enum class PagerState {
    FIRST_PAGE_NOT_LOADED_YET,
    LOADING,
    IDLE,
    LAST_PAGE_REACHED,
}
