/*
 * Downloads APK packages in parallel byte-range blocks and tracks each download's state.
 * startDownload splits the total length into one range per ADBlockInfo, creates or resumes the
 * block files, and submits one BlockDownloadTask2 per unfinished block to a fixed thread pool.
 * Block tasks and helpers report back by posting messages to this Handler. handleMessage then
 * updates progress, queue, pause, cancel, completion, install and error states, and passes them to
 * the listener and the ApkDownloadStore. blockTasks (keyed by info) and taskStates (keyed by url)
 * must both hold an entry for a message to be handled, and pausedTasks keeps downloads for
 * automatic restart.
 */
package com.bilibili.adcommon.apkdownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.player.ApkDownloadStore;
import app.player.BlockDownloadTask2;
import app.player.IntentResolver;
import app.player.ExtendedDownloadListener;
import app.player.FileMergeTask;
import app.player.GifThreadFactory;
import app.player.ToastHelper;

import com.bilibili.adcommon.apkdownload.bean.ADBlockInfo;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.exception.ADDownloadErrorHelper;
import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.android.log.BLog;

/**
 * The constructor binds the handler to the main looper, so handleMessage always runs on the main
 * thread. The three collections are plain, unsynchronized containers.
 */
public class ADDownloadManager extends Handler {

	private final static String TAG = "ADDownloadManager";

    private ApkDownloadStore config;
	private ExecutorService downloadExecutor;
	private ExecutorService fileCheckExecutor;//文件检查线程池
	/**
	 * This value comes from ApkDownloadStore.blockCount and only sizes the thread pool (three
	 * threads per block) and the initial list capacity. The real number of blocks per download is
	 * the size of info.adBlockInfos.
	 */
	private int blockCount;
	private Context context;
	private ExtendedDownloadListener listener;

	//每个task对应的下载任务，主要用于cancel和pause
	private HashMap<ADDownloadInfo, ArrayList<BlockDownloadTask2>> blockTasks = new HashMap<>();
	//每个task对应的当前状态，主要用于缓存和优化ui调用频次
	private HashMap<String, TaskState2> taskStates = new HashMap<>();

	private LinkedList<ADDownloadInfo> pausedTasks = new LinkedList<>();//主要用于因为网络恢复的自动重启工作

	public ADDownloadManager(ExtendedDownloadListener listener, ApkDownloadStore config) {
		super(Looper.getMainLooper());
		this.config = config;
		blockCount = ApkDownloadStore.blockCount;
		// The listener is cast to ADDownloadService, so passing any other listener implementation
		// throws ClassCastException.
		context = (ADDownloadService) listener;
		this.listener = listener;
		//创建下载线程池
		downloadExecutor = Executors.newFixedThreadPool(blockCount * 3,new GifThreadFactory("third-download"));
		//创建下载完成后文件检查的线程池
		fileCheckExecutor = Executors.newSingleThreadExecutor(new GifThreadFactory("third-file-check"));
	}

//开始下载任务
	public void startDownload(ADDownloadInfo info) {
		// A zero totalLength is rejected here, which keeps the percent division in the -2 branch
		// from dividing by zero.
		if (info == null || info.totalLength == 0 || info.adBlockInfos == null) {
			return;
		}
		// A download already registered is ignored. This includes one that was asked to pause but
		// whose -4 message has not yet removed it.
		if (blockTasks.get(info) != null) {//说明该下载任务已经添加到下载线程池了，无需重复添加
			return;
		}
		info.status = 2;
		//通知状态变更
		listener.onInstalled(info);
		List<ADBlockInfo> blockInfos = info.adBlockInfos;
		// 根据每块数据大小构造每块数据存储的文件名和每块数据的下载的始末位置
		long blockLength = info.averageBlockLength;
		final int blockCount = blockInfos.size();
		// This is ceiling division, so the blocks always cover every byte. Example: totalLength 10
		// with 3 blocks gives 10 % 3 = 1, so the block length is 10 / 3 + 1 = 4.
		long averageBlockLength = info.totalLength % blockCount == 0 ? info.totalLength / blockCount : (info.totalLength / blockCount) + 1;

		// A stored length of 0 means no earlier start. A different nonzero length means existing
		// block files were cut with other ranges and can't be resumed, so they are deleted.
		if (blockLength != 0 && blockLength != averageBlockLength) {//防止信息不一样，删除所有文件重新生成
			IntentResolver.deleteDownloadFiles(info);
			blockLength = averageBlockLength;
		} else {
			blockLength = averageBlockLength;
		}

		//强制重下，删除已有文件
		if (info.forceDownload) {
			IntentResolver.deleteDownloadFiles(info);
			info.forceDownload = false;
		}
		// The length is stored back so the next start can compare against it.
		info.averageBlockLength = blockLength;
		ArrayList<BlockDownloadTask2> tasks = new ArrayList<>(this.blockCount);
		for (ADBlockInfo blockInfo : blockInfos) {

			// Each block is given the parent's url, package name and type. The url is the key that
			// block messages carry back to handleMessage.
			blockInfo.url = info.url;
			blockInfo.pkgName = info.pkgName;
			blockInfo.type = info.type;

			File blockFile = createBlockFile(info, blockInfo);
			if (blockFile != null) {
				blockInfo.blockFile = blockFile;
				blockInfo.currentBlockLength = blockFile.length();
				// Positions are 1-based. With length 4, position 2 covers bytes 4..7. If its file
				// already holds 3 bytes, start moves to 7 and the download resumes from there.
				long start = (blockInfo.position - 1) * blockLength;
				long end = blockInfo.position * blockLength - 1;
				if (blockInfo.currentBlockLength != 0) {
					start +=  blockInfo.currentBlockLength;
				}
				blockInfo.finishBlockLength = blockLength;
				// The last block is clipped to the file end. With total 10 and length 4, position
				// 3 computes end 11 >= 10, so finishBlockLength becomes 10 - 8 = 2 and end becomes
				// 9.
				if (end >= info.totalLength) {
					blockInfo.finishBlockLength = info.totalLength - (blockInfo.position - 1) * blockLength;
					end = info.totalLength - 1;
				}

				blockInfo.startRange = start;
				blockInfo.endRange = end;
				// A block that is already complete gets no task and posts -5 instead. If every
				// block is complete, the task list stays empty and the -5 branch starts the merge
				// check.
				if(blockFile.length() == blockInfo.finishBlockLength){//如果文件已经下载完成了，直接走结束的流程
					IntentResolver.sendMessage(this, -5, 0, blockInfo.url);
					continue;
				}
			} else {
				// One block file that can't be created aborts the whole start. The task is
				// registered without block tasks so the queued error message can find it; nothing
				// is submitted, and any tasks built so far are discarded.
				if (taskStates.get(info.url) == null) taskStates.put(info.url, new TaskState2());
				blockTasks.put(info, new ArrayList<BlockDownloadTask2>());
				return;
			}
			tasks.add(new BlockDownloadTask2(context, this, blockInfo));
		}
		// An existing TaskState2 is reused so its flags and lastUpdateTime carry over. Clearing
		// stopped re-enables the branches that a previous -7 error disabled.
		TaskState2 taskState = taskStates.get(info.url);
		if(taskState == null) taskState = new TaskState2();
		taskState.stopped = false;
		taskStates.put(info.url, taskState);
		blockTasks.put(info, tasks);
		for (BlockDownloadTask2 task : tasks) {
			// Tasks are submitted only after both maps hold the download, so their first messages
			// can find it.
			downloadExecutor.submit(task);
		}
		BLog.i(TAG, "add new task : " + info.pkgName);
	}

//创建分块下载文件
	private File createBlockFile(ADDownloadInfo info, ADBlockInfo blockInfo) {
		// On IOException this posts message 11 with error code 201 and returns null. startDownload
		// then registers an empty task list so the error branch can locate the download.
		File blockFile = new File(blockInfo.blockPath);
		try {
			IntentResolver.ensureFileExists(blockFile);
		} catch (IOException e) {
			
			IntentResolver.sendMessage(this, 11, 
					201, info.url);
			blockFile = null;
		}
		return blockFile;
	}

//取消任务下载
	void cancelTask(ADDownloadInfo info) {
	    // With live tasks, this only requests cancellation. The -8 branch finishes the cancel once
	    // every task reports it.
	    if (info == null || info.pkgName == null) {
	        return;
        }
		ArrayList<BlockDownloadTask2> tasks = blockTasks.get(info);

		if(tasks != null){
			for (BlockDownloadTask2 task : tasks) {
                task.cancel();
			}
            blockTasks.put(info, tasks);
			BLog.i(TAG, "cancel task : " + info.pkgName);
		}else{
			// Without registered tasks (for example after -4 removed a paused download), the
			// reset, file deletion and state removal happen immediately.
			info.speed = 0;
			info.percent = 0;
			info.currentLength = 0;
			info.status = 1;
			IntentResolver.deleteDownloadFilesAsync(info);
            listener.onInstalled(info);
                removeTask(info,true);
		}
	}
	
//暂停任务下载
	void pauseTask(ADDownloadInfo info) {
        if (info == null || info.pkgName == null) {
            return;
        }
		// With live tasks, this only requests a pause. The -4 branch sets the paused status once
		// every task reports the request.
		ArrayList<BlockDownloadTask2> tasks = blockTasks.get(info);
		if(tasks != null){
		    for (BlockDownloadTask2 task : tasks) {
                task.pause();
            }
            blockTasks.put(info, tasks);
            BLog.i(TAG, "pause task : " + info.pkgName);
        }else{
            // Without registered tasks, the download is marked with status 6 directly.
            info.status = 6;
            listener.onInstalled(info);
		}
	}

    /**
     * For 0, paused downloads whose netStat is 0 restart, and running ones whose netStat is 1 are
     * paused and queued for later. For 1, every paused download is resumed. Other values do
     * nothing.
     */
    public void onNetworkChanged(int netState){
        switch (netState){
            case 0 :
                for (Iterator<ADDownloadInfo> it = pausedTasks.iterator(); it.hasNext(); ) {
                    ADDownloadInfo oldInfo = it.next();
                    if(oldInfo.netStat == 0){
                        startDownload(oldInfo);
                        it.remove();
                    }
                }
                //startDownload 可能向 blockTasks 加入新任务，因此在其之后再取迭代器
                Iterator<Map.Entry<ADDownloadInfo, ArrayList<BlockDownloadTask2>>> entries = blockTasks.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<ADDownloadInfo, ArrayList<BlockDownloadTask2>> entry = entries.next();
                    ADDownloadInfo info = entry.getKey();
                    if(info.netStat == 1){
                        // pauseTask only re-puts an existing key here, which is not a structural
                        // change, so the entry iterator remains valid.
                        pauseTask(info);
                        pausedTasks.add(info);
                        ADDownloadReporter.reportPauseAuto(info);
                    }else if(info.netStat == 0){
                    }
                }
                break;
            case 1 :
                resumeAll();
                break;
            default:
                break;
        }
    }
		
    public void pauseAll(){
        // Each registered download is paused and queued, and its real removal waits for its -4
        // message.
        for (ADDownloadInfo info : blockTasks.keySet()) {
            pauseTask(info);
            pausedTasks.add(info);
            ADDownloadReporter.reportPauseAuto(info);
            BLog.i(TAG, "pause all working task");
        }
    }

    public void resumeAll(){
        // A download still in blockTasks is skipped by startDownload's duplicate check. clear()
        // drops it from pausedTasks either way.
        for (ADDownloadInfo info: pausedTasks) {
            startDownload(info);
            ADDownloadReporter.reportRestartAuto(info);
        }
        pausedTasks.clear();
        BLog.i(TAG, "resume all pause work task");
    }

    /**
     * This is a linear scan of the registered downloads. Downloads already removed, such as paused
     * ones after -4, return null.
     */
    public ADDownloadInfo findTaskByUrl(String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }
        for (ADDownloadInfo t: blockTasks.keySet()) {
            if(TextUtils.equals(t.url, url)){
                return t;
            }
        }
        return null;
    }
	
	ArrayList<ADDownloadInfo> getAllTasks(){
		// The result is a new list, so changing it doesn't alter the registry.
		return new ArrayList<>(blockTasks.keySet());
	}

	/**
	 * Passing false keeps the TaskState2, which is used after a pause so its flags survive a
	 * restart. Passing true discards it.
	 */
	private void removeTask(ADDownloadInfo info, boolean invalidate){
        if (info == null || info.url == null) {
            return;
        }
		blockTasks.remove(info);
		if(invalidate){
			taskStates.remove(info.url);
		}
		BLog.d(TAG, "remove task : name is " + info.pkgName);
	}

	//返回未下载完成的文件大小，减去传入的长度
	public long getDownloadedLength(long finishedLength) {
        long length = 0;
        Iterator<Map.Entry<ADDownloadInfo, ArrayList<BlockDownloadTask2>>> entries = blockTasks.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<ADDownloadInfo, ArrayList<BlockDownloadTask2>> entry = entries.next();
            ArrayList<BlockDownloadTask2> tasks = entry.getValue();
            for (BlockDownloadTask2 task : tasks) {
                if (!task.isFinished()) {
                    length += task.getBlockInfo().finishBlockLength;
                }
            }
        }
        for (ADDownloadInfo info : pausedTasks) {
            length += info.totalLength;
        }
		return length - finishedLength;
	}


	//判断是否有未完成的下载任务
	public boolean hasUnfinishedTask() {
        boolean unfinished = false;
        Iterator<Map.Entry<ADDownloadInfo, ArrayList<BlockDownloadTask2>>> entries = blockTasks.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<ADDownloadInfo, ArrayList<BlockDownloadTask2>> entry = entries.next();
            ADDownloadInfo info = entry.getKey();
            if (info.status != 12 && !unfinished) {
                unfinished = true;
            }
        }
        return unfinished;
    }

	/**
	 * This only deletes the stored record. Running block tasks are left untouched.
	 */
	public void cancelDownload(ADDownloadInfo downloadInfo) {
        config.deleteInfo(downloadInfo);
    }

	private boolean hasPausedTask(){
		return !pausedTasks.isEmpty();
	}

	//判断Manager是否在空闲状态
	boolean isIdle() {
		return !hasUnfinishedTask() && !hasPausedTask();
	}

	//释放线程池和缓存
	void release() {
		downloadExecutor.shutdown();
		fileCheckExecutor.shutdown();
		blockTasks.clear();
		pausedTasks.clear();
		taskStates.clear();
		context = null;
		listener = null;
	}

	@Override
	public void handleMessage(Message msg){
		// obj carries the download url and arg1 carries the error code for error messages.
		String url = (String) msg.obj;
		int errorCode = msg.arg1;

		ADDownloadInfo downInfo = null;
		ArrayList<BlockDownloadTask2> blockDownloadTasks = null;

		if (url == null) return;

		// This is a linear match on url, and if several downloads share a url, the last one wins.
		for (ADDownloadInfo adDownloadInfo : blockTasks.keySet()) {
            if (TextUtils.equals(adDownloadInfo.url, url)) {
                downInfo = adDownloadInfo;
                blockDownloadTasks = blockTasks.get(adDownloadInfo);
            }
        }
		TaskState2 taskState = taskStates.get(url);
		if (downInfo == null || taskState == null) return;
		if (downInfo.adBlockInfos == null ){
			return;
		}

		List<ADBlockInfo> blockInfos = downInfo.adBlockInfos;

		switch (msg.what) {
		// Status 3 is reported and saved only once. The -2 and -4 branches reset reported so it
		// can fire again.
		case -1:
			if(!taskState.reported){
				taskState.reported = true;
				downInfo.status = 3;
				listener.onInstalled(downInfo);
				taskStates.put(url, taskState);
				config.saveInfo(downInfo);
			}
			break;
		case -3:
			/**
			 * 排队等待状态
			 */
			if(!taskState.stopped){
				// Status 5 is sent on every queue message, but waiting is recorded only the first
				// time.
				downInfo.status = 5;
				listener.onInstalled(downInfo);
				if(!taskState.waiting){//只记录一次排队状态
					taskState.waiting = true;
					taskStates.put(url, taskState);
				}
			}

			
			break;
		case -2:


			if(!taskState.stopped){
				long currentTime = System.currentTimeMillis();
				long noUpdateTime = currentTime - taskState.lastUpdateTime;
				// Progress is throttled to one update per 2000 ms. Example: 5,000,000 of
				// 20,000,000 bytes on disk gives percent 25. If that is 1,000,000 more than last
				// time, speed is 1,000,000 / 2 = 500,000.
				if (noUpdateTime > 2000L) {
					taskState.lastUpdateTime = currentTime;
					long finishedLength = 0;
					for (ADBlockInfo info : blockInfos) {
						finishedLength += info.blockFile.length();
					}

					downInfo.percent = (int) (finishedLength * 100 / downInfo.totalLength);
					downInfo.speed = (finishedLength - downInfo.currentLength)/2L;
					if(downInfo.speed<=0) { //文件节点等原因，可能出现原始文件大于新文件的情况，赋值为0
						downInfo.speed=0;
					}
					downInfo.currentLength = finishedLength;

					downInfo.status = 4;

					listener.onUpdated(downInfo);
					taskState.reported = false;
					taskStates.put(url, taskState);
				}
			}
			
			break;
		case -4:

			/**
			 * 所有分块线程都暂停后，才保存下载状态为暂停状态
			 */
			if(!taskState.stopped && blockDownloadTasks != null){
				boolean paused = true;
                for (BlockDownloadTask2 task : blockDownloadTasks) {
                    paused &= task.isPauseRequested();
                }
                if (paused) {
                    if (downInfo.adBlockInfos != null && downInfo.adBlockInfos.get(0) != null) {
                        downInfo.httpCode = downInfo.adBlockInfos.get(0).httpCode;
                    }
                    downInfo.speed = 0;

                    downInfo.status = 6;
                    taskState.reported = false;
                    listener.onInstalled(downInfo);
                    config.saveInfo(downInfo);
                    taskStates.put(url, taskState);

                    this.removeTask(downInfo, false);
                }
			}
				
			break;
		case -5:
			/**
			 * 所有的线程都下载完成后，才进行apk文件的完整性检查
			 */	
			if(!taskState.stopped){
				int count = 0;
				for (ADBlockInfo blockInfo : blockInfos) {
					File blockFile = new File(blockInfo.blockPath);
					if(blockFile.length() == blockInfo.finishBlockLength){
						count++;
					}
				}
				if(count == blockInfos.size() &&  downInfo.status != 12){
					ADDownloadReporter.reportDownloadSuccess(downInfo);
					downInfo.percent = 100;
					downInfo.status = 12;
					listener.onInstalled(downInfo);
					config.saveInfo(downInfo);

					FileMergeTask checkTask = new FileMergeTask(this,downInfo);
					fileCheckExecutor.submit(checkTask);
				}	
			}
			
			break;
		case -6:

			if(downInfo.adBlockInfos.get(0) != null){
				downInfo.httpCode = downInfo.adBlockInfos.get(0).httpCode;
			}
			// The status is 7 if the package is not installed. If it is installed, the status is
			// 10, success is reported and the package file is deleted. Either way the download and
			// its state are dropped.
			if(!IntentResolver.isInstalled(BiliContext.getApplication(),downInfo.pkgName)){
				downInfo.status = 7;
			}else{
				downInfo.status = 10;
				ADDownloadReporter.reportInstallSuccess(downInfo);
				
				//删除安装包
				IntentResolver.deleteFileAsync(downInfo.finalFilePath);
			}
			listener.onInstalled(downInfo);
			this.removeTask(downInfo, true);
			break;
		case 11: //errorCode
			onDownloadError(downInfo, errorCode);
			break;
		case -8:
            // This mirrors -4. Only after all tasks report a cancel request are progress and files
            // reset and the state discarded.
            if(!taskState.stopped && blockDownloadTasks != null){
                boolean cancel = true;
                for (BlockDownloadTask2 task : blockDownloadTasks) {
                    cancel &= task.isCancelRequested();
                }
                if (cancel) {
                    downInfo.speed = 0;
                    downInfo.percent = 0;
                    downInfo.currentLength = 0;
                    downInfo.status = 1;
                    taskState.reported = false;
                    IntentResolver.deleteDownloadFilesAsync(downInfo);
                    listener.onInstalled(downInfo);
                    this.removeTask(downInfo, true);
                }
            }
            break;
		case -7:
			// Setting stopped makes only the first -7 count, and it disables the progress, queue,
			// pause, completion and cancel branches until startDownload clears it.
			if(!taskState.stopped){
				taskState.stopped = true;
				onDownloadError(downInfo, errorCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The length report lists reportErrorLength/finishBlockLength per block, comma-separated, for
	 * example "100/4,0/2". pauseTask must run before removeTask, because otherwise it would find
	 * no tasks and overwrite status 11 with 6.
	 */
	private void onDownloadError(ADDownloadInfo downloadInfo, int errorCode) {
        downloadInfo.errorCode = errorCode;
        if (downloadInfo.adBlockInfos != null && downloadInfo.adBlockInfos.get(0) != null) {
            StringBuilder reportErrorLengthInfo = new StringBuilder();
            for (int i = 0; i < downloadInfo.adBlockInfos.size(); i++) {
                ADBlockInfo info = downloadInfo.adBlockInfos.get(i);
                reportErrorLengthInfo.append(info.reportErrorLength).append("/").append(info.finishBlockLength);
                if (i < downloadInfo.adBlockInfos.size() - 1) {
                    reportErrorLengthInfo.append(",");
                }
            }
            downloadInfo.httpCode = downloadInfo.adBlockInfos.get(0).httpCode;
            downloadInfo.reportErrorLengthInfo = reportErrorLengthInfo.toString();
        }
        downloadInfo.status = 11;
        downloadInfo.currentLength = 0;
        downloadInfo.percent = 0;
        listener.onRemoved(downloadInfo);
        this.pauseTask(downloadInfo);
        this.removeTask(downloadInfo, true);
        String msg = ADDownloadErrorHelper.getErrorMessage(AppHolder.getApplication(), downloadInfo, true);
        ToastHelper.showShort(AppHolder.getApplication(), msg);

        // Block files are deleted only for errors that ADDownloadErrorHelper classifies as install
        // failures. Other errors keep them for a resume.
        if (ADDownloadErrorHelper.isInstallFailure(downloadInfo.errorCode)) {
            IntentResolver.deleteDownloadFilesAsync(downloadInfo);
        }
        config.saveInfo(downloadInfo);
    }

	
	/**
	 * 以taskState为基础，缓存下载等中间状态
	 *
	 */
	private static class TaskState2{
		//최종 업데이트 시간
		long lastUpdateTime;
		//최종 상태 설정 완료
		boolean reported;
		//Queue 중
		boolean waiting;
		//Download 정지 완료
		boolean stopped;
	}
}
