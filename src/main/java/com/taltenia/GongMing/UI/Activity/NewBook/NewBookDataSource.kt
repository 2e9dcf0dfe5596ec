/*
 * Carries the mode, user and book that open the new-book screen.
 */
package com.taltenia.GongMing.UI.Activity.NewBook

import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.User

class NewBookDataSource {
    var mode = NewBookMode.NEWOREDIT
    var user : User? = null
    var book : Book? = null
}
