/*
 * Models a book record with Gson-mapped fields and two placeholder factories: a create placeholder
 * with id "-1", and an empty placeholder with id "-10" and a fixed name. Helper methods test for
 * these placeholders, merge another Book's fields into this one, look for the id in the account's
 * booklist and shorten the name for display.
 */
package com.taltenia.GongMing.Beans

import com.google.gson.annotations.JsonAdapter
import bramenix.kyle.library_third.gson.BooleanTypeAdapter
import java.util.Date

val EmptyBookId = "-10"
class Book {


    companion object {

        val CreateBookId = "-1"
        fun newBookWithCreateType(): Book {
            val book = Book()
            book.isCreateBook = true
            book.bookid = Book.CreateBookId
            return book
        }

        fun newEmptyBook(): Book {
            val book = Book()
            book.bookid = EmptyBookId
            book.bookname = "不存入文集"
            return book
        }

    }

    var bookid: String? = null
    var bookname: String? = null
    var creator: User? = null
    var picpath: String? = null
    var b_picpath: String? = null
    //is book available
    @JsonAdapter(BooleanTypeAdapter::class)
    var ava: Boolean = true
    var cardcnt: Int = 0
    var followcnt: Int = 0
    var datetime : Date? = null
    /**
     * This annotation applies to isCreateBook, the next declaration below it.
     */
    @JsonAdapter(BooleanTypeAdapter::class)

    @get:JvmName("isCreateBookValue")
    var isCreateBook: Boolean = false

    /**
     * The getter's JvmName keeps it from clashing on the JVM with this explicit function.
     */
    fun isCreateBook(): Boolean = isCreateBook

    fun isEmptyBook(): Boolean {
        bookid?.let {
            if (it.equals(EmptyBookId)) {
                return true
            }
        }
        return false
    }

    /**
     * bookid, bookname and picpath are overwritten even with null, while creator and datetime are
     * copied only when non-null and b_picpath only when non-empty.
     */
    fun fillDataWithBook(book: Book) {

        this.bookid = book.bookid
        this.bookname = book.bookname
        book.creator?.let {
            this.creator = it
        }
        this.picpath = book.picpath
        if (book.b_picpath != null && book.b_picpath!!.isNotEmpty()) {
            this.b_picpath = book.b_picpath
        }
        this.cardcnt = book.cardcnt
        this.followcnt = book.followcnt
        book.datetime?.let {
            this.datetime = it
        }
    }

    fun isMyBook(): Boolean {
        for (book in AccountManager.getSharedInstance().booklist) {
            if (book.bookid.equals(this.bookid, ignoreCase = false)) {
                return true
            }
        }
        return false
    }


    fun canShowBookName(): Boolean {

        // Parsed as (id or 0) > 3, so a null id, "-1" or "-10" gives false, and a non-numeric id
        // makes toInt throw.
        return bookid?.toInt() ?: 0 > 3 && !bookname.isNullOrEmpty()

    }

    /**
     * For example "abcdefg" becomes "abcde...", while a null name or one of five characters or
     * fewer is returned unchanged.
     */
    fun shortBookName(): String? {
        bookname?.let {
            if (it.isNotEmpty() && it.length > 0) {
                if (it.length > 5) {
                    val _str = it.subSequence(0, 5)
                        .toString() + "..."

                    return _str
                }

                return bookname

            }
        }

        return bookname

    }
}
