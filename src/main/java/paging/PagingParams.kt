/*
 * Holds the page index to request and optional query values for the source.
 */
package paging

data class PagingParams(val requiredPage: Int, val queryParams: Map<String, Any>?)
