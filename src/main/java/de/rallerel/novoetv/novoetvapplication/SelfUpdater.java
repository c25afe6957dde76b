/*
 * Downloads a file from the URL given to execute into the local path set by setApkPath on a
 * background thread, and feeds the download progress to the activity's progress bar. The activity
 * must be set with setContext and the path with setApkPath before execute runs. On success,
 * onPostExecute hands the saved file to the activity's startUpdater. When a download failure is
 * caught, the activity's updateError is called and null is returned, so nothing is started.
 */
package de.rallerel.novoetv.novoetvapplication;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/* AsyncTask that downloads an update APK for the app */
public class SelfUpdater extends AsyncTask<String, Void, File> {

    private MainActivity mContext = null;
    private String apkPath = "";
    private String TAG = "MOOVI selfUpdater";

    @Override
    protected File doInBackground(String... params) {
        // Only the first argument is read, as the download URL; calling execute with no arguments
        // throws ArrayIndexOutOfBoundsException.
        return downloadApk(params[0]);
    }

    @Override
    protected void onPostExecute(File pathToApk) {
        super.onPostExecute(pathToApk);
        Log.d(TAG, "onPostExecute with file");
        // Null means downloadApk has already reported the failure through updateError.
        if(pathToApk != null){
            mContext.startUpdater(pathToApk);
        }
    }

    /* ----- HERE WE SET THE LOCAL PATH THE APK IS SAVED TO -----*/
    public void setApkPath(String sApk){
        apkPath = sApk;
        Log.d(TAG, "apkPath = " + apkPath);
    }

    public void setContext(MainActivity context){
        mContext = context;
    }



    public File downloadApk(String apkLoadFrom) {

        InputStream input = null;
        OutputStream output = null;
        try {
            Log.d(TAG, "Prepare for updating APK with file " + apkLoadFrom);
            URL url = new URL(apkLoadFrom);
            url.openConnection();
            input = new BufferedInputStream(
                    url.openStream(), 10240);

            File file = new File(apkPath);
            Log.d(TAG, "Start downloading to folder " + file);
            output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            int count = 0, total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                try{
                    int fileSize =  mContext.fileUpdateSize;
                    // This is the percent of the expected size: 2048 of 8192 bytes gives 0.25 *
                    // 100 = 25. The float factor keeps the division from truncating to 0, and any
                    // failure here is caught so the download itself goes on.
                    mContext.mProgressbar.setProgress(Math.round((total/(fileSize * 1f))*100));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The stream is closed before returning so the file is complete when the installer
            // gets it; the finally block closes it again.
            output.close();
            Log.d(TAG, "Download finished = " + total);
            return file;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after one of the catches above, since the success path returns inside the
        // try.
        mContext.updateError();
        return null;

    }

    public void startUpdater(File pathToApk){
        Log.d(TAG, "pathToApk = " + pathToApk.toString());
        mContext.startUpdater(pathToApk);
    }
}
