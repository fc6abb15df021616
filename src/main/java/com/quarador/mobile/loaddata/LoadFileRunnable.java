/*
 * Downloads one URL into a file under the app's external files directory and resumes from the
 * file's current length by sending an HTTP Range request. Progress is saved as a serialized
 * EntityBean in the "LoadDownInfo" preferences under the key userflag + "_mark_" + url. run()
 * restores that saved state, prepares the folder and file, opens the connection, then writes 4 KB
 * chunks while nowDownLoad stays true. Every listener callback is posted to the main looper.
 * Callers must set nowDownLoad to true before run() starts, or the first chunk read goes to the
 * stop branch; stopTask(false, ...) requests a stop.
 */
package com.quarador.mobile.loaddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.mobile.util.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadFileRunnable implements Runnable
{
	private static final String TAG = "LoadFileRunnable";

	//下载地址
	private String url;
	//本地保存路径
	private String localpath;
	/**
	 * Names the per-user subfolder under video/ and prefixes the preference key, so the same URL
	 * keeps separate state for each userflag.
	 */
	private String userflag;
	//复制
	private boolean mIscopy = true;

	private OnDownLoadFileListener onDownLoadFileListener;
	//当前是否正在下载
	private volatile boolean nowDownLoad = false;
	//保存下载信息
	private EntityBean loadDownInfo = null;
	//缓存path
	private String catchPath = "http://download.media.example/video/web/d1/d20/d20/f3-web.mp4";
	private OnStopTaskListener onStopTaskListener;
	private Handler handler = null;
	private final Context mContext;
	/**
	 * Full expected size in bytes: the server's Content-Length plus the bytes already on disk. For
	 * example, 1000 local bytes and a Content-Length of 4000 give 5000.
	 */
	long totalLength = 0;
	long downedFileLength = 0;
	/**
	 * Starts at -1 so that a first chunk computing 0% still counts as an increase and gets saved
	 * and reported.
	 */
	int progress = -1;
	private SharedPreferences sp;

	public LoadFileRunnable(Context context, String url, String localpath, OnDownLoadFileListener onDownLoadFileListener)
	{
		this.url = url;
		this.localpath = localpath;
		this.onDownLoadFileListener = onDownLoadFileListener;
		// The preference file name here must match the one read through PreferenceUtils in run().
		sp = LoadDataManager.getInstance(context).getContext().getSharedPreferences("LoadDownInfo", Context.MODE_PRIVATE);
		// Posting through a main-looper Handler makes every listener callback run on the UI thread
		// rather than on the download thread.
		handler = new Handler(context.getMainLooper());
		mContext = context;

	}

	public void setIscopy(boolean iscopy)
	{
		this.mIscopy = iscopy;

	}

	public String getUrl()
	{
		return url;
	}

	public String getLocalpath()
	{
		return localpath;
	}

	public void setOnDownLoadFileListener(OnDownLoadFileListener onDownLoadFileListener)
	{
		this.onDownLoadFileListener = onDownLoadFileListener;
	}

	public void setNowDownLoad(boolean nowDownLoad)
	{
		this.nowDownLoad = nowDownLoad;
	}

	public boolean getNowDownLoad()
	{
		return nowDownLoad;
	}

	public void setUserflag(String userflag)
	{
		this.userflag = userflag;
	}

	public void setCatchPath(String path)
	{
		this.catchPath = path;
	}

	@Override
	public void run()
	{
		HttpURLConnection conn = null;

		RandomAccessFile rf = null;
		InputStream inputStream = null;
		try
		{
			// When sp is non-null, the direct sp read below replaces this value.
			String prefString = PreferenceUtils.getPrefString("LoadDownInfo", Context.MODE_PRIVATE, LoadDataManager.getInstance(mContext).getContext(), userflag + "_mark_" + url, null);
			if (sp != null)
			{
				prefString = sp.getString(userflag + "_mark_" + url, null);
			}
			if (prefString != null)
			{
				// Restores the entry saved by an earlier run, so fields such as localpath and
				// progress carry over until they are overwritten.
				loadDownInfo = (EntityBean) JSONSerializer.getInstance().DeSerialize(prefString, EntityBean.class);
			}
			if (loadDownInfo == null)
			{
				loadDownInfo = new EntityBean();
			}

			//创建本地文件夹
			String parentFolder = mContext.getExternalFilesDir("").getPath() + "/video/" + userflag;
			// The folder is <external files>/video/<userflag>.
			File folder = new File(parentFolder);
			if (!folder.exists())
			{
				boolean isMkdir = folder.mkdirs();
				// A failed mkdirs only posts a failure callback and does not return, so execution
				// goes on to the file steps below.
				if (!isMkdir)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (onDownLoadFileListener != null)
									onDownLoadFileListener.downLoadFailure(LoadFileRunnable.this);
							}
						});
					}
				}
			}

			// Rebuilds localpath from the folder and catchPath, replacing the value given to the
			// constructor. getLocalpath() returns this rebuilt path once run() has reached this
			// point.
			localpath = parentFolder + "/" + catchPath;
			Log.d(TAG, "localpath:" + localpath);

			//本地文件
			File file = new File(localpath);
			if (file.exists())
			{
				// The existing length becomes the resume offset for both the seek and the Range
				// header.
				downedFileLength = getFileSize(file);
				Log.d(TAG, "本地文件长度：" + downedFileLength);

			}
			else
			{
				// A new file has nothing to resume, so both counters restart.
				progress = -1;
				downedFileLength = 0;
				folder = file.getParentFile();
				if (!folder.exists())
				{
					boolean isMkdir = folder.mkdirs();
					if (!isMkdir)
					{
						if (handler != null)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (onDownLoadFileListener != null)
										onDownLoadFileListener.downLoadFailure(LoadFileRunnable.this);
								}
							});
						}
					}
				}

				boolean isNewFile = file.createNewFile();

				// As with mkdirs, a false result only posts a failure and does not stop the
				// method.
				if (!isNewFile)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (onDownLoadFileListener != null)
									onDownLoadFileListener.downLoadFailure(LoadFileRunnable.this);
							}
						});
					}
				}
			}

			loadDownInfo.set("localpath", localpath);
			//网络文件
			URL urL = new URL(url);
			conn = (HttpURLConnection) urL.openConnection();
			// Timeouts are 50 s to connect and 10 s per read; a read timeout throws into the catch
			// block and is recorded as a failure.
			conn.setConnectTimeout(50000);
			conn.setReadTimeout(10000);

			// "rwd" mode writes file content to storage synchronously. The seek places new bytes
			// right after the existing data.
			rf = new RandomAccessFile(file, "rwd");
			rf.seek(downedFileLength);

			// This must be set before getResponseCode(), because that call connects. For 1000
			// local bytes the header is "bytes=1000-".
			conn.setRequestProperty("Range", "bytes=" + downedFileLength + "-");
			// 200 instead of 206: the server ignored the Range header and sends the whole file, so
			// the file is written again from its start
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && downedFileLength > 0)
			{
				downedFileLength = 0;
				progress = -1;
				rf.setLength(0);
			}
			// 416 naming the local length as the whole length: the file is already complete
			if (conn.getResponseCode() == 416 && ("bytes */" + downedFileLength).equals(conn.getHeaderField("Content-Range")))
			{
				totalLength = downedFileLength;
				// An empty stream makes the first read return -1. Since totalLength now equals
				// downedFileLength, the loop takes the success branch immediately.
				inputStream = new ByteArrayInputStream(new byte[0]);
			}
			else
			{
				inputStream = conn.getInputStream();
			}

			// Skipped when the 416 case has already set totalLength. After a 200 reset the offset
			// is 0, so the total equals the Content-Length.
			if (totalLength == 0)
			{
				totalLength = conn.getContentLength();
				totalLength += downedFileLength;
			}

			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (onDownLoadFileListener != null)
							onDownLoadFileListener.downLoadStar(totalLength);
					}
				});
			}

			byte bytes[] = new byte[1024 * 4];

			while (true)
			{
				int len = inputStream.read(bytes);
				// When nowDownLoad has been cleared, the chunk just read is dropped and the loop
				// goes to the stop branch.
				if (len != -1 && nowDownLoad)
				{
					rf.write(bytes, 0, len);
					downedFileLength += len;
					Log.d(TAG, "downedFileLength::" + downedFileLength);

					// For example, 2500 of 5000 bytes gives 50. State is saved and reported only
					// when the percentage rises, which limits commits to one per percent step.
					int newProgress = (int) (downedFileLength * 100 / totalLength);
					if (newProgress > progress)
					{
						this.progress = newProgress;
						loadDownInfo.set("downLoadStatus", "progress");
						loadDownInfo.set("progress", progress + "");
						loadDownInfo.set("downedFileLength", downedFileLength + "");
						loadDownInfo.set("totalLength", totalLength + "");
						if (sp != null)
						{
							// commit() writes synchronously on this thread, so a crash after it
							// still leaves this progress stored for a later resume.
							sp.edit().putString(userflag + "_mark_" + url, JSONSerializer.getInstance().Serialize(loadDownInfo)).commit();
						}
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (onDownLoadFileListener != null)
								{
									// These fields are read when the main thread runs this
									// callback, so they may already show later values than the
									// step that posted it.
									onDownLoadFileListener.downLoadProgerss(progress, downedFileLength, totalLength);
									Log.d(TAG, "totalLength000:" + totalLength);
								}
							}
						});
					}
				}
				else
				{
					if (nowDownLoad)
					{
						// End of stream with every expected byte present means success. Any other
						// end, such as a connection that closes early, is saved as a failure.
						if (totalLength != 0 && totalLength == downedFileLength)
						{
							loadDownInfo.set("downLoadStatus", "success");
							if (sp != null)
								sp.edit().putString(userflag + "_mark_" + url, JSONSerializer.getInstance().Serialize(loadDownInfo)).commit();

							nowDownLoad = false;
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (onDownLoadFileListener != null)
											onDownLoadFileListener.downLoadSuccess(LoadFileRunnable.this);
									}
								});
							}
							break;
						}
						else
						{
							loadDownInfo.set("downLoadStatus", "failure");
							nowDownLoad = false;
							if (sp != null)
								sp.edit().putString(userflag + "_mark_" + url, JSONSerializer.getInstance().Serialize(loadDownInfo)).commit();
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (onDownLoadFileListener != null)
											onDownLoadFileListener.downLoadFailure(LoadFileRunnable.this);
									}
								});
							}
							break;
						}
					}
					else
					{
						//下载被停止
						if (handler != null)
						{
							// A requested stop leaves the last "progress" entry in preferences, so
							// a later run resumes from the bytes already on disk.
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (onStopTaskListener != null)
										onStopTaskListener.onStopTask(LoadFileRunnable.this, true);
								}
							});
						}
						break;
					}
				}
			}
		}
		catch (final Exception e)
		{
			Log.d(TAG, "EXCEPTION::" + e.toString());
			e.printStackTrace();
			// Covers an exception thrown before loadDownInfo was restored or created.
			if (loadDownInfo == null)
			{
				loadDownInfo = new EntityBean();
			}
			loadDownInfo.set("downLoadStatus", "failure");
			nowDownLoad = false;
			if (sp != null)
				sp.edit().putString(userflag + "_mark_" + url, JSONSerializer.getInstance().Serialize(loadDownInfo)).commit();
			// The exception path posts both the failure callback and the stop callback.
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (onDownLoadFileListener != null)
							onDownLoadFileListener.downLoadFailure(LoadFileRunnable.this);
					}
				});
			}
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (onStopTaskListener != null)
							onStopTaskListener.onStopTask(LoadFileRunnable.this, true);
					}
				});
			}
		}
		finally
		{
			try
			{
				// Each resource that was opened is released here, whatever branch ended the loop.
				if (conn != null)
				{
					conn.disconnect();
				}
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (rf != null)
				{
					rf.close();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * 单文件复制，复制成功后删除原文件
	 *
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 * @return boolean
	 */
	private boolean copyFile(String oldPath, String newPath)
	{
		FileOutputStream fs = null;
		FileInputStream inStream = null;
		boolean isCopy = false;
		try
		{
			File newFile = new File(newPath);

			if (newFile.exists())
			{//目标文件已存在
				boolean delete = newFile.delete();
				if (!delete)
				{
					// createNewFile() returns false when the file already exists, so a target that
					// cannot be deleted makes the method return false.
					if (!newFile.createNewFile())
					{
						return false;
					}
				}

			}
			else
			{
				File parentFile = newFile.getParentFile();
				if (!parentFile.exists())
				{
					boolean mkdirs = parentFile.mkdirs();
					if (!mkdirs)
					{
						return false;
					}
				}
				boolean newFile1 = newFile.createNewFile();
				if (!newFile1)
				{
					return false;
				}
			}


			File oldfile = new File(oldPath);

			// If the source is missing, the method returns false and leaves behind the empty
			// target file it just created.
			if (oldfile.exists())
			{
				inStream = new FileInputStream(oldPath);
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				int byteread;
				while ((byteread = inStream.read(buffer)) != -1)
				{
					fs.write(buffer, 0, byteread);
				}
				// isCopy is set before the source is deleted, so the return value reflects only
				// the copy.
				isCopy = true;
				oldfile.delete();
			}


		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		finally
		{
			if (inStream != null)
			{
				try
				{
					inStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (fs != null)
			{
				try
				{
					fs.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return isCopy;

	}

	/**
	 * Returns the part of the localpath field after its last "/", for example "c.mp4" from
	 * "/a/b/c.mp4". The argument is used only for the null check.
	 */
	private String getFileName(String newPath)
	{
		if (newPath != null)
		{
			newPath.toLowerCase();
			if (localpath.contains("/"))
			{
				return this.localpath.substring(localpath.lastIndexOf("/") + 1, localpath.length());
			}
		}
		return null;
	}
	/**
	 * Returns the lower-cased extension including its dot, for example ".mp4" from "Clip.MP4", or
	 * null when there is no dot.
	 */
	private String getType(String oldPath)
	{

		if (oldPath != null)
		{
			String lowerCase = oldPath.toLowerCase();
			if (lowerCase.contains("."))
			{
				return lowerCase.substring(lowerCase.lastIndexOf("."), lowerCase.length());
			}
		}
		return null;
	}

	private long getFileSize(File file) throws Exception
	{
		long size = 0;
		if (file.exists())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file);
				// On a freshly opened FileInputStream, available() gives the number of bytes left
				// to read, which here is the whole file length.
				size = fis.available();
			}
			finally
			{
				if (fis != null)
				{
					fis.close();
				}
			}
		}
		return size;
	}

	/**
	 * Passing false asks the running loop to stop at its next chunk. The listener is kept for the
	 * stop branch and for the exception path.
	 */
	public void stopTask(boolean boo, OnStopTaskListener listener)
	{
		onStopTaskListener = listener;
		nowDownLoad = boo;
	}


}
