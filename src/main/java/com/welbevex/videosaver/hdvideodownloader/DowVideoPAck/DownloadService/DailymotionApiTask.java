/*
 * Looks up the downloadable renditions of a Dailymotion video on a background thread and hands
 * them to a CompleteListener. The constructor prepares a progress dialog, and onPreExecute cancels
 * any link that is not a Dailymotion video link, showing the dialog only for a real lookup.
 * doInBackground reads the JSON served at the URL given to execute(), and parseJson turns it into
 * a label-to-URL map, a title and a poster URL, all held in fields. onPostExecute then runs on the
 * UI thread, dismisses the dialog and reports through the listener, so it reads those fields only
 * after the background work has written them. Being an AsyncTask, an instance runs once.
 */
package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.DownloadService;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.welbevex.videosaver.hdvideodownloader.DataActivityMain.SearchActivityDataaa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailymotionApiTask extends AsyncTask<String, String, String> {
    private ProgressDialog mProgressDialog;
    private SearchActivityDataaa browserkActivity;
    private CompleteListener mListener;
    /**
     * When mJustChecking is true the caller only probes: no dialog is shown, and onPostExecute
     * calls onSuccess even if the map is empty.
     */
    private boolean mJustChecking, mJustChecking1;
    private String mUrl;
    /**
     * Filled together with mVideosList, one URL per recognised quality; a real lookup needs both
     * to be non-empty to report success.
     */
    private ArrayList<String> mQualityUrls = new ArrayList<String>();
    /**
     * Maps display labels such as "720p HD" to stream URLs; as a HashMap it keeps no quality
     * order.
     */
    private HashMap<String, String> mVideosList = new HashMap<>();
    private String mSelectedQuality = "";
    private String mVideoTitle = "";
    /**
     * Poster URL from the response; it stays empty if parsing stops before the last step.
     */
    public String image_glide = "";

    /**
     * Nothing is fetched here; the work starts when execute() is called with the video URL as its
     * first argument.
     */
    public DailymotionApiTask(SearchActivityDataaa browserkActivity, String url, boolean justChecking, CompleteListener listener) {
        this.browserkActivity = browserkActivity;
        mUrl = url;
        mJustChecking = justChecking;
        Log.d("KKKKKK===>", "000=DD=Boolean===" + mJustChecking);
        Log.d("KKKKKK===>", "000=DD=URL===" + mUrl);

        mListener = listener;
        initProgressDialog();
    }

    /**
     * Users cannot dismiss the dialog, so it stays up until dismissDialog runs in onPostExecute.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(browserkActivity);
        mProgressDialog.setMessage("Fetching downloader...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        Log.d("KKKKKK===>", "000=DD=onPreExecute===");
        // Any URL that is not a Dailymotion video link (dailymotion.com/video/ or dai.ly/) is
        // cancelled. AsyncTask then calls onCancelled instead of onPostExecute, so the listener
        // never hears back.
        if (mUrl.contains("dailymotion.com/video/") || mUrl.contains("dai.ly/")) {
            // mJustChecking keeps its value, so a real lookup (false) reports onFailure in
            // onPostExecute when no quality was found; mJustChecking1 records the shown dialog.
            if (!mJustChecking) {
                mProgressDialog.show();
                mJustChecking1 = true;

            }
            // The map starts empty, so only this fetch's qualities reach the listener.
            mVideosList.clear();
            mSelectedQuality = "";
            super.onPreExecute();
            Log.d("KKKKKK===>", "000=DD=Return===");
        } else {
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d("KKKKKK===>", "000=DD=doInBackground===");
        // Declared outside the try so every catch can disconnect it; it is still null if the URL
        // is malformed.
        HttpURLConnection urlConnection = null;

        try {
            // The address comes from execute()'s first argument; mUrl only gates onPreExecute.
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            Log.d("KKKKKK===>", "111=DD=doInBackground===");
            urlConnection.connect();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            try {
                Log.d("KKKKKK===>", "555=DD=doInBackground===");
                StringBuffer response = new StringBuffer();
                String inputLine;

                // Reads the whole body, adding back the newline that readLine strips, so parseJson
                // gets the complete JSON text.
                while ((inputLine = buffer.readLine()) != null) {
                    response.append(inputLine + "\n");
                    Log.d("Response: ", "> " + inputLine);

                }
                parseJson(response.toString());
                return null;
            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {


            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            } finally {
                // Reader and connection are closed on every path, success included.
                buffer.close();
                urlConnection.disconnect();
            }
            // Reached after an IOException or JSONException while reading. onPostExecute ignores
            // the result, so success is judged from the fields alone.
            return null;
        } catch (MalformedURLException e) {
            Log.d("KKKKKK===>", "222=DD=doInBackground===");
            e.printStackTrace();
            if (urlConnection != null)
                urlConnection.disconnect();
            Log.d("videourl", "null");
            return null;
        } catch (IOException e) {
            Log.d("KKKKKK===>", "333=DD=doInBackground===");
            e.printStackTrace();
            if (urlConnection != null)
                urlConnection.disconnect();
            Log.d("videourl", "null");
            return null;
        } catch (Throwable t) {
            Log.d("KKKKKK===>", "444=DD=doInBackground===");
            if (urlConnection != null)
                urlConnection.disconnect();
            throw t;
        }
    }

    /**
     * Expects a "qualities" object whose keys are heights and whose values are arrays, plus
     * "title" and "poster_url". For each key whose array has at least two entries, the second
     * entry (index 1) gives the url. Only the heights 144, 240, 380, 480, 720 and 1080 are stored.
     * Example: {"480":[a,b],"auto":[c]} skips "auto", because it has one entry, and maps "480p" to
     * b's url.
     */
    public void parseJson(String json) throws JSONException {
        Log.d("KKKKKK===>", "=DD=Parser Json===");

        JSONObject mainObj = new JSONObject(json);
        ArrayList<Video> videoLinks = new ArrayList<>();

        JSONArray quality;
        quality = mainObj.getJSONObject("qualities").names();

        mVideoTitle = mainObj.getString("title");
        for (int i = 0; i < quality.length(); i++) {
            // getJSONArray throws if a quality's value is not an array, which ends the whole
            // parse.
            if (mainObj.getJSONObject("qualities").getJSONArray(quality.get(i).toString()).length() > 1) {
                JSONObject mainData = new JSONObject(mainObj.getJSONObject("qualities").getJSONArray(quality.get(i).toString()).get(1).toString());
                videoLinks.add(new Video(mainData.getString("type"), mainData.getString("url"), mainObj.getString("title")));
                if (quality.get(i).toString().equals("144")) {
                    mVideosList.put("144p", mainData.getString("url"));
                    mQualityUrls.add(mainData.getString("url"));
                } else if (quality.get(i).toString().equals("240")) {
                    mVideosList.put("240p", mainData.getString("url"));
                    mQualityUrls.add(mainData.getString("url"));

                } else if (quality.get(i).toString().equals("380")) {
                    mVideosList.put("380p", mainData.getString("url"));
                    mQualityUrls.add(mainData.getString("url"));


                } else if (quality.get(i).toString().equals("480")) {
                    mVideosList.put("480p", mainData.getString("url"));
                    mQualityUrls.add(mainData.getString("url"));


                } else if (quality.get(i).toString().equals("720")) {
                    mVideosList.put("720p HD", mainData.getString("url"));
                    mQualityUrls.add(mainData.getString("url"));

                } else if (quality.get(i).toString().equals("1080")) {
                    mVideosList.put("1080p HD", mainData.getString("url"));
                    mQualityUrls.add(mainData.getString("url"));
                }
            }
        }
        // Read last, so a missing poster_url throws only after all qualities and the title are
        // stored; the caller swallows that JSONException and still delivers them with an empty
        // poster.
        image_glide = mainObj.getString("poster_url");
    }

    /**
     * A probe always reports onSuccess, possibly with an empty map. A real lookup reports
     * onSuccess only when at least one known quality was parsed, and onFailure otherwise.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissDialog();
        Log.d("KKKKKK===>", "222=DD=onPostExecute===" + mJustChecking);
        if (mJustChecking) {
            Log.d("KKKKKK===>", "333=DD=Boolean===" + mJustChecking);
            mListener.onSuccess(mVideosList, mVideoTitle, image_glide);

        } else {
            Log.d("KKKKKK===>", "444=DD=List Size===" + mVideosList.size());
            if (mVideosList != null && mVideosList.size() > 0) {
                if (mQualityUrls != null && mQualityUrls.size() > 0) {

                    mListener.onSuccess(mVideosList, mVideoTitle, image_glide);
                    return;
                }
            }
            mListener.onFailure();

        }

    }

    /**
     * Dismissing a dialog that was never shown, as in a probe, has no visible effect.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Both callbacks run on the UI thread from onPostExecute; posterUrl may be an empty string.
     */
    public interface CompleteListener {
        void onSuccess(HashMap<String, String> video_list, String video_title, String posterUrl);

        void onFailure();
    }
}
