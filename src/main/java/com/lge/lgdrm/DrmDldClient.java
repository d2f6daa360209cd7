/*
 * Downloads DRM content and DRM license-protocol messages over HTTP on a dedicated thread, and
 * streams each response body into a DRM object session. run builds a cached User-Agent, opens an
 * AndroidHttpClient, and calls processRequest. processRequest can first check the MIME type with a
 * HEAD request, then sends one request after another through httpTransaction. Each response goes
 * through the session's processInit, processUpdate, processStatus and processEnd calls, and
 * processEnd can queue a follow-up request in nextRequest. Every failure passes through setError,
 * which destroys the session and keeps only the first error code. Progress, confirmation prompts
 * and results reach an optional Handler, and a user's answer comes back from another thread
 * through setUserConfirm.
 */
package com.lge.lgdrm;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ClosedByInterruptException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.params.CoreConnectionPNames;

/**
 * A thread that handles one chain of requests, from the starting request through every follow-up
 * that processEnd queues, then closes its HTTP client.
 */
public final class DrmDldClient extends Thread
{
    private static final String TAG = "DrmDldClient";
    
    /**
     * Session that receives the downloaded bytes; httpTransaction creates it lazily if none was
     * given. It is set to null as soon as it is destroyed, by setError or by processRequest, so it
     * is destroyed at most once.
     */
    private DrmObjectSession objSession;
    /**
     * Request still to be sent; processRequest takes it and clears it before each transaction, and
     * processData refills it when processEnd returns 4.
     */
    private DrmDldRequest nextRequest;
    /**
     * Passed to processInit; only the third constructor sets it, so it is null otherwise.
     */
    private String filename;
    /**
     * When non-null, processRequest runs checkMimeType with a HEAD request before any download.
     */
    private String mimeType;    
    /**
     * Optional receiver of status messages; when null, run drops to background priority,
     * sendStatus sends nothing and processData skips the confirmation step.
     */
    private Handler handler;
    private AndroidHttpClient client;
    private Context context;
    private String userAgent;

    /**
     * Kept alongside the thread's own interrupt flag, because catching InterruptedException clears
     * that flag; isInterrupt checks both.
     */
    private boolean interrupted = false;
    /**
     * Seconds; run multiplies this by 1000, giving a 30000 ms socket read timeout.
     */
    private final int HTTP_TIMEOUT = 30;
    /**
     * Buffer size in bytes for each read in processData.
     */
    private static final int READ_UNIT = 4096;
    
    /**
     * Stays 0 until the user answers; setUserConfirm sets 1 for accept or 2 for decline. It is
     * volatile because another thread writes it while processData polls it.
     */
    private volatile int userConfirm;
    
    /**
     * Values sent as Message.what to the handler.
     */
    public static final int STATUS_SUCCESS     = 0;
    public static final int STATUS_GET_CONFIRM = 1;
    public static final int STATUS_PROGRESS    = 2;
    public static final int STATUS_ERROR       = 3;
    
    /**
     * Error codes sent as arg1 of a STATUS_ERROR message and stored in FailInfo.
     */
    public static final int ERROR_NONE           = 0;
    public static final int ERROR_INTERNAL       = 1;
    public static final int ERROR_HTTP_404       = 2;
    public static final int ERROR_CONNECT        = 3;
    public static final int ERROR_RO_CORRUPTED   = 4;    
    public static final int ERROR_OUT_OF_STORAGE = 5;
    public static final int ERROR_MIME_MISMATCHED= 6;
    public static final int ERROR_INTERRUPTED    = 7;
    
    /**
     * Holds the first error recorded; once it is not ERROR_NONE, setError leaves it unchanged.
     */
    private int errorCode = ERROR_NONE;    
    /**
     * Only created when setError receives a non-null message, which in this class happens only in
     * processData's fail-reason 1, 2 and 4 branch.
     */
    private FailInfo failInfo;

    /**
     * Sent as the obj of a STATUS_ERROR message, carrying the session's failure text and redirect
     * URL with the error code.
     */
    public class FailInfo {
        public int  errorCode;
        public String errorMsg;
        public String redirectURL;

        public FailInfo(int code, String msg, String url) {
            errorCode = code;
            errorMsg = msg;
            redirectURL = url;
        }
    }
    
    private DrmDldClient(){
        //not used
    }
    
    /**
     * Builds a client without a handler, so no status is reported and run lowers the thread
     * priority.
     */
    protected DrmDldClient(DrmObjectSession session, DrmDldRequest request, Context context) {        
        objSession = session;
        nextRequest = request;
        this.context = context;         
    }

    /**
     * Reuses an existing session; filename and mimeType stay null, so no HEAD check runs and
     * processInit gets a null filename.
     */
    public DrmDldClient(DrmObjectSession session, DrmDldRequest request, Handler handler, Context context) {
        objSession = session;
        nextRequest = request;
        this.handler = handler;
        this.context = context;
    }

    /**
     * Starts without a session, so httpTransaction creates one on the first response; a non-null
     * mimeType turns on the HEAD check.
     */
    public DrmDldClient(DrmDldRequest request, String filename, String mimeType, Handler handler, Context context) {
        nextRequest = request;
        this.filename = filename;
        this.mimeType = mimeType;
        this.handler  = handler;
        this.context = context;
    }
    
    /**
     * Order matters: the User-Agent must exist before the client is built, and the client must
     * exist before processRequest sends anything.
     */
    public void run() 
    {        
        // Handler-less downloads run in the background; with a handler, the thread keeps its
        // priority.
        if (null == handler) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        
        userAgent = getUserAgentString();
        if (null == userAgent) {
            Log.e(TAG, "run() : Fail to get UAString");
            // No client exists yet, so nothing needs closing on this return.
            setError(ERROR_INTERNAL, null, null);
            sendStatus(STATUS_ERROR);
            return;
        }
                
        client = AndroidHttpClient.newInstance(userAgent);
        if(null == client) {
            Log.e(TAG, "run() : Fail to create http client");
            setError(ERROR_INTERNAL, null, null);
            sendStatus(STATUS_ERROR);
            return;
        }
        // 30 * 1000 = 30000 ms read timeout; redirects are followed inside the client, so the
        // status codes checked later come from the final response.
        client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIMEOUT*1000);
        client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);

        // sendStatus drops STATUS_ERROR when no error code was set, and drops every status once
        // the thread is interrupted.
        if(0 == processRequest()) {
            sendStatus(STATUS_SUCCESS);
        }
        else {
            sendStatus(STATUS_ERROR);
        }

        // Every client created above is closed here, whether the requests succeeded or failed.
        Log.d(TAG, "Close HTTP Client");
        client.close();
        client = null;
    }
    
    private int processRequest() 
    {
        // Tells the handler work has started, before the HEAD check or the first request.
        sendStatus(STATUS_PROGRESS);
        
        if (null != mimeType) {
            if(0 != checkMimeType())
                return -1;
        }

        // Loops while processEnd keeps queuing follow-up requests; the first failing transaction
        // ends the chain.
        while(null != nextRequest)
        {            
            DrmDldRequest request = nextRequest;
            // Cleared before the transaction so that only processEnd returning 4 can continue the
            // loop.
            nextRequest = null;            
            
            if(-1 == httpTransaction(request)) {
                return -1;
            }
        }

        // On success the session is closed with reason 0; on failure, setError has already
        // destroyed it.
        if(null != objSession) {
            objSession.destroySession(0);
            objSession = null;            
        }

        return 0;
    }
  
    /**
     * Sends a HEAD request to the pending request's URL. It succeeds when any Content-Type header
     * contains mimeType as a substring, so "audio/mpeg" matches "audio/mpeg; charset=x".
     */
    private int checkMimeType() 
    {
        HttpResponse resp;
                
        if (isInterrupt()) {
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        }
        
        // A missing request or URL counts as an internal error, not a connection error.
        if(null != nextRequest && null != nextRequest.url) {                             
            try {
                HttpHead head = new HttpHead(nextRequest.url);
                resp = client.execute(head);
            } catch (ClosedByInterruptException e) {
                // The interrupt flag is also recorded in the field so later isInterrupt checks see
                // it.
                interrupted = true;
                setError(ERROR_INTERRUPTED, null, null);
                return -1;
            } catch(IOException e) {
                e.printStackTrace();
                setError(ERROR_CONNECT, null, null);
                return -1;
            } catch(Exception e) {
                e.printStackTrace();
                setError(ERROR_INTERNAL, null, null);
                return -1;
            }
        } else {
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
        
        //check http response code, a 502 response still goes on to the content type check
        int resCode = resp.getStatusLine().getStatusCode();
        // 200 and 502 pass on to the header check; 404 becomes ERROR_HTTP_404, and any other code
        // becomes ERROR_CONNECT.
        if(resCode != 200)
        {
            if (resCode == 404) {
                setError(ERROR_HTTP_404, null, null);
                return -1;
            } else if (resCode != 502) {
                setError(ERROR_CONNECT, null, null);
                return -1;
            }
        }
                
        Header[] headers = resp.getHeaders("Content-Type");
        if (null != headers) {
            for(int i=0; i < headers.length; i++) {
                if(headers[i].getValue().contains(mimeType)) {
                    return 0;
                }
            }    
        }
        // Reached when no Content-Type header matched, or when there were none at all.
        setError(ERROR_MIME_MISMATCHED, null, null);
        return -1;
    }

    /**
     * Sends one request, checks the response, creates the session if needed, streams the body into
     * it and releases the entity. It returns 0 or -1, and -1 always follows a setError call.
     */
    private int httpTransaction(DrmDldRequest request) 
    {
        HttpRequestBase method;
        HttpResponse resp;        
                
        if (isInterrupt()) {
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        }
        
        //create http method (16 means GET)
        try {
            // Any httpMethod other than 16 becomes a POST, and setHttpHeader then gives it a body
            // from request.data.
            if (request.httpMethod == 16) {
                method = new HttpGet(request.url);
            } else {
                method = new HttpPost(request.url);
            }
        } catch(IllegalArgumentException e) {
            Log.e(TAG, "httpTransaction() : Invalid URL");
            e.printStackTrace();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
        
        //set request header to the method
        if(0 != setHttpHeader(method, request)) {
            setError(ERROR_INTERNAL, null, null);
            return -1;
        } 
        
        // Checked again just before the network call, because building the headers may have taken
        // time.
        if (isInterrupt()) {
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        }
        
        try {
            resp = client.execute(method);
        } catch (ClosedByInterruptException e) {
            interrupted = true;
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        } catch(IOException e) {
            e.printStackTrace();
            setError(ERROR_CONNECT, null, null);
            return -1;
        } catch(Exception e) {
            e.printStackTrace();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        } 
                        
        // 502, and 500 for request types other than 1, still go on to read the body
        int resCode = resp.getStatusLine().getStatusCode();
        // 200 passes. 404 fails with ERROR_HTTP_404, and 500 fails with ERROR_CONNECT only for
        // requestType 1. 502, or 500 for other types, goes on to read the body, and any other code
        // fails with ERROR_CONNECT.
        if(resCode != 200)
        {
            if (resCode == 404) {
                setError(ERROR_HTTP_404, null, null);
                return -1;
            } else if (resCode == 500) {
                if (request.requestType == 1){
                    setError(ERROR_CONNECT, null, null);
                    return -1;
                }
            } else if (resCode != 502) {
                setError(ERROR_CONNECT, null, null);
                return -1;
            }
        }
                
        HttpEntity entity;
        if(null == (entity = resp.getEntity())){
            // Each failure after a response is received aborts the method so the connection is not
            // left holding an unread body.
            method.abort();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
                
        Header content = entity.getContentType();
        if(null == content){
            method.abort();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
        
        String contentType = content.getValue();
        if(null == contentType){
            method.abort();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
        
        // Splitting on ';' drops the parameters, so "text/xml; charset=utf-8" gives "text/xml"
        // after trimming.
        String[] contentTypes = contentType.split ("[;]");
        if(null == contentTypes){
            method.abort();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
        
        String mime = contentTypes[0].trim();
        InputStream stream = null;

        if (isInterrupt()) {
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        }
        
        try {
            // Session type 3 is created on the first transaction only; follow-up requests reuse it
            // so processEnd can carry state across the chain.
            if (null == objSession) {
                objSession = DrmManager.createObjectSession(3, context);
                if (null == objSession) {
                    // fail to create session
                    Log.e(TAG, "Failed to create DRM object session");
                    method.abort();
                    setError(ERROR_INTERNAL, null, null);
                    return -1;
                }                        
            }
            stream = entity.getContent();
        } catch (ClosedByInterruptException e) {
            interrupted = true;
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        } catch(IOException e) {
            e.printStackTrace();
            setError(ERROR_CONNECT, null, null);
            return -1;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            method.abort();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            method.abort();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
        
        try {
            int flag;
            // requestType 1 initialises the session with flag 0, and every other type with flag 8.
            if (request.requestType == 1) {
                flag = 0;
            } else {
                flag = 8;
            }
            if (objSession.processInit(mime, filename, flag) != 0) {
                method.abort();
                setError(ERROR_INTERNAL, null, null);
                return -1;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            method.abort();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            method.abort();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
        int ret;
        // Chunked bodies, and bodies whose length is unknown (negative) or zero, are read until
        // end of stream; otherwise exactly the declared length is expected.
        if (entity.isChunked()) {
            ret = processData(stream, 0);
        } else {
            long len = entity.getContentLength();
            if (len <= 0) {
                ret = processData(stream, 0);
            } else {
                ret = processData(stream, len);
            }
        }
        
        try {
            // processData's result is returned only if cleanup succeeds; a cleanup failure returns
            // -1, but setError keeps any earlier error code.
            entity.consumeContent();
            stream.close();
            return ret;
        } catch (ClosedByInterruptException e) {
            interrupted = true;
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        } catch(IOException e) {
            e.printStackTrace();
            setError(ERROR_CONNECT, null, null);
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
    }
    
    /**
     * Adds the Accept, SOAPAction, caching and version headers, and for POST attaches request.data
     * as the body. The only return value is 0.
     */
    private int setHttpHeader(HttpRequestBase method, DrmDldRequest request){
    
        // GET asks for ROAP triggers, PDUs or multipart/related for requestType 1, and anything
        // for other types.
        if(request.httpMethod == 16) {
            if(request.requestType == 1) {
                method.addHeader("Accept", "application/vnd.oma.drm.roap-trigger+xml, application/vnd.oma.drm.roap-pdu+xml, multipart/related");
            } else {
                method.addHeader("Accept", "*/*");
            }
        } else {
            if(request.requestType == 1) {
                method.addHeader("Accept", "application/vnd.oma.drm.roap-trigger+xml, multipart/related");        
            } else {
                // requestTypes 4 to 9 each get one SOAPAction header; other non-1 types get none.
                if (request.requestType == 4) {
                    method.addHeader("SOAPAction","http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
                } else if (request.requestType == 5) {
                    method.addHeader("SOAPAction","http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense");
                } else if (request.requestType == 6) {
                    method.addHeader("SOAPAction","http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain");
                } else if (request.requestType == 7) {
                    method.addHeader("SOAPAction","http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain");
                } else if (request.requestType == 8) {
                    method.addHeader("SOAPAction","http://schemas.microsoft.com/DRM/2007/03/protocols/ProcessMeteringData");
                } else if (request.requestType == 9) {
                    method.addHeader("SOAPAction","http://schemas.microsoft.com/DRM/2007/03/protocols/GetMeteringCertificate");
                }
            }
            // request.data must be non-null here; the entity length is its exact size. The cast
            // holds because httpTransaction builds an HttpPost whenever httpMethod is not 16.
            ByteArrayInputStream is = new ByteArrayInputStream(request.data);
            InputStreamEntity postBody = new InputStreamEntity(is, request.data.length);      
            // requestType 1 sends a ROAP PDU; all other POSTs are sent as UTF-8 XML.
            if(request.requestType == 1){
                postBody.setContentType("application/vnd.oma.drm.roap-pdu+xml");
            } else {
                postBody.setContentType("text/xml; charset=utf-8");
            }
            ((HttpPost)method).setEntity(postBody);
        }
        // Added to every request, GET or POST, so responses are not served from a cache.
        method.addHeader("Connection", "Keep Alive, Keep-Alive");
        method.addHeader("Cache-Control", "no-cache");
        method.addHeader("Pragma", "no-cache");
                
        // Only requestType 1 announces DRM-Version 2.1.
        if(request.requestType == 1){
            method.addHeader("DRM-Version", "2.1");
        }

        return 0;
    }

    /**
     * Feeds the body to the session in chunks of up to 4096 bytes, then finishes the session step
     * and reads any follow-up request. A len of 0 means read until end of stream. It returns 0 or
     * -1.
     */
    private int processData(InputStream stream, long len)
    {
        int bytesRead;
        int totalRead = 0;        
        byte[] data = new byte[READ_UNIT];
        int drmStatus;

        try {
            // Unbounded mode: any number of bytes, including none, is accepted before end of
            // stream.
            if (0 == len) {
                while(true) {                    
                    if (isInterrupt()) {
                        setError(ERROR_INTERRUPTED, null, null);
                        return -1;
                    } 
                    bytesRead = stream.read(data);
                    if (bytesRead == -1) {
                        break;
                    }
                    if(0 != objSession.processUpdate(data, bytesRead)) {
                        setError(ERROR_INTERNAL, null, null);
                        return -1;
                    }                
                }               
            } else {
                // Bounded mode: for len 10000, reads of 4096, 4096 and 1808 bytes reach 10000 and
                // stop, and shorter reads simply loop more times. End of stream before len is an
                // internal error.
                while(totalRead < len)
                {
                    if (isInterrupt()) {
                        setError(ERROR_INTERRUPTED, null, null);
                        return -1;
                    }
                    bytesRead = stream.read(data);
                    if(bytesRead == -1){
                        setError(ERROR_INTERNAL, null, null);
                        return -1;
                    }
                    
                    if(0 != objSession.processUpdate(data, bytesRead)) {
                        setError(ERROR_INTERNAL, null, null);
                        return -1;
                    }
                    
                    totalRead += bytesRead;                             
                }
            }
            
            if (isInterrupt()) {
                setError(ERROR_INTERRUPTED, null, null);
                return -1;
            } 

            // processStatus returning -1 aborts; 2 or 3 need the user's confirmation before
            // processEnd.
            drmStatus = objSession.processStatus();
            if(drmStatus == -1){
               setError(ERROR_INTERNAL, null, null);
               return -1;
            }
            
            // statuses 2 and 3 need the user's confirmation when a handler is present
            int deliveryMode = 2;
            if(drmStatus == 2 || drmStatus == 3) {
                if (null != handler) {
                    // After the prompt, the thread polls every 500 ms until setUserConfirm runs.
                    // Interrupting the thread makes sleep throw InterruptedException, which is
                    // caught below.
                    sendStatus(STATUS_GET_CONFIRM);
                    
                     while(userConfirm == 0) {
                         Thread.sleep(500);
                     }

                     // A declined prompt (2) is reported as ERROR_INTERRUPTED, the same as a
                     // cancelled download.
                     if (userConfirm == 0 || userConfirm == 2) {
                         setError(ERROR_INTERRUPTED, null, null);
                         return -1;
                     } 
                     // Progress is reported again so the handler knows work has resumed after the
                     // prompt.
                     sendStatus(STATUS_PROGRESS);
                } else {
                    deliveryMode = 1;
                }
            }
            
            if (isInterrupt()) {
                setError(ERROR_INTERRUPTED, null, null);
                return -1;
            }
            
            // -1 means failure and is mapped from getFailReason; 4 means the session has another
            // request to send.
            int status = objSession.processEnd(deliveryMode, null);
            if(status == -1) {

                // Reason 3 maps to ERROR_RO_CORRUPTED and 5 to ERROR_OUT_OF_STORAGE. Reasons 1, 2
                // and 4 stay internal errors but carry the session's fail info 1 and 2 as the
                // FailInfo message and redirect URL.
                int failReason = objSession.getFailReason();
                switch(failReason)
                {
                    case 0:
                        setError(ERROR_INTERNAL, null, null);
                        break;

                    case 1:
                    case 2:
                    case 4:
                        setError(ERROR_INTERNAL, objSession.getFailInfo(1),
                                                 objSession.getFailInfo(2));
                        break;

                    case 3:
                        setError(ERROR_RO_CORRUPTED, null, null);
                    break;
                    case 5:
                        setError(ERROR_OUT_OF_STORAGE, null, null);
                        break;

                    default:
                        setError(ERROR_INTERNAL, null, null);
                       break;
                }
                return -1;
            }
            else if(status == 4){
                // The request stored here is sent on processRequest's next loop.
                nextRequest = objSession.getNextRequest();
            }
        } catch(InterruptedException e) {
            // Sleep clears the thread's interrupt flag when it throws, so the field keeps later
            // checks aware of it.
            interrupted = true;
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        } catch (ClosedByInterruptException e) {
            interrupted = true;
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        } catch(IOException e) {
            e.printStackTrace();
            setError(ERROR_CONNECT, null, null);
            return -1;
        } catch (Exception e) {
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }
        return 0;
    }
    
    /**
     * Destroys the session on every call while one exists: reason 1 for 404, 2 for connection
     * errors, 3 otherwise. It records only the first error. For example, an ERROR_CONNECT followed
     * by a cleanup failure leaves errorCode at ERROR_CONNECT.
     */
    private void setError(int code, String msg, String URL)
    {
        if (null != objSession) {
            Log.d(TAG, "setError() : Destroy session errCode = "+code);            
            // The destroy reason follows the code passed in, even when an earlier error code is
            // already stored.
            if (code == ERROR_HTTP_404) {
                objSession.destroySession(1);
            } else if (code == ERROR_CONNECT) {
                objSession.destroySession(2);
            } else {
                objSession.destroySession(3);
            }
            objSession = null;
        }

        if (ERROR_NONE != errorCode) {
            return;
        }
        
        errorCode  = code;
        
        // FailInfo is built only for the first error, because the return above skips later calls.
        if (null != msg) {
            failInfo = new FailInfo(errorCode, msg, URL);
        }
    }

    /**
     * Called on this client's own thread, so Thread.currentThread() is this thread when run
     * executes after start().
     */
    private boolean isInterrupt() {
        if (Thread.currentThread().isInterrupted() || interrupted) {
            Log.w(TAG, "Thread was interrupted");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends nothing without a handler or after an interrupt, so a cancelled download sends no
     * final status.
     */
    private void sendStatus(int state) {
        if(null == handler) {
            return;
        }

        if (isInterrupt()) {
            return;
        }

        if(state == STATUS_SUCCESS) {
            handler.sendEmptyMessage(STATUS_SUCCESS);
        } else if(state == STATUS_PROGRESS) {  
            handler.sendEmptyMessage(STATUS_PROGRESS);
        } else if(state == STATUS_GET_CONFIRM) { 
            handler.sendEmptyMessage(STATUS_GET_CONFIRM);
        } else if(state == STATUS_ERROR) {
            // An error status with no recorded code is dropped instead of sent.
            if(errorCode == ERROR_NONE) {
                return;
            } 

            Message msg = null;    
            // obtainMessage puts errorCode in arg1, 0 in arg2 and, when present, FailInfo in obj.
            if (null != failInfo) {               
                 msg = handler.obtainMessage(STATUS_ERROR, errorCode, 0, failInfo);                 
             } else {               
                 msg = handler.obtainMessage(STATUS_ERROR, errorCode, 0);               
             }

            handler.sendMessage(msg);
        }
    }

    /**
     * Meant to be called from another thread, usually the handler's, to answer a
     * STATUS_GET_CONFIRM prompt.
     */
    public void setUserConfirm(boolean flag) {
        if( flag )
            userConfirm = 1;
        else
            userConfirm = 2;
    }


    /**
     * Used in the User-Agent when Build.VERSION.RELEASE does not start with a digit.
     */
    private static final String PREVIOUS_VERSION = "3.1";

    /**
     * Used only as a first-call marker; the class monitor in getUserAgentString guards these three
     * statics, which all instances share.
     */
    private static Object sLockForLocaleSettings;
    private static Locale sLocale;
    private static String cachedUA;
    
    /**
     * Returns the cached User-Agent string, rebuilt when the default locale changes.
     */
    private String getUserAgentString() {
        // On the first call sLocale takes the current default locale. The string is rebuilt only
        // when the default locale has changed or nothing is cached yet. sLocale is updated before
        // getCurrentUserAgent runs because that method reads it.
        synchronized (DrmDldClient.class) {
        if (sLockForLocaleSettings == null) {
            sLockForLocaleSettings = new Object();
            sLocale = Locale.getDefault();
        }

        Locale locale = Locale.getDefault();

        if (!sLocale.equals(locale) || cachedUA == null) {
            sLocale = locale;
            cachedUA = getCurrentUserAgent();
        }
        return cachedUA;
        }
    }
    
    /**
     * Maps the old ISO 639 codes iw, in and ji to he, id and yi; other codes are returned
     * unchanged, and null stays null.
     */
    private static String convertObsoleteLanguageCodeToNew(String langCode) {
        if (langCode == null) {
            return null;
        }

        if ("iw".equals(langCode)) {
            // Hebrew
            return "he";
        } else if ("in".equals(langCode)) {
            // Indonesian
            return "id";
        } else if ("ji".equals(langCode)) {
            // Yiddish
            return "yi";
        }
        return langCode;
    }
    
    
    /**
     * Builds the User-Agent from sLocale and Build values. With RELEASE "7", locale iw_IL,
     * CODENAME "REL", MODEL "M1", ID "B1" and PRODUCT "p1", it returns the http.agent property (or
     * "Dalvik" if unset), then " (7; he-il; M1 Build/B1) p1".
     */
    private synchronized String getCurrentUserAgent() {
        Locale locale = sLocale;
        StringBuffer buffer = new StringBuffer();
        String version = android.os.Build.VERSION.RELEASE;
        // An empty release string gives "1.0", and one starting with a non-digit gives
        // PREVIOUS_VERSION.
        if (version.length() > 0) {
            if (Character.isDigit(version.charAt(0))) {
                buffer.append(version);
            } else {
                buffer.append(PREVIOUS_VERSION);
            }
        } else {
            buffer.append("1.0");
        }
        buffer.append("; ");
        String language = locale.getLanguage();
        if (language != null) {
            language = convertObsoleteLanguageCodeToNew(language);
            buffer.append(language);
            // The country is added in lower case, so US becomes "-us"; an empty country adds
            // nothing.
            String country = locale.getCountry();
            if (country != null && country.length() > 0) {
                buffer.append("-");
                buffer.append(country.toLowerCase());
            }
        } else {
            // default to "en"
            buffer.append("en");
        }
        
        buffer.append(";");
                
        // The model is included only on release builds, where CODENAME is "REL".
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append(" ");
                buffer.append(model);
            }
        }
        // An empty Build.ID leaves out the " Build/" part completely.
        String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }
        // The framework's web_user_agent and config_product strings are not in the platform: the
        // VM's http.agent, the buffer above and Build.PRODUCT make the agent instead.
        return System.getProperty("http.agent", "Dalvik") + " (" + buffer + ") " + Build.PRODUCT;
    }

}
