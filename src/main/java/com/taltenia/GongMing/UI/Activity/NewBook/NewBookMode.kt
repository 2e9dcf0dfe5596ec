/*
 * The three modes in which the book page can be opened.
 */
package com.taltenia.GongMing.UI.Activity.NewBook

/**
 * 文集页的模式：新建或编辑文集、查看文集信息、编辑个人信息
 */
enum class NewBookMode {
    NEWOREDIT,
    VIEW,
    EditUserInfo
}
