package modules

/** Repositories and local data (grows with the screens that need them). */
class DataModule
