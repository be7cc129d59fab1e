/*
 * Wraps the VoIP client engine for an Android service: it copies engine files and configuration
 * out of app resources, starts or restarts the engine, registers the H.323 and SIP identities, and
 * tracks up to three calls (incoming, active, held) that the dial, answer, hold and disconnect
 * methods move between slots. Engine callbacks for registration, network changes, trouble
 * notifications and new incoming calls update shared GlobalStorage flags and forward state to
 * AppService. Presence and page-mode instant messaging go through the first client of ASF provider
 * 1, with inner listener classes for login, contacts, presence and message sessions. The expected
 * order is AutoStart, then the engine's started notification, which registers identities, then
 * presence once SIP registration succeeds; unregister and destruct tear these down again. When the
 * configuration asks for it, linear audio and video frames from the engine are appended to raw
 * files on external storage.
 */
package com.calmelio.beehd.appl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.calmelio.beehd.api.RvV2oipCall;
import com.calmelio.beehd.api.RvV2oipClient;
import com.calmelio.beehd.api.RvV2oipClientCb;
import com.calmelio.beehd.asf.RvAsfClient;
import com.calmelio.beehd.asf.RvAsfContact;
import com.calmelio.beehd.asf.RvAsfIMPageModeFeature;
import com.calmelio.beehd.asf.RvAsfIMPageModeSession;
import com.calmelio.beehd.asf.RvAsfPresenceFeature;
import com.calmelio.beehd.asf.RvAsfPresenceInfo;
import com.calmelio.beehd.asf.RvAsfProvider;
import com.calmelio.beehd.defs.CallVideoDirection;
import com.calmelio.beehd.defs.RvV2oipCallProtocol;
import com.calmelio.beehd.defs.RvV2oipCallRejectReason;
import com.calmelio.beehd.defs.RvV2oipCallSignalingInfo;
import com.calmelio.beehd.defs.RvV2oipCallType;
import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.defs.RvV2oipCfgParamObj;
import com.calmelio.beehd.defs.RvV2oipClientNetworkInterfaceChangeType;
import com.calmelio.beehd.defs.RvV2oipClientNotifierData;
import com.calmelio.beehd.defs.RvV2oipClientPermissionType;
import com.calmelio.beehd.defs.RvV2oipClientWinType;
import com.calmelio.beehd.defs.RvV2oipClientWindowConfig;
import com.calmelio.beehd.defs.RvV2oipIncomingCallParams;
import com.calmelio.beehd.defs.RvV2oipMediaDirection;
import com.calmelio.beehd.defs.RvV2oipMediaLinearAudioFrameParams;
import com.calmelio.beehd.defs.RvV2oipMediaLinearVideoFrameParams;
import com.calmelio.beehd.defs.RvV2oipMediaType;
import com.calmelio.beehd.defs.RvV2oipMediaVideoFrameFormat;
import com.calmelio.beehd.defs.RvV2oipRegType;
import com.calmelio.beehd.defs.RvV2oipTransferParty;
import com.calmelio.beehd.defs.RvV2oipTransferState;
import com.calmelio.beehd.gui.AppService;
import com.calmelio.beehd.gui.GlobalStorage;
import com.calmelio.beehd.utils.ILogger;
import com.calmelio.beehd.utils.RvHV2OIPCALL;
import com.calmelio.beehd.utils.RvHV2OIPCALLAPP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jallanor.uctogether.R;

/**
 * The instance is both the engine client (by inheritance) and its callback sink; callbacks are set
 * in the constructor and again right after construct(), so every engine event lands on this same
 * object and its call slots.
 */
public class BeehdServiceInt extends RvV2oipClient implements ILogger, RvV2oipClientCb
{
    /**
     * Address treated as "not configured": a presence address containing it stops ASF start and
     * contact add/remove, and an XDM address equal to it leaves the aggregation proxy empty.
     */
    private final String LOCAL_IP_DEFAULT = "0.0.0.0";
    /**
     * Set from the runtime class name in the constructor, so a subclass logs under its own name.
     */
    private final String LOG_TAG;

    //GlobalStorage
    public GlobalStorage mStorage = new GlobalStorage();
    
    /**
     * Refreshed from the "sip_useRegistrar" preference in updateConfig; it gates SIP register and
     * refresh, the readiness check in isRegReady and the termination check in unregisteredEv.
     */
    private boolean m_bUseRegistrar = false;
    /**
     * Call offered by callNewEv that is not answered or rejected yet; while it is non-null,
     * callNewEv rejects any further incoming call.
     */
    private BeehdCall m_incomingCall;
    /**
     * Call parked by answer, HoldRetrieve or an engine-started outgoing call; HoldRetrieve swaps
     * it with m_activeCall, and callDisconnect drops it when there is no active call.
     */
    private BeehdCall m_heldCall;
    /**
     * Call that dialing, DTMF, mute, speaker, camera, bitrate and the other per-call actions work
     * on; each of those returns -1 and logs when it is null.
     */
    private BeehdCall m_activeCall;
    /**
     * Created fresh by each TransferStart; TransferComplete dereferences it, so it must not be
     * called before a TransferStart that got past its no-call check.
     */
    private BeehdTransfer m_transfer;
    /**
     * Loaded from the "showCallInfo" preference; while true, the call-info task is toggled on the
     * call leaving the active slot and again on the call entering it.
     */
    private boolean m_showCallInfo = false;
    
    /**
     * Reset to false at the start of every transfer and set to true only when TransferComplete
     * receives true.
     */
    public boolean m_isTransferComplete;
    
    /**
     * Default before updateConfig overwrites it from the "presenceEnabled" preference; it gates
     * starting and stopping presence and the presence path in unregister.
     */
    private boolean m_bUsePresence = true;
    /**
     * Becomes true only after asfStartPresence has set its listener, published ONLINE and loaded
     * contacts; asfStopPresence clears it first, so a second stop does nothing.
     */
    private boolean mIsAsfStarted = false;
    /**
     * Loaded from "IMsgEnabled"; asfClientStart creates an ASF client if either this or presence
     * is enabled.
     */
    private boolean m_bUseIM = false;
    /**
     * Set when the ASF client reports login status 2 and cleared in onLogoff; unregister reads it
     * to decide whether SIP unregistration waits for the presence logoff.
     */
    private boolean m_bAsfClientLoggedIn = false;
    
    /**
     * Both identities are created in regIdentities when the engine reports it has started;
     * unregister, destruct, restart and the registration callbacks dereference them, so they
     * expect that step to have run.
     */
    private BeehdIdentity sipId;
    private BeehdIdentity h323Id;
    
    //UI objects
    public AppService mAppService;
    
    //Linear video and audio export file handles
    //Will be non-null when using linear video and audio buffer export
    private FileOutputStream m_fVideoRxFile = null;
    /**
     * Receives received frames of the PNC stream type, kept apart from the other received video so
     * the two streams do not interleave in one file.
     */
    private FileOutputStream m_fVideoRxPncFile = null;
    /**
     * Receives transmitted video frames; callLinearVideoBufferExportEv routes every non-receiver
     * frame here.
     */
    private FileOutputStream m_fVideoTxFile = null;
    /**
     * Audio export handles follow the same rule as video: opened only when
     * "bExportLinearAudioBuffers" is "1" and left null if the file can't be created.
     */
    private FileOutputStream m_fAudioRxFile = null;
    private FileOutputStream m_fAudioTxFile = null;
    
    //////////////////////////////////////////////////////////////////////
    public BeehdServiceInt(AppService appService)
    {
        // Only the Java object is built here; the engine itself is constructed later, inside
        // AutoStart's non-restart branch.
        super();
        LOG_TAG = getClass().getName();
        // Set before construct() so the engine has a callback target from the start; AutoStart
        // sets it again after construct().
        super.setCallbacks(this);
        mAppService = appService;
        // Static hook, so every BeehdTransfer reaches the most recently created service instance.
        BeehdTransfer.m_client = this;
    }
    /**
     * ILogger output goes to logcat at info level under the class-name tag.
     */
    @Override
    public void logLine(String line)
    {
        Log.i(LOG_TAG, line);
    }
    /**
     * Public entry for a first start; ReStart takes the restart branch of the same private method.
     */
    public int AutoStart(Context ctx)
    {
        return AutoStart(false, ctx);
    }
    /**
     * Reads a whole raw resource into a String using the platform default charset; returns null
     * and logs if anything throws.
     */
    private String rawFileToString(int rawFileId)
    {
        String sReturn = null;
        
        try
        {
            InputStream is = mAppService.getApplicationContext().getResources().openRawResource(rawFileId);
            // The buffer is sized from available() and filled with a single read, so the result
            // holds as many bytes as available() reports.
            int size = is.available();
            
            byte[] buffer = new byte[size];

            is.read(buffer, 0, size);
            is.close();

            sReturn = new String(buffer);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "rawFileToString("+rawFileId+") failed: "+e.getMessage());
            sReturn = null;
        }

        return sReturn;
    }
    /**
     * Copies a raw resource into the app's private files directory under fname; errors are only
     * logged, leaving any earlier copy or none.
     */
    private void rawFileToFile(int rawFileId, String fname)
    {
        try
        {
            InputStream sInFile = mAppService.getApplicationContext().getResources().openRawResource(rawFileId);
            int sInFileSize = sInFile.available(); 
            byte[] aecBuffer = new byte[sInFileSize];  
            sInFile.read(aecBuffer, 0,sInFileSize);   
            sInFile.close();
            // Mode 0 is private mode, which replaces any existing file of that name instead of
            // appending.
            FileOutputStream fOutFile = mAppService.getApplicationContext().openFileOutput(fname, 0);     
            try
            {
                fOutFile.write(aecBuffer, 0, sInFileSize);
                fOutFile.flush();
            }
            finally
            {
                // Closed in finally so the output handle is released even when the write throws.
                fOutFile.close();
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "rawFileToFile("+rawFileId+", \""+fname+"\" failed: "+e.getMessage());
        }
    }
    
    //Returns the consumer-visible device name used for displays including phone model
   
    private String getDeviceName()
    {
        // The name is matched against section headers of aec_model_cfg; e.g. manufacturer "acme",
        // model "Phone 2" gives "Acme Phone 2", while model "acme X" already starts with the
        // manufacturer and gives just "Acme X".
        String sReturn = null;
        
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Prevents the manufacturer appearing twice when the model string already begins with it;
        // the comparison is case-sensitive.
        if (model.startsWith(manufacturer))
        {
            sReturn = capitalize(model);
        }
        else
        {
            sReturn = capitalize(manufacturer)+" "+model;
        }
        
        return sReturn;
    }
    
    /**
     * Upper-cases only the first character and returns "" for null or empty input; e.g. "acme"
     * becomes "Acme" and "ACME" is returned unchanged.
     */
    private String capitalize(String s)
    {
        String sReturn = null;
        
        if (s == null || s.length() == 0)
        {
            sReturn = "";
        }
        else
        {
            char first = s.charAt(0);
            if (Character.isUpperCase(first))
            {
                sReturn = s;
            }
            else
            {
                sReturn = Character.toUpperCase(first) + s.substring(1);
            }
        }
        return sReturn;
    }
     
    /**
     * Prepares files and configuration buffers, then either restarts the running engine or
     * constructs, configures and starts a new one; returns the last engine call's result, or 0
     * when an exception is thrown before any call returns.
     */
    private int AutoStart(boolean bRestart, Context ctx)
    {
        Log.d(LOG_TAG, "AutoStart() - bRestart = "+bRestart);
        int res = 0;
       
        // Presence counts as not started until the engine registers SIP again and asfStartPresence
        // runs.
        mIsAsfStarted = false;
        String sdcIniBuffer = null;
        // Starts empty so aec.ini is written with zero bytes when no device section matches.
        String aecIniBuffer = "";
        
        
        String devName = getDeviceName();
        
        // Create a Pattern to do matching of device names as in aec_model_cfg file
        String regxStr = "\\[([^\\]]+)\\]";
        // Matches a bracketed header such as "[name]"; the text between the brackets is taken with
        // substring rather than a group.
        Pattern ptrn = Pattern.compile(regxStr);
        Log.d(LOG_TAG, "Device name=" + devName);
        
        String aecCfgBuffer = rawFileToString(R.raw.aec_model_cfg);
        
        Matcher match = ptrn.matcher(aecCfgBuffer);
        
        // 0 means no section found; the loop ends at the first header whose name is contained in
        // the device name, so earlier sections win when several match.
        int devIdx = 0;
        while (match.find() && devIdx <= 0)
        {
            Log.d(LOG_TAG, "Device pattern=" + aecCfgBuffer.substring(match.start()+1, match.end()-1));
            // A header matches when its name is a substring of the device name; e.g. header "Phone
            // 2" matches device "Acme Phone 2".
            if (devName.contains(aecCfgBuffer.substring(match.start()+1, match.end()-1)))
            {
                // Skips the single character after ']' (usually the line break); e.g. for "[Phone
                // 2]\n..." at offset 0 the match ends at 9 and the section starts at 10.
                devIdx = match.end()+1;
            }
        }
        
        Log.d(LOG_TAG, "Device index=" + devIdx);
        if (devIdx > 0)
        {
            //Find next device-like '[' and use it to take only the device specific part; the last
            //device's part runs to the end
            int nextIdx = aecCfgBuffer.indexOf('[', devIdx+1);
            // Takes the text up to the next '[' or to the end of the buffer; e.g. section start 10
            // and next '[' at 40 gives substring(10, 40).
            aecIniBuffer = aecCfgBuffer.substring(devIdx, nextIdx < 0 ? aecCfgBuffer.length() : nextIdx);
        }
        
        //To allow for a case where no device in aec_model_cfg matches, results in aec.ini file size = 0
        //instead of keeping the old file
        try
        {
            // aec.ini is always rewritten, even empty, so a stale section from an earlier run
            // can't survive a device with no match.
            FileOutputStream fOutFile = mAppService.getApplicationContext().openFileOutput("aec.ini", 0);
            fOutFile.write(aecIniBuffer.getBytes());
            fOutFile.flush();
            fOutFile.close();
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "write aec.ini failed: "+e.getMessage());
       }
        
        File path = mAppService.getApplicationContext().getFilesDir();
        Log.d(LOG_TAG, "Files dir="+path.getAbsolutePath());
                
        // These resources are recopied on every start, overwriting whatever copies are in the
        // files directory; mute_cif.yuv is the default that updateConfig points the engine at.
        rawFileToFile(R.raw.sbacp, "sbacp.cfg");
        rawFileToFile(R.raw.sip_stack_ca_cert, "sip_stack_ca_cert.pem");
        rawFileToFile(R.raw.localhost_key_cert, "localhost_key_cert.pem");
        rawFileToFile(R.raw.ringback, "ringback.wav");
        rawFileToFile(R.raw.mute_cif, "mute_cif.yuv");


        // Defaults from raw resources; the files read below can replace the license and add a
        // second configuration layer.
        String rawCfgBuffer = rawFileToString(R.raw.rvbeehd);
        String rawLicBuffer = rawFileToString(R.raw.license);

        //Read configuration from the app's own files folder (other apps can write to the SD card)
        //and license from SD card if present, overriding content to simplify testing (defaults
        //still required to be present in raw resources)
        String state = Environment.getExternalStorageState();
        // The override block runs only when external storage is mounted, read-only included,
        // though the configuration file itself is read from the app's files directory.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            File extDir = Environment.getExternalStorageDirectory();
            File fCfg = new File(mAppService.getApplicationContext().getFilesDir(),"rvbeehd.ini");
            if (fCfg.exists())
            {
                try
                {
                    FileInputStream cfg = new FileInputStream(fCfg);
                    int iCfg = cfg.available(); 
                    byte[] cfgBuffer = new byte[iCfg];  
                    cfg.read(cfgBuffer, 0,iCfg);
                    cfg.close();
                    // Kept separate from rawCfgBuffer and applied after it, so its settings
                    // override the defaults.
                    sdcIniBuffer = new String(cfgBuffer);
                    Log.e(LOG_TAG, "AutoStart("+bRestart+") read from '"+fCfg.getAbsolutePath());
                }
                catch (Exception e)
                {
                    Log.e(LOG_TAG, "AutoStart("+bRestart+") failed to read '"+fCfg.getAbsolutePath()+"': "+e.getMessage());
                }
            }
            // The license override comes from the external storage root and replaces the
            // raw-resource license entirely.
            File fLic = new File(extDir,"license.lic");
            if (fLic.exists())
            {
                try
                {
                    FileInputStream lic = new FileInputStream(fLic);
                    int iLic = lic.available(); 
                    byte[] licBuffer = new byte[iLic];
                    lic.read(licBuffer, 0,iLic);
                    lic.close();
                    rawLicBuffer = new String(licBuffer);
                    Log.e(LOG_TAG, "AutoStart("+bRestart+") read from SD'"+fLic.getAbsolutePath());
                }
                catch (Exception e)
                {
                    Log.e(LOG_TAG, "AutoStart("+bRestart+") failed to read '"+fLic.getAbsolutePath()+"': "+e.getMessage());
                }
            }
        }

        try
        {
            // The restart branch expects the identities from an earlier start to exist, since it
            // resets their flags after restarting.
            if (bRestart)
            {
                int timeToWait = 1; // In seconds
                // Preferences are pushed before restart so the restarted engine picks up current
                // settings.
                updateConfig(ctx);
                Log.d(LOG_TAG, "calling restart()");
                res = restart(timeToWait);
                Log.d(LOG_TAG, "restart() returned: " + Integer.toString(res));
                // A failed restart is reported to the service, but the identity flags below are
                // still reset.
                if(res != 0)
                {
                    mAppService.notifyRestartFailed();
                }
                // Clears added/ready/registered on both identities so isRegReady and the
                // unregister paths treat them as fresh after the restart.
                h323Id.bAdded = false;
                h323Id.bReady = false;
                h323Id.bRegistered = false;
                sipId.bAdded = false;
                sipId.bReady = false;
                sipId.bRegistered = false;
            }
            else
            {
                // Builds the engine; the later calls in this branch configure it and must come
                // after this one.
                res = super.construct();
                Log.d(LOG_TAG, "construct() returned: " + Integer.toString(res));

                super.setCallbacks(this);

                // The license is set before configuration; both use the developer permission type.
                res = setLicenseBuffer(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        rawLicBuffer);
                Log.d(LOG_TAG, "veClient.setConfigParam(LicenseBuffer) returned: " + Integer.toString(res));

                res = setConfig(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        rawCfgBuffer);
                Log.d(LOG_TAG, "veClient.setConfig() returned: " + Integer.toString(res));
                // The files-directory configuration is layered on top of the raw defaults only
                // when it was read.
                if (sdcIniBuffer != null)
                {
                    res = setConfig(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                            sdcIniBuffer);
                    Log.d(LOG_TAG, "veClient.setConfig() returned: " + Integer.toString(res));
                }
                // Runs last so user preferences override both ini sources.
                updateConfig(ctx);
                
                // Check if linear video and audio buffer export mode is on
                String exportStrVideo = this.getConfigParamValue(
                        RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper, 
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo, 
                        "bExportLinearVideoBuffers", "");
                if (exportStrVideo.equals("1"))
                {
                    openLinearVideoExportFile();
                    // Only video export sets this shared flag; audio export has no matching flag.
                    GlobalStorage.bExportLinearVideoBuffers = true;
                }
                String exportStrAudio = this.getConfigParamValue(
                        RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper, 
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeAudio, 
                        "bExportLinearAudioBuffers", "");
                if (exportStrAudio.equals("1"))
                {
                    openLinearAudioExportFile();
                }
                
                // The engine later reports it has started through troubleNotifierEv, which loads
                // the IOT options and registers identities.
                res = start();
                Log.d(LOG_TAG, "veClient.start() returned: " + Integer.toString(res));
            }
        }
        catch(Exception e)
        {
            // res keeps the last assigned value, so a partial failure may still return 0.
            Log.e(LOG_TAG, "AutoStart("+bRestart+") failed: "+e.getMessage());
        }
        return res;
    }
    
    /**
     * Opens the three video export files in the external storage root; each file is truncated or
     * created on its own, and a failure leaves only that handle null, which the frame callback
     * then logs per frame.
     */
    private void openLinearVideoExportFile()
    {
        String state = Environment.getExternalStorageState();
        // Requires writable storage, unlike the configuration read, which also accepts read-only
        // media.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File extDir = Environment.getExternalStorageDirectory();
            try {
                File fVideoRxFileHandle = new File(extDir,"m_video_rx_file.raw");
                m_fVideoRxFile = new FileOutputStream(fVideoRxFileHandle);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "openLinearVideoExportFile() - couldn't open m_video_rx_file.raw file");
                m_fVideoRxFile = null;
            }

            try {
                File fVideoRxPncFileHandle = new File(extDir,"m_video_rx_pnc_file.raw");
                m_fVideoRxPncFile = new FileOutputStream(fVideoRxPncFileHandle);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "openLinearVideoExportFile() - couldn't open m_video_rx_pnc_file.raw file");
                m_fVideoRxPncFile = null;
            }

            try {
                File fVideoTxFileHandle = new File(extDir,"m_video_tx_file.raw");
                m_fVideoTxFile = new FileOutputStream(fVideoTxFileHandle);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "openLinearVideoExportFile() - couldn't open m_video_tx_file.raw file");
                m_fVideoTxFile = null;
            }
        }
        else
        {
            Log.e(LOG_TAG, "openLinearVideoExportFile() - External Storage not mounted or not writable");
        }
    }

    /**
     * Flushes and closes each open video file and nulls its field, so a repeated call does
     * nothing; an IOException on one file skips the files after it.
     */
    private void closeLinearVideoExportFile()
    {
        try
        {
            if (m_fVideoRxFile != null)
            {               
                m_fVideoRxFile.flush();
                m_fVideoRxFile.close();
                m_fVideoRxFile = null;
            }
            if (m_fVideoRxPncFile != null)
            {
                m_fVideoRxPncFile.flush();
                m_fVideoRxPncFile.close();
                m_fVideoRxPncFile = null;
            }   
            if (m_fVideoTxFile != null)
            {
                m_fVideoTxFile.flush();
                m_fVideoTxFile.close();
                m_fVideoTxFile = null;
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "closeLinearVideoExportFile() failed in closing audio export files");
        }
    }
    
    /**
     * Same scheme as video: receive and transmit audio files in the external storage root, each
     * left null if it can't be opened.
     */
    private void openLinearAudioExportFile()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File extDir = Environment.getExternalStorageDirectory();
            try {
                File fAudioRxFileHandle = new File(extDir,"m_audio_rx_file.raw");
                m_fAudioRxFile = new FileOutputStream(fAudioRxFileHandle);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "openLinearAudioExportFile() - couldn't open m_audio_rx_file.raw file");
                m_fAudioRxFile = null;
            }
            try {
                File fAudioTxFileHandle = new File(extDir,"m_audio_tx_file.raw");
                m_fAudioTxFile = new FileOutputStream(fAudioTxFileHandle);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "openLinearAudioExportFile() - couldn't open m_audio_tx_file.raw file");
                m_fAudioTxFile = null;
            }
        }
        else
        {
            Log.e(LOG_TAG, "openLinearAudioExportFile() - External Storage not mounted or not writable");
        }
    }

    /**
     * Flushes, closes and nulls the audio handles; safe to call when export was never enabled,
     * since null handles are skipped.
     */
    private void closeLinearAudioExportFile()
    {
        try
        {
            if (m_fAudioRxFile != null)
            {               
                m_fAudioRxFile.flush();
                m_fAudioRxFile.close();
                m_fAudioRxFile = null;
            }
            if (m_fAudioTxFile != null)
            {
                m_fAudioTxFile.flush();
                m_fAudioTxFile.close();
                m_fAudioTxFile = null;
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "closeLinearAudioExportFile() failed in closing audio export files");
        }
    }

    
    /**
     * Called when the engine reports it has started: creates fresh identity objects, registers
     * H.323 when compiled in and SIP only with a registrar, and reports init complete at once when
     * nothing is left to wait for, otherwise readyEv does that later.
     */
    private int regIdentities()
    {
        int res = 0;

        try
        {
            h323Id = new BeehdIdentity(this, RvV2oipRegType.H323);
            sipId = new BeehdIdentity(this, RvV2oipRegType.Sip);
            // E.g. H.323 disabled and no registrar: neither register() runs, isRegReady is true
            // and ServiceInitCompleted fires here.
            if (GlobalStorage.sCompileTimeCondition.isEnableH323())
            {
                res = h323Id.register();
                Log.d(LOG_TAG, "h323Id.register() returned: " + Integer.toString(res));
            }
            if (m_bUseRegistrar)
            {
                res = sipId.register();
                Log.d(LOG_TAG, "sipId.register() returned: " + Integer.toString(res));
            }
            if (isRegReady())
            {
                mAppService.ServiceInitCompleted();
            }
        }
        catch(Exception e)
        {
            Log.e(LOG_TAG, "regIdentities() failed: "+e.getMessage());
            // Exceptions are logged and turned into 0, so the caller can't tell a thrown failure
            // from success.
            res = 0;
        }
        
        return res;
    }
    /**
     * Starts unregistering both identities and decides whether termination finishes now or in
     * unregisteredEv; returns the last unregister result, or 0 when SIP unregistration is
     * deferred.
     */
    public int unregister()
    {
        Log.d(LOG_TAG, "unregister() started");
        boolean bWaitForUnreg = false;
        int res = 0;
        Log.d(LOG_TAG, "unregister() h323Id.bRegistered=" + h323Id.bRegistered + " sipId.bRegistered= " + sipId.bRegistered + " m_bUseRegistrar=" + m_bUseRegistrar );
        // Waiting is needed only if something was registered, because only then will an
        // unregisteredEv follow to call ServiceTermCompleted.
        if (h323Id.bRegistered)
            bWaitForUnreg = true;
        
        res = h323Id.unregister();
        Log.d(LOG_TAG, "h323Id.unregister() returned: " + Integer.toString(res));
        if (sipId.bRegistered)
            bWaitForUnreg = true;
        // SIP is unregistered directly unless presence is on, the ASF client is logged in and
        // asfStopPresence issues a logoff; in that case onLogoff clears the login flag and calls
        // unregister again, and this condition then lets the SIP unregister run.
        if (!m_bUsePresence || !m_bAsfClientLoggedIn || !asfStopPresence())
        {
           res = sipId.unregister();
           Log.d(LOG_TAG, "sipId.unregister() returned: " + Integer.toString(res));
        }
        // With nothing registered no unregister callback will arrive, so termination is reported
        // here.
        if (! bWaitForUnreg)
        {
            mAppService.ServiceTermCompleted();
        }
        return res;
    }

    /**
     * Removes the identities allowed by the compile-time flags, closes any export files, and only
     * then destroys the engine through the superclass.
     */
    @Override
    public int destruct()
    {
        Log.d(LOG_TAG, "destruct() started");
        if (GlobalStorage.sCompileTimeCondition.isEnableH323())
        {
            int res = h323Id.remove();
            Log.d(LOG_TAG, "h323Id.remove() returned: " + Integer.toString(res));
        }
        if (GlobalStorage.sCompileTimeCondition.isEnableSip())
        {
            int res = sipId.remove();
            Log.d(LOG_TAG, "sipId.remove() returned: " + Integer.toString(res));
        }
        
        // If we previously opened the lenear buffers export file then close it
        closeLinearVideoExportFile();
        closeLinearAudioExportFile();
        
        int res = super.destruct();
        
        return res;
    }
    
    /**
     * Restart entry: reapplies configuration and restarts the running engine instead of
     * constructing a new one.
     */
    public int ReStart(Context ctx)
    {
        return AutoStart(true, ctx);
    }
    
    /**
     * Pushes stored settings and preferences into the engine configuration, one setConfigParam per
     * key, with booleans written as "1"/"0"; it also refreshes m_bUseRegistrar, m_bUsePresence,
     * m_bUseIM and m_showCallInfo, which the registration and presence code read afterwards, and
     * always returns 0.
     */
    public int updateConfig(Context ctx)
    {
        {  
            // System configuration
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeSystem,"", 
                    "applicationVersion", mStorage.getAppVersion());
            
        	setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeSystem,"", 
                    "deviceName", Build.MODEL);
        	         
            // SBC configuration
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeSystem,"", 
                    "ClientCloudId", "Android_"+mStorage.getUsername());

            // Network configuration
            String localAddr = GlobalStorage.getLocalIpAddressForConfigureEngine();
            // The same local address is used for signaling and for RTP.
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork,"", 
                    "localAddress", localAddr);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork,"", 
                    "localRtpAddress", localAddr);
            // SIP TLS configuration
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeSecurity,"", 
                    "sip_tlsLocalAddresses", "0.0.0.0:5061");
            

            // Audio codec enabling
            boolean bUseG722 = GlobalStorage.mPrefs.getBoolean("useG722", true);
            boolean bUseG722p1 = GlobalStorage.mPrefs.getBoolean("useG722p1", true);
            boolean bUseAMRNB = GlobalStorage.mPrefs.getBoolean("useAMRNB", true);
            boolean bUseAMRWB = GlobalStorage.mPrefs.getBoolean("useAMRWB", true);
            boolean bUseG729  = GlobalStorage.mPrefs.getBoolean("useG729", true);
            String  sAudSysDelay  = GlobalStorage.mPrefs.getString("SystemDelay", "0");
            
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeAudio,"", 
                    "bUseG722", bUseG722 ? "1" : "0");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeAudio,"", 
                    "bUseG722p1", bUseG722p1 ? "1" : "0");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeAudio,"", 
                    "bUseAMRNB", bUseAMRNB ? "1" : "0");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeAudio,"", 
                    "bUseG729", bUseG729 ? "1" : "0");
            // The system delay is the one audio setting written with admin permission; the rest
            // use developer permission.
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeAdmin,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeAudio,"", 
                    "sAudSysDelay",""+sAudSysDelay);

            // Wideband audio enabling
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeAudio,"", 
                    "bUseAMRWB", bUseAMRWB ? "1" : "0");

            // Audio configuration
            String dtmfMode = GlobalStorage.mPrefs.getString("dtmfMode", "0");
            boolean bHearDtmf = GlobalStorage.mPrefs.getBoolean("hearDtmf", false);
            
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeAudio,"", 
                    "eDtmfMode", dtmfMode);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypePreferences,"", 
                    "bHearDtmf", bHearDtmf ? "1" : "0");
            
            // BFCP configuration
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypePreferences,"", 
                    "bfcpEnabled", GlobalStorage.mPrefs.getBoolean("bfcpEnabled", true) ? "1" : "0");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypePreferences,"", 
                    "bfcpUseTcp", GlobalStorage.mPrefs.getBoolean("bfcpUseTcp", false) ? "1" : "0");
            
            // Video configuration
            boolean bUseH263  = GlobalStorage.mPrefs.getBoolean("useH263", true);
            boolean bUseH264  = GlobalStorage.mPrefs.getBoolean("useH264", true);
            
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "bUseH263", bUseH263 ? "1" : "0");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "bUseH264", bUseH264 ? "1" : "0");
            
            boolean bForceVfuInSignaling  = GlobalStorage.mPrefs.getBoolean("bForceVfuInSignaling", false);
            boolean bForceVfuInMediaChannel  = GlobalStorage.mPrefs.getBoolean("bForceVfuInMediaChannel", false);

            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "bForceVfuInSignaling", bForceVfuInSignaling ? "1" : "0");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "bForceVfuInMediaChannel", bForceVfuInMediaChannel ? "1" : "0");

            // Written as decimal text built from the stored bandwidth value.
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "maxTotalBandwidth", ""+mStorage.getMaxTotalBandwidth());
            
            String videoMode = GlobalStorage.mPrefs.getString("videoMode", "1");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                                   "videoMode", videoMode);


            String eFecSupport = GlobalStorage.mPrefs.getString("eFecSupport", "AUTO");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "eFecSupport", eFecSupport);

            boolean bEnableNetSense  = GlobalStorage.mPrefs.getBoolean("bEnableNetSense", false);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "bEnableNetSense", bEnableNetSense ? "1" : "0");
            
            boolean bEnableVideo = GlobalStorage.mPrefs.getBoolean("useVideo", true);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "bEnableVideo", bEnableVideo ? "1" : "0");
            
            boolean bStopIncomingVideoOnMinBitrate  = GlobalStorage.mPrefs.getBoolean("bStopIncomingVideoOnMinBitrate", false);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "bStopIncomingVideoOnMinBitrate", bStopIncomingVideoOnMinBitrate ? "1" : "0");
            
            boolean bPerformBwScan  = GlobalStorage.mPrefs.getBoolean("bPerformBwScan", false);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                    "bPerformBwScan", bPerformBwScan ? "1" : "0");
         
            // When the engine has no mute frame file, it is pointed at the copy AutoStart placed
            // in the files directory, e.g. "<filesDir>/mute_cif.yuv"; a configured file is left
            // unchanged.
            String defaultMuteFile = getConfigParamValue(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper, 
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo, 
                    "muteVideoFrameFile", "");
            
            if (defaultMuteFile == null || defaultMuteFile.length() == 0){
                String path = mAppService.getApplicationContext().getFilesDir().getPath();
                String updatedMuteFile = new File(path, "mute_cif.yuv").getAbsolutePath();
                
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo,"", 
                        "muteVideoFrameFile", updatedMuteFile);
            }
            
            // H.323 identity, port and gatekeeper settings are written only when H.323 is compiled
            // in.
            if (GlobalStorage.sCompileTimeCondition.isEnableH323())
            {
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-H323", 
                        "identityUsername", ""+mStorage.getH323Username());
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-H323", 
                        "phoneNumber", mStorage.getE164PhoneNumber());

                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork,"Identity-H323", 
                        "h323_localSignalingPort", ""+mStorage.getLocalSignalingPort());
                
                String gkIp = "", gkPort = "0";
                if (GlobalStorage.mPrefs.getBoolean("h323_useGK", true))
                {
                    gkIp = mStorage.getGatekeeperIpAddress();
                    gkPort = ""+mStorage.getGatekeeperPort();
                }
                if (gkIp.contentEquals("0.0.0.0"))
                {
                    gkIp = "";
                    gkPort = "0";
                }
                
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-H323", 
                        "usernameForAuth", ""+mStorage.getH323UsernameAuth());
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-H323", 
                        "passwordForAuth", ""+mStorage.getH323Password());
                
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-H323", 
                        "h323_gatekeeperAddress", gkIp);
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-H323", 
                        "h323_gatekeeperPort", gkPort);
            }
            
            
            // SIP identity
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip", 
                    "identityUsername", ""+mStorage.getUsername());
            
            // With TLS the transport preference is not written, and the registrar port goes to the
            // TLS port key further down.
            boolean bUseTLS = mStorage.getUseSecureTransport();
            if (!bUseTLS)
            {
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip", 
                        "sip_transportType", GlobalStorage.mPrefs.getString("sip_transportType","UDP"));
            }
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip", 
                    "sip_tlsRegisterMode", bUseTLS ? "1" : "0");
            
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeSystem,"", 
                    "sip_sessionTimerExpires", GlobalStorage.mPrefs.getString("sip_sessionTimerExpires","1800"));
            
            String registrarIp = "", registrarPort = "0";
            // Loaded here before anything that reads it: regIdentities, register, isRegReady and
            // unregisteredEv all use this value.
            m_bUseRegistrar = GlobalStorage.mPrefs.getBoolean("sip_useRegistrar", false);
            if (m_bUseRegistrar)
            {
                registrarIp = mStorage.getRegistrarIp();
                registrarPort = ""+mStorage.getRegistrarPort();
            }
            Log.d(LOG_TAG, "updateConfig: m_bUseRegistrar="+m_bUseRegistrar+" registrar: "+registrarIp+":"+registrarPort);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip", 
                    "usernameForAuth", ""+mStorage.getUsernameAuth());
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip", 
                    "passwordForAuth", ""+mStorage.getPassword());
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip", 
                    "sip_registrarAddress", registrarIp);
            // The port key depends on TLS; e.g. TLS on writes "sip_registrarTlsPort", TLS off
            // writes "sip_registrarPort", with "0" when no registrar is used.
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip",
                    bUseTLS ? "sip_registrarTlsPort" :  "sip_registrarPort", registrarPort);

            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip", 
                    "sip_tlsRegisterMode", bUseTLS ? "1" : "0");

            String outboundProxyIp = "", outboundProxyPort = "0";
            // Without the outbound-proxy preference the address and port are written as "" and
            // "0", clearing earlier values.
            boolean bUseOutboundProxy = GlobalStorage.mPrefs.getBoolean("sip_useOutboundProxy", false);
            if (bUseOutboundProxy)
            {
                outboundProxyIp = mStorage.getOutboundProxyName();
                outboundProxyPort = String.valueOf(mStorage.getOutboundProxyPort());
                System.out.println("outboundProxyIp : " + outboundProxyIp + ", " + outboundProxyPort);
            }
            Log.d(LOG_TAG, "updateConfig: bUseOutboundProxy="+bUseOutboundProxy+" proxy: "+outboundProxyIp+":"+outboundProxyPort);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip", 
                    "sip_outboundProxyAddress", outboundProxyIp);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity,"Identity-Sip", 
                    "sip_outBoundProxyPort", outboundProxyPort);

            // STUN
            String stunAddress = "", stunPort = "0", stunUsername = "", stunPassword = "";
            // STUN settings are always written, empty and "0" when STUN is off, so disabling it
            // clears an earlier server.
            boolean bUseSTUN = GlobalStorage.mPrefs.getBoolean("sip_useStun", false);
            if (bUseSTUN)
            {
                stunAddress = mStorage.getStunServerAddress();
                stunPort = String.valueOf(mStorage.getStunServerPort());
                stunUsername = mStorage.getStunUsername();
                stunPassword = mStorage.getStunPassword();
                System.out.println("STUN server: "+stunAddress+":"+stunPort+", username: <"+stunUsername+">");
            }

            Log.d(LOG_TAG, "updateConfig: bUseSTUN="+bUseSTUN+" STUN server: "+stunAddress+":"+stunPort+", username: <"+stunUsername+">");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                    "sip_stunServerAddress", stunAddress);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                    "sip_stunServerPort", stunPort);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                    "sip_stunUserName", stunUsername);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                    "sip_stunPassword", stunPassword);
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                    "h323_natTraversalMode", GlobalStorage.mPrefs.getBoolean("h323_natTraversalMode", false) ? "1" : "0");


            // ICE-TURN
            String turnAddress = mStorage.getTurnServerAddress();
            String turnUsername = mStorage.getTurnUsername();
            String turnPassword = mStorage.getTurnPassword();
            boolean bUseTurn = GlobalStorage.mPrefs.getBoolean("sip_useTurn", false);
            boolean bUseICE = GlobalStorage.mPrefs.getBoolean("sip_iceEnabled", false);
            boolean bForceICE = GlobalStorage.mPrefs.getBoolean("sip_forceIce", false);
            Log.d(LOG_TAG, "updateConfig: bUseICE="+bUseICE+" bForceICE="+bForceICE+" TURN server: "+turnAddress+", username: <"+turnUsername+">");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                            "sip_iceEnabled", bUseICE ? "1" : "0");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                            "sip_forceIce", bForceICE ? "1" : "0");
            if (bUseTurn && !turnAddress.contentEquals("0.0.0.0"))
            {
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                                "sip_iceTurnServerAddress", turnAddress);
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                                "sip_iceTurnServerUserName", turnUsername);
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                                "sip_iceTurnServerPassword", turnPassword);
            }
            else if (!bUseTurn)
            {
                setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNatTraversal,"", 
                                "sip_iceTurnServerAddress", "");
            }

            
            // Presence configuration
            m_bUsePresence = GlobalStorage.mPrefs.getBoolean("presenceEnabled", true);
            // These flags decide later whether asfClientStart creates a client and whether
            // presence starts after SIP registration.
            m_bUseIM = GlobalStorage.mPrefs.getBoolean("IMsgEnabled", false);
            
            boolean automat = GlobalStorage.mPrefs.getBoolean("automatic", true);
            Log.d(LOG_TAG, "updateConfig: IMsgEnabled="+m_bUseIM+" presenceEnabled: "+m_bUsePresence);
            
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeASF,"", 
                    "IMsgEnabled", m_bUseIM ? "1" : "0");
            
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeASF,"", 
                    "presenceEnabled", m_bUsePresence ? "1" : "0");
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeASF,"", 
                    "automatic", automat ? "1" : "0");

            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper, 
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeASF, "", 
                    "presenceServerAddress",  mStorage.getPresenceAddr());
            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper, 
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeASF, "", 
                    "aggregationProxy", mStorage.getXDMAddr().length()> 0 && !mStorage.getXDMAddr().equals(LOCAL_IP_DEFAULT) ? mStorage.getXDMAddr() + ":" + mStorage.getXDMPort() : "");

            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeASF,"", 
                    "presenceServerPort", String.valueOf(mStorage.getPresencePort()));

            setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeDeveloper,
                    RvV2oipCfgGroupType.RvV2oipCfgGroupTypeASF,"", 
                    "xcapRoot", mStorage.getXDMRootDir());
            m_showCallInfo = GlobalStorage.mPrefs.getBoolean("showCallInfo", false);
            
        }
        return 0;
    }
   
    /**
     * Returns true only for address literals: four dot-separated groups of one to three digits, or
     * a bracketed IPv6 literal, each with an optional ":port"; host names and anything else give
     * false, and only the shape is checked, not the value ranges.
     */
    public static boolean checkIp(String sip)
    {  
        if(sip.matches("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(:(\\d+))?"))
            return true;
        else if(sip.matches("\\[([a-zA-Z0-9:]+)\\](:(\\d+))?"))//ipv6
            return true;
        else if(sip.matches("([\\w\\.\\-]+)(:(\\d+))?"))
            return false;
        else return false;
    }
    /**
     * Reapplies both stored window configurations, preview first, and only while the video flag is
     * set.
     */
    public void UpdateSurfaces()
    {
        if (GlobalStorage.bVideoActUseVideo)
        {
            Log.d(LOG_TAG, "UpdateSurfaces GlobalStorage.remoteWindowConfig ");
            this.setWindowConfig(GlobalStorage.previewWindowConfig);
            this.setWindowConfig(GlobalStorage.remoteWindowConfig);
        }
    }
    public BeehdCall GetActiveCall() {return m_activeCall;}
    public BeehdCall GetIncomingCall() {return m_incomingCall;}
    public BeehdCall GetHeldCall() {return m_heldCall;}
    
    /**
     * Engine-initiated outgoing call: the current active call moves to the held slot by assignment
     * alone (no hold request is sent here), and a new call on the SIP identity becomes active and
     * is linked to the engine handle both ways.
     */
    @Override
    public RvHV2OIPCALLAPP newAutoOutgoingCall(RvHV2OIPCALL hV2oipCall, String destination)
    {
        Log.d(LOG_TAG, "newAutoOutgoingCall start");
        
        if(m_activeCall != null)
        {
            if (m_showCallInfo)
            {
                m_activeCall.ToggleCallInfoTask();
            }
            m_heldCall = m_activeCall;
        }
        m_activeCall = new BeehdCall(mAppService, sipId);
        
        m_activeCall.setHandle(hV2oipCall);
        m_activeCall.getAppHandle().SetObject(m_activeCall);
        // The destination is used only when the new call has no remote URI yet.
        if (m_activeCall.remotePartyURI==null || m_activeCall.remotePartyURI.length()==0)
            m_activeCall.remotePartyURI = destination;  // XXX: Should get this value from call info from engine?
        
        if (m_showCallInfo)
        {
            m_activeCall.ToggleCallInfoTask();
        }
        Log.d(LOG_TAG, "newAutoOutgoingCall finish. ");
        return m_activeCall.getAppHandle();
    }
    
    /**
     * Creates the call object for a dial string and makes it active only when construct()
     * succeeds; returns 0 on success, -1 otherwise, and an existing active call is replaced with
     * only a warning.
     */
    public int callConstruct(String dialString)
    {
        int nReturn = -1;
        Log.d(LOG_TAG, "callConstruct("+dialString+")");
        
        if (m_activeCall != null)
        {
            Log.w(LOG_TAG, "callConstruct(): activeCall != null");
        }
        BeehdCall newActiveCall = null;
        try
        {
            // Pick the identity by the dial string prefix
            if (dialString.startsWith("H323:") && GlobalStorage.sCompileTimeCondition.isEnableH323())
            {
                newActiveCall = new BeehdCall(mAppService, h323Id);
            }
            // The SIP prefix test is case-insensitive while "H323:" is case-sensitive; e.g.
            // "sips:user@host" fails the 4-character test and passes the 5-character one,
            // selecting the SIP identity; an exception here is caught below and ends as -1.
            if ((dialString.substring(0,4).equalsIgnoreCase("SIP:") || dialString.substring(0,5).equalsIgnoreCase("SIPS:"))
                    && GlobalStorage.sCompileTimeCondition.isEnableSip())
            {
                newActiveCall = new BeehdCall(mAppService, sipId);
            }
        }
        catch(Exception e)
        {
            Log.e(LOG_TAG, "callConstruct("+dialString+"): exception while trying to create activeCall object: "+e);
        }
        if (newActiveCall == null)
        {
            Log.w(LOG_TAG, "callConstruct("+dialString+"): failed to create activeCall object");
        }
        else
        {
            if (newActiveCall.construct() == null)
            {
                Log.w(LOG_TAG, "callConstruct("+dialString+"): failed to construct() activeCall object");
                nReturn = -1;
            }
            else
            {
                m_activeCall = newActiveCall;
                nReturn = 0;
            }
        }
        return nReturn;
    }
    
    /**
     * Dials the call prepared by callConstruct, so that must run first; returns -1 without one,
     * otherwise the dial result.
     */
    public int callDial(String dialString,
            boolean bAuthentication, boolean bEncryption,
            boolean bForceNoIce,
            boolean bForceNoBfcp, boolean bForceBfcpOnTcp,
            boolean bUseTlsSipScheme)
    {
        int nReturn = 0;
        Log.d(LOG_TAG, "callDial("+dialString+") bAuthentication="+bAuthentication+" bEncryption="+bEncryption+" bForceNoIce="+bForceNoIce+" bForceNoBfcp="+bForceNoBfcp+" bForceBfcpOnTcp="+bForceBfcpOnTcp+" bUseTlsSipScheme="+bUseTlsSipScheme);
        
        String remotePartyDisplayName = null;
        // The outgoing history entry is recorded before dialing, so failed dials also appear in
        // history.
        mStorage.historyListNewEntry(dialString, remotePartyDisplayName, GlobalStorage.CallType.Outgoing);
        BeehdCall beehdCall = m_activeCall;
        if (m_activeCall == null)
        {
            Log.e(LOG_TAG, "Dial() failed - call was not constructed");
            nReturn = -1;
        }
        else
        {
            int res = beehdCall.dial(dialString,
                    bAuthentication, bEncryption,
                    bForceNoIce,
                    bForceNoBfcp, bForceBfcpOnTcp,
                    bUseTlsSipScheme);
            Log.d(LOG_TAG, "call.dial() returned: " + Integer.toString(res));

            // On a negative result both video windows are hidden and the call is destroyed and
            // released, so the active slot is empty for the next attempt.
            if(res < 0)
            {
                if (GlobalStorage.bVideoActUseVideo)
                {
                    GlobalStorage.previewWindowConfig.SetRvV2oipClientWindowConfig(RvV2oipClientWinType.Local, false, 0, 0, 0, 0, 0, 0, null);
                    this.setWindowConfig(GlobalStorage.previewWindowConfig);
                    GlobalStorage.remoteWindowConfig.SetRvV2oipClientWindowConfig(RvV2oipClientWinType.Remote, false, 0, 0, 0, 0, 0, 0, null);
                    this.setWindowConfig(GlobalStorage.remoteWindowConfig);
                }
                beehdCall.destruct();
                beehdCall.release();
                m_activeCall = null;
            }
            else if (m_showCallInfo)
            {
                beehdCall.ToggleCallInfoTask();
            }
            nReturn = res;
        }
        return nReturn;
    }
    
    
    /**
     * Answers the pending incoming call: any active call is put on hold into the held slot,
     * replacing what was held, then the incoming call becomes active; returns -1 when nothing is
     * pending.
     */
    public int callAnswer()
    {
        int nReturn = 0;
        BeehdCall beehdCall = m_incomingCall;
        
        if (m_incomingCall == null)
        {
            Log.e(LOG_TAG, "callAnswer() m_incomingCall == null");
            nReturn = -1;
            // for prevent "stuck" because of close video screen.
            // If  active call is null I send message to client activity "MSG_CLOSE_VIDEO_ACTIVITY"
            if(m_activeCall == null && m_heldCall ==null)
            { 
                Log.i(LOG_TAG, " closing video activity prevent stuck");
                mAppService.SendMessageToClients(AppService.MSG_CLOSE_VIDEO_ACTIVITY, 0, 0, null);
                Log.i(LOG_TAG, "Sent MSG_CLOSE_VIDEO_ACTIVITY");
            }
        }
        else
        {
           // The incoming slot is cleared first so callNewEv can accept another offer while this
           // one is being answered.
           m_incomingCall = null;
           
           BeehdCall oldActiveCall = m_activeCall; 
           if (m_activeCall != null)
           {
                // Hold the current call
               
               if (m_showCallInfo)
               {
                   oldActiveCall.ToggleCallInfoTask();
               }
                oldActiveCall.hold();
                m_heldCall = oldActiveCall;
                m_activeCall = null;
           }
           m_activeCall = beehdCall;
           //Move updateing flag here. We accept call and we update our state
           mAppService.UpdateVideoDirection(m_activeCall.eVideoDirection);
           mAppService.sendHoldStatusToClients(false);
           int res = beehdCall.answer();
           Log.d(LOG_TAG, "call.answer() returned: " + Integer.toString(res));
           if (m_showCallInfo)
           {
                beehdCall.ToggleCallInfoTask();
           }
           nReturn = res;
        }
        return nReturn;
    }
    
    /**
     * Drops the active call, or the held call if there is none; the held slot is cleared at once,
     * while the active slot is left for Clear; returns -1 when both are empty, otherwise the drop
     * result.
     */
    public int callDisconnect()
    {
        int nReturn = 0;
        BeehdCall beehdCall = m_activeCall;
        
        if (m_activeCall == null)
        {
            if (m_heldCall == null)
            {
                Log.e(LOG_TAG, "callDisconnect() m_activeCall == null");
                nReturn = -1;
                beehdCall = null;
            }
            else
            {
                Log.d(LOG_TAG, "callDisconnect() m_activeCall == null, disconnecting held call instead");
                beehdCall = m_heldCall;
                m_heldCall = null;
            }
        }
        if (beehdCall != null)
        {
            int res = beehdCall.drop();
            Log.d(LOG_TAG, "call.drop() returned: " + Integer.toString(res));
            nReturn = res;
        }
        return nReturn;
    }
    /**
     * Removes a finished call from the first slot that holds it, checking active, then incoming,
     * then held; one call is expected in at most one slot.
     */
    public void Clear(BeehdCall call)
    {
        if (m_activeCall == call)
        {
            m_activeCall = null;
        }
        else if(m_incomingCall == call)
        {
            m_incomingCall = null;
        }
        else if(m_heldCall == call)
        {
            m_heldCall = null;
        }
    }
    /**
     * Rejects the pending incoming call with the given code; the incoming slot is cleared later
     * through Clear, not here.
     */
    public int Reject(int rejectCode)
    {
        int nRet = 0;
        BeehdCall beehdCall = m_incomingCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "Reject() beehdCall == null");
            nRet = -1;
        }
        else
        {
             nRet = beehdCall.reject(rejectCode);
        }
        return nRet;        
    }
    /**
     * Sends one DTMF digit on the active call only, with the duration passed through unchanged.
     */
    public int SendDTMF(char dtmf, int duration)
    {
        int nRet = 0;
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "SendDTMF() beehdCall == null");
            nRet = -1;
        }
        else
        {
            Log.d(LOG_TAG, "SendDTMF("+dtmf+")");
            nRet = beehdCall.sendDTMF(dtmf, duration);
        }
        return nRet;        
    }
    /**
     * The preference flips even when there is no active call, so the -1 result still changes what
     * happens for the next call.
     */
    public int ToggleCallInfoTask()
    {
        int nRet = 0;
        m_showCallInfo = !m_showCallInfo;
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "ToggleCallInfoTask() beehdCall == null");
            nRet = -1;
        }
        else
        {
            nRet = beehdCall.ToggleCallInfoTask();
            Log.d(LOG_TAG, "call.ToggleCallInfoTask() returned: " + Integer.toString(nRet));
        }
        return nRet;        
    }
    public int Mute(RvV2oipMediaType muteChannel,  Boolean bEnable)
    {
        int nRet = 0;
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "Mute() beehdCall == null");
            nRet = -1;
        }
        else
        {
            Log.d(LOG_TAG, "Mute("+muteChannel.toString()+", "+bEnable.toString()+")");
            nRet = beehdCall.mute(muteChannel, bEnable);
        }
        return nRet;        
    }
    public int SwitchCamera(int cameraId)
    {
        int nRet = 0;
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "SwitchCamera() beehdCall == null");
            nRet = -1;
        }
        else
        {
            Log.d(LOG_TAG, "SwitchCamera("+cameraId+")");
            nRet = beehdCall.switchCamera(cameraId);
        }
        return nRet;        
    }
    public int SetBitrate(RvV2oipMediaType channelType, RvV2oipMediaDirection direction, int bitrate)
    {
        int nRet = 0;
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "SetBitrate() beehdCall == null");
            nRet = -1;
        }
        else
        {
            Log.d(LOG_TAG, "SetBitrate("+channelType+" "+direction+", "+bitrate+")");
            nRet = beehdCall.setBitrate(channelType, direction, bitrate);
        }
        return nRet;        
    }
    /**
     * The bytes are decoded with the default charset just for the log line; the raw array is what
     * is sent.
     */
    public int userData(byte []  userData)
    {
        int nRet = 0;
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "userInput() beehdCall == null");
            nRet = -1;
        }
        else
        {
            Log.d(LOG_TAG, "userData("+ new String(userData) +")");
            nRet = beehdCall.sendUserData(userData);
        }
        return nRet;
    }
    /**
     * With no active call, reports not muted.
     */
    public boolean getMuteInfo(RvV2oipMediaType channelType, RvV2oipMediaDirection direction)
    {
        BeehdCall beehdCall = m_activeCall;
        if (m_activeCall == null)
        {
            return false;
        }
        else
        {
            return beehdCall.getMuteInfo(channelType, direction);
        }
       
    }
    
    public int SetMutePicture(String pictureFilePath)
    {
        int nRet = 0;
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "SetMutePicture() beehdCall == null");
            nRet = -1;
        }
        else
        {
            Log.d(LOG_TAG, "SetMutePicture("+pictureFilePath+")");
            nRet = beehdCall.setMutePicture(pictureFilePath);
   
        }
        return nRet;        
    }
    
    public int CaptureScreen(int side, String captureFilePath)
    {
        int nRet = 0;
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "CaptureScreen() beehdCall == null");
            nRet = -1;
        }
        else
        {
            Log.d(LOG_TAG, "CaptureScreen("+captureFilePath+")");
            nRet = beehdCall.captureScreen(side, captureFilePath);
   
        }
        return nRet;        
    }
    /**
     * After switching the speaker, applies the per-device audio adjustment to the same active
     * call.
     */
    public int Speaker(Boolean bEnable)
    {
        int nRet = 0;
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            Log.e(LOG_TAG, "Speaker() beehdCall == null");
            nRet = -1;
        }
        else
        {
            Log.d(LOG_TAG, "Speaker("+bEnable.toString()+")");

            nRet = beehdCall.speaker(bEnable);
            setSpecificModelVolume(bEnable);
        }
       
        return nRet;        
    }
    /**
     * Turning the speaker on changes audio settings only for one hard-coded manufacturer and model
     * pair (case-sensitive contains checks); turning it off resets settings to 0, 0 on every
     * device; returns -1 without an active call.
     */
    private int setSpecificModelVolume (Boolean bEnable)
    {
            int res = 0;
            BeehdCall beehdCall = m_activeCall;
            if (beehdCall == null)
            {
                Log.e(LOG_TAG, "setSpecificModelVolume(): beehdCall == null");
                res = -1;
            }
            else
            {
                if (bEnable)
                {
                    String deviceName = Build.MODEL;
                    String deviceManuf = Build.MANUFACTURER;
                            
                    Log.d(LOG_TAG, "setSpecificModelVolume(): deviceName = " + deviceName + " deviceManuf = " + deviceManuf);
                    
                    if (deviceManuf.contains("samsung") && deviceName.contains("GT-I9505"))
                    {
                        res = beehdCall.changeAudioSettings(-2500, -2500);
                        if (res < 0)
                            Log.d(LOG_TAG, "setSpecificModelVolume(): ERROR - failed to change audio settings");
                    }
                }
                else
                {
                    res = beehdCall.changeAudioSettings(0, 0);
                    if (res < 0)
                        Log.d(LOG_TAG, "setSpecificModelVolume(): ERROR - failed to change audio settings");
                }
            }
            return res;
    } 

    /**
     * Unlike most per-call actions, returns 0 rather than -1 when there is no active call.
     */
    public int StartMyVideo()
    {
        int nRet = 0;
        BeehdCall beehdCall = m_activeCall;
        if(beehdCall !=null )
        {
            return beehdCall.startMyVideo();
        }
        return nRet;
    }
    public int ReduceToAudio()
    {
        int nRet = 0;
        
        BeehdCall beehdCall = m_activeCall;
        if(beehdCall !=null )
        {
            return beehdCall.reduceToAudio();
        }
        
        return nRet;
    }
    /**
     * Four cases: only active means hold it; only held means retrieve it; both means swap them
     * (hold the old active, unhold the old held); neither means nothing. Always returns 0.
     */
    public int HoldRetrieve()
    {
        Log.d(LOG_TAG, "HoldRetrieve()");
        BeehdCall oldActiveCall = m_activeCall;
        BeehdCall oldHeldCall = m_heldCall;
        
        if ((m_activeCall != null) && (m_heldCall == null))
        {
            Log.d(LOG_TAG, "HoldRetrieve() holding active call "+oldActiveCall);
            if (m_showCallInfo)
            {
                oldActiveCall.ToggleCallInfoTask();
            }
            // The hold request is sent before the slots change; the call-info task was toggled off
            // just before.
            oldActiveCall.hold();
            m_heldCall = m_activeCall;
            m_activeCall = null;
        }
        else if ((m_activeCall == null) && (m_heldCall != null))
        {
            Log.d(LOG_TAG, "HoldRetrieve() retrieving held call "+oldHeldCall);
            m_activeCall = m_heldCall;
            //Move updateing flag here. We accept call and we update our state
            mAppService.UpdateVideoDirection(m_activeCall.eVideoDirection);
            oldHeldCall.unhold();
            m_heldCall = null;
            if (m_showCallInfo)
            {
                oldHeldCall.ToggleCallInfoTask();
            }
        }
        else if ((m_activeCall != null) && (m_heldCall != null))
        {
            Log.d(LOG_TAG, "HoldRetrieve() switching from active call + "+oldActiveCall+" to  held call "+oldHeldCall);
            if (m_showCallInfo)
            {
                oldActiveCall.ToggleCallInfoTask();
            }
            // Slots are swapped before hold/unhold are requested, so callbacks raised during those
            // calls already see the new arrangement.
            m_activeCall = oldHeldCall;
            m_heldCall = oldActiveCall;
            oldActiveCall.hold();
            oldHeldCall.unhold();
            //Move updateing flag here. We change active and we update our state
            mAppService.UpdateVideoDirection(m_activeCall.eVideoDirection);
            if (m_showCallInfo)
            {
                oldHeldCall.ToggleCallInfoTask();
            }
        }
        else
        {
            Log.d(LOG_TAG, "HoldRetrieve() active "+m_activeCall+", held "+m_heldCall+", nothing to do");
        }
        return 0;
    }
    
    /**
     * Moves the incoming call to the active slot without holding the current active call and
     * empties the incoming slot.
     */
    public void SetIncomingAsActive()
    {
        Log.d(LOG_TAG, "SetIncomingAsActive() active "+m_activeCall+", incoming "+m_incomingCall);
        //If there is an active call it will be changed on call to answer
        m_activeCall = m_incomingCall;
        m_incomingCall = null;
    }

    /**
     * Only logs and returns 0.
     */
    public int End()
    {
        Log.d(LOG_TAG, "End()");
        
        return 0;
    }
    
    
//Callbacks
    public void registeredEv(RvV2oipClient eng, RvV2oipRegType regType, boolean bIsSuccess)
    {
        // Success and failure both end with NotifyRegState and ServiceInitCompleted, so the UI
        // leaves the init state either way.
        if (bIsSuccess)
        {
            Log.d(LOG_TAG, "registeredEv():VEClient passed remote registration(type=" + regType + ") Successfully");
            
            if (regType==RvV2oipRegType.Sip)
            {
                GlobalStorage.bRegisteredToSip = true;
                GlobalStorage.bSipError = false;
                // Stores the address the engine actually registered with (e.g. the public address
                // found via STUN); the failure path stores it too.
                mStorage.setStunResolvedAddress(getConfigParam(
                        RvV2oipClientPermissionType.RvV2oipPermissionTypeAdmin, 
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork, 
                        "sip_realRegistrationAddress", ""));
                 
                // Presence is started only after a successful SIP registration, so the ASF client
                // works under a registered identity.
                asfStartPresence();
                //Notify user of SIP state changed.
                mAppService.showLocalizedNotificationText(R.string.sip_registration_succeeded);
            }
            if (regType==RvV2oipRegType.H323)
            {
                GlobalStorage.bRegisteredToH323 = true;
                GlobalStorage.bH323Error = false;
                Log.d(LOG_TAG, "GateKeeperId="+h323Id.getInfo().getGateKeeperID());
                Log.d(LOG_TAG, "GateKeeperE164="+h323Id.getInfo().getGateKeeperE164());
                //Notify user of H.323 state changed.
                mAppService.showLocalizedNotificationText(R.string.h323_registration_succeeded);
                // The gatekeeper-assigned E.164 number replaces the stored one only when it is
                // non-empty.
                if (h323Id.getInfo().getGateKeeperE164().length() != 0)
                {
                    GlobalStorage.setE164PhoneNumber(h323Id.getInfo().getGateKeeperE164());
                }
            }
        }
        else
        {
            
            Log.d(LOG_TAG, "registeredEv():VEClient failed remote registration(type=" + regType + ")");
            if (regType ==RvV2oipRegType.Sip)
            {
                GlobalStorage.bRegisteredToSip = false; // Notify register failure
                GlobalStorage.bSipError = true;
                mStorage.setStunResolvedAddress(getConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeAdmin, 
                                                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork,
                                                        "sip_realRegistrationAddress", ""));

                //Notify user of SIP state changed.
                mAppService.showLocalizedNotificationText(R.string.sip_registration_failed);
            }
            if (regType==RvV2oipRegType.H323)
            {
                GlobalStorage.bRegisteredToH323 = false;
                GlobalStorage.bH323Error = true;
                //Notify user of H.323 state changed.
                mAppService.showLocalizedNotificationText(R.string.h323_registration_failed);
            }      
        }
        mAppService.NotifyRegState();
        mAppService.ServiceInitCompleted();
    }

    /**
     * Clears the registration flags for the protocol that unregistered; SIP also stops presence;
     * the service is told termination is complete once nothing is still being unregistered.
     */
    public void unregisteredEv(RvV2oipClient eng, RvV2oipRegType regType)
    {
        Log.d(LOG_TAG, "unregisteredEv(): unregistered(type=" + regType + ") Successfully");
        if (regType == RvV2oipRegType.Sip)
        {
            GlobalStorage.bRegisteredToSip = false;
            GlobalStorage.bSipError = false;
            
            mStorage.setStunResolvedAddress(getConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeAdmin, 
                                                     RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork, 
                                                     "sip_realRegistrationAddress", ""));
            asfStopPresence();
            //Notify user of SIP state changed.
            mAppService.showLocalizedNotificationText(R.string.sip_unregistered);
        }
        if (regType == RvV2oipRegType.H323)
        {
            GlobalStorage.bRegisteredToH323 = false;
            GlobalStorage.bH323Error = false;
            //Notify user of H.323 state changed.
            mAppService.showLocalizedNotificationText(R.string.h323_unregistered);
        }
        // Update the registration state indicator
        mAppService.NotifyRegState();

        // E.g. H.323 added and removing keeps waiting; H.323 not added, or added but not removing,
        // plus SIP not added or no registrar, completes termination now.
        if ((!h323Id.bAdded || !h323Id.bRemoving) && (!sipId.bAdded || !m_bUseRegistrar))
        {       
            //Not waiting for any unregister
            mAppService.ServiceTermCompleted();
        }        
    }

    /**
     * Fires per identity; init is reported complete only once isRegReady holds for all required
     * identities.
     */
    public void readyEv(RvV2oipClient eng, RvV2oipRegType regType)
    {
        Log.d(LOG_TAG, "readyEv(type=" + regType + ")");
        if (isRegReady())
        {
            mAppService.ServiceInitCompleted();
        }
    }
    
    public void contactAddedEv(RvV2oipClient eng, RvAsfContact pNewContact)
    {
        Log.d(LOG_TAG, "contactAddedEv()");
        mAppService.contactAdded (pNewContact.getUserId(), pNewContact.getDisplayName());
    }
    
    /**
     * Static, so registration state saved when an interface disappears survives until an interface
     * comes back, and all instances share it.
     */
    private static String lastRemovedAddress = "";
    private static boolean bRegisteredToSip = false;
    private static boolean bRegisteredToH323 = false;
    /**
     * On interface removal, saves and clears the registration flags, ends calls and asks the UI to
     * close video; on interface addition, restores the saved flags; no re-registration happens
     * here.
     */
    @Override
    public void onNetworkInterfaceChangeEv(RvV2oipClient eng,
            String interfaceAddress,
            RvV2oipClientNetworkInterfaceChangeType interfaceState,
            boolean isInterfaceInUse,
            boolean doAutoRegister)
    {
        try
        {
            Log.d(LOG_TAG, "onNetworkInterfaceChangeEv() address="+interfaceAddress+" state="+interfaceState.name()+" isInterfaceInUse="+isInterfaceInUse+" doAutoRegister="+doAutoRegister);
            if (interfaceState == RvV2oipClientNetworkInterfaceChangeType.RvV2oipInterfaceRemoved)
            {
                lastRemovedAddress = interfaceAddress;
                bRegisteredToSip = GlobalStorage.bRegisteredToSip;
                bRegisteredToH323 = GlobalStorage.bRegisteredToH323;
                GlobalStorage.bRegisteredToSip = false;
                GlobalStorage.bRegisteredToH323 = false;
                mAppService.NotifyRegState();
                // callDisconnect falls back to the held call only when the active slot is null, so
                // the second call reaches the held call only if the first drop has already cleared
                // the active slot through Clear.
                callDisconnect();
                callDisconnect();
                // A pending incoming call is rejected with code 603; with none, Reject just logs
                // and returns -1.
                Reject(603); //disconnect incoming call
                
                //Request GUI to close the video activity as call state is unstable
                mAppService.SendMessageToClients(AppService.MSG_CLOSE_VIDEO_ACTIVITY, 1, 0, null);
            }
            else if (interfaceState == RvV2oipClientNetworkInterfaceChangeType.RvV2oipInterfaceAdded)
            {
                //TODO: do we need compare interfaceAddress==lastRemovedAddress
                GlobalStorage.bRegisteredToSip = bRegisteredToSip;
                GlobalStorage.bRegisteredToH323 = bRegisteredToH323;
                mAppService.NotifyRegState();
            }
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "onNetworkInterfaceChangeEv failed:"+ex);
        }
    }
    /**
     * Every engine notification is first shown to the user and added to the events list; the
     * switch then acts on selected codes.
     */
    @Override
    public void troubleNotifierEv(RvV2oipClient eng, RvV2oipClientNotifierData data)
    {
        Log.d(LOG_TAG, "troubleNotifierEv() code="+data.getNotificationCode());

        mAppService.showLocalizedNotificationText(data.getNotificationCodeId());
        mStorage.eventsListNewEntry(new Date(), data.getNotificationCode(), data.getNotificationSeverity(),
                mAppService.getLocalizedNotificationText(data.getNotificationCodeId()),
                data.getSuggestedAction());
        switch(data.getNotificationCode())
        {   
            // Engine-started notification (per the label): the closing flag is cleared, the IOT
            // options are loaded, and only then are identities registered, which is what finally
            // drives registeredEv/readyEv.
            case 2001: // RV_V2OIP_NOTIFICATION_CODE_STARTED
        	    Log.i(LOG_TAG, "RV_V2OIP_NOTIFICATION_CODE_STARTED");
        	    mStorage.setIsClosing(false);
                //load and set IOT options
                {
                    String rawIotBuffer = rawFileToString(R.raw.iot);

                    iotMgrInit(rawIotBuffer);
                }
        	    int res = regIdentities();
                Log.d(LOG_TAG, "RV_V2OIP_NOTIFICATION_CODE_STARTED: regIdentities() returned: " + Integer.toString(res));
                break;

            // After a restart or refresh the engine is back, so all three transition flags are
            // cleared.
            case 2005: // RV_V2OIP_NOTIFICATION_CODE_RESTARTED
        	    Log.i(LOG_TAG, "RV_V2OIP_NOTIFICATION_CODE_RESTARTED");
        	    mStorage.setIsRestarting(false);
        	    mStorage.setIsRefreshing(false);
        	    mStorage.setIsClosing(false);
        	    break;

            case 2006: // RV_V2OIP_NOTIFICATION_CODE_REFRESHED
                Log.i(LOG_TAG, "RV_V2OIP_NOTIFICATION_CODE_REFRESHED");
        	    mStorage.setIsRestarting(false);
        	    mStorage.setIsRefreshing(false);
        	    mStorage.setIsClosing(false);
                break;

            case 2017: // RV_V2OIP_NOTIFICATION_CODE_STUN_PUBLIC_ADDRESS_OK
                Log.i(LOG_TAG, "RV_V2OIP_NOTIFICATION_CODE_STUN_PUBLIC_ADDRESS_OK");
                break;
        	    
        	// Only the active call is updated here; the upgrade cases below fall back to the held
        	// call.
        	case 2020: // CALL_DOWNGRADED_TO_AUDIO_ONLY
                Log.i(LOG_TAG, "CALL_DOWNGRADED_TO_AUDIO_ONLY");
                mAppService.NotifyCallVideoDowngraded(RvV2oipMediaDirection.NONE);
                if (m_activeCall != null)
                {
                    m_activeCall.updateUpgradeStatus(CallVideoDirection.None, RvV2oipCallType.RvV2oipCallTypeAudio);
                }
                break;
                
        	case 2026: // RV_V2OIP_NOTIFICATION_LOCAL_INTERFACE_CHANGE_NOTIFICATION
                Log.i(LOG_TAG, "RV_V2OIP_NOTIFICATION_LOCAL_INTERFACE_CHANGE_NOTIFICATION");
                mStorage.setStunResolvedAddress(getConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeAdmin, 
                        RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork,
                        "sip_realRegistrationAddress", ""));
                break;
        	    
        	// Each video upgrade updates the active call, or the held call when nothing is active,
        	// with the new direction and the video call type.
        	case 2028: // CALL_UPGRADED_TO_VIDEO_RECV_ONLY
                Log.i(LOG_TAG, "CALL_UPGRADED_TO_VIDEO_RECV_ONLY");
                mAppService.NotifyCallVideoUpgraded(CallVideoDirection.InOnly);
                if (m_activeCall != null)
                {
                    m_activeCall.updateUpgradeStatus(CallVideoDirection.InOnly, RvV2oipCallType.RvV2oipCallTypeVideo);
                }
                else if (m_heldCall != null)
                {
                    m_heldCall.updateUpgradeStatus(CallVideoDirection.InOnly, RvV2oipCallType.RvV2oipCallTypeVideo);
                }
                break;
                
        	case 2030: // CALL_UPGRADED_TO_VIDEO_SEND_ONLY
                Log.i(LOG_TAG, "CALL_UPGRADED_TO_VIDEO_SEND_ONLY");
                mAppService.NotifyCallVideoUpgraded(CallVideoDirection.OutOnly);
                if (m_activeCall != null)
                {
                    m_activeCall.updateUpgradeStatus(CallVideoDirection.OutOnly, RvV2oipCallType.RvV2oipCallTypeVideo);
                }
                else if (m_heldCall != null)
                {
                    m_heldCall.updateUpgradeStatus(CallVideoDirection.OutOnly, RvV2oipCallType.RvV2oipCallTypeVideo);
                }
                break;
                
        	case 2029: // CALL_UPGRADED_TO_VIDEO
                Log.i(LOG_TAG, "CALL_UPGRADED_TO_VIDEO");
                mAppService.NotifyCallVideoUpgraded(CallVideoDirection.InOut);
                if (m_activeCall != null)
                {
                    m_activeCall.updateUpgradeStatus(CallVideoDirection.InOut, RvV2oipCallType.RvV2oipCallTypeVideo);
                }
                else if (m_heldCall != null)
                {
                    m_heldCall.updateUpgradeStatus(CallVideoDirection.InOut, RvV2oipCallType.RvV2oipCallTypeVideo);
                }
                break;
        	    
        	// Video downgrades change only the stored direction, not the call type, so the call
        	// stays a video call.
        	case 2021: // CALL_DOWNGRADED_TO_VIDEO_SEND_ONLY
                Log.i(LOG_TAG, "CALL_DOWNGRADED_TO_VIDEO_SEND_ONLY");
                mAppService.NotifyCallVideoDowngraded(RvV2oipMediaDirection.TRANSMITTER);
        		if (m_activeCall != null)
           		{
        			m_activeCall.eVideoDirection = CallVideoDirection.OutOnly;
           		}
        		else if (m_heldCall != null)
           		{
        			m_heldCall.eVideoDirection = CallVideoDirection.OutOnly;
           		}
        		break;
        	
        	case 2022: // CALL_DOWNGRADED_TO_VIDEO_RECV_ONLY
                Log.i(LOG_TAG, "CALL_DOWNGRADED_TO_VIDEO_RECV_ONLY");
                mAppService.NotifyCallVideoDowngraded(RvV2oipMediaDirection.RECEIVER);
        		if (m_activeCall != null)
           		{
        			m_activeCall.eVideoDirection = CallVideoDirection.InOnly;
           		}
        		else if (m_heldCall != null)
           		{
        			m_heldCall.eVideoDirection = CallVideoDirection.InOnly;
           		}
        		break;
        	
            // STUN failures
            case 2528:
            case 2529:
            case 2538:
            case 2539:
            case 2540:
            case 2541:
                // All six STUN failure codes drop the resolved public address and tell the UI
                // video was downgraded, with no call slot touched.
                Log.i(LOG_TAG, "RV_V2OIP_NOTIFICATION_CODE_STUN_ 2528-2541 ");
                //STUN failed: forget the resolved public address
                mStorage.setStunResolvedAddress("");
                mAppService.NotifyCallVideoDowngraded(RvV2oipMediaDirection.NONE);
                break;
        	
        	// No matching video: treated like a downgrade to audio on the active call, else on the
        	// held call.
        	case 2525: // RV_V2OIP_NOTIFICATION_CODE_NO_MATCHING_VIDEO
                Log.i(LOG_TAG, "RV_V2OIP_NOTIFICATION_CODE_NO_MATCHING_VIDEO 2525");
                mAppService.NotifyCallVideoDowngraded(RvV2oipMediaDirection.NONE);
                if (m_activeCall != null)
                {
                    m_activeCall.updateUpgradeStatus(CallVideoDirection.None, RvV2oipCallType.RvV2oipCallTypeAudio);
                }
                else if (m_heldCall != null)
                {
                    m_heldCall.updateUpgradeStatus(CallVideoDirection.None, RvV2oipCallType.RvV2oipCallTypeAudio);
                }
        	    break;

            case 2503:
            case 2509:
                // For these two codes the service is told init failed and the closing flag is
                // cleared.
                mAppService.ServiceInitFailed();
                mStorage.setIsClosing(false);
                break;

            case 2530:
                // These two codes only raise the protocol error flags; registration flags are left
                // unchanged.
                GlobalStorage.bSipError = true;
                break;

            case 2531:
                GlobalStorage.bH323Error = true;
                break;
                
            default:
                 break;
        }

    }
    /**
     * Window callbacks from the engine are only logged; window layout is driven from the app
     * through setWindowConfig in UpdateSurfaces and callDial.
     */
    @Override
    public void setVideoWindowEv(RvV2oipClient ie, RvV2oipClientWindowConfig config)
    {
       Log.d(LOG_TAG, "setVideoWindowEv()");
    }
    @Override
    public void setExternalVideoWindowsControlEv(RvV2oipClient ie, boolean bEnable)
    {
       Log.d(LOG_TAG, "setExternalVideoWindowsControlEv()");
    }
    @Override
    public void setAppCfgParamEv(RvV2oipClient ie, RvV2oipClientPermissionType callerType, RvV2oipCfgParamObj cfgParamObj)
    {
       Log.d(LOG_TAG, "setAppCfgParamEv()");
    }
    @Override
    public void getAppCfgParamsEv(RvV2oipClient ie, RvV2oipClientPermissionType callerType, RvV2oipCfgParamObj [] aCfgParamObj)
    {
       Log.d(LOG_TAG, "getAppCfgParamsEv()");
    }
    /**
     * Logged only; no history or notification is produced here.
     */
    @Override
    public void callRejectedEv(RvV2oipClient ie, RvV2oipCallSignalingInfo callinfo, RvV2oipCallRejectReason reason)
    {
       Log.d(LOG_TAG, "callRejectedEv()");
    }
    /**
     * Accepts an incoming call only if no call is pending, video test mode is off, no
     * restart/refresh/close is in progress, and the audio mode is MODE_NORMAL; a rejection records
     * a missed call and returns null, acceptance returns the new call kept in m_incomingCall.
     */
    @Override 
    public RvV2oipCall callNewEv(RvV2oipIncomingCallParams call)
    {
        Log.d(LOG_TAG, "newEv():");
        boolean bReject = false;
        
        if (m_incomingCall != null)
        {
            // Reject call when already holding incoming call
            Log.d(LOG_TAG, "newEv(): already handling incoming call, rejecting");
            bReject = true;
        }
        else if (GlobalStorage.getVideoTestMode())
        {
            Log.d(LOG_TAG, "newEv(): reject call while in video test mode");
            bReject = true;
        }
        else if (GlobalStorage.isRestartingRefreshing() || mStorage.getIsClosing())
        {
            Log.d(LOG_TAG, "newEv(): reject call while in restarting process");
            bReject = true;
        }
        else if (((AudioManager) mAppService.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getMode() != AudioManager.MODE_NORMAL)
        {
            Log.d(LOG_TAG, "newEv(): reject call while another app holds audio");
            bReject = true;
        }
        else
        {   
            // Allocate new call instance
            if(call.getCallProtocol() == RvV2oipCallProtocol.H323_CALL)
            {
                m_incomingCall = new BeehdCall(mAppService, h323Id); 
            }
        
            if(call.getCallProtocol() == RvV2oipCallProtocol.SIP_CALL)
            {
                m_incomingCall = new BeehdCall(mAppService, sipId);
            }
        
            // A protocol that is neither H.323 nor SIP leaves the slot null and is rejected.
            if(m_incomingCall == null)
            {
                Log.e(LOG_TAG, "newEv(): no more beehd application calls, rejecting");
                bReject = true;
            }
        }

        if (bReject)
        {
            mAppService.showLocalizedNotificationText(R.string.missed_call);
            // The history entry combines the protocol's URI prefix with the remote URI, so it can
            // be redialed as shown.
            mStorage.historyListNewEntry(call.getCallProtocol().getUriPrefix()+call.getRemotePartyURI(), 
                    call.getRemoteDisplayName(), GlobalStorage.CallType.Missed);
            return null;
        }
        else
        {
            m_incomingCall.eCallProtocol = call.getCallProtocol(); 
            Log.d(LOG_TAG, "newEv(): incoming call Protocol: "+ call.getCallProtocol());
            Log.d(LOG_TAG, "newEv(): allocated application call");
            return m_incomingCall; 
        }
    }
    
    /**
     * Builds a dial URI from the identity name and secure flag, constructs the call, sets the
     * video flag from the call type, and lets AppService dial it; returns the new active call, or
     * null when construction fails.
     */
    @Override
    public RvV2oipCall openApiCallDialEv(String destination, String calltype, boolean secureCall, String identity)
    {
        Log.d(LOG_TAG, "openApiCallDialEv("+destination+", "+calltype+", "+identity+", "+secureCall+")");

        String destURI = null;

        if(identity.toLowerCase(Locale.ROOT).contains("h323") && GlobalStorage.sCompileTimeCondition.isEnableH323())
        {
            destURI = "H323:" + destination;
        }

        // SIP is checked after H.323, so an identity naming both ends up with SIP; e.g.
        // destination "user@host" with secureCall gives "sips:user@host".
        if(identity.toLowerCase(Locale.ROOT).contains("sip") && GlobalStorage.sCompileTimeCondition.isEnableSip())
        {
            if(secureCall)
                destURI = "sips:" + destination;
            else
                destURI = "sip:" + destination;
        }

        // An identity matching neither enabled protocol leaves destURI null for callConstruct.
        int res = callConstruct(destURI);
        if(res < 0) {
            Log.e(LOG_TAG, "new BeehdCall("+identity+") failed");
            return null;
        }

        //Use video if the call type contains 'video'
        GlobalStorage.bVideoActUseVideo = (GlobalStorage.sCompileTimeCondition.isEnableVideo() && calltype.toLowerCase(Locale.ROOT).contains("video"));

        // Let the service handle the outgoing call started through the open API
        mAppService.OpenApiCallDial(destURI, secureCall);

        Log.d(LOG_TAG, "openApiCallDialEv()="+m_activeCall);
        return m_activeCall;
    }

    /**
     * Each protocol counts as ready when its identity is ready or it is not required; e.g. H.323
     * compiled out and no registrar gives true before any registration.
     */
    private boolean isRegReady()
    {
        return (h323Id.bReady || !GlobalStorage.sCompileTimeCondition.isEnableH323())
                    && (sipId.bReady || !GlobalStorage.sCompileTimeCondition.isEnableSip() || !m_bUseRegistrar);
    }

    /**
     * Refreshes registrations; when both run, the SIP result is returned.
     */
    public int register(){
        int res = 0;
        if (GlobalStorage.sCompileTimeCondition.isEnableH323())
        {
            res = h323Id.registerRefresh();
            Log.d(LOG_TAG, "h323Id.register() returned: " + Integer.toString(res));
        }
        
        if (m_bUseRegistrar)
        {
            res = sipId.registerRefresh();
            Log.d(LOG_TAG, "sipId.register() returned: " + Integer.toString(res));
        }
        return res;
    }

    /**
     * Tells the UI a transfer is starting in the idle state, then hands the target URI and
     * blind/consult choice to a new BeehdTransfer; with no active or held call nothing is created.
     */
    public void TransferStart(final String uri, final boolean isBlind)
    {
        // Reset values
        m_isTransferComplete = false;
        Log.d(LOG_TAG, "BeehdServiceInt: TransferStart "+uri);
        
        // Handle case where no available calls
        if (m_activeCall == null && m_heldCall == null)
        {
            Log.e(LOG_TAG, "Cannot start transfer. No active or held call");
            return;
        }

        // Notify GUI that we have started transferring
        mAppService.SendMessageToClients(
                AppService.MSG_TRANSFER_STATE,
                RvV2oipTransferParty.PartyA.get(), 
                RvV2oipTransferState.Idle.get(), uri);

        // Create transfer instance
        m_transfer = new BeehdTransfer(this);
        m_transfer.transferStart(uri, isBlind);
    }
    
    /**
     * Records success before forwarding, so m_isTransferComplete is set even if the transfer
     * object then fails.
     */
    public void TransferComplete(Boolean isComplete)
    {
        if(isComplete)
        {
            m_isTransferComplete = true;
        }
        m_transfer.transferComplete(isComplete);
    }

    /**
     * The active call gets the background state; without one, the held call gets it only when
     * coming to the foreground.
     */
    public void setBackgroundState(boolean isBackground)
    {        
        BeehdCall beehdCall = m_activeCall;
        if (beehdCall == null)
        {
            if((m_heldCall != null) && (!isBackground))
            {
               Log.e(LOG_TAG, "setBackgroundState() m_heldCall == null");
               m_heldCall.setBackgroundState(isBackground);
            }
            else
            {
               Log.e(LOG_TAG, "setBackgroundState() beehdCall == null");
            }
        }
        else
        {
            Log.d(LOG_TAG, "setBackgroundState("+isBackground+")");
            beehdCall.setBackgroundState(isBackground);        
        }
    }

    /**
     * True only when the client's uid equals "username@presenceAddress" exactly, case-sensitive;
     * e.g. a client left logged in under another user gives false.
     */
    protected boolean isSameAsfClient(RvAsfClient clnt)
    {
        boolean ret = false;
        if (clnt != null)
        {
            String pLoggedUID = clnt.getUid();
            String constructedUID = mStorage.getUsername() + "@" + mStorage.getPresenceAddr();
            Log.d(LOG_TAG, "ASF clt.isSameAsfClient() CLIENT uid is "+pLoggedUID+" and current UID is "+constructedUID);

            if (pLoggedUID.compareTo(constructedUID) == 0)
            {
                ret = true;
            }
        }   
        Log.d(LOG_TAG, "ASF clt.isSameAsfClient() returns "+ret);
        return ret;
    }
    // All below methods are for IM page mode messages
    public void createMessageSession ( String uri)
    {

        // The local contact uses the registrar address, not the presence address; the session
        // created here reaches the app through onIMPageModeSessionCreated.
        Log.d(LOG_TAG, "sBeehdServiceInt.createMessageSession()");  
        RvAsfProvider pr =  RvAsfProvider.getProvider(1);
        if (pr != null)
        {
            RvAsfClient clt = pr.getFirstClient();
            if (clt != null)
            {
                 RvAsfIMPageModeFeature IMFeature = clt.getFeature();
                if (IMFeature == null)
                {
                    Log.d(LOG_TAG, "createMessageSession() Can't create RvAsfPresenceFeature");
                }
                else
                {
                    RvAsfIMPageModeFeature.RvAsfIMPageModeSessionParams prm = new RvAsfIMPageModeFeature.RvAsfIMPageModeSessionParams();
                    prm.localContact = mStorage.getUsername() + "@" + mStorage.getRegistrarIp();
                    prm.remoteContact = uri;
                    IMFeature.createIMPageModeSession(prm);
                    Log.d(LOG_TAG, "BeehdServiceInt.createMessageSession() Session is created.");
                }
            }
        }
    }
    
    /**
     * Sends through the existing session with this id; any missing provider, client, feature or
     * session just stops with a log line.
     */
    public void sendMessage( String uri, String sessionId, String text)
    {
        Log.d(LOG_TAG, "sBeehdServiceInt.sendMessage()");  
        Log.d( LOG_TAG, "BeehdServiceInt.sendMessage() send message "+text+"to Session Id"+sessionId);
        RvAsfProvider pr =  RvAsfProvider.getProvider(1);
        if (pr != null)
        {
            RvAsfClient clt = pr.getFirstClient();
            if (clt != null)
            {
                 RvAsfIMPageModeFeature IMFeature = clt.getFeature();
                if (IMFeature == null)
                {
                    Log.d(LOG_TAG, "BeehdServiceInt.sendMessage() Can't create RvAsfIMPageModeFeature");
                }
                else
                {
                    RvAsfIMPageModeSession session  = IMFeature.getSessionByID(sessionId);
                    if (session == null)
                    {
                        Log.d(LOG_TAG, "BeehdServiceInt.sendMessage() Can't get session bu ID "+sessionId);                        
                    }
                    else
                    {
                        session.sendMessage(uri, text);
                        Log.d(LOG_TAG, "BeehdServiceInt.sendMessage() Message was sent. text "+text);
                   }
                }
            }
        }
    }
    
    // ASF related
    class AsfIMPageModeFeatureListener extends RvAsfIMPageModeFeature.Listener
    {
        /**
         * The feature argument is not kept; the listener reaches the service through the enclosing
         * instance.
         */
        AsfIMPageModeFeatureListener(RvAsfIMPageModeFeature IMFeature)
        {
        }
       /**
        * Gives a new session a message listener if it has none, then reports it with a normalised
        * remote address; e.g. "SIP:sip:User@Host" becomes "sip:sip:user@host" and then
        * "sip:user@host".
        */
       @Override
       protected void onIMPageModeSessionCreated(RvAsfIMPageModeSession pImSession)
       {     
            if (pImSession != null)
            {
                if ( pImSession.getListener() == null )
                {
                    AsfIMPageMSessionListener listener = new AsfIMPageMSessionListener(null);
                    pImSession.setListener(listener);
                    Log.d(LOG_TAG, "onIMPageModeSessionCreated() set listenet to new session");
                }
                String sessionId  = pImSession.getSessionID();
                String remoteAddress  = pImSession.getSessionParams().remoteContact;
                if ((sessionId != null)&&(remoteAddress!= null))
                {
                    Log.d(LOG_TAG, "onIMPageModeSessionCreated() sessionId ["+sessionId+"] remoteAddress= ["+remoteAddress+"]");
                    remoteAddress = remoteAddress.toLowerCase(Locale.ROOT).replace("sip:sip:", "sip:");
                    mAppService.messageSessionCreated(sessionId,remoteAddress);
                }
            }  
        }

       /**
        * Uses the same address normalisation as creation, so the UI can match the destroyed
        * session to the one it was told about.
        */
       @Override
       protected void onIMPageModeSessionDestroyed(RvAsfIMPageModeSession pImSession)
       {    
           Log.d(LOG_TAG, "onIMPageModeSessionDestroyed()");
           if (pImSession != null)
           {
               String sessionId  = pImSession.getSessionID();
               String remoteAddress  = pImSession.getSessionParams().remoteContact;
               remoteAddress = remoteAddress.toLowerCase(Locale.ROOT).replace("sip:sip:", "sip:");
               mAppService.messageSessionDestroyed(sessionId,remoteAddress);
            }
        }
       
    }
    
    /**
     * Receives messages and delivery results for one page-mode session and passes them to
     * AppService.
     */
    class AsfIMPageMSessionListener extends RvAsfIMPageModeSession.Listener
    {
        AsfIMPageMSessionListener(RvAsfIMPageModeSession owner)
        {
            _owner = owner;
        }
        /**
         * Stored from the constructor, which onIMPageModeSessionCreated calls with null.
         */
        RvAsfIMPageModeSession _owner;
           
        @Override
        protected void onNewMessage(String body, String remoteAddress)
        {
            Log.d(LOG_TAG, "onNewMessage()");

            mAppService.messageReceived(remoteAddress, body);
        }
        
        /**
         * Any response outside 200–299 counts as failure; the message context is expected to be a
         * String identifying the message for the UI.
         */
        @Override
        protected void onMessageResponseRcvd( Object msgContext,  int  responseCode, String reason)
        {
            if ((responseCode < 200)||(responseCode > 299))
            {
                mAppService.messageErrorReceived((String)msgContext,mAppService.getApplicationContext().getResources().getString(R.string.ImFailedToSendMessage));
            }
            Log.d(LOG_TAG, "onMessageResponseRcvd() responseCode="+responseCode);
        }
        
        @Override
        protected void onMsgSendFailure(Object pImAppMsgContext, int eReason)
        {
            mAppService.messageErrorReceived((String)pImAppMsgContext,mAppService.getApplicationContext().getResources().getString(R.string.ImFailedToSendMessage));           
            Log.d(LOG_TAG, "onMsgSendFailure() reason="+eReason);
        }
    }
    
    /*cleaning all contacts from contact storage  in engine*/
    public void clearContacts() 
    {    
        // Goes through every stored contact, though removeContact skips those outside the presence
        // domain, then tells the UI presence was cleared.
        int size = mStorage.contactListGetCount();
        for( int i = 0; i < size; i++ )
        {
            GlobalStorage.ContactListEntry entry = mStorage.contactListGetEntry(i);
            if( entry != null )
            {
               removeContact( entry.uri, entry.name);
            }
        }
        mAppService.presenceCleared();
    }
    
    /**
     * Acts only when presence is enabled and configured and the URI belongs to the presence
     * domain; unwatches and removes the contact only if its incoming subscription state is
     * nonzero.
     */
    public void removeContact(String uri, String name) 
    {   
        if ( !mStorage.getIsPresenceEnabled() || ( mStorage.getPresenceAddr().length() == 0 ) || !uri.contains ( mStorage.getPresenceAddr())  || ( mStorage.getPresenceAddr().contains(LOCAL_IP_DEFAULT ) ))
        {
            return;
        }

        if (uri.contains("@") )
        {
            // E.g. "user@host" splits into "user" and "host", and "host" must equal the presence
            // address ignoring case.
            String[] separated = uri.split("@");
            if (( separated.length > 0) && (!separated[1].equalsIgnoreCase(mStorage.getPresenceAddr())))
                return;
        }
   
        RvAsfProvider pr =  RvAsfProvider.getProvider(1);
        if (pr != null)
        {
            RvAsfClient clt = pr.getFirstClient();
            if (clt != null)
            {   
                RvAsfPresenceFeature presFeature = clt.getPresenceFeature();
                if (presFeature == null)
                {
                    Log.d(LOG_TAG, "BeehdServiceInt:removeContact() Can't create RvAsfPresenceFeature");
                }
                else
                {
                    String theContact = uri;
                    //If there is no protocol prefix in contact's URI, we need to add it as ASF API
                    //treat URI's without prefix as local contacts        
                    if (!theContact.startsWith("sip:") &&  !theContact.startsWith("SIP:") )
                    {
                        theContact = "sip:" + uri;
                    }
                    RvAsfContact con = presFeature.getContact(theContact);
                    if (con != null) 
                    { 
                        if (con.getInSubsState() != 0)
                        {
                            Log.d(LOG_TAG, "BeehdServiceInt:removeContact() before presFeature.unWatch()  uri=" + theContact );
                            presFeature.unWatch(theContact,"");
                            Log.d(LOG_TAG, "BeehdServiceInt:removeContact() before presFeature.removeContact()  uri=" + theContact );
                            presFeature.removeContact(theContact);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Same presence-domain filters as removeContact; the contact goes into "all_contacts", gets a
     * presence listener, and is watched.
     */
    public void addNewContact (String uri, String name) 
    {   
        if ( !mStorage.getIsPresenceEnabled() || ( mStorage.getPresenceAddr().length() == 0 ) || !uri.contains ( mStorage.getPresenceAddr())  || ( mStorage.getPresenceAddr().contains(LOCAL_IP_DEFAULT))  )
        {
            return;
        }

        if (uri.contains("@"))
        {
            String[] separated = uri.split("@");
            if (( separated.length > 0) && (!separated[1].equalsIgnoreCase(mStorage.getPresenceAddr())))
                return;
        }
        
        RvAsfProvider pr =  RvAsfProvider.getProvider(1);
        if (pr != null)
        {
            RvAsfClient clt = pr.getFirstClient();
            if (clt != null)
            {   
                RvAsfPresenceFeature presFeature = clt.getPresenceFeature();
                if (presFeature == null)
                {
                    Log.d(LOG_TAG, "BeehdServiceInt.addNewContact() Can't create RvAsfPresenceFeature");
                }
                else
                {
                    presFeature.addContact(uri, name ,"all_contacts");
                    RvAsfContact newContact = presFeature.getContact(uri);
                    if (newContact == null)
                    {
                        Log.d(LOG_TAG, "BeehdServiceInt.addNewContact() Can't create RvAsfContact");                        
                    }
                    else
                    {

                        AsfContListener listener = new AsfContListener(newContact);
                        newContact.setListener(listener);
                        Log.d(LOG_TAG, "sBeehdServiceInt.addNewContact() Before watch");
                        int res = presFeature.watch(uri,"");
                        Log.d(LOG_TAG, "sBeehdServiceInt.addNewContact()  result of watch is  "+res);
                    }
                }
            }
        }
    }
    
    /**
     * Syncs every stored contact in the presence domain into the "all_contacts" group: a known
     * contact gets its display name updated and is moved out and back into the group, an unknown
     * one is added; watching happens only for URIs containing the registrar address.
     */
    private void addContacts()
    {   
        RvAsfProvider pr =  RvAsfProvider.getProvider(1);
        if (pr != null)
        {
            RvAsfClient clt = pr.getFirstClient();
            if (clt != null)
            {   
                RvAsfPresenceFeature presFeature = clt.getPresenceFeature();
               if (presFeature == null)
               {
                   Log.d(LOG_TAG, "addContacts() Can't create RvAsfPresenceFeature");
                   return;
               }
               
               int contactNum = mStorage.contactListGetCount(); 
               Log.d(LOG_TAG, "addContacts() add [" + contactNum + "] contacts.");
               for (int indx=0; indx < contactNum; indx++)
               {

                   String uri = mStorage.contactListGetEntry(indx).uri;
                   String name = mStorage.contactListGetEntry(indx).name;
                   
                   // Do not add contact if it contact from peer and if it server presence
                   // not our own server
                   if (uri.contains("@"))
                   {
                       String[] separated = uri.split("@");
                       if (( separated.length > 0) && (!separated[1].equalsIgnoreCase(mStorage.getPresenceAddr())))
                           continue;
                   }

                   int result;
                   // if the contact exist, 
                   // add it to all groups
                   
                   RvAsfContact contact = presFeature.getContact(uri);                
                   if(contact != null)
                   { 
                       Log.d(LOG_TAG, "addContacts() Add known contact [" + uri + "] name [" + name + "] to group all_contacts");
                       contact.setDisplayName(name);
                       contact.removeFromGroup("all_contacts");                    
                       result = contact.addToGroup("all_contacts");
                   }                
                   else // add contact to contacts list
                   { 
                        Log.d(LOG_TAG, "addContacts() Add new contact [" + uri + "] name [" + name + "] to group all_contacts");
                        result = presFeature.addContact(uri, name, "all_contacts");    
                    }  
                   // If contact is in domain of registrar we do watch for presence on it
                   if ( uri.contains (mStorage.getRegistrarIp()))
                   {
                       Log.d(LOG_TAG, "addContacts() watch contact [" + uri + "] name [" + name +   "] to group all_contacts  result= "+ result);
                       result = presFeature.watch(uri, "");
                       Log.d(LOG_TAG, "addContacts() watch contact [" + uri + " returns "+ result);
                   }
                   
                   // Looked up again because the contact may have been created just above; only a
                   // contact without a listener gets a new one.
                   contact = presFeature.getContact(uri);
                   if (contact != null)
                   {
                       if (contact.getListener() == null )
                       {
                           // for presence uri = public URI
                           AsfContListener listener = new AsfContListener(contact);
                           contact.setListener(listener);
                       }
                   }
             }
           }
        }
    }
    
    /**
     * Runs after SIP registration: sets the feature listener, publishes ONLINE, syncs stored
     * contacts, fetches resource lists, then marks presence started; nothing happens when presence
     * is off or any ASF object is missing.
     */
    private void asfStartPresence()
    {   
        if(m_bUsePresence)
        {
            RvAsfProvider pr =  RvAsfProvider.getProvider(1);
            if (pr != null)
            {
                RvAsfClient clt = pr.getFirstClient();
                if (clt != null)
                {   
                    RvAsfPresenceFeature presFeature = clt.getPresenceFeature();
                    if (presFeature == null)
                    {
                        Log.d(LOG_TAG, "sipId.asfStartPresence() Can't create RvAsfPresenceFeature");
                    }
                    else
                    {
                        AsfPresenceListener asfPresListener = new AsfPresenceListener(presFeature);
                        Log.d(LOG_TAG, "asfStartPresence() BEFORE setListener to RvAsfPresenceFeature");
                        presFeature.setListener(asfPresListener);

                        asfSetPresence( "ONLINE"); 
                        addContacts();
                        // fetch the contacts list  
                        presFeature.getRsrcLists(true, 0);
                        mIsAsfStarted = true;
                        Log.d(LOG_TAG, "asfStartPresence() END");
                    }
                }
            }
        }
    }
    
    /**
     * Publishes OFFLINE, removes contacts and logs the client off; returns true only when logoff
     * was issued, which tells unregister to leave SIP unregistration to onLogoff.
     */
    private boolean asfStopPresence()
    {
        boolean ret = false;
        if (m_bUsePresence && mIsAsfStarted)
        {
            mIsAsfStarted = false;
            asfSetPresence("OFFLINE");
            clearContacts();
            
            // close all presence connections
            RvAsfProvider pr =  RvAsfProvider.getProvider(1);
            if (pr != null)
            {
                RvAsfClient clt = pr.getFirstClient();
                if (clt != null)
                {   
                    Log.d(LOG_TAG, "asfStopPresence() BEFORE client logoff()");
                    clt.logoff(true);
                    ret = true;
                }
            }
        }
        
        return ret;
    }
    /**
     * Publishes the local presence under service "s123" (the id contact listeners filter on),
     * creating the service if needed; old notes and activities are cleared, then the basic status
     * and notes for the status name are set.
     */
    public void asfSetPresence(String status) 
    {
        RvAsfProvider pProvider =  RvAsfProvider.getProvider(1);
        Log.d(LOG_TAG, "asfSetPresence() status is " + status);

        if (pProvider != null)
        {
            Log.d(LOG_TAG, "asfSetPresence() BEFORE getFirstClient()");
            RvAsfClient ownClient = pProvider.getFirstClient();

            if(ownClient == null)
            {
                Log.d(LOG_TAG, "asfSetPresence() ASF  there is no client");
            }
            else
            {
                Log.d(LOG_TAG, "asfSetPresence() BEFORE getPresenceFeature()");
                RvAsfPresenceFeature pPresenceFeature = ownClient.getPresenceFeature();
                
                if (pPresenceFeature != null)
                {
                    Log.d(LOG_TAG, "asfSetPresence() BEFORE getFirstService()");
                    RvAsfContact.RvAsfContactService pService = pPresenceFeature.getFirstService();
                    RvAsfContact ownContact = pPresenceFeature.getLocalContact();
                    if (ownContact != null)
                    {
                        if (pService == null)
                        {
                            Log.d(LOG_TAG, "asfSetPresence() ASF BEFORE create service s123");
                            pService = pPresenceFeature.createService("s123");
                        }
                        Log.d(LOG_TAG, "asfSetPresence() ASF service " + pService);
                        
                        ownContact.cleanActivities();
                        ownContact.cleanActivityNotes();
                        pService.getPresence().cleanBasicNotes();
                        
                        RvAsfPresenceInfo i = pService.getPresence();
                        Log.d(LOG_TAG, "asfSetPresence() ASF RvAsfPresenceInfo " + i);
                        
                        if(i != null)
                        {
                            // The stored state is updated before the name is checked, so an
                            // unknown name is stored even though nothing gets published.
                            mStorage.setPresenceState(status);
                            // basic status: 1 = closed, 0 = open
                            if (status.compareTo("OFFLINE") == 0)
                            {
                                i.setBasicStatus(1);
                            }
                            else if (status.compareTo("ONLINE") == 0) 
                            {
                                pService.getPresence().setBasicStatus(0);
                            }
                            else
                            if (status.compareTo("IDLE") == 0) 
                            {
                                pService.getPresence().setBasicStatus(0);
                                pService.getPresence().addBasicNote("Idle", "eng");
                                ownContact.addActivity("Idle");
                                ownContact.addActivityNote("Idle");
                            }
                            else
                            if (status.compareTo("AWAY") == 0) 
                            {
                                pService.getPresence().setBasicStatus(0);
                                pService.getPresence().addBasicNote("Away", "eng");
                                ownContact.addActivity("Away");
                                ownContact.addActivityNote("Away");
                            }
                            else
                            if (status.compareTo("BUSY") == 0) 
                            {
                                pService.getPresence().setBasicStatus(0);
                                pService.getPresence().addBasicNote("Busy", "eng");
                                ownContact.addActivity("busy");
                                ownContact.addActivityNote("busy");
                            }
                            else
                            if (status.compareTo("ON-THE-PHONE") == 0) 
                            {
                                // ON-THE-PHONE publishes only an open basic status, with no note
                                // or activity.
                                pService.getPresence().setBasicStatus(0);
                            }
                            else
                            {
                                // Unknown status: nothing is published
                                Log.d(LOG_TAG, "asfSetPresence() BEFORE setListener to RvAsfPresenceFeature");
                                return;
                            }
                            pPresenceFeature.publishAllServicesPresence();
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the provider's first client; during a restart or refresh presence is stopped as
     * well, and the client's engine handle is zeroed last.
     */
    public void asfClientStop()
    {
        Log.d(LOG_TAG, "asfClientStop()  ");
        RvAsfProvider pr =  RvAsfProvider.getProvider(1);
        if (pr == null) 
        {
            Log.d(LOG_TAG, "asfClientStop() Can't get ASF provider ");
        }
        else
        { 
            RvAsfClient clt = pr.getFirstClient();
            if (clt != null)
            {

                pr.removeClient(clt.getUid());
                // client could be running but presence not
                // so we have to stop both
                if (GlobalStorage.isRestartingRefreshing())
                {
                    Log.d(LOG_TAG, "asfClientStop() Stop presence when restarting. ");
                    asfStopPresence();
                } 
            }
            
            if (clt != null)
            {
                clt.setAsfClientHandle(0L);
            }
        } 
    }

    /**
     * Creates and logs in an ASF client when presence or IM is enabled, the presence address is
     * configured and no restart/refresh is running; an existing client of another user is only
     * logged off here, not replaced.
     */
    public void asfClientStart()
    {
        Log.d(LOG_TAG, "asfClientStart() BEFORE ngetProvider ");
        if (mStorage.getPresenceAddr().contains(LOCAL_IP_DEFAULT))
        {
            Log.d(LOG_TAG, "asfClientStart() Exit presenceAddress=" + mStorage.getPresenceAddr());
            return;
        }

        try
        {
            if (GlobalStorage.isRestartingRefreshing())
            {
                Log.d(LOG_TAG, "asfClientStart() Do not create ASF client according to AppService restarting. ");
            }
            else if (m_bUsePresence || m_bUseIM)
            {
                RvAsfProvider pr =  RvAsfProvider.getProvider(1);
                if (pr == null)
                {
                    Log.d(LOG_TAG, "asfClientStart() Can't create ASF provider ");
                }
                else
                {
                    RvAsfClient clt = pr.getFirstClient();
                    Log.d(LOG_TAG, "asfClientStart() There is client " + clt);
                    if (clt != null)
                    {
                        // A client of another user is logged in: log it off
                        if (!isSameAsfClient(clt))
                        {
                            Log.d(LOG_TAG, "asfClientStart() BEFORE client logoff()");
                            clt.logoff(true);
                        }
                    }
                    else
                    {
                        Log.d(LOG_TAG, "asfClientStart() BEFORE ncreateClient");
                        clt = pr.createClient(mStorage.getUsername() + "@" + mStorage.getPresenceAddr(), null);
                        if (clt == null)
                        {
                            Log.d(LOG_TAG, "asfClientStart() Can't create RvAsfClient");
                        }
                        else
                        {
                            // Ties the ASF client to this engine instance through its native
                            // handle before login.
                            clt.setAsfClientHandle(getRvHV2OIP().Get());
                            if (clt.getListener() == null)
                            {
                                AsfClntListener asfClientListener = new AsfClntListener();
                                clt.setListener(asfClientListener);
                            }
                            RvAsfClient.LoginParams loginPrm = new RvAsfClient.LoginParams();
                            loginPrm.xdmRootDir = mStorage.getXDMRootDir();
                            loginPrm.xdmAggrProxy = mStorage.getXDMAddr() + ":" + mStorage.getXDMPort();
                            loginPrm.password = mStorage.getPassword();
                            loginPrm.xdmPassword = mStorage.getXDMPassword();
                            loginPrm.passwordForAuth = mStorage.getPassword();
                            loginPrm.registrarAddr = mStorage.getPresenceAddr();
                            loginPrm.registrarPort += mStorage.getPresencePort();
                            loginPrm.userName = mStorage.getUsername() + "@" + mStorage.getPresenceAddr();
                            loginPrm.userNameForAuth = mStorage.getUsername();
                            loginPrm.localClientIp = GlobalStorage.getLocalIp();
                            loginPrm.localClientPort = 5060;
                            Log.d(LOG_TAG, "asfClientStart() ASF BEFORE SetExternalLogin.");
                            int status = clt.SetExternalLogin(loginPrm);
                            Log.d(LOG_TAG, "asfClientStart()  SetExternalLogin  for localClientIp= ["
                                    + loginPrm.localClientIp + "] registrarAddr= [" + loginPrm.registrarAddr
                                    + "] registrarPort= [" + loginPrm.registrarPort + "] xdmAggrProxy= ["
                                    + mStorage.getXDMAddr() + ":" + mStorage.getXDMPort() + "] xdmRootDir= ["
                                    + loginPrm.xdmRootDir + "] userName= [" + loginPrm.userName
                                    + "] userNameForAuth= [" + loginPrm.userNameForAuth
                                    + "] SetExternalLogin is returns " + status);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, e.getMessage());
        }
    }
    
    
    class AsfClntListener extends RvAsfClient.Listener
    { 
        /**
         * Status 2 marks the client as logged in and attaches the page-mode listener; other
         * statuses are only logged.
         */
        @Override
        protected void onLogin(int eStatus)
        {
            // In online status (2) we can start IM page mode stack 
            if (2 ==  eStatus)
            {  
               m_bAsfClientLoggedIn = true;
               RvAsfProvider pr =  RvAsfProvider.getProvider(1);
               if (pr == null) 
               {
                  return;
               }
               RvAsfClient clt = pr.getFirstClient();
               if (clt == null)
               {
                   return;
                }
                RvAsfIMPageModeFeature pIMPageModeFeature = clt.getFeature();
                if (pIMPageModeFeature == null)
                {  
                    Log.d(LOG_TAG, "IM Page Mode was not started\n");
                    return;
                }
                AsfIMPageModeFeatureListener listener = new AsfIMPageModeFeatureListener(pIMPageModeFeature);
                pIMPageModeFeature.setListener(listener);
                Log.d(LOG_TAG, "IM Page Mode feature was started\n");
             }
             Log.d(LOG_TAG, " LogIn event. Status" + eStatus);
        }
        @Override
        protected void onLoggingOff() {
            
        }
        /**
         * Clears the login flag before calling unregister, so that call takes the direct SIP
         * unregister branch instead of waiting on presence again.
         */
        @Override
        protected void onLogoff()
        {
            Log.d(LOG_TAG, " Logoff event");
            asfClientStop();
            m_bAsfClientLoggedIn = false;
            
            // unregister the SIP registration as well
            unregister();
        }
    }
    
    /**
     * Maps basic status and note to the app's presence number: closed (1) gives 4 whatever the
     * note; otherwise "Idle" gives 1, "Away"/"away" 2, "On the Phone" 5, "Busy"/"busy" 6, and
     * anything else, including null or empty, gives 3; e.g. (0, "busy") gives 6.
     */
    static int convertPresenceStatusToEnum(int lastBasic, String lastNotes)
    {
        if(lastBasic == 1)
            return 4;
        if(lastNotes != null && !lastNotes.isEmpty())
        {
            if(lastNotes.compareTo("Idle") == 0)
                return 1;
            if (lastNotes.compareTo("Away") == 0 || lastNotes.compareTo("away") == 0)
                return 2;
            if(lastNotes.compareTo("On the Phone") == 0)  //TODO: localized string search
                return 5;
            if(lastNotes.compareTo("Busy") == 0 || lastNotes.compareTo("busy") == 0)
                return 6;
        }
        return 3;
    }
    
    class AsfContListener extends RvAsfContact.Listener
    {
        public RvAsfContact my_contact;
        
        /**
         * contact.super() calls the superclass constructor of the inner Listener class with the
         * contact as its enclosing instance, binding this listener to that contact.
         */
        AsfContListener(RvAsfContact contact)
        {
            contact.super();
            my_contact = contact;
        }
        
        @Override
        protected void onOutgoingSubscriptionState(int eState)
        {
           Log.d(LOG_TAG, "onOutgoingSubscriptionState()");
        }
   
        @Override
        protected void onIncomingSubscriptionState(int eState)
        {
            Log.d(LOG_TAG, "onIncomingSubscriptionState()" + " my_contact= " + my_contact);
        }
     
        /**
         * Handles updates for service "s123" only; when the presence info has no note, the
         * contact's last activity stands in before the status is converted and sent to the UI.
         */
        @Override
        protected void onPresenceUpdate(RvAsfContact.RvAsfContactService pContactService, int eUpdateType)
        {    
            Log.d(LOG_TAG, "AsfContListener.onPresenceUpdate()" + " pContactService " +pContactService + " type " + eUpdateType);
            
            if(pContactService != null)
            {
               String servId = pContactService.getServiceId();
              
               if ((servId != null) &&(servId.compareTo("s123") == 0) )
               {  
                  RvAsfPresenceInfo info = pContactService.getPresence();
                  if (info == null)
                  {
                      Log.d(LOG_TAG, "AsfContListener.onPresenceUpdate() can't retrieve  RvAsfPresenceInfo." + " my_contact= " + my_contact);
                  }
                  else
                  {
                      int eStatus = info.getBasicStatus();
                      
                      String activity = info.getLastBasicNote();
                      if(activity == null || activity.isEmpty())
                      {
                          activity = my_contact.getLastActivity(); 
                      }
                      
                      Log.d(LOG_TAG, "AsfContListener.onPresenceUpdate() call  presence is updated with getBasicStatus= " 
                         + eStatus + " activity = " + activity);
                      
                      mAppService.presenceUpdated(my_contact.getUserId(), my_contact.getDisplayName(),
                            convertPresenceStatusToEnum(eStatus, activity));                         
                  }
               }
            }                      
        }
     }
    
    /**
     * Feature-level presence listener: keeps the feature so added and buddy-list contacts can be
     * watched.
     */
    class AsfPresenceListener extends RvAsfPresenceFeature.Listener
    {
        public RvAsfPresenceFeature my_feature;
        
        AsfPresenceListener(RvAsfPresenceFeature feature)
        {
            my_feature = feature;
        }

        @Override
        public void onPresencePublishUpdate(boolean bSuccess, String reason)
        {
            Log.d(LOG_TAG, "AsfPresenceListener() onPresencePublishUpdate()");
        }
        /**
         * Only contacts in the app's shared contact preferences are handled: they get a listener
         * if missing, are watched when in the registrar domain, and are reported to the UI with
         * "Unknown" for an empty name.
         */
        @Override
        public void onContactAdded(RvAsfContact pNewContact)
        {
            Log.d(LOG_TAG, "onContactAdded()");
            //only contacts activities should be displayed 
            if (pNewContact != null)
            {
                String contactUID = pNewContact.getUserId();
                if( mStorage.getContactsSharedPref().contains(contactUID) )
                {
                    if(pNewContact.getListener() == null)
                    {
                        Log.d(LOG_TAG, "onContactAdded() ADD new contactListener to contact "+contactUID+" displayName="+pNewContact.getDisplayName());
                        //in this stage we have to create a new Listener
                        AsfContListener listener = new AsfContListener(pNewContact);
                        pNewContact.setListener(listener);
                    }
                    if (contactUID.contains(mStorage.getRegistrarIp()))
                    {
                       int res = my_feature.watch(contactUID, "");
                       Log.d(LOG_TAG, "onContactAdded()  result of watch is  "+res);
                    }
                    String displayName = pNewContact.getDisplayName();
                    if ((displayName == null) || ( displayName.equals("")))
                        displayName = "Unknown";
                    Log.d(LOG_TAG, "onContactAdded()  contact with UID "+contactUID);
                    mAppService.contactAdded(contactUID, displayName);
                }
            }
        }
        /**
         * Only contacts the app tracks have their listener detached; no UI update is sent.
         */
        @Override
        public void onContactRemoved(RvAsfContact pContact)
        {
            if (pContact != null && mStorage.getContactsSharedPref().contains(pContact.getUserId()))
            {
                Log.d(LOG_TAG, "onContactRemoved() contactName="+pContact.getDisplayName());
                pContact.setListener(null);
            }
        }

        /**
         * Processes at most the first ten contacts of the received list: the counter reaches 11 on
         * the eleventh and breaks. Each gets a listener if missing and is watched when its UID
         * contains the registrar address.
         */
        @Override
        public void onBuddyListRcvd()
        {
            //Fetch the top 10 contacts
            if (my_feature == null)
            {
                Log.d(LOG_TAG, "onBuddyListRcvd()  ERROR  my_feature is empty");

            }
            else
            {
               List<RvAsfContact> pContactList = my_feature.getContacts();
                if (!pContactList.isEmpty())
                {
                  int count =0;
                 for (RvAsfContact element : pContactList) 
                  {
                    if (++count > 10 )
                        break;
                     String contactUID = element.getUserId();
                     if (element.getListener() == null)
                     {
                         AsfContListener listener = new AsfContListener(element);
                         element.setListener(listener);
                     }
                     Log.d(LOG_TAG, "onBuddyListRcvd()  contact with UID "+contactUID);
                     
                     if (contactUID.contains(mStorage.getRegistrarIp()))
                     {
                         String displayName = element.getDisplayName();
                         if ((displayName != null) && ( displayName.equals("")))
                         {
                         }

                         Log.d(LOG_TAG, "onBuddyListRcvd()  contact with UID "+contactUID);

                         // When watching on contact , we hope to receive presence notifications about
                         // the state of this Contact change.
                         int res = my_feature.watch(contactUID, "");
                         Log.d(LOG_TAG, "onContactAdded()  result of watch is  "+res);

                     }
                  }
                }
                else Log.d(LOG_TAG, "onBuddyListRcvd()  contact list is empty ");

            }
        }
    }
    
    /**
     * Chooses the export file from direction and stream type and writes only YUV 4:2:0 planar or
     * NV12 frames; other formats are dropped without logging, and a null file is logged for each
     * frame.
     */
    public void callLinearVideoBufferExportEv(RvV2oipMediaLinearVideoFrameParams frameParameters)
    {
        FileOutputStream fOutFile;
        
        // Set the output file handle according to the frame's direction and type 
        if (frameParameters.getDirection().equals(RvV2oipMediaDirection.RECEIVER))
        {
        	if (frameParameters.getStreamType().equals(RvV2oipMediaType.PNC))
        	{
        		fOutFile = m_fVideoRxPncFile;
        	}
        	else {
        		fOutFile = m_fVideoRxFile;
        	}        	
        }
        else // direction == SENDER (TRANSMITTER in beehd terminology)
        {
        	fOutFile = m_fVideoTxFile;
        }
        
        if (fOutFile == null)
        {
        	Log.e(LOG_TAG, "callLinearVideoBufferExportEv() A linear video frame is exported but the output file is null");
        }
        else {
        	if (frameParameters.getFormat().equals(RvV2oipMediaVideoFrameFormat.YUV_420P) ||
        		frameParameters.getFormat().equals(RvV2oipMediaVideoFrameFormat.YUV_NV12))
        	{
    	        try {
					fOutFile.write(frameParameters.getVideoBuffer());
				} catch (IOException e) {
					Log.e(LOG_TAG, "callLinearVideoBufferExportEv() failed in writing a buffer into export file");
				}
        	}
        }        
    }
    
    /**
     * Writes each audio frame's buffer unchanged to the receive or transmit file, with no format
     * check; a write error drops just that frame.
     */
    public void callLinearAudioBufferExportEv(RvV2oipMediaLinearAudioFrameParams frameParameters)
    {
    	Log.d(LOG_TAG, "callLinearAudioBufferExportEv()");
        FileOutputStream fOutFile;
        
        // Set the output file handle according to the frame's direction and type 
        if (frameParameters.getDirection().equals(RvV2oipMediaDirection.RECEIVER))
        {
        	fOutFile = m_fAudioRxFile;
        }
        else // direction == TRANSMITTER
        {
        	fOutFile = m_fAudioTxFile;
        }
        
        if (fOutFile == null)
        {
        	Log.e(LOG_TAG, "callLinearAudioBufferExportEv() A linear audio frame is exported but the output file is null");
        }
        else {
        	try {
        		fOutFile.write(frameParameters.getAudioBuffer());
        	} catch (IOException e) {
        		Log.e(LOG_TAG, "callLinearAudioBufferExportEv() failed in writing a buffer into export file");
        	}
        }        
    }
}
