/*
 * Builds a tree from a flat list of nodes and turns nodes or node lists into JSON and back. All
 * conversions share one Jackson ObjectMapper that omits null properties, so unset fields such as
 * extra or cls do not appear in the output.
 */
package com.gk.essh.util.tree;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 树的构造工具类
 * 
 */
public class TreeUtils {


	/**
	 * Two passes: the first groups nodes by parentId and takes a node whose parentId is null as
	 * the root, the last one winning if there are several; the second hands each group to the node
	 * whose id matches. For A(null), B(A), C(A), D(B) the map is {A:[B,C], B:[D]}, so A gets B and
	 * C, B gets D, and A is returned. Groups whose parentId matches no id stay unattached, and
	 * null is returned when no node has a null parentId.
	 */
	public static TreeNode handleChildren(List<TreeNode> list) {
		TreeNode result = null;
		Map<String, List<TreeNode>> map = new HashMap<String, List<TreeNode>>();
		Iterator<TreeNode> it = list.iterator();
		while (it.hasNext()) {
			TreeNode treeNode = it.next();
			String parentId = treeNode.getParentId();
			if (parentId == null) {
				result = treeNode;
				continue;
			}
			if (map.containsKey(parentId)) {

				map.get(parentId).add(treeNode);

			} else {
				List<TreeNode> mapList = new ArrayList<TreeNode>();
				mapList.add(treeNode);
				map.put(parentId, mapList);
			}

		}
		it = list.iterator();
		while (it.hasNext()) {
			TreeNode treeNode = it.next();
			String id = treeNode.getId();
			if (map.containsKey(id)) {
				treeNode.addAllChildren(map.get(id));
			}
		}
		return result;
	}
	
	/**
	 * Set up once in the static block below before any call can use it; parentNode is
	 * JsonIgnore'd, so writing a linked tree does not loop back up through parents.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	 static {
	    	mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
	    }
    public static String toJson(final TreeNode node) throws IOException{
    	return mapper.writeValueAsString(node);
    }
    
    public static void toJson(final OutputStream out,final TreeNode node) throws JsonProcessingException, IOException{
    	mapper.writeValue(out, node);
    }
    
    public static void toJson(final OutputStream out, final List<TreeNode> nodeList) throws JsonProcessingException, IOException{
    	mapper.writeValue(out, nodeList);
    }
    
    public static void toJson(final Writer writer, final TreeNode node) throws JsonProcessingException, IOException{
    	mapper.writeValue(writer, node);
    }
    
    public static void toJson(final Writer writer, final List<TreeNode> nodeList) throws JsonProcessingException, IOException{
    	mapper.writeValue(writer, nodeList);
    }
    
    public static TreeNode fromJson(String json) throws JsonParseException, JsonMappingException, IOException{
    	return mapper.readValue(json, TreeNode.class);
    }
    
	
}
