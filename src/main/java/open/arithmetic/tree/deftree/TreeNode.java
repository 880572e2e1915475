package open.arithmetic.tree.deftree;

import java.util.HashMap;

import open.arithmetic.tree.TreeException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 树节点
 *
 */
public class TreeNode {
	
	/**
	 * Each node locks only itself, so operations on different nodes do not exclude each other.
	 */
	private Object Lock=new Object();
	
	private String key=null;
	private Object value=null;
	private TreeNode parent=null;
	/**
	 * Created on the first addChild. Null means no children.
	 */
	private HashMap<String,TreeNode> hashMap=null;
	
	/**
	 * 获取key
	 * @return
	 */
	public String getKey(){
		return key;
	}
	
	/**
	 * 获取值
	 * @return
	 */
	public Object getValue(){
		return this.value;
	}
	
	/**
	 * 构造函数
	 * @param key
	 * @param value
	 * @throws TreeException
	 */
	public TreeNode(String key,Object value) throws TreeException{
		if(key==null){
			throw new TreeException("key is null");
		}
		this.key=key;
		this.value=value;
	}
	
	/**
	 * 获取父对象
	 * @return
	 */
	public TreeNode getParent(){
		return parent;
	}
	
	/**
	 * 添加子对象 
	 * @param node
	 * @throws TreeException
	 */
	public void addChild(TreeNode node)throws TreeException{
		synchronized(Lock){
			if(this==node){
				throw new TreeException("Not allowed to load their own");
			}
			if(hashMap==null) hashMap=new HashMap<String,TreeNode>();
			// A child with the same key replaces the earlier one, and the replaced node keeps its
			// parent link.
			hashMap.put(node.getKey(), node);
			node.parent=this;
		}
	}
	
	/**
	 * 添加子对象 
	 * @param key
	 * @param value对象 
	 * @throws TreeException
	 */
	public void addChild(String key,Object value)throws TreeException{
		addChild(new TreeNode(key,value));
	}
	
	/**
	 * 删除(key)子对象
	 * @param key
	 */
	public void removeChild(String key){
		synchronized(Lock){
			if(hashMap!=null&&hashMap.containsKey(key)){
				// A key that names no current child is ignored. The subtree is detached before the
				// map entry is removed.
				hashMap.get(key).parent=null;
				hashMap.get(key).clearChilds();
				hashMap.remove(key);
			}
		}
	}
	
	/**
	 * 删除子对象
	 * @param node
	 */
	public void removeChild(TreeNode node){
		// Removes whichever child holds this key, which need not be the given instance.
		removeChild(node.key);
	}
	
	/**
	 * 清除所有子对象
	 */
	public void clearChilds(){
		synchronized(Lock){
			if(hashMap!=null){
				// Clears depth first, taking each child's own lock in turn.
				for(TreeNode node:hashMap.values()){
					node.clearChilds();
					node.parent=null;
				}
				hashMap.clear();
			}
		}
	}
	
	/**
	 * 得到子对象个数
	 * @return
	 */
	public int getChildsSize(){
		if(hashMap==null){
			return 0;
		}
		return hashMap.size();
	}
	
	/**
	 * 根据key获取对象
	 * @param key
	 * @return
	 */
	public TreeNode getChild(String key){
		if(hashMap==null){
			return null;
		}
		return hashMap.get(key);
	}
	
	/**
	 * 是否存在key节点
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key){
		if(hashMap==null){
			return false;
		}
		return hashMap.containsKey(key);
	}
	
	/**
	 * 根据key获取对象的set值
	 * @param key
	 * @return
	 */
	public Object getChildValue(String key){
		if(hashMap==null){
			return null;
		}
		if(hashMap.containsKey(key)){
			return hashMap.get(key).value;
		}
		return null;
	}
	
	/**
	 * 得到子对象列表
	 * @return
	 */
	public TreeNode[] getChilds(){
		// Returns null, not an empty array, when there are no children. Order follows HashMap
		// iteration.
		if(hashMap!=null&&!hashMap.isEmpty()){
			Object[] values=hashMap.values().toArray();
			TreeNode[] childs=new TreeNode[values.length];
			for(int i=0;i<childs.length;i++){
				childs[i]=(TreeNode)values[i];
			}
			return childs;
		}
		return null;
	}
	
	/**
	 * 得到子对象值列表
	 * @return
	 */
	public Object[] getChildsValue(){
		if(hashMap!=null&&!hashMap.isEmpty()){
			Object[] values=hashMap.values().toArray();
			Object[] childsValue=new Object[values.length];
			for(int i=0;i<childsValue.length;i++){
				if(values[i]!=null)
				childsValue[i]=((TreeNode)values[i]).value;
			}
			return childsValue;
		}
		return null;
	} 
	
	/**
	 * 在节点的childs节点中增加key数组 
	 * @param path
	 * @param value对象
	 * @throws TreeException
	 */
	public void addNode(String path,Object value)throws TreeException{
		// split takes a regex, so the dot is escaped
		String symbol="\\.";
		// "a.b.c" creates any missing a, b and c under this node and sets the value on c only.
		// Intermediate nodes keep their value, or null if new. split drops trailing empty parts.
		String[] keys=path.split(symbol);
		if(keys==null){
			throw new TreeException("Path is null");
		}
		TreeNode node=this;
		for(int i=0;i<keys.length;i++){
			String key=keys[i];
			if(node.getChild(key)==null){
				node.addChild(key, null);
			}
			node=node.getChild(key);
		}
		node.value=value;
	}
	
	/**
	 * 返回node所在的树结构路径
	 * @return
	 */
	public String getPath(){
		// Includes every ancestor's key, e.g. "root.a.b" under TreeManager's root. Because getNode
		// resolves relative to the node it is called on, this path does not resolve from the root.
		String symbol=".";
		String path=key;
		TreeNode node=parent;
		while(node!=null){
			path=new StringBuilder(node.key).append(symbol).append(path).toString();
			node=node.parent;
		}
		return path;
	}
	
	/**
	 * 在节点的childs节点中根据key数组查找TreeNode
	 * @param path
	 * @return
	 * @throws TreeException
	 */
	public TreeNode getNode(String path)throws TreeException{
		// split takes a regex, so the dot is escaped
		String symbol="\\.";
		String[] keys=path.split(symbol);
		if(keys==null){
			throw new TreeException("Path is null");
		}
		TreeNode node=this;
		for(int i=0;i<keys.length;i++){
			String key=keys[i];
			// The first missing segment ends the walk with a TreeException, never a null result.
			node=node.getChild(key);
			if(node==null){
				throw new TreeException(new StringBuilder("Not found path is '").append(path).append("' node").toString());
			}
		}
		return node;
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj!=null){
			if(this==obj){
				return true;
			}
			if(obj instanceof TreeNode){
				// Two nodes with equal keys and equal values compare equal. Children and parent are
				// ignored.
				if(new EqualsBuilder().append(key,((TreeNode)obj).key).append(value,((TreeNode)obj).value).isEquals()){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		// The value is part of the hash, so it changes whenever addNode sets a new value.
		return new HashCodeBuilder().append(key).append(value).toHashCode();
	}
}
