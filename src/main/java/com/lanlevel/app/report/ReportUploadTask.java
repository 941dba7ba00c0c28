/*
 * Uploads one saved report in two HTTP steps. run checks the report lines, posts every name=value
 * pair as a URL-encoded form to ServerConfig.PLATFORM_API_URL and reads a report id from the
 * reply. Only a positive id leads to the second step, which renames the zip to platformName_id.zip
 * and posts it as multipart to ServerConfig.UPLOAD_VIDEO_URL. Afterwards the report's entry leaves
 * CachedNetworkManager's pending map, the report file is deleted after a successful upload, and
 * failures go to callback.reportUploadStatus.
 */
package com.lanlevel.app.report;

import android.os.Environment;

import com.lanlevel.app.Logger;
import com.lanlevel.app.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class ReportUploadTask implements Runnable{

	final CachedNetworkManager callback;
	final File file;	
	final List lines;
	Logger logger = null;

	final VideoReporter owner;
	
    ReportUploadTask(VideoReporter owner, CachedNetworkManager callback, List lines, File reportFile)
    {
    	this.owner = owner;
    	file = reportFile;
    	this.callback = callback;
    	this.lines = lines;     	
    	logger = new Logger("VidRepR");
    	
    }
    
    
	public void run() 
	{					
	
		// ReportBuildTask writes a header, the zip path, then name=value lines, so fewer than
		// three lines or a first line without the header means there is nothing to send.
		if (lines.size() < 3)
			return;
		String line = (String) lines.get(0);		
		if (!line.contains(VideoReporter.HEADER))
			return;
		String zipPath = (String) lines.get(1);
		// Stays -1 unless the id in the first reply parses, and only a positive value allows the
		// video upload.
		int reportId = -1;
		
		//
		// Check for upload file
		//
		
		HttpPost httpPost = null;
		HttpResponse httpResponse = null;
		StatusLine statusLine = null;
		String error = null;
		@SuppressWarnings("unchecked")
		List<NameValuePair> nameValuePairs = new ArrayList();
		for (int i = 2; i < lines.size(); i++)
		{
			String s = (String) lines.get(i);
			// split drops trailing empty strings, so "msg=" becomes one token and gets an empty
			// value; a line with more than one "=" fits neither case and is left out.
			String[] pair = s.split("=");
			if (pair.length == 2)
				nameValuePairs.add( new BasicNameValuePair(pair[0], pair[1]));
			else if (pair.length == 1)
				nameValuePairs.add( new BasicNameValuePair(pair[0], ""));
		}
	
		File zipFile = new File(zipPath);
		if (!zipFile.exists())
			return;		
		try 
		{
			HttpClient httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(ServerConfig.PLATFORM_API_URL);
			//
			// Add parameters
			//
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpResponse = httpClient.execute(httpPost);
			statusLine = httpResponse.getStatusLine();
			String result = EntityUtils.toString(httpResponse.getEntity());		
			// The id is the text between "id: " and the next "<br", so a reply containing "id:
			// 42<br>" gives 42. A parse failure lands in the catch blocks with reportId still -1
			// and the byte counters not updated.
			reportId = Integer.parseInt(result.substring(result.indexOf("id: ") + 4, result.indexOf("<br")));
			callback.addBytesSent(httpPost.getEntity().getContentLength());
			callback.addBytesReceived(httpResponse.getEntity().getContentLength());

		} 
		catch (ClientProtocolException e) 
		{
			error = "Get metadata ClientProtocolException: " + e.toString();
		} 
		catch (IOException e) 
		{
			error = "Get metadata IOException: " + e.toString();
		}
		catch (Exception e) 
		{
			error = "Get metadata Exception: " + e.toString();
		}
		
		if (reportId > 0 && zipFile != null)
		{		
			// Clearing these means the final status check sees only the upload request; if the
			// rename fails nothing is posted and statusLine stays null, which is reported as a
			// failure.
			httpPost = null;
			statusLine = null;
			httpResponse = null;
			HttpClient httpClient = new DefaultHttpClient();
			String platformName = callback.getPlatformName();
			httpPost = new HttpPost(ServerConfig.UPLOAD_VIDEO_URL);	
			// The file is renamed to platformName_id.zip so the uploaded name carries the platform
			// name and the report id, e.g. "A1_42.zip".
			File uploadZip = new File( Environment.getExternalStorageDirectory() + CachedNetworkManager.CACHE_DIR_SUFFIX + "/" + platformName + "_" + reportId + ".zip"); 
			try 
			{
				MultipartEntity multipartEntity = new MultipartEntity();
				if (zipFile.renameTo(uploadZip))
				{
    				StringBody cbPlatformPartner = new StringBody(CachedNetworkManager.platformName);
    				FileBody cbFile = new FileBody(uploadZip);					
    				multipartEntity.addPart("platformPartner", cbPlatformPartner);
    				multipartEntity.addPart("videoAttachment", cbFile);
    				httpPost.setEntity(multipartEntity);
    				httpResponse = httpClient.execute(httpPost);
    				statusLine = httpResponse.getStatusLine();
    				if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK)
    				{
    					// A null nameValuePairs is the success mark that later lets the report
    					// file be deleted.
    					nameValuePairs = null;
    					uploadZip.delete();
    				}    				
    				else
    					uploadZip.renameTo(new File(zipPath));    				
    				callback.addBytesSent(httpPost.getEntity().getContentLength());
    				callback.addBytesReceived(httpResponse.getEntity().getContentLength());
				}

			} 
			catch (ClientProtocolException e) 
			{
				error = "Get metadata ClientProtocolException: " + e.toString();
			} 
			catch (IOException e) 
			{
				error = "Get metadata IOException: " + e.toString();
			}
			catch (Exception e) 
			{
				error = "Get metadata Exception: " + e.toString();
			}
			// If the zip still carries the upload name here, as after an exception following the
			// rename, it gets its original path back so a later run can find it.
			if (uploadZip.exists()) 
				uploadZip.renameTo(new File(zipPath));
		}
	
		
		//
		// Remove from the pending map
		//
		CachedNetworkManager.removePending(file.getAbsolutePath());
		
		//
		// Report upload status to CachedManager
		//
		if (nameValuePairs == null && statusLine.getStatusCode() == HttpURLConnection.HTTP_OK)
			file.delete();
		
		// Only failures are reported, a reply without a positive id among them; a null statusLine
		// means no request got a response.
		if (statusLine == null || statusLine.getStatusCode() != HttpURLConnection.HTTP_OK || reportId <= 0)
		{		
			callback.reportUploadStatus(statusLine, error);
		}



	}


}
