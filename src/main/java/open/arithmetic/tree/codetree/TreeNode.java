/*
 * A generic tree node holding a value, a parent link and an ordered child list. Children are
 * created inside the add methods from plain values, each given this node as parent, and the add
 * and remove methods return this so calls can be chained. Level and root are found by walking
 * parent links upward, and remove detaches this node through its parent's removeChild.
 */
package open.arithmetic.tree.codetree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点
 *
 */
public class TreeNode<V> {

	private V value=null;
	private TreeNode<V> parent=null;
	/**
	 * Kept in insertion order unless an index is given; getChildren returns this list itself, so
	 * nodes added through it get no parent link.
	 */
	private List<TreeNode<V>> children=new ArrayList<TreeNode<V>>();
	
	public TreeNode(){
		
	}
	
	/**
	 * 构造函数
	 * @param value
	 */
	public TreeNode(V value){
		this.value=value;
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
		// Counts the steps up to the root, so a root is level 0 and its children are level 1.
		int rtn=0;
		TreeNode<V> p=parent;
		while(p!=null){
			rtn++;
			p=p.parent;
		}
		return rtn;
	}
	
	/**
	 * 添加子对象
	 * @param v
	 */
	public TreeNode<V> addChild(V v){
		TreeNode<V> node=new TreeNode<V>(v);
		node.parent=this;
		children.add(node);
		return this;
	}
	
	/**
	 * 添加子对象
	 * @param index
	 * @param v
	 */
	public TreeNode<V> addChild(int index,V v){
		// index must lie between 0 and childrenSize, else ArrayList.add throws
		// IndexOutOfBoundsException.
		TreeNode<V> node=new TreeNode<V>(v);
		node.parent=this;
		children.add(index, node);
		return this;
	}
	
	/**
	 * 添加系列子对象
	 * @param values
	 */
	public TreeNode<V> addChildren(List<V> values){
		for(V v:values){
			TreeNode<V> node=new TreeNode<V>(v);
			node.parent=this;
			children.add(node);
		}
		return this;
	}
	
	/**
	 * 添加系列子对象
	 * @param values
	 */
	public TreeNode<V> addChildren(V[] values){
		for(V v:values){
			TreeNode<V> node=new TreeNode<V>(v);
			node.parent=this;
			children.add(node);
		}
		return this;
	}
	
	/**
	 * 删除子对象(序号从0开始)
	 * @param index
	 */
	public TreeNode<V> removeChild(int index){
		// Later children shift down one index.
		children.remove(index);
		return this;
	}
	
	/**
	 * 删除子对象
	 * @param node
	 */
	public TreeNode<V> removeChild(TreeNode<V> node){
		for(int i=0;i<children.size();i++){
			// TreeNode does not override equals, so this matches by identity and stops at the
			// first hit.
			if(children.get(i).equals(node)){
				children.remove(i);
				break;
			}
		}
		return this;
	}
	
	/**
	 * 返回子节点值
	 * @return
	 */
	public List<V> getChildrenValue(){
		List<V> rtn=new ArrayList<V>();
		for(TreeNode<V> t:children){
			rtn.add(t.getValue());
		}
		return rtn;
	}
	
	/**
	 * 删除所有子对象
	 */
	public TreeNode<V> removeChildren(){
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
	public TreeNode<V> getChild(int index){
		return children.get(index);
	}
	
	/**
	 * 返回children
	 * @return
	 */
	public List<TreeNode<V>> getChildren(){
		return children;
	}
	
	/**
	 * 获取父对象
	 * @return
	 */
	public TreeNode<V> getParent(){
		return parent;
	}
	
	/**
	 * 查找树根
	 * @return
	 */
	public TreeNode<V> getRoot(){
		TreeNode<V> p=this;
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
			// Goes through removeChild(TreeNode), which finds this exact node in the parent's
			// list.
			parent.removeChild(this);
		}
	}
}
