/*
 * Holds integer resource IDs for string resources: app name and ID, Firebase and Google service
 * settings, package name, project ID and a leaderboard. The fields are static but not final, and
 * code uses them as resource handles, not as text.
 */
package com.raldavik.mkenin.runner;

public final class R$string {
    public static int app_id = 0x7f120023;
    public static int app_name = 0x7f120024;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120083;
    public static int com_google_firebase_crashlytics_version_control_info = 0x7f120084;
    public static int default_web_client_id = 0x7f12009b;
    public static int gcm_defaultSenderId = 0x7f1200f3;
    public static int google_api_key = 0x7f1200f4;
    public static int google_app_id = 0x7f1200f5;
    public static int google_crash_reporting_api_key = 0x7f1200f6;
    public static int google_storage_bucket = 0x7f1200f7;
    public static int leaderboard_rating = 0x7f12010d;
    public static int package_name = 0x7f1201d9;
    public static int project_id = 0x7f1201e0;
}
