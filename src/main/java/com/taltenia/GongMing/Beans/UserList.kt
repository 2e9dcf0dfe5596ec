/*
 * Carries a list of users together with two optional extra strings, refreshextra and moreextra.
 */
package com.taltenia.GongMing.Beans

data class UserList(var userlist:ArrayList<User> = ArrayList<User>(),
                    var refreshextra:String? = null,
                    var moreextra:String? = null)
