// Stand-in for Google Analytics' Tracker: MainApplication only names it as the value type of its tracker map.
package com.google.android.gms.analytics

/**
 * Empty here, while Google Analytics' Tracker sends hits with send.
 */
class Tracker
