package com.sys.core.util.css;

/**
 * 树列表节点状态
 */
public enum TREE_NODE_STATUS {
	/**用于树列表节点没有子节点的情况，使用此项时会调用RESOURCE_TYPE类定义的默认值，即defaultValue对应的值*/
	DEFAULT,
	/** 树列表节点展开状态*/
	OPEN,
	/** 树列表节点收缩状态*/
	CLOSE; 
}
