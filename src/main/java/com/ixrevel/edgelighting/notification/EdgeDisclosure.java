package com.ixrevel.edgelighting.notification;

public class EdgeDisclosure {
    // The app's privacy page, opened from the ad-consent dialog; set the real address here.
    public static String strPrivacyUri = "https://www.example.com/privacy-policy";
}
