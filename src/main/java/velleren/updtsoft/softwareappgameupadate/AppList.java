/*
 * Holds one app's details, either built for a list or read back from database cursors: display
 * name, package name, icon, installed and store versions, update flag, install and update times,
 * size and a database record id. The update check and the list screen fill instances field by
 * field through the setters. compareVersions gives the numeric ordering used to decide whether a
 * store version is newer.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.graphics.drawable.Drawable;

public class AppList {

    private String name;
    private String packagename;
    private Drawable icon;
    /**
     * currentVersion is the installed version name; newVersion stays null until a store check or a
     * database row sets it.
     */
    private String currentVersion, newVersion;
    /**
     * Kept as a boolean here, while the database holds the text "yes" for true; readers turn any
     * other text or null into false.
     */
    private boolean isAppupdate;
    private long firstinstall;
    private long lastupdate;
    private long size;
    /**
     * Row id taken from column 0 of the database cursors; it is 0 until set.
     */
    private int recordid;


    public AppList() {

    }

    /**
     * Leaves newVersion null, the update flag false and recordid 0, so those must be set
     * separately through their setters.
     */
    public AppList(String name, Drawable icon, String packagename, String currentVersion,
                   long firstinstall, long lastupdate,long size) {
        this.name = name;
        this.icon = icon;
        this.packagename = packagename;
        this.currentVersion = currentVersion;
        this.firstinstall = firstinstall;
        this.lastupdate = lastupdate;
        this.size = size;
    }



    public void setName(String name){
        this.name = name;
    }
    public void setPackagename(String packagename){
        this.packagename = packagename;
    }
    public void setCurrentVersion(String currentVersion){
        this.currentVersion = currentVersion;
    }



    public String getName(){
        return this.name;
    }
    public String getPackagename(){
        return this.packagename;
    }
    public String getCurrentVersion(){
        return this.currentVersion;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isAppupdate() {
        return isAppupdate;
    }

    public void setAppupdate(boolean appupdate) {
        isAppupdate = appupdate;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public long getFirstinstall() {
        return firstinstall;
    }

    public void setFirstinstall(long firstinstall) {
        this.firstinstall = firstinstall;
    }

    public long getLastupdate() {
        return lastupdate;
    }

    public long getSize() {
        return size;
    }

    public void setLastupdate(long lastupdate) {
        this.lastupdate = lastupdate;
    }

    public int getRecordid() {
        return recordid;
    }

    public void setRecordid(int recordid) {
        this.recordid = recordid;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Compares two version names part by part, each dot-separated part as a whole number, so
     * "1.10" is newer than "1.9" and "1.0" equals "1". Returns below 0, 0 or above 0 as first is
     * older than, equal to or newer than second. A part that is not a number throws
     * NumberFormatException.
     */
    public static int compareVersions(String first, String second) {
        // The split argument is a regex, hence the escaped dot. An empty string splits into one
        // empty part, which parseLong rejects with NumberFormatException.
        String[] firstParts = first.split("\\."), secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            // Long.compare yields exactly -1, 0 or 1. Parsing as long accepts parts beyond the int
            // range.
            int diff = Long.compare(i < firstParts.length ? Long.parseLong(firstParts[i]) : 0,
                    i < secondParts.length ? Long.parseLong(secondParts[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
