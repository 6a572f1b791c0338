/*
 * Reports whether the app's own installed APK contains one specific native library entry.
 */
package com.zenravio.sdk.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackageUtil {

    /**
     * Opens the APK at sourceDir as a zip and looks up one fixed entry path. Returns true only
     * when that entry exists, and false when it is absent or the file cannot be read.
     */
    public boolean checkIsGH(Activity ac){
        try {
            ApplicationInfo app = ac.getApplicationInfo();
            String dataDir = app.dataDir;
            String nativeLibraryDir = app.nativeLibraryDir;
            String sourceDir = app.sourceDir;
            String publicSourceDir = app.publicSourceDir;
            int targetSdkVersion = app.targetSdkVersion;
            ZipFile zip = new ZipFile(app.sourceDir);
            ZipEntry entry = zip.getEntry("lib/armeabi/libgh_safety.so");
            if(entry != null){
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
