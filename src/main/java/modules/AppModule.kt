package modules

/** Application-wide services (grows with the screens that need them). */
class AppModule
