package open.arithmetic.tree.codetree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keyed tree node. Children are kept in an insertion-ordered list, and nothing stops two children
 * from sharing a key.
 */
public class KeyTreeNode<K,V> {

	private K key=null;
	private V value=null;
	private KeyTreeNode<K,V> parent=null;
	private List<KeyTreeNode<K,V>> children=new ArrayList<KeyTreeNode<K,V>>();
	
	/**
	 * The key is stored as given, without the null check of the two-argument constructor. The
	 * value stays null.
	 */
	public KeyTreeNode(K key) {
		this.key=key;
	}
	
	
	/**
	 * 构造函数
	 * @param key
	 * @param value
	 * @throws NullPointerException
	 */
	public KeyTreeNode(K key,V value)throws NullPointerException{
		if(key==null){
			throw new NullPointerException("key is null");
		}
		this.key=key;
		this.value=value;
	}

	/**
	 * 获取key
	 * @return
	 */
	public K getKey(){
		return this.key;
	}
	
	/**
	 * 添加值
	 * @param value
	 */
	public void setValue(V value){
		this.value=value;
	}
	
	/**
	 * 获取值
	 * @return
	 */
	public V getValue(){
		return this.value;
	}
	
	/**
	 * 判断是否是根节点
	 * @return
	 */
	public boolean isRoot(){
		if(parent==null){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否是叶子节点
	 * @return
	 */
	public boolean isLeaf(){
		if(children.size()==0){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否是分支节点
	 * @return
	 */
	public boolean isLimb(){
		if(children.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 返回节点的层次
	 * @return
	 */
	public int getLevel(){
		// Counts the parent links up to the top. A root is level 0 and its children are level 1.
		int rtn=0;
		KeyTreeNode<K,V> p=parent;
		while(p!=null){
			rtn++;
			p=p.parent;
		}
		return rtn;
	}
	
	/**
	 * 添加子对象
	 * @param key
	 * @param v
	 */
	public KeyTreeNode<K,V> addChild(K key,V v)throws NullPointerException{
		// Returns this parent, not the new child, so calls chain on the same parent. A null key
		// throws from the constructor.
		KeyTreeNode<K,V> node=new KeyTreeNode<K,V>(key,v);
		node.parent=this;
		children.add(node);
		return this;
	}
	
	/**
	 * 添加子对象
	 * @param index
	 * @param key
	 * @param v
	 */
	public KeyTreeNode<K,V> addChild(int index,K key,V v){
		KeyTreeNode<K,V> node=new KeyTreeNode<K,V>(key,v);
		node.parent=this;
		// Index must lie between 0 and childrenSize(), else the list throws
		// IndexOutOfBoundsException.
		children.add(index, node);
		return this;
	}
	
	/**
	 * 添加系列子对象
	 * @param values
	 */
	public KeyTreeNode<K,V> addChildren(Map<K,V> values){
		// Child order follows the map's key iteration order.
		for(K key:values.keySet()){
			KeyTreeNode<K,V> node=new KeyTreeNode<K,V>(key,values.get(key));
			node.parent=this;
			children.add(node);
		}
		return this;
	}
	
	/**
	 * 删除子对象
	 * @param index
	 */
	public KeyTreeNode<K,V> removeChild(int index){
		children.remove(index);
		return this;
	}
	
	/**
	 * 删除子对象
	 * @param key
	 */
	public KeyTreeNode<K,V> removeChild(K key){
		// Only the first child with an equal key is removed. The removed node keeps its parent
		// link.
		for(int i=0;i<children.size();i++){
			if(children.get(i).getKey().equals(key)){
				children.remove(i);
				break;
			}
		}
		return this;
	}
	
	/**
	 * 删除所有子对象
	 */
	public KeyTreeNode<K,V> removeChildren(){
		children.clear();
		return this;
	}

	/**
	 * 返回子对象个数
	 * @return
	 */
	public int childrenSize(){
		return children.size();
	}
	
	/**
	 * 得到子对象(index从0开始)
	 * @param index
	 * @return
	 */
	public KeyTreeNode<K,V> getChild(int index){
		return children.get(index);
	}

	/**
	 * 获取子对象的值列表
	 * @return
	 */
	public List<V> getChildrenValue(){
		List<V> rtn=new ArrayList<V>();
		for(KeyTreeNode<K,V> t:children){
			rtn.add(t.getValue());
		}
		return rtn;
	}
	
	/**
	 * 获取子对象的Key列表
	 * @return
	 */
	public List<K> getChildrenKey(){
		List<K> rtn=new ArrayList<K>();
		for(KeyTreeNode<K,V> t:children){
			rtn.add(t.getKey());
		}
		return rtn;
	}
	
	/**
	 * 返回children
	 * @return
	 */
	public List<KeyTreeNode<K,V>> getChildren(){
		// This is the live list. Nodes added through it get no parent link.
		return children;
	}
	
	/**
	 * 获取父对象
	 * @return
	 */
	public KeyTreeNode<K,V> getParent(){
		return parent;
	}
	
	/**
	 * 查找树根
	 * @return
	 */
	public KeyTreeNode<K,V> getRoot(){
		KeyTreeNode<K,V> p=this;
		while(p.getParent()!=null){
			p=p.parent;
		}
		return p;
	}
	
	/**
	 * 删除本节点
	 */
	public void remove(){
		if(parent!=null){
			// Removal goes by identity, so a sibling that shares this node's key stays.
			parent.children.remove(this);
		}
	}
	
	/**
	 *查找树节点
	 * @param k
	 */
	public KeyTreeNode<K,V> findTreeNode(K k){
		// Checks this node first, then all direct children, and only then searches each child's
		// subtree in order. A direct child therefore wins over a deeper match. Returns null when
		// no key matches.
		if(key.equals(k)){
			return this;
		}else{
			for(KeyTreeNode<K,V> node:children){
				if(node.getKey().equals(k)){
					return node;
				}
			}
			for(KeyTreeNode<K,V> node:children){
				KeyTreeNode<K,V> rtn=node.findTreeNode(k);
				if(rtn!=null){
					return rtn;
				}
			}
		}
		return null;
	}
}
