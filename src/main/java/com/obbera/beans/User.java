/*
 * Static helpers that each read one named user-data entry (codeFidelio, Point, DateFin, telephone)
 * from a single fixed account through AccountManager. No state is kept between calls.
 */
package com.obbera.beans;

import android.accounts.Account;
import android.accounts.AccountManager;

/**
 * Reads user data from the account named Fidelio of type com.obbera.fidelio. Each getter returns
 * whatever AccountManager holds, which may be null.
 */
public class User {

    public User() {
        super();
    }

    public static String getCodeUser(AccountManager accoutmanager) {

        String codefidelio;

        // A new Account is built on each call. AccountManager matches accounts by name and type,
        // so every getter reaches the same account.
        codefidelio = accoutmanager.getUserData(new Account("Fidelio", "com.obbera.fidelio"), "codeFidelio");

        return codefidelio;

    }

    public static String getPoint(AccountManager accoutmanager) {

        String point;

        // Points come back as text, so callers must parse them.
        point = accoutmanager.getUserData(new Account("Fidelio", "com.obbera.fidelio"), "Point");

        return point;

    }

    public static String getDateFin(AccountManager accoutmanager) {

        String date;

        date = accoutmanager.getUserData(new Account("Fidelio", "com.obbera.fidelio"), "DateFin");

        return date;

    }

    public static String gettelephone(AccountManager accoutmanager) {

        String telephone;

        telephone = accoutmanager.getUserData(new Account("Fidelio", "com.obbera.fidelio"), "telephone");

        return telephone;

    }

}
