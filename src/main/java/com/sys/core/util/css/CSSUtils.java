/*
 * Picks the CSS class string for a resource type, choosing an open or closed tree icon by node
 * status.
 */
package com.sys.core.util.css;

import com.sys.core.util.StringUtils;

public class CSSUtils {
	public static String treeIconCss(RESOURCE_TYPE rType, TREE_NODE_STATUS status) {
		switch (status) {
		// Case fall-through: a CLOSE node with no close class tries the open class next, then the
		// default class.
		case CLOSE:
			if (!StringUtils.isEmpty(rType.getCloseValue()))
				return rType.getCloseValue();
		case OPEN:
			if (!StringUtils.isEmpty(rType.getOpenValue()))
				return rType.getOpenValue();
		default:
			return rType.getValue();
		}
	}
	
	public static String iconCss(RESOURCE_TYPE rType) {
		return rType.getValue();
	}
}
