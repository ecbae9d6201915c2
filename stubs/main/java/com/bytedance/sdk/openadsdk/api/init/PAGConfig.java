// Stand-in for Pangle's PAGConfig: the app icon and user data the SDK sends with requests.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    private static int appIconId;
    private static String userData;

    public static void setAppIconId(int id) { appIconId = id; }
    public static int getAppIconId() { return appIconId; }
    public static void setUserData(String data) { userData = data; }
    public static String getUserData() { return userData; }
}
