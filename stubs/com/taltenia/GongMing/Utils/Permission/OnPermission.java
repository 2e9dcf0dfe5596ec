// Stand-in for XXPermissions' result callback (the library is not served by the registry; the app
// uses it unqualified from this package). A Java interface, so Kotlin overrides may take the
// lists as List or MutableList.
package com.taltenia.GongMing.Utils.Permission;

import java.util.List;

public interface OnPermission {

    /** Some permissions were granted; isAll when every requested one was. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some permissions were denied; quick when one of them is denied for good (ask no more). */
    void noPermission(List<String> denied, boolean quick);
}
