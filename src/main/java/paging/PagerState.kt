package paging

enum class PagerState {
    FIRST_PAGE_NOT_LOADED_YET,
    LOADING,
    IDLE,
    LAST_PAGE_REACHED,
}
