/*
 * Runs file uploads, file downloads and a text POST over HttpURLConnection, each on a fresh
 * background thread, so every public method returns at once and reports its outcome later through
 * GmeVideoHttpJni.handleResponse keyed by the caller's task id. Uploads send either a multipart
 * POST carrying form fields plus the file, or a raw PUT with S3-style signature headers. Both
 * upload methods stream the file in 1024-byte chunks, check GmeVideoNetWrapper for cancellation
 * and push progress through GmeVideoHttpJni.onProcess. Every worker thread ends by closing its
 * streams, calling GmeVideoNetWrapper.removeMapValue for the task and only then calling
 * handleResponse, so the task entry is gone before the result is delivered.
 */
package com.lorriria.video.sdk.net;

import android.os.Build;
import android.text.TextUtils;

import com.lorriria.video.sdk.impl.GmeVideoLog;
import com.lorriria.video.sdk.jni.GmeVideoHttpJni;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-request state; all request data lives in locals of each worker thread, so
 * concurrent calls on the shared instance do not interfere with each other.
 */
public class GmeVideoHttpClient {

    public static final String TAG = GmeVideoHttpClient.class.getSimpleName();

    private GmeVideoHttpClient() {

    }

    /**
     * Lazily created in getInstance and guarded by the class lock there.
     */
    private static GmeVideoHttpClient m_pInstance = null;

    /**
     * Holding the class monitor for both the null check and the assignment means two threads
     * racing on first use still get the same instance.
     */
    public static GmeVideoHttpClient getInstance() {
        synchronized (GmeVideoHttpClient.class) {
            if (m_pInstance == null) {
                m_pInstance = new GmeVideoHttpClient();
            }
            return m_pInstance;
        }
    }

    /**
     * Multipart delimiter shared by the Content-Type header, each form part and the closing
     * terminator in uploadFileCos; all of them must use this same value or the server cannot split
     * the body.
     */
    private static final String BOUNDARY = "----------------------------aa502a40917c";

    /**
     * Builds one multipart text part per map entry, each shaped as "--B\r\nContent-Disposition:
     * form-data; name=\"key\"\r\n\r\nvalue\r\n"; for example op=upload yields a part named op
     * whose body is upload. A null map gives an empty string, and the part order follows the map's
     * iteration order.
     */
    private static String getCosParamString(Map<String, String> params, String endBoundary) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("--").append(endBoundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
                        .append("\r\n\r\n");
                sb.append(entry.getValue());
                sb.append("\r\n");
            }
        }

        return sb.toString();
    }

    /**
     * Returns the File only when the path is non-empty, exists and is readable; otherwise it logs
     * and returns null, which the upload methods treat as a failure before any network work.
     */
    private static File openFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            GmeVideoLog.e(TAG, "openFile|filePath is empty.");
            return null;
        }

        File file = new File(filePath);

        if (file.exists() && file.canRead()) {
            return file;
        }

        GmeVideoLog.e(TAG, "openFile|filePath is not exist or can not read, path=" + filePath);
        return null;
    }

    // upload
    public void uploadFileCos(final String filePath, final String url, final String strSign,
                              final Object callback, final long taskId) {
        // Sends the file as a multipart POST: three form fields (op, sha, biz_attr), then a file
        // part, then the closing boundary, with strSign passed as the Authorization header.
        new Thread(() -> {
            File file = openFile(filePath);
            FileInputStream fileInputStream = null;
            OutputStream out = null;
            BufferedReader reader = null;
            HttpURLConnection httpurlConnection = null;

            // err starts at -1, and that value reaches handleResponse unchanged when the file is
            // readable but reports no available bytes, since that branch logs without touching
            // err.
            int err = -1;
            String error = "";
            if (file != null) {
                try {

                    fileInputStream = new FileInputStream(file);

                    int available = fileInputStream.available();

                    // An empty file (available() returns 0) is skipped here, so no connection is
                    // opened for it.
                    if (available <= 0) {
                        GmeVideoLog.e(TAG, "uploadFileCos|file size is invalid. path="
                                + filePath + ", size=" + available);
                    } else {
                        long nCurrSize = 0;
                        long nFileSize = file.length();
                        // The SHA-1 of the whole file is computed before sending and goes into the
                        // sha form field.
                        String strSha1 = SHA1Utils.getFileSHA1(filePath);
                        URL cosUrl = new URL(url);
                        String nameValue = "filecontent";
                        String end = "\r\n";
                        String Hyphens = "--";
                        // Closing terminator "\r\n--B--\r\n"; the leading CRLF ends the raw file
                        // bytes, and the trailing "--" marks the last part.
                        String boundaryMessage2 = end + Hyphens + BOUNDARY + Hyphens + end;
                        Map<String, String> map = new HashMap<>(3);
                        map.put("op", "upload");
                        map.put("sha", strSha1);
                        map.put("biz_attr", "");
                        StringBuilder builder = new StringBuilder();
                        builder.append(getCosParamString(map, BOUNDARY));
                        builder.append(Hyphens).append(BOUNDARY).append("\r\n");

                        // The filename attribute carries the full local path as given, not just
                        // the file's base name.
                        builder.append("Content-Disposition: form-data; name=" + "\"" + nameValue + "\"" +
                                "; filename=\"" + filePath + "\"\r\n");
                        builder.append("Content-Type: " + "application/octet-stream" + "\r\n");
                        builder.append("\r\n");

                        httpurlConnection = (HttpURLConnection) cosUrl.openConnection();

                        httpurlConnection.setConnectTimeout(5000);
                        httpurlConnection.setReadTimeout(60000);
                        httpurlConnection.setDoOutput(true);
                        httpurlConnection.setDoInput(true);

                        // Fixed-length mode must be set before getOutputStream; its length has to
                        // equal every byte written, namely file size plus prefix plus terminator.
                        // For example, a 2048-byte file with a 400-byte prefix and a 50-byte
                        // terminator gives 2498. On older releases the body length is left to
                        // HttpURLConnection's default handling.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            httpurlConnection.setFixedLengthStreamingMode(nFileSize +
                                    builder.toString().getBytes().length +
                                    boundaryMessage2.getBytes().length);
                        }

                        httpurlConnection.setUseCaches(false);
                        httpurlConnection.setRequestMethod("POST");
                        httpurlConnection.setRequestProperty("Connection", "Keep-Alive");
                        httpurlConnection.setRequestProperty("Authorization", strSign);
                        httpurlConnection.setRequestProperty("Content-Type",
                                "multipart/form-data; boundary=" + BOUNDARY);

                        // The prefix is encoded with the same getBytes() call that sized it above,
                        // so the declared length and the written bytes agree.
                        out = new DataOutputStream(httpurlConnection.getOutputStream());
                        out.write(builder.toString().getBytes());
                        byte[] bytes = new byte[1024];
                        int len;
                        while ((len = fileInputStream.read(bytes)) != -1) {
                            // Cancellation is checked before each chunk; a cancelled task stops
                            // before writing that chunk.
                            if (GmeVideoNetWrapper.GetInstance().checkNeedCancel(taskId)) {
                                break;
                            }

                            out.write(bytes, 0, len);
                            nCurrSize += len;
                            // Progress is reported after every chunk with the cumulative count; a
                            // 2500-byte file reports 1024, 2048 and then 2500 against a total of
                            // 2500.
                            GmeVideoHttpJni.onProcess(nCurrSize, nFileSize, taskId);

                            out.flush();
                        }

                        // err becomes 0 once the body loop ends, whether it finished or broke on
                        // cancel; the response check below may still overwrite it.
                        err = 0;

                        GmeVideoLog.d(TAG, "uploadFileCos|write complete, wait for response");

                        // When cancellation is reported here, the terminator is not sent and the
                        // response is not read, so handleResponse receives err 0 with empty text.
                        if (!GmeVideoNetWrapper.GetInstance().checkNeedCancel(taskId)) {
                            byte[] end_data = (boundaryMessage2).getBytes();
                            out.write(end_data);
                            out.flush();
                            // getResponseCode blocks up to the 60-second read timeout; an
                            // IOException here lands in the catch below and replaces err 0 with
                            // 102.
                            int nRCode = httpurlConnection.getResponseCode();

                            GmeVideoLog.d(TAG, "uploadFileCos|rCode=" + nRCode);

                            // Any status other than 200, including other 2xx codes, becomes error
                            // 106, and the message text replaces the response body.
                            if (nRCode != HttpURLConnection.HTTP_OK) {
                                GmeVideoLog.e(TAG, "uploadFileCos|upload file failed. http response code =" + nRCode);
                                err = 106;
                                error =
                                        "uploadFileImpl|upload file failed. http response code =" + nRCode;
                            } else {
                                reader = new BufferedReader(new InputStreamReader(
                                        httpurlConnection.getInputStream()));
                                String line;
                                // readLine drops line terminators, so a body of "a\nb" is passed
                                // on as "ab".
                                while ((line = reader.readLine()) != null) {
                                    error += line;
                                }

                                GmeVideoLog.d(TAG, "uploadFileCos|upload result=" + error);
                            }
                        }

                    }
                }
                catch (UnknownHostException e) {
                    // UnknownHostException is a subclass of IOException, so it must be caught
                    // first to map DNS failures to 107 rather than 102.
                    err = 107;
                    error = e.getMessage();
                    GmeVideoLog.e(TAG, "uploadFileCos|upload file failed. network is invalid.", e);
                }
                catch (IOException e) {
                    err = 102;
                    error = e.getMessage();
                    GmeVideoLog.e(TAG, "uploadFileCos|upload file failed. io exception. path= " + filePath, e);
                }
            } else {
                // A missing or unreadable file is reported as 102 with an empty message.
                err = 102;
            }


            // Each close has its own try so one failing close does not skip the later ones or the
            // final callback.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileCos exception", e);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileCos exception", e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileCos exception", e);
                }
            }

            if (httpurlConnection != null) {
                httpurlConnection.disconnect();
            }

            // The task entry is removed before the result callback fires, so a handler that looks
            // up the task id no longer finds it.
            GmeVideoNetWrapper.GetInstance().removeMapValue(taskId);
            GmeVideoHttpJni.handleResponse(err, url, error, taskId);
        }).start();
    }

    // upload
    public void uploadFileToS3(final String filePath,
                               final String urlString,
                               final Map<String, String> header,
                               final long taskId) {
        // Uploads the raw file bytes as a PUT body with S3-style headers taken from the header
        // map: "signature" becomes Authorization, "date" becomes x-amz-date, and the optional
        // "content-type" key sets Content-Type.
        new Thread(() -> {
            File file = openFile(filePath);
            FileInputStream fileInputStream = null;
            OutputStream out = null;
            BufferedReader reader = null;
            HttpURLConnection httpurlConnection = null;

            // Unlike uploadFileCos, this method has no else branch for a missing file, so an
            // unopenable path, an empty file and any caught exception all report err -1.
            int err = -1;
            String error = "";
            if (file != null) {
                try {

                    fileInputStream = new FileInputStream(file);

                    int available = fileInputStream.available();

                    if (available <= 0) {
                        GmeVideoLog.e(TAG, "uploadFileToS3|file size is invalid. path="
                                + filePath + ", size=" + available);
                    } else {
                        long nCurrSize = 0;
                        long nFileSize = file.length();
                        URL cosUrl = new URL(urlString);

                        httpurlConnection = (HttpURLConnection) cosUrl.openConnection();

                        // The body here is only the file, so the fixed length is exactly
                        // file.length(); it is set right after openConnection, before any I/O, as
                        // streaming mode requires.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            httpurlConnection.setFixedLengthStreamingMode(nFileSize);
                        }

                        httpurlConnection.setConnectTimeout(5000);
                        httpurlConnection.setReadTimeout(60000);
                        httpurlConnection.setDoOutput(true);
                        httpurlConnection.setUseCaches(false);
                        httpurlConnection.setRequestMethod("PUT");
                        httpurlConnection.setRequestProperty("Connection", "Keep-Alive");
                        // Content-Length is set explicitly to the same file.length() value used
                        // for the fixed-length mode.
                        httpurlConnection.setRequestProperty("Content-Length", "" + nFileSize);

                        httpurlConnection.setRequestProperty("Authorization", header.get("signature"));
                        httpurlConnection.setRequestProperty("x-amz-date", header.get("date"));
                        // UNSIGNED-PAYLOAD is the S3 marker stating that the body is not hashed
                        // into the signature, so the file is not hashed first as it is in the
                        // multipart upload.
                        httpurlConnection.setRequestProperty("x-amz-content-sha256", "UNSIGNED-PAYLOAD");

                        // An empty or absent content-type entry falls back to
                        // application/octet-stream.
                        String strContentType = header.get("content-type");
                        if (!TextUtils.isEmpty(strContentType)) {
                            httpurlConnection.setRequestProperty("Content-Type", strContentType);
                        } else {
                            httpurlConnection.setRequestProperty("Content-Type",
                                    "application/octet-stream");
                        }

                        GmeVideoLog.d(TAG, "uploadFileToS3|Content-Length => " + nFileSize);

                        out = new DataOutputStream(httpurlConnection.getOutputStream());

                        byte[] bytes = new byte[1024];
                        int len;
                        // Same chunked loop as the multipart upload: a cancel check before each
                        // write, progress after each write, then a flush.
                        while ((len = fileInputStream.read(bytes)) != -1) {
                            if (GmeVideoNetWrapper.GetInstance().checkNeedCancel(taskId)) {
                                // Need cancel
                                break;
                            }

                            out.write(bytes, 0, len);
                            nCurrSize += len;
                            GmeVideoHttpJni.onProcess(nCurrSize, nFileSize, taskId);

                            out.flush();
                        }

                        err = 0;

                        GmeVideoLog.d(TAG, "uploadFileToS3|write complete, wait for response");

                        // Cancellation after the loop skips reading the response and leaves err at
                        // 0. Otherwise a status other than 200 gives 106, and a 200 puts the
                        // concatenated body lines into error.
                        if (!GmeVideoNetWrapper.GetInstance().checkNeedCancel(taskId)) {
                            int nRCode = httpurlConnection.getResponseCode();

                            GmeVideoLog.d(TAG, "uploadFileToS3|rCode=" + nRCode);

                            if (nRCode != HttpURLConnection.HTTP_OK) {
                                GmeVideoLog.e(TAG, "uploadFileToS3|upload file failed. http response code =" + nRCode);
                                err = 106;
                                error =
                                        "uploadFileImpl|upload file failed. http response code =" + nRCode;
                            } else {
                                reader = new BufferedReader(new InputStreamReader(
                                        httpurlConnection.getInputStream()));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    error += line;
                                }

                                GmeVideoLog.d(TAG, "uploadFileToS3|upload result=" + error);
                            }
                        }

                    }

                } catch (UnknownHostException e) {
                    // Both catch branches report -1 and pass the exception message as the text.
                    err = -1;
                    error = e.getMessage();
                    GmeVideoLog.e(TAG, "uploadFileToS3|upload file failed. network is invalid.", e);
                } catch (IOException e) {
                    err = -1;
                    error = e.getMessage();
                    GmeVideoLog.e(TAG, "uploadFileToS3|upload file failed. io exception. path=" + urlString, e);
                }
            }


            // Releases the file stream, request stream, reader and connection in that order, each
            // guarded by its own try, before the task cleanup.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileToS3 exception", e);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileToS3 exception", e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileToS3 exception", e);
                }
            }

            if (httpurlConnection != null) {
                httpurlConnection.disconnect();
            }

            // Same ordering as the other workers: task removal first, then the result callback.
            GmeVideoNetWrapper.GetInstance().removeMapValue(taskId);
            GmeVideoHttpJni.handleResponse(err, urlString, error, taskId);
        }).start();
    }

    //download
    public void downloadFileFromCos(final String filePath, final String url, final String strSign,
                                    final Object callback, final long taskId) {
        // Fetches the URL with a GET carrying strSign as Authorization and writes the body to
        // filePath when the status is 200.
        new Thread(() -> {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            HttpURLConnection httpURLConnection = null;

            // err starts at 106 and only becomes 0 after the whole body has been copied; every
            // other path, including empty arguments and exceptions, reports 106.
            int err = 106;

            // Empty url or filePath is rejected before any connection, still ending with the
            // cleanup and a 106 callback.
            if (TextUtils.isEmpty(url)) {
                GmeVideoLog.e(TAG, "downloadFileFromCos|file url is empty.");
            } else if (TextUtils.isEmpty(filePath)) {
                GmeVideoLog.e(TAG, "downloadFileFromCos|save path is empty.");
            } else {
                try {
                    URL cosUrl = new URL(url);
                    httpURLConnection = (HttpURLConnection) cosUrl.openConnection();
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(60000);
                    httpURLConnection.setRequestMethod("GET");

                    httpURLConnection.setRequestProperty("Authorization", strSign);

                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpURLConnection.setRequestProperty("Accept", "*/*");

                    // Reading the response code performs the connect and sends the request; the
                    // file is only touched after a 200.
                    int errCode = httpURLConnection.getResponseCode();

                    GmeVideoLog.d(TAG, "downloadFileFromCos|errCode=" + errCode);

                    if (errCode == HttpURLConnection.HTTP_OK) {
                        File file = new File(filePath);
                        boolean bFileReady;

                        // 是否存在
                        if (!file.exists()) {
                            // An existing file is deleted and a missing one is created; either way
                            // the FileOutputStream opened below creates or truncates the file, and
                            // the boolean is only logged.
                            bFileReady = file.createNewFile();
                        } else {
                            bFileReady = file.delete();
                        }

                        GmeVideoLog.d(TAG, "fileRet = " + bFileReady);

                        fileOutputStream = new FileOutputStream(file);

                        byte[] bytes = new byte[1024];
                        int len;
                        long currentSize = 0;

                        // If this first getInputStream throws, inputStream stays null, the copy
                        // below is skipped and err stays 106.
                        try {
                            inputStream = httpURLConnection.getInputStream();
                        } catch (IOException e) {
                            // network invalid
                            GmeVideoLog.e(TAG, "downloadFileFromCos|download file failed. network is invalid.", e);
                        }

                        if (inputStream != null) {
                            inputStream = httpURLConnection.getInputStream();

                            while ((len = inputStream.read(bytes)) != -1) {
                                fileOutputStream.write(bytes, 0, len);
                                currentSize += len;
                                // The total passed for progress is the fixed 999999 rather than a
                                // content length; only the running byte count varies.
                                GmeVideoHttpJni.onProcess(currentSize, 999999, taskId);
                            }

                            err = 0;
                        }
                    } else {
                        // Non-200 statuses are only logged, with 404 told apart from the rest; err
                        // stays 106.
                        if (errCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            GmeVideoLog.e(TAG, "downloadFileFromCos|remote file is not exist. url=" + url);
                        } else {
                            GmeVideoLog.e(TAG, "downloadFileFromCos|network invalid. url=" + url);
                        }
                    }
                } catch (UnknownHostException e) {
                    // DNS can't resolute the host
                    GmeVideoLog.e(TAG, "downloadFileFromCos|download file failed. network is invalid.", e);
                } catch (MalformedURLException e) {
                    // MalformedURLException and UnknownHostException both extend IOException, so
                    // they are caught ahead of the generic IOException branch.
                    GmeVideoLog.e(TAG, "downloadFileFromCos|remote file is not exist. url=" + url, e);
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromCos|write file fail. path=" + filePath, e);
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromCos exception", e);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromCos exception", e);
                }
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            // The message passed to handleResponse is always empty for downloads; only err tells
            // success from failure.
            GmeVideoNetWrapper.GetInstance().removeMapValue(taskId);
            GmeVideoHttpJni.handleResponse(err, url, "", taskId);
        }).start();
    }

    //download
    public void downloadFileFromS3(final String filePath,
                                   final String urlString,
                                   final Map<String, String> header,
                                   final long taskId) {
        // Same flow as downloadFileFromCos, but with S3-style headers from the header map and no
        // progress reports during the copy.
        new Thread(() -> {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            HttpURLConnection httpURLConnection = null;

            int err = 106;

            if (TextUtils.isEmpty(urlString)) {
                GmeVideoLog.e(TAG, "downloadFileFromS3|file url is empty.");
            } else if (TextUtils.isEmpty(filePath)) {
                GmeVideoLog.e(TAG, "downloadFileFromS3|save path is empty.");
            } else {
                try {
                    URL cosUrl = new URL(urlString);
                    httpURLConnection = (HttpURLConnection) cosUrl.openConnection();
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(60000);
                    httpURLConnection.setRequestMethod("GET");

                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");

                    // header.get("signature") and header.get("date") are copied into request
                    // headers; x-amz-content-sha256 is fixed to UNSIGNED-PAYLOAD, as in the S3
                    // upload.
                    httpURLConnection.setRequestProperty("Authorization", header.get("signature"));
                    httpURLConnection.setRequestProperty("x-amz-date", header.get("date"));
                    httpURLConnection.setRequestProperty("x-amz-content-sha256", "UNSIGNED-PAYLOAD");

                    int errCode = httpURLConnection.getResponseCode();
                    // Only status 200 leads to writing the file; any other status is logged and
                    // reported as 106.
                    if (errCode == HttpURLConnection.HTTP_OK) {
                        File file = new File(filePath);
                        boolean bFileReady;

                        // 是否存在
                        if (!file.exists()) {
                            bFileReady = file.createNewFile();
                        } else {
                            bFileReady = file.delete();
                        }

                        GmeVideoLog.d(TAG, "uploadFileToS3|fileRet = %s", bFileReady);

                        fileOutputStream = new FileOutputStream(file);

                        // An IOException from this call goes to the outer catch and skips the
                        // copy; the guarded call below sets bStreamReady only when getInputStream
                        // returns normally.
                        inputStream = httpURLConnection.getInputStream();

                        byte[] bytes = new byte[1024];
                        int len;
                        boolean bStreamReady = false;
                        try {
                            inputStream = httpURLConnection.getInputStream();
                            bStreamReady = true;
                        } catch (IOException e) {
                            // network invalid
                            GmeVideoLog.e(TAG, "c|download file failed. network is invalid.", e);
                        }

                        // The copy runs to end of stream with no cancel check, and err becomes 0
                        // only after the last chunk is written.
                        if (bStreamReady) {
                            while ((len = inputStream.read(bytes)) != -1) {
                                fileOutputStream.write(bytes, 0, len);
                            }

                            err = 0;
                        }
                    } else {
                        GmeVideoLog.d(TAG, "downloadFileFromS3|errCode=" + errCode);
                        if (errCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            GmeVideoLog.e(TAG, "downloadFileFromS3|remote file is not exist. url=" + urlString);
                        } else {
                            GmeVideoLog.e(TAG, "downloadFileFromS3|network invalid. url=" + urlString);
                        }
                    }
                } catch (UnknownHostException e) {
                    // DNS can't resolute the host
                    GmeVideoLog.e(TAG, "downloadFileFromS3|download file failed. network is invalid.", e);
                } catch (MalformedURLException e) {
                    // A malformed URL string ends here with err still 106.
                    GmeVideoLog.e(TAG, "downloadFileFromS3|remote file is not exist. url=" + urlString, e);
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromS3|write file fail. path=" + urlString, e);
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromS3 exception", e);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromS3 exception", e);
                }
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            // Cleanup and callback mirror the COS download: task removal first, then
            // handleResponse with empty text.
            GmeVideoNetWrapper.GetInstance().removeMapValue(taskId);
            GmeVideoHttpJni.handleResponse(err, urlString, "", taskId);
        }).start();
    }

    /**
     * Posts postData as the raw request body, with no Content-Type set here, and delivers the
     * concatenated response lines or an error message through handleResponse.
     */
    public void httpPostRequest(final String urlString, final String postData,
                                final long taskId, final Object callback) {

        // The whole request runs inside try/finally, so task removal and the callback run on
        // success, on a non-200 status and on any exception.
        new Thread(() -> {
            String response = "";

            // err starts at 0 and stays 0 only when the status is 200 and the body is read without
            // an exception.
            int err = 0;
            DataOutputStream out = null;
            BufferedReader reader = null;
            HttpURLConnection httpurlConnection = null;
            try {
                URL url = new URL(urlString);
                httpurlConnection = (HttpURLConnection) url.openConnection();

                httpurlConnection.setConnectTimeout(5000);
                httpurlConnection.setReadTimeout(60000);

                httpurlConnection.setDoOutput(true);
                httpurlConnection.setDoInput(true);

                httpurlConnection.setUseCaches(false);
                httpurlConnection.setRequestMethod("POST");
                httpurlConnection.setRequestProperty("Connection", "Keep-Alive");

                out = new DataOutputStream(httpurlConnection.getOutputStream());

                // The body is encoded with the platform default charset.
                out.write(postData.getBytes());

                out.flush();

                int nRCode = httpurlConnection.getResponseCode();

                GmeVideoLog.d(TAG, "httpPostRequest|rCode= %d, strUrl= %s", nRCode, urlString);

                // Any status other than 200 gives 108 and leaves response empty, since the body is
                // not read.
                if (nRCode != HttpURLConnection.HTTP_OK) {
                    GmeVideoLog.e(TAG, "httpPostRequest|connect failed. http response code ="
                            + nRCode);

                    err = 108;
                } else {
                    reader = new BufferedReader(new InputStreamReader(
                            httpurlConnection.getInputStream()));
                    String line;
                    // Lines are concatenated without terminators, as in the uploads.
                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                    err = 0;
                }

                GmeVideoLog.e(TAG, "httpPostRequest|strUrl= %s, resp = %s",
                        urlString, response);

            }
            catch (IOException e) {
                // IOException, including an unknown host or a timeout, gives 102 with the
                // exception message as the response text.
                err = 102;
                response = e.getMessage();
                GmeVideoLog.e(TAG, "httpPostRequest|unknown error.", e);
            }
            catch (Exception e) {
                // Any other exception gives 107, for example a NullPointerException raised by
                // postData.getBytes() when postData is null.
                err = 107;

                response = e.getMessage();
                GmeVideoLog.e(TAG, "httpPostRequest", e);
            }
            finally {
                // Resources are closed inside finally, so a failed request still releases its
                // stream, reader and connection.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        GmeVideoLog.e(TAG, "httpPostRequest", e);
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        GmeVideoLog.e(TAG, "httpPostRequest", e);
                    }
                }

                if (httpurlConnection != null) {
                    httpurlConnection.disconnect();
                }

                // Because this sits in finally, the callback fires exactly once per call, after
                // the task entry is removed.
                GmeVideoNetWrapper.GetInstance().removeMapValue(taskId);
                GmeVideoHttpJni.handleResponse(err, urlString, response, taskId);
            }
        }).start();
    }

    public void httpGetRequest(final String urlString, final long taskId, final Object callback) {

    }
}
