package tw.com.beltetia.paymentsdk.baseLib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadTask extends AsyncTask
{
	private ProgressDialog progressDialog;
	private Activity       activity;
	private ApiCallback    callback;
	private File           apkFile     = null;
	private String         downloadUrl;

	public ApkDownloadTask(Activity activity)
	{
		// save activity reference
		this.activity = activity;

		this.callback = (ApiCallback) activity;

		// init progress dialog
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("加載中...");
		progressDialog.setMax(100);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		// create a file object for application plugin directory.(EX: /sdcard/Android/data/)
		if (this.activity.getExternalFilesDir(null) != null)
		{
			apkFile = new File(this.activity.getExternalFilesDir(null), Constants.download.FileName);
		}
		else if (this.activity.getFilesDir() != null)
		{
			apkFile = new File(this.activity.getFilesDir(), Constants.download.FileName);
		}
	}

	/**
	 * 網路下載
	 *
	 * @return true 如果下載成功
	 */
	private Boolean downloadApk()
	{
		Boolean result = false;

		downloadUrl = Constants.download.TestWithBetaSvr;
		String strOther = activity.getIntent().getStringExtra(Constants.ParamTitle.Other);
		Boolean isTest = activity.getIntent().getBooleanExtra(Constants.ParamTitle.isTest, true);
		// 非 Beta 且非測試時使用正式下載位址
		if (!"Beta".equalsIgnoreCase(strOther) && !isTest)
		{
			downloadUrl = Constants.download.RealSvr;
		}
		try
		{
			final URL url = new URL(downloadUrl);
			final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection == null)
			{
				return false;
			}
			// expect HTTP 200 OK, so we don't mistakenly save error
			// report instead of the file
			connection.setReadTimeout(10000 /* milliseconds */);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return false;
			}
			// this will be useful to display download percentage might be -1: server did not report the length
			final int fileLength = connection.getContentLength();
			// download the file
			final InputStream input = connection.getInputStream();

			FileOutputStream output = new FileOutputStream(apkFile);

			byte data[] = new byte[1024];
			int total = 0;
			int count;
			int oldprogress = -1;
			while ((count = input.read(data)) != -1)
			{
				total += count;
				final double progress = ((double) total * 100 / fileLength);
				synchronized (this)
				{
					// write to file
					output.write(data, 0, count);
					// only publish when the download is not complete and the percentage changed
					if (total == fileLength)
						continue;

					if (oldprogress == (int) progress)
						continue;

					// update progress
					publishProgress(new Integer[] { (int) progress });
					oldprogress = (int) progress;
				}
			}
			output.flush();
			result = true;
			output.close();
			input.close();
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Checks if the apk file exists.
	 *
	 * @return true if the apk exists 如果apk存在回傳 true
	 *
	 */
	public final boolean apkExists()
	{
		return apkFile.exists();
	}

	/**
	 * Checks if a newer version exists (returns true if the newVersion is greater than the current apk version)
	 *
	 * @param newVersion newest version
	 * @return true if apk version is smaller than newVersion or the apk cannot be read
	 */
	public final boolean isUpdateNeeded(int newVersion)
	{
		final PackageManager pm = activity.getPackageManager();
		final PackageInfo pi = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		if (pi != null)
		{
			return pi.versionCode < newVersion;
		}
		return true;
	}

	/**
	 * Deletes the apk file
	 */
	public final void deleteApk()
	{
		if (apkFile != null)
		{
			apkFile.delete();
		}
	}

	/**
	 * Get apk version Name
	 *
	 * @return String
	 */
	public final String getApkVersionName()
	{
		final PackageManager pm = activity.getPackageManager();
		final PackageInfo pi = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		if (pi != null)
		{
			return pi.versionName;
		}
		return "";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... params)
	{
		return downloadApk();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean success = (Boolean) result;
		progressDialog.dismiss();

		if (success)
		{
			callback.onDownloaded();
		}
		else
		{
			callback.onError();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute()
	{
		progressDialog.show();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected final void onProgressUpdate(Object... progress)
	{
		Integer[] progressParameters = (Integer[]) progress;
		progressDialog.setProgress(progressParameters[0]);
	}
}
