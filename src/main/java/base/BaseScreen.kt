package base

/** A screen of the app that can host a login (see auth.AuthenticationContract). */
interface BaseScreen
