/*
 * Stores and cleans up campaign media in the app's private storage. Bitmaps go into named private
 * directories, while movies sit directly in the files directory under the campaign's movie name. A
 * movie is verified by comparing a lowercase hex MD5 of the file with the campaign checksum, and a
 * missing thumbnail is replaced by a frame grabbed from the stored movie. The cleanup methods
 * delete each file whose name, minus a "-NNNp.mp4" suffix, is not in a keep list, across the
 * movie, banner and thumbnail locations. Failures are mostly reported through Analytics events and
 * logs rather than thrown.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ManageFile {

    /**
     * Each constant is used through toString() as the name of a private directory passed to
     * getDir, so renaming a constant changes where files are stored and looked up.
     */
    public enum DirectoryName {
        thumbnails, banners, videos, tmp
    }

    //Return absolute path of the directory
    public static String saveDrawableToInternalSorage(Context context, Bitmap bitmapImage, String dirName, Campaign campaign) {
        // Writes the bitmap as PNG at quality 100 into the private directory named dirName, under
        // the campaign's file name, replacing any file of that name, and returns the directory
        // path rather than the file path.
        FileOutputStream fos;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
        File path = new File(directory, campaign.getFileName());
        try {
            fos = new FileOutputStream(path);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {

            // Any dirName other than "banners" is reported with the thumbnail error code, because
            // the default branch catches it.
            switch (dirName) {
                default:
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3504 : Thumbnail file save failed", ManageFile.class.getSimpleName() + " - " + campaign.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                    break;
                case "banners":
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3506 : Banner file save failed", ManageFile.class.getSimpleName() + " - " + campaign.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                    break;
            }
        }
        // The campaigns-update callback fires for banners whether or not the write above
        // succeeded, since it sits outside the try block.
        if(dirName.equals("banners")) {
            BridaNoManager.getInstance().getBridaNoCallBack().bridaNoCampaignsUpdate();
        }
        return directory.getAbsolutePath();
    }

    //Generate bitmap from video
    private static Bitmap createThumbnailFromVideo(Context context, Campaign campaign) {
        Bitmap bitmap;
        ContextWrapper cw = new ContextWrapper(context);
        // Movies are read from the files directory root, the same place saveMovieOnInternalStorage
        // checks and copyVideoFromRawToMemory writes.
        File directory = cw.getFilesDir();
        File path = new File(directory, campaign.getMovieName());

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path.getAbsolutePath());
        // getFrameAtTime takes microseconds, so the duration is scaled by 1000; a value of 5000
        // asks for the frame nearest 5,000,000 µs, which is 5 s.
        bitmap = mediaMetadataRetriever.getFrameAtTime(campaign.getGuaranteedDuration() * 1000); //unit in microsecond

        // A null frame is reported but still returned, so callers must handle a null bitmap.
        if (bitmap == null) {
            new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3505 : Local thumbnail request failed", ManageFile.class.getSimpleName() + " - " + campaign.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
        }

        return bitmap;
    }

    //Found and return Bitmap object
    //From local file, in the given directory
    public static Bitmap getThumbnailFromStorage(Context context, Campaign campaign, String dirName) {
        // Returns null when the file is absent from any directory other than thumbnails, or when
        // decoding fails. Only the thumbnails directory falls back to a movie frame, and that
        // frame is not written back, so it is regenerated on each call.
        Bitmap bitmap = null;

        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
            File path = new File(directory, campaign.getFileName());
            bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            if (dirName.equals(DirectoryName.thumbnails.toString())) {
                bitmap = createThumbnailFromVideo(context, campaign);
                Logger.log(false, "com.bridano.sdkandroid", "No thumbnails taking screenshot of the movie instead", Logger.LOG_STATE.LOG_DEV);
            }
        }

        return bitmap;
    }

    /**
     * Check if the checksum of the saved movie is OK or not.
     *
     * @return Campaign.Status : SDOWNLOAD if no problem detected
     */
    public static Campaign.Status saveMovieOnInternalStorage(Context context, Campaign campaign) {

        try {
            // Nothing is written here; the method hashes the movie already in the files directory
            // and maps the outcome to a status.
            File file = new File(context.getFilesDir() + "/" + campaign.getMovieName());

            if (campaign.getCheckSum() != null) {
                String check = fileToMD5(file.getAbsolutePath());
                // A movie that cannot be read has no hash and was not saved.
                if (check == null)
                    return Campaign.Status.ESAVE;

                // compareTo is case-sensitive and convertHashToString yields lowercase hex, so the
                // campaign checksum must be lowercase to match.
                if (check.compareTo(campaign.getCheckSum()) != 0) {
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3502 : Checksum inconsistency", ManageFile.class.getSimpleName() + " - " + campaign.toString() + " - " + check, BridaNoManager.getInstance().getUserInfos().getAppName());
                    Logger.log(BridaNoManager.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "The campaign video could not be saved due to a bad checksum. Sending report to BridaNo...", Logger.LOG_STATE.LOG_ERROR);
                    return Campaign.Status.ECHECKSUM;
                }
            } else {
                // A campaign without a checksum is reported but still falls through to SDOWNLOAD,
                // counting as a successful download.
                new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3501 : Missing checksum in campaign", ManageFile.class.getSimpleName() + " - " + campaign.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                Logger.log(BridaNoManager.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "The campaign has no checksum. Sending report to BridaNo...", Logger.LOG_STATE.LOG_INFO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any unexpected exception during the check maps to ESAVE, the same status as an
            // unreadable file.
            return Campaign.Status.ESAVE;
        }
        return Campaign.Status.SDOWNLOAD;
    }

    /**
     * Genere MD5 hash from a File
     *
     * @param filename String: filepath
     * @return String: MD5 code, or null on failure
     */
    public static String fileToMD5(String filename) {
        // Streams the file in 1024-byte chunks, so memory use does not grow with movie size; read
        // returns -1 at end of file, which ends the loop.
        InputStream inputStream = null;
        String returnVal = null;
        try {
            inputStream = new FileInputStream(filename);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            // An empty file still yields the digest of zero bytes, so only an open or read error
            // leads to null.
            byte[] md5Bytes = digest.digest();
            returnVal = convertHashToString(md5Bytes);
        } catch (Exception e) {
            // failure is reported by returning null
        } finally {
            // The stream is closed in finally so it is released on both success and failure.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnVal;
    }

    /**
     * Turns each byte into exactly two lowercase hex digits. Adding 0x100 forces a leading 1 that
     * substring(1) drops: 0x0a becomes 266, then "10a", then "0a", and -1 becomes 255 + 256 = 511,
     * then "1ff", then "ff". A 16-byte MD5 gives 32 characters.
     */
    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (byte md5Byte : md5Bytes) {
            returnVal += Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal;
    }

    /**
     * Lists every entry in the files directory, movie or not, and derives two fields from each
     * name.
     */
    public static JSONArray getAllMoviesInInternalStorageToJSON(Context context) {
        JSONArray movies = new JSONArray();
        File dir = context.getFilesDir();
        File[] files = dir.listFiles();

        for (File file : files) {
            JSONObject movie = new JSONObject();

            try {
                // For a name like "abc-vid1-720p.mp4", removing "-vid1-720p.mp4" leaves advertCode
                // "abc"; a name that does not match the pattern is kept whole.
                movie.put("advertCode", file.getName().replaceAll("-\\w*-[0-9]{3}p.mp4", ""));
                // For the same name, dropping the leading "abc-" and then "-720p.mp4" leaves
                // videoId "vid1"; because \w excludes '-', the first segment cannot span a dash.
                movie.put("videoId", file.getName().replaceAll("^\\w*-", "").replaceAll("-[0-9]{3}p.mp4", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            movies.put(movie);
        }
        return movies;
    }

    /**
     * Delete movie, banners and thumbnails from the user phone, except the ones to keep
     */
    public static boolean removeMovie(Context context, List<String> filenamesToKeep) {
        // The three deletions run in this order and share one keep list, so an empty list deletes
        // every file in all three locations. The method returns false in every case, so its result
        // says nothing about what was deleted.
        removeMovieFile(context, filenamesToKeep);
        removeBannersFile(context, filenamesToKeep);
        removeThumbnailsFile(context, filenamesToKeep);
        return false;
    }

    /**
     * Delete movie from the user phone
     */
    private static void removeMovieFile(Context context, final List<String> filenamesToKeep) {
        File dir = context.getFilesDir();

        // The filter accepts, and so marks for deletion, each file whose name, with a trailing
        // "-NNNp.mp4" removed, differs from every keep entry. For example, "abc-vid1-720p.mp4"
        // survives only if the list holds "abc-vid1". Every entry in the files directory is
        // considered, not only movies.
        File[] res = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                boolean ret = true;
                for(String file : filenamesToKeep) {
                    if (file.compareTo(filename.replaceAll("-[0-9]{3}p.mp4$", "")) == 0) {
                        ret = false;
                    }
                }
                return ret;
            }
        });

        // listFiles returns null when the directory cannot be read, which is treated like an empty
        // result.
        if (res != null && res.length > 0) {
            for (File file : res) {
                // A failed delete is only logged, and the remaining files are still processed.
                if (!file.delete()) {
                    Logger.log(false, "com.bridano.sdkandroid", "Can not remove the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                } else {
                    Logger.log(false, "com.bridano.sdkandroid", "Successly remove the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                }
            }
        }
    }

    /**
     * Delete thumbnails from the user Phone
     */
    private static void removeThumbnailsFile(Context context, final List<String> filenamesToKeep) {
        File dirThumbnails = context.getDir(DirectoryName.thumbnails.toString(), Context.MODE_PRIVATE);
        // Thumbnail names get the same suffix stripping, so a name without the "-NNNp.mp4" ending
        // must equal a keep entry exactly to survive.
        File[] res = dirThumbnails.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                boolean ret = true;
                for(String file : filenamesToKeep) {
                    if (file.compareTo(filename.replaceAll("-[0-9]{3}p.mp4$", "")) == 0) {
                        ret = false;
                    }
                }
                return ret;
            }
        });

        if (res != null && res.length > 0) {
            for (File file : res) {
                if (!file.delete()) {
                    Logger.log(false, "com.bridano.sdkandroid", "Can not remove the thumbnail associated to the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                } else {
                    Logger.log(false, "com.bridano.sdkandroid", "Successly remove the thumbnails associated to the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                }
            }
        }
    }

    /**
     * Delete banners from the user Phone
     */
    private static void removeBannersFile(Context context, final List<String> filenamesToKeep) {
        File dirBanner = context.getDir(DirectoryName.banners.toString(), Context.MODE_PRIVATE);
        // Applies the same keep rule as for thumbnails, here to the banners directory.
        File[] res = dirBanner.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                boolean ret = true;
                for(String file : filenamesToKeep) {
                    if (file.compareTo(filename.replaceAll("-[0-9]{3}p.mp4$", "")) == 0) {
                        ret = false;
                    }
                }
                return ret;
            }
        });

        if (res != null && res.length > 0) {
            for (File file : res) {
                if (!file.delete()) {
                    Logger.log(false, "com.bridano.sdkandroid", "Can not remove the banner associated to the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                } else {
                    Logger.log(false, "com.bridano.sdkandroid", "Successly remove the banner associated to the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                }
            }
        }
    }





    public static void removeTruncatedMovie(Context context, String filename) {
        // Deletes one named file from the files directory and does nothing when it is absent; a
        // failed delete is only logged.
        File file = new File(context.getFilesDir() + "/" + filename);
        if (file.exists()) {
            if (file.delete()) {
                Logger.log(false, "com.bridano.sdkandroid", "Successly remove the truncated video", Logger.LOG_STATE.LOG_DEV);
            } else {
                Logger.log(false, "com.bridano.sdkandroid", "Can not remove the truncated video", Logger.LOG_STATE.LOG_DEV);
            }
        }

    }






    /**
     * Seeds a campaign from bundled resources. The video resource is copied into the files
     * directory under the campaign's movie name, then the thumbnail resource is decoded and saved
     * as the campaign's thumbnail.
     */
    public static void copyVideoFromRawToMemory(String rawFileNameVideo, String rawFileNameThumbnail, Campaign campaign, BridaNoManager bridaNoManager) {
        try {
            byte[] data = new byte[512];
            // The resource is looked up by class-loader path under "res/raw/" rather than through
            // Resources.
            InputStream inputStream = bridaNoManager.getClass().getClassLoader().getResourceAsStream("res/raw/" + rawFileNameVideo);

            // MODE_PRIVATE replaces any existing file of that name.
            OutputStream out = new BufferedOutputStream(BridaNoManager.getInstance().getActivity().getApplicationContext().openFileOutput(campaign.getMovieName(), Context.MODE_PRIVATE));

            // Copies in 512-byte chunks until read returns -1, writing only the bytes actually
            // read.
            while (true) {
                int nRead = inputStream.read(data, 0, data.length);
                if (nRead == -1)
                    break;
                out.write(data, 0, nRead);
            }
            out.flush();
            out.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The thumbnail step runs even if the video copy threw an IOException, because that
        // exception is caught above.
        InputStream is = bridaNoManager.getClass().getClassLoader().getResourceAsStream("res/raw/" + rawFileNameThumbnail);

        Bitmap thumbnail = BitmapFactory.decodeStream(is);

        ManageFile.saveDrawableToInternalSorage(bridaNoManager.getActivity(), thumbnail, ManageFile.DirectoryName.thumbnails.toString(), campaign);
    }

}
