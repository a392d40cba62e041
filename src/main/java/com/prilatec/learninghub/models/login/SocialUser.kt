/*
 * Plain holder of a user's id, names, email and picture; no annotations.
 */
package com.prilatec.learninghub.models.login

class SocialUser(var id: String, var firstName: String, var lastName: String, var email: String, var profilePicture :String) {
}
