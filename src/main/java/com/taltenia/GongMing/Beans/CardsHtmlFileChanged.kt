package com.taltenia.GongMing.Beans

/**
 * Posted after a newer card layout HTML file has been downloaded and reloaded.
 */
class CardsHtmlFileChanged
