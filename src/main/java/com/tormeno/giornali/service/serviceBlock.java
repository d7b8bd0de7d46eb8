/*
 * Returns the content of json/locked.json in the app's files directory. It first creates the json
 * directory if it is absent, then downloads the file if it does not exist, or downloads it again
 * once it is more than 30 days old. Reading goes through serviceFile.load, so the caller gets the
 * decrypted text, or null when reading fails.
 */
package com.tormeno.giornali.service;

import android.content.Context;

import com.tormeno.giornali.function.other;

import java.io.File;
import java.util.Date;

public class serviceBlock {

    public static String blockerUrl(Context mContext) {
        // Upload contenuti su file locked.json
        String fileName = "/locked.json";
        String fileJson = "/json";
        String dirFile = fileJson + fileName;

        boolean dirExists = serviceFile.exist(mContext,  fileJson);
        boolean fileExists = serviceFile.exist(mContext,  dirFile);
        
        if (!dirExists) {
            File directory = new File(mContext.getFilesDir() + fileJson);
            directory.mkdirs();
        }
        // A failed download saves nothing, so the file stays absent, load returns null, and the
        // next call tries the download again.
        if (!fileExists) {
            serviceFile.storeFile(mContext,  dirFile, false);
        } else {
            Date fileLast = serviceFile.lastModified(mContext,  dirFile);
            long fileDays = other.daysDiff(fileLast);
            
            // Only a value strictly greater than 30 triggers a new download; a value of exactly 30
            // keeps the current file.
            if (fileDays > 30) { // cancella e rileggi dal server
                serviceFile.storeFile(mContext,  dirFile, true);
            }
        }

        return getBlock(mContext, dirFile);
    }

    private static String getBlock(Context mContext, String dirFile) {
        return serviceFile.load(mContext, dirFile);
    }
    
}
