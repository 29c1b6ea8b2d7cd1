/*
 * Applies a downloaded resource update for the pending project. It unpacks each add or update
 * node's archive into the project directory, removes deleted node directories, then records nodes
 * and unpacked files in the stores and applies the removal lists found in each node's node.json.
 * startUpdate runs syncCheckUpdate on a new thread; syncCheckUpdate calls applyRexUpdate, which
 * calls checkDownloadedFiles before unpacking. The unzipping flag and the single callback are
 * shared static state: syncCheckUpdate clears the flag and fires the callback, and attachCallback
 * fires at once when no unzip is running.
 */
package cn.uc.gamesdk.update.rex.download;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.config.BuildConfig;
import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.data.store.NodeTaskStore;
import cn.uc.gamesdk.update.data.store.ProjectStore;
import cn.uc.gamesdk.update.data.store.RexFileStore;
import cn.uc.gamesdk.update.data.store.RexNodeStore;
import cn.uc.gamesdk.update.model.entity.NodeTask;
import cn.uc.gamesdk.update.model.entity.RexFile;
import cn.uc.gamesdk.update.model.entity.RexNode;
import cn.uc.gamesdk.update.model.entity.RexProject;
import cn.uc.gamesdk.update.log.Logger;
import cn.uc.gamesdk.update.prefs.UpdateTimeStore;
import cn.uc.gamesdk.update.util.FileCallback;
import cn.uc.gamesdk.update.util.FileUtil;
import cn.uc.gamesdk.update.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RexUnzipUpdater {

	public static final String LOG_TAG = "UIRexUnzip";
	/**
	 * Guards unzipping and callback so the worker thread and callers attaching a listener see a
	 * consistent pair.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Shared removal code for both node tasks and node.json records, while "A" and "U" are written
	 * as literals for add and update.
	 */
	private static final String DELETE_ACTION = "D";//资源包中原有文件为删除

	/**
	 * True from startUpdate until syncCheckUpdate finishes, and attachCallback reads it to decide
	 * whether to report at once.
	 */
	public static boolean unzipping = false;
	/**
	 * One-shot listener: syncCheckUpdate and attachCallback set it back to null after calling it
	 * once.
	 */
	public static UCCallbackListener<String> callback = null;



	/**
	 * 下载完成后的处理
	 * 在新线程中执行解压更新
	 */
	public static void startUpdate() {
		// With nothing pending the listener is told success (code 0) on the calling thread but is
		// not cleared, and no worker thread starts.
		if(ConfigManager.getProjectStore().getPendingProject() == null){
			if(callback != null) {
				callback.callback(0, "没有待解压资源");
			}
			return;
		}
		// The unzip runs off the calling thread; the result is reported through the callback.
		// The flag is set before the thread starts, so a callback attached now waits for it.
		synchronized (LOCK) {
			unzipping = true;
		}
		new Thread(new Runnable() {
			public void run() {
				syncCheckUpdate(RexProjects.isAssetsMode());
			}
		}).start();
	}

	public static void setCallback(boolean lock, UCCallbackListener<String> newCallback) {
		synchronized (LOCK) {
			// Unlike attachCallback this only replaces the listener and never fires it, even when
			// no unzip is running.
			callback = newCallback;
		}
	}


	/**
	 * 执行解压更新
	 * @param rexProject 待解压更新的项目
	 * @return 解压更新的状态。true成功。false失败
	 */
	protected static boolean applyRexUpdate(RexProject rexProject) {
		// Works in two passes: first every task's archive is unpacked or its node directory
		// removed, stopping at the first failed unzip; then, only if all succeeded, nodes, files
		// and node.json removals are written to the stores and the project is marked unzipped.
		Logger.stat(LOG_TAG, "updateRex", "enter", "");
		long projectId = rexProject.getId();
		String projectPackName = rexProject.getPackName();
		String projectPath = RexPaths.getProjectPath(projectPackName, rexProject.isFromAssets());
		NodeTaskStore nodeTaskStore = ConfigManager.getNodeTaskStore();
		ArrayList<NodeTask> nodeTasks = nodeTaskStore.getTasks(rexProject);
		ProjectStore projectStore = ConfigManager.getProjectStore();

		//如果资源节点任务列表为0，则返回执行解压成功，并且更新当前更新的项目标识
		if(nodeTasks.size() == 0) {
			Logger.debug(LOG_TAG, "updateRex", "资源模块－执行解压更新－：即将更新的资源节点任务列表为空, 检查生成任务列表的代码");
			rexProject.setUnzipped(true);
			rexProject.setResultCode(1);
			projectStore.save(rexProject);
			Logger.stat(LOG_TAG, "updateRex", "cost", "即将更新的资源节点任务列表为空, 检查生成任务列表的代码");

			return true;
		}
		// A missing download gives result code 1 without marking the project unzipped, clears
		// every task, and still returns true, so the callback reports success.
		if(!checkDownloadedFiles(nodeTasks)) {
			Logger.debug(LOG_TAG, "updateRex", "资源模块－资源节点任务下载文件不存在。清空节点任务数据表。重置当前需要更新的项目为不需要更新");
			rexProject.setResultCode(1);
			projectStore.save(rexProject);
			nodeTaskStore.clear();
			Logger.stat(LOG_TAG, "updateRex", "cost", "没有执行解压");

			return true;
		}
		String updatePath = projectPath + File.separator;
		Iterator<NodeTask> it = nodeTasks.iterator();
		// Both maps are keyed by node number and filled during the first pass for use in the
		// second.
		final HashMap<String, File> nodeJsonMap = new HashMap<String, File>(4);
		final HashMap<String, ArrayList<String>> nodeUpdateFileMap = new HashMap<String, ArrayList<String>>(4);

		boolean isSuccess = true;
		while (it.hasNext()) {

			NodeTask nodeTask = it.next();
			String nodeAction = nodeTask.getAction();
			final String nodeNbr = nodeTask.getNodeNbr();
			// A fresh list per task; for "D" tasks it stays empty but is still put into the map.
			final ArrayList<String> unzipFiles = new ArrayList<String>();
			String updateNodePath =  updatePath + nodeNbr + File.separator;
			//如果节点为增加节点或者修改节点（需要更新该节点下的目录文件）
			if("A".equals(nodeAction) || "U".equals(nodeAction)) {

				String downloadFileTempPath = nodeTask.getTempFilePath();

				// An empty temp path or an absent file leaves isSuccess unchanged, so that task
				// counts as succeeded with nothing unpacked.
				if (!StringUtil.isEmpty(downloadFileTempPath)) {
					File downloadFile = new File(downloadFileTempPath);

					Logger.debug(LOG_TAG, "updateRex", "执行解压更新：添加或者更新节点 节点临时文件path＝" + downloadFileTempPath);
					boolean unzipSuccess;
					if(downloadFile.exists()) {
						try {
							// 打开解压的路径
							unzipping = true;

							// FileUtil.unzip reports each extracted file; node.json is held aside
							// per node for the second pass and every other path is recorded as one
							// of the node's files.
							unzipSuccess = FileUtil.unzip(new FileInputStream(downloadFileTempPath), updateNodePath, new FileCallback<File>() {

								@Override
								public void onFile(File file) {
									if (file != null) {
									    if ("node.json".equals(file.getName())) {
									        nodeJsonMap.put(nodeNbr, file);
									    } else {
									        unzipFiles.add(file.getAbsolutePath());
									    }
									}
								}
							});

							//如果节点编号为"widget"，将解压出的目录拷贝到files目录下的ucgamesdk/widget中
							if(StringUtil.isEqual("widget", nodeNbr) && unzipSuccess) {
								// The widget node is copied only after a successful unzip, into
								// ucgamesdk/widget under the app's files directory.
								FileUtil.copyDir(updateNodePath, GlobalVars.context.getFilesDir().getAbsolutePath() + File.separator + "ucgamesdk" + File.separator + "widget", true);
							}

						} catch (FileNotFoundException e) {
							unzipSuccess = false;
							Logger.debug(LOG_TAG, "updateRex", "执行解压更新：解压失败，解压时候找不到路径");
						} finally {
							Logger.debug(LOG_TAG, "updateRex", "执行解压更新：删除临时文件 path＝" + downloadFile.getPath());
							// The temporary archive is removed in every outcome, including a
							// failed unzip.
							downloadFile.delete();
						}
						// Each unpacked task overwrites isSuccess, so the value reflects the
						// latest unzip.
						isSuccess = unzipSuccess;
					}
				}
				// On failure the remaining tasks are skipped and nothing reaches the stores, while
				// directories already unpacked stay on disk.
				if(!isSuccess) {
					//解压失败。退出while循环
					break;
				}
			}
			if(DELETE_ACTION.equals(nodeAction)) {
				// Only the directory goes here; the node and file records are removed in the
				// second pass.
				FileUtil.delete(updateNodePath);
				Logger.debug(LOG_TAG, "updateRex", "执行解压更新：删除节点，删除路径 ＝ " + updateNodePath);
			}
			nodeUpdateFileMap.put(nodeNbr, unzipFiles);
		}

		//如果成功拷贝完文件，将更新的信息存入到数据库
		if(isSuccess) {
			Logger.debug(LOG_TAG, "updateRex", "执行解压更新：文件解压成功，存储数据库数据");
			long nodeId;
			RexNodeStore rexNodeStore = ConfigManager.getRexNodeStore();
			RexFileStore rexFileStore = ConfigManager.getRexFileStore();
			// The second pass walks the same tasks in the same order as the first.
			for (NodeTask nodeTask : nodeTasks) {
				String nodeAction = nodeTask.getAction();
				String nodeNbr = nodeTask.getNodeNbr();
				if("U".equals(nodeAction) || "A".equals(nodeAction)) {

				        RexNode rexNode = new RexNode();
					rexNode.setNodeNbr(nodeNbr);
					rexNode.setValid(true);
					rexNode.setProjectId(projectId);
					String oldVersion = rexNode.getVersion();
					rexNode.setVersion(nodeTask.getVersion());
					rexNode.setNodeName(nodeTask.getNodeName());
					rexNodeStore.save(rexNode);
					// The id assigned on save becomes the owner of the file records saved below
					// and the key for node.json lookups.
					nodeId = rexNode.getId();
					Logger.debug(LOG_TAG, "updateRex", "执行解压更新－存储数据库－节点更新 old＝" + oldVersion + ", new=" + nodeTask.getVersion());


				        if(nodeUpdateFileMap.get(nodeNbr) != null) {
				                for(String unzipFilePath : nodeUpdateFileMap.get(nodeNbr)) {
				                    File file = new File(unzipFilePath);
				                    RexFile rexFile = new RexFile();
				                    Logger.debug(LOG_TAG, "updateRex", "执行解压更新－存储数据库－增加或者更新文件:" + file.getAbsolutePath() + "文件修改时间:" + file.lastModified());
                                    rexFile.setLastModified(file.lastModified());
                                    rexFile.setPath(file.getAbsolutePath());
                                    rexFile.setValid(true);
                                    rexFile.setNodeId(nodeId);
                                    rexFile.setName(file.getName());
                                    rexFileStore.save(rexFile);
                                }
				        }

					//处理node.json文件，从中取出需要删除的文件列表（新增的资源包对删除老资源包内的文件操作，需要借助于node.json）
					File nodeJson = nodeJsonMap.get(nodeNbr);
					if (nodeJson != null && nodeJson.exists()) {
						try {
							String fileStr = FileUtil.readFile(nodeJson);
							Logger.debug(LOG_TAG, "updateRex", "执行解压更新：node.json文件内容＝" + fileStr);
							JSONObject fileObj = new JSONObject(fileStr);
							// Expects an object whose "files" array holds records with "file" and
							// "action"; a missing key throws JSONException, which skips the rest
							// of the list and leaves node.json in place.
							JSONArray filesArr = (JSONArray) fileObj.get("files");
							int filesLen = filesArr.length();
							for(int j=0;j<filesLen;j++) {
								JSONObject record = filesArr.getJSONObject(j);
								String filePath = record.getString("file");
								String fileAction = record.getString("action");
								//该文件是否删除：D。 未处理MD5
								if(filePath.startsWith("./")) {
									filePath = filePath.substring(2);
								}
								if(DELETE_ACTION.equals(fileAction)) {
									String nodeDirPath = projectPath + File.separator + nodeNbr;
									String deleteFilePath = nodeDirPath + File.separator + filePath;
									// Entries such as "../other/a.png" that resolve outside the
									// node directory are skipped.
									if(!isInsideDir(nodeDirPath, deleteFilePath)) {
										Logger.debug(LOG_TAG, "updateRex", "执行解压更新：删除的文件不在节点目录内 rexNodeNbr= " + nodeNbr + ",toDelPath = " + deleteFilePath);
										continue;
									}
									// Only a file that has a record under this node is deleted
									// from disk; paths without a record are just logged.
									RexFile rexFile = rexFileStore.find(nodeId, deleteFilePath);
									if(rexFile != null) {
										FileUtil.delete(deleteFilePath);
										rexFileStore.delete(rexFile);
									} else {
										Logger.debug(LOG_TAG, "updateRex", "执行解压更新：删除的文件在数据库找不到记录 rexNodeNbr= " + nodeNbr + ",toDelPath = " + deleteFilePath);
									}
								}
							}
							// node.json is removed only after every record has been handled.
							nodeJson.delete();
							Logger.debug(LOG_TAG, "updateRex", "执行解压更新：node.json文件执行成功");
						} catch (IOException e) {
							Logger.error(LOG_TAG, "updateRex", "io", "FileUtil readFile异常。文件找不到或者读取异常", null, 63, BuildConfig.LOG_FLAG);
						} catch (JSONException e) {
							Logger.error(LOG_TAG, "updateRex", "json", "node.json 解析异常", null, 62, BuildConfig.LOG_FLAG);
						}
					} else {
						Logger.warn(LOG_TAG, "updateRex", "执行解压更新：rexNodeNbr=" + nodeNbr + "找不到对应的node.json文件");
					}
				}
				if(DELETE_ACTION.equals(nodeAction)) {
					// The node directory was already removed in the first pass; this drops the
					// node record and all its file records.
					RexNode rexNode = rexNodeStore.find(projectId, nodeNbr);
					rexNodeStore.delete(rexNode);
					rexFileStore.deleteByNodeId(rexNode.getId());
				}
			}


			boolean isAssets = RexProjects.isAssetsMode();
			// Read before the new project is saved, so it still returns the previous current
			// project.
			RexProject oldProject = projectStore.getCurrentProject(isAssets);
			//如果旧的项目与现在解压的项目不相同，将旧项目的H5目录删除
			if(oldProject != null && StringUtil.isEqual(oldProject.getPackName(), projectPackName) == false) {
				String oldDir = RexPaths.getProjectPath(oldProject.getPackName(), isAssets);
				Logger.info(LOG_TAG, "updateRex", "删除旧项目的H5资源，路径=" + oldDir);
				FileUtil.delete(oldDir);

				projectStore.delete(oldProject);
			}

			nodeTaskStore.clear();
			
			// Measured after all removals, so the stored size reflects the final project
			// directory.
			long newSize = FileUtil.getSize(projectPath);
			UpdateTimeStore.setProjectSize(newSize);
			
			rexProject.setUnzipped(true);
			rexProject.setResultCode(1);
			// The updated pack name is stored only when save does not return -1.
			if(-1L != projectStore.save(rexProject).longValue()) {
				UpdateTimeStore.setUpdatedPackName(projectPackName);
			}

			Logger.stat(LOG_TAG, "updateRex", "cost", "执行解压更新，成功解压后的资源工程文件大小＝" + newSize);
			cleanOdex();
		} else {
			Logger.debug(LOG_TAG, "updateRex", "执行解压更新：文件解压失败，");
			// On failure an installed project keeps its record with result code 1, an uninstalled
			// one is deleted, and the task table is cleared either way.
			if(rexProject.isInstalled())
			{
				rexProject.setResultCode(1);
				projectStore.save(rexProject);
			}
			else
			{
				projectStore.delete(rexProject);
			}
			nodeTaskStore.clear();
		}
		Logger.debug(LOG_TAG, "updateRex", "执行解压更新：方法结束");

		Logger.stat(LOG_TAG, "updateRex", "cost", "执行解压更新完成,完成状态:" + isSuccess);


		return isSuccess;
	}



	/**
	 * 检查节点任务下载的文件是否存在
	 * @param list 节点任务列表
	 * @return true 全部存在。false至少有一个不存在
	 */
	public static boolean checkDownloadedFiles(ArrayList<NodeTask> list) {
		// Stops at the first missing file; "D" tasks and tasks with an empty path never fail the
		// check.
		boolean success = true;
		Logger.info(LOG_TAG,"isRexNodeTaskDownFileExists", "执行资源节点任务检查文件检查");
		for (NodeTask nodeTask : list) {
			String nodeAction = nodeTask.getAction();
			String tmpFileUrl = nodeTask.getTempFilePath();
			//添加或修改节点时,检查下载下来的文件是否存在
			if("A".equals(nodeAction) || "U".equals(nodeAction)) {
				if(!StringUtil.isEmpty(tmpFileUrl) && new File(tmpFileUrl).exists() == false) {
					Logger.info(LOG_TAG, "isRexNodeTaskDownFileExists",
							"path = " + tmpFileUrl + " 不存在");
					success = false;
					break;
				}
			} 
		}
		return success;
	}
	/**
	 * 同步化的检查更新，有待更新的项目时执行解压更新，并通知已设置的回调
	 * @return false时，表示解压失败
	 */
	public static boolean syncCheckUpdate(boolean bFailExit) {
		// With no pending project the result stays true and the listener is told success.
		boolean result = true;
		RexProject pendingProject = ConfigManager.getProjectStore().getPendingProject();
		//有需要更新的项目
		if (pendingProject != null) {
			result = applyRexUpdate(pendingProject);
			if(!result) {
				Logger.debug(LOG_TAG, "syncCheckUpdate", "解压更新失败，清空资源，以使用 assets 中的默认资源"); 
			}
		}
		// Clearing the flag and firing the listener in one locked block means an attachCallback
		// either sees the flag set and waits, or sees it clear and fires itself; success gives
		// code 0, failure gives -2.
		synchronized (LOCK) {
			unzipping = false;
			if(callback != null)
			{
				if(result)
				{
					callback.callback(0, "");
				}
				else
				{
					callback.callback(-2, "");
				}
				callback = null;
			}
		}
		return result;
	}
	
	public static void attachCallback(boolean lock, UCCallbackListener<String> newCallback) {
		synchronized (LOCK) {
			callback = newCallback;
			// When no unzip is running the new listener gets code 0 at once and is cleared;
			// otherwise syncCheckUpdate reports to it later.
			if(!unzipping)
			{
				callback.callback(0, "");
				callback = null;
			}
		}		
	}

	
	/**
	 * 判断是否在更新过程中
	 * @return 解压更新的状态。true正在更新。false没有更新
	 */
	public static boolean isUnzipping() {
		// Read without taking LOCK.
		return unzipping;
	}
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator makes the check strict: with base /p/n, /p/n/a passes but
			// /p/n2/a and /p/n itself do not; an IOException also gives false.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	private static void cleanOdex() {
		Logger.info(LOG_TAG, "cleanOdex", "清理动态加载临时文件");
		// Only plain files in cache/odex are removed, subdirectories stay, and the directory is
		// created when absent.
		String optDir = GlobalVars.context.getCacheDir() + File.separator + "odex";
		File file = new File(optDir);
		if(file.exists()) {
			File[] files = file.listFiles();
			for (File cached : files) {
					if(cached.isFile()) {
						cached.delete();
				}
			}
		} else {
			file.mkdirs();
		}
	}
}
