// Stand-in for the Firebase ktx entry point: the object the Firebase.auth, .analytics and .dynamicLinks properties extend.
package com.google.firebase.ktx

object Firebase
