package com.gk.sys.sws.core.utils.svn;

import com.gk.sys.sws.core.utils.properties.PropertiesUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.internal.wc.admin.SVNEntry;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

public class SVNUtil {

	private static SVNClientManager svnClientManager;

	private static final String NOT_A_WORKING_COPY = "not a working copy";

	/**
	 * SVN日志缓存
	 */
	private static Map<String, Collection<SVNLogEntry>> svnHistory = new HashMap<String, Collection<SVNLogEntry>>();
	
	/**
	 * 创建新的Utill实例
	 * @return SVNUtil
	 */
	public static SVNUtil newInstance(){
		String userName = getProperty("username");
		String password = getProperty("password");
		return new SVNUtil(userName, password);
	}

	private SVNUtil(String svnUserName, String svnPassword) {
		// Common method for creating SVNClientManager
		svnClientManager = SVNClientManager.newInstance(new DefaultSVNOptions(), svnUserName, svnPassword);
	}

	/**
	 * Method to get svnURL
	 * @param url :SVN URL string
	 * @return :svn URL, or null if it can't be parsed
	 */
	public static SVNURL getSVNUrl(String url) {
		SVNURL svnurl = null;
		try {
			svnurl = SVNURL.parseURIEncoded(url);
		} catch (SVNException e) {
		}

		return svnurl;
	}

	/**
	 * Method to switch the working version to other URL
	 * @param wcPath :the local working space path
	 * @param url :SVN URL of the conrresponding version
	 * @param updateToRevision :update to the revision
	 * @param isRecursive :update recursively
	 * @return :the revision the working copy was switched to
	 * @throws SVNException
	 */
	public long switchToURL(File wcPath, SVNURL url, SVNRevision updateToRevision, boolean isRecursive) throws SVNException {
		SVNUpdateClient updateClient = svnClientManager.getUpdateClient();
		init(url);
		updateClient.setIgnoreExternals(false);

		return updateClient.doSwitch(wcPath, url, SVNRevision.UNDEFINED, updateToRevision, SVNDepth.getInfinityOrFilesDepth(isRecursive), false, false);


	}

	public long checkout(SVNURL url, SVNRevision revision, File destPath, boolean isRecursive) throws SVNException {
		SVNUpdateClient updateClient = svnClientManager.getUpdateClient();
		init(url);
		updateClient.setIgnoreExternals(false);
		return updateClient.doCheckout(url, destPath, revision, revision, SVNDepth.fromRecurse(isRecursive), false);
	}


	public long update(File wcPath, SVNRevision updateToRevision, boolean isRecursive) throws SVNException {
		SVNUpdateClient updateClient = svnClientManager.getUpdateClient();
		SVNEntry svnEntry = this.getStatus(wcPath.getAbsolutePath(), false).getEntry();

		SVNURL svnurl = null;
		if (svnEntry == null) {
			svnurl = this.getStatus(wcPath.getAbsolutePath(), false).getRemoteURL();
		} else {
			svnurl = svnEntry.getSVNURL();
		}

		init(svnurl);
		updateClient.setIgnoreExternals(false);
		return updateClient.doUpdate(wcPath, updateToRevision, SVNDepth.fromRecurse(isRecursive), false, false);
	}



	//-----------------some common method that called by outer system-----------------------
	// Switch 到其他地址
	public long switchToURL(String filePath, String url, SVNRevision updateToRevision, boolean isRecursive) throws SVNException {
		return switchToURL(new File(filePath), SVNUtil.getSVNUrl(url), updateToRevision, isRecursive);
	}

	// Checkout到某一版本到本地
	public long checkout(String url, SVNRevision revision, File destPath, boolean isRecursive) throws SVNException {
		return checkout(SVNUtil.getSVNUrl(url), revision, destPath, isRecursive);
	}

	// Update到某一版本
	public long update(String filePath, SVNRevision updateToRevision, boolean isRecursive) throws SVNException {
		return update(new File(filePath), updateToRevision, isRecursive);
	}




	public long checkoutToHead(String url, File destPath) throws SVNException{
		return checkout(url, SVNRevision.HEAD, destPath, true);
	}

	public long checkoutToHead(String svnUrl, String filePath) throws SVNException{
		return checkoutToHead(svnUrl, new File(filePath));
	}

	public long updateToHead(String filePath) throws SVNException{
		return update(filePath, SVNRevision.HEAD, true);
	}

	/**
	 * Method to update the local version to assiged revision version
	 * @param filePath :the local path
	 * @param svnRevision :update to the revision
	 */
	public long updateToRevision(String filePath, SVNRevision svnRevision) throws SVNException{
		return update(filePath, svnRevision, true);
	}

	public long updateToRevision(String filePath, long revisionNumber) throws SVNException{
		return updateToRevision(filePath, SVNRevision.create(revisionNumber));
	}



	/**
	 * Method to get the SVN status of certain working space path
	 * @param filePath :the local working space path
	 * @return SVNStatus
	 * @throws SVNException
	 */
	public SVNStatus getStatus(String filePath, boolean isRemote) throws SVNException {
		SVNStatus status = svnClientManager.getStatusClient().doStatus(new File(filePath), isRemote);

		return status;
	}


	/**
	 * Method to get the SVN URL using local path
	 * @param filePath :local path
	 * @return :SVN URL
	 * @throws SVNException
	 */
	public SVNURL getSVNUrlFromPath(String filePath) throws SVNException {
		SVNStatus status = getStatus(filePath, false);
		SVNURL url = status.getURL();

		return url;
	}

	/**
	 * Method to check whether current local path can be checked out to, i.e. it is not an SVN working copy
	 * @param filePath :the local path
	 * @return :true if the path is not a working copy, else false
	 */
	public boolean canCheckout(String filePath) {
		boolean result = false;
		try {
			SVNStatus status = getStatus(filePath, false);
		} catch (SVNException e) {
			// while the path is invalid,the method will throw exception
			if (e.getMessage().indexOf(NOT_A_WORKING_COPY) > -1) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Method to get the SVN version using the certain build path
	 * @param filePath :the local working space
	 * @return :Return the committed revision number
	 * @throws SVNException
	 */
	public long getSVNRevisionNumber(String filePath) throws SVNException {
		SVNStatus svnStatus = getStatus(filePath, true);
		
		return svnStatus.getCommittedRevision().getNumber();
	}

	/**
	 * Method to get the SVN log entries of the SVN URL between two revisions
	 * @param svnUrl :URL of SVN
	 * @return :at most the last 100 log entries
	 * @throws SVNException
	 */
	public Collection<SVNLogEntry> getHistory(String svnUrl,long startRevision,long endRevision) throws SVNException {
		String key = svnUrl+"_"+startRevision+"_"+endRevision;

		init(getSVNUrl(svnUrl));

		SVNRepository repository = null;
		SVNRepositoryFactoryImpl.setup();
		repository = svnClientManager.createRepository(getSVNUrl(svnUrl), true);
		Collection<SVNLogEntry> collection = repository.log(new String[] { "" }, null, startRevision, endRevision, true, true);
		List<SVNLogEntry> list = null;
		if(collection!=null){
			list = (LinkedList) collection;
			//长度大于100时只返回最后100条
			if(collection.size()>100){
				list = list.subList(collection.size()-100, collection.size());
			}
		}


		svnHistory.put(key, list);
		return list;
	}


	public Collection<SVNLogEntry> getHistory(String svnUrl) throws SVNException {
		return getHistory(svnUrl, 0, SVNRevision.HEAD.getNumber());
	}

	private boolean isSVNProtocol(String url) {
		if (url == null) {
			return false;
		}
		if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {
			return false;
		}

		return true;
	}

	private void init(SVNURL url) {
		if (isSVNProtocol(url.toString())) {
			SVNRepositoryFactoryImpl.setup();
		} else {
			DAVRepositoryFactory.setup();
		}
	}

	//取得SVN配置文件
	static  public String getConfigPath(){
		return "/conf/svn.properties";
	}

	private static String getProperty(String key) {
		return PropertiesUtils.getProByKey(key, getConfigPath());
	}
}
