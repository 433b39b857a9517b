/*
 * Keeps the in-memory list of download jobs, one DownLoader per url keyed by the MD5 of the url,
 * all running on a shared five-thread pool. addTask builds a DownLoadTask, skips urls whose target
 * file already exists or whose id is already listed, and starts the new DownLoader. A success
 * callback shared by every DownLoader removes it from the list when it finishes. The other methods
 * look up entries by id to start, stop, delete, relisten or report. Every access synchronizes on
 * taskList, which also makes the check-then-add in addTask a single step.
 */
package com.miui.zeus.utils.download;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.download.dbcontrol.DataKeeper;
import com.miui.zeus.utils.download.dbcontrol.FileHelper;
import com.miui.zeus.utils.download.dbcontrol.bean.DownLoadTask;
import com.miui.zeus.utils.download.dbcontrol.intf.DownLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载任务管理类
 */
public class DownLoadManager {
    private static final String TAG = DownLoadManager.class.getSimpleName();

    private Context mContext;

    /**
     * Guarded by synchronizing on the list object itself; addTask keeps at most one entry per task
     * id.
     */
    ArrayList<DownLoader> taskList = new ArrayList<DownLoader>();

    private ThreadPoolExecutor pool;

    //Download behavior listener
    private DownLoader.IDownloadSuccessListener mDownloadSuccessListener;

    /**
     * Used as both core and maximum pool size, so at most five pool threads run at once and
     * further work waits in the queue.
     */
    private final int MAX_DOWNLOADING_TASK = 5;

    //Whether the download task is supported to continue
    private boolean isSupportBreakpoint = false;

    public DownLoadManager(Context context) {
        this.mContext = context;

        init();
    }

    /**
     * With core and maximum both five, the 30-second keep-alive only applies to threads above
     * core, so it does nothing unless core timeout is enabled. The queue holds up to 2000 waiting
     * runnables; beyond that, the default policy rejects submissions with
     * RejectedExecutionException.
     */
    private void init() {
        //init thread pool
        pool = new ThreadPoolExecutor(MAX_DOWNLOADING_TASK, MAX_DOWNLOADING_TASK,
                30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2000));

        // FileHelper is set up here, before getDefaultDownloadCacheFile reads its default path.
        FileHelper.init(mContext);

        // Shared by every DownLoader this manager creates, and removes the finished one by id.
        // Since ids are unique in the list, at most one entry matches, and the loop stops after
        // removing it.
        mDownloadSuccessListener = new DownLoader.IDownloadSuccessListener() {
            @Override
            public void onSuccess(String taskId) {
                //Remove the download task that has been completed
                synchronized (taskList) {
                    int size = taskList.size();
                    for (int i = 0; i < size; i++) {
                        DownLoader downLoader = taskList.get(i);
                        String curTaskId = downLoader.getTaskID();
                        if (TextUtils.equals(curTaskId, taskId)) {
                            taskList.remove(downLoader);
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * 数据恢复
     */
    private void recoverData(Context context) {
        // Stops the current jobs, then replaces the list with one DownLoader per stored task.
        // These are built with false and no listener, unlike in addTask, and are not started here.
        stopAllTask();

        DataKeeper dataKeeper = new DataKeeper(context);
        ArrayList<DownLoadTask> tmpList = dataKeeper.getAllDownLoadTask();

        synchronized (taskList) {
            taskList = new ArrayList<DownLoader>();
            if (tmpList.size() > 0) {
                int size = tmpList.size();

                for (int i = 0; i < size; i++) {
                    DownLoadTask downLoadTask = tmpList.get(i);

                    DownLoader downLoader = new DownLoader(context, downLoadTask, pool, isSupportBreakpoint,
                            false, null, mDownloadSuccessListener);
                    taskList.add(downLoader);
                }
            }
        }
    }

    /**
     * Download with breakpoint continuation
     */
    public void setSupportBreakpoint(boolean isHasBreakpoint) {
        // Only the change from off to on is pushed to existing tasks; turning it off changes the
        // field alone, so only tasks added later get false.
        if (!this.isSupportBreakpoint && isHasBreakpoint) {
            //Enable breakpoint support on all existing tasks
            synchronized (taskList) {
                int count = taskList.size();
                for (int i = 0; i < count; i++) {
                    DownLoader downLoader = taskList.get(i);
                    downLoader.setSupportBreakpoint(true);
                }
            }
        }

        this.isSupportBreakpoint = isHasBreakpoint;
    }

    //Add a download task
    public void addTask(String url, String path, String extraInfo, DownLoadListener downLoadListener) {
        MLog.i(TAG, String.format("addTask url = %s, filePath = %s, tag = %s, downLoadListener = %s", url, path,
                extraInfo, downLoadListener));

        // A null or empty url is logged and ignored, and the listener is not called.
        if (TextUtils.isEmpty(url)) {
            MLog.i(TAG, "addTask empty url");
            return;
        }

        // The id is the MD5 of the url, so one url always gives the same id and the same default
        // file. Example: a second addTask with the same url is dropped either by the file check or
        // by the queue check.
        String taskId = getTaskId(url);
        String filePath = path;
        if (TextUtils.isEmpty(path)) {
            filePath = getDefaultDownloadCacheFile(url);
        }

        DownLoadTask downLoadTask = new DownLoadTask();
        downLoadTask.setDownloadSize(0);
        downLoadTask.setFileSize(0);
        downLoadTask.setTaskID(taskId);
        downLoadTask.setUrl(url);
        downLoadTask.setFilePath(filePath);
        downLoadTask.setTag(extraInfo);

        // An existing file counts as done: the listener gets onSuccess at once with this new task,
        // whose sizes are still 0, and nothing is queued.
        File file = new File(filePath);
        if (file.exists()) {
            MLog.i(TAG, "addTask fileExist " + filePath);
            if (downLoadListener != null) {
                downLoadListener.onSuccess(downLoadTask);
            }
            return;
        }

        DownLoader downLoader;
        // The check and the add are one step under the lock, so the same url is never added twice.
        synchronized (taskList) {
            //Tasks already in the queue return quietly
            if (taskAlreadyInQueue(taskId)) {
                MLog.i(TAG, "addTask taskAlreadyInQueue " + url);
                return;
            }

            downLoader = new DownLoader(mContext, downLoadTask, pool, isSupportBreakpoint, true,
                    downLoadListener, mDownloadSuccessListener);

            taskList.add(downLoader);
        }

        // The current flag is passed again through the setter, the same path setSupportBreakpoint
        // uses for existing tasks.
        if (isSupportBreakpoint) {
            downLoader.setSupportBreakpoint(true);
        } else {
            downLoader.setSupportBreakpoint(false);
        }

        // start() runs after the lock is released, so other list operations are not held up while
        // it runs.
        downLoader.start();
    }

    public String getDefaultDownloadCacheFile(String url) {
        // The id is appended directly to FileHelper's default path string, with no extension.
        return FileHelper.getFileDefaultPath() + getTaskId(url);
    }

    public String getTaskId(String url) {
        return HashUtils.getMd5(url);
    }

    /**
     * Determine whether the already existing task queue
     */
    private boolean taskAlreadyInQueue(String taskId) {
        boolean ret = false;

        synchronized (taskList) {
            int size = taskList.size();
            for (int i = 0; i < size; i++) {
                String id = taskList.get(i).getTaskID();
                if (TextUtils.equals(id, taskId)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Delete a specified download task.
     */
    public void deleteTask(String taskId) {
        synchronized (taskList) {
            int size = taskList.size();
            for (int i = 0; i < size; i++) {
                DownLoader downLoader = taskList.get(i);
                String tmpTaskId = downLoader.getTaskID();
                if (tmpTaskId.equals(taskId)) {
                    downLoader.destroy();
                    taskList.remove(downLoader);
                    break;
                }
            }
        }
    }

    /**
     * Gets the keys for all downloads
     */
    public ArrayList<String> getAllTaskID() {
        // Returns a new list, so callers can change it without touching taskList.
        ArrayList<String> temp = new ArrayList<String>();

        synchronized (taskList) {
            int size = taskList.size();
            for (int i = 0; i < size; i++) {
                DownLoader downLoader = taskList.get(i);
                temp.add(downLoader.getTaskID());
            }
        }

        return temp;
    }

    /**
     * Gets information about all download
     */
    public ArrayList<TaskInfo> getAllTask() {
        ArrayList<TaskInfo> temp = new ArrayList<TaskInfo>();

        synchronized (taskList) {
            int size = taskList.size();
            for (int i = 0; i < size; i++) {
                DownLoader downLoader = taskList.get(i);
                DownLoadTask downLoadTask = downLoader.getDownLoadTask();

                TaskInfo info = new TaskInfo();
                info.setFilePath(downLoadTask.getFilePath());
                info.setOnDownloading(downLoader.isDownLoading());
                info.setTaskID(downLoadTask.getTaskID());
                info.setFileSize(downLoadTask.getFileSize());
                info.setDownFileSize(downLoadTask.getDownloadSize());

                temp.add(info);
            }
        }

        return temp;
    }

    /**
     * Start the the specified download task
     */
    public void startTask(String taskId) {
        // Starts only the first match; an unknown id is ignored.
        synchronized (taskList) {
            int count = taskList.size();

            for (int i = 0; i < count; i++) {
                DownLoader downLoader = taskList.get(i);
                String id = downLoader.getTaskID();
                if (id.equals(taskId)) {
                    downLoader.start();
                    return;
                }
            }
        }
    }

    /**
     * Pause a specified download task.
     */
    public void stopTask(String taskId) {
        // Pauses only the first match; an unknown id is ignored.
        synchronized (taskList) {
            int count = taskList.size();
            for (int i = 0; i < count; i++) {
                DownLoader downLoader = taskList.get(i);
                String id = downLoader.getTaskID();
                if (id.equals(taskId)) {
                    downLoader.stop();
                    return;
                }
            }
        }
    }

    /**
     * Start all the download tasks
     */
    public void startAllTask() {
        // Calls start() on every listed downloader in list order, holding the lock throughout.
        synchronized (taskList) {
            int count = taskList.size();
            for (int i = 0; i < count; i++) {
                DownLoader downLoader = taskList.get(i);
                downLoader.start();
            }
        }
    }

    /**
     * Pause all the download tasks
     */
    public void stopAllTask() {
        // Also used by recoverData before it rebuilds the list.
        synchronized (taskList) {
            int count = taskList.size();
            for (int i = 0; i < count; i++) {
                taskList.get(i).stop();
            }
        }
    }

    /**
     * Set up the download tasks listeners.
     */
    public void setSingleTaskListener(String taskId, DownLoadListener listener) {
        // Replaces the listener of the first task with this id; an unknown id is ignored.
        synchronized (taskList) {
            int count = taskList.size();
            for (int i = 0; i < count; i++) {
                DownLoader downLoader = taskList.get(i);
                String id = downLoader.getTaskID();
                if (TextUtils.equals(id, taskId)) {
                    downLoader.setDownloadlistener(listener);
                    break;
                }
            }
        }
    }

    /**
     * Gives every current task the same listener, while tasks added later keep the listener passed
     * to addTask.
     */
    public void setAllTaskListener(DownLoadListener listener) {
        synchronized (taskList) {
            int size = taskList.size();
            for (int i = 0; i < size; i++) {
                DownLoader downLoader = taskList.get(i);
                downLoader.setDownloadlistener(listener);
            }
        }
    }

    /**
     * Determine whether the task is in download status.
     */
    public boolean isTaskdownloading(String taskId) {
        // An unknown id gives false.
        boolean ret = false;

        DownLoader downLoader = getDownloader(taskId);
        if (downLoader != null) {
            ret = downLoader.isDownLoading();
        }

        return ret;
    }

    /**
     * Returns the first downloader with a matching id, or null; TextUtils.equals lets a null id
     * match a null task id.
     */
    private DownLoader getDownloader(String taskId) {
        DownLoader ret = null;

        synchronized (taskList) {
            for (int i = 0; i < taskList.size(); i++) {
                DownLoader downLoader = taskList.get(i);
                if (TextUtils.equals(taskId, downLoader.getTaskID())) {
                    ret = downLoader;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Returns null when no task has this id or its DownLoadTask is null; otherwise it returns a
     * snapshot like those from getAllTask.
     */
    public TaskInfo getTaskInfo(String taskId) {
        TaskInfo taskInfo = null;

        DownLoader downLoader = getDownloader(taskId);
        if (downLoader != null) {
            DownLoadTask downLoadTask = downLoader.getDownLoadTask();
            if (downLoadTask != null) {
                taskInfo = new TaskInfo();
                taskInfo.setFilePath(downLoadTask.getFilePath());
                taskInfo.setOnDownloading(downLoader.isDownLoading());
                taskInfo.setTaskID(downLoadTask.getTaskID());
                taskInfo.setDownFileSize(downLoadTask.getDownloadSize());
                taskInfo.setFileSize(downLoadTask.getFileSize());
            }
        }

        return taskInfo;
    }
}
