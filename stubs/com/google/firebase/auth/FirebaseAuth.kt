// Stand-in for Firebase Authentication, which no registry here serves: the type only, as the
// web view screen declares it.
package com.google.firebase.auth

class FirebaseAuth
