/*
 * Asks the update server which resource project and nodes the client should have, then downloads
 * what differs and records it locally. If the returned project number matches the local project,
 * the old and new node lists are compared to build add, update and delete tasks. Otherwise a new
 * project is saved and every returned node is downloaded. When all downloads succeed, the node
 * tasks are saved and the project status is set to 2; on the first failure the node task store is
 * cleared. The static checking flag and the two locks let only one check run at a time, and the
 * listener learns the result.
 */
package cn.uc.gamesdk.update.rex.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.update.config.BuildConfig;
import cn.uc.gamesdk.update.log.Logger;
import cn.uc.gamesdk.update.model.entity.NodeTask;
import cn.uc.gamesdk.update.model.entity.RexNode;
import cn.uc.gamesdk.update.model.entity.RexProject;
import cn.uc.gamesdk.update.net.SdkRequest;
import cn.uc.gamesdk.update.net.SdkResponse;
import cn.uc.gamesdk.update.net.SdkServerClient;
import cn.uc.gamesdk.update.net.ServerUrls;
import cn.uc.gamesdk.update.net.request.data.DownloadRequest;
import cn.uc.gamesdk.update.net.request.data.MatchCheckRequest;
import cn.uc.gamesdk.update.net.request.data.NodeData;
import cn.uc.gamesdk.update.prefs.UpdateTimeStore;
import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.data.store.NodeTaskStore;
import cn.uc.gamesdk.update.data.store.ProjectStore;
import cn.uc.gamesdk.update.util.StringUtil;
import cn.uc.gamesdk.update.util.codec.RequestCodec;
import cn.uc.gamesdk.update.util.download.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RexDownloader {
	
	/**
	 * Set while a check runs and cleared both in the callback block and in the finally block.
	 * checkAndDownload returns false without doing any work while it is true.
	 */
	public static boolean checking = false;
	public static final String TAG = "UIRexDownload";
	/**
	 * Called under callbackLock at the end of each check that gets past the guard: code 0 on
	 * success, -2 on any failure.
	 */
	public static UCCallbackListener<String> listener = null;
	private static final Object syncLock = new Object();
	/**
	 * Held while checking is cleared and the listener is called, so the flag reset and the
	 * callback happen together.
	 */
	public static final Object callbackLock = new Object();
	
	
	
	/**
	 * Each array element must have string keys nbr, ver, entry and file. A missing key throws
	 * JSONException, which checkAndDownload catches and reports as failure. An empty array gives
	 * an empty list.
	 */
	private static ArrayList<RexNode> parseNodes(JSONArray nodesJsonArray) throws JSONException {
		ArrayList<RexNode> nodes = new ArrayList<RexNode>();
		int nodesLen = nodesJsonArray.length();
		for (int i = 0; i < nodesLen; i++) {
			JSONObject jObjNode = nodesJsonArray.getJSONObject(i);
			String nbr = jObjNode.getString("nbr");
			String ver = jObjNode.getString("ver");
			String entry = jObjNode.getString("entry");
			String file = jObjNode.getString("file");
			RexNode node = new RexNode();
			node.setNumber(nbr);
			node.setVersion(ver);
			node.setEntry(entry);
			node.setFile(file);
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * Keys the nodes by number. A later node with the same number replaces an earlier one. A null
	 * list gives an empty map, so diffNodes can always read keySet.
	 */
	private static HashMap<String, RexNode> toNodeMap(ArrayList<RexNode> nodes) {
		HashMap<String, RexNode> nodeMap = null;
		if (nodes != null) {
			nodeMap = new HashMap<String, RexNode>(4);
			for (RexNode node : nodes) {
				nodeMap.put(node.getNumber(), node);
			}
		} else {
			nodeMap = new HashMap<String, RexNode>(0);
		}
		return nodeMap;
	}

	/**
	 * Returns true without downloading when the node has no file name. Returns false when the
	 * download path is null or contains no separator. Otherwise the target directory is the path
	 * up to its last separator; for example "a/b/c.zip" gives "a/b".
	 */
	private static boolean downloadNode(RexNode node) {
		// 下载节点
		DownloadRequest data = new DownloadRequest();
		data.setFileName(node.getFileName());
		data.setFile(node.getFile());
		SdkRequest request = new SdkRequest("update.package.down", "update_3.3.9");
		request.setData(data);
		// Runs on the main looper and only logs progress. Returning false leaves the message
		// unmarked as handled.
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 0：开始下载，2：不处理，3：下载成功，其余：下载出错
				switch (msg.what) {
				case 0:
					Logger.debug(TAG, "updatePackageDown", "更新包下载－下载开始，下载文件大小＝" + msg.obj);
					break;
				case 2:
					break;
				case 3:
					Logger.debug(TAG, "updatePackageDown", "更新包下载－下载成功");
					break;
				default:
					Logger.debug(TAG, "updatePackageDown", "更新包下载－下载出错");
					break;
				}
				return false;
			}
		});
		Logger.debug(TAG, "updatePackageDown", "更新包下载－发起请求＝" + request.toString());

		FileDownloader downloader = new FileDownloader();
		String downPath = node.getDownloadPath();
		String filename = node.getFileName();
		boolean isOK = false;
		if (StringUtil.isEmpty(filename)) {
			isOK = true;
		} else if (downPath == null) {
			Logger.debug(TAG, "updatePackageDown", "下载路径或者文件名为空downPath＝" + downPath + ", filename="
					+ filename);
			isOK = false;
		} else {
			int index = downPath.lastIndexOf(File.separator);
			if (index == -1) {
				isOK = false;
			} else {
				String path = downPath.substring(0, index);
				Logger.debug(TAG, "updatePackageDown", "下载路径或者文件名downPath＝" + downPath + ", filename="
						+ filename);
				// The request JSON is encoded with RequestCodec and sent to the "update" service
				// URL. The downloader's result becomes this node's result.
				isOK = downloader.download(ServerUrls.getServiceUrl("update"), RequestCodec.encode(request.toString()),
						handler, path, filename);
			}
		}
		return isOK;
	}

	/**
	 * Downloads nodes in list order and stops at the first failure. A list with no nodes counts as
	 * success, so the tasks are still saved and the status still moves to 2. On failure the whole
	 * node task store is cleared, not only this project's tasks.
	 */
	private static boolean downloadAndSetNodes(RexProject project, ArrayList<RexNode> nodes, ArrayList<NodeTask> tasks) {
		boolean isOK = true;
		for (RexNode node : nodes) {
			if (!(isOK = downloadNode(node))) {
				// 部分节点下载失败
				Logger.debug(TAG, "downloadAndSetNodes", "检查下载－节点下载失败，节点代码＝" + node.getNumber());
				break;
			}
			Logger.debug(TAG, "downloadAndSetNodes", "检查下载－节点下载成功，节点代码＝" + node.getNumber());
		}
		NodeTaskStore nodeTaskStore = ConfigManager.getNodeTaskStore();
		if (isOK) {
			// 全部节点下载完成，保存节点任务
			Logger.debug(TAG, "downloadAndSetNodes", "检查下载－全部节点下载完成，保存节点任务");
			for (NodeTask task : tasks) {
				Logger.debug(TAG, "downloadAndSetNodes", "检查下载－保存节点任务 rexnodenbr＝" + task.getNodeNumber() + ", rex_proj_id="
						+ task.getProjectId());
				nodeTaskStore.save(task);
			}
			// 更新项目状态
			ProjectStore projectStore = ConfigManager.getProjectStore();
			project.setStatus(2);
			projectStore.save(project);
		} else {
			Logger.debug(TAG, "downloadAndSetNodes", "检查下载－部分节点下载失败，清空节点任务");
			nodeTaskStore.clear();
		}
		return isOK;
	}
	
	
	/**
	 * A timeout of -1 is passed through to RexDownloadConfig.timeout.
	 */
	protected static boolean startCheckAndDownload(boolean forceUpdate, RexProject checkRexProj){
		return checkAndDownload(forceUpdate, checkRexProj, -1);
	}
	
	/**
	 * Skipped, returning false, while a check is running or the project store already holds a
	 * pending project.
	 */
	protected static boolean checkAndDownload(boolean forceUpdate, RexProject checkRexProj, int timeout) {
		boolean isOK = false;
		ProjectStore projectStore = ConfigManager.getProjectStore();
		if(!checking && projectStore.getPendingProject() == null)
		{ 
			synchronized (syncLock) {
				try {
					RexDownloadConfig.timeout = timeout;
					checking = true;
					MatchCheckRequest checkRequest = new MatchCheckRequest();
					String oldPrjNbr = null;
					ArrayList<RexNode> oldNodes = null;

					// 先进行请求匹配
					if (checkRexProj != null) {
						oldPrjNbr = checkRexProj.getNumber();
						oldNodes = ConfigManager.getRexNodeStore().getNodes(checkRexProj);
						Iterator<RexNode> it = oldNodes.iterator();
						ArrayList<NodeData> nodeDatas = new ArrayList<NodeData>();
						while (it.hasNext()) {
							RexNode oldNode = it.next();
							NodeData nodeData = new NodeData();
							nodeData.setNumber(oldNode.getNumber());
							nodeData.setVersion(oldNode.getVersion());
							nodeDatas.add(nodeData);
						}
						checkRequest.setNodes(nodeDatas);
						checkRequest.setProjectNumber(checkRexProj.getNumber());

					} else {
						Logger.warn(TAG, "updateMatchCheck", "检查下载－本地不存在有效项目， checkRexProj＝null");
						checkRequest.setProjectNumber("");
						checkRequest.setNodes(null);
					}

					// 发送请求，并处理请求结果
					Logger.debug(TAG, "updateMatchCheck", "检查下载－请求sdkserver,service=update.match.check的data数据" + checkRequest.buildData().toString());
					SdkResponse response = SdkServerClient.request("update.match.check", checkRequest, "update_3.3.9");
					Logger.debug(TAG, "updateMatchCheck", "检查下载－请求sdkserver,service=update.match.check的响应="+response.getRawResponse());
					if (response.isSuccess()) {
						// Response data is read as a JSON object with "projectNbr" and a "nodes"
						// array.
						JSONObject jObject = (JSONObject) response.getData();
						try {
							String prjNbr = jObject.getString("projectNbr");
							JSONArray nodesJsonArray = jObject.getJSONArray("nodes");
							ArrayList<RexNode> newNodes = parseNodes(nodesJsonArray);
							// 比较资源项目代码是否一致
							if (oldPrjNbr != null && oldPrjNbr.equals(prjNbr)) {
								Logger.debug(TAG, "updateMatchCheck", "检查下载－资源项目代码一致，资源项目代码＝" + oldPrjNbr + "，进行节点比对");
								isOK = diffNodes(checkRexProj, oldNodes, newNodes);
							} else {
								// 是新的项目
								Logger.debug(TAG, "updateMatchCheck", "检查下载－项目代码不一致，是新的资源项目，老项目代码＝" + oldPrjNbr +"新项目代码＝" + prjNbr);
								RexProject newRexProject = new RexProject();
								newRexProject.setNumber(prjNbr);
								newRexProject.setApplied(false);
								newRexProject.setStatus(1);
								newRexProject.setForceUpdate(forceUpdate);
								// Saved with status 1 before any download so that the returned id
								// can be stored in each task.
								long projectId = projectStore.save(newRexProject);
							
								ArrayList<NodeTask> tasks = new ArrayList<NodeTask>();
								for (RexNode newNode : newNodes) {
									String digest = NodeValidator.createDigest(newNode);
									newNode.setDigest(digest);
									NodeTask task = new NodeTask();
									task.setProjectId(projectId);
									task.setNodeNumber(newNode.getNumber());
									task.setDigest(digest);
									task.setEntry(newNode.getEntry());
									task.setVersion(newNode.getVersion());
									// Every node of a new project is an add, with its digest,
									// entry and version stored.
									task.setAction("A");
									tasks.add(task);
								}
								// If this check fails, the project stays saved with status 1 and
								// nothing is downloaded.
								if(!NodeValidator.meetsApiRequirement(newNodes))
								{
									Logger.debug(TAG, "updateMatchCheck", "检查下载－全量更新包无法满足客户端api要求");
									isOK = false;
								}
								else
								{
									isOK = downloadAndSetNodes(newRexProject, newNodes, tasks);
								}
							
							}
						} catch (JSONException e) {
							Logger.error(TAG, "updateMatchCheck", "json", jObject.toString(), null, 62, BuildConfig.LOG_FLAG);
							isOK = false;
						}
					} else {
						isOK = false;
						Logger.debug(TAG, "updateMatchCheck", "检查下载－请求失败, 消息＝" + response.getMessage());
					}
					// checking is cleared before the listener runs, so a listener that starts
					// another check is not turned away.
					synchronized (callbackLock) {
						Logger.info(TAG, "updateMatchCheck", "检查下载－下载回调通知结果 = " + isOK);

						checking = false;
						if (listener != null) {
							if (isOK)
								listener.callback(0, "");
							else
								listener.callback(-2, "");
						}
					}

					// Reached only when no exception was thrown above.
					UpdateTimeStore.setLastCheckTime(System.currentTimeMillis());
				} finally {
					// Also reached when the check throws, so later checks are not skipped.
					checking = false;
				}
			}
		}
		else
		{
			isOK = false;
			Logger.debug(TAG, "updateMatchCheck", "检查下载－资源已在下载或有更新节点，不执行资源下载请求");
		}
		return isOK;
	}

	/**
	 * Walks the union of old and new node numbers. A number only in the new list becomes an add
	 * (A), one only in the old list becomes a delete (D), and one in both with different versions
	 * becomes an update (U). Example: old {n1:v1, n2:v1}, new {n1:v2, n3:v1} gives n1 U, n2 D, n3
	 * A; n1 and n3 are downloaded.
	 */
	private static boolean diffNodes(RexProject project, ArrayList<RexNode> oldNodes, ArrayList<RexNode> newNodes) {
		HashMap<String, RexNode> oldNodeMap = toNodeMap(oldNodes);
		HashMap<String, RexNode> newNodeMap = toNodeMap(newNodes);
		// Copied so that addAll does not change the old map's key set.
		Set<String> nodesCodes = new HashSet<String>(oldNodeMap.keySet());
		nodesCodes.addAll(newNodeMap.keySet());
		Iterator<String> nodesCodeIt = nodesCodes.iterator();
		ArrayList<RexNode> needUpdateNodes = new ArrayList<RexNode>();
		ArrayList<RexNode> deleteNodes = new ArrayList<RexNode>();
		ArrayList<NodeTask> nodeTasks = new ArrayList<NodeTask>();
		ArrayList<RexNode> allNewNodes = new ArrayList<RexNode>();// 新版本的全部节点，用于校验客户端api要求
		
		
		while (nodesCodeIt.hasNext()) {
			String nodesCode = nodesCodeIt.next();
			RexNode oldNode = oldNodeMap.get(nodesCode);
			RexNode newNode = newNodeMap.get(nodesCode);
			// 老节点是否存在，不存在说明需要新增
			if (oldNode == null) {
				Logger.debug(TAG, "updateMatchCheck", "检查下载－资源节点比对，本地没有的节点：" + newNode.getNumber());
				needUpdateNodes.add(newNode);
				String digest = NodeValidator.createDigest(newNode);
				newNode.setDigest(digest);
				allNewNodes.add(newNode);
				NodeTask nodeTask = new NodeTask();
				nodeTask.setProjectId(project.getId());
				nodeTask.setNodeNumber(nodesCode);
				nodeTask.setEntry(newNode.getEntry());
				nodeTask.setDigest(digest);
				nodeTask.setVersion(newNode.getVersion());
				nodeTask.setAction("A");
				nodeTasks.add(nodeTask);
				continue;
			}
			// 新节点是否存在，不存在说明需要删除
			if (newNode == null) {
				// Delete tasks carry no entry, digest or version, and the node is not downloaded.
				deleteNodes.add(oldNode);
				NodeTask nodeTask = new NodeTask();
				nodeTask.setProjectId(project.getId());
				nodeTask.setNodeNumber(nodesCode);
				nodeTask.setAction("D");
				nodeTasks.add(nodeTask);
				Logger.debug(TAG, "updateMatchCheck", "检查下载－资源节点比对，要删除的节点：" + oldNode.getNumber());
				continue;
			}
			// 需要更新
			if (!oldNode.getVersion().equals(newNode.getVersion())) {
				String digest = NodeValidator.createDigest(newNode);
				newNode.setDigest(digest);
				needUpdateNodes.add(newNode);
				allNewNodes.add(newNode);
				NodeTask nodeTask = new NodeTask();
				nodeTask.setProjectId(project.getId());
				nodeTask.setEntry(newNode.getEntry());
				nodeTask.setNodeNumber(nodesCode);
				nodeTask.setDigest(digest);
				nodeTask.setVersion(newNode.getVersion());
				nodeTask.setAction("U");
				nodeTasks.add(nodeTask);
				Logger.debug(TAG, "updateMatchCheck", "检查下载－资源节点比对，节点（代码＝" + oldNode.getNumber() + "）版本不一致：老＝" + oldNode.getVersion()
						+ ", 新＝" + newNode.getVersion());
			}
			else
			{
				// Unchanged nodes are not downloaded but still count toward the API check on the
				// full new node set.
				allNewNodes.add(newNode);
			}
		}

		boolean isOK = false;
		// A diff with only deletes has nothing to download, so downloadAndSetNodes saves the tasks
		// and sets status 2 directly.
		if (nodeTasks.size() > 0) {
			if(!NodeValidator.meetsApiRequirement(allNewNodes))
			{
				Logger.debug(TAG, "updateMatchCheck", "检查下载－增量更新包无法满足客户端api要求");
				isOK = false;
			}
			else
			{
				isOK = downloadAndSetNodes(project, needUpdateNodes, nodeTasks);
			}
		}
		else
		{
			// No differences is reported as false, so the listener receives -2.
			isOK = false;
			Logger.debug(TAG, "updateMatchCheck", "检查下载－资源节点比对，节点版本一致，不再下载");
		}
		return isOK;
	}
}
