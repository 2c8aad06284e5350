/*
 * Checks on a worker thread whether DownloadFile reports the given url as existing, returning that
 * Boolean.
 */
package com.pelneren.remle.tasks;

import android.os.AsyncTask;

import com.pelneren.remle.util.utils.DownloadFile;

public class ExistPdfTask extends AsyncTask<Void, Void, Boolean> {
    private String url = null;
    public ExistPdfTask(String url) {
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return DownloadFile.exists(url);
    }
}
