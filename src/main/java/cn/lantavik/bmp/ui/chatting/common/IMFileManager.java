/*
 * Queues chat file uploads and downloads on two single-thread executors, tracking each job by a
 * caller-supplied key in a shared concurrent map. downLoad and update read their parameters from a
 * JSONObject, ignore a key that is already in the map, register the job and then submit it. Each
 * job removes its key when it ends, so a key can only be reused after the earlier job with it has
 * finished. Uploads post the whole file as multipart form data with the login token, and downloads
 * save a URL under the receive folder; each allows three attempts. Results reach UpdateCallback or
 * DownloadCallback on the executor's worker thread, not the caller's.
 */
package cn.lantavik.bmp.ui.chatting.common;

import android.content.Context;
import android.util.Log;

import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.utils.FilePathUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 下载文件或上传文件
 */
public class IMFileManager {
	/**
	 * Only sent as the Charsert header value; the form text below is encoded by getBytes() with
	 * the platform default charset.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * PACKET_SIZE (2 MiB) only sets the end of the range named in the Content-Range header;
	 * BUFFER_SIZE (1 MiB) is the copy chunk for both upload and download.
	 */
	public static final int PACKET_SIZE=1024*1024*2;
	public static final int BUFFER_SIZE=1024*1024;
	/**
	 * Five seconds, used for both the connect and the read timeout.
	 */
	private static final int TIME_OUT = 5 * 1000;

	/**
	 * Each pool has one thread, so uploads run one after another in submit order, and so do
	 * downloads, while an upload and a download can overlap.
	 */
	private ExecutorService poolUpload;
	private ExecutorService poolDownload;

	// 调用方、上传线程和下载线程都会改动，用线程安全的表
	private ConcurrentHashMap<String, Runnable> threads;

	/**
	 * The Context is accepted but not kept.
	 */
	private IMFileManager(Context c) {
		poolUpload = Executors.newSingleThreadExecutor();
		poolDownload = Executors.newSingleThreadExecutor();
		threads = new ConcurrentHashMap<String, Runnable>();
	}

	private static IMFileManager manager = null;

	/**
	 * Creates the shared manager on the first call; later calls return it and ignore their
	 * Context.
	 */
	public static IMFileManager getInstance(Context c) {
		if (manager == null) {
			manager = new IMFileManager(c);
		}

		return manager;
	}

	/**
	 * 下载文件
	 * @param downLoadInfo: {
	 * 							downloadKey:键值
	 * 							mediaPath:文件路径
	 * 							mediaType:文件类型
	 * 							
	 * 						}
	 * @param downloadCallback
	 */
	public void downLoad(JSONObject downLoadInfo,
			DownloadCallback downloadCallback) {
		try {
			// Missing fields become empty strings, so two requests without a downloadKey share the
			// key "" and the second is dropped while the first is pending.
			String downloadKey = downLoadInfo.optString("downloadKey", "");
			String mediaPath = downLoadInfo.optString("mediaPath", "");
			String mediaType = downLoadInfo.optString("mediaType", "");

			// A key already queued or running is ignored without any callback.
			if(!threads.containsKey(downloadKey)){
				DownloadThread thread = new DownloadThread(downloadKey, mediaPath, mediaType,
						downloadCallback);
				// The key goes into the map before the job is submitted because run() fails at
				// once if it cannot find its own key.
				threads.put(downloadKey, thread);
				poolDownload.execute(thread);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传文件
	 * updateInfo{
	 * 			updateKey:键值
	 * 			rootPath:根路径
	 * 			mediaPath:媒体文件路径
	 * 			mediaSize:媒体文件长度
	 * 			openId
	 * 			orgId
	 * 			type:消息类型
	 * }
	 */
	public void update(JSONObject updateInfo, UpdateCallback callback) {
		try {
			String updateKey = updateInfo.optString("updateKey", "");
			String mediaPath = updateInfo.optString("mediaPath", "");
			// mediaSize stays a string here; the worker parses it and fails the upload if it is
			// not a decimal int.
			String mediaSize = updateInfo.optString("mediaSize", "");
			String rootPath  = updateInfo.optString("rootPath","");
			String openId  = updateInfo.optString("openId","");
			String orgId  = updateInfo.optString("orgId","");
			String type  = updateInfo.optString("type","");
			
			// Same duplicate-key rule as downLoad.
			if(!threads.containsKey(updateKey)){
				UploadThread thread = new UploadThread(updateKey, mediaPath,
						mediaSize,rootPath, callback,type,openId,orgId);
				threads.put(updateKey, thread);
				poolUpload.execute(thread);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传文件
	 */
	class UploadThread implements Runnable {
		String key;
		String mediaPath;
		String mediaSize;
		UpdateCallback callback;
		String mRootPath;
		String type;
		String openId;
		String orgId;
		
		public UploadThread(String key, String mediaPath, String mediaSize,
				String mRootPath, UpdateCallback callback,String type,String openId,String orgId) {
			this.key = key;
			this.callback = callback;
			this.mediaPath = mediaPath;
			this.mediaSize = mediaSize;
			this.mRootPath = mRootPath;
			this.type =type;

			this.openId = openId;
			this.orgId =orgId;
		}
		

		@Override
		public void run() {
			// Fails at once if the key was removed from the map before the job started.
			if(!threads.containsKey(key)){
				callback.onFaild("error");
				return;
			}
			
			// One random boundary per job, reused on every attempt.
			String BOUNDARY = "---------" + UUID.randomUUID();

			File file = new File(mediaPath);
			OutputStream out = null;
			DataInputStream fileIn =null;
			int times = 0;

			// mediaSize must be a decimal int; a missing or bad value fails the upload at once.
			int mediasize;
			try {
				mediasize = Integer.parseInt(mediaSize);
			} catch (NumberFormatException e) {
				callback.onFaild("error");
				threads.remove(key);
				return;
			}
			// startSize is never advanced, so each attempt sends from byte 0, and the loop ends
			// only through a break. With mediaSize 0 or negative the loop never runs: no request
			// is made and neither callback fires.
			long startSize = 0;
			while (startSize < mediasize) {
				try {
					URL url = new URL(UrlConstant.IM_FILE_SEND);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(TIME_OUT);
					conn.setConnectTimeout(TIME_OUT);

					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("access-token", BMPAppManager
							.getLoginInfo().getToken());
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
					conn.setRequestProperty("Charsert", CHARSET);
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + BOUNDARY);

					// Set before getOutputStream() because HttpURLConnection rejects header
					// changes once the request body is opened.
					intConn(conn, startSize);

					out = new DataOutputStream(conn.getOutputStream());

					// Four text fields (openId, orgId, sender, msgType) precede the file part,
					// each as a boundary line, a disposition header, a blank line and the value.
					StringBuilder sb1 = new StringBuilder();
					sb1.append("--" + BOUNDARY + "\r\n");
					sb1.append("Content-Disposition: form-data;name=\"openId\"");
					sb1.append("\r\n");
					sb1.append("\r\n");
					sb1.append(openId);
					sb1.append("\r\n");

					sb1.append("--" + BOUNDARY + "\r\n");
					sb1.append("Content-Disposition: form-data;name=\"orgId\"");
					sb1.append("\r\n");
					sb1.append("\r\n");
					sb1.append(orgId);
					sb1.append("\r\n");

					sb1.append("--" + BOUNDARY + "\r\n");
					sb1.append("Content-Disposition: form-data;name=\"sender\"");
					sb1.append("\r\n");
					sb1.append("\r\n");
					sb1.append(BMPAppManager.getSalerId());
					sb1.append("\r\n");
					
					sb1.append("--" + BOUNDARY + "\r\n");
					sb1.append("Content-Disposition: form-data;name=\"msgType\"");
					sb1.append("\r\n");
					sb1.append("\r\n");
					sb1.append(type);
					sb1.append("\r\n");

					byte[] data1 = sb1.toString().getBytes();
					out.write(data1);
					StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data;name=\"msgFile\";filename=\""
							+ file.getName() + "\"\r\n");
					sb.append("Content-Type:application/octet-stream\r\n\r\n");
					byte[] data = sb.toString().getBytes();
					out.write(data);

					fileIn = new DataInputStream(new FileInputStream(file));
					fileIn.skip(startSize);
					byte[] bytes = new byte[BUFFER_SIZE];
					int len = 0;
					// Copies the rest of the file into the request body in BUFFER_SIZE chunks.
					while ((len = fileIn.read(bytes)) != -1) {
						out.write(bytes, 0, len);
					}
					fileIn.close();
					fileIn = null;
					// The closing delimiter ends with "--" to close the multipart body.
					byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n")
							.getBytes();
					out.write(end_data);
					out.flush();
					out.close();
					out = null;
					

					// Reading the status sends the request and waits for the reply; any status
					// other than 200 counts as one failed attempt and retries at once without
					// delay.
					int res = conn.getResponseCode();

					if (res == 200) {
						// 上传成功，读取服务器回执

						BufferedReader in = new BufferedReader(
								new InputStreamReader(
										conn.getInputStream()));
						// Only the first reply line is parsed as JSON; a reply that is not JSON
						// throws into the catch below and is retried like a network error.
						String line = in.readLine();
						in.close();
						conn.disconnect();
						
						Log.e("PWY_TEST",line);

						JSONObject json = new JSONObject(line);

						// 将回执信息，回传给客户端
						callback.updateCallback(json);
						break;
					}

					times++;// 尝试次数+1
					conn.disconnect();

				} catch (Exception e) {
					// Any exception (network, file or JSON) closes the open streams, waits three
					// seconds and counts one attempt.
					e.printStackTrace();
					// 关闭出错时还开着的文件流和请求流
					try {
						if (fileIn != null) fileIn.close();
						if (out != null) out.close();
					} catch (IOException e1) {
					}
					fileIn = null;
					out = null;
					//延迟3秒，重连一次
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					times++;// 尝试次数+1
				} 
				
				
				// e.g. two non-200 replies and then one timeout make times 3, so onFaild fires
				// once and the loop stops.
				if (times >= 3) {
					// 三次联网失败，执行错误反馈
					callback.onFaild("error");
					break;
				}
			}
			// Freeing the key lets a later update() with the same key run again.
			if(threads.containsKey(key)){
				threads.remove(key);
			}
			
		}

		/**
		 * Names bytes pos to pos+PACKET_SIZE-1, capped at the last byte: mediaSize 5000000 and pos
		 * 0 give "bytes 0-2097151/5000000", while mediaSize 1000 gives "bytes 0-999/1000".
		 */
		private void intConn(HttpURLConnection connection, long pos) {
			//参照HTTP协议
			long endSize = PACKET_SIZE + pos - 1;
			endSize = endSize >= Integer.parseInt(mediaSize) ? Integer
					.parseInt(mediaSize) - 1 : endSize;
			int mediasize = Integer.parseInt(mediaSize);
			connection.setRequestProperty("Content-Range",
					String.format("bytes %d-%d/%d", pos, endSize,mediasize));
		}
	}

	/**
	 * Copies the stream into destinationPath, creating missing parent folders and replacing an
	 * existing file, and returns the file's length afterwards, or 0 if it does not exist. A copy
	 * that fails midway leaves a partial file, and its shorter length is returned. destinationPath
	 * needs a parent folder part, and the input stream is read to its end but not closed here.
	 */
	public long writeToFile(String destinationPath, InputStream in) {

		OutputStream out = null;
		try {
			File destFile = new File(destinationPath);

			File checkdir = new File(destFile.getParent());
			if(!checkdir.exists()){
				if (checkdir.mkdirs()) {
					System.out.println("创建路径："+destFile.getParent()+"成功");
				} else {
					System.out.println("创建路径："+destFile.getParent()+"失败");
				}
			}

			if (destFile.exists()) {
				destFile.delete();
			}

			out = new FileOutputStream(destFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 出错时也关闭文件
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}

		File f = new File(destinationPath);

		return (f.exists()) ? f.length() : 0;
	}

	/**
	 * 下载线程
	 */
	class DownloadThread implements Runnable {

		String Key;
		String mediaPath;
		DownloadCallback callback;
		String type;
		
		
		public DownloadThread(String Key, String mediaPath, String type,
				DownloadCallback callback) {
			this.Key = Key;
			this.callback = callback;
			this.mediaPath = mediaPath;
			this.type = type;
		}

		@Override
		public void run() {
			// Fails at once if the key was removed before the job started.
			if(!threads.containsKey(Key)){
				//如果Key不存在，直接返回失败
				callback.onFaild("error");
				return;
			}
			//文件路径
			String recvFolder = FilePathUtils.getRecvFilePath()+"/";
			// The file name is the current time in milliseconds followed by type as given, e.g. a
			// type of ".jpg" gives "<millis>.jpg".
			String filePath = recvFolder+System.currentTimeMillis()+type;
			// A type that resolves outside the receive folder, such as one containing "../", fails
			// before any request is made.
			if (!isInsideFolder(recvFolder, filePath)) {
				callback.onFaild("error");
				threads.remove(Key);
				return;
			}

			//尝试次数
			int times = 0;
			
			// 用于接收服务器放回的信息
			InputStream input = null;

			// 写入本地文件
			FileOutputStream output = null;

			while (times < 3) {
				// 下载成功后不再重试，也不计入失败次数
				boolean finished = false;

				try {
					
					File file = new File(filePath);
					// Output is opened in append mode, so bytes left by an earlier failed attempt
					// are deleted first.
					if (file.exists()) {
						try {
							file.delete();
						} catch (Exception e) {
							times++;
							e.printStackTrace();
						} 
					}

					URL url = new URL(mediaPath);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(TIME_OUT);
					conn.setConnectTimeout(TIME_OUT);

					int res = conn.getResponseCode();

					if (res == 200) {
						// 获取内容
						input = conn.getInputStream();

						// 已经下载到本地的
						output = new FileOutputStream(file, true);

						// The count of bytes written, passed to the callback as the reported size.
						int downLoadSize = 0;

						byte[] buf = new byte[BUFFER_SIZE];
						int len;

						while ((len = input.read(buf)) != -1) {
							// 当阅读完之前，都将数据写入本地文件
							output.write(buf, 0, len);

							// 修正长度
							downLoadSize += len;
						}
						Log.d("filedownload", ">>>>>>>>>>>>>> :" + downLoadSize);

						// 最终将下载好的路径通知给客户端
						input.close();
						input = null;
						conn.disconnect();
						// The callback runs before output is closed in the finally block.
						callback.downloadCallback(file.getAbsolutePath(),
								downLoadSize);
						finished = true;

					} else {
						// 次数＋1
						times++;
						conn.disconnect();
					}

				} catch (Exception e) {
					// Errors are counted as one attempt and retried at once, with no delay and no
					// log.
					times++;
				} finally {
					// 出错时关闭还开着的网络输入流
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
						}
						input = null;
					}
					if (output != null) {
						try {
							output.flush();
							output.close();
							output = null;
						} catch (IOException e) {
							// A close failure after a finished download does not count as a failed
							// attempt.
							if (!finished) {
								times++;
							}
							e.printStackTrace();
						}
					}
				}

				if (finished) {
					break;
				}

				// One pass can add two to times (a delete error and then a request error), so
				// times can pass 3; onFaild still fires once, because the while condition then
				// ends the loop.
				if (times >= 3) {
					callback.onFaild("error");
				}
			}
			
			if(threads.containsKey(Key)){
				threads.remove(Key);
			}
		}

		/**
		 * Resolves both paths canonically, removing ".." parts and following links, and requires
		 * the target to lie strictly below the folder; e.g. folder "/a/recv/" with
		 * "/a/recv/../x.jpg" resolves to "/a/x.jpg" and fails. An IOException counts as outside.
		 */
		private boolean isInsideFolder(String folder, String path) {
			try {
				String base = new File(folder).getCanonicalPath();
				// The trailing separator stops a sibling such as "/a/recv2" from matching
				// "/a/recv" as a prefix.
				if (!base.endsWith(File.separator)) {
					base = base + File.separator;
				}
				String target = new File(path).getCanonicalPath();
				return target.startsWith(base) && target.length() > base.length();
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * 上传的结果返回
	 */
	public interface UpdateCallback {
		/**
		 * Every failure path shown passes the string "error".
		 */
		public void onFaild(String error);

		public void updateCallback(JSONObject json);

	}

	/**
	 * 下载回执
	 */
	public interface DownloadCallback {
		public void onFaild(String error);

		/**
		 * filePath is absolute, and downLoadSize is the number of bytes written.
		 */
		public void downloadCallback(String filePath, long downLoadSize);
	}
}
