package theme

/** The app's day/night theme: the screens follow the device's setting, so the lesson host only holds it. */
class ThemeManager
