/*
 * Declares a marker interface with no members, implemented by the rating manager.
 */
package ellevex.android.manager.rating

interface RatingManager
