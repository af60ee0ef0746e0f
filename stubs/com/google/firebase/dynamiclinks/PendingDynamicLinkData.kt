// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: the deep link an opened dynamic link carries.
package com.google.firebase.dynamiclinks

import android.net.Uri

/**
 * Only the link here, while Firebase's class also gives the click time and minimum app version.
 */
class PendingDynamicLinkData internal constructor(val link: Uri?)
