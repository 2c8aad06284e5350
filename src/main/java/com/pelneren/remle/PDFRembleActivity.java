package com.pelneren.remle;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.utils.DownloadFile;

import java.io.File;

/**
 * Downloads the PDF given in the "url" extra to the cache dir and hands it to the device's PDF
 * viewer. It finishes right after, so the caller is shown again when the viewer closes.
 */
public class PDFRembleActivity extends AppCompatActivity {

    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));

        final String url = getIntent().getStringExtra("url");

        // The file keeps the name of the last path segment, so the same PDF overwrites its copy.
        String name = url != null ? Uri.parse(url).getLastPathSegment() : null;
        if (name == null || name.length() == 0) {
            name = "remle.pdf";
        }
        file = new File(getCacheDir(), name);

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return DownloadFile.download(url, file);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (isFinishing()) {
                    return;
                }

                if (success) {
                    showPdf();
                } else {
                    showError();
                }
            }
        }.execute();
    }

    private void showPdf() {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".remle.provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            showError();
        }
    }

    private void showError() {
        DialogsUtils.showDialog(this, getString(R.string.msg_error), getString(R.string.pdf_error),
                getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }
}
