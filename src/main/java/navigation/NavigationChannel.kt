package navigation

/** Where a screen sends its navigation (see auth.AuthenticationContract): a view model's ActionChannel. */
interface NavigationChannel
