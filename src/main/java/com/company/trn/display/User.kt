package com.company.trn.display

import com.google.firebase.firestore.PropertyName

/**
 * A "user" document as read by toObject: its "Name" and "Photo" fields.
 */
class User {
    @get:PropertyName("Name") @set:PropertyName("Name")
    var name: String? = null

    @get:PropertyName("Photo") @set:PropertyName("Photo")
    var userPhoto: String? = null
}
