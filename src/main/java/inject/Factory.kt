package inject

import javax.inject.Provider

/** A provider that the object graph calls to create (or hand out) one kind of object. */
interface Factory<T> : Provider<T>
