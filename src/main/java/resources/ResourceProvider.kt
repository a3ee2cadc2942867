package resources

/** Android resources for view models. */
interface ResourceProvider
