package app.request

/** A request that an [app.transform.ActionTransformer] turns into its result. */
interface ActionRequest
