package navigation

/** Where a screen sends its navigation (see auth.AuthenticationContract). */
interface NavigationChannel
