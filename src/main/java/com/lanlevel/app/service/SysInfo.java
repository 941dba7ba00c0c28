/*
 * Gathers device statistics into one shared SysInfo object: CPU load, core count and temperature,
 * total, free and app memory, internal and external storage, and the user apps now running.
 * init(Context) must come before getInstance, which builds the object on first use. The
 * constructor reads the values that do not change (core count, total memory, storage totals) once
 * and then calls update. update refreshes the changing values, either when called or from a
 * SysInfoSampler thread started by startSampling, which calls the listener after each pass. CPU
 * load comes from the difference between two /proc/stat snapshots, so each update keeps the newest
 * one for the next.
 */
package com.lanlevel.app.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SysInfo {

    /**
     * Set only by init and needed by every Android service lookup here; getInstance refuses to
     * build the object while it is null.
     */
    private static Context appContext;

    /**
     * Read by SysInfoSampler after each update; null means no callback.
     */
    SysInfoListener listener = null;

    Thread samplerThread;
    private static SysInfo instance;

    private int cpuLoad = 0;
    private int cpuTemp = 0;
    private int cpuCores = 1;

    private long internalFree = 0;
    private long externalFree = 0;

    private long internalTotal = 0;
    private long externalTotal = 0;

    private long freeMemory = 0;
    private long totalMemory = 0;
    private long appMemory = 0;

    /**
     * This process's id, passed to readAppMemory on every update.
     */
    private int pid;

    /**
     * Starts as (0, 0), so the first load covers everything since the counters began: total 1000
     * and idle 800 give 100 - 100 * 800 / 1000 = 20.
     */
    private CpuSnapshot lastSnapshot;

    /**
     * The one list that getRunningApps returns; updateRunningApps clears and refills it in place
     * with RunningApp entries.
     */
    private List runningApps = new ArrayList();

    private SysInfo() {

        pid = android.os.Process.myPid();
        cpuCores = countCpuCores();
        totalMemory = readTotalMemory();
        lastSnapshot = new CpuSnapshot(0, 0);

        internalTotal = readInternalTotal();
        externalTotal = readExternalTotal();

        // Runs once so the getters hold values before any sampling starts.
        update();
    }

    public static void init(Context context) {
        appContext = context;
    }

    public static SysInfo getInstance() {
        if (appContext == null) {
            throw new NullPointerException("Must call SysInfo.init(Context) first...");
        }
        // Created on the first call and returned unchanged after that.
        if (instance == null)
            instance = new SysInfo();
        return instance;
    }

    public void setListener(SysInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a new thread; samplerThread keeps only the latest, which is the one
     * stopSampling interrupts.
     */
    public void startSampling(int intervalInMillis) {
        SysInfoSampler sampler = new SysInfoSampler(this, intervalInMillis);
        samplerThread = new Thread(sampler, "system-info");
        samplerThread.setPriority(Thread.MIN_PRIORITY);
        samplerThread.start();
    }

    public void stopSampling() {
        if (samplerThread != null) {
            // The sampler returns when its sleep is interrupted, so an interrupt sent while update
            // runs takes effect at the next sleep.
            samplerThread.interrupt();
        }
    }

    public int getCpuLoad() {
        return cpuLoad;
    }

    public int getCpuTemp() {
        return cpuTemp;
    }

    public int getCpuCores() {
        return cpuCores;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getAppMemory() {
        return appMemory;
    }

    public List getRunningApps() {
        return runningApps;
    }

    public long getInternalFree() {
        return internalFree;
    }

    public long getExternalFree() {
        return externalFree;
    }

    public long getInternalTotal() {
        return internalTotal;
    }

    public long getExternalTotal() {
        return externalTotal;
    }


    public void update() {
        CpuSnapshot new_snapshot = CpuStatReader.readCpuSnapshot();

        // /proc/stat may be unreadable; keep the previous load in that case
        if (new_snapshot != null) {
            // computeLoad returns its previous result for out-of-range values. lastSnapshot moves
            // forward at the end of update only after a good read, so after a failed read the next
            // load spans back to the last good snapshot.
            int load = CpuSnapshot.computeLoad(lastSnapshot, new_snapshot);
            if (load >= 0 && load <= 100)
                cpuLoad = load;
        }
        updateRunningApps();
        freeMemory = readFreeMemory();
        appMemory = readAppMemory(pid);
        cpuTemp = readCpuTemp();
        internalFree = readInternalFree();
        externalFree = readExternalFree();

        //-------------------------- debugging - displays data on the LogCat ----------------------------
        Log.i("SysInfo", "updated...");
        String status = "CpuLoad: " + cpuLoad + "\n" + "CpuTemp: " + cpuTemp + "\n" + "CpuCores: " + cpuCores + "\n" + "FreeMemory: " + freeMemory + "\n" + "AppMemory: " + appMemory + "\n";
        Log.i("SysInfo", status);
        //-----------------------------------------------------------------------------------------------

        if (new_snapshot != null)
            lastSnapshot = new_snapshot;

    }
//========================================= counting no. of cores ==========================
    private int countCpuCores() {
        int cores;
        try {
            // Counts the entries in the cpu directory that CpuFileFilter accepts; if listing
            // fails, including a null result from listFiles, the count comes from
            // availableProcessors instead.
            cores = new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter(this)).length;
        } catch (Exception e) {
            cores = Runtime.getRuntime().availableProcessors();
        }
        return cores;
    }

// Listing user apps that are running on device
    private synchronized List updateRunningApps() {
        // This app's own package name, compared with process names so that it is left out of the
        // list.
        String packageName = appContext.getPackageName();

        synchronized (runningApps) {
            runningApps.clear();

            PackageManager pm = appContext.getPackageManager();
            ActivityManager am = (ActivityManager) appContext.getSystemService( Context.ACTIVITY_SERVICE );

            List installedList = pm.getInstalledApplications( PackageManager.GET_UNINSTALLED_PACKAGES );
            List runningList = am.getRunningAppProcesses();

            for (Object installed : installedList) {
                ApplicationInfo ainfo = (ApplicationInfo) installed;
                // FLAG_SYSTEM is a single bit, so the masked value is either zero (a user app,
                // kept) or the flag itself (a system app, skipped).
                if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                        && !TextUtils.equals(packageName, ainfo.processName)) {
                    // An installed app is added when some running process has the same name; break
                    // keeps each one to at most one entry.
                    for (Object running : runningList) {
                        ActivityManager.RunningAppProcessInfo app_info = (ActivityManager.RunningAppProcessInfo) running;
                        if (TextUtils.equals(app_info.processName, ainfo.processName)) {
                            RunningApp app = new RunningApp(this);
                            app.setRunning(true);
                            app.setProcessName(ainfo.processName);
                            app.setLabel(ainfo.loadLabel(pm).toString());
                            runningApps.add(app);
                            break;
                        }
                    }
                }
            }
        }
        return runningApps;
    }
//Reading total memory on device

    private long readTotalMemory() {
        // Stays -1 if /proc/meminfo cannot be read. A line such as "MemTotal:  3825412 kB" gives
        // "3825412 kB" after the colon and 3825412, in kB, as the first token.
        long mTotal = -1;
        try {
            String Info = "";
            String line = "";
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            while((line=reader.readLine())!=null)
            {
                if(line.contains("MemTotal"))
                {
                    Info = line.split(":")[1].trim();
                    break;
                }
            }
            reader.close();
            String[] toks = Info.split(" ");
            mTotal = Long.parseLong(toks[0].trim());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mTotal;
    }

    // reading available memory on device

    private long readFreeMemory() {
        ActivityManager.MemoryInfo mem_info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) appContext.getSystemService( Context.ACTIVITY_SERVICE );
        am.getMemoryInfo(mem_info);
        // availMem is in bytes; dividing by 1024 gives kB like readTotalMemory, e.g. 2097152 bytes
        // gives 2048.
        return mem_info.availMem / 1024;
    }

    // reading current app's memory on device

    private int readAppMemory(int _pid) {
        ActivityManager am = (ActivityManager) appContext.getSystemService(
                Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo mem_info[] = am.getProcessMemoryInfo(new int[]{_pid});
        // One pid is passed, so the array has one entry; getTotalPss gives that process's
        // proportional set size in kB.
        return mem_info[0].getTotalPss();
    }
//Reading CPU temperature
    private int readCpuTemp() {
        int temperature = 0;
        // The thermal zone reports millidegrees Celsius, so "45000" becomes 45; an unreadable file
        // gives 0.
        String temp = readFileToken("/sys/devices/virtual/thermal/thermal_zone0/temp", '\n');
        if (temp != null)
        {
            temperature = Integer.parseInt(temp);
            return temperature / 1000;
        }
        return temperature;
    }

    private String readFileToken(String path, char stopAt) {
        // Permits disk reads on the calling thread so reading the file does not trip a StrictMode
        // disk-read policy; the old policy is restored in finally.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        FileInputStream is = null;
        String token = null;
        byte[] buffer = new byte[4096];
        try
        {
            is = new FileInputStream( path );
            // Only one read of up to 4096 bytes is made; the token is the bytes before the first
            // stopAt, or all bytes read if none is found, so "45000\n" gives "45000".
            int numRead = is.read( buffer );
            is.close();
            // An empty file gives null, as a missing one does.
            if (numRead <= 0)
                return null;
            int tokenEnd = 0;
            for (  ;  tokenEnd < numRead  ;  tokenEnd++ )
                if (buffer[tokenEnd] == stopAt)
                    break;
            token = new String( buffer, 0, tokenEnd );
        }
        catch (FileNotFoundException e)
        {
            token = null;  // file not found
        }
        catch (IOException e)
        {
            token = null;  // general i/o error
        }
        finally
        {
            if (is != null)
            {
                try { is.close();  }
                // failed to close
                catch (IOException e)  {  }
            }
            // restore whatever strict mode options were in effect before
            StrictMode.setThreadPolicy( oldPolicy );
        }

        return token;
    }

    //================================== external ===================

    private static boolean isExternalStorageMounted() {
        String ext = Environment.getExternalStorageState();

        if (ext.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
//--------- code to read internal and external storage of the Android device ---
    private long readInternalFree() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free space in bytes is available blocks times block size: 1000 blocks of 4096 bytes give
        // 4096000.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize);
    }

    private long readInternalTotal() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return (totalBlocks * blockSize);
    }

    private long readExternalFree() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return (availableBlocks * blockSize);
        } else {
            // -1 signals that external storage is not mounted.
            return -1;
        }
    }

    private long readExternalTotal() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return (totalBlocks * blockSize);
        } else {
            return -1;
        }
    }
}
