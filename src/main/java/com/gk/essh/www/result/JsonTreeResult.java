/*
 * Serves a tree read from the current action to the HTTP response as JSON, as a Struts2 result.
 * The configured root names a getter on the action, called through InvokeUtils. Its value must be
 * a TreeNode or a List, which TreeUtils serializes. Charset and optional no-cache headers are set
 * first. The body then goes either through a GZIP stream with a Content-Encoding header or through
 * the response writer. A null root, a failed getter call, or a value of any other type writes "{}"
 * instead.
 */
package com.gk.essh.www.result;

import com.gk.essh.util.tree.TreeNode;
import com.gk.essh.util.tree.TreeUtils;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;
import com.sys.core.util.InvokeUtils;
import com.sys.core.util.StringUtils;

import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json 树列表生成
 */
public class JsonTreeResult implements Result {
	private static final transient Logger log = LoggerFactory.getLogger(JsonTreeResult.class);
	public final static String DEFAULT_PARAM = "root";
	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_CONTENTTYPE = "text/json";
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final String GET = "get";
	private String contentType = DEFAULT_CONTENTTYPE;
	private String encoding = DEFAULT_ENCODING;
	private boolean enableGZIP = false;
	private boolean noCache = false;
	private String root;

	public void execute(ActionInvocation invocation) throws java.io.IOException {
		HttpServletResponse response = ServletActionContext.getResponse();

		response.setCharacterEncoding(encoding);
		// With the defaults this yields "text/json;charset=UTF-8"; it is set before any body is
		// written so the writer uses this encoding.
		response.setContentType(contentType +";charset="+encoding);

		if (noCache) {
			response.setHeader("Cache-Control",
					"no-cache");
			response.setHeader("Expires", "0");
			response.setHeader("Pragma", "No-cache");
		}
		if (root == null) {
			response.getWriter().write("{}");
			return;
		}
		Object obj = null;

		// The root is turned into a getter name on the action, so any exception from that call,
		// including a missing method, ends in "{}" rather than an error page.
		try {
			// action中的树对象
			obj = InvokeUtils.invoke(invocation.getAction(), GET
					+ StringUtils.capitalize(root));
		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("JsonTreeResult invocation error ,invocation method:"
						+ GET + StringUtils.capitalize(root));
				log.warn("JsonTreeResult invocation error ,errorMessage:"+e.getMessage());
			}
			response.getWriter().write("{}");
			return;
		}
		
		TreeNode treeNode = null;
		List<TreeNode> treeNodeList = null;
		boolean isList = false;
		// Only the outer type is checked; the elements of a List are taken to be TreeNode without
		// checking.
		if (obj==null||(!(obj instanceof TreeNode))&&!(obj instanceof List)) {
			response.getWriter().write("{}");
			return;
		}else{
			if(obj instanceof List){
				treeNodeList = (List) obj;
				isList = true;
			}else{
				treeNode = (TreeNode) obj;
			}
		}
		
		
		if(enableGZIP){
			GZIPOutputStream out = null;
			// The header goes out before any bytes are written so the client inflates the whole
			// body.
			response.addHeader("Content-Encoding", "gzip");
			try {
				out = new GZIPOutputStream(response.getOutputStream());
				if(isList){
					TreeUtils.toJson(out, treeNodeList);
				}else{
					TreeUtils.toJson(out, treeNode);
				}
			} catch (Exception e) {
				if (log.isWarnEnabled()) {
					log.warn("JsonTreeResult GZIP error ,errorMessage:"+e.getMessage());
				}
				response.getWriter().write("{}");
				return;
			}finally{
				// finish writes the remaining compressed data and the GZIP trailer, then close
				// closes the response output stream; this runs on success and on failure.
				if(out!=null){
					out.finish();
					out.close();
				}
			}
		}else{
			
			// The plain path writes text through the response writer, so the configured encoding
			// applies, and exceptions from serializing propagate to the caller.
			if(isList){
				TreeUtils.toJson(response.getWriter(), treeNodeList);
			}else{
				TreeUtils.toJson(response.getWriter(), treeNode);
			}
		}

	}

	/**
	 * Returns the content type.
	 * 
	 * @return The content type to be set on the response.
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Sets the content type.
	 * 
	 * @param aContentType
	 *            The contentType for the response.
	 */
	public void setContentType(String aContentType) {
		this.contentType = aContentType;
	}

	/**
	 * Returns the encoding.
	 * 
	 * @return The character encoding to be set for the response.
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * Sets the encoding.
	 * 
	 * @param encoding
	 *            The character encoding for the response.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * rootName 根据rootName属性到action 返回相应的结果，让rootName找到合适的get方法
	 * 
	 */
	public String getRoot() {
		return root;
	}

	/**
	 * Set from the result configuration; leaving it null makes execute write "{}".
	 */
	public void setRoot(String rootName) {
		this.root = rootName;
	}

	/**
	 * 使用GZIP
	 * 
	 * @return
	 */
	public boolean isEnableGZIP() {
		return enableGZIP;
	}

	/**
	 * 使用GZIP
	 */
	public void setEnableGZIP(boolean enableGZIP) {
		// Off by default, in which case output goes through the character writer.
		this.enableGZIP = enableGZIP;
	}

	/**
	 * 不命中cache
	 * @return
	 */
	public boolean isNoCache() {
		return noCache;
	}

	/**
	 * 不命中cache
	 * @param noCache
	 */
	public void setNoCache(boolean noCache) {
		this.noCache = noCache;
	}
}
