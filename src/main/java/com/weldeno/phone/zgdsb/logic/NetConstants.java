/*
 * Holds the feed addresses, each built once at class load by appending a JSON file name to
 * BASEURL, so reassigning BASEURL later leaves the others unchanged.
 */
package com.weldeno.phone.zgdsb.logic;

public class NetConstants {
    public static String BASEURL = "http://wireless.newsapp.example/zgdsb/aphone/";
    public static String VERSION = BASEURL + "version.json";
    public static String HOMEUPDATE = BASEURL + "home_update.json";
    public static String HOME = BASEURL + "home.json";
    public static String HISTORYUPDATE = BASEURL + "history_update.json";
    public static String HISTORY = BASEURL + "history.json";
}
