/*
 * Serializable tree node carrying display attributes (label, icon class, checked, disabled, hidden
 * and open flags) and a free-form extra map. Each node is linked to its parent twice, by the
 * parentId string and by a parentNode reference that JSON serialization skips. The child-adding
 * methods set both links, and setId pushes a changed id down to direct children. Traversal is
 * recursive: getAll and findTreeNode walk pre-order, getNodeDepth climbs parentNode, and
 * getTreeDepth combines the two.
 */
package com.gk.essh.util.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 树定义
 * 
 */
public class TreeNode implements Serializable  {

	private static final long serialVersionUID = 7592482157363279522L;

	/**
	 * 节点ID
	 */
	private String id;

	/**
	 * 节点名称
	 */
	private String label;

	/**
	 * 此节点是否是父节点
	 */
	private Boolean isParent;

	/**
	 * 节点前的图标class
	 */
	private String cls;

	/**
	 * 父节点ID
	 */
	private String parentId;

	/**
	 * 父节点
	 */
	@JsonIgnore
	private TreeNode parentNode;

	/**
	 * 子树
	 */
	private List<TreeNode> children;

	/**
	 * 该节点的附加信息
	 */
	private Map<String, Object> extra;

	/**
	 * 多选框是否选中
	 */
	private boolean checked;

	/**
	 * 选框是否不可编辑
	 */
	private boolean chkDisabled = false;

	/**
	 * 该节点是否隐藏
	 */
	private boolean isHidden;
	
	/**
	 * 是否展开
	 */
	private boolean open = false;

	public String getId() {
		return id;
	}

	public TreeNode() {
		super();
	}

	public TreeNode(String id, String parentId, String label) {
		super();
		this.id = id;
		this.parentId = parentId;
		this.label = label;
	}

	/**
	 * Depth-first pre-order search returning the first match, this node included;
	 * StringUtils.equals is null-safe, so a null id matches a node whose id is null.
	 */
	public TreeNode findTreeNode(String id) {
		if (StringUtils.equals(id, this.id)) {
			return this;
		}
		if (children != null && !children.isEmpty()) {
			for (TreeNode child : children) {
				TreeNode temp = child.findTreeNode(id);
				if (temp != null) {
					return temp;
				}
			}
		}
		return null;
	}

	/**
	 * Counts nodes up the parentNode chain with the top node as 1, so the result is only as
	 * correct as the parentNode links set by the child-adding methods.
	 */
	@JsonIgnore
	public int getNodeDepth() {
		if (parentNode == null)
			return 1;
		return 1 + parentNode.getNodeDepth();
	}

	/**
	 * Only leaves are measured, and each leaf's depth runs to the topmost ancestor, not to this
	 * node; for root→a→b, b is the deepest leaf and the result is 3 whether called on root or on
	 * a.
	 */
	@JsonIgnore
	public int getTreeDepth() {
		int depth = 1;
		List<TreeNode> allNode = getAll();
		for (TreeNode tn : allNode) {
			if (!(tn.getChildren() == null || tn.getChildren().isEmpty())) {
				continue;
			}
			int nodeDepth = tn.getNodeDepth();
			if (depth < nodeDepth) {
				depth = nodeDepth;
			}
		}
		return depth;
	}

	/**
	 * Returns a new pre-order list starting with this node; changing the list does not change the
	 * tree.
	 */
	@JsonIgnore
	public List<TreeNode> getAll() {
		List<TreeNode> list = new ArrayList<TreeNode>();
		list.add(this);
		if (children == null || children.isEmpty())
			return list;
		for (TreeNode t : children) {
			list.addAll(t.getAll());
		}
		return list;
	}

	/**
	 * Only direct children get the new parentId; grandchildren keep theirs because they point at
	 * the children, whose ids do not change.
	 */
	public void setId(String id) {
		if (children != null) {
			for (TreeNode tn : children) {
				tn.setParentId(id);
			}
		}
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(Boolean isParent) {
		this.isParent = isParent;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	/**
	 * A child's parentId is overwritten only when this node has an id, but its parentNode is
	 * always set; the list's nodes are appended to any existing children.
	 */
	public void addAllChildren(List<TreeNode> list) {
		if (children == null) {
			children = new ArrayList<TreeNode>();
		}
		for (TreeNode tn : list) {
			if (id != null) {
				tn.setParentId(id);
			}
			tn.setParentNode(this);
		}
		children.addAll(list);
	}

	/**
	 * The children list is created even for a null argument, so a call with null leaves an empty
	 * list rather than null.
	 */
	public void addChildren(TreeNode treeNode) {
		if (children == null) {
			children = new ArrayList<TreeNode>();
		}
		if (treeNode == null)
			return;
		if (id != null) {
			treeNode.setParentId(id);
		}
		treeNode.setParentNode(this);
		children.add(treeNode);
	}

	/**
	 * Unlike the add methods, neither parentId nor parentNode is set when this node's id is still
	 * null; the list passed in is stored as is, so later changes to it show up in the tree.
	 */
	public void setChildren(List<TreeNode> children) {
		if (id != null && children != null) {
			for (TreeNode tn : children) {
				tn.setParentId(id);
				tn.setParentNode(this);
			}
		}
		this.children = children;
	}

	public Map<String, Object> getExtra() {
		return extra;
	}

	public void setExtra(Map<String, Object> extra) {
		this.extra = extra;
	}

	/**
	 * Creates the extra map on first use; a later call with the same name replaces the earlier
	 * value.
	 */
	public void putExtra(String name, Object obj) {
		if (extra == null) {
			setExtra(new HashMap<String, Object>());
		}
		extra.put(name, obj);
	}

	public Object getExtraProperty(String name) {
		if (this.extra == null)
			return null;
		return this.extra.get(name);
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public TreeNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(TreeNode parentNode) {
		this.parentNode = parentNode;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChkDisabled() {
		return chkDisabled;
	}

	public void setChkDisabled(boolean chkDisabled) {
		this.chkDisabled = chkDisabled;
	}

	public boolean getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
	
}
