package com.sys.core.util.css;

/**
 * 使用资源类型
 */
public enum USE_TYPE {
	/**树列表节点、结点*/
	TREE_NODE,
	/**页面、地图等普通资源*/
	IN_PAGE;
}
